/*
 * Writes, under the constructor's folder, a package-info source whose nsDescription annotation
 * lists the namespace's releases and version definitions, a shell script of sed commands built
 * from each release's ltsVersion, and one next-release file per product option. emitObjects
 * produces them in that order from the data held by Versions and Product. Emitted text is nested
 * with INDENT and UNINDENT markers, which must stay paired for the annotation text to line up.
 */
package emitters.generators;

import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.model.Namespace;
import emitters.model.Product;
import emitters.model.ReleaseVersions;
import emitters.model.Version;
import emitters.model.EvdatixObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import evdatix.internalBefore;
import evdatix.nsDescription;
import evdatix.releaseVersions;
import evdatix.releaseVersionsList;
import evdatix.supportsManagedObjectsOf;
import evdatix.versionDef;
import evdatix.viJsonReleases;

/**
 * EvdatixEmitter class which generates a package-info.java file for the
 * EVDATIX namespace. The file contains an nsDescription annotation listing
 * the releases with their ltsVersion and the version definitions
 * (wsdlName + versionId) of the namespace.
 *
 * This Emitter also emits a .sh script of sed commands which replace the
 * version annotations in evdatix source files with released and
 * wasInternalBefore annotations, and a next-release file for each product
 * given in the options.
 */
public class LifecycleEmitter extends EvdatixEmitter {
   /**
    * Every option key must start with "product."; the rest of the key names a product and the
    * value is its next release, so "product.foo" mapped to "x" stores foo to x. Any other key
    * throws here.
    */
   public LifecycleEmitter(Map<String, String> options, String folder) {
      _folder = folder;
      for (Map.Entry<String, String> entry : options.entrySet()) {
         final String key = entry.getKey();
         if (!key.startsWith(PRODUCT)) {
            throw new RuntimeException(
               "Unknown option key given -Alifecycle." + key);
         }

         final String product = key.substring(PRODUCT.length());
         _productNextVersionMap.put(product, entry.getValue());
      }
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      // Product names are checked only in emitNextRelease, so an unknown one throws after the
      // package-info and sed files are already written.
      emitPackageInfo(Versions.getEvdatixNamespace());
      emitSedScripts(Versions.getEvdatixNamespace());
      emitNextRelease();
   }

   /**
    * Per product option, writes a viJsonReleases annotation listing the product's releases in
    * reverse of their stored order, then the option value as the last entry; a key absent from
    * Product.products throws.
    */
   private void emitNextRelease() {
      for (Map.Entry<String, String> entry : _productNextVersionMap.entrySet()) {
         final String productKey = entry.getKey();
         final Product product = Product.products.get(productKey);
         if (product == null) {
            throw new RuntimeException("Unknown product given " + productKey);
         }
         beginFile(productKey + "-next-release.pseudo-java");
         emitLine("@" + viJsonReleases.class.getSimpleName() + "({", INDENT);
         final List<String> naturalOrderReleleases = new ArrayList<String>(product.getViJsonReleases());
         Collections.reverse(naturalOrderReleleases);
         for (String releaseName : naturalOrderReleleases) {
            emitLine(qq(releaseName));
         }
         emitLine(qq(entry.getValue()));
         emitLine(UNINDENT, "})");
         endFile();
      }
   }

   /**
    * Emit the final sed commands which will be used to sub out
    * filtering annotations in evdatix source files.
    */
   private void emitSedCommands(final String releaseId, final Version version) {
      // A release without an ltsVersion gets no command.
      if (version == null) {
         return;
      }

      final String fullyQualified = version.getEvdatixName();
      final String simpleName = version.getSimpleName();

      // One sed -i command whose expressions are chained by backslash continuations: it drops the
      // imports of the version class and of internalBefore, then rewrites the simple and fully
      // qualified forms of the version annotation to @released and of @internalBefore(X.class) to
      // @wasInternalBefore, each carrying the release id.
      emitLine("sed -i \\");
      indent();
      emitLine("-e '/import " + fullyQualified + "/d' \\");
      emitLine("-e '/import " + internalBefore.class.getCanonicalName() + "/d' \\");
      emitLine("-e 's/@" + simpleName +
               "/@released(\"" + releaseId + "\")/' \\");
      emitLine("-e 's/@" + fullyQualified +
               "/@released(\"" + releaseId + "\")/' \\");
      emitLine("-e 's/@internalBefore(" + simpleName + ".class)" +
               "/@wasInternalBefore(\"" + releaseId + "\")/' \\");
      emitLine("-e 's/@internalBefore(" + fullyQualified + ".class)" +
               "/@wasInternalBefore(\"" + releaseId + "\")/' \\");
      // "$1" is the script's first argument, so every release's command edits that same file in
      // place, one after another in the namespace map's order.
      emitLine("$1");
      unindent();
   }

