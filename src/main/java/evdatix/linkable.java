package evdatix;

/**
 * Marks a data field whose type must be a data object with a String key property.
 */
public @interface linkable {}
