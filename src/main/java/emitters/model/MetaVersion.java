/*
 * Builds and holds the graph of synthetic versions for one namespace, on top of the version taken
 * from the first listed release. After construction, init must run exactly once: each creation
 * step's result becomes the parent of the next step. addMetaParent then links each synthetic
 * version to its counterpart in another namespace's MetaVersion, so it needs init to have run on
 * this instance. initSyntheticVersions computes the digests and sealSyntheticVersions assigns wire
 * ids from them, so those two must be called in that order.
 */
package emitters.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evdatix.breakingChanges;
import evdatix.breakingChangesList;
import evdatix.nsConfig;
import evdatix.service;

/**
 * MetaVersion models the versions graph of a namespace.
 *
 * On top of the latest LTS version of the namespace it builds a chain of synthetic versions:
 * an optional synthetic base, a milestone for every released feature, a DAG of feature versions,
 * a dev version that descends from all leaf feature versions and from the latest LTS version,
 * and finally a disabled version on top of the dev version.
 *
 * Meta-parents link the synthetic versions of this namespace to the matching synthetic versions
 * of the parent namespaces.
 */
public class MetaVersion {

    /**
     * Only captures the inputs; no version is built here. The versions prefix is the namespace
     * name plus ".version.", so namespace "foo" gives "foo.version.". A null breakingChanges list
     * leaves the breaking-changes map empty.
     */
    public MetaVersion(service service, Namespace namespace,
                       nsConfig nsConfig,
                       breakingChangesList breakingChanges
    ) {
        _service = service;
        _namespace = namespace;
        _nsConfig = nsConfig;
        _product = namespace.getProduct();
        _versionsPrefix = namespace.getName() + ".version.";
        if (breakingChanges != null)
            setBreakingChanges(breakingChanges);
    }

    public void init()
    {
        // Guards against a second init, which would append a second chain to the same list and
        // map; this is checked only when assertions are enabled.
        assert _syntheticVersions.size() == 0;
        _releaseVersions = _namespace.getReleaseVersionsList();
        // The first release in declaration order is taken as the latest LTS version. An empty
        // release list makes get(0) throw IndexOutOfBoundsException.
        _latestLtsVersion = _releaseVersions.get(0).ltsVersion();
        _wireNs = _latestLtsVersion.getWireNs();
        // The nested calls run inside out: the synthetic base (or the LTS version if there is
        // none) feeds the milestones, the last milestone feeds the features, the leaf feature
        // versions feed dev, and dev feeds disabled.
        createDisabledVersion(
                createDevVersion(
                        createFeatureVersions(
                                createMilestoneVersions(
                                        createSyntheticBase(_latestLtsVersion)))));
    }


    private Version createSyntheticBase(Version baseVersion)
    {
        String syntheticBaseId = _product.getSyntheticBase(_namespace);
        // With no synthetic base configured, the LTS version itself serves as the base and
        // _syntheticBase stays null, which addMetaParent checks for.
        if (syntheticBaseId == null) {
            return baseVersion;
        }
        _syntheticBase = new SyntheticVersion(this, "_base_", Version.Kind.MILESTONE);
        // This wire id comes straight from the product configuration, not from a digest.
        _syntheticBase.setWireId(syntheticBaseId);
        _syntheticBase.addDirectParent(baseVersion);
        _syntheticVersions.add(_syntheticBase);
        return _syntheticBase;
    }

    private Version createMilestoneVersions(Version baseVersion)
    {
        // Milestones form a linear chain: the first hangs from the base and each later one from
        // the previous milestone. They also go into _featureVersionsMap, so a feature with the
        // same id later reuses the milestone instead of getting a new version.
        for (String milestone: _product.getReleasedFeatures()) {
            SyntheticVersion sv = new SyntheticVersion(this, milestone, Version.Kind.MILESTONE);
            sv.addDirectParent(baseVersion);
            _syntheticVersions.add(sv);
            _featureVersionsMap.put(milestone, sv);
            baseVersion = sv;
        }
        return baseVersion;
    }

