package emitters.bindings.cpp;

import emitters.EvdatixEmitter;
import emitters.Utils;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.model.Property;

import java.util.List;
import java.util.Map;

/**
 * What the C++ header and source emitters share: one file per top-level type, the C++ names of
 * types and the storage of data object properties, which both files must agree on.
 */
abstract class CppEmitter extends EvdatixEmitter {
   CppEmitter(Map<String,String> options, String dir) {
      _dir = dir;
      _inlineApi = isSet(options, "emit.inline.api");
   }

   /**
    * As GoEmitter reads its "internal" option: present without a value means true, otherwise
    * parseBoolean decides.
    */
   static boolean isSet(Map<String,String> options, String key) {
      if (!options.containsKey(key)) {
         return false;
      }
      String value = options.get(key);
      return value == null || Boolean.parseBoolean(value);
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      for (EvdatixObject obj : objects) {
         if (shouldGenerate(obj)) {
            beginFile(_dir + "/" + filePath(obj, fileExtension()));
            emitFile(obj);
            endFile();
         }
      }
   }

   abstract String fileExtension();

   abstract void emitFile(EvdatixObject obj);

   /**
    * The package becomes the directory, so a.b.Foo gives a/b/Foo.hpp; headers include each other
    * by this path.
    */
   static String filePath(EvdatixObject topLevel, String extension) {
      return topLevel.getQualifiedEvdatixType().replace('.', '/') + extension;
   }

   static String headerPath(EvdatixObject topLevel) {
      return filePath(topLevel, ".hpp");
   }

   static String namespaceName(EvdatixObject obj) {
      return obj.getPackage().replace(".", "::");
   }

   /**
    * Fully qualified, so the name means the same inside any class body and before any
    * out-of-class definition.
    */
   static String cppName(EvdatixObject obj) {
      return "::" + obj.getQualifiedEvdatixType().replace(".", "::");
   }

   /**
    * The name relative to the object's namespace, e.g. Outer::Inner, for out-of-class definitions
    * written inside that namespace.
    */
   static String className(EvdatixObject obj) {
      return obj.getFullClassName().replace(".", "::");
   }

   /**
    * Objects are held through shared_ptr so that a forward declaration is enough for soft
    * dependencies. Optional primitives are std::optional, so an absent value can be told from a
    * default one; arrays are std::vector.
    */
   static String cppType(EvdatixDecl decl) {
      String type = elementType(decl);
      if (decl.isArray()) {
         return "std::vector<" + type + ">";
      }
      if (decl.isOptional() && decl.isPrimitive()) {
         return "std::optional<" + type + ">";
      }
      return type;
   }

   private static String elementType(EvdatixDecl decl) {
      switch (decl.getTypeId()) {
      case VOID:       return "void";
      case BOOLEAN:    return "bool";
      case BYTE:       return "int8_t";
      case SHORT:      return "int16_t";
      case INT:        return "int32_t";
      case LONG:       return "int64_t";
      case FLOAT:      return "float";
      case DOUBLE:     return "double";
      case DATETIME:   return "std::chrono::system_clock::time_point";
      case BINARY:     return "std::vector<uint8_t>";
      case STRING:     // fall through
      case TYPENAME:   // fall through
      case METHODNAME: // fall through
      case PROPPATH:   // fall through
      case URI:        return "std::string";
      case ENUM:       return cppName(decl.getObject());
      case DATA:       return "std::shared_ptr<" + cppName(decl.getObject()) + ">";
      // A reference to the root managed type has no object.
      case MANAGED:
         return "std::shared_ptr<" +
            (decl.getObject() != null ? cppName(decl.getObject()) : ROOT_MANAGED_TYPE) + ">";
      case ANY:        return "std::any";
      default: throw new RuntimeException("Invalid type");
      }
   }

   /**
    * Numbers, bools and enums pass by value, everything else by const reference.
    */
   static String argType(EvdatixDecl decl) {
      String type = cppType(decl);
      if (decl.isArray() || decl.isOptional()) {
         return "const " + type + "&";
      }
      switch (decl.getTypeId()) {
      case BOOLEAN: case BYTE: case SHORT: case INT: case LONG: case FLOAT: case DOUBLE: case ENUM:
         return type;
      default:
         return "const " + type + "&";
      }
   }

   static String memberName(Property prop) {
      return "_" + prop.getName();
   }

   /**
    * The condition under which DataProperty.getUnsetterPrefix gives a name instead of throwing.
    */
   static boolean hasUnsetter(Property prop) {
      return prop.getDecl().isOptional() && prop.getDecl().isSingleValue();
   }

   /**
    * Accessor declarations or, with bodies, definitions: inline in the header, or out of class in
    * the source file with the class prefix.
    */
   void emitAccessors(Property prop, String classPrefix, boolean withBodies) {
      final String type = argType(prop.getDecl());
      final String member = memberName(prop);
      emitAccessor(type + " " + classPrefix + prop.getAccessor().getName() + "() const",
                   withBodies, "return " + member + ";");
      emitAccessor("void " + classPrefix + prop.getMutator().getName() + "(" + type + " val)",
                   withBodies, member + " = val;");
      if (hasUnsetter(prop)) {
         emitAccessor("void " + classPrefix + prop.getUnsetter().getName() + "()",
                      withBodies, member + ".reset();");
      }
   }

   private void emitAccessor(String signature, boolean withBody, String body) {
      if (withBody) {
         emitLine(signature, " { ", body, " }");
      } else {
         emitLine(signature, ";");
      }
   }

   void emitGeneratedNotice(EvdatixObject obj) {
      emitLine("// Generated from ", obj.getQualifiedEvdatixType(), "; do not edit.");
   }

   static final String ROOT_MANAGED_TYPE = "::" + Utils.ManagedObjectClassName.replace(".", "::");

   final String _dir;
   final boolean _inlineApi;
}
