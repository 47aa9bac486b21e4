package emitters.generators.xml;

import emitters.Services;
import emitters.EvdatixEmitter;
import emitters.model.EvdatixObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a Spring <beans> file, with the header of JavaServerEmitter's context file, that
 * declares one bean type per data object: its wsdl name names the bean and its class is the
 * binary class name of the evdatix type.
 */
public class BeanTypesEmitter extends EvdatixEmitter {
   public BeanTypesEmitter(String fileName) {
      _fileName = fileName;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      beginFile(_fileName);
      emitLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      emitLine("<beans xmlns=\"http://www.springframework.org/schema/beans\"");
      indent();
      emitLine("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
      emitLine("xsi:schemaLocation=\"http://www.springframework.org/schema/beans " +
            "http://www.springframework.org/schema/beans/spring-beans-2.0.xsd\">");
      for (EvdatixObject object : objects) {
         // As in JavaServerEmitter: the built-in types and those of other services are not this
         // API's to declare.
         if (!object.getPackage().equals("evdatix") && Services.isObjectFromTargetService(object)) {
            emitBeanTypes(object);
         }
      }
      unindent();
      emitLine("</beans>");
      endFile();
   }

   /**
    * Faults are left out, as JavaServerEmitter leaves them out of its data object map. A skipped
    * object hides its nested objects too. Each data object is a value, so every lookup of its bean
    * must give a new instance: hence the prototype scope.
    */
   private void emitBeanTypes(EvdatixObject object) {
      if (!shouldGenerate(object)) {
         return;
      }
      if (object.getKind() == EvdatixObject.Kind.DataObject && !object.isFault()) {
         emitLine("<bean name=\"", object.getWsdlName(), "\" class=\"", getBinaryName(object),
               "\" scope=\"prototype\"/>");
      }
      for (EvdatixObject nested : object.getNestedList()) {
         emitBeanTypes(nested);
      }
   }

   /**
    * Nested classes are joined by '$', the form a class loader takes, as in JavaServerEmitter's
    * data object map.
    */
   private static String getBinaryName(EvdatixObject object) {
      List<String> names = new ArrayList<String>(object.getContainerNameList());
      names.add(object.getClassName());
      String className = join(names, "$");
      return object.getPackage().isEmpty() ? className : object.getPackage() + "." + className;
   }

   private final String _fileName;
}
