/*
 * Keeps one static registry of versions, namespaces and meta versions, which init then resolves
 * into a target version and an ordered list of versions. createNamespace, createVersion and
 * createMetaVersion record entries and keep parent names as strings; init resolves them once every
 * version is registered. init runs a fixed chain of steps in which each step reads fields set by
 * earlier ones, so the order of calls matters. The later queries, such as isTargetNewerThan,
 * enumerateVersions and onUnspecifiedReleaseTag, read that shared state. VersionsComparator orders
 * versions by ancestry within a namespace and by name across namespaces.
 */
package emitters;

import com.sun.source.util.DocTreePath;

import emitters.backend.VersionsLoader;
import emitters.javac.Platform;
import emitters.model.Entity;
import emitters.model.MetaVersion;
import emitters.model.Namespace;
import emitters.model.Product;
import emitters.model.ReleaseVersions;
import emitters.model.Version;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Supplier;

import evdatix.breakingChangesList;
import evdatix.metaVersion;
import evdatix.nsConfig;
import evdatix.nsDescription;
import evdatix.service;
import evdatix.supportsManagedObjectsOf;

/**
 * Public interface for the versioning code.
 */
public class Versions
{
   /**
    * Must be called before init or createMetaVersion, which dereference _versionsLoader directly;
    * with no loader set they fail with a NullPointerException.
    */
   public static void setBackend(VersionsLoader versionsLoader)
   {
      _versionsLoader = versionsLoader;
   }

   /**
    * Loads and resolves all versions, then sets up the target version.
    */
   public static Maturity init(Map<String, String> options, String verTarget,
                               Maturity maturity)
   {
      // Loading must finish first, because every later step reads _versions, _namespaces or the
      // loader's nsConfig map.
      _versionsLoader.loadClassBasedVersions();
      _versionsLoader.loadNamespaces();
      Version.initRoot();
      Version.setInitialViJsonRelease(getInitialViJsonRelease());

      // Released parents are resolved before initMetaVersions adds the synthetic versions, so a
      // parent name given to createVersion cannot refer to a synthetic version.
      resolveReleasedParents();
      initMetaVersions();
      // Needs _metaVersions complete, so it follows initMetaVersions and every createMetaVersion
      // call.
      resolveMetaParents();
      // processOptions sets _evdatixNamespace and _metaVersion, which the vSAN bridge, the oldest
      // and legacy lookups, and setTargetVersion all read.
      processOptions(options);
      bridgeVSanDevModel(verTarget);
      // Runs after every direct parent link is in place, including the one the vSAN bridge may
      // add.
      resolveHeritage();
      setOldestSupportedVersion();
      setMetaLegacyVersion();
      // The versions list depends on both _targetVersion and _oldestSupportedVersion, so it is
      // built only after both are set.
      maturity = setTargetVersion(verTarget, maturity);
      initVersionsList();
      resolveOnUnspecifiedTagConfig();
      setReleaseDisplayNames();
      return maturity;
   }

   // Returns the last ViJson release of the product when there is exactly one
   // product, null otherwise.
   private static String getInitialViJsonRelease()
   {
      String release = null;
      if (Product.products.size() == 1) {
         Product p = Product.products.values().iterator().next();
         // Walks to the end so the result is the last release the iteration yields. With no
         // releases, or when the product count is not exactly one, the result stays null.
         for (Iterator<String> it = p.getViJsonReleases().iterator();
              it.hasNext(); ) {
            release = it.next();
         }
      }
      return release;
   }

   /**
    * Instantiate all synthetic versions.
    */
   private static void initMetaVersions()
   {
      // Each namespace with a meta version is initialised and its synthetic versions are
      // registered; addVersion throws if a synthetic name is already taken.
      for (Namespace ns : _namespaces.values()) {
         MetaVersion metaVersion = ns.getMetaVersion();
         if (metaVersion != null) {
            metaVersion.init();
            for (Version version : metaVersion.getSyntheticVersions()) {
               addVersion(version);
            }
         }
      }
   }

   /**
    * @param name Name of the namespace.
    * @param nsDescription The namespace description.
    */
   public static void createNamespace(String name, nsDescription nsDescription,
                                      Product product, String comment,
                                      Supplier<DocTreePath> docSupplier)
   {
      Namespace namespace =
         new Namespace(name, nsDescription, product, comment, docSupplier);
      // A second namespace with the same name replaces the first without error.
      _namespaces.put(name, namespace);
   }

