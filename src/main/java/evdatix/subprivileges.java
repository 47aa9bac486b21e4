package evdatix;

/**
 * Must list at least one subprivilege.
 */
public @interface subprivileges {
   subprivilege[] value();
}
