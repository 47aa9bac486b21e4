/*
 * Resolves an element's version from its release-related annotations. Subclasses supply
 * `getVersion`, and `evalVersion` turns one combination of tags into a `Version`. A `@released`
 * name goes through `ReleaseInNamespace` in the meta version's namespace. Feature,
 * released-feature and legacy markers use the `MetaVersion` fixed at construction.
 */
package emitters.model.raw;

import emitters.Versions;
import emitters.core.SyntaxException;
import emitters.model.MetaVersion;
import emitters.model.Version;

import evdatix.feature;
import evdatix.released;
import evdatix.releasedFeature;

/**
 * Raw representations of the EvdatixContext.VersionedAST class.
 */
public abstract class RawVersion extends RawElement {
   protected final MetaVersion _metaVersion;

   public MetaVersion getMetaVersion() {
      return _metaVersion;
   }

   public abstract Version getVersion();

   protected Version evalVersion(String    versionTag,
                                 released  releasedTag,
                                 feature releaseFeatureTag,
                                 releasedFeature releasedFeature,
                                 boolean   isLegacy)
   {
      if ((versionTag != null || releasedTag != null)) {
         if ((releaseFeatureTag != null) || (releasedFeature != null) || isLegacy) {
            throw SyntaxException.at(getSourcePos(), "Mixed release-related annotations");
         }
         if (releasedTag == null) {
            // A plain version tag resolves globally through `Versions` and needs no meta version.
            return Versions.getVersion(versionTag);
         } else {
            if (versionTag != null) {
               throw SyntaxException.at(getSourcePos(), "Mixed @versionX and @released tags");
            }
            // Only the `@released` path needs the meta version here, for its namespace.
            if (_metaVersion == null) {
               throw SyntaxException.at(getSourcePos(), "No meta version");
            }
            return new ReleaseInNamespace(releasedTag.value(),
                                          _metaVersion.getNamespace(),
                                          this).getVersion();
         }
      }

      // It did not have any release declarations, now
      // process development versions.
      if ((releaseFeatureTag == null) && (releasedFeature == null) && !isLegacy) {
         // Null means the element carries no version annotation of any kind.
         return null;
      }

      // Now we have this element tagged with exactly one of legacy, @releasedFeature or @feature
      if ((releaseFeatureTag != null) || (releasedFeature != null)) {
          // Rejects legacy combined with a feature tag, and also both feature tags together.
          if (isLegacy || ((releaseFeatureTag != null) && (releasedFeature != null))) {
              throw SyntaxException.at(getSourcePos(), "Tagged with multiple dev versions");
          }
      }

      // Every remaining branch reads from the meta version, so its absence is an error for all of
      // them.
      if (_metaVersion == null) {
         throw SyntaxException.at(getSourcePos(), "No meta version");
      }

      if (isLegacy) {
         // Legacy elements get the meta version's disabled version.
         return _metaVersion.getDisabledVersion();
      }

      else if (releasedFeature != null) {
         Version syntheticBase = _metaVersion.getSyntheticBase();
         if (syntheticBase == null) {
            throw SyntaxException.at(getSourcePos(), "No synthetic base");
         }
         // The shared synthetic base is flagged as used before it is returned, just like a named
         // feature version.
         syntheticBase.setUsed();
         return syntheticBase;
      }

      // Get the specific development version.
      String featureName = releaseFeatureTag.value();
      Version featureVersion = _metaVersion.getFeatureVersion(featureName);
      if (featureVersion == null) {
         // A feature name that the meta version does not define is a syntax error, not a null
         // result.
         throw SyntaxException.at(getSourcePos(), "Unknown feature: %s", featureName);
      }
      featureVersion.setUsed();
      return featureVersion;
   }

   protected RawVersion(MetaVersion metaVersion) {
      _metaVersion = metaVersion;
   }
}
