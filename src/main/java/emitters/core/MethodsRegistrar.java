package emitters.core;

import emitters.model.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evdatix.wsdlName;

/**
 * Gives methods their wire names. Whether a method is a task is known only after it is built, so
 * methods are registered first and named together once all are known.
 */
public class MethodsRegistrar {

   /**
    * The @wsdlName value if there is one, otherwise the declared name as it is.
    */
   public static String getMethodName(wsdlName ann, String name) {
      return ann != null ? ann.value() : name;
   }

   public void register(String name, wsdlName ann, Method method) {
      _entries.add(new Entry(getMethodName(ann, name), method));
   }

   /**
    * Task methods get "_Task" after the name. Operations from all objects share one name space on
    * the wire, so two methods with the same name (before "_Task") are an error.
    */
   public void setMethodsWireNames() {
      Map<String, Method> byName = new HashMap<>();
      for (Entry entry : _entries) {
         Method other = byName.put(entry.wireName, entry.method);
         if (other != null) {
            throw SyntaxException.at(entry.method.getContainer(),
               "Methods %s and %s have the same wire name %s; give one a @wsdlName",
               other.getQualifiedName(), entry.method.getQualifiedName(), entry.wireName);
         }
         entry.method.setWsdlName(entry.wireName + (entry.method.isTask() ? "_Task" : ""));
      }
   }

   private static class Entry {
      Entry(String wireName, Method method) {
         this.wireName = wireName;
         this.method = method;
      }

      final String wireName;
      final Method method;
   }

   private final List<Entry> _entries = new ArrayList<>();
}
