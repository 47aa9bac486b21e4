package emitters.javac;

import emitters.Services;
import emitters.Versions;
import emitters.backend.VersionsLoader;
import emitters.model.Product;
import emitters.model.Version;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.MirroredTypesException;
import javax.lang.model.type.TypeMirror;

import evdatix.breakingChangesList;
import evdatix.compatible;
import evdatix.displayName;
import evdatix.featureList;
import evdatix.metaVersion;
import evdatix.nsConfig;
import evdatix.nsDescription;
import evdatix.releasedFeaturesList;
import evdatix.service;
import evdatix.supportsManagedObjectsOf;
import evdatix.syntheticBaseList;
import evdatix.versionDef;
import evdatix.viJsonReleases;

/**
 * Creates the versions, namespaces, products and meta versions from the declarations among the
 * round's root elements: the annotation types of the *.version packages, and the packages whose
 * package-info carries @nsDescription.
 */
class JavacVersionsLoader extends VersionsLoader
{
   /**
    * An annotation type in a *.version package is a version, named by its qualified name. It is
    * declared either with @versionDef or in the older form, @compatible and @displayName, which
    * makes an LTS version.
    */
   @Override
   public void loadClassBasedVersions()
   {
      for (TypeElement el : Platform.getRootElements()) {
         String pkg = Platform.getElementUtils().getPackageOf(el).getQualifiedName().toString();
         if (el.getKind() != ElementKind.ANNOTATION_TYPE || !Versions.isVersionsContainer(pkg)) {
            continue;
         }
         String verName = el.getQualifiedName().toString();
         service svc = getService(pkg.substring(0, pkg.lastIndexOf('.')));
         versionDef def = el.getAnnotation(versionDef.class);
         if (def != null) {
            createVersion(verName, def, svc);
            continue;
         }
         compatible parents = el.getAnnotation(compatible.class);
         displayName dispName = el.getAnnotation(displayName.class);
         Versions.createVersion(verName, null, null,
            dispName != null ? String.join(" ", dispName.value()) : null, svc,
            parents != null ? getTypeNames(parents) : null,
            el.getAnnotation(supportsManagedObjectsOf.class), Version.Kind.LTS);
      }
   }

   /**
    * The versions listed in @nsDescription must exist before the namespace, whose releases look
    * up their LTS versions at once; the namespace before its meta version, and the @nsConfig too,
    * which the meta version reads.
    */
   @Override
   public void loadNamespaces()
   {
      for (Element el : Platform.getRoundEnv().getElementsAnnotatedWith(nsDescription.class)) {
         PackageElement pkg = (PackageElement) el;
         String ns = pkg.getQualifiedName().toString();
         nsDescription description = pkg.getAnnotation(nsDescription.class);
         service svc = getService(ns);
         for (versionDef def : description.versions()) {
            createVersion(ns + ".version." + def.id(), def, svc);
         }
         Product product = getProduct(description);
         Versions.createNamespace(ns, description, product,
            Platform.getElementUtils().getDocComment(pkg), Platform.getDoc(pkg));
         nsConfig config = pkg.getAnnotation(nsConfig.class);
         if (config != null) {
            _nsConfigMap.put(ns, config);
         }
         metaVersion mv = pkg.getAnnotation(metaVersion.class);
         if (mv != null) {
            Versions.createMetaVersion(mv, ns, pkg.getAnnotation(breakingChangesList.class), svc,
               product);
         }
      }
   }

   /**
    * supportedMO is never null on a versionDef; an empty list is taken as not given, so that the
    * version inherits its parents' (Services.buildIncludedOpSet walks up while it is null).
    */
   private static void createVersion(String verName, versionDef def, service svc)
   {
      supportsManagedObjectsOf supportedMO = def.supportedMO();
      Versions.createVersion(verName, emptyToNull(def.wsdlName()), emptyToNull(def.versionId()),
         emptyToNull(def.displayName()), svc, Arrays.asList(def.compatible()),
         supportedMO.value().length != 0 ? supportedMO : null,
         Version.Kind.valueOf(def.kind().name()));
   }

   /**
    * The namespace's @service on its package-info, as SourcesEmitter writes it; otherwise the
    * default service, whose name and namespace are empty.
    */
   private static service getService(String ns)
   {
      PackageElement pkg = Platform.getPackage(ns);
      service svc = pkg != null ? pkg.getAnnotation(service.class) : null;
      return svc != null ? svc : Services.defaultService;
   }

   /**
    * One Product per product annotation type, named by its simple name: that name also picks the
    * feature switches, emitters.config.<name>FssConfig.
    */
   private static Product getProduct(nsDescription description)
   {
      TypeElement productType;
      try {
         description.product();
         throw new IllegalStateException("product() read outside of javac");
      } catch (MirroredTypeException e) {
         productType = (TypeElement) Platform.getTypeUtils().asElement(e.getTypeMirror());
      }
      String name = productType.getSimpleName().toString();
      Product product = Product.products.get(name);
      if (product == null) {
         viJsonReleases releases = productType.getAnnotation(viJsonReleases.class);
         product = new Product(name, productType.getAnnotation(featureList.class),
            productType.getAnnotation(releasedFeaturesList.class),
            productType.getAnnotation(syntheticBaseList.class),
            releases != null ? releases : NO_VIJSON_RELEASES);
         Product.products.put(name, product);
      }
      return product;
   }

   private static List<String> getTypeNames(compatible parents)
   {
      List<String> names = new ArrayList<>();
      try {
         parents.value();
      } catch (MirroredTypesException e) {
         for (TypeMirror mirror : e.getTypeMirrors()) {
            names.add(((TypeElement) Platform.getTypeUtils().asElement(mirror))
               .getQualifiedName().toString());
         }
      }
      return names;
   }

   private static String emptyToNull(String s)
   {
      return s.isEmpty() ? null : s;
   }

   /**
    * Some products (b2bTest, b2bTest1) declare no @viJsonReleases; Product reads it all the same.
    */
   private static final viJsonReleases NO_VIJSON_RELEASES = new viJsonReleases() {
      @Override
      public String[] value()
      {
         return new String[0];
      }

      @Override
      public Class<? extends Annotation> annotationType()
      {
         return viJsonReleases.class;
      }
   };
}
