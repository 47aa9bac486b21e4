package evdatix;

/**
 * Marks a managed method that runs as a task; it needs the task return type option.
 */
public @interface task {}
