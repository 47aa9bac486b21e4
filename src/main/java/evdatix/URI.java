package evdatix;

/**
 * A core type for a URI. Only its qualified name is read, so it has no members.
 */
public final class URI {}
