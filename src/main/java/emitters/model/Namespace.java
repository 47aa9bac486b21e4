/*
 * Holds one namespace's name, display data and product, plus its releases keyed by release id in
 * declaration order, all built once in the constructor. Building the releases also decides whether
 * the namespace supports viJson releases. A MetaVersion is attached later, at most once.
 */
package emitters.model;

import com.sun.source.util.DocTreePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import evdatix.nsDescription;
import evdatix.releaseVersions;
import evdatix.releaseVersionsList;

public class Namespace extends DocumentedBase
{
   public Namespace(String name, nsDescription description, Product product, String comment, Supplier<DocTreePath> docSupplier) {
      super(comment, docSupplier);
      _name = name;
      _displayName = description.displayName();
      _releaseNamePrefix = description.releaseNamePrefix();
      _product = product;
      // _product must be assigned before this call, since initReleaseVersions reads the product's
      // viJson releases.
      _releaseVersions = initReleaseVersions(description.releases());
   }

   private Map<String, ReleaseVersions> initReleaseVersions(releaseVersionsList versionList) {
      Set<String> viJsonReleases = _product.getViJsonReleases();
      boolean supportsViJson = false;
      Map<String, ReleaseVersions> rvMap = new LinkedHashMap<>(versionList.value().length);
      for (releaseVersions rv: versionList.value()) {
         String id = rv.id();
         String ltsVersion;
         String viJsonRelease;
         // A release with no explicit LTS version gets one derived from the namespace and the
         // release id, and uses its own id as viJsonRelease. For example, namespace "foo" with id
         // "7.0" yields "foo.version.v7_0" and "7.0". With an explicit LTS version, viJsonRelease
         // is taken from the declaration as is.
         if (rv.ltsVersion().isEmpty()) {
            ltsVersion = _name + ".version.v" + id.replace(".", "_");
            viJsonRelease = id;
         } else {
            ltsVersion = rv.ltsVersion();
            viJsonRelease = rv.viJsonRelease();
         }
         // An empty viJsonRelease means none and is stored as null. A non-empty one must be among
         // the product's viJson releases or construction fails, and any single match marks the
         // namespace as supporting viJson.
         if (viJsonRelease.isEmpty()) {
            viJsonRelease = null;
         } else {
            if (!viJsonReleases.contains(viJsonRelease)) {
               throw new RuntimeException(String.format("Unknown VI/JSON release in '%s' namespace: (%s, %s, %s)", _name, id, ltsVersion, viJsonRelease));
            }
            supportsViJson = true;
         }
         // A duplicate id replaces the earlier value but keeps the key's first position in the
         // LinkedHashMap.
         rvMap.put(id, new ReleaseVersions(id, ltsVersion, viJsonRelease));
      }
      _supportsViJson = supportsViJson;
      return rvMap;
   }

   public String getName() {
      return _name;
   }

   public Collection<ReleaseVersions> getReleaseVersions() {
      return _releaseVersions.values();
   }

   /**
    * Builds a fresh list on each call, in declaration order; MetaVersion.init treats the first
    * entry as the latest LTS.
    */
   public List<ReleaseVersions> getReleaseVersionsList() {
      ArrayList<ReleaseVersions> list = new ArrayList<>(_releaseVersions.size());
      for (Map.Entry<String, ReleaseVersions> entry: _releaseVersions.entrySet()) {
         list.add(entry.getValue());
      }
      return list;
   }

   public Map<String, ReleaseVersions> getReleaseVersionsMap() {
      return _releaseVersions;
   }

   /**
    * Returns null for an unknown release id; getLtsVersion does the same lookup.
    */
   public Version lookupRelease(String release) {
      ReleaseVersions releaseVersions = _releaseVersions.get(release);
      return releaseVersions != null ? releaseVersions.ltsVersion() : null;
   }

   public Version getLtsVersion(String releaseName) {
      ReleaseVersions releaseVersions = _releaseVersions.get(releaseName);
      return releaseVersions != null ? releaseVersions.ltsVersion() : null;
   }

   public void setMetaVersion(MetaVersion metaVersion)
   {
      // Only one MetaVersion may be attached per namespace, and this is checked only when
      // assertions are enabled.
      assert _metaVersion == null;
      _metaVersion = metaVersion;
   }

   public MetaVersion getMetaVersion() {
      return _metaVersion;
   }

   public String getDisplayName() {
      return _displayName;
   }

   public Product getProduct() { return _product; }

   public boolean supportsViJson() { return _supportsViJson; }

   public String getReleaseNamePrefix() {
      return _releaseNamePrefix;
   }

   private final String _name;
   private final String _displayName;
   private final String _releaseNamePrefix;
   private final Product _product;
   private boolean _supportsViJson;
   private final Map<String, ReleaseVersions> _releaseVersions;
   private MetaVersion _metaVersion;
}