   /**
    * Registers the version at once but stores parent names for resolveReleasedParents, so parents
    * may be declared in any order relative to their children.
    */
   public static void createVersion(
      String verName, String nsName, String wireId, String dispName,
      service service, Iterable<String> parents,
      supportsManagedObjectsOf supportedMO, Version.Kind verKind)
   {
      Version version = new Version(verName, service, verKind);
      addVersion(version);
      // The wire namespace is set before the legacy check, because addLegacyVersion throws when
      // getWireNs() is null.
      version.setWireNs(nsName);
      if (wireId != null) {
         version.setWireId(wireId);
      }
      if (dispName != null) {
         version.setDisplayName(dispName);
      }
      if (parents != null) {
         setParents(version, parents);
      }
      if (supportedMO != null) {
         version.setSupportedMO(supportedMO);
      }
      // _legacyVersionNames is checked only here, so names must be added to it before the matching
      // createVersion call.
      if (_legacyVersionNames.contains(verName)) {
         addLegacyVersion(version);
      }
   }

   public static Iterable<String> getVersionPackages()
   {
      Set<String> packageList = new HashSet<String>();
      for (Version v : getVersions()) {
         String packageName = v.getPackage();
         if (isVersionsContainer(packageName)) {
            // Drops the trailing ".version" segment, so a version in package "a.b.version"
            // contributes "a.b"; the set removes repeats.
            packageName = packageName.substring(0, packageName.lastIndexOf('.'));
         }
         packageList.add(packageName);
      }
      return packageList;
   }

   public static boolean isVersionsContainer(String fullName)
   {
      return fullName.endsWith(".version");
   }

   public static boolean isVersion(String verName)
   {
      return _versions.containsKey(verName);
   }

   public static Version getVersion(String verName)
   {
      Version version = _versions.get(verName);
      if (version != null) {
         return version;
      }
      // For a name ending in "latest." (for example "vsan.version.latest.") the part before
      // ".version" is looked up as a namespace. The result is the LTS version of the first release
      // that namespace yields. If that namespace has no releases, iterator().next() throws
      // NoSuchElementException.
      if (verName != null && verName.endsWith("latest.")) {
         Namespace ns = getNamespace(
            verName.substring(0, verName.lastIndexOf(".version")));
         if (ns == null) {
            throw new RuntimeException(
               "ns.version.latest. alias is only available for @nsDescription namespaces");
         }
         return ns.getReleaseVersions().iterator().next().ltsVersion();
      } else {
         return null;
      }
   }

   /**
    * Unlike getNamespace, caches each resolved dotted name in _namespaces, so _namespaces.values()
    * can then hold the same Namespace under several keys.
    */
   public static Namespace getNamespaceCaching(String nsName)
   {
      // The empty name ends the recursion below.
      if (nsName.isEmpty()) {
         return null;
      }
      Namespace ns = _namespaces.get(nsName);
      if (ns != null) {
         return ns;
      }
      // Walks up one dotted segment at a time, so "a.b.c" tries "a.b", then "a". A hit is stored
      // under the longer name, so later lookups for it take a single map access.
      // A name without a dot ends the walk with "", which finds nothing.
      ns = getNamespaceCaching(nsName.substring(0, Math.max(0, nsName.lastIndexOf('.'))));
      if (ns != null) {
         _namespaces.put(nsName, ns);
      }
      return ns;
   }

   public static Namespace getNamespace(String nsName)
   {
      return _namespaces.get(nsName);
   }

   public static Collection<Version> getVersions()
   {
      return _versions.values();
   }

   public static Version getTargetVersion()
   {
      return _targetVersion;
   }

   public static String getEvdatixNamespace()
   {
      return _evdatixNamespace;
   }

   private static void addVersion(Version v)
   {
      // HashMap.put has already replaced the earlier entry by the time the exception is thrown.
      if (_versions.put(v.getEvdatixName(), v) != null) {
         throw new RuntimeException(
            "Version already defined: " + v.getEvdatixName());
      }
   }

   public static void createMetaVersion(
      metaVersion mv, String namespace, breakingChangesList breakingChanges,
      service service, Product product)
   {
      // Requires the product's feature state config, and a namespace registered earlier through
      // createNamespace.
      if (product.getFssConfig() == null) {
         throw new RuntimeException("Meta versions require Feature State "
                                    + "Information");
      }
      Namespace ns = getNamespace(namespace);
      if (ns == null) {
         throw new RuntimeException(
            "'" + namespace + "' is NOT annotated with @nsDescription");
      }
      // Can be null when the loader has no config for this namespace;
      // discoverOldestSupportedVersion and setMetaLegacyVersion then skip the config.
      nsConfig nsConfig = _versionsLoader.getNsConfigMap().get(namespace);
      MetaVersion metaVersion =
         new MetaVersion(service, ns, nsConfig, breakingChanges);
      _metaVersions.put(namespace, metaVersion);
      ns.setMetaVersion(metaVersion);
      // "vim" is also reachable as "hostd", matching the alias that processOptions maps from
      // "hostd" to "vim".
      if (namespace.equals("vim")) {
         _metaVersions.put("hostd", metaVersion);
      }
      // Compatible namespace names are only stored here; resolveMetaParents turns them into
      // MetaVersion links once all meta versions exist.
      setMetaParents(metaVersion, mv.compatible());
   }

