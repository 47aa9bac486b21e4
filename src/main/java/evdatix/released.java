package evdatix;

/**
 * Places an element in the version of the named release of its namespace.
 */
public @interface released {
   String value();
}
