package emitters.model;

import java.util.List;

/*
 * Model for a dependency defined by something like:
 *    @dependency = parentA, parentB
 *    dependecyId
 * We call 'dependency' a 'Feature' in the code.
 */
public class Feature {

   /**
    * The parents list is stored as given, without copying; null or empty is kept as is.
    */
   public Feature(String id, List<Feature> parents) {
      this.id = id;
      this.parents = parents;
   }

   public final String id;
   public final List<Feature> parents;

}
