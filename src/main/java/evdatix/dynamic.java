package evdatix;

/**
 * Marks a data object as dynamic; when dynamic fields are skipped, it gets DynamicData's
 * dynamicProperty.
 */
public @interface dynamic {}
