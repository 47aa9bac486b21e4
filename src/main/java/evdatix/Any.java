package evdatix;

/**
 * A core type for any value. Only its qualified name is read, so it has no members.
 */
public final class Any {}
