package evdatix;

/**
 * Keeps a type, method or field out of the public API.
 */
public @interface internal {}