   private void emitSedScripts(String evdatixNamespace) {
      final Namespace ns = Versions.getNamespace(evdatixNamespace);

      // With an unknown namespace no script file is begun at all, while the package-info falls
      // back to the version list.
      if (ns == null) {
         return;
      }

      beginFile(evdatixNamespace + "-version-sed.sh");

      for (Map.Entry<String, ReleaseVersions> entry : ns.getReleaseVersionsMap().entrySet()) {
         final String releaseId = entry.getKey();
         final ReleaseVersions vRelease = entry.getValue();
         emitSedCommands(releaseId, vRelease.ltsVersion());
      }

      endFile();
   }

   /**
    * The annotation goes first because a package annotation must precede the package declaration.
    */
   private void emitPackageInfo(String evdatixNamespace) {
      beginFile(evdatixNamespace + "-package-info.java");
      emitNamespaceDescription(evdatixNamespace);
      emitLine("package " + evdatixNamespace + ";");
      endFile();
   }

   /**
    * Both the releases and the versions halves come from the namespace when Versions knows it;
    * otherwise both come from Versions.enumerateVersions(), keeping only LTS versions.
    */
   private void emitNamespaceDescription(String evdatixNamespace) {
      final Namespace ns = Versions.getNamespace(evdatixNamespace);
      emitLine(makeAnnotation(nsDescription.class) + "(", INDENT);
      emitLine("releases = " + makeAnnotation(releaseVersionsList.class) + "({", INDENT);

      if (ns != null) {
         emitWithNs(ns);
      } else {
         emitFromVersionList(Versions.enumerateVersions());
      }

      emitLine(UNINDENT, "}),");

      emitLine("versions = {", INDENT);

      if (ns != null) {
         emitVersionDefsFromNS(ns);
      } else {
         emitVersionDefsFromVersionList(Versions.enumerateVersions());
      }

      emitLine(UNINDENT, "}");
      emitLine(UNINDENT, ")");
   }

   private void emitVersionDefsFromNS(final Namespace ns) {
      for (ReleaseVersions rv : ns.getReleaseVersions()) {
         // Releases without an ltsVersion have no version definition
         if (rv.ltsVersion() == null) {
            continue;
         }
         emitVersionDef(rv.ltsVersion());
      }
   }

   private void emitVersionDefsFromVersionList(List<Version> versions) {
      for (Version version : versions) {
         if (version.getKind() != Version.Kind.LTS) {
            continue;
         }

         emitVersionDef(version);
      }
   }

   /**
    * The iterator's hasNext() is checked after each entry so that no comma follows the last
    * release.
    */
   private void emitWithNs(final Namespace ns) {
      final Iterator<Map.Entry<String, ReleaseVersions>> releaseIt =
         ns.getReleaseVersionsMap().entrySet().iterator();
      while (releaseIt.hasNext()) {
         final Map.Entry<String, ReleaseVersions> entry = releaseIt.next();
         final ReleaseVersions release = entry.getValue();
         emitLine(makeAnnotation(releaseVersions.class) + "(", INDENT);
         // emitPartial leaves the line open so the "," below lands on it; a release without
         // ltsVersion is written with its id alone.
         emitPartial("id = \"" + entry.getKey() + "\"");
         if (release.ltsVersion() != null) {
            emitLine(",");
            emitPartial("ltsVersion = " +
                        "\"" + release.ltsVersion().getEvdatixName() + "\"");
         }
         emitLine(UNINDENT, ")" + (releaseIt.hasNext() ? "," : ""));
      }
   }

   /**
    * One releaseVersions entry per LTS version, using its printable wire id as the release id and
    * its own name as ltsVersion.
    */
   private void emitFromVersionList(List<Version> versions) {
      for (int i = 0; i < versions.size(); i++) {
         Version version = versions.get(i);
         Version.Kind kind = version.getKind();

         if (kind == Version.Kind.LTS) {
            emitLine(makeAnnotation(releaseVersions.class) + "(", INDENT);
            emitPartial("id = \"" + version.getPrintableWireId() + "\"");
            emitLine(",");
            emitPartial("ltsVersion = " +
                        "\"" + version.getEvdatixName() + "\"");
            // The comma is left off only when this element is last in the whole list.
            emitLine(UNINDENT, ")" + (i+1 < versions.size() ? "," : ""));
         }
      }
   }