   private static void setParents(Version version, Iterable<String> parents)
   {
      // Parents may be given once per version; a second call for the same version throws.
      if (_parentsUnresolved.containsKey(version)) {
         throw new RuntimeException(
            version.getEvdatixName() + " parents are already defined");
      } else {
         _parentsUnresolved.put(version, parents);
      }
   }

   private static void resolveReleasedParents()
   {
      for (Map.Entry<Version, Iterable<String>> it :
            _parentsUnresolved.entrySet()) {
         Version version = it.getKey();
         for (String parentName : it.getValue()) {
            // getVersion also accepts the "latest." alias here, so a parent can name the newest
            // LTS of a namespace.
            Version parent = Versions.getVersion(parentName);
            if (parent == null) {
               throw new RuntimeException(
                  parentName + " is not a valid version name for " +
                  version.getEvdatixName());
            }
            version.addDirectParent(parent);
         }
      }
      // Cleared so the map holds only pending work; setParents after this point would be accepted
      // again.
      _parentsUnresolved.clear();
   }

   private static void setMetaParents(MetaVersion version, String[] nsList)
   {
      _metaParentsUnresolved.put(version, nsList);
   }

   private static void resolveMetaParents()
   {
      for (Map.Entry<MetaVersion, String[]> it :
            _metaParentsUnresolved.entrySet()) {
         MetaVersion metaVersion = it.getKey();
         for (String namespace : it.getValue()) {
            // getMetaVersion falls back to enclosing dotted namespaces, so a compatible entry
            // "a.b" resolves to the meta version of "a" when "a.b" has none.
            MetaVersion metaParent = getMetaVersion(namespace);
            if (metaParent == null) {
               throw new RuntimeException(
                  "There is no meta-version in namespace " + namespace);
            }
            metaVersion.addMetaParent(metaParent);
         }
      }
      _metaParentsUnresolved.clear();
   }

   /**
    * Applies in two cases: the modern model targeting "vsan", or the legacy model whose target
    * version lies in "vsan". In both it makes the newest vSAN version a direct child of the vim
    * dev version. It runs before resolveHeritage so the new link is part of the resolved heritage.
    */
   private static void bridgeVSanDevModel(String verTarget)
   {
      if (_evdatixNamespace != null) { // VC modern development model
         if (!_evdatixNamespace.equals("vsan")) {
            return;
         }
      } else { // VSAN legacy development model
         Version targetVersion = getVersion(verTarget);
         if (targetVersion == null
             || !targetVersion.getNamespace().equals("vsan")) {
            return;
         }
      }
      // Requires a meta version for "vim"; without one this call throws NullPointerException.
      Version vimDevVersion = getMetaVersion("vim").getDevVersion();
      Version vsanLatestVersion = getVersion("vsan.version.vsandev");
      // Without a vsandev version, fall back to the latest vSAN version.
      if (vsanLatestVersion == null) {
         // getLatestVersion throws if vSAN has no single newest LTS version.
         vsanLatestVersion = getLatestVersion("vsan");
      }
      vsanLatestVersion.addDirectParent(vimDevVersion);
   }

   private static void resolveHeritage()
   {
      for (Version version : _versions.values()) {
         version.resolveHeritage();
      }
   }

   public static boolean isAncestor(Version v1, Version v2)
   {
      // A version counts as its own ancestor. Two nulls also return true, while a null v1 with a
      // non-null v2 returns false.
      if (v1 == v2) {
         return true;
      }
      return v1 != null && v1.isAncestor(v2);
   }

   public static boolean includedInTargetVersion(Entity entity)
   {
      return isTargetNewerThan(entity.getVersion());
   }

   public static boolean isTargetNewerThan(Version version)
   {
      // A null version counts as included. Otherwise the version must lie in the target's
      // ancestry, the same direction the comparator uses for "child after parent".
      return version == null || _targetVersion.isAncestor(version);
   }

   public static boolean isInternalAtTarget(EvdatixApi evdatixApi)
   {
      // With a null getInternalBefore(), isTargetNewerThan returns true, so only isInternal()
      // decides.
      return evdatixApi.isInternal()
             || !isTargetNewerThan(evdatixApi.getInternalBefore());
   }

   /**
    * Example: "vim.vm.device" tries "vim.vm", then "vim". A hit is cached under the full name, so
    * _metaVersions.values() can list one meta version more than once. A miss is not cached and
    * returns null.
    */
   public static MetaVersion getMetaVersion(final String namespace)
   {
      MetaVersion result = _metaVersions.get(namespace);
      if (result != null) {
         return result;
      }
      String packageName = namespace;
      for (int dotPos; (dotPos = packageName.lastIndexOf('.')) != -1; ) {
         packageName = packageName.substring(0, dotPos);
         result = _metaVersions.get(packageName);
         if (result != null) {
            _metaVersions.put(namespace, result);
            return result;
         }
      }
      return null;
   }

