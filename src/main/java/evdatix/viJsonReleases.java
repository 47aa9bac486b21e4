package evdatix;

public @interface viJsonReleases {
   /**
    * The lists shown put releases newest first, for example 3.1 before 3.0.
    */
   String[] value();
}
