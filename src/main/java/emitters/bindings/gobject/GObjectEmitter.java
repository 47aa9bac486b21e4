package emitters.bindings.gobject;

import emitters.EvdatixEmitter;
import emitters.model.DataProperty;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * What the GObject header and source emitters share: which types a run writes and in which file,
 * their C names, the C type of a declaration and the functions of a type's API. Each top-level type
 * gets one file, which also holds its nested types.
 */
abstract class GObjectEmitter extends EvdatixEmitter {
   protected GObjectEmitter(String dir) {
      _dir = dir;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      registerTypes(objects, null);

      for (Map.Entry<EvdatixObject, List<EvdatixObject>> file : _typesOf.entrySet()) {
         List<EvdatixObject> types = new ArrayList<EvdatixObject>();
         for (EvdatixObject obj : file.getValue()) {
            addAfterBase(obj, file.getKey(), types);
         }
         emitFile(file.getKey(), types);
      }
   }

   /**
    * Writes the file of a top-level type; the types come bases first.
    */
   protected abstract void emitFile(EvdatixObject file, List<EvdatixObject> types);

   /**
    * Registers every type that passes shouldGenerate with the top-level type whose file holds it, so
    * that references can tell written types from others. A skipped type's nested types are skipped
    * too.
    */
   private void registerTypes(Collection<EvdatixObject> objects, EvdatixObject file) {
      for (EvdatixObject obj : objects) {
         if (!shouldGenerate(obj)) {
            continue;
         }
         EvdatixObject objFile = file != null ? file : obj;
         _typesOf.computeIfAbsent(objFile, f -> new ArrayList<EvdatixObject>()).add(obj);
         _fileOf.put(obj, objFile);
         registerTypes(obj.getNestedList(), objFile);
      }
   }

   /**
    * A struct can only embed a complete struct, so a base in the same file goes first.
    */
   private void addAfterBase(EvdatixObject obj, EvdatixObject file, List<EvdatixObject> types) {
      if (types.contains(obj)) {
         return;
      }
      EvdatixObject parent = parent(obj);
      if (parent != null && _fileOf.get(parent) == file) {
         addAfterBase(parent, file, types);
      }
      types.add(obj);
   }

   protected boolean isWritten(EvdatixObject obj) {
      return obj != null && _fileOf.containsKey(obj);
   }

   protected static boolean isClass(EvdatixObject obj) {
      return obj.getKind() != EvdatixObject.Kind.Enum;
   }

   /**
    * The nearest base that this run writes, or null for GObject. Bases it writes no header for
    * (hidden ones, or ones outside the types it is given) are passed over, so every header that is
    * included exists.
    */
   protected EvdatixObject parent(EvdatixObject obj) {
      EvdatixObject base = obj.getBaseObject();
      while (base != null && !isWritten(base)) {
         base = base.getBaseObject();
      }
      return base;
   }

   /**
    * The headers of the files that hold the given types, other than the file itself, by name.
    */
   protected Set<String> headers(Collection<EvdatixObject> objects, EvdatixObject file) {
      Set<String> headers = new TreeSet<String>();
      for (EvdatixObject obj : objects) {
         if (isWritten(obj) && _fileOf.get(obj) != file) {
            headers.add(fileName(_fileOf.get(obj)) + ".h");
         }
      }
      return headers;
   }

   //***** Names *****

   /**
    * "TestPoint" for type Point of namespace "test"; nested types use their wsdl name, which
    * holds the container's.
    */
   protected static String typeName(EvdatixObject obj) {
      StringBuilder name = new StringBuilder();
      for (String part : snake(obj.getNamespace()).split("_")) {
         name.append(capitalize(part));
      }
      return name.append(obj.getWsdlName()).toString();
   }

   /**
    * The prefix of the type's functions, "test_point".
    */
   protected static String symbol(EvdatixObject obj) {
      return snake(obj.getNamespace()) + "_" + snake(obj.getWsdlName());
   }

   /**
    * The instance cast macro, "TEST_POINT".
    */
   protected static String castMacro(EvdatixObject obj) {
      return upper(symbol(obj));
   }

   protected static String typeMacro(EvdatixObject obj) {
      return upper(snake(obj.getNamespace())) + "_TYPE_" + upper(snake(obj.getWsdlName()));
   }

   protected static String isMacro(EvdatixObject obj) {
      return upper(snake(obj.getNamespace())) + "_IS_" + upper(snake(obj.getWsdlName()));
   }

