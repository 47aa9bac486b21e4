/*
 * Writes one C++ source file per top-level type for the base emitter's file loop, which calls
 * emitFile between beginFile and endFile. Each file includes the type's header. Unless
 * emit.inline.api is set, it then defines the data object accessors out of class, inside the
 * type's namespace. It ends with a single TypeRegistration constant whose initializer lists the
 * type and, recursively, its generated nested types. The quoted-field helpers build every entry as
 * one line, and indentation is the only state carried between calls.
 */
package emitters.bindings.cpp;

import emitters.bindings.python.PyTypeInfoEmitter;
import emitters.model.DataObject;
import emitters.model.Entity;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes one C++ source per top-level type under the -Acpp.dir directory: the data object
 * accessors the header declares, and the registration of the type and its nested types with
 * the fields PyTypeInfoEmitter writes (names, wire name, base, version, properties, methods).
 */
public class CppImplementationEmitter extends CppEmitter {
   /**
    * hpp.dir (from -Acpp.hpp.dir) is the directory the headers are included from; without it they
    * are included by their path alone.
    */
   public CppImplementationEmitter(Map<String,String> options, String cppDir) {
      super(options, cppDir);
      final String hppDir = options.get("hpp.dir");
      // An empty hpp.dir counts as absent. With hpp.dir "include", the header of a.b.Foo is
      // included as "include/a/b/Foo.hpp"; with no hpp.dir it is included as "a/b/Foo.hpp".
      _hppPrefix = hppDir != null && !hppDir.isEmpty() ? hppDir + "/" : "";
   }

   @Override
   String fileExtension() {
      return ".cpp";
   }

   @Override
   void emitFile(EvdatixObject obj) {
      emitGeneratedNotice(obj);
      // headerPath is built by the same filePath rule as the header file's own name, so the
      // include finds the file the header emitter wrote.
      emitLine("#include \"", _hppPrefix, headerPath(obj), "\"");
      emitGap();

      // With emit.inline.api the header holds the accessor bodies.
      if (!_inlineApi && hasAccessors(obj)) {
         // The definitions are written inside the namespace because className gives the name
         // relative to it, such as Outer::Inner, not the fully qualified one.
         emitLine("namespace ", namespaceName(obj), " {");
         emitGap();
         emitAccessors(obj);
         emitLine("} // namespace ", namespaceName(obj));
         emitGap();
      }

      // The unnamed namespace gives the constant internal linkage, so each source file can define
      // its own registration without the names clashing at link time.
      emitLine("namespace {");
      emitGap();
      emitLine("const ::evdatix::TypeRegistration registration {");
      indent();
      emitRegistration(obj);
      unindent();
      emitLine("};");
      emitGap();
      emitLine("} // namespace");
   }

   /**
    * Walks the same types and properties as emitAccessors, so the namespace block is written only
    * when it will hold at least one definition. Only data object properties count, and nested
    * types that are not generated are skipped with their whole subtree.
    */
   private boolean hasAccessors(EvdatixObject obj) {
      if (obj.getKind() == EvdatixObject.Kind.DataObject) {
         for (Property prop : obj.getPropertyList()) {
            if (shouldGenerate(prop)) {
               return true;
            }
         }
      }
      for (EvdatixObject nested : obj.getNestedList()) {
         if (shouldGenerate(nested) && hasAccessors(nested)) {
            return true;
         }
      }
      return false;
   }

   private void emitAccessors(EvdatixObject obj) {
      if (obj.getKind() == EvdatixObject.Kind.DataObject) {
         for (Property prop : obj.getPropertyList()) {
            if (shouldGenerate(prop)) {
               emitAccessors(prop, className(obj) + "::", true);
            }
         }
         // A gap closes each data object's group of accessors; emitGap writes nothing after a
         // blank line, so gaps never pile up.
         emitGap();
      }
      for (EvdatixObject nested : obj.getNestedList()) {
         if (shouldGenerate(nested)) {
            emitAccessors(nested);
         }
      }
   }

