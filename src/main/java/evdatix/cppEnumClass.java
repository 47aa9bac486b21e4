/*
 * Marker annotation with no members, applied bare as @cppEnumClass.
 */
package evdatix;

public @interface cppEnumClass {}
