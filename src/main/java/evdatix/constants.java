package evdatix;

/**
 * Marks an enum that only holds constants, so no declaration may be typed with it.
 */
public @interface constants {}
