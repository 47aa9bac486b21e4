package evdatix;

/**
 * A collection flag: it excludes @set.
 */
public @interface map {}
