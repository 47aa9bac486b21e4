package emitters.bindings.gobject;

import emitters.model.EvdatixObject;
import emitters.model.ManagedObject;
import emitters.model.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the GObject C source that goes with each header of GObjectInterfaceEmitter into the -Ac
 * directory: the enum and type registrations, and the bodies of the accessors and managed methods.
 */
public class GObjectImplementationEmitter extends GObjectEmitter {
   /**
    * No c. option is read.
    */
   public GObjectImplementationEmitter(Map<String,String> cOptions, String cDir) {
      super(cDir);
   }

   @Override
   protected void emitFile(EvdatixObject file, List<EvdatixObject> types) {
      beginFile(_dir + "/" + fileName(file) + ".c");
      emitLine("/* Generated from ", file.getQualifiedEvdatixType(), ". Do not edit. */");
      emitGap();
      emitLine("#include ", qq(fileName(file) + ".h"));

      for (EvdatixObject obj : types) {
         if (!isClass(obj)) {
            emitEnumType((emitters.model.Enum) obj);
         } else if (obj instanceof ManagedObject) {
            emitManagedObject(obj);
         } else {
            emitDataObject(obj);
         }
      }
      endFile();
   }

   /**
    * The nick of each value is the value as declared.
    */
   private void emitEnumType(emitters.model.Enum e) {
      emitGap();
      emitLine("GType");
      emitLine(symbol(e), "_get_type(void)");
      emitLine("{");
      indent();
      emitLine("static gsize type_id = 0;");
      emitGap();
      emitLine("if (g_once_init_enter(&type_id)) {");
      indent();
      emitLine("static const GEnumValue values[] = {");
      indent();
      for (String value : e.getValueList()) {
         String name = e.getValueString(value);
         emitLine("{ ", name, ", ", qq(name), ", ", qq(value), " },");
      }
      emitLine("{ 0, NULL, NULL }");
      unindent();
      emitLine("};");
      emitLine("g_once_init_leave(&type_id,");
      emitLine("                  g_enum_register_static(g_intern_static_string(", qq(typeName(e)),
               "), values));");
      unindent();
      emitLine("}");
      emitLine("return type_id;");
      unindent();
      emitLine("}");
   }

   /**
    * A managed object is abstract: its functions call the virtual functions of its class, which a
    * subclass that talks to the server fills in.
    */
   private void emitManagedObject(EvdatixObject obj) {
      emitGap();
      emitLine("G_DEFINE_ABSTRACT_TYPE(", typeName(obj), ", ", symbol(obj), ", ", parentTypeMacro(obj),
               ")");
      emitClassInit(obj, false);
      emitInstanceInit(obj);

      for (Function function : functions(obj)) {
         beginFunction(obj, function);
         String call = castMacro(obj) + "_GET_CLASS(self)->" + function.name() + "(" +
                       function.arguments() + ");";
         emitLine(function.returnType().equals("void") ? call : "return " + call);
         endFunction();
      }
   }

   /**
    * Properties are kept in the type's private struct; a type without properties has none, since
    * C allows no empty struct. Pointers are owned, so a setter takes a reference (or a copy) of the
    * new value before it drops the old one, and finalize drops them all.
    */
   private void emitDataObject(EvdatixObject obj) {
      final List<Property> pointers = new ArrayList<Property>();
      final List<Property> properties = new ArrayList<Property>();
      for (Property property : obj.getPropertyList()) {
         if (shouldGenerate(property)) {
            properties.add(property);
            if (cType(property.getDecl()).isPointer()) {
               pointers.add(property);
            }
         }
      }

      emitGap();
      if (properties.isEmpty()) {
         emitLine("G_DEFINE_TYPE(", typeName(obj), ", ", symbol(obj), ", ", parentTypeMacro(obj), ")");
      } else {
         emitLine("typedef struct {");
         indent();
         for (Property property : properties) {
            emitLine(declare(cType(property.getDecl()).type, snake(property.getName())), ";");
         }
         unindent();
         emitLine("} ", typeName(obj), "Private;");
         emitGap();
         emitLine("G_DEFINE_TYPE_WITH_PRIVATE(", typeName(obj), ", ", symbol(obj), ", ",
                  parentTypeMacro(obj), ")");
      }

      if (!pointers.isEmpty()) {
         emitGap();
         emitLine("static void");
         emitLine(symbol(obj), "_finalize(GObject *object)");
         emitLine("{");
         indent();
         emitPrivate(obj, castMacro(obj) + "(object)");
         emitGap();
         for (Property property : pointers) {
            emitLine("g_clear_pointer(&priv->", snake(property.getName()), ", ",
                     cType(property.getDecl()).unref, ");");
         }
         emitLine("G_OBJECT_CLASS(", symbol(obj), "_parent_class)->finalize(object);");
         unindent();
         emitLine("}");
      }
      emitClassInit(obj, !pointers.isEmpty());
      emitInstanceInit(obj);

      for (Function function : functions(obj)) {
         final String field = "priv->" + snake(function.property.getName());
         final CType type = cType(function.property.getDecl());
         beginFunction(obj, function);
         emitPrivate(obj, "self");
         emitGap();
         switch (function.kind) {
         case GET:
            emitLine("return ", field, ";");
            break;
         case IS_SET:
            emitLine("return ", field, " != NULL;");
            break;
         case UNSET:
            if (type.isPointer()) {
               emitLine("g_clear_pointer(&", field, ", ", type.unref, ");");
            } else {
               emitLine(field, " = 0;");
            }
            break;
         case SET:
            if (type.isPointer()) {
               emitLine(declare(type.type, "old"), " = ", field, ";");
               emitLine(field, " = val != NULL ? ", type.ref, "(val) : NULL;");
               emitLine("g_clear_pointer(&old, ", type.unref, ");");
            } else {
               emitLine(field, " = val;");
            }
            break;
         default:
            throw new RuntimeException("No body for " + function.kind);
         }
         endFunction();
      }
   }

   private void emitPrivate(EvdatixObject obj, String instance) {
      emitLine(typeName(obj), "Private *priv = ", symbol(obj), "_get_instance_private(", instance, ");");
   }

   private void emitClassInit(EvdatixObject obj, boolean hasFinalize) {
      emitGap();
      emitLine("static void");
      emitLine(symbol(obj), "_class_init(", typeName(obj), "Class *klass)");
      emitLine("{");
      if (hasFinalize) {
         indent();
         emitLine("G_OBJECT_CLASS(klass)->finalize = ", symbol(obj), "_finalize;");
         unindent();
      }
      emitLine("}");
   }

   private void emitInstanceInit(EvdatixObject obj) {
      emitGap();
      emitLine("static void");
      emitLine(symbol(obj), "_init(", typeName(obj), " *self)");
      emitLine("{");
      emitLine("}");
   }

   /**
    * Opens the definition and checks the instance, as GObject functions do.
    */
   private void beginFunction(EvdatixObject obj, Function function) {
      final String returnType = function.returnType();
      emitGap();
      emitLine(returnType);
      emitLine(symbol(obj), "_", function.name(), "(", function.signature(obj), ")");
      emitLine("{");
      indent();
      if (returnType.equals("void")) {
         emitLine("g_return_if_fail(", isMacro(obj), "(self));");
      } else {
         emitLine("g_return_val_if_fail(", isMacro(obj), "(self), ", zero(returnType), ");");
      }
   }

   private void endFunction() {
      unindent();
      emitLine("}");
   }

   private static String zero(String type) {
      return type.endsWith("*") ? "NULL" : type.equals("gboolean") ? "FALSE" : "0";
   }
}
