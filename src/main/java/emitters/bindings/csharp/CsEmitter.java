package emitters.bindings.csharp;

import emitters.EvdatixEmitter;
import emitters.Services;
import emitters.Utils;
import emitters.Versions;
import emitters.model.DataObject;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the -Acs file: the target service's API as C# source, one namespace block per namespace.
 * Enums become enums, data objects (faults among them) classes with properties, managed objects
 * interfaces. The core evdatix types belong to the runtime, so they are referred to and not
 * written. Members keep their declared names, as the wire has them: capitalized, a property could
 * clash with a nested type of its class (kind and Kind).
 */
public class CsEmitter extends EvdatixEmitter {
   /**
    * No cs. option changes this output; the map is the one CsPrivilegeEmitter gets as well.
    */
   public CsEmitter(Map<String,String> options, String file) {
      _file = file;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      // Objects keep their list order within a namespace; namespaces come in order of first use.
      Map<String, List<EvdatixObject>> byNamespace = new LinkedHashMap<>();
      for (EvdatixObject obj : objects) {
         if (Services.isObjectFromTargetService(obj) && shouldGenerate(obj)) {
            byNamespace.computeIfAbsent(obj.getNamespace(), ns -> new ArrayList<>()).add(obj);
         }
      }

      beginFile(_file);
      emitLine("// DO NOT modify, this file is auto-generated");
      for (Map.Entry<String, List<EvdatixObject>> entry : byNamespace.entrySet()) {
         _namespace = entry.getKey();
         separate();
         emitLine("namespace ", csName(_namespace));
         open();
         for (EvdatixObject obj : entry.getValue()) {
            emitObject(obj);
         }
         close();
      }
      endFile();
   }

   private void emitObject(EvdatixObject obj) {
      if (!shouldGenerate(obj)) {
         return;
      }
      separate();
      switch (obj.getKind()) {
      case Enum:
         emitEnum((emitters.model.Enum) obj);
         break;
      case DataObject:
         emitDataObject((DataObject) obj);
         break;
      case ManagedObject:
         emitManagedObject((ManagedObject) obj);
         break;
      }
   }

   /**
    * A value newer than the target version is left out.
    */
   private void emitEnum(emitters.model.Enum obj) {
      emitLine("public enum ", csName(obj.getName()));
      open();
      List<String> values = obj.getValueList();
      List<Version> versions = obj.getValueVersionList();
      for (int i = 0; i < values.size(); i++) {
         if (Versions.isTargetNewerThan(versions.get(i))) {
            emitLine(csName(values.get(i)), ",");
         }
      }
      close();
   }

   /**
    * A fault is a class like any data object; its base chain ends at the runtime's MethodFault,
    * the exception that carries it.
    */
   private void emitDataObject(DataObject obj) {
      emitLine("public class ", csName(obj.getName()), baseClause(obj));
      open();
      emitNestedObjects(obj);
      for (Property property : generated(obj.getPropertyList())) {
         emitLine("public ", typeName(property.getDecl()), " ", csName(property.getName()),
                  " { get; set; }");
      }
      close();
   }

   /**
    * Faults have no place in a C# signature, so each method lists them as exception doc tags.
    */
   private void emitManagedObject(ManagedObject obj) {
      emitLine("public interface ", csName(obj.getName()), baseClause(obj));
      open();
      emitNestedObjects(obj);
      for (Property property : generated(obj.getPropertyList())) {
         emitLine(typeName(property.getDecl()), " ", csName(property.getName()),
                  property.isReadonly() ? " { get; }" : " { get; set; }");
      }
      for (Method method : obj.getMethodList()) {
         if (!shouldGenerate(method)) {
            continue;
         }
         separate();
         for (DataObject fault : method.getFaultList()) {
            emitLine("/// <exception cref=", qq(typeName(fault)), "/>");
         }
         List<String> params = new ArrayList<>();
         for (Parameter param : method.getParameterList()) {
            if (shouldGenerate(param)) {
               params.add(typeName(param.getDecl()) + " " + csName(param.getName()));
            }
         }
         EvdatixDecl result = method.isTask() ? Method.taskReturnDecl() : method.getReturnDecl();
         emitLine(typeName(result), " ", csName(method.getName()), "(", join(params, ", "), ");");
      }
      close();
   }

   private void emitNestedObjects(EvdatixObject obj) {
      for (EvdatixObject nested : obj.getNestedList()) {
         emitObject(nested);
      }
   }

