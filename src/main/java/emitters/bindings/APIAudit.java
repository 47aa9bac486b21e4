package emitters.bindings;

/**
 * Which declarations the Java bindings mark @Deprecated: INTERNAL marks internal ones, the other
 * modes deprecated ones. Only NOTSET also marks the deprecated Boolean is-getters.
 */
public enum APIAudit {
   NOTSET,
   DEFAULT,
   INTERNAL;

   /**
    * No -A option selects the mode, so it comes from the system property named by PROPERTY
    * (e.g. -J-Devdatix.api.audit=INTERNAL on the javac line). Absent means NOTSET.
    */
   public static APIAudit initAPIAuditing() {
      String mode = System.getProperty(PROPERTY);
      return mode == null ? NOTSET : valueOf(mode);
   }

   public static final String PROPERTY = "evdatix.api.audit";
}
