/*
 * Records the test namespaces' data as annotations on a type with no members. It lists five
 * synthetic base namespaces, four released names, eight feature specs and five viJson releases,
 * newest first.
 */
package product;

import evdatix.featureList;
import evdatix.featureSpec;
import evdatix.releasedFeaturesList;
import evdatix.syntheticBase;
import evdatix.syntheticBaseList;
import evdatix.viJsonReleases;

@syntheticBaseList({
   @syntheticBase(
      namespace = "apitest"
   ),
   @syntheticBase(
      namespace = "testns1"
   ),
   @syntheticBase(
      namespace = "testns2"
   ),
   @syntheticBase(
      namespace = "testns3"
   ),
   @syntheticBase(
      namespace = "deptest"
   )
})
@releasedFeaturesList({
   "one",
   "zwei",
   "trois",
   "quatro"
})
@featureList({
   // depx needs dep1, dep2 and f5, so it transitively needs f1, f2, f3 and f5. f4 is the only spec
   // that has no dependencies and that no other spec depends on.
   @featureSpec(
      name  =  "f1"
   ),
   @featureSpec(
         name = "f2"   
   ),
   @featureSpec(
         name = "f3"
   ),
   @featureSpec(
         name = "f4"   
   ),
   @featureSpec(
         name = "f5"   
   ),
   @featureSpec(
         name = "dep1",
         dependencies = {"f1"}
   ),
   @featureSpec(
         name = "dep2",
         dependencies = {"f2", "f3"}
   ),
   @featureSpec(
         name = "depx",
         dependencies = {"dep1", "dep2", "f5"}
   )   
})
@viJsonReleases({"3.1", "3.0", "2.5", "2.0", "1.0"})
public @interface Test {
}
