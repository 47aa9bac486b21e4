package emitters.model;

/**
 * Interface implemented by EVDATIX objects that face
 * end clients (i.e. types, properties and their members).
 */
public interface EvdatixApi extends Entity {

   /**
    * Returns the fully qualified EVDATIX API name of the implementing object.
    * Constructed by adding simple name to declaring parent name separated
    * by dot. For types simple name == evdatix name.
    */
   public String getEvdatixName();

   /**
    * Returns the name of implementing object to use in WSDL.
    */
   public String getWsdlName();

   /** Check whether the given EVDATIX object is for internal use. */
   public boolean isInternal();

   /**
    * Returns the version before which the EVDATIX API is internal.
    * Null means that API is for public release.
    */
   public Version getInternalBefore();

   /**
    * Returns whether annotated as @undocumented or not.
    */
   public boolean isUndocumented();

}
