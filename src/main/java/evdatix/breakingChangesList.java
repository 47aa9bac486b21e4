/*
 * Groups several breakingChanges annotations in one value array.
 */
package evdatix;

public @interface breakingChangesList {
   breakingChanges[] value();
}
