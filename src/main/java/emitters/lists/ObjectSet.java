package emitters.lists;

import emitters.ObjectRegistry;
import emitters.model.EvdatixObject;

import java.util.HashSet;

/**
 * A HashSet of EvdatixObject's which supports intialization from an array or list of strings
 */
public class ObjectSet extends HashSet<EvdatixObject> {

   private static final long serialVersionUID = 1L;

   /**
    * Presizes the set to the array length; names that resolve to equal objects collapse into one
    * entry.
    */
   public ObjectSet(String[] list) {
      super(list.length);
      extend(list);
   }

   /**
    * Returns this so calls can be chained.
    */
   public ObjectSet extend(String ... list) {
      for (String objectName : list) {
         add(ObjectRegistry.getObject(objectName));
      }
      return this;
   }

}
