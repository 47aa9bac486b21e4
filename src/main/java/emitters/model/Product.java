package emitters.model;

import emitters.backend.FssConfig;
import emitters.backend.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evdatix.featureList;
import evdatix.featureSpec;
import evdatix.releasedFeaturesList;
import evdatix.syntheticBase;
import evdatix.syntheticBaseList;
import evdatix.viJsonReleases;

/**
 * Product configuration holds the collection of features and other product specific meatadata configured
 * on the @product annotation.
 */
public class Product {

   /**
    * Construct a product.
    * @param name the product name.
    * @param features the optional features.
    */
   public Product(String name, featureList features, releasedFeaturesList releasedFeatures,
                  syntheticBaseList syntheticBases, viJsonReleases viJsonReleaseList) {
      _name = name;
      // Init FSS config: read the "enabled" feature list from config/$(Product)FssConfig.class.
      final String configClass = "emitters.config." + _name + "FssConfig";
      // The class name is built from the product name, so product "Foo" reads
      // "emitters.config.FooFssConfig". This must run before retrieveFeatures, because
      // fillFeatureMap asks _fssConfig for every feature's state.
      _fssConfig = Platform.fetchFssConfig(configClass);
      // Retrieve optional service's list of features.
      retrieveFeatures(features.value());
      // Retrieve optional service's list of released features.
      retrieveReleasedFeatures(releasedFeatures.value());
      // Retrieve optional service's list of namespace bases.
      retrieveSyntheticBases(syntheticBases.value());
      // Retrieve optional service's list releases for viJson.
      retrieveViJsonReleases(viJsonReleaseList.value());
   }

   /** Retrieve feature list */
   private void retrieveFeatures(featureSpec[] featureList) {

      // Validate the feature list content
      validateFeatureSpec(featureList);

      // Fill the feature map
      fillFeatureMap(featureList, 0);

   }

   /** Validate a list of features. An exception is raised for any invalid spec. */
   private void validateFeatureSpec(featureSpec[] featureList) {

      // Non-conformity of a few features in the vsphere.version.Test* version is accepted.
      if (_name.contains("Test")) {
         // Products whose name contains "Test" skip both the ordering and the duplicate check.
         return;
      }

      String nameBefore = "";
      for (final featureSpec feature : featureList) {
         final String nameAfter = feature.name();
         final int cmp = nameAfter.compareToIgnoreCase(nameBefore);
         // Names must be strictly increasing, ignoring case. A name repeated in any letter case
         // therefore also fails, for example "Bar" followed by "bar".
         if (cmp <= 0) {
            throw new RuntimeException("Features in non-alphabetical order in product " + _name +
                                       ": " + nameBefore + " followed by " + nameAfter);
         }
         nameBefore = nameAfter;
      }
   }

   /**
    * Helper method to fill Feature HashMap by retrieving the features specification.
    *
    * The method is called recursively to resolve features
    * dependencies, so features may be listed in any order.
    *
    * An exception is thrown if a dependency cannot be resolved, if a feature
    * is enabled or if its state is unsupported.
    */
   private void fillFeatureMap(featureSpec[] featureSpecs, int start) {

      nextFeature:
      for (int i = start; i <  featureSpecs.length; i++) {

         final featureSpec fspec = featureSpecs[i];
         final String featureName = fspec.name();
         final String featureDeps[] = fspec.dependencies();

         // Feature already resolved.
         if (_featureMap.containsKey(featureName)) {
            continue;
         }

         // This shared empty list is handed to every feature without dependencies. Adding to it
         // would give all those features the same parent.
         List<Feature> parents = NO_PARENTS;  // assuming no parents available because no dependencies

         boolean recurse = false;

         // If there are dependencies, add the feature by resolving
         // the dependencies.
         if (featureDeps.length != 0) {
            parents = new ArrayList<Feature>();
            int j = 0;
            // j advances only when the dependency is found. Parents therefore keep the order of
            // the declared dependencies.
            while (j < featureDeps.length) {
               if (_featureMap.containsKey(featureDeps[j])) {
                  parents.add(_featureMap.get(featureDeps[j]));
                  j++;
               } else {
                  // Each feature gets only one recursive pass. If a dependency is still missing
                  // after that pass, it is either undefined or only reachable through a cycle back
                  // to a feature not yet added.
                  if (recurse == true) {
                     // Deeper in the recursion a defined dependency may be a feature still being
                     // resolved further up; the loop of the first call reaches this one again.
                     final String dependency = featureDeps[j];
                     if (start > 0 && Arrays.stream(featureSpecs).anyMatch(f -> f.name().equals(dependency))) {
                        continue nextFeature;
                     }
                     throw new RuntimeException("Feature '" + featureName + "' depends on '" + featureDeps[j]
                            + "' which is not defined or there is a circular dependency in "
                            + " product " + _name);
                  }
                  recurse = true;
                  // Use recursion to fill the feature map with the
                  // remaining features, then retry this dependency.
                  fillFeatureMap(featureSpecs, i+1);
               }
            }
         }

         // Add feature to the product. The method is called
         // recursively, therefore we may be here because the feature
         // does not have dependencies
         switch (_fssConfig.getState(featureName)) {

         case DISABLED:
            {
               final Feature feature = new Feature(featureName, parents);
               _features.add(feature);
               _featureMap.put(featureName, feature);
            }
            break;

         case ENABLED:
            {
               final String message = "The feature '" + featureName + "' is enabled. "
                  + "Remove references from @featureList and add the feature name to @releasedFeaturesList.\n"
                  + "To ensure backward compatibility during product development, follow the below RULES for the @releasedFeaturesList content:\n"
                  + "- The list of enabled/released features must be kept in reverse chronological order (the latest enabled feature is on the top).\n"
                  + "- Do NOT remove the feature's name as a part of the feature cleanup.\n";
               throw new RuntimeException(message);
            }

         default:
            throw new RuntimeException("Unsupported state for feature " + featureName);
         }
      }

   }