   public static Iterable<MetaVersion> getMetaVersions()
   {
      return _metaVersions.values();
   }

   public static Set<Version> getSortedDirectParents(Version version)
   {
      // A TreeSet drops elements that compare as 0, which the comparator returns only for equal
      // names with the same LTS base.
      Set<Version> result = new TreeSet<Version>(_comparator);
      result.addAll(version.getDirectParents());
      return result;
   }

   private static void addLegacyVersion(Version version)
   {
      String wireNs = version.getWireNs();
      if (wireNs == null) {
         throw new RuntimeException("Wire NS required for legacy " +
                                    version.getEvdatixName());
      }
      // At most one legacy version per wire namespace. This holds across createVersion and
      // setMetaLegacyVersion, so a config-chosen legacy version that clashes with a name-listed
      // one throws.
      if (!_legacyWireNs.add(wireNs)) {
         throw new RuntimeException(
            "Duplicate legacy versions for wire ns: " + wireNs);
      }
      version.setIsLegacy();
   }

   public static boolean haveLegacyVersions()
   {
      return !_legacyWireNs.isEmpty();
   }

   public static boolean hasLegacyChild(Version version)
   {
      // True when the version itself or any child is legacy.
      for (Version childVersion : version.getAllChildren()) {
         if (childVersion.isLegacy()) {
            return true;
         }
      }
      return version.isLegacy();
   }

   /**
    * Reads the target EVDATIX namespace option ("hostd" is an alias of "vim")
    * and looks up its meta version.
    */
   private static void processOptions(Map<String, String> options)
   {
      _evdatixNamespace = options.get(EVDATIX_OPTION);
      if (_evdatixNamespace != null) {
         if (_evdatixNamespace.equals("hostd")) {
            _evdatixNamespace = "vim";
         }
         // Stays null when neither the namespace nor any enclosing dotted namespace has a meta
         // version, which selects the legacy model in later steps.
         _metaVersion = getMetaVersion(_evdatixNamespace);
      }
   }

   private static void setOldestSupportedVersion()
   {
      // This is discovered and/or set for the "modern" development model
      // before target version discovery.
      if (_oldestSupportedVersion == null && _metaVersion != null) {
         Version hierarchyOldest = discoverOldestSupportedVersion(_metaVersion);
         if (hierarchyOldest == null) {
            return;
         }
         // When the discovered version already belongs to this meta version's wire namespace, it
         // is used as is.
         if (hierarchyOldest.getWireNs().equals(_metaVersion.getWireNs())) {
            _oldestSupportedVersion = hierarchyOldest;
            return;
         }

         // discoverOldestSupportedVersion() takes us to the oldest version,
         // mandated from the oldest level in a namespace dependency tree.
         // That version could be older (from another namespace) than the
         // intended at this level. What we are looking for could be
         // discovered like this:
         //
         //   1. Start at latest LTS of the meta-version.
         //   2. Look up namespace parent until the discovered version is crossed.
         //   3. Take the last version in current namespace crossed this way.
         //
         Version latest = _metaVersion.getLatestLtsVersion();
         Version lastKnownAncestor = null;
         // Walks LTS parents while hierarchyOldest is still in their ancestry. For a chain L3, L2,
         // L1 where it is in the ancestry of L3 and L2 but not L1, the result is L2. If even the
         // latest LTS fails the test, nothing is set.
         while (latest != null && latest.isAncestor(hierarchyOldest)) {
            lastKnownAncestor = latest;
            latest = latest.getNsLtsParent();
         }
         if (lastKnownAncestor != null) {
            _oldestSupportedVersion = lastKnownAncestor;
         }
      }
   }

   private static Version getRelConfig(MetaVersion metaVersion,
                                       String releaseName, String versionName,
                                       String description)
   {
      // Both strings must be non-null. Both empty means no setting, and both set throws, so at
      // most one of release and version is used.
      if (releaseName.isEmpty() && versionName.isEmpty()) {
         return null;
      }
      Namespace namespace = metaVersion.getNamespace();
      if (!releaseName.isEmpty() && !versionName.isEmpty()) {
         throw new RuntimeException(
            "Either a version or a release may set as " + description
            + " for EVDATIX namespace " + namespace.getName());
      }
      if (!releaseName.isEmpty()) {
         Version ltsVersion = namespace.getLtsVersion(releaseName);
         if (ltsVersion != null) {
            return ltsVersion;
         } else {
            throw new RuntimeException(
               "There is no LTS version in release " + releaseName
               + " of EVDATIX namespace " + namespace.getName());
         }
      }

      Version result = Versions.getVersion(versionName);
      if (result != null) {
         return result;
      }
      throw new RuntimeException(
         "Invalid " + description + " version: " + versionName);
   }

