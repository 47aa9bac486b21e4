/*
 * Holds a required array of names; one name may drop the braces, as in
 * @releasedFeaturesList("dummy").
 */
package evdatix;

public @interface releasedFeaturesList {
   String[]          value();
}