    /**
     * Creates the missing feature versions and their DAG structure for the product.
     * Returns the "leaf" feature versions: those that are not a parent of another feature version.
     */
    private Set<Version> createFeatureVersions(Version baseVersion)
    {
        Set<Feature> features = _product.getFeatures();
        // With no features, the base alone is the single leaf, so dev descends directly from the
        // last milestone or the synthetic base.
        if (features.size() == 0) {
            Set<Version> result = new HashSet<>();
            result.add(baseVersion);
            return result;
        } 
        Set<Version> allFeatureVersions = new HashSet<>();
        for (Feature feature: features) {
            allFeatureVersions.add(getFeatureVersion(feature, baseVersion));
        }
        // Leaves are found by subtraction: start from all feature versions and drop every direct
        // parent of one. For example, with features A and B where B lists A, A's parent is the
        // base and B's parent is A; dropping parents removes A and the base, leaving {B}.
        Set<Version> result = new HashSet<>(allFeatureVersions);
        for (Version version: allFeatureVersions) {
            for (Version parent: version.getDirectParents()) {
                result.remove(parent);
            }
        }
        // The base is dropped explicitly because a feature id equal to the last milestone resolves
        // through the map to the base itself, which would otherwise count as a leaf.
        result.remove(baseVersion);
        return result;
    }

    private SyntheticVersion getFeatureVersion(Feature feature, Version baseVersion)
    {
        String featureName = feature.id;
        // If the version exists already - just return it
        SyntheticVersion featureVersion = _featureVersionsMap.get(featureName);
        // This is memoized recursion: parents are resolved first, and each is created at most once
        // through the map, so a parent shared by several features yields one version object.
        // Feature parents must be acyclic, because a version enters the map only after all its
        // parents are resolved.
        if (featureVersion == null) {
            featureVersion = new SyntheticVersion(this, featureName, Version.Kind.FEATURE);
            for (Feature parentFeature: feature.parents) {
                featureVersion.addDirectParent(getFeatureVersion(parentFeature, baseVersion));
            }
            // Root features, those with no parent features, attach to the base so that every
            // feature version descends from it.
            if (featureVersion.getDirectParents().isEmpty()) {
                featureVersion.addDirectParent(baseVersion);
            }
            // Register the new synthetic version
            _syntheticVersions.add(featureVersion);
            _featureVersionsMap.put(featureName, featureVersion);
        }
        return featureVersion;
    }

    private Version createDevVersion(Set<Version> baseVersions)
    {
        // The dev version's name depends on the namespace name: one particular namespace gets its
        // own dev name, and every other namespace uses "unstable".
        String unstableName = _namespace.getName().equals("vsan") ? "vsandev" : "unstable";
        _devVersion = new SyntheticVersion(this, unstableName, Version.Kind.DEV);
        for (Version version: baseVersions) {
            _devVersion.addDirectParent(version);
        }
        // Attach _devVersion to _latestLtsVersion so that it is always a descendant of it
        _devVersion.addDirectParent(_latestLtsVersion);
        // Register the new synthetic version
        _syntheticVersions.add(_devVersion);
        return _devVersion;
    }


    private Version createDisabledVersion(Version baseVersion)
    {
        // Disabled gets dev as its single local parent; meta-parents may add more parents later.
        _disabledVersion = new SyntheticVersion(this, "disabled", Version.Kind.DISABLED);
        _disabledVersion.addDirectParent(baseVersion);
        // Register the new synthetic version
        _syntheticVersions.add(_disabledVersion);
        return _disabledVersion;
    }

    public void addMetaParent(MetaVersion parent)
    {
        // A namespace cannot be its own meta-parent; the exception message names the namespace.
        if (_namespace.equals(parent._namespace)) {
            throw new RuntimeException("Invalid referral to the same namespace as a parent in " + _namespace + " meta-version");
        }
        _metaParents.add(parent);
        // Each synthetic version gains its parent-side counterpart as an extra direct parent: base
        // to base, each milestone or feature to the entry with the same key in the parent's map,
        // dev to dev and disabled to disabled. This instance must already be initialized, since
        // _devVersion and _disabledVersion are dereferenced.
        if (_syntheticBase != null)
            _syntheticBase.addDirectParent(parent._syntheticBase);
        for (Map.Entry<String, SyntheticVersion> entry: _featureVersionsMap.entrySet()) {
            Version parentVersion = parent._featureVersionsMap.get(entry.getKey());
            entry.getValue().addDirectParent(parentVersion);
        }
        _devVersion.addDirectParent(parent._devVersion);
        _disabledVersion.addDirectParent(parent._disabledVersion);
    }

