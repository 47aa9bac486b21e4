package evdatix;

public @interface featureSpec {
   String name();
   /**
    * Names of the features this one depends on; most features have none.
    */
   String[] dependencies() default {};
}