   private static Version discoverOldestSupportedVersion(
      MetaVersion metaVersion)
   {
      // Depth-first: the meta version's own config wins, then each meta parent in getMetaParents()
      // order; the first non-null result is returned.
      nsConfig nsConfig = metaVersion.getNsConfig();
      if (nsConfig != null) {
         Version version = getRelConfig(metaVersion,
            nsConfig.oldestSupportedRelease(),
            nsConfig.oldestSupported(), "oldest");
         if (version != null) {
            return version;
         }
      }
      for (MetaVersion parentMetaVersion : metaVersion.getMetaParents()) {
         Version result = discoverOldestSupportedVersion(parentMetaVersion);
         if (result != null) {
            return result;
         }
      }
      return null;
   }

   private static void setMetaLegacyVersion()
   {
      if (_metaVersion == null) {
         return;
      }
      nsConfig nsConfig = _metaVersion.getNsConfig();
      if (nsConfig == null) {
         return;
      }
      Version version =
         getRelConfig(_metaVersion, nsConfig.legacyRelease(),
            nsConfig.legacyVersion(), "legacy");
      // Goes through addLegacyVersion, so it is subject to the same one-per-wire-namespace rule.
      if (version != null) {
         addLegacyVersion(version);
      }
   }

   // This is either modern development model (then maturity is relevant) or
   // legacy version development (then verTarget is relevant).
   private static Maturity setTargetVersion(String verTarget,
                                            Maturity maturity)
   {
      // A named target means the legacy model. It rejects a meta version or a maturity option, and
      // always reports LTS maturity.
      if (verTarget != null) {
         if (_metaVersion != null) {
            throw new RuntimeException("Legacy target version option is "
                                       + "incompatible with the modern EVDATIX "
                                       + "development model");
         }
         if (maturity != null) {
            throw new RuntimeException(
               "Version target and maturity options are incompatible");
         }
         _targetVersion = getVersion(verTarget);
         if (_targetVersion == null) {
            throw new RuntimeException("Invalid target version name: " +
                                       verTarget);
         }
         // Replaces the option value, so initVersionsList looks up the target's own namespace.
         _evdatixNamespace = _targetVersion.getNamespace();
         return Maturity.LTS;
      }

      if (maturity == null) {
         // With no maturity in the modern model the target is the disabled version and the result
         // is NONE. The legacy model without a target name falls back to the newest LTS of the
         // option namespace.
         if (_metaVersion != null) {
            _targetVersion = _metaVersion.getDisabledVersion();
            return Maturity.NONE;
         } else {
            _targetVersion = getLatestVersion(_evdatixNamespace);
            return Maturity.LTS;
         }
      }
      if (_metaVersion == null) {
         throw new RuntimeException(
            "The 'maturity' option requires a meta version");
      }

      // An explicit NONE reaches the default branch and throws.
      switch (maturity) {
         case UNSTABLE:
            _targetVersion = _metaVersion.getDevVersion();
            break;
         case LTS:
            _targetVersion = _metaVersion.getLatestLtsVersion();
            break;
         default:
            throw new RuntimeException("Unsupported maturity");
      }
      return maturity;
   }

   /**
    * Shared by getSortedDirectParents and getVersionsOrderedByAncestry.
    */
   public static final Comparator<Version> _comparator = new VersionsComparator();

   /**
    * Builds the prefix-to-version map that onUnspecifiedReleaseTag searches. Release-based
    * settings resolve here to that release's LTS version. Version-name settings, plus the root
    * version's name for "evdatix", are resolved in the second loop.
    */
   private static void resolveOnUnspecifiedTagConfig()
   {
      // Namespace "evdatix" is special.
      _onUnspecifiedVersion.put("evdatix", Version.ROOT);

      for (Map.Entry<String, nsConfig> it :
            _versionsLoader.getNsConfigMap().entrySet()) {
         String ns = it.getKey();
         // "evdatix" is put before this loop, so an nsConfig entry for "evdatix" is ignored.
         if (_onUnspecifiedVersion.containsKey(ns)) {
            continue;
         }

         nsConfig nsConfig = it.getValue();
         String releaseName = nsConfig.onUnspecifiedRelease();
         String versionName = nsConfig.onUnspecifiedVersion();
         // Each namespace may set a release or a version, not both.
         if (!releaseName.isEmpty() && !versionName.isEmpty()) {
            throw new RuntimeException(
               "Only one onUnspecified* should be set for " + ns);
         } else if (!releaseName.isEmpty()) {
            Namespace namespace = _namespaces.get(ns);
            if (namespace == null) {
               throw new RuntimeException("No namespace description for " + ns);
            }
            Version ltsVersion = namespace.getLtsVersion(releaseName);
            if (ltsVersion == null) {
               throw new RuntimeException(
                  "No LTS version for " + releaseName + " in " + ns);
            }
            // Keys end with "." so "vim." matches "vim.Type" but not "vimx.Type".
            _onUnspecifiedRelease.put(ns + ".", ltsVersion);
         }
         if (!versionName.isEmpty()) {
            _onUnspecifiedVersion.put(ns, versionName);
         }
      }

      // Every name in _onUnspecifiedVersion, including the root name stored for "evdatix", must
      // resolve to a registered version.
      for (Map.Entry<String, String> entry: _onUnspecifiedVersion.entrySet()) {
         String ns = entry.getKey();
         String versionName = entry.getValue();
         Version version = getVersion(versionName);
         if (version == null) {
            throw new RuntimeException(
               "Version " + versionName + " is unknown in " + ns);
         }
         _onUnspecifiedRelease.put(ns + ".", version);
      }

      // These keys carry no trailing dot. They still sort ahead of "evdatix." in reverse order, so
      // query and reflect types get version1 while other evdatix types get version0. They are added
      // after the loop above, so they are never looked up again by name.
      addOnUnspecifiedVersionIfExists("evdatix.query",
                                      "evdatix.query.version.version1");
      addOnUnspecifiedVersionIfExists("evdatix.reflect",
                                      "evdatix.reflect.version.version1");
   }

