package evdatix;

/**
 * A core type for the name of a type. Only its qualified name is read, so it has no members.
 */
public final class TypeName {}