   /**
    * The type first, then its nested types, as PyTypeInfoEmitter orders them.
    */
   private void emitRegistration(EvdatixObject obj) {
      // A kind other than these three writes no entry of its own, but its nested types are still
      // registered below.
      switch (obj.getKind()) {
      case Enum:
         final List<String> values = new ArrayList<>();
         for (String value : ((emitters.model.Enum) obj).getValueList()) {
            values.add(qq(value));
         }
         // Each enum value is quoted and the values are joined with ", ". The values and the type
         // head all go on one line.
         emitLine("::evdatix::EnumType(", typeHead(obj, false), ", {", join(values, ", "), "}),");
         break;
      case DataObject:
         emitLine("::evdatix::DataType(", typeHead(obj, true), ", {");
         emitProperties(obj, false);
         emitLine("}),");
         break;
      case ManagedObject:
         emitLine("::evdatix::ManagedType(", typeHead(obj, true), ", {");
         // A managed type has two brace lists: its properties, each carrying a privilege, and then
         // one methodInfo line per generated method.
         emitProperties(obj, true);
         emitLine("}, {");
         indent();
         for (Method method : ((ManagedObject) obj).getMethodList()) {
            if (shouldGenerate(method)) {
               emitLine(methodInfo(method), ",");
            }
         }
         unindent();
         emitLine("}),");
         break;
      }
      for (EvdatixObject nested : obj.getNestedList()) {
         if (shouldGenerate(nested)) {
            emitRegistration(nested);
         }
      }
   }

   private String typeHead(EvdatixObject obj, boolean withBase) {
      String head = qq(obj.getQualifiedEvdatixType()) + ", " + qq(obj.getWsdlName());
      if (withBase) {
         final EvdatixObject base = obj.getBaseObject();
         // A type without a base object is registered with nullptr in place of a base name.
         head += ", " + (base != null ? qq(base.getQualifiedEvdatixType()) : "nullptr");
      }
      return head + ", " + version(obj);
   }

   /**
    * Managed properties also carry their privilege.
    */
   private void emitProperties(EvdatixObject obj, boolean withPrivilege) {
      indent();
      for (Property prop : obj.getPropertyList()) {
         if (shouldGenerate(prop)) {
            emitLine("{", fieldInfo(prop, prop.getDecl(), prop.getPrivilegeId(), withPrivilege), "},");
         }
      }
      unindent();
   }

   /**
    * Name, wire name, version, parameters, result (flags, the type returned, which is the task for a
    * task method, and the declared type), privilege and faults.
    */
   private String methodInfo(Method method) {
      final List<String> params = new ArrayList<>();
      for (Parameter param : method.getParameterList()) {
         if (shouldGenerate(param)) {
            params.add("{" + fieldInfo(param, param.getDecl(), param.getPrivilegeId(), true) + "}");
         }
      }
      final EvdatixDecl declared = method.getReturnDecl();
      // For a task method, the registered result type is the task type whenever
      // Method.taskReturnDecl is set. The flags and the last type name still come from the
      // declared return type.
      final EvdatixDecl returned =
         method.isTask() && Method.taskReturnDecl() != null ? Method.taskReturnDecl() : declared;
      final List<String> faults = new ArrayList<>();
      for (DataObject fault : method.getFaultList()) {
         faults.add(qq(fault.getQualifiedEvdatixType()));
      }
      return "{" + qq(method.getName()) + ", " + qq(method.getWsdlName()) + ", " + version(method) +
         ", {" + join(params, ", ") + "}, {" + flags(declared) + ", " +
         qq(PyTypeInfoEmitter.evdatixTypeName(returned)) + ", " +
         qq(PyTypeInfoEmitter.evdatixTypeName(declared)) + "}, " +
         privilege(method.getPrivilegeId()) + ", {" + join(faults, ", ") + "}}";
   }

   private String fieldInfo(Entity field, EvdatixDecl decl, String privilegeId, boolean withPrivilege) {
      return qq(field.getName()) + ", " + qq(PyTypeInfoEmitter.evdatixTypeName(decl)) + ", " +
         version(field) + ", " + flags(decl) + (withPrivilege ? ", " + privilege(privilegeId) : "");
   }

   private String version(Entity entity) {
      return qq(entity.getVersion().getEvdatixName());
   }

   private String privilege(String privilegeId) {
      // A missing privilege is written as nullptr rather than as a quoted string.
      return privilegeId != null ? qq(privilegeId) : "nullptr";
   }

   private static String flags(EvdatixDecl decl) {
      final List<String> flags = new ArrayList<>();
      if (decl.isLink()) {
         flags.add("::evdatix::F_LINK");
      }
      if (decl.isLinkable()) {
         flags.add("::evdatix::F_LINKABLE");
      }
      if (decl.isOptional()) {
         flags.add("::evdatix::F_OPTIONAL");
      }
      if (decl.isSecret()) {
         flags.add("::evdatix::F_SECRET");
      }
      // An optional secret declaration gives "::evdatix::F_OPTIONAL | ::evdatix::F_SECRET". A
      // declaration with none of these four flags gives "0".
      return flags.isEmpty() ? "0" : join(flags, " | ");
   }

   private final String _hppPrefix;
}
