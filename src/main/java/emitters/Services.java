/*
 * Derives several tables from the service annotations on versions: which services the target
 * version's service imports, the namespace of each, which versions belong to each service, and
 * which services contribute operations. Emitter queries are then answered from those tables. reset
 * must run first to create the tables, then init fills them by walking the version parent graph
 * from Versions.getTargetVersion(): imports first, closed transitively, then the operation set,
 * then the versions per service. Until init completes, namespace lookups return
 * NONE_SERVICENAMESPACE and the target service name is null.
 */
package emitters;

import emitters.model.MetaVersion;
import emitters.model.Version;
import emitters.model.EvdatixObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evdatix.service;
import evdatix.supportsManagedObjectsOf;

@service(name        = Services.NONE_SERVICENAMESPACE
       , namespace   = Services.NONE_SERVICENAMESPACE
       )
public class Services {
   public static final String NONE_SERVICENAMESPACE = "";
   private static boolean initialized;
   private static service targetService;
   private static Map<String, Set<String>> importTypesMap;
   private static Map<String, String> namespaceMap;
   private static Map<String, List<Version>> includedVersionsMap;
   private static Set<String> includedOpSet;
   public static final service defaultService = Services.class.getAnnotation(service.class);

   public static void reset() {
      initialized = false;
      targetService = null;
      importTypesMap = new HashMap<>();
      namespaceMap = new HashMap<>();
      includedVersionsMap = new HashMap<>();
      includedOpSet = new HashSet<>();
   }

   public static void init() {
      Version targetVer  = Versions.getTargetVersion();
      // If the target's service lookup throws, init returns with initialized still false, so every
      // query keeps its uninitialized answer.
      try {
         targetService = getService(targetVer);
      } catch (Exception e) {
         return;
      }
      buildImportSchemaMap(targetVer);
      // Replaces each service's direct imports with every service reachable through them. A put on
      // an existing key is not a structural change to the HashMap, so iterating its key set stays
      // valid.
      for (String srv : importTypesMap.keySet()) {
         Set<String> results = new HashSet<>();
         mergeImportTypes(srv, results);
         importTypesMap.put(srv, results);
      }
      buildIncludedOpSet(targetVer);
      includedOpSet.add(targetService.name());
      // Every service that contributes operations, including the target's own, must appear in the
      // import map, or init throws.
      if (!importTypesMap.keySet().containsAll(includedOpSet)) {
         throw new RuntimeException("invalid service names : " + includedOpSet);
      }
      buildIncludedVersionsMap();
      initialized = true;
   }

   /**
    * Builds the closure depth first. Only services not yet in results are added and recursed into,
    * so each is expanded once and cycles end. For example, if A imports B and B imports C, merging
    * A adds B and then C, giving {B, C}.
    */
   private static void mergeImportTypes(String targetSrv, Set<String> results) {
      Set<String> srvs = importTypesMap.get(targetSrv);
      List<String> tmp = new ArrayList<>(srvs);
      tmp.removeAll(results);
      results.addAll(tmp);
      for (String srv : tmp) {
         mergeImportTypes(srv, results);
      }
   }

   public static void printSummary() {
      System.out.println("target service : " + getTargetService());
      System.out.println("target name space : " + schemaNamespaceId(getTargetService()));
      System.out.println("import type map");
      for (String srv : importTypesMap.keySet()) {
         System.out.println("  Service : " + srv);
         for (String imp : importTypesMap.get(srv)) {
            System.out.println("     import : " + imp);
         }
      }
      System.out.println("");
      System.out.println("namespaceMap");
      for (String srv : namespaceMap.keySet()) {
         System.out.println("  service = " + srv + " : ns = " +  namespaceMap.get(srv));
      }
      System.out.println("");

      System.out.println("includedVersionsMap :");
      for (String srv : includedVersionsMap.keySet()) {
         System.out.println("   service : " + srv);
         List<Version> vers = includedVersionsMap.get(srv);
         for (Version ver : vers) {
            System.out.println("     version : " + ver.getEvdatixName());
         }
      }
      System.out.println("");

      System.out.println("includedOpServiceSet :");
      for (String srv : includedOpSet) {
         System.out.println(" service  :" + srv);
      }
   }

   /**
    * Matches versions by reference, not with equals.
    */
   public static boolean shouldGenerateForSchema(String service, Version version) {
      List<Version> vers = includedVersionsMap.get(service);
      for (Version ver : vers) {
         if (version == ver) {
            return true;
         }
      }
      return false;
   }

   /**
    * True when the version belongs to any service that contributes operations.
    */
   public static boolean shouldGenerateForOps(Version version) {
      for (String service : includedOpSet) {
         if (shouldGenerateForSchema(service, version)) {
            return true;
         }
      }
      return false;
   }
   public static boolean shouldGenerateForMessages (String service) {
      return includedOpSet.contains(service);
   }

