package evdatix;

/**
 * An array, because the version declarations write value = {"..."}.
 */
public @interface displayName {
   String[] value();
}
