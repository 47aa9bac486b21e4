/*
 * Container that groups several syntheticBase entries on one type as a single array value.
 */
package evdatix;

public @interface syntheticBaseList {
   syntheticBase[]   value();
}
