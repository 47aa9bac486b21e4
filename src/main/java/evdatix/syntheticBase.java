package evdatix;

public @interface syntheticBase {
   String namespace();
   /**
    * Optional, and every syntheticBase shown leaves it at this default.
    */
   String wireId() default "";
}
