/*
 * Groups several releaseVersions annotations in one value array.
 */
package evdatix;

public @interface releaseVersionsList {
   releaseVersions[] value();
}
