package emitters.backend;

import java.util.LinkedHashMap;
import java.util.Map;

import evdatix.nsConfig;

/**
 * Reads the version declarations and namespace descriptions from the front end and creates them
 * through Versions. Versions.init calls loadClassBasedVersions first, then loadNamespaces.
 */
public abstract class VersionsLoader {

   public abstract void loadClassBasedVersions();

   /**
    * Also records each namespace's @nsConfig in _nsConfigMap.
    */
   public abstract void loadNamespaces();

   /**
    * Keyed by namespace name; never null, empty when no namespace has an @nsConfig.
    */
   public Map<String, nsConfig> getNsConfigMap() {
      return _nsConfigMap;
   }

   // Insertion order keeps Versions' walk over the entries the same from run to run.
   protected final Map<String, nsConfig> _nsConfigMap = new LinkedHashMap<>();
}
