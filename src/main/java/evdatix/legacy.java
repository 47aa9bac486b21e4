package evdatix;

/**
 * Places an element in its namespace's disabled version. No other release annotation may
 * accompany it.
 */
public @interface legacy {}
