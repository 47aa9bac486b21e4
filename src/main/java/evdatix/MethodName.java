package evdatix;

/**
 * A core type for the name of a method. Only its qualified name is read, so it has no members.
 */
public final class MethodName {}