   private static void addOnUnspecifiedVersionIfExists(String namespace,
                                                       String versionName)
   {
      // Missing versions are skipped without error, and both maps are updated together.
      Version version = getVersion(versionName);
      if (version != null) {
         _onUnspecifiedVersion.put(namespace, versionName);
         _onUnspecifiedRelease.put(namespace, version);
      }
   }

   /**
    * Gives each LTS version without a display name the namespace prefix followed by its release
    * id; for example, prefix "Rel " and id "7" give "Rel 7". Releases are walked in namespace
    * order up to and including the oldest supported release. Namespaces with an empty prefix are
    * skipped.
    */
   private static void setReleaseDisplayNames()
   {
      Map<String, nsConfig> nsConfigMap = _versionsLoader.getNsConfigMap();
      for (Namespace ns : _namespaces.values()) {
         String releaseNamePrefix = ns.getReleaseNamePrefix();
         if (releaseNamePrefix.isEmpty()) {
            continue;
         }
         nsConfig nsConfig = nsConfigMap.get(ns.getName());
         String oldestSupportedRelease = nsConfig == null
                                         ? null
                                         : nsConfig.oldestSupportedRelease();
         for (ReleaseVersions rv : ns.getReleaseVersions()) {
            Version ltsVersion = rv.ltsVersion();
            if (ltsVersion.getDisplayName() == null) {
               ltsVersion.setDisplayName(releaseNamePrefix + rv.id());
            }
            if (rv.id().equals(oldestSupportedRelease)) {
               break;
            }
         }
      }
   }

   /**
    * Switches the target to the dev version of the meta version.
    */
   public static void moveToDevVersion()
   {
      // No-op in the legacy model. _oldestSupportedVersion is unchanged, so the rebuilt list keeps
      // the same lower bound.
      if (_metaVersion != null) {
         _targetVersion = _metaVersion.getDevVersion();
         initVersionsList();
      }
   }

   public static void moveToLtsVersion()
   {
      if (_metaVersion != null) {
         _targetVersion = _metaVersion.getLatestLtsVersion();
         initVersionsList();
      }
   }

   /**
    * Returns the single LTS version in the namespace that is no other LTS version's namespace
    * parent. The two sets make the result independent of map order. For A, B, C with A the parent
    * of B and B the parent of C, visited as C, A, B: C becomes a candidate, A becomes one and is
    * then removed when B is seen, and B is never added. The result is C.
    */
   private static Version getLatestVersion(String namespace)
   {
      String prefix = namespace + ".";

      Set<Version> candidateVersions = new HashSet<Version>();
      Set<Version> nonLatestVersions = new HashSet<Version>();

      for (Map.Entry<String, Version> entry : _versions.entrySet()) {
         String name = entry.getKey();
         if (name.startsWith(prefix)) {
            Version version = entry.getValue();
            if (namespace.equals(version.getNamespace()) &&
                (version.getKind() == Version.Kind.LTS)) {
               Version parent = version.getNsLtsParent();
               if (parent != null) { // i.e. not root
                  nonLatestVersions.add(parent);
                  candidateVersions.remove(parent);
               }
               if (!nonLatestVersions.contains(version)) {
                  candidateVersions.add(version);
               }
            }
         }
      }
      // More than one candidate throws; zero candidates make iterator().next() throw
      // NoSuchElementException.
      if (candidateVersions.size() > 1) {
         StringBuilder sb = new StringBuilder(
            "Multiple latest versions in the same namespace:");
         for (Version version : candidateVersions) {
            sb.append(' ').append(version.getEvdatixName());
         }
         throw new RuntimeException(sb.toString());
      }
      return candidateVersions.iterator().next();
   }

