package emitters.bindings.cpp;

import emitters.Utils;
import emitters.Versions;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.Version;
import emitters.model.DataObject;
import emitters.model.Entity;
import emitters.wsdl.BaseXMLGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Writes one C++ header per top-level type under the -Ahpp.dir directory: enums, data objects as
 * classes with their properties and accessors, managed objects as abstract classes with one pure
 * virtual method per operation.
 */
public class CppInterfaceEmitter extends CppEmitter {
   /**
    * Options (the cpp. prefix removed): aggregate.hpp names a header that includes all the others;
    * include names a header every header includes; api is the export macro put on every class;
    * emit.inline.api, emit.async.stub.methods and always.emit.version.info are flags.
    */
   public CppInterfaceEmitter(Map<String,String> options, String hppDir) {
      super(options, hppDir);
      _aggregate = options.get("aggregate.hpp");
      _include = options.get("include");
      final String api = options.get("api");
      _api = api != null && !api.isEmpty() ? api + " " : "";
      _asyncStubs = isSet(options, "emit.async.stub.methods");
      _alwaysVersionInfo = isSet(options, "always.emit.version.info");
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      super.emitObjects(objects);

      if (_aggregate != null) {
         beginFile(_dir + "/" + _aggregate);
         emitLine("// Generated; includes every header of the API.");
         emitLine("#pragma once");
         emitGap();
         for (EvdatixObject obj : objects) {
            if (shouldGenerate(obj)) {
               emitLine("#include \"", headerPath(obj), "\"");
            }
         }
         endFile();
      }
   }

   @Override
   String fileExtension() {
      return ".hpp";
   }

   @Override
   void emitFile(EvdatixObject obj) {
      emitGeneratedNotice(obj);
      emitLine("#pragma once");
      emitGap();
      for (String header : _asyncStubs ? ASYNC_SYSTEM_HEADERS : SYSTEM_HEADERS) {
         emitLine("#include <", header, ">");
      }
      if (_include != null) {
         emitLine("#include \"", _include, "\"");
      }

      // The base, nested types and enums are needed whole; other referenced types are held
      // through shared_ptr, which a forward declaration satisfies.
      Set<String> hard = new TreeSet<>();
      for (EvdatixObject dep : obj.getHardDependencies()) {
         hard.add(headerPath(dep));
      }
      for (String header : hard) {
         emitLine("#include \"", header, "\"");
      }
      Set<String> soft = new TreeSet<>();
      for (EvdatixObject dep : obj.getSoftDependencies()) {
         if (!hard.contains(headerPath(dep))) {
            soft.add(forwardDeclaration(dep.getQualifiedEvdatixType()));
         }
      }
      // The root managed type is no dependency, because references to it carry no object.
      if (usesRootManagedType(obj)) {
         soft.add(forwardDeclaration(Utils.ManagedObjectClassName));
      }
      if (!soft.isEmpty()) {
         emitGap();
         for (String declaration : soft) {
            emitLine(declaration);
         }
      }
      emitGap();

      emitLine("namespace ", namespaceName(obj), " {");
      emitGap();
      emitObject(obj);
      emitGap();
      emitLine("} // namespace ", namespaceName(obj));
   }

   /**
    * For a top-level type, whose package is all of its name but the last part.
    */
   private static String forwardDeclaration(String qualifiedName) {
      final int dot = qualifiedName.lastIndexOf('.');
      return "namespace " + qualifiedName.substring(0, dot).replace(".", "::") + " { class " +
         qualifiedName.substring(dot + 1) + "; }";
   }

   private static boolean usesRootManagedType(EvdatixObject obj) {
      for (EvdatixDecl decl : obj.getReferencedDecls(false)) {
         if (decl.isManaged() && decl.getObject() == null) {
            return true;
         }
      }
      for (EvdatixObject nested : obj.getNestedList()) {
         if (usesRootManagedType(nested)) {
            return true;
         }
      }
      return false;
   }

