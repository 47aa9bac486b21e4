package evdatix;

public @interface viJsonReleases {
   /**
    * The declarations in package product list releases newest first, for example 3.1 before 3.0.
    */
   String[] value();
}
