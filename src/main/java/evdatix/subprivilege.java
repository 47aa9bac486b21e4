package evdatix;

/**
 * The privilege a method requires when invoked on the named subclass.
 */
public @interface subprivilege {
   String className();
   String privilegeId();
}
