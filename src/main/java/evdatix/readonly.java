package evdatix;

/**
 * Makes a managed object method a property, so it may take no arguments. Data fields may not
 * carry it.
 */
public @interface readonly {}