    public void initSyntheticVersions()
    {
        // Compute the digests of all synthetic versions.
        for (SyntheticVersion sv: _syntheticVersions) {
            // Versions are processed in creation order, so feature parents come before their
            // children.
            sv.initDigest();
        }
    }

    public void sealSyntheticVersions()
    {
        // Generate the wire names now when the digests for all versions are known.
        for (SyntheticVersion sv: _syntheticVersions) {
            sv.setWireId();
        }
        // This step runs only in namespaces that have at least one viJsonRelease. There, dev and
        // milestone versions reuse their freshly set wire id as viJsonRelease, and other kinds are
        // left untouched.
        if (_namespace.supportsViJson()) {
            for (SyntheticVersion syntheticVersion: _syntheticVersions) {
                switch (syntheticVersion.getKind()) {
                    case DEV:
                    case MILESTONE:
                        syntheticVersion.setViJsonRelease(syntheticVersion.getWireId());
                        break;
                }
            }
        }
    }

    /**
     * Returns the same list that init read, in declaration order; it is null before init.
     */
    public List<ReleaseVersions> getReleaseVersions() {
        return _releaseVersions;
    }

    private void setBreakingChanges(breakingChangesList changes)
    {
        for (breakingChanges change: changes.value()) {
            // Keyed by branch, so a repeated branch keeps the count of its last entry.
            _breakingChanges.put(change.branch(), change.count());
        }
    }

    public Version getFeatureVersion(String featureName)
    {
        return _featureVersionsMap.get(featureName);
    }

    public Set<Map.Entry<String, Integer>> getBreakingChanges()
    {
        // Returns a live view of the map, not a copy.
        return _breakingChanges.entrySet();
    }

    public service getService() { return _service; }

    public Namespace getNamespace() { return _namespace; }

    public nsConfig getNsConfig() { return _nsConfig; }

    public Product getProduct() { return _product; }

    public String getVersionsPrefix() { return _versionsPrefix; }

    public String getWireNs() {
        return _wireNs;
    }

    public List<MetaVersion> getMetaParents() { return _metaParents; }

    public List<SyntheticVersion> getSyntheticVersions() { return _syntheticVersions; }

    public Version getDevVersion() { return _devVersion; }

    public Version getSyntheticBase() { return _syntheticBase; }

    public Version getDisabledVersion() { return _disabledVersion; }

    public Version getLatestLtsVersion() { return _latestLtsVersion; }

    private final service _service;
    private final Namespace _namespace;
    private final nsConfig _nsConfig;
    private final Product _product;
    private final String _versionsPrefix;


    /**
     * _wireNs and _releaseVersions are filled by init, not by the constructor, so they are null
     * until init runs.
     */
    private String _wireNs;
    private List<ReleaseVersions> _releaseVersions;

    private final List<MetaVersion> _metaParents = new ArrayList<>();
    /**
     * Holds every synthetic version in creation order: base, milestones, features with parents
     * before children, dev, then disabled.
     */
    private final List<SyntheticVersion> _syntheticVersions = new ArrayList<>();

    /**
     * Holds both milestones and feature versions by id; addMetaParent matches counterparts across
     * namespaces by these keys.
     */
    private Map<String, SyntheticVersion> _featureVersionsMap = new HashMap<>();
    private SyntheticVersion _syntheticBase;
    private SyntheticVersion _devVersion;
    private SyntheticVersion _disabledVersion;
    private Version _latestLtsVersion;

    private Map<String, Integer> _breakingChanges = new HashMap<>();
}