   /**
    * Null until init; rebuilt from scratch by initVersionsList.
    */
   private static List<Version> _versionsList;

   public static List<Version> enumerateVersions()
   {
      return _versionsList;
   }

   private static void initVersionsList()
   {
      _versionsList = new ArrayList<Version>();
      // The meta version's namespace wins. Otherwise the option or target namespace is used if
      // registered, else the LTS parent chain of the target.
      if (_metaVersion != null) {
         createMetaVersionsList();
      } else {
         Namespace namespace = getNamespace(_evdatixNamespace);
         if (namespace != null) {
            createNamespaceVersionsList(namespace);
         } else {
            createLegacyVersionsList();
         }
      }
      _nsVersionAliases = new NsVersionAliases();
   }

   private static void createMetaVersionsList()
   {
      // The dev version leads the list only when the target is DISABLED or DEV and
      // Platform.builtOnMain() holds.
      switch (_targetVersion.getKind()) {
         case DISABLED:
         case DEV:
            if (Platform.builtOnMain()) {
               _versionsList.add(_metaVersion.getDevVersion());
            }
            break;
         default:
            break;
      }
      createNamespaceVersionsList(_metaVersion.getNamespace());
   }

   private static void createNamespaceVersionsList(Namespace ns)
   {
      for (ReleaseVersions rv : ns.getReleaseVersions()) {
         Version ltsVersion = rv.ltsVersion();
         // Only LTS versions in the target's ancestry are listed. The walk stops after the oldest
         // supported one, inclusive, or runs through all releases when that version is null or
         // absent.
         if (_targetVersion.isAncestor(ltsVersion)) {
            _versionsList.add(ltsVersion);
         }
         if (_oldestSupportedVersion != null
             && ltsVersion == _oldestSupportedVersion) {
            break;
         }
      }
   }

   private static void createLegacyVersionsList()
   {
      // Starts at the target, even when it is not LTS, and follows LTS parents down to the oldest
      // supported version inclusive, or to the end of the chain when none is set.
      Version version = _targetVersion;
      while (version != null) {
         _versionsList.add(version);
         if (version == _oldestSupportedVersion) {
            break;
         }
         version = version.getNsLtsParent();
      }
   }

   private static NsVersionAliases _nsVersionAliases = null;

   public static NsVersionAliases getNsVersionAliases()
   {
      return _nsVersionAliases;
   }

   public static Version onUnspecifiedReleaseTag(String typeName)
   {
      for (Map.Entry<String, Version>
            entry: _onUnspecifiedRelease.entrySet()) {
         // The reverse order puts, among keys that are prefixes of typeName, the longest first.
         // For keys "a." and "a.b.", a type "a.b.T" gets the "a.b." entry.
         if (typeName.startsWith(entry.getKey())) {
            return entry.getValue();
         }
      }
      throw new RuntimeException("No versioning info for " + typeName);
   }

   private static boolean _twoOperationsForTaskMethod = false;

   public static boolean getTwoOperationsForTaskMethod()
   {
      return _twoOperationsForTaskMethod;
   }

   public static void setTwoOperationsForTaskMethod(boolean b)
   {
      _twoOperationsForTaskMethod = b;
   }

   /**
    * Initializes the synthetic versions, enqueues the digests of all objects
    * in their natural order, then seals the synthetic versions.
    */
   public static void initSyntheticVersions()
   {
      // All synthetic versions are initialised before any digest is enqueued, and sealed only
      // after every object is enqueued. Because _metaVersions can hold one meta version under
      // several keys, the same object may be initialised and sealed more than once.
      for (MetaVersion metaVersion : _metaVersions.values()) {
         metaVersion.initSyntheticVersions();
      }

      List<EvdatixObject> objects =
         new ArrayList<EvdatixObject>(ObjectRegistry.getAllObjects());
      // Natural ordering of the objects. This requires EvdatixObject to be Comparable and keeps the
      // enqueue order the same from run to run.
      objects.sort(null);
      for (EvdatixObject object : objects) {
         object.enqueueDigest();
      }

      for (MetaVersion metaVersion : _metaVersions.values()) {
         metaVersion.sealSyntheticVersions();
      }
   }

   /**
    * Enforce a total order compatible with the direct parent relation
    * (parent will be before child), for the clients that need it.
    *
    * If the namespace is null, versions from any namespace will be ordered.
    */
   public static NavigableSet<Version> getVersionsOrderedByAncestry(
      String namespace)
   {
      TreeSet<Version> versionSet = new TreeSet<Version>(_comparator);
      for (Version version : getVersions()) {
         if (namespace != null && !version.getNamespace().equals(namespace)) {
            continue;
         }
         if (Services.schemaNamespaceId(version) != null) {
            versionSet.add(version);
         }
      }
      return versionSet;
   }

