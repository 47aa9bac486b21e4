package emitters.lists;

import emitters.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The roots DataObject and ManagedObject plus the core types, which the ViJson emitters write in
 * their own form or not at all. A core type dropped from the registry adds nothing that can match.
 */
public class CoreObjects extends ObjectSet {

   private static final long serialVersionUID = 1L;

   public CoreObjects() {
      super(names());
   }

   private static String[] names() {
      List<String> names = new ArrayList<String>(new CoreTypes());
      names.add(Utils.DataObjectClassName);
      names.add(Utils.ManagedObjectClassName);
      return names.toArray(new String[0]);
   }
}
