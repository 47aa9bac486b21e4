package emitters.javac;

import emitters.Versions;
import emitters.model.Version;

import java.util.Map;

import javax.lang.model.element.TypeElement;

import evdatix.versionedSupertype;

/**
 * One @versionedSupertype(version = V.class, baseClass = B.class) entry of a type.
 */
class RawVersionedSupertype
{
   private final TypeElement _typeDecl;
   private final versionedSupertype _vst;

   RawVersionedSupertype(TypeElement typeDecl, versionedSupertype vst)
   {
      _typeDecl = typeDecl;
      _vst = vst;
   }

   /**
    * Maps the entry's version to the qualified name of its base class and returns the version.
    * Returns null, leaving the map as it is, when the version already has a base class.
    */
   Version updateExtendVersion(Map<Version, String> extendMap)
   {
      String versionName = Tools.className(_vst::version);
      Version version = Versions.getVersion(versionName);
      if (version == null) {
         throw new Tools.SyntaxException("Unknown version " + versionName
            + " in @versionedSupertype" + Tools.getDeclarationInfo(_typeDecl));
      }
      if (extendMap.containsKey(version)) {
         return null;
      }
      extendMap.put(version, Tools.className(_vst::baseClass));
      return version;
   }
}
