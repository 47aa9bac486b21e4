/*
 * Keeps a static, process-wide map from full type name to model object, which the other emitters
 * read, and checks once that no two registered objects share a wire name. reset must run before
 * any register or lookup call, since the map is only created there. A later registration under the
 * same name replaces the earlier object.
 */
package emitters;

import emitters.backend.Platform;
import emitters.model.EvdatixObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

//
// Register and manage the list of "EvdatixObject" definitions in this evdatix/emitter framework
//
public class ObjectRegistry
{
   private static Map<String, EvdatixObject> _objNameMap;

   public static void reset()
   {
      _objNameMap = new HashMap<>();
   }

   public static void registerObject(String fullName, EvdatixObject obj)
   {
      _objNameMap.put(fullName, obj);
   }

   public static boolean hasObject(String name)
   {
      return _objNameMap.containsKey(name);
   }

   public static EvdatixObject getObject(String name)
   {
      return _objNameMap.get(name);
   }

   public static Collection<EvdatixObject> getAllObjects()
   {
      return _objNameMap.values();
   }

   /**
    * Set after the first check and never cleared, even by reset, so the check runs at most once
    * per class load.
    */
   static private boolean _finalized = false;

   /**
    * Verify wsdl name and wire name conflict
    */
   public static void verifyWireNameConsistency(boolean checkWsdl)
   {
      if (_finalized) return;

      Map<String, EvdatixObject> processedObjectsByJsonName = new HashMap<String, EvdatixObject>();
      Map<String, EvdatixObject> processedObjectsByWsdlName = new HashMap<String, EvdatixObject>();
      StringBuilder sb = new StringBuilder("Conflicting names:\n");
      boolean haveConflict = false;

      // Each object is checked against the WSDL names only when checkWsdl is set, and always
      // against its JSON name. All conflicts are gathered into one message and printed together.
      for (EvdatixObject obj : _objNameMap.values()) {
         // Verify name conflict
         if (checkWsdl) {
            if (checkConflict(processedObjectsByWsdlName, obj, sb, obj.getWsdlName(), "WSDL")) {
               haveConflict = true;
            }   
         }
         if (checkConflict(processedObjectsByJsonName, obj, sb, obj.getJsonName(), "VI/JSON")) {
            haveConflict = true;
         }   
      }
      if (haveConflict) {
         Platform.printError(sb.toString());
      }
      _finalized = true;
   }

   /**
    * The first object seen with a wire name claims it. Any later object with the same name is
    * reported next to the claimer and not stored, so three objects named X give two lines. Which
    * object counts as first follows the HashMap's iteration order.
    */
   private static boolean checkConflict(Map<String, EvdatixObject> processed, EvdatixObject obj, 
                                 StringBuilder message, String wireName, String nameType)
   {
      boolean haveConflict = false;
     if (processed.containsKey(wireName)) {
        message.append("\t-> [").append(nameType).append("] ").append(wireName).append(": ")
               .append(processed.get(wireName).getQualifiedEvdatixType())
               .append(" ").append(obj.getQualifiedEvdatixType()).append("\n");
        haveConflict = true;
     } else {
        processed.put(wireName, obj);
     }
     return haveConflict;
   }

   public static void print()
   {
      for (EvdatixObject evdatixObject : _objNameMap.values()) {
         evdatixObject.print();
      }
   }

   public static void unregisterObject(String name)
   {
      _objNameMap.remove(name);
   }
}
