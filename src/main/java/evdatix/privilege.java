package evdatix;

/**
 * The privilege id needed for a field, method or parameter. On a method, "dynamic" means the
 * privileges are decided at run time.
 */
public @interface privilege {
   String value();
}