   /**
    * Retrieve released feature list.
    *
    * Populating _releasedFeatures by iterating over arrays in reverse order. The first element
    * of the array is assumed to be the latest one, and is inserted last, so the insertion order
    * of the set is chronological.
    * **/
   private void retrieveReleasedFeatures(String[] releasedFeatures) {
      // The array is newest first. For ["c", "b", "a"], the set holds a, b, c. A duplicated name
      // keeps the position of its last, oldest occurrence in the array.
      for (int i = releasedFeatures.length - 1; i >= 0; i--) {
         String releasedFeature = releasedFeatures[i];
         _releasedFeatures.add(releasedFeature);
      }
   }

   /** Retrieve synthetic base for namespaces from syntheticBaseList. */
   private void retrieveSyntheticBases(syntheticBase[] syntheticBases) {
      for (final syntheticBase base : syntheticBases) {
         // put returns the previous value, so a repeated namespace fails. The later entry has
         // already replaced the earlier one when the exception is thrown.
         if (_syntheticBases.put(base.namespace(), base.wireId()) != null) {
            throw new RuntimeException("Re-definition of sytnehtic base for namespace " + base.namespace());
         }
      }
   }

   /**
    * Retrieve releases for viJson.
    * The releases are stored in LinkedHashSet, which retains the order in which releases are added.
    * Must not change order of releases, as it determines the definition of the version objects for a product.
    */
   private void retrieveViJsonReleases(String[] viJsonReleases) {
      // A repeated release keeps the position of its first occurrence.
      _viJsonReleases = new LinkedHashSet<String>(Arrays.asList(viJsonReleases));
   }

   /** Get the Feature by its name. */
   public Feature getFeature(final String name) {
      return _featureMap.get(name);
   }

   /** Get product name. */
   public String getName() {
      return _name;
   }

   /** Get FSS configuration for the product. */
   public FssConfig getFssConfig() {
      return _fssConfig;
   }

   /** Get list of features. */
   public Set<Feature> getFeatures() {
      return _features;
   }

   /** Get list of released features. */
   public Set<String> getReleasedFeatures() {
      return _releasedFeatures;
   }

   /** Get synthetic base for namespace. */
   public String getSyntheticBase(Namespace namespace) {
      final String name = namespace.getName();
      final String syntheticBase = _syntheticBases.get(name);
      // A namespace with no configured entry is an error.
      if (syntheticBase == null) {
         throw new RuntimeException("Missing synthetic base config for namespace " + name);
      }
      // A configured empty base is reported as null rather than as "".
      return syntheticBase.isEmpty() ? null : syntheticBase;
   }

   /** Get list of releases for viJson, as configured on viJsonReleases list. */
   public LinkedHashSet<String> getViJsonReleases() {
      return _viJsonReleases;
   }

   /**
    * Map of product name to the corresponding Product instance.
    */
   public static Map<String, Product> products = new HashMap<String, Product>();

   /** Product name */
   private final String _name;

   /** FssConfig */
   private FssConfig _fssConfig;

   /** Collection of Features. */
   private final Set<Feature> _features = new HashSet<Feature>();

   /** HashMap used for fast lookup of features and resolving dependencies. */
   private final Map<String, Feature> _featureMap = new HashMap<String, Feature>();

   /** Collection of released features. */
   private final Set<String> _releasedFeatures = new LinkedHashSet<String>();

   /** Map of synthetic base for namespaces. Key represents namespace name. Value represents synthetic base. */
   private final Map<String, String> _syntheticBases = new HashMap<String, String>();

   /** Release IDs for viJson. */
   private LinkedHashSet<String> _viJsonReleases;

   /**
    * Shared by all products and features. It must stay empty.
    */
   private static final List<Feature> NO_PARENTS = new ArrayList<Feature>(0);
}
