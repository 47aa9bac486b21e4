package evdatix;

/**
 * Places an element in the version of the named feature of its meta version.
 */
public @interface feature {
   String value();
}
