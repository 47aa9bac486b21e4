package evdatix;

public @interface syntheticBase {
   String namespace();
   /**
    * Optional; the declarations in package product leave it at this default.
    */
   String wireId() default "";
}
