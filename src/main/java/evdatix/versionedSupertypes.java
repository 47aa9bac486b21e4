package evdatix;

/**
 * Must list at least one entry, and each version at most once.
 */
public @interface versionedSupertypes {
   versionedSupertype[] value();
}
