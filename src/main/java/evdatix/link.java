package evdatix;

/**
 * Marks a data field as a link; BaseAp rejects it on managed methods.
 */
public @interface link {}
