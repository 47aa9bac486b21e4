package emitters.bindings.gobject;

import emitters.model.EvdatixObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes a GObject C header for each top-level type, with its nested types, into the -Aheader.dir
 * directory: enums, the type macros, instance and class structs and the prototypes of the
 * accessors and managed methods.
 */
public class GObjectInterfaceEmitter extends GObjectEmitter {
   /**
    * No c. option is read.
    */
   public GObjectInterfaceEmitter(Map<String,String> cOptions, String headerDir) {
      super(headerDir);
   }

   /**
    * Headers would include each other both ways when types refer to each other, so a header
    * includes only the headers of its bases and of the enums it uses. Other types are named through
    * their typedefs, which every header that needs them repeats under a guard of their own. Enums
    * and typedefs come before the includes, since they need nothing; whichever header is read
    * first, what it includes then finds them.
    */
   @Override
   protected void emitFile(EvdatixObject file, List<EvdatixObject> types) {
      final String guard = castMacro(file) + "_H";
      beginFile(_dir + "/" + fileName(file) + ".h");
      emitLine("/* Generated from ", file.getQualifiedEvdatixType(), ". Do not edit. */");
      emitGap();
      emitLine("#ifndef ", guard);
      emitLine("#define ", guard);
      emitGap();
      emitLine("#include <glib-object.h>");
      emitGap();
      emitLine("G_BEGIN_DECLS");

      List<EvdatixObject> included = new ArrayList<EvdatixObject>();
      Set<EvdatixObject> named = new LinkedHashSet<EvdatixObject>();
      for (EvdatixObject obj : types) {
         if (isClass(obj)) {
            named.add(obj);
            included.add(parent(obj));
            for (Function function : functions(obj)) {
               for (EvdatixObject type : function.referencedTypes()) {
                  if (isWritten(type)) {
                     if (isClass(type)) {
                        named.add(type);
                     } else {
                        included.add(type);
                     }
                  }
               }
            }
         } else {
            emitEnum((emitters.model.Enum) obj);
         }
      }

      for (EvdatixObject obj : named) {
         emitTypedefs(obj);
      }
      emitGap();
      for (String header : headers(included, file)) {
         emitLine("#include ", qq(header));
      }

      for (EvdatixObject obj : types) {
         if (isClass(obj)) {
            emitMacros(obj);
            emitStructs(obj);
         }
      }
      for (EvdatixObject obj : types) {
         if (isClass(obj)) {
            emitPrototypes(obj);
         }
      }

      emitGap();
      emitLine("G_END_DECLS");
      emitGap();
      emitLine("#endif /* ", guard, " */");
      endFile();
   }

   private void emitTypedefs(EvdatixObject obj) {
      final String guard = castMacro(obj) + "_TYPEDEFS";
      emitGap();
      emitLine("#ifndef ", guard);
      emitLine("#define ", guard);
      emitLine("typedef struct _", typeName(obj), " ", typeName(obj), ";");
      emitLine("typedef struct _", typeName(obj), "Class ", typeName(obj), "Class;");
      emitLine("#endif");
   }

   /**
    * Values are named by Enum.getValueString, "COLOR_RED" for value "red" of Color.
    */
   private void emitEnum(emitters.model.Enum e) {
      emitGap();
      emitLine("typedef enum {");
      indent();
      for (String value : e.getValueList()) {
         emitLine(e.getValueString(value), ",");
      }
      unindent();
      emitLine("} ", typeName(e), ";");
      emitGap();
      emitLine("#define ", typeMacro(e), " (", symbol(e), "_get_type())");
      emitLine("GType ", symbol(e), "_get_type(void);");
   }

   private void emitMacros(EvdatixObject obj) {
      final String type = typeMacro(obj);
      final String name = typeName(obj);
      emitGap();
      emitLine("#define ", type, " (", symbol(obj), "_get_type())");
      emitLine("#define ", castMacro(obj), "(obj) (G_TYPE_CHECK_INSTANCE_CAST((obj), ", type, ", ",
               name, "))");
      emitLine("#define ", isMacro(obj), "(obj) (G_TYPE_CHECK_INSTANCE_TYPE((obj), ", type, "))");
      emitLine("#define ", castMacro(obj), "_CLASS(klass) (G_TYPE_CHECK_CLASS_CAST((klass), ", type,
               ", ", name, "Class))");
      emitLine("#define ", isMacro(obj), "_CLASS(klass) (G_TYPE_CHECK_CLASS_TYPE((klass), ", type,
               "))");
      emitLine("#define ", castMacro(obj), "_GET_CLASS(obj) (G_TYPE_INSTANCE_GET_CLASS((obj), ", type,
               ", ", name, "Class))");
   }

   /**
    * Data lives in the private struct of the source file, so the instance struct holds only the
    * base. The class struct of a managed object holds its remote functions as virtual functions.
    */
   private void emitStructs(EvdatixObject obj) {
      emitGap();
      emitLine("struct _", typeName(obj), " {");
      indent();
      emitLine(parentName(obj), " parent_instance;");
      unindent();
      emitLine("};");
      emitGap();
      emitLine("struct _", typeName(obj), "Class {");
      indent();
      emitLine(parentName(obj), "Class parent_class;");
      boolean first = true;
      for (Function function : functions(obj)) {
         if (function.isRemote()) {
            if (first) {
               emitGap();
               first = false;
            }
            String returnType = function.returnType();
            emitLine(returnType, returnType.endsWith("*") ? "" : " ", "(*", function.name(), ")(",
                     function.signature(obj), ");");
         }
      }
      unindent();
      emitLine("};");
   }

   private void emitPrototypes(EvdatixObject obj) {
      emitGap();
      emitLine("GType ", symbol(obj), "_get_type(void);");
      for (Function function : functions(obj)) {
         emitLine(declare(function.returnType(), symbol(obj) + "_" + function.name()), "(",
                  function.signature(obj), ");");
      }
   }
}