   public static Map<String, Set<String>> getImportTypesMap() {
      return importTypesMap;
   }
   /**
    * A list is created up front for every service in the import map, so versions whose service is
    * outside that map are dropped. Only versions for which targetVer.isAncestor(ver) holds are
    * considered.
    */
   private static void buildIncludedVersionsMap() {
      for (String srv : importTypesMap.keySet()) {
         includedVersionsMap.put(srv, new ArrayList<Version>());
      }
      Version targetVer = Versions.getTargetVersion();
      for (Version ver : Versions.getVersions()) {
         if (targetVer.isAncestor(ver)) {
            service srv = getService(ver);
            List<Version> vers = includedVersionsMap.get(srv.name());
            if (vers != null)
               vers.add(ver);
         }
      }
   }

   /**
    * Starting at the target, walks parents within the target's service until a version carries a
    * supportsManagedObjectsOf annotation; if none does, nothing is added. Each service that
    * annotation names is added, and the walk recurses from that service's parent version, which
    * must exist or the call throws.
    */
   private static void buildIncludedOpSet(Version targetVer) {
      supportsManagedObjectsOf moTypes = targetVer.getSupportedMO();
      Version version = targetVer;
      String serivceName = getService(version).name();
      while (moTypes == null) {
         version = findParentVersion(serivceName, version);
         if (version == null) {
            return;
         }
         moTypes = version.getSupportedMO();
      }
      String services[] = moTypes.value();
      for (String serviceName : services) {
         includedOpSet.add(serviceName);
         Version ver = findParentVersion(serviceName, version);
         if (ver == null) {
            throw new RuntimeException("No version found for service : "
                  + serviceName);
         }
         buildIncludedOpSet(ver);
      }
   }

   /**
    * First looks for a direct parent in the named service. Failing that, it descends through the
    * first direct parent that shares start's service (compared by reference) and searches from
    * there. Other same-service parents are never tried, and null means nothing was found.
    */
   private static Version findParentVersion(String serviceName, Version start) {
      Iterator<Version> it;
      Version parent = null;
      Set<Version> parents = start.getDirectParents();
      if (parents != null) {
         for (it = parents.iterator(); it.hasNext();) {
            Version ver = it.next();
            if (serviceName.equals(getService(ver).name())) {
               parent = ver;
               break;
            }
         }
         if (parent == null) {
            service srv = getService(start);
            for (it = parents.iterator(); it.hasNext();) {
               Version ver = it.next();
               if (srv != getService(ver)) {
                  continue;
               }
               parent = findParentVersion(serviceName, ver);
               break;
            }
         }
      }
      return parent;
   }

   /**
    * Registers the version's service and namespace the first time it is seen. Parents in other
    * services are recorded as imports and recursed into first, then the remaining same-service
    * parents. A version reachable along several paths is visited once per path.
    */
   private static void buildImportSchemaMap(Version version) {
      service srv = getService(version);
      String srvName = srv.name();
      if (!importTypesMap.containsKey(srvName)) {
         importTypesMap.put(srvName, new HashSet<String>());
         namespaceMap.put(srvName, srv.namespace());
      }
      Set<String> imports = importTypesMap.get(srvName);

      Set<Version> parents = version.getDirectParents();
      if (parents != null) {
         List<Version> tmp = new ArrayList<>(parents);
         for (Iterator<Version> it = tmp.iterator(); it.hasNext();) {
            Version ver = it.next();
            service importService = getService(ver);
            String name = importService.name();
            if (!name.equals(srvName)) {
               imports.add(importService.name());
               buildImportSchemaMap(ver);
               it.remove();
            }
         }
         for (Version ver : tmp) {
            buildImportSchemaMap(ver);
         }
      }
   }

   public static String schemaNamespaceId(Version version) {
      if (!initialized) {
         return NONE_SERVICENAMESPACE;
      }
      service srv = getService(version);
      return schemaNamespaceId(srv.name());
   }

   public static String effectiveNamespaceId(Version version) {
      // The algorithm to compute namespace id is:
      // - use the version's wire namespace if it is present
      String versionNS = version.getWireNs();
      if (!versionNS.isEmpty())
         return versionNS;

      // - if the version does not have explicit namespace,
      //   use the namespace of the service it belongs to
      return schemaNamespaceId(version);
   }

   public static String schemaNamespaceId(String serviceName) {
      if (!initialized) {
         return NONE_SERVICENAMESPACE;
      }
      return namespaceMap.get(serviceName);
   }

   public static service getService(Version version) {
      return version.getService();
   }

   public static String getTargetService() {
      if (!initialized) {
         return null;
      }
      return targetService.name();
   }

   public static boolean isObjectFromTargetService(EvdatixObject object) {
      return isVersionFromTargetService(object.getVersion(), object.getMetaVersion());
   }

   public static boolean isVersionFromTargetService(Version version) {
      return isVersionFromTargetService(version, null);
   }

   /**
    * Before init, a version counts as the target's only when it has no service. After init, the
    * version's service name is compared with the target's. If that fails, the meta version's
    * service decides, and having no meta version or no service means false.
    */
   public static boolean isVersionFromTargetService(Version version, MetaVersion metaVersion) {
      service objectService = getService(version);
      if (!initialized) {
         return objectService == null;
      }
      String targetService = getTargetService();
      if (objectService != null && targetService.equals(objectService.name()))
         return true;
      if (metaVersion == null)
         return false;
      objectService = metaVersion.getService();
      if (objectService == null)
          return false;
      return targetService.equals(objectService.name());
   }


}
