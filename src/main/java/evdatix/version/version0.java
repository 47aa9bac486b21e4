package evdatix.version;

/**
 * The root version, so it names no compatible version. The core types of package evdatix belong
 * to it.
 */
public @interface version0 {
}
