package emitters.model;

import emitters.Versions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import evdatix.service;
import evdatix.supportsManagedObjectsOf;

/**
 * Model for EVDATIX version.
 */
public class Version implements Comparable<Version>{

   // Kind of EVDATIX version.
   public enum Kind {LTS, MILESTONE, FEATURE, DEV, DISABLED}

   public Version(String evdatixName, service svc, Kind kind) {

      _evdatixName = evdatixName;
      _service = svc;
      _kind = kind;

      // For "vim.version.v7": package "vim.version", namespace "vim", simple name "v7". For a name
      // without a dot, the package is "" and the simple name is the whole name.
      final int pos = _evdatixName.lastIndexOf('.');

      _package = pos != -1 ? _evdatixName.substring(0, pos) : "";
      if (_package.endsWith(VERSION_SUFFIX)) {
         final int versionPos = _package.length() - VERSION_SUFFIX.length();
         _namespace = _package.substring(0, versionPos);
      } else {
         // Only for Test namespace.
         _namespace = _package;
      }
      _simpleName = _evdatixName.substring(pos + 1);

   }

   public void setWireNs(String wireNs) {
      _wireNs = wireNs != null ? wireNs : "";
   }

   public void setWireId(String wireId) {
      // null clears the wire id, while "" is ignored and leaves the current value.
      if (wireId == null || wireId.length() > 0) _wireId = wireId;
   }

   public void setDisplayName(String displayName) {
      _displayName = displayName;
   }

   public void setViJsonRelease(String viJsonRelease) {
      _viJsonRelease = viJsonRelease;
   }

   public void setSupportedMO(supportsManagedObjectsOf supportedMO) {
      _supportedMO = supportedMO;
   }

   public void addDirectParent(Version parentVersion) {
      _directParents.add(parentVersion);
      // Add us as our direct parent's direct child.
      parentVersion._directChildren.add(this);
   }

   public void setUsed() {
      _isUsed = true;
   }

   public void setIsLegacy() {
      _isLegacy = true;
   }

   /** Compute all parents and children, direct and not. */
   public void resolveHeritage() {
      findAllNeighbours(true);
      findAllNeighbours(false);
   }

   /** Find all neighbours (parents or children) with a recursive descent. */
   private Collection<Version> findAllNeighbours(boolean isParents) {
      final Set<Version> immediateNeighbours;
      if (isParents) {
         // Results are cached. Later changes to direct parents are not reflected here, so
         // pruneUnusedParents edits the cached sets itself.
         if (_allParents != null) return _allParents;
         // initRoot must have run before this, so that a parentless version other than the root
         // hangs under _root. This is done here, since a child's walk may reach this version
         // before its own resolveHeritage does.
         if (_directParents.isEmpty() && this != _root) {
            _directParents.add(_root);
         }
         immediateNeighbours = _directParents;
      } else {
         if (_allChildren != null) return _allChildren;
         immediateNeighbours = _directChildren;
      }
      // _traversePath is static and shared by all versions. Meeting a version again during its own
      // descent means a cycle. It is removed after the descent, so diamond-shaped graphs pass.
      if (!_traversePath.add(this)) {
         throw new RuntimeException("Cyclic dependency for version " + _evdatixName);
      }
      final Set<Version> allNeighbours = new HashSet<>(immediateNeighbours);
      for (final Version neighbour : immediateNeighbours) {
         allNeighbours.addAll(neighbour.findAllNeighbours(isParents));
      }
      _traversePath.remove(this);
      if (isParents) {
         _allParents = allNeighbours;
      } else {
         _allChildren = allNeighbours;
      }
      return allNeighbours;
   }

