/*
 * Computes a declaration's version from its annotations. At most one version annotation supplies
 * the version tag, and the released, feature, releasedFeature and legacy annotations feed the
 * inherited evalVersion. The create factories evaluate the version once and cache it, so
 * getVersion only returns the stored value. For a type, the meta version comes from a namespace
 * chosen in this order: apiNs on the type, apiNs on its package, the version tag, then the type's
 * qualified name. Members reuse their container's meta version. Package namespace lookups are
 * cached in a static map shared by all calls.
 */
package emitters.javac;

import emitters.Versions;
import emitters.core.SyntaxException;
import emitters.model.MetaVersion;
import emitters.model.SourcePos;
import emitters.model.Version;
import emitters.model.EvdatixObject;

import java.util.HashMap;
import java.util.Map;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;

import evdatix.apiNs;
import evdatix.feature;
import evdatix.legacy;
import evdatix.released;
import evdatix.releasedFeature;

/**
 * Raw version of objects or enum entries.
 * Provides to the upper layers needed information.
 */
public class RawVersion extends emitters.model.raw.RawVersion
{
   private final Element _declaration;
   private Version _version;

   private RawVersion(MetaVersion metaVersion, Element declaration)
   {
      super(metaVersion);
      _declaration = declaration;
   }

   /**
    * The annotations are read from _declaration, not from the parameter; create passes the same
    * element for both.
    */
   private Version evalVersion(Element declaration, String versionTag)
   {
      return evalVersion(versionTag, getReleased(), getFeature(), getReleasedFeature(), isLegacy());
   }

   @Override
   public SourcePos getSourcePos()
   {
      return getSourcePos(_declaration);
   }

   @Override
   public Version getVersion()
   {
      return _version;
   }

   private released getReleased()
   {
      return _declaration.getAnnotation(released.class);
   }

   private feature getFeature()
   {
      return _declaration.getAnnotation(feature.class);
   }

   private releasedFeature getReleasedFeature()
   {
      return _declaration.getAnnotation(releasedFeature.class);
   }

   private boolean isLegacy()
   {
      return _declaration.getAnnotation(legacy.class) != null;
   }

   public static RawVersion create(TypeElement declaration) {
      String versionTag = getVersionTag(declaration);
      String namespace = getNamespace(declaration, versionTag);
      MetaVersion metaVersion = Versions.getMetaVersion(namespace);
      return create(metaVersion, declaration, versionTag);
   }

   public static RawVersion create(EvdatixObject container, Element declaration) {
      return create(container.getMetaVersion(), declaration, getVersionTag(declaration));
   }

   private static RawVersion create(MetaVersion metaVersion, Element declaration, String versionTag) {
      RawVersion rawVersion = new RawVersion(metaVersion, declaration);
      // The only place _version is assigned.
      rawVersion._version = rawVersion.evalVersion(declaration, versionTag);
      return rawVersion;
   }

   private static String getVersionTag(Element declaration) {
      String versionTag = null;
      // Versions.isVersion decides which annotation names count as version annotations. A second
      // match throws SyntaxException at the declaration's source position, and no match leaves the
      // tag null.
      for (AnnotationMirror mirror : declaration.getAnnotationMirrors()) {
         TypeElement typeDeclaration = (TypeElement) Platform.getTypeUtils().asElement(mirror.getAnnotationType());
         String annotationName = typeDeclaration.getQualifiedName().toString();
         if (Versions.isVersion(annotationName)) {
            if (versionTag != null) {
               throw SyntaxException.at(getSourcePos(declaration), "Multiple version annotations: %s and %s", versionTag, annotationName);
            } else {
               versionTag = annotationName;
            }
         }
      }
      return versionTag;
   }

   private static String getNamespace(TypeElement declaration, String versionTag) {
      String apiNs = getApiNamespace(declaration);
      if (apiNs != null) {
         return apiNs;
      }

      // With no apiNs anywhere and no version annotation, type a.b.Foo uses namespace "a.b.Foo".
      return versionTag != null ? versionTag : declaration.getQualifiedName().toString();
   }

   private static String getApiNamespace(Element declaration)
   {
      apiNs nsAnnotation = declaration.getAnnotation(apiNs.class);
      if (nsAnnotation != null) {
         return nsAnnotation.value();
      }

      Element element = declaration;
      // Climbs to the enclosing package, so nested types pick up their package-info annotation.
      while (element.getKind() != ElementKind.PACKAGE) {
         element = element.getEnclosingElement();
      }

      // Process package-info.java
      String namespace = _packageApiNs.getOrDefault(element, dummyApiNs);
      if (!dummyApiNs.equals(namespace)) {
         return namespace;
      }

      nsAnnotation = element.getAnnotation(apiNs.class);
      namespace = nsAnnotation != null ? nsAnnotation.value() : null;
      _packageApiNs.put(element, namespace);
      return namespace;
   }

   private static SourcePos getSourcePos(Element declaration)
   {
      return Platform.fillSourcePos(declaration);
   }

   /**
    * Keyed by package element; a null value records a package known to have no apiNs.
    */
   private static final Map<Element, String> _packageApiNs = new HashMap<>();
   private static final String dummyApiNs = "";
}
