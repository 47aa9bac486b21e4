/*
 * Binds a release name to a namespace and resolves it only when `getVersion` is called. The raw
 * element serves solely as the source position for errors. The String constructor looks the
 * namespace up through `Versions.getNamespaceCaching`. A null there is not rejected at
 * construction and instead surfaces as a syntax error in `getVersion`.
 */
package emitters.model.raw;

import emitters.Versions;
import emitters.core.SyntaxException;
import emitters.model.Namespace;
import emitters.model.Version;

/**
 * Used to resolve a version by a release name in the context
 * of a specified namespace.
 */
public class ReleaseInNamespace {
   private final String _releaseName;
   private final Namespace _namespace;
   private final RawElement _rawElement;

   public ReleaseInNamespace(String releaseName, Namespace namespace, RawElement rawElement) {
      _releaseName = releaseName;
      _namespace = namespace;
      _rawElement = rawElement;
   }

   public ReleaseInNamespace(String releaseName, String namespace, RawElement rawElement) {
      this(releaseName, Versions.getNamespaceCaching(namespace), rawElement);
   }

   Version getVersion() {
      if (_namespace == null) {
         // A null namespace is reported as lacking an @nsDescription.
         throw SyntaxException.at(_rawElement.getSourcePos(), "Namespace for release %s has no @nsDescription", _releaseName);
      }
      Version version = _namespace.lookupRelease(_releaseName);
      // Release names are resolved only within this namespace.
      if (version == null) {
         throw SyntaxException.at(_rawElement.getSourcePos(), "Release %s is undefined in namespace %s",
                            _releaseName, _namespace.getName());
      }
      return version;
   }
}