   /**
    * Prune the current graph of parents to the given set of actually used versions
    * according to features of selected product.
    */
   public void pruneUnusedParents(Set<Version> prunedFeatureVersions) {
      for (final Version prunedVersion : prunedFeatureVersions) {
         // When a pruned version was a direct parent, its own parents are linked in place of it.
         // The walk passes through further pruned FEATURE versions.
         if (_directParents.remove(prunedVersion)) {
            addToDirectParents(prunedVersion._directParents, prunedFeatureVersions);
         }
      }
      _directChildren.removeAll(prunedFeatureVersions);
      // resolveHeritage must have run first, because both cached sets are dereferenced here.
      _allParents.removeAll(prunedFeatureVersions);
      _allChildren.removeAll(prunedFeatureVersions);
   }


   /** Retrieve transitively parents that are not pruned by subsetting by features. */
   private void addToDirectParents(Set<Version> parents, Set<Version> prunedFeatureVersions) {
      for (final Version parent : parents) {
         // Only FEATURE versions are skipped through. A pruned version of any other kind is linked
         // back as a parent.
         if (parent._kind == Kind.FEATURE && prunedFeatureVersions.contains(parent)) {
            addToDirectParents(parent._directParents, prunedFeatureVersions);
         } else {
            _directParents.add(parent);
            parent._directChildren.add(this);
         }
      }
   }

   /**
    * Empty methods to override in derived classes.
    * They are used to push digest computation logic to the subclass needing it.
    * By default the content is not taken into account.
    */

   public void enqueueDigestPartOf(EvdatixApi evdatixApi) {
      // Empty.
   }

   public void enqueueDigestObject(EvdatixObject object) {
      // Empty.
   }

   public void enqueueDigestBaseObject(EvdatixObject object) {
      // Empty.
   }

   public void enqueueDigestMethod(Method method) {
      // Empty.
   }

   public void enqueueDigestFault(DataObject fault) {
      // Empty.
   }

   public void enqueueDigestTypeFlag(String id) {
      // Empty.
   }

   public void enqueueDigestTypeId(String id) {
      // Empty.
   }

   public void enqueueDigestObjectRef(EvdatixObject object) {
      // Empty.
   }

   public void enqueueDigestField(Field field) {
      // Empty.
   }

   public void enqueueDigestEnum(String value) {
      // Empty.
   }

   public void enqueueDigestWsdlName(EvdatixApi evdatixApi) {
      // Empty.
   }


   /**
    * Get parent version LTS from the same namespace. Take into account features.
    */
   public Version getNsLtsParent() {
      // Walks up one generation at a time, following only versions in this namespace, and returns
      // the nearest LTS. It returns null when none is found through same-namespace ancestors.
      Set<Version> parents = _directParents;
      Set<Version> grandParents = null;
      while (true) {
         for (final Version parent : parents) {
            if (!isSameNamespace(parent)) continue;
            if (parent._kind == Kind.LTS) return parent;
            if (grandParents != null) {
               grandParents.addAll(parent._directParents);
            }
         }
         if (grandParents != null) {
            parents = grandParents;
         }
         grandParents = new HashSet<>();
         if (parents == null || parents.isEmpty()) {
            break;
         }
      }
      return null;
   }

   /** Is given version the ancestor of this version. */
   public boolean isAncestor(final Version version) {
      // A version counts as its own ancestor, and null never does. Requires resolveHeritage.
      return version == this || version != null && _allParents.contains(version);
   }

   /** Check if given version belongs to the same namespace as this version. */
   public boolean isSameNamespace(final Version version) {
      return _namespace.equals(version._namespace);
   }

   /** Check if given version is contains in the same namespace or child namespace. */
   public boolean isBaseNamespace(String namespace) {
      // A null namespace matches any version. Among children, only direct ones are checked.
      return namespace == null || _namespace.equals(namespace) ||
             getDirectChildren().stream().filter(v -> v.getNamespace().equals(namespace)).findAny().isPresent();
   }

   /** Get full evdatix name. */
   public String getEvdatixName() {
      return _evdatixName;
   }

   /** Get package. */
   public String getPackage() {
      return _package;
   }