   /**
    * Kinds are written as fully qualified enum constants, such as "evdatix.versionDef.Kind.LTS", so
    * the generated file needs no import.
    */
   private static final String VERSION_KIND_PREFIX =
      versionDef.Kind.class.getCanonicalName() + ".";
   private static final String VERSION_KIND_FEATURE =
      VERSION_KIND_PREFIX + versionDef.Kind.FEATURE;
   private static final String VERSION_KIND_MILESTONE =
      VERSION_KIND_PREFIX + versionDef.Kind.MILESTONE;
   private static final String VERSION_KIND_LTS =
      VERSION_KIND_PREFIX + versionDef.Kind.LTS;
   /**
    * FEATURE and MILESTONE map by name; every other kind, LTS included, gives VERSION_KIND_LTS.
    */
   private String getVersionKind(Version version) {
      switch (version.getKind()) {
      case FEATURE:
         return VERSION_KIND_FEATURE;
      case MILESTONE:
         return VERSION_KIND_MILESTONE;
      default:
         return VERSION_KIND_LTS;
      }
   }
   /**
    * Members are written in a fixed order, each line ending in a comma up to compatible; the
    * closing "),", is allowed in a Java array initializer even after the last entry.
    */
   private void emitVersionDef(final Version version) {
      emitLine("@" + versionDef.class.getCanonicalName() + "(", INDENT);
      emitLine(      "id = \"" + version.getSimpleName() + "\",");
      emitLine(    "kind = " + getVersionKind(version) + ",");
      emitLine( "wsdlName = \"" + version.getWireNs() + "\",");
      emitLine("versionId = \"" + version.getPrintableWireId() + "\",");
      // Without this check a null display name would be concatenated as the text "null".
      emitLine("displayName = \"" + (version.getDisplayName() != null ? version.getDisplayName() : "") + "\",");
      supportsManagedObjectsOf supportedMOs = version.getSupportedMO();
      // Written only when present, with the values quoted and joined on one line, so values a and
      // b give supportedMO = ...({"a","b"}),.
      if (supportedMOs != null) {
         final String[] mos = supportedMOs.value();
         List<String> outMOs = new ArrayList<String>();
         emitPartial("supportedMO = ");
         emitPartial(makeAnnotation(supportsManagedObjectsOf.class) + "({");
         for (String mo : mos) {
            outMOs.add("\"" + mo + "\"");
         }
         emitJoin(outMOs, ",");
         emitLine("}),");
      }

      final Set<Version> parents = version.getDirectParents();
      // The TreeSet sorts parent names so the output does not depend on set order. The compatible
      // member is written even without direct parents, since it closes the list that the lines
      // above leave open with a comma.
      TreeSet<String> asStrings = new TreeSet<String>();
      for (Version parent : parents) {
         asStrings.add("\"" + parent.getEvdatixName() + "\"");
      }
      // Parents named b and a give compatible = { "a", "b" }.
      final String compatibleVersions = "{ " + join(asStrings, ", ") + " }";
      emitLine(    "compatible = " + compatibleVersions);
      emitLine(UNINDENT, "),");
   }

   /**
    * A "\n" separator puts each item on its own line; any other separator joins them onto the
    * current line.
    */
   private void emitJoin(final List<String> toEmit, final String sep) {
      if (sep.equals("\n")) {
         for (String str : toEmit) {
            emitLine(str);
         }
      } else {
         final String joined = join(toEmit, sep);
         emitPartial(joined);
      }
   }

   /**
    * Canonical names let the generated source compile without imports.
    */
   private String makeAnnotation(Class<?> cls) {
      return "@" + cls.getCanonicalName();
   }

   /**
    * Begin a file and assign its filename.
    *
    * @param filename name of the file to be written to
    */
   @Override
   protected void beginFile(String filename) {
      // Every output path is relative to the constructor's folder.
      super.beginFile(_folder + "/" + filename);
   }

   private final String _folder;

   /**
    * Product name to its next release name, filled by the constructor.
    */
   private final Map<String, String> _productNextVersionMap =
      new HashMap<String, String>();

   private static final String PRODUCT = "product.";
}