   /**
    * The properties to write, separated from what comes before them when there are any.
    */
   private List<Property> generated(List<Property> properties) {
      List<Property> generated = new ArrayList<>();
      for (Property property : properties) {
         if (shouldGenerate(property)) {
            generated.add(property);
         }
      }
      if (!generated.isEmpty()) {
         separate();
      }
      return generated;
   }

   private void open() {
      emitLine("{", INDENT);
      _blockStart = true;
   }

   private void close() {
      emitLine(UNINDENT, "}");
      _blockStart = false;
   }

   /**
    * A blank line between members, but none right after an opening brace.
    */
   private void separate() {
      if (!_blockStart) {
         emitGap();
      }
      _blockStart = false;
   }

   private String baseClause(EvdatixObject obj) {
      return obj.getBaseObject() == null ? "" : " : " + typeName(obj.getBaseObject());
   }

   /**
    * Optional value types are nullable; strings, arrays and objects are null already.
    */
   private String typeName(EvdatixDecl decl) {
      String name;
      boolean isValueType = true;
      switch (decl.getTypeId()) {
      case VOID:       return "void";
      case BOOLEAN:    name = "bool"; break;
      case BYTE:       name = "sbyte"; break;
      case SHORT:      name = "short"; break;
      case INT:        name = "int"; break;
      case LONG:       name = "long"; break;
      case FLOAT:      name = "float"; break;
      case DOUBLE:     name = "double"; break;
      case DATETIME:   name = "System.DateTime"; break;
      case ENUM:       name = typeName(decl.getObject()); break;
      default:
         isValueType = false;
         switch (decl.getTypeId()) {
         case STRING:     // fall through
         case TYPENAME:   // fall through
         case METHODNAME: // fall through
         case PROPPATH:   name = "string"; break;
         case URI:        name = "System.Uri"; break;
         case BINARY:     name = "byte[]"; break;
         case ANY:        name = "object"; break;
         // A link holds the key of the object it names.
         case DATA:
            name = decl.isLink() ? "string"
                 : decl.getObject() != null ? typeName(decl.getObject())
                 : typeName(Utils.DataObjectClassName);
            break;
         // The model leaves out the object of a reference to the root ManagedObject.
         case MANAGED:
            name = decl.getObject() != null ? typeName(decl.getObject())
                 : typeName(Utils.ManagedObjectClassName);
            break;
         default: throw new RuntimeException("Unexpected type: " + decl.getTypeId());
         }
      }
      if (decl.isArray()) {
         return name + "[]";
      }
      return decl.isOptional() && isValueType ? name + "?" : name;
   }

   /**
    * Qualified only outside the namespace being written; a nested type is named through its
    * containers.
    */
   private String typeName(EvdatixObject obj) {
      return qualify(obj.getNamespace(), obj.getFullClassName());
   }

   private String typeName(String qualifiedClassName) {
      int dot = qualifiedClassName.lastIndexOf('.');
      return qualify(getNamespace(qualifiedClassName.substring(0, dot)),
                     qualifiedClassName.substring(dot + 1));
   }

   private String qualify(String namespace, String className) {
      return csName(namespace.equals(_namespace) ? className : namespace + "." + className);
   }

   /**
    * Java names can be C# keywords (a package "x.event", a value "in"); those take an @ in each
    * dotted part.
    */
   static String csName(String name) {
      List<String> parts = new ArrayList<>();
      for (String part : name.split("\\.")) {
         parts.add(CS_ONLY_KEYWORDS.contains(part) ? "@" + part : part);
      }
      return join(parts, ".");
   }

   /**
    * The C# keywords that Java does not reserve, so that a Java name can be one.
    */
   private static final Set<String> CS_ONLY_KEYWORDS = new HashSet<>(Arrays.asList(
      "as", "base", "bool", "checked", "decimal", "delegate", "event", "explicit", "extern",
      "fixed", "foreach", "implicit", "in", "internal", "is", "lock", "namespace", "object",
      "operator", "out", "override", "params", "readonly", "ref", "sbyte", "sealed", "sizeof",
      "stackalloc", "string", "struct", "typeof", "uint", "ulong", "unchecked", "unsafe",
      "ushort", "using", "virtual"));

   private final String _file;
   /**
    * The namespace block being written.
    */
   private String _namespace;
   private boolean _blockStart;
}
