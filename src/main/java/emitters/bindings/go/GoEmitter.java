/*
 * Generates Go source for the model's data objects, managed objects, enums and methods, writing
 * five files under the base directory: types, interfaces, enums, managed objects and method
 * invokers. emitObjects first fills the local and polymorphic type-name sets and splits the model
 * into bindings, then runs one pass per output file. Each pass opens an OutputFile and calls one
 * emit hook on every binding in a list. Bindings build their declarations in their constructors,
 * so type names are resolved against the two sets as they stand at that moment. All output goes
 * through the inherited line emitter, which holds one open file at a time.
 */
package emitters.bindings.go;

import emitters.ObjectRegistry;
import emitters.EvdatixEmitter;
import emitters.model.DataObject;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.Version;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.time.Year;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class GoEmitter extends EvdatixEmitter {
   /**
    * Reads the "namespace", "internal" and "extrabasetypes" options; _baseDir and _namespace are
    * used later as the output root and as the prefix in registered type names and SOAP element
    * annotations.
    */
   public GoEmitter(Map<String,String> emitterOptions, String baseDir) {
      _baseDir = baseDir;
      _namespace = emitterOptions.get("namespace");
      // A bare "internal" key with a null value turns internal objects on, a missing key turns
      // them off, and any other value goes through Boolean.parseBoolean, so "yes" counts as false.
      if (emitterOptions.containsKey("internal")) {
         final String emitInternal = emitterOptions.get("internal");
         if (emitInternal != null) {
            _emitInternal = Boolean.parseBoolean(emitInternal);
         } else {
            _emitInternal = true;
         }
      } else {
         _emitInternal = false;
      }

      final String extraBaseTypes = emitterOptions.get("extrabasetypes");
      if (extraBaseTypes != null) {
         // A comma-separated list such as "Foo, Bar" is split and trimmed to "Foo" and "Bar"; each
         // name must resolve in the ObjectRegistry or construction fails with "Data type not
         // found".
         for (String extraBaseType : extraBaseTypes.split(",", 0)) {
            extraBaseType = extraBaseType.trim();
            final DataObject dObj = (DataObject) ObjectRegistry.getObject(extraBaseType);
            if (dObj == null) {
               throw new RuntimeException("Data type not found: " + extraBaseType);
            }
            // Registering the name as both local and polymorphic before the binding is built makes
            // that binding emit a type alias and a Base interface for it.
            _localTypes.add(dObj.getWsdlName());
            _polymorphicTypes.add(dObj.getWsdlName());
            // These bindings go only to if.go; emitTypes never visits _extraBaseTypes, so no
            // struct is written for them.
            _extraBaseTypes.add(new DataObjectBinding(dObj, true));
         }
      }
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      // The sets and binding lists must be filled before any emit pass, because field types and
      // embedded base types are chosen from them.
      preprocessTypeInfo(objects);

      emitTypes();
      emitInterfaces();
      emitEnums();
      emitManagedObjects();
      emitMethods();
   }

   /**
    * The first loop registers every name at this level before the second loop builds bindings, so
    * the bindings at this level see all sibling names as local.
    */
   private void preprocessTypeInfo(final List<EvdatixObject> objects) {
      // Pre-populate local type map with built-in types
      _localTypes.add("void");
      _localTypes.add("bool");
      _localTypes.add("byte");
      _localTypes.add("int16");
      _localTypes.add("int32");
      _localTypes.add("int64");
      _localTypes.add("float32");
      _localTypes.add("float64");
      _localTypes.add("time.Time");
      _localTypes.add("string");

      // Construct local/polymorphic type maps
      for (final EvdatixObject obj : objects) {
         // Enums are written here too, so fields name them without the "types." prefix. The roots
         // and MethodFault have no base.
         _localTypes.add(obj.getWsdlName());
         // Any type that some object extends is polymorphic, so fields of that type are written as
         // the Base interface rather than the struct.
         if (obj.getBaseObject() != null) {
            _polymorphicTypes.add(obj.getBaseObject().getWsdlName());
         }
      }

      // All faults inherit from MethodFault, so we must add this as a base type
      _polymorphicTypes.add("MethodFault");

      // Partition objects into bindings by type
      for (final EvdatixObject obj : objects) {
         // Objects that are internal while internal output is off, or that belong to a DEV or
         // DISABLED version, get no binding, and their nested objects are not visited.
         if ((obj.isInternal() && !_emitInternal) ||
             obj.getVersion().getKind() == Version.Kind.DEV ||
             obj.getVersion().getKind() == Version.Kind.DISABLED)
         {
            continue;
         }

         switch (obj.getKind()) {
         case DataObject:
            _dataObjects.add(new DataObjectBinding((DataObject) obj, false));
            break;
         case ManagedObject:
            _managedObjects.add(new ManagedObjectBinding((ManagedObject) obj));
            break;
         case Enum:
            _enums.add(new EnumBinding((emitters.model.Enum) obj));
            break;
         }
         // Nested objects go through the same two loops, so their names are added to the sets and
         // their bindings are appended after the parent's.
         preprocessTypeInfo(new ArrayList<EvdatixObject>(obj.getNestedList()));
      }
   }

   /**
    * Managed objects come first and emit their method request and response types; data objects
    * follow with their structs. A blank line follows each binding.
    */
   private void emitTypes() {
      String[] imports = {
         "reflect",
         "time",
         "",
         "github.com/vmware/govmomi/vim25/types",
      };

      // The try-with-resources block makes sure endFile runs even if a binding throws part way
      // through.
      try (OutputFile f = new OutputFile("types/types.go", "types", imports)) {
         Stream.concat(_managedObjects.stream(), _dataObjects.stream()).forEach(b -> {
            b.emitTypes();
            emitGap();
         });
      }
   }

   private void emitInterfaces() {
      String[] imports = {
         "github.com/vmware/govmomi/vim25/types",
      };

      // Extra base types are emitted before the model's data objects, as the inline comments below
      // explain.
      try (OutputFile f = new OutputFile("types/if.go", "types", imports)) {
         // These emit no struct declarations here, only type aliases and base
         // interfaces, so they come before the objects below.
         for (final Binding b: _extraBaseTypes) {
            b.emitInterfaces();
         }

         // These have struct declarations, so we ensure they come after the extra types
         // above.
         for (final Binding b: _dataObjects) {
            b.emitInterfaces();
         }
      }
   }

   private void emitEnums() {
      String[] imports = {
         "reflect",
         "",
         "github.com/vmware/govmomi/vim25/types",
      };

      // Each enum binding writes a string-based type, its constants and a registration init.
      try (OutputFile f = new OutputFile("types/enum.go", "types", imports)) {
         for (final Binding b : _enums) {
            b.emitEnums();
         }
      }
   }

   private void emitManagedObjects() {
      String[] imports = {
         "reflect",
         "",
         "github.com/vmware/govmomi/vim25/types",
      };
      // The managed object pass writes, for each managed object, a struct holding its Self
      // reference, a Reference method and a registration init.
      try (OutputFile f = new OutputFile("mo/mo.go", "types", imports)) {
         for (final Binding b : _managedObjects) {
            b.emitManagedObjects();
         }
      }
   }

   /**
    * The types import path embeds _namespace, so the generated methods package refers to the types
    * package named after the namespace option.
    */
   private void emitMethods() {
      String[] imports = {
         "context",
         "",
         "github.com/vmware/govmomi/vim25/soap",
         "github.com/vmware/govmomi/" + _namespace + "/types",
      };

      try (OutputFile f = new OutputFile("methods/methods.go", "methods", imports)) {
         for (final Binding b : _managedObjects) {
            b.emitMethods();
         }
      }
   }

   /**
    * Ties one generated Go file to a scope: the constructor opens the file and writes the header,
    * package clause and import block, and close ends the file.
    */
   private class OutputFile implements AutoCloseable {
      public OutputFile(String filePath, String pkgName, String[] imports) {
         beginFile(_baseDir + "/" + filePath);

         emitCopyrightHeader();
         emitLine("package ", pkgName);

         emitGap();
         emitImports(imports);
      }

      @Override
      public void close() {
         endFile();
      }

      private void emitCopyrightHeader() {
         for (String line : COPYRIGHT_MESSAGE) {
            emitLine(line);
         }
      }

      /**
       * An empty string in the imports array becomes a blank line inside the block, which
       * separates the standard library group from the other imports.
       */
      private void emitImports(String[] imports) {
         if (imports != null && imports.length > 0) {
            emitLine("import (");
            indent();
            for (String pkg: imports) {
               if (pkg.length() > 0) {
                  emitLine("\"", pkg, "\"");
               } else {
                  emitGap();
               }
            }
            unindent();
            emitLine(")");
         }
         // One blank line is always written after the imports, even when there are none, so the
         // declarations that follow start apart from the header.
         emitGap();
      }
   }

   /**
    * Local names are written without the "types." prefix; anything else is taken to live in the
    * shared types package.
    */
   private boolean isLocal(String name) {
      return _localTypes.contains(name);
   }

   private boolean isPolymorphic(String name) {
      return _polymorphicTypes.contains(name);
   }

   /**
    * Computes a struct field's Go name, Go type and xml tag. Subclasses decide only the typeattr
    * and omitempty flags.
    */
   private class FieldInfo {
      protected String _name;
      protected String _typeName;
      protected String _annotation;

      /**
       * Maps a declaration's type id to the Go name used before any prefix, pointer or slice is
       * added; ENUM and DATA require decl.getObject() to be non-null.
       */
      protected String getBaseTypeName(EvdatixDecl decl) {
         final String typeName;
         switch (decl.getTypeId()) {
         case VOID:       typeName = "void"; break;
         case BOOLEAN:    typeName = "bool"; break;
         case BYTE:       // fall through
         case BINARY:     typeName = "byte"; break;
         case SHORT:      typeName = "int16"; break;
         case INT:        typeName = "int32"; break;
         case LONG:       typeName = "int64"; break;
         case FLOAT:      typeName = "float32"; break;
         case DOUBLE:     typeName = "float64"; break;
         case DATETIME:   typeName = "time.Time"; break;
         case STRING:     // fall through
         case TYPENAME:   // fall through
         case METHODNAME: // fall through
         case PROPPATH:   // fall through
         case URI:        typeName = "string"; break;
         // A managed reference whose object is local is typed with that object's name; an unknown
         // or external target falls back to ManagedObjectReference.
         case MANAGED:
            if (decl.getObject() != null && isLocal(decl.getObject().getWsdlName())) {
               typeName = decl.getObject().getWsdlName();
            } else {
               typeName = "ManagedObjectReference";
            }
            break;
         case ENUM:       // fall through
         case DATA:       typeName = decl.getObject().getWsdlName(); break;
         case ANY:        typeName = "AnyType"; break;
         default: throw new RuntimeException("Invalid type");
         }

         return typeName;
      }

      /**
       * Only optional, non-array booleans, times, managed references and data objects become
       * pointers. Optional numbers and strings stay as values, so for example an optional int
       * stays int32.
       */
      protected boolean isPointer(EvdatixDecl decl) {
         if (!decl.isOptional() || decl.isArray()) {
            return false;
         }
         switch(decl.getTypeId()) {
         case BOOLEAN:
         case DATETIME:
         case MANAGED:
         case DATA:
            return true;
         default:
            return false;
         }
      }

      /**
       * A declaration is polymorphic when its object has descendents; ManagedObjectReference and
       * KeyValue are always emitted as concrete types even then.
       */
      protected boolean isBase(String baseTypeName, EvdatixDecl decl) {
         if (decl.getObject() == null || decl.getObject().getDescendents().isEmpty()) {
            return false;
         }

         if (baseTypeName.equals("ManagedObjectReference") || baseTypeName.equals("KeyValue")) {
            return false;
         }

         return true;
      }

      /**
       * The base class only throws here. Every FieldInfo built from a EvdatixDecl must come from a
       * subclass that overrides this and hasOmitEmpty, or the constructor fails.
       */
      boolean hasTypeAttr(String baseType, EvdatixDecl decl, boolean isArray, boolean isBase) {
         throw new RuntimeException("hasTypeAttr is not implemented");
      }

      boolean hasOmitEmpty(String baseType, EvdatixDecl decl, boolean isArray, boolean isBase) {
         throw new RuntimeException("hasOmitEmpty is not implemented");
      }

      /**
       * The capitalized name becomes the Go field name, which makes the field exported.
       */
      protected FieldInfo(String name) {
         _name = capitalize(name);
      }

      protected FieldInfo(String name, String typeName, String annotation) {
         this(name);
         _typeName = typeName;
         _annotation = annotation;
      }

      /**
       * The subclass hooks hasTypeAttr and hasOmitEmpty run inside this super constructor, before
       * the subclass's own fields are set, so overrides must depend only on their arguments and
       * the enclosing emitter.
       */
      protected FieldInfo(String name, String wsdlName, EvdatixDecl decl) {
         this(name);
         String baseTypeName = getBaseTypeName(decl);
         boolean isPointer = isPointer(decl);
         // BINARY counts as an array, so its "byte" base becomes "[]byte".
         boolean isArray = decl.isArray() || decl.getTypeId() == EvdatixDecl.TypeId.BINARY;
         boolean isBase = isBase(baseTypeName, decl);
         boolean isExternal = !GoEmitter.this.isLocal(baseTypeName);

         // For an optional data field of type Foo, where Foo is external and not polymorphic, this
         // builds "types.Foo" and the pointer step then makes it "*types.Foo". If Foo is local and
         // polymorphic, the field gets the Base interface name "BaseFoo".
         String typeName = (isExternal ? "types." : "") + (isBase ? "Base" : "") + baseTypeName;
         // Base interfaces are never given a pointer; an array of a polymorphic Foo becomes
         // "[]BaseFoo", because isPointer is always false for arrays.
         if (isPointer && !isBase) {
            typeName = '*' + typeName;
         } else if (isArray) {
            typeName = "[]" + typeName;
         }
         _typeName = typeName;

         // With wsdl name "template", omitempty and typeattr set, the tag becomes
         // `xml:"template,omitempty,typeattr"`.
         boolean hasTypeAttr = hasTypeAttr(baseTypeName, decl, isArray, isBase);
         boolean hasOmitEmpty = hasOmitEmpty(baseTypeName, decl, isArray, isBase);

         // E.g., `xml:"template,omitempty"`
         _annotation = "`xml:\"" + wsdlName +
            (hasOmitEmpty ? ",omitempty" : "") +
            (hasTypeAttr ? ",typeattr" : "") + "\"`";
      }

      public String getName() { return _name; }
      public String getTypeName() { return _typeName; }
      public String getAnnotation() { return _annotation; }
   }

   /**
    * Property fields use the property name as both the Go name (capitalized) and the xml element
    * name.
    */
   class DataFieldInfo extends FieldInfo {
      public DataFieldInfo(Property prop) {
         super(prop.getName(), prop.getName(), prop.getDecl());
      }

      @Override
      boolean hasTypeAttr(String baseType, EvdatixDecl decl, boolean isArray, boolean isBase) {
         // Polymorphic fields carry typeattr so that the concrete type travels with the value.
         boolean hasTypeAttr = isBase;

         // Managed references also get typeattr when the target object is unknown, or when it has
         // descendents and is not local.
         if (decl.getTypeId() == EvdatixDecl.TypeId.MANAGED) {
            if (decl.getObject() == null) {
               hasTypeAttr = true;
            } else if (!decl.getObject().getDescendents().isEmpty() &&
                       !isLocal(decl.getObject().getWsdlName()))
            {
               hasTypeAttr = true;
            }
         }

         return hasTypeAttr;
      }

      @Override
      boolean hasOmitEmpty(String baseType, EvdatixDecl decl, boolean isArray, boolean isBase) {
         boolean isOmitEmpty = false;
         // Arrays and most scalars follow the optional flag; booleans and times never get
         // omitempty, so a false value or a zero time is still written.
         if (isArray) {
            isOmitEmpty = decl.isOptional();
         } else if (decl.isBoolean() || decl.getTypeId() == EvdatixDecl.TypeId.DATETIME) {
            isOmitEmpty = false;
         } else {
            isOmitEmpty = decl.isOptional();
         }
         return isOmitEmpty;
      }
   }

   /**
    * The Go field is named Returnval and the xml element is named returnval.
    */
   class ResultFieldInfo extends FieldInfo {
      public ResultFieldInfo(Method method) {
         // A task operation answers with the task, as in the other bindings.
         super("Returnval", "returnval", method.isTask() && Method.taskReturnDecl() != null
            ? Method.taskReturnDecl() : method.getReturnDecl());
      }

      /**
       * Only polymorphic results carry typeattr; managed results do not get the extra rule that
       * data fields use.
       */
      @Override
      boolean hasTypeAttr(String baseType, EvdatixDecl decl, boolean isArray, boolean isBase) {
         return isBase;
      }

      @Override
      boolean hasOmitEmpty(String baseType, EvdatixDecl decl, boolean isArray, boolean isBase) {
         boolean isOmitEmpty = false;
         // Array results always get omitempty, even when the declaration is required.
         if (isArray) {
            isOmitEmpty = true;
         } else if (decl.isData() && !isBase) {
            isOmitEmpty = decl.isOptional();
         } else if (decl.isManaged() || decl.isBoolean() || decl.getTypeId() == EvdatixDecl.TypeId.DATETIME) {
            isOmitEmpty = decl.isOptional();
         }
         return isOmitEmpty;
      }
   }

   /**
    * Request parameters never carry typeattr, and their omitempty rule matches the one for data
    * properties.
    */
   class RequestFieldInfo extends FieldInfo {
      public RequestFieldInfo(Parameter param) {
         super(param.getName(), param.getName(), param.getDecl());
      }

      @Override
      boolean hasTypeAttr(String baseType, EvdatixDecl decl, boolean isArray, boolean isBase) {
         return false;
      }

      @Override
      boolean hasOmitEmpty(String baseType, EvdatixDecl decl, boolean isArray, boolean isBase) {
         boolean isOmitEmpty = false;
         if (isArray) {
            isOmitEmpty = decl.isOptional();
         } else if (decl.isBoolean() || decl.getTypeId() == EvdatixDecl.TypeId.DATETIME) {
            isOmitEmpty = false;
         } else {
            isOmitEmpty = decl.isOptional();
         }
         return isOmitEmpty;
      }
   }

   /**
    * Every request struct starts with this field, which holds the reference to the target object
    * and is serialized as the "_this" element.
    */
   class ThisFieldInfo extends FieldInfo {
      public ThisFieldInfo() {
         super("This", "types.ManagedObjectReference", "`xml:\"_this\"`");
      }
   }

   /**
    * The empty annotation leaves this field with no xml tag.
    */
   class SelfFieldInfo extends FieldInfo {
      public SelfFieldInfo() {
         super("Self", "types.ManagedObjectReference", "");
      }
   }

   /**
    * Each declaration writes itself to the file the enclosing emitter currently has open.
    */
   private interface Declaration {
      void emit();
   }

   private class TypeAlias implements Declaration {
      private final String _alias;
      private final String _name;

      public TypeAlias(String alias, String name) {
         _alias = alias;
         _name = name;
      }

      public void emit() {
         emitLine("type ", _alias, " ", _name);
      }
   }

   private class TypeInfoInit implements Declaration {
      private final String _name;

      public TypeInfoInit(String name) {
         _name = name;
      }

      public void emit() {
         // With namespace "ns" and name Foo, the emitted line is types.Add("ns:Foo",
         // reflect.TypeOf((*Foo)(nil)).Elem()); without a namespace the key is just "Foo".
         final String namespacePrefix = _namespace != null ? _namespace + ":" : "";
         emitLine("func init() {");
         indent();
         emitLine(
            "types.Add(\"", namespacePrefix, _name,
            "\", reflect.TypeOf((*", _name, ")(nil)).Elem())");
         unindent();
         emitLine("}");
      }
   }

   class StructField implements Declaration {
      private String _name;
      private String _type;
      private String _annotation;

      protected StructField(FieldInfo fieldInfo) {
         _name = fieldInfo.getName();
         _type = fieldInfo.getTypeName();
         _annotation = fieldInfo.getAnnotation();
      }

      public void emit() {
         // Writes one Go struct line in the form name, type, tag.
         emitLine(_name, " ", _type, " ", _annotation);
      }
   }

   private class Struct implements Declaration {
      private final String _name;
      private final String _baseType;

      public Struct(String name) {
         _name = name;
         _baseType = null;
      }

      public Struct(String name, String baseType) {
         _name = name;
         _baseType = baseType;
      }

      void addField(StructField field) {
         _fields.add(field);
      }

      public void emit() {
         emitLine("type ", _name, " struct {");
         indent();

         // The base type is written as an embedded field, so the generated struct gains the base's
         // fields and methods through Go embedding.
         if (_baseType != null) {
            emitLine(_baseType);
            emitGap();
         }

         for (final StructField field : _fields) {
            field.emit();
         }

         unindent();
         emitLine("}");
      }

      /**
       * The field list is created with the instance, so addField may be called right after either
       * constructor.
       */
      private final ArrayList<StructField> _fields = new ArrayList<StructField>();
   }

   class BaseInterface implements Declaration {
      private final String _name;

      public BaseInterface(DataObject dObj) {
         _name = dObj.getWsdlName();
      }

      @Override
      public void emit() {
         // Any struct that embeds Foo inherits GetFoo through embedding and therefore satisfies
         // BaseFoo; fields typed BaseFoo can hold Foo or any of its descendents.
         emitLine("func (b *", _name, ") Get", _name, "() *", _name, " { return b }");
         emitGap();
         emitLine("type Base", _name, " interface {");
         indent();
         emitLine("Get", _name, "() *", _name);
         unindent();
         emitLine("}");
      }
   }

   class ReferenceMethod implements Declaration {
      private final String _name;

      public ReferenceMethod(ManagedObject mObj) {
         _name = mObj.getWsdlName();
      }

      @Override
      public void emit() {
         // The value receiver lets both the managed object struct and a pointer to it satisfy a
         // method set that needs Reference.
         emitLine("func (m ", _name, ") Reference() types.ManagedObjectReference {");
         indent();
         emitLine("return m.Self");
         unindent();
         emitLine("}");
      }
   }

   class FaultAccessor implements Declaration {
      private final String _name;

      public FaultAccessor(Method method) {
         _name = method.getWsdlName();
      }

      @Override
      public void emit() {
         emitGap();
         // Exposes the Fault_ field of the body struct that MethodBinding builds under the same
         // name.
         emitLine("func (b *", _name, "Body) Fault() *soap.Fault ", "{ return b.Fault_ }");
      }
   }

   class MethodInvoker implements Declaration {
      private final String _name;

      public MethodInvoker(Method method) {
         _name = method.getWsdlName();
      }

      @Override
      public void emit() {
         emitGap();
         // For method Foo the generated function wraps req in a FooBody, calls RoundTrip with the
         // request and response bodies, and returns the error or whatever resBody.Res holds.
         emitLine(
            "func ", _name, "(ctx context.Context, r soap.RoundTripper,",
            " req *types.", _name, ") (*types.", _name, "Response, error) {");
         indent();

         emitLine("var reqBody, resBody ", _name, "Body");
         emitGap();

         emitLine("reqBody.Req = req");
         emitGap();

         emitLine("if err := r.RoundTrip(ctx, &reqBody, &resBody); err != nil {");
         indent();
         emitLine("return nil, err");
         unindent();
         emitLine("}");
         emitGap();

         emitLine("return resBody.Res, nil");
         unindent();
         emitLine("}");
      }
   }

   class EnumConstants implements Declaration {
      private String _enumType;
      private List<String> _values;

      public EnumConstants(emitters.model.Enum e) {
         _enumType = e.getWsdlName();
         _values = e.getValueList();
      }

      @Override
      public void emit() {
         emitLine("const (");
         indent();
         for (final String val: _values) {
            emitValue(val);
         }
         unindent();
         emitLine(")");
      }

      /**
       * Each constant name joins the type name and the value: type Foo with value "bar" gives
       * Foobar = Foo("bar").
       */
      private void emitValue(String val) {
         emitLine(
            _enumType, val, " = ",
            _enumType, "(\"", val, "\")");
      }
   }

   /**
    * The empty hooks let every emit pass call its method on all bindings; each subclass overrides
    * only the passes it writes to.
    */
   private class Binding {
      private final String _wsdlName;

      public Binding(EvdatixApi obj) {
         _wsdlName = obj.getWsdlName();
      }

      public void emitTypes() {}

      public void emitInterfaces() {}

      public void emitEnums() {}

      public void emitManagedObjects() {}

      public void emitMethods() {}

      public String getWsdlName() { return _wsdlName; }
   }

   private class DataObjectBinding extends Binding {
      private final Struct _struct;
      private final TypeInfoInit _structTypeInfo;
      private final TypeAlias _externalTypeAlias;
      private final BaseInterface _baseIf;

      public DataObjectBinding(DataObject dObj, boolean isExternal) {
         super(dObj);

         // The base struct is embedded under its bare name if it is local, and otherwise as
         // "types." plus the name.
         final EvdatixObject baseObj = dObj.getBaseObject();
         if (baseObj != null) {
            String baseType = baseObj.getWsdlName();
            if (!isLocal(baseType)) {
               baseType = "types." + baseType;
            }
            _struct = new Struct(dObj.getWsdlName(), baseType);
         } else {
            _struct = new Struct(dObj.getWsdlName());
         }

         // Only the object's own properties become fields; inherited ones come through the
         // embedded base.
         for (final Property prop : dObj.getPropertyList()) {
            _struct.addField(new StructField(new DataFieldInfo(prop)));
         }

         _structTypeInfo = new TypeInfoInit(dObj.getWsdlName());
         // Polymorphic types get a Base interface. An external one also gets "type Foo types.Foo",
         // so Foo is declared in this package for its GetFoo method to attach to.
         if (isPolymorphic(getWsdlName())) {
            if (isExternal) {
               _externalTypeAlias = new TypeAlias(getWsdlName(), "types." + getWsdlName());
            } else {
               _externalTypeAlias = null;
            }
            _baseIf = new BaseInterface(dObj);
         } else {
            _baseIf = null;
            _externalTypeAlias = null;
         }
      }

      @Override
      public void emitTypes() {
         _struct.emit();
         emitGap();
         _structTypeInfo.emit();
      }

      @Override
      public void emitInterfaces() {
         if (_externalTypeAlias != null) {
            emitGap();
            _externalTypeAlias.emit();
         }
         if (_baseIf != null) {
            emitGap();
            _baseIf.emit();
         }
      }
   }

   private class MethodBinding extends Binding {
      private final TypeAlias _requestTypeAlias;
      private final TypeInfoInit _aliasTypeInfo;
      private final Struct _requestStruct;
      private final TypeInfoInit _requestStrucTypeInfo;
      private final Struct _responseStruct;
      private final Struct _bodyStruct;
      private final FaultAccessor _faultAccessor;
      private final MethodInvoker _methodInvoker;

      public MethodBinding(Method method) {
         super(method);
         final String name = method.getWsdlName();
         // For method Foo the request struct is named FooRequestType, "type Foo FooRequestType"
         // declares Foo from it, and both names are registered.
         final String requestTypeName = name + "RequestType";

         _requestTypeAlias = new TypeAlias(name, requestTypeName);

         _aliasTypeInfo = new TypeInfoInit(name);

         _requestStruct = new Struct(requestTypeName);
         _requestStruct.addField(new StructField(new ThisFieldInfo()));
         // Parameters from DEV or DISABLED versions are left out of the request struct.
         for (final Parameter p : method.getParameterList()) {
            if (p.getVersion().getKind() != Version.Kind.DEV && p.getVersion().getKind() != Version.Kind.DISABLED) {
               _requestStruct.addField(new StructField(new RequestFieldInfo(p)));
            }
         }

         _requestStrucTypeInfo = new TypeInfoInit(requestTypeName);

         _responseStruct = new Struct(name + "Response");
         // A void method gets an empty FooResponse struct, so the invoker's return type exists in
         // every case.
         if (!method.getReturnDecl().isVoid()) {
            _responseStruct.addField(new StructField(new ResultFieldInfo(method)));
         }

         // With namespace "ns", the request tag becomes `xml:"urn:ns Foo,omitempty"`, placing the
         // element in that namespace.
         final String namespaceUrn = _namespace != null ? "urn:" + _namespace + " " : "";
         final String reqAnnotation = "`xml:\"" + namespaceUrn + name + ",omitempty\"`";
         final String resAnnotation = "`xml:\"" + namespaceUrn + name + "Response,omitempty\"`";
         final String faultAnnotation = "`xml:\"" + "http://schemas.xmlsoap.org/soap/envelope/ Fault,omitempty\"`";

         // The body struct is what RoundTrip receives: Req carries the outgoing request, while Res
         // and Fault_ are matched against the response and the SOAP envelope Fault element.
         _bodyStruct = new Struct(name + "Body");
         _bodyStruct.addField(new StructField(new FieldInfo(
            "Req", "*types." + name, reqAnnotation)));
         _bodyStruct.addField(new StructField(new FieldInfo(
            "Res", "*types." + name + "Response", resAnnotation)));
         _bodyStruct.addField(new StructField(new FieldInfo(
            "Fault_", "*soap.Fault", faultAnnotation)));

         _faultAccessor = new FaultAccessor(method);
         _methodInvoker = new MethodInvoker(method);
      }

      @Override
      public void emitTypes() {
         _requestTypeAlias.emit();
         emitGap();
         _aliasTypeInfo.emit();
         emitGap();
         _requestStruct.emit();
         emitGap();
         _requestStrucTypeInfo.emit();
         emitGap();
         _responseStruct.emit();
      }

      @Override
      public void emitMethods() {
         emitGap();
         _bodyStruct.emit();
         emitGap();
         _faultAccessor.emit();
         emitGap();
         _methodInvoker.emit();
      }
   }

   private class ManagedObjectBinding extends Binding {
      private final ArrayList<MethodBinding> _methods;
      private final Struct _moStruct;
      private final ReferenceMethod _moReferenceMethod;
      private final TypeInfoInit _moStructTypeInfo;

      public ManagedObjectBinding(ManagedObject mObj) {
         super(mObj);

         _methods = new ArrayList<MethodBinding>(mObj.getMethodList().size());

         // Methods are filtered the same way as objects: internal methods while internal output is
         // off, and DEV or DISABLED methods, are skipped.
         for (Method method : mObj.getMethodList()) {
            if ((method.isInternal() && !_emitInternal) ||
                 method.getVersion().getKind() == Version.Kind.DEV ||
                 method.getVersion().getKind() == Version.Kind.DISABLED)
            {
               continue;
            }
            _methods.add(new MethodBinding(method));
         }

         _moStruct = new Struct(getWsdlName());
         _moStruct.addField(new StructField(new SelfFieldInfo()));

         _moReferenceMethod = new ReferenceMethod(mObj);
         _moStructTypeInfo = new TypeInfoInit(getWsdlName());
      }

      @Override
      public void emitTypes() {
         // Blank lines go between methods, not before the first one; a managed object with no kept
         // methods writes nothing to types.go.
         boolean isFirst = true;
         for (final MethodBinding method : _methods) {
            if (!isFirst) {
               emitGap();
            }
            isFirst = false;

            method.emitTypes();
         }
      }

      @Override
      public void emitManagedObjects() {
         // Writes the managed object's struct, its Reference method and its registration into
         // mo.go.
         emitGap();
         _moStruct.emit();
         emitGap();
         _moReferenceMethod.emit();
         emitGap();
         _moStructTypeInfo.emit();
      }

      @Override
      public void emitMethods() {
         // Writes each method's body struct, fault accessor and invoker into methods.go.
         for (final MethodBinding method : _methods) {
            method.emitMethods();
         }
      }
   }

   private class EnumBinding extends Binding {
      private TypeAlias _alias;
      private EnumConstants _constants;
      private TypeInfoInit _aliasTypeInfo;

      public EnumBinding(emitters.model.Enum e) {
         super(e);
         // Enums become string-based Go types, so each constant is a typed string holding the enum
         // value.
         _alias = new TypeAlias(e.getWsdlName(), "string");
         _constants = new EnumConstants(e);
         _aliasTypeInfo = new TypeInfoInit(e.getWsdlName());
      }

      @Override
      public void emitEnums() {
         emitGap();
         _alias.emit();

         emitGap();
         _constants.emit();

         emitGap();
         _aliasTypeInfo.emit();
      }
   }

   /**
    * Holds the names written without the "types." prefix: built-ins, every model object that was
    * visited, and the extra base types.
    */
   private final HashSet<String> _localTypes = new HashSet<String>();
   /**
    * Holds the names that are emitted as Base interfaces and tagged with typeattr in fields.
    */
   private final HashSet<String> _polymorphicTypes = new HashSet<String>();
   /**
    * These binding lists are filled in model order, and each emit pass writes them out in that
    * order.
    */
   private final ArrayList<Binding> _dataObjects = new ArrayList<Binding>();
   private final ArrayList<Binding> _managedObjects = new ArrayList<Binding>();
   private final ArrayList<Binding> _enums = new ArrayList<Binding>();
   private final ArrayList<Binding> _extraBaseTypes = new ArrayList<Binding>();

   private final String _baseDir;
   private final String _namespace;
   private final boolean _emitInternal;
   /**
    * Year.now() is read once, when the class loads; the trailing empty string leaves a blank line
    * after the header comment.
    */
   private static final String[] COPYRIGHT_MESSAGE = {
      "/*",
      "Copyright (c) " + Year.now() + " Example Corp. All Rights Reserved.",
      "Licensed under the Apache License, Version 2.0 (the \"License\");",
      "you may not use this file except in compliance with the License.",
      "You may obtain a copy of the License at",
      "    http://www.apache.org/licenses/LICENSE-2.0",
      "Unless required by applicable law or agreed to in writing, software",
      "distributed under the License is distributed on an \"AS IS\" BASIS,",
      "WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.",
      "See the License for the specific language governing permissions and",
      "limitations under the License.",
      "*/",
      "",
   };
}
