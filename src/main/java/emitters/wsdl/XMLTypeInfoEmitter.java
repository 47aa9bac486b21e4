/*
 * Writes one XML file describing the model's types, given by the filename passed to the
 * constructor. emitObjects opens the file, wraps everything in a types element and walks each
 * object, then its nested objects, depth first. Each kind gets its own element: data objects list
 * properties, enums list values, and managed objects list properties and then methods with their
 * parameters, result and faults. Attribute text is built by the small helpers and handed to
 * emitLine, whose INDENT after an opening tag and UNINDENT before its closing tag bracket the
 * lines nested inside.
 */
package emitters.wsdl;

import emitters.EvdatixEmitter;
import emitters.bindings.python.PyTypeInfoEmitter;
import emitters.model.DataObject;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;

import java.util.List;

/**
 * Writes the type information of every type as XML: what PyTypeInfoEmitter gives for Python, with
 * the same type names, one element a type, property, method, parameter, result and fault.
 */
public class XMLTypeInfoEmitter extends EvdatixEmitter {
   private final String _filename;

   public XMLTypeInfoEmitter(String filename) {
      _filename = filename;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      // The file is opened before the first line and closed by endFile only after the closing
      // types tag.
      beginFile(_filename);
      emitLine("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      emitLine("<types>", INDENT);
      for (EvdatixObject obj : objects) {
         emitObject(obj);
      }
      emitLine(UNINDENT, "</types>");
      endFile();
   }

   /**
    * Nested objects follow their container, as in the Python type info.
    */
   private void emitObject(EvdatixObject obj) {
      // A filtered-out object writes nothing itself, yet its nested objects are still visited by
      // the loop below, so they can appear without their container.
      if (shouldGenerate(obj)) {
         switch (obj.getKind()) {
            case DataObject:
               emitDataObject((DataObject) obj);
               break;
            case ManagedObject:
               emitManagedObject((ManagedObject) obj);
               break;
            case Enum:
               emitEnum((emitters.model.Enum) obj);
               break;
            default:
               // Any kind other than the three handled ones stops the whole run with an exception
               // rather than being skipped.
               throw new RuntimeException("Unexpected object type");
         }
      }
      for (EvdatixObject nested : obj.getNestedList()) {
         emitObject(nested);
      }
   }

   private String typeAttributes(EvdatixObject obj) {
      // The attribute order is name, wsdlName, then base only when there is a base object, then
      // version last; each part carries its own leading space.
      String attrs = " name=" + qq(obj.getQualifiedEvdatixType()) + " wsdlName=" + qq(obj.getWsdlName());
      if (obj.getBaseObject() != null) {
         attrs += " base=" + qq(obj.getBaseObject().getQualifiedEvdatixType());
      }
      return attrs + " version=" + qq(obj.getVersion().getEvdatixName());
   }

   /**
    * The type name without the array mark, which has its own attribute.
    */
   private String declAttributes(EvdatixDecl decl) {
      String type = PyTypeInfoEmitter.evdatixTypeName(decl);
      if (decl.isArray()) {
         // Strips the two-character array mark, so a name such as "Foo[]" becomes "Foo" and
         // array="true" records it.
         type = type.substring(0, type.length() - "[]".length());
      }
      return " type=" + qq(type) + " optional=" + qq(Boolean.toString(decl.isOptional()))
         + " array=" + qq(Boolean.toString(decl.isArray()));
   }

   /**
    * Data properties have no privilege; the attribute is left out wherever there is none.
    */
   private String privilegeAttribute(String privilegeId) {
      // The leading space lets the result be concatenated directly; a null id gives an empty
      // string and so no attribute.
      return privilegeId == null ? "" : " privilege=" + qq(privilegeId);
   }

   private void emitProperties(EvdatixObject obj) {
      for (Property prop : obj.getPropertyList()) {
         if (!shouldGenerate(prop)) {
            continue;
         }
         emitLine("<property name=", qq(prop.getName()), declAttributes(prop.getDecl()),
                  " version=", qq(prop.getVersion().getEvdatixName()), privilegeAttribute(prop.getPrivilegeId()),
                  " />");
      }
   }

   private void emitDataObject(DataObject obj) {
      emitLine("<dataObject", typeAttributes(obj), ">", INDENT);
      emitProperties(obj);
      emitLine(UNINDENT, "</dataObject>");
   }

   private void emitManagedObject(ManagedObject obj) {
      emitLine("<managedObject", typeAttributes(obj), ">", INDENT);
      emitProperties(obj);
      // Properties always come before methods, and each method must pass shouldGenerate on its
      // own.
      for (Method method : obj.getMethodList()) {
         if (shouldGenerate(method)) {
            emitMethod(method);
         }
      }
      emitLine(UNINDENT, "</managedObject>");
   }

   /**
    * The result is the declared return type; a task method is marked as such, because on the
    * wire it returns the task instead.
    */
   private void emitMethod(Method method) {
      // The task attribute is written only for task methods; otherwise the empty string adds
      // nothing.
      emitLine("<method name=", qq(method.getName()), " wsdlName=", qq(method.getWsdlName()),
               " version=", qq(method.getVersion().getEvdatixName()), method.isTask() ? " task=\"true\"" : "",
               privilegeAttribute(method.getPrivilegeId()), ">", INDENT);
      for (Parameter param : method.getParameterList()) {
         if (shouldGenerate(param)) {
            emitLine("<parameter name=", qq(param.getName()), declAttributes(param.getDecl()),
                     " version=", qq(param.getVersion().getEvdatixName()),
                     privilegeAttribute(param.getPrivilegeId()), " />");
         }
      }
      // Written for every method, after its parameters.
      emitLine("<result", declAttributes(method.getReturnDecl()), " />");
      List<DataObject> faults = method.getFaultList();
      // A null fault list is treated like an empty one and writes no fault elements.
      if (faults != null) {
         for (DataObject fault : faults) {
            emitLine("<fault type=", qq(fault.getQualifiedEvdatixType()), " />");
         }
      }
      emitLine(UNINDENT, "</method>");
   }

   private void emitEnum(emitters.model.Enum obj) {
      emitLine("<enum", typeAttributes(obj), ">", INDENT);
      // Values are not filtered: every value of the enum is listed.
      for (String value : obj.getValueList()) {
         emitLine("<value name=", qq(value), " />");
      }
      emitLine(UNINDENT, "</enum>");
   }
}
