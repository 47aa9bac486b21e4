package evdatix;

/**
 * A core type for binary data. Only its qualified name is read, so it has no members.
 */
public final class Binary {}