   /** Get namespace. */
   public String getNamespace() {
      return _namespace;
   }

   /** Get simple name. */
   public String getSimpleName() {
      return _simpleName;
   }

   /** Get service. */
   public service getService() {
      return _service;
   }

   /** Get kind. */
   public Kind getKind() {
      return _kind;
   }

   /** Get wire namespace. */
   public String getWireNs() {
      return _wireNs;
   }

   /** Get wire id. */
   public String getWireId() {
      return _wireId;
   }

   /** Get wire id, or an empty string if none. */
   public String getPrintableWireId() {
      return _wireId != null ? _wireId : "";
   }

   /**
    * Get unique wire id. For a dev version, no wire id is returned and the simple name is evaluated.
    */
   public String getUniqueWireId() {
      // A version with no wire id falls back to its simple name, unless it is LTS, which returns
      // null.
      return _wireId == null && _kind != Kind.LTS ? _simpleName : _wireId;
   }

   /** Get displayName. */
   public String getDisplayName() {
      return _displayName;
   }

   public String getViJsonRelease() {
      return _viJsonRelease;
   }

   public boolean isNonInitialViJsonRelease() {
      // When a release is set, setInitialViJsonRelease must have been called first.
      return _viJsonRelease != null && !_initialViJsonRelease.equals(_viJsonRelease);
   }

   /** Get @supportsManagedObjectsOf. */
   public supportsManagedObjectsOf getSupportedMO() {
      return _supportedMO;
   }

   public Set<Version> getDirectParents() {
      return _directParents;
   }

   public Set<Version> getDirectChildren() {
      return _directChildren;
   }

   public Set<Version> getAllParents() {
      return _allParents;
   }

   public Set<Version> getAllChildren() {
      return _allChildren;
   }

   public boolean isUsed() {
      return _isUsed;
   }

   public boolean isLegacy() {
      return _isLegacy;
   }

   public static void initRoot() {
      _root = Versions.getVersion(ROOT);
   }

   public static void setInitialViJsonRelease(String initialViJsonRelease) {
      _initialViJsonRelease = initialViJsonRelease;
   }

   @Override
   public int compareTo(Version v) {
      // Ordering uses only the full evdatix name. This gives the stable parent order used in wire id
      // digests.
      return _evdatixName.compareTo(v._evdatixName);
   }

   private static final String VERSION_SUFFIX = ".version";

   /** Root version w/o parent version. */
   public static Version _root;

   private static String _initialViJsonRelease;

   public static final String ROOT = "evdatix.version.version0";

   /// Internals

   /** EVDATIX module name. */
   protected final String _package;

   /** EVDATIX namespace. */
   protected final String _namespace;

   /** Service is the EVDATIX service type this object belongs to. */
   protected final service _service;

   /** Kind of EVDATIX version. */
   protected final Kind _kind;

   /** Qualified name. */
   protected final String _evdatixName;

   /** Simple name. */
   protected final String _simpleName;

   /** WSDL namespace. */
   protected String _wireNs;

   /** WSDL id. */
   protected String _wireId;

   /** Display name. */
   protected String _displayName;

   /** ViJson releases enablement. */
   protected String _viJsonRelease;

   /** @supportsManagedObjectsOf annotation. */
   protected supportsManagedObjectsOf _supportedMO;

   /** Set of direct parents of this version. */
   protected final Set<Version> _directParents = new HashSet<>();

   /** Set of direct children of this version. */
   protected final Set<Version> _directChildren = new HashSet<>();

   /** Set of all parents of this version. */
   private Set<Version> _allParents;

   /** Set of all children of this version. */
   private Set<Version> _allChildren;

   /** Is the version actually used in released entities. */
   private boolean _isUsed;

   /** Is the version is obsolete. */
   private boolean _isLegacy;

   /** Set of visited versions during cycle detection. */
   private static final Set<Version> _traversePath = new HashSet<>();
}