   protected String fileName(EvdatixObject file) {
      return symbol(file);
   }

   protected String parentName(EvdatixObject obj) {
      EvdatixObject parent = parent(obj);
      return parent != null ? typeName(parent) : "GObject";
   }

   protected String parentTypeMacro(EvdatixObject obj) {
      EvdatixObject parent = parent(obj);
      return parent != null ? typeMacro(parent) : "G_TYPE_OBJECT";
   }

   /**
    * CamelCase to snake case: "IsSetTags" gives "is_set_tags" and "GetVMName" "get_vm_name";
    * characters that C names cannot hold become '_'.
    */
   protected static String snake(String name) {
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < name.length(); i++) {
         char c = name.charAt(i);
         if (Character.isUpperCase(c) && i > 0) {
            char prev = name.charAt(i - 1);
            boolean nextLower = i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
            if (Character.isLowerCase(prev) || Character.isDigit(prev)
                || (Character.isUpperCase(prev) && nextLower)) {
               result.append('_');
            }
         }
         result.append(Character.isLetterOrDigit(c) ? Character.toLowerCase(c) : '_');
      }
      return result.toString();
   }

   protected static String upper(String name) {
      return name.toUpperCase(Locale.ROOT);
   }

   /**
    * Joins a type and a name as C writes them: "gint32 x", but "gchar *x".
    */
   protected static String declare(String type, String name) {
      return type.endsWith("*") ? type + name : type + " " + name;
   }

   //***** Types *****

   /**
    * How a declaration is held in C. Pointers come with the function that takes a reference (or a
    * copy) and the one that drops it; values have neither.
    */
   protected static final class CType {
      /** Stored and returned with ownership: "gchar *". */
      final String type;
      /** Passed in, and returned without ownership: "const gchar *". */
      final String borrowed;
      final String ref;
      final String unref;

      CType(String type, String borrowed, String ref, String unref) {
         this.type = type;
         this.borrowed = borrowed;
         this.ref = ref;
         this.unref = unref;
      }

      boolean isPointer() {
         return ref != null;
      }
   }

   private static CType value(String type) {
      return new CType(type, type, null, null);
   }

   private static CType pointer(String type, String ref, String unref) {
      return new CType(type, type, ref, unref);
   }

   /**
    * Arrays of pointers are GPtrArrays and arrays of values GArrays. A data or managed type that
    * this run does not write is held as a plain GObject, as an enum that it does not write is held
    * as its int value.
    */
   protected CType cType(EvdatixDecl decl) {
      CType element = elementType(decl);
      if (!decl.isArray()) {
         return element;
      }
      return element.isPointer()
         ? pointer("GPtrArray *", "g_ptr_array_ref", "g_ptr_array_unref")
         : pointer("GArray *", "g_array_ref", "g_array_unref");
   }

   private CType elementType(EvdatixDecl decl) {
      switch (decl.getTypeId()) {
      case VOID:       return value("void");
      case BOOLEAN:    return value("gboolean");
      case BYTE:       return value("gint8");
      case SHORT:      return value("gint16");
      case INT:        return value("gint32");
      case LONG:       return value("gint64");
      case FLOAT:      return value("gfloat");
      case DOUBLE:     return value("gdouble");
      case STRING:     // fall through
      case URI:        // fall through
      case TYPENAME:   // fall through
      case METHODNAME: // fall through
      case PROPPATH:
         return new CType("gchar *", "const gchar *", "g_strdup", "g_free");
      case DATETIME:   return pointer("GDateTime *", "g_date_time_ref", "g_date_time_unref");
      case BINARY:     return pointer("GBytes *", "g_bytes_ref", "g_bytes_unref");
      case ANY:        return pointer("GVariant *", "g_variant_ref", "g_variant_unref");
      case ENUM:
         return value(isWritten(decl.getObject()) ? typeName(decl.getObject()) : "gint");
      case MANAGED:    // fall through
      case DATA:
         String name = isWritten(decl.getObject()) ? typeName(decl.getObject()) : "GObject";
         return pointer(name + " *", "g_object_ref", "g_object_unref");
      default:
         throw new RuntimeException("Invalid type");
      }
   }

   //***** Functions *****

   enum Kind { GET, SET, UNSET, IS_SET, CALL }

   /**
    * One C function of a type's API, made from the model method it stands for: a managed method,
    * or an accessor built by the property's Get/Set/Unset/IsSet helper.
    */
   protected final class Function {
      final Kind kind;
      final Method method;
      /** Null for a managed method. */
      final Property property;

      Function(Kind kind, Method method, Property property) {
         this.kind = kind;
         this.method = method;
         this.property = property;
      }

      /**
       * "get_label" from the helper's "GetLabel". The type's GType function already has the name
       * get_type, so the getter of a property named "type" becomes get_type_.
       */
      String name() {
         String name = snake(method.getName());
         return name.equals("get_type") ? name + "_" : name;
      }

      /**
       * Managed methods and managed properties are answered by the server, so they can fail and
       * are virtual: a subclass that talks to the server implements them.
       */
      boolean isRemote() {
         return property == null || property.getContainer() instanceof ManagedObject;
      }

      /**
       * The helper's IsSet method returns the property's type; in C it answers yes or no. A data
       * getter lends the stored value; a remote call hands its result over.
       */
      String returnType() {
         switch (kind) {
         case IS_SET:
            return "gboolean";
         case GET:
            return isRemote() ? cType(returnDecl()).type : cType(returnDecl()).borrowed;
         default:
            return cType(returnDecl()).type;
         }
      }

      /**
       * A task method answers with the task, as in the other bindings.
       */
      EvdatixDecl returnDecl() {
         return method.isTask() && Method.taskReturnDecl() != null ? Method.taskReturnDecl()
                                                                  : method.getReturnDecl();
      }

      List<Parameter> parameters() {
         List<Parameter> parameters = new ArrayList<Parameter>();
         for (Parameter parameter : method.getParameterList()) {
            if (shouldGenerate(parameter)) {
               parameters.add(parameter);
            }
         }
         return parameters;
      }

      /**
       * "TestRobot *self, gint32 dx, GError **error".
       */
      String signature(EvdatixObject obj) {
         StringBuilder signature = new StringBuilder(typeName(obj) + " *self");
         for (Parameter parameter : parameters()) {
            signature.append(", ").append(declare(cType(parameter.getDecl()).borrowed,
                                                  snake(parameter.getName())));
         }
         if (isRemote()) {
            signature.append(", GError **error");
         }
         return signature.toString();
      }

      /**
       * The names in the signature, to pass them on: "self, dx, error".
       */
      String arguments() {
         StringBuilder arguments = new StringBuilder("self");
         for (Parameter parameter : parameters()) {
            arguments.append(", ").append(snake(parameter.getName()));
         }
         if (isRemote()) {
            arguments.append(", error");
         }
         return arguments.toString();
      }

      /**
       * The types the signature names.
       */
      List<EvdatixObject> referencedTypes() {
         List<EvdatixObject> types = new ArrayList<EvdatixObject>();
         types.add(returnDecl().getObject());
         for (Parameter parameter : parameters()) {
            types.add(parameter.getDecl().getObject());
         }
         return types;
      }
   }

   /**
    * A data object has accessors for its own properties; a managed object has getters for its
    * properties (which are read-only) and its methods. Unset exists only where the model's
    * DataProperty.getUnsetterPrefix allows it, and IsSet only for arrays, as getIsSet requires.
    */
   protected List<Function> functions(EvdatixObject obj) {
      List<Function> functions = new ArrayList<Function>();
      for (Property property : obj.getPropertyList()) {
         if (!shouldGenerate(property)) {
            continue;
         }
         functions.add(new Function(Kind.GET, property.getAccessor(), property));
         if (property instanceof DataProperty) {
            EvdatixDecl decl = property.getDecl();
            functions.add(new Function(Kind.SET, property.getMutator(), property));
            if (decl.isOptional() && decl.isSingleValue()) {
               functions.add(new Function(Kind.UNSET, property.getUnsetter(), property));
            }
            if (decl.isArray()) {
               functions.add(new Function(Kind.IS_SET, ((DataProperty) property).getIsSet(), property));
            }
         }
      }
      if (obj instanceof ManagedObject) {
         for (Method method : ((ManagedObject) obj).getMethodList()) {
            if (shouldGenerate(method)) {
               functions.add(new Function(Kind.CALL, method, null));
            }
         }
      }
      return functions;
   }

   protected final String _dir;
   /**
    * Each top-level type, in the order given, with the written types of its file in source order.
    */
   private final Map<EvdatixObject, List<EvdatixObject>> _typesOf =
      new LinkedHashMap<EvdatixObject, List<EvdatixObject>>();
   /**
    * Every written type with the top-level type of its file.
    */
   private final Map<EvdatixObject, EvdatixObject> _fileOf = new HashMap<EvdatixObject, EvdatixObject>();
}
