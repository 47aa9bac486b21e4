package emitters.generators;

import emitters.NsVersionAliases;
import emitters.Services;
import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.model.Version;
import emitters.model.EvdatixObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * EvdatixEmitter class which lists the versions of the API: each version the
 * target version descends from, with its wire namespace, wire id, kind,
 * direct parents and all the versions it is compatible with, followed by the
 * NEWEST, LTS and OLDEST version aliases.
 *
 * With the compat.filename option it also writes the compatibility file,
 * which names the versions as they appear on the wire: each version's wire
 * namespace and unique wire id, followed by those of the versions it is
 * compatible with.
 */
public class VersionsEmitter extends EvdatixEmitter {
   /**
    * The options are the -Aversions. ones, which Versions.init reads too; only compat.filename is
    * this emitter's own, and without it no compatibility file is written.
    */
   public VersionsEmitter(Map<String, String> options, String fileName) {
      _fileName = fileName;
      _compatFileName = options.get(Versions.COMPAT_FILENAME_OPTION);
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      List<Version> versions = getVersions();
      emitVersionsFile(versions);
      if (_compatFileName != null) {
         emitCompatFile(versions);
      }
   }

   /**
    * As JavaServerEmitter.emitVersions picks them: the versions the target descends from that
    * belong to the target service, newest first, so that every version comes before its parents.
    */
   private List<Version> getVersions() {
      Version target = Versions.getTargetVersion();
      List<Version> versions = new ArrayList<Version>();
      for (Version version : Versions.getVersionsOrderedByAncestry(null).descendingSet()) {
         if (target.isAncestor(version) && Services.isVersionFromTargetService(version)) {
            versions.add(version);
         }
      }
      return versions;
   }

   private void emitVersionsFile(List<Version> versions) {
      beginFile(_fileName);
      for (Version version : versions) {
         emitLine(version.getEvdatixName(), INDENT);
         emitField("wire namespace", version.getWireNs());
         emitField("wire id", version.getPrintableWireId());
         emitField("kind", version.getKind().name());
         emitField("parents", join(getNames(Versions.getSortedDirectParents(version)), ", "));
         emitField("compatible", join(getNames(getCompatible(version, versions)), ", "));
         unindent();
      }
      emitGap();
      for (NsVersionAliases.Entry entry : Versions.getNsVersionAliases()) {
         emitField(entry.label, entry.version.getEvdatixName());
      }
      endFile();
   }

   /**
    * An empty value leaves the label alone on its line, so that no line ends in a space.
    */
   private void emitField(String label, String value) {
      emitLine(label, ":", value.isEmpty() ? "" : " " + value);
   }

   /**
    * One line per version that can be named on the wire. The others, both as a version and as a
    * compatible one, are left out.
    */
   private void emitCompatFile(List<Version> versions) {
      beginFile(_compatFileName);
      for (Version version : versions) {
         if (!hasWireName(version)) {
            continue;
         }
         List<String> compatible = new ArrayList<String>();
         for (Version parent : getCompatible(version, versions)) {
            if (hasWireName(parent)) {
               compatible.add(getWireName(parent));
            }
         }
         emitField(getWireName(version), join(compatible, ", "));
      }
      endFile();
   }

   /**
    * The listed versions that the version descends from, itself left out, in list order.
    */
   private List<Version> getCompatible(Version version, List<Version> versions) {
      List<Version> compatible = new ArrayList<Version>();
      for (Version other : versions) {
         if (other != version && version.isAncestor(other)) {
            compatible.add(other);
         }
      }
      return compatible;
   }

   private static List<String> getNames(Iterable<Version> versions) {
      List<String> names = new ArrayList<String>();
      for (Version version : versions) {
         names.add(version.getEvdatixName());
      }
      return names;
   }

   /**
    * An LTS version without a wire id has no unique wire id, and a synthetic version of a kind
    * that gets no wire id (DISABLED) has an empty one.
    */
   private static boolean hasWireName(Version version) {
      String wireId = version.getUniqueWireId();
      return wireId != null && !wireId.isEmpty();
   }

   private static String getWireName(Version version) {
      return version.getWireNs() + "/" + version.getUniqueWireId();
   }

   private final String _fileName;
   private final String _compatFileName;
}
