package emitters.lists;

import emitters.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The root ManagedObject plus the core types, which the ViJson emitters write in their own form or
 * not at all. The root DataObject is not one of them: with dynamic data removed, every data class
 * without an extends clause derives from it, so it is written, on top of Any. A core type dropped
 * from the registry adds nothing that can match.
 */
public class CoreObjects extends ObjectSet {

   private static final long serialVersionUID = 1L;

   public CoreObjects() {
      super(names());
   }

   private static String[] names() {
      List<String> names = new ArrayList<String>(new CoreTypes());
      names.add(Utils.ManagedObjectClassName);
      return names.toArray(new String[0]);
   }
}
