package evdatix;

/**
 * A core type for a date and time. Only its qualified name is read, so it has no members.
 */
public final class DateTime {}
