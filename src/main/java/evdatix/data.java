package evdatix;

/**
 * Marks a type as a data object, as being a class does.
 */
public @interface data {}
