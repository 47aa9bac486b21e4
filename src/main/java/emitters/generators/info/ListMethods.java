/*
 * Writes one tab-separated line per method of each managed object in the given list, giving both
 * method names, task or non-task, internal or official, and the version's kind and name. Only the
 * top-level list is scanned; nested objects are not visited.
 */
package emitters.generators.info;

import emitters.EvdatixEmitter;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Version;
import emitters.model.EvdatixObject;

import java.util.List;

public class ListMethods extends EvdatixEmitter {
   public ListMethods(String fileName) {
      _fileName = fileName;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      beginFile(_fileName);
      for (EvdatixObject object : objects) {
         if (object.getKind() == EvdatixObject.Kind.ManagedObject) {
            emitMethods((ManagedObject) object);
         }
      }
      endFile();
   }

   /**
    * Methods come from getMethodList, in its order.
    */
   private void emitMethods(ManagedObject managedObject) {
      for (Method method : managedObject.getMethodList()) {
         Version version = method.getVersion();
         //Format: <evdatix method name>\t<wsdl method name>\t<task>\t<internal>\t<version kind>\t<evdatix version>\t
         emitLine(
            method.getEvdatixName(),       TAB,
            method.getWsdlName(),        TAB,
            method.isTask() ? "task" : "non-task", TAB,
            method.isInternal() ? "internal" : "official", TAB,
            version.getKind().name(),    TAB,
            version.getEvdatixName(),      TAB);
      }
   }

   private final String _fileName;
   /**
    * Also ends each line, so every row carries a trailing tab.
    */
   private static final String TAB = "\t";
}
