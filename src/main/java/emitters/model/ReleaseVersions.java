package emitters.model;

import emitters.Versions;

/**
 * Per release configuration for variants.
 */
public class ReleaseVersions {

   public ReleaseVersions(String id, String ltsVerName, String viJsonRelease) {
      _id = id;

      // Re-map the LTS version and retrieve the actual object.
      _ltsVersion = Versions.getVersion(ltsVerName);
      // An unknown LTS version name fails at construction, never later.
      if (_ltsVersion == null) {
         throw new RuntimeException("Release '" + _id + "': unknown version " + ltsVerName);
      }

      // Set the viJson release of the LTS version when one is given.
      if (viJsonRelease != null) {
         // A null release leaves any value already set on that version untouched.
         _ltsVersion.setViJsonRelease(viJsonRelease);
      }
   }

   public String id() {
      return _id;
   }

   public Version ltsVersion() {
      return _ltsVersion;
   }

   /** Release ID. */
   private final String _id;

   /** LTS version. */
   private final Version _ltsVersion;

}
