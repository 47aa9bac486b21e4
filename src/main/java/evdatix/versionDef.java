/*
 * Describes one version: only id is required, kind defaults to LTS of the four Kind values, and
 * supportedMO to an empty supportsManagedObjectsOf.
 */
package evdatix;

public @interface versionDef {
   public static enum Kind {
      LTS, MILESTONE, FEATURE, DEV;
   }
   String id();
   String wsdlName()  default "";
   String versionId() default "";
   String displayName() default "";
   String[] compatible() default {};
   Kind kind() default Kind.LTS;
   supportsManagedObjectsOf supportedMO() default @supportsManagedObjectsOf({});
}
