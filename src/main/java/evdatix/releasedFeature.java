/*
 * Marker annotation with no members, written bare as @releasedFeature.
 */
package evdatix;

public @interface releasedFeature { }
