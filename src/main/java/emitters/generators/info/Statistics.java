/*
 * Counts, over the whole object tree, managed object types and their methods, enums, and data
 * objects split into faults, events and plain structs, then writes the six totals to one file. A
 * data object is a fault or an event when the registry's method-fault object or its
 * "vim.event.Event" object appears in its base-object chain; objects of other kinds are not
 * counted.
 */
package emitters.generators.info;

import emitters.ObjectRegistry;
import emitters.EvdatixEmitter;
import emitters.Utils;
import emitters.model.ManagedObject;
import emitters.model.EvdatixObject;

import java.util.Collection;
import java.util.List;

public class Statistics extends EvdatixEmitter {
   public Statistics(String fileName) {
      _fileName = fileName;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      // Both lookups must come before count, which compares against them.
      _methodFault = ObjectRegistry.getObject(Utils.MethodFaultClassName);
      _event = ObjectRegistry.getObject("vim.event.Event");
      count(objects);
      beginFile(_fileName);
      emitLine("MO types: " + Integer.toString(_moTypes));
      emitLine(" Methods: " + Integer.toString(_methods));
      emitLine(" Structs: " + Integer.toString(_structs));
      emitLine("  Events: " + Integer.toString(_events));
      emitLine("  Faults: " + Integer.toString(_faults));
      emitLine("   Enums: " + Integer.toString(_enums));
      endFile();
   }

   void count(Collection<EvdatixObject> objects) {
      for (EvdatixObject object : objects) {
         switch(object.getKind()) {
            case ManagedObject:
            {
               _moTypes += 1;
               ManagedObject mo = (ManagedObject)object;
               _methods += mo.getMethodList().size();
               break;
            }
            case DataObject:
            {
               // Faults are tested first, so a type whose chain reaches both is counted once, as a
               // fault.
               if(isFault(object)) {
                  _faults += 1;
               }
               else if(isEvent(object)) {
                  _events += 1;
               }
               else {
                  _structs += 1;
               }
               break;
            }
            case Enum:
            {
               _enums += 1;
               break;
            }
         }
         count(object.getNestedList());
      }
   }

   boolean isFault(EvdatixObject object) {
      return isOfType(object, _methodFault);
   }

   boolean isEvent(EvdatixObject object) {
      return isOfType(object, _event);
   }

   /**
    * Compares by identity up the base chain; a null type never matches, since the loop stops
    * before object becomes null.
    */
   boolean isOfType(EvdatixObject object, EvdatixObject type) {
      while(object != null) {
         if(object == type) {
            return true;
         }
         object = object.getBaseObject();
      }
      return false;
   }

   private final String  _fileName;
   private EvdatixObject   _methodFault;
   private EvdatixObject   _event;
   private int _moTypes = 0;
   private int _methods = 0;
   private int _structs = 0;
   private int _events =  0;
   private int _faults =  0;
   private int _enums =   0;
}
