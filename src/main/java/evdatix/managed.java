package evdatix;

/**
 * Marks a type as a managed object, as being an interface does.
 */
public @interface managed {}
