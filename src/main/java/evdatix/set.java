package evdatix;

/**
 * A collection flag: it excludes @map.
 */
public @interface set {}