   /**
    * NONE is only returned by init for the modern model without a maturity option; passing NONE in
    * throws.
    */
   public enum Maturity
   {
      NONE,
      UNSTABLE,
      LTS,
   }

   /**
    * Keyed by EVDATIX name and holds both declared and synthetic versions.
    */
   private static final Map<String, Version> _versions =
      new HashMap<String, Version>();

   /**
    * Holds names from createNamespace plus aliases cached by getNamespaceCaching.
    */
   private static final Map<String, Namespace> _namespaces =
      new HashMap<String, Namespace>();

   // namespaces -> meta versions.
   private static final Map<String, MetaVersion> _metaVersions =
      new HashMap<String, MetaVersion>();

   public static final Set<String> _legacyVersionNames =
      new HashSet<String>();

   /**
    * Wire namespaces that already have a legacy version, used to enforce one per wire namespace.
    */
   private static final Set<String> _legacyWireNs = new HashSet<String>();

   /**
    * Maps each version to the names of its parents, until they are resolved.
    */
   private static final Map<Version, Iterable<String>> _parentsUnresolved =
      new HashMap<Version, Iterable<String>>();

   /**
    * Meta version parents are resolved in a second step, once all meta
    * versions are known (_metaVersions is a map keyed by namespace).
    */
   private static final Map<MetaVersion, String[]> _metaParentsUnresolved =
      new HashMap<MetaVersion, String[]>();

   // Populated by resolveOnUnspecifiedTagConfig().
   public static final Map<String, String> _onUnspecifiedVersion =
      new TreeMap<String, String>(Collections.reverseOrder());
   /**
    * Reverse key order makes onUnspecifiedReleaseTag try the longest matching prefix first.
    */
   private static final Map<String, Version> _onUnspecifiedRelease =
      new TreeMap<String, Version>(Collections.reverseOrder());

   /**
    * Set from the option by processOptions and overwritten with the target's namespace in the
    * legacy target path.
    */
   private static String _evdatixNamespace;
   /**
    * Null selects the legacy development model throughout init and the list builders.
    */
   private static MetaVersion _metaVersion;
   private static Version _targetVersion;
   /**
    * Null means the version lists run to the end of their release or parent chain.
    */
   private static Version _oldestSupportedVersion;
   /**
    * Option key read by processOptions.
    */
   public static final String EVDATIX_OPTION = "evdatix";
   public static final String COMPAT_FILENAME_OPTION = "compat.filename";

   private static VersionsLoader _versionsLoader;

   /**
    * Starts as true, so violations are ignored until disallowVisibilityViolations is called.
    */
   private static boolean _allowVisibilityViolations = true;

   /**
    * Throws when visibility violations are not allowed.
    */
   public static void reportVisibilityViolation(String message)
   {
      if (!_allowVisibilityViolations) {
         throw new RuntimeException(message);
      }
   }

   public static void allowVisibilityViolations()
   {
      _allowVisibilityViolations = true;
   }

   /**
    * Makes reportVisibilityViolation() throw on further violations.
    */
   public static void disallowVisibilityViolations()
   {
      _allowVisibilityViolations = false;
   }

   public static class VersionsComparator implements Comparator<Version>
   {
      /**
       * Versions from different namespaces compare by EVDATIX name only, not by ancestry.
       */
      public int compare(Version v1, Version v2)
      {
         // Versions from different namespaces compare by EVDATIX name only, not by ancestry.
         if (v1.isSameNamespace(v2)) {
            return compareByAncestry(v1, v2);
         } else {
            return v1.getEvdatixName().compareTo(v2.getEvdatixName());
         }
      }

      private static int compareByAncestry(Version v1, Version v2)
      {
         // Example: if v1 descends from v2, v1 sorts after v2, so parents come before children.
         if (v1.isAncestor(v2)) {
            return 1; // child after parent.
         }
         if (v2.isAncestor(v1)) {
            return -1;
         }

         // Order disjoint branches by their base LTS version; fall back to
         // the names when the bases are the same.
         Version v1Base = getLtsBase(v1);
         Version v2Base = getLtsBase(v2);
         if (v1Base == v2Base) {
            return v1.getEvdatixName().compareTo(v2.getEvdatixName());
         }
         // Non-related versions on different LTS bases follow the order of their bases; the
         // version on the newer base sorts later.
         return v1Base.isAncestor(v2Base) ? 1 : -1;
      }

      private static Version getLtsBase(Version version)
      {
         // A non-LTS version is represented by its namespace LTS parent, so it sorts next to the
         // LTS version it builds on.
         return version.getKind() == Version.Kind.LTS ?
            version : version.getNsLtsParent();
      }
   }
}
