package emitters.model;

import emitters.Utils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Synthetic evdatix version for which wireId is calculated on-demand.
 */
public class SyntheticVersion extends Version {

   public SyntheticVersion(MetaVersion metaVersion, String simpleName, Kind kind) {
      super(metaVersion.getVersionsPrefix() + simpleName, metaVersion.getService(), kind);
      _metaVersion = metaVersion;
      setWireNs(metaVersion.getWireNs());
      setDisplayName(_namespace + " " + simpleName + " version");
      // A preset wire id makes setWireId() return without hashing.
      if (simpleName.equals("vsandev")) {
         // Fixed wire id for the dev version.
         setWireId("dev.version");
      }
   }

   /**
    * Calculate wireId. Depends on parents' content and definition
    * of the version itself.
    */
   public void setWireId() {
      // Normal version (with upper id from EVDATIX or from singleton feature);
      if (_wireId != null) {
         // Content does not matter.
         _content = null;
         return;
      }
      // Feature for which content actually matters.
      final String prefix = getWireIdPrefix();
      // Here "" is assigned directly, which bypasses setWireId(String), where an empty value is
      // ignored. Any later call to setWireId() then returns early.
      if (prefix == null) {
         // Empty content.
         _wireId = "";
         // No content to keep.
         return;
      }
      final MessageDigest messageDigest = Utils.initDigest();
      // Parents are copied and sorted by evdatix name, so the digest does not depend on HashSet
      // iteration order.
      final List<Version> parents = new ArrayList<>(_directParents);
      parents.sort(null);
      for (final Version version : parents) {
         String parentId;
         if (version instanceof SyntheticVersion) {
            final SyntheticVersion parent = (SyntheticVersion)version;
            // A synthetic parent's id is computed first and then reused, because _wireId is no
            // longer null. A change in a parent's content therefore changes this id too.
            parent.setWireId();
            parentId = parent._package + '.' + parent._wireId;
         } else {
            parentId = version._evdatixName;
         }
         Utils.updateDigest(messageDigest, parentId);
      }
      Utils.updateDigest(messageDigest, _evdatixName);
      if (_content != null) {
         final String content = _content.toString();
         _content = null;
         if (sDebugDigest) {
            System.err.println("Digesting version " + _evdatixName);
            System.err.print("- content: ");
            System.err.println(content);
         }
         Utils.updateDigest(messageDigest, content);
      }
      byte[] digest = messageDigest.digest();
      // The id is the prefix plus the first four digest bytes as eight uppercase hex digits. For a
      // feature with bytes 1A 2B 3C 4D, this gives "f1A2B3C4D". Negative bytes still print as two
      // digits.
      _wireId = String.format("%s%02X%02X%02X%02X", prefix,
                              digest[0], digest[1], digest[2], digest[3]);
      if (sDebugDigest) {
         System.err.println("Wire id for " + _evdatixName + ": " + _wireId);
      }
   }

   /**
    * Compute the prefix to generated wireId.
    * Return null for forbidden kinds of version.
    */
   private String getWireIdPrefix() {
      switch (_kind) {
      case DEV:
         return "u";
      case MILESTONE:
         return "m";
      case FEATURE:
         return "f";
      default:
         // No wireId for forbidden kinds.
         return null;
      }
   }

   /** Initialize content buffer to compute digest. */
   public void initDigest() {
      // This must be called before any enqueue* method, because _content is null otherwise. It is
      // null again after setWireId().
      _content = new StringBuilder(1024*4);
   }

   @Override
   public void enqueueDigestPartOf(EvdatixApi evdatixApi) {
      // Each entry starts with its own marker character, so the same name in different roles gives
      // different content.
      _content.append('@');
      _content.append(evdatixApi.getEvdatixName());
   }

   @Override
   public void enqueueDigestObject(EvdatixObject object) {
      _content.append('+');
      _content.append(object.getEvdatixName());
      enqueueDigestWsdlName(object);
   }

   @Override
   public void enqueueDigestBaseObject(EvdatixObject object) {
      _content.append('|');
      _content.append(object.getEvdatixName());
   }

   @Override
   public void enqueueDigestMethod(Method method) {
      _content.append('$');
      _content.append(method.getName());
      enqueueDigestWsdlName(method);
   }

   @Override
   public void enqueueDigestFault(DataObject fault) {
      _content.append('!');
      _content.append(fault.getEvdatixName());
   }

   @Override
   public void enqueueDigestTypeFlag(String flagId) {
      _content.append('/');
      _content.append(flagId);
   }

   @Override
   public void enqueueDigestTypeId(String typeId) {
      _content.append('%');
      _content.append(typeId);
   }

   @Override
   public void enqueueDigestObjectRef(EvdatixObject object) {
      _content.append('#');
      _content.append(object.getEvdatixName());
   }

   @Override
   public void enqueueDigestField(Field field) {
      _content.append(':');
      _content.append(field.getName());
   }

   @Override
   public void enqueueDigestEnum(String value) {
      _content.append('&');
      _content.append(value);
   }

   @Override
   public void enqueueDigestWsdlName(EvdatixApi evdatixApi) {
      _content.append('^');
      // A null WSDL name is appended as the text "null".
      _content.append(evdatixApi.getWsdlName());
   }

   public MetaVersion getMetaVersion() {
      return _metaVersion;
   }

   // Meta-version evdatix model used to compute synthetic versions.
   private final MetaVersion _metaVersion;

   // Content to digest to compute wire id.
   private StringBuilder _content;

   // Set on command line to show computed digests.
   public static boolean sDebugDigest = false;

}