   private void emitObject(EvdatixObject obj) {
      Version enclosing = obj.getContainer() != null ? obj.getContainer().getVersion() : null;
      emitVersionInfo(obj, enclosing);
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

   private void emitEnum(emitters.model.Enum e) {
      final List<String> values = new ArrayList<>();
      // Plain enum values share the enclosing scope, so they carry the enum's name.
      for (String value : e.getValueList()) {
         values.add(e.IsCppEnumClass() ? value : e.getValueString(value));
      }
      emitLine(e.IsCppEnumClass() ? "enum class " : "enum ", e.getName(), " {");
      indent();
      for (String value : values) {
         emitLine(value, ",");
      }
      unindent();
      emitLine("};");
   }

   /**
    * Nested types come first, because members may use them by value.
    */
   private void emitClassHead(EvdatixObject obj) {
      final EvdatixObject base = obj.getBaseObject();
      emitLine("class ", _api, obj.getName(), base != null ? " : public " + cppName(base) : "", " {");
      emitLine("public:");
      indent();
      for (EvdatixObject nested : obj.getNestedList()) {
         if (shouldGenerate(nested)) {
            emitObject(nested);
            emitGap();
         }
      }
   }

   private void emitDataObject(DataObject obj) {
      emitClassHead(obj);
      final List<Property> properties = new ArrayList<>();
      for (Property prop : obj.getPropertyList()) {
         if (shouldGenerate(prop)) {
            properties.add(prop);
         }
      }
      for (Property prop : properties) {
         emitVersionInfo(prop, obj.getVersion());
         emitAccessors(prop, "", _inlineApi);
      }
      unindent();
      if (!properties.isEmpty()) {
         emitGap();
         emitLine("private:");
         indent();
         for (Property prop : properties) {
            // Members that pass by value (numbers, bools, enums) would otherwise start undefined.
            final boolean isScalar = !argType(prop.getDecl()).startsWith("const ");
            emitLine(cppType(prop.getDecl()), " ", memberName(prop), isScalar ? "{};" : ";");
         }
         unindent();
      }
      emitLine("};");
   }

   private void emitManagedObject(ManagedObject obj) {
      emitClassHead(obj);
      emitLine("virtual ~", obj.getName(), "() = default;");
      for (Property prop : obj.getPropertyList()) {
         if (shouldGenerate(prop)) {
            emitGap();
            emitVersionInfo(prop, obj.getVersion());
            emitLine("virtual ", cppType(prop.getDecl()), " ", prop.getAccessor().getName(), "() = 0;");
         }
      }
      for (Method method : obj.getMethodList()) {
         if (shouldGenerate(method)) {
            emitMethod(method, obj.getVersion());
         }
      }
      unindent();
      emitLine("};");
   }

   /**
    * One operation per method, named (capitalized, as the accessors are) and typed as the WSDL
    * operations are: a task method returns the task, and with two.operations.for.task.methods it
    * also gets an operation without the _Task suffix that returns the declared result.
    */
   private void emitMethod(Method method, Version enclosing) {
      final String wsdlName = method.getWsdlName();
      final List<String> params = new ArrayList<>();
      for (Parameter param : method.getParameterList()) {
         if (shouldGenerate(param)) {
            params.add(argType(param.getDecl()) + " " + param.getName());
         }
      }
      if (method.isTask() && Versions.getTwoOperationsForTaskMethod()) {
         emitOperation(method, enclosing, capitalize(BaseXMLGenerator.getNonTaskWsdlName(wsdlName)),
                       method.getReturnDecl(), params);
      }
      emitOperation(method, enclosing, capitalize(wsdlName),
                    method.isTask() ? Method.taskReturnDecl() : method.getReturnDecl(), params);
   }

   private void emitOperation(Method method, Version enclosing, String name, EvdatixDecl result,
                              List<String> params) {
      emitGap();
      emitVersionInfo(method, enclosing);
      if (!method.getFaultList().isEmpty()) {
         final List<String> faults = new ArrayList<>();
         for (DataObject fault : method.getFaultList()) {
            faults.add(cppName(fault));
         }
         emitLine("// Throws ", join(faults, ", "));
      }
      emitLine("virtual ", cppType(result), " ", name, "(", join(params, ", "), ") = 0;");
      if (_asyncStubs) {
         final List<String> asyncParams = new ArrayList<>(params);
         asyncParams.add("std::function<void(" +
            (result.isVoid() ? "" : cppType(result) + ", ") + "std::exception_ptr)> done");
         emitLine("virtual void ", name, "Async(", join(asyncParams, ", "), ") = 0;");
      }
   }

   /**
    * Written where the version differs from the enclosing declaration's, or everywhere with
    * always.emit.version.info. A top-level type has no enclosing version.
    */
   private void emitVersionInfo(Entity entity, Version enclosing) {
      if (_alwaysVersionInfo || entity.getVersion() != enclosing) {
         emitLine("// Version: ", entity.getVersion().getEvdatixName());
      }
   }

   private static final String[] SYSTEM_HEADERS = {
      "any", "chrono", "cstdint", "memory", "optional", "string", "vector",
   };
   private static final String[] ASYNC_SYSTEM_HEADERS = {
      "any", "chrono", "cstdint", "exception", "functional", "memory", "optional", "string", "vector",
   };

   private final String _aggregate;
   private final String _include;
   private final String _api;
   private final boolean _asyncStubs;
   private final boolean _alwaysVersionInfo;
}
