package evdatix;

/**
 * A core type for a property path. Only its qualified name is read, so it has no members.
 */
public final class PropertyPath {}
