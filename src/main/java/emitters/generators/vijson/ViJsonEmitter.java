/*
 * Builds the synthetic data types that VI/JSON emitters share and provides filtering and link
 * rewriting on top of the model registry. The constructor reads the target version, creates the
 * root "Any" type with a `_typeName` discriminator, and makes it the base of every registered data
 * object that has none. Helper methods then build boxed primitive, enum and array types, a
 * ManagedObjectReference type and per-method parameter types, all based on "Any". Javadoc `{@link`
 * and `@see` references are resolved against the registry and formatted through the subclass's
 * `getLink`. `_targetVersion` is static, so each constructor call replaces the version that the
 * static `shouldEmit` checks use.
 */
package emitters.generators.vijson;

import com.sun.source.util.DocTreePath;

import emitters.ObjectRegistry;
import emitters.Utils;
import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.doc.JavadocLinkResolver.LinkContext;
import emitters.lists.CoreObjects;
import emitters.lists.ObjectSet;
import emitters.model.DataObject;
import emitters.model.DataProperty;
import emitters.model.Entity;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Version;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.wsdl.BaseXMLGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Base class for the VI/JSON emitters */
public abstract class ViJsonEmitter extends EvdatixEmitter {
   private static final String AT_LINK = "{@link ";
   private static final String AT_LINK_TERMINATORS = " #}\n";
   private static final String AT_SEE = "@see ";
   private static final String AT_SEE_TERMINATORS = " #)\n";
   protected final String _path;
   /**
    * Static and written by every constructor, so the static `shouldEmit` methods see the version
    * of the most recently built emitter; it stays null until one is built.
    */
   protected static Version _targetVersion;
   /**
    * Filled on first use by getInAnyPlaceholder and reused afterwards.
    */
   private String _InAnyPlaceholder;
   protected final DataObject _Any;
   /**
    * Parameter box types keyed by "containerJsonName.methodName", so each method gets one shared
    * box however often it is registered.
    */
   protected final Map<String, DataObject> _methodParams;

   protected static final String AUTHN_HEADER = "vmware-api-session-id";

   // Basic naming conventions
   protected static final String CORE_NAMESPACE = "core";
   protected static final String CORE_PACKAGE = CORE_NAMESPACE + ".";
   protected static final String ANY_SCHEMA_NAME = "Any";
   protected static final String MOREF_SCHEMA_NAME = "ManagedObjectReference";
   protected static final String MOREF_VALUE_DOC = "A unique identifier (within this vCenter Server instance) " +
                                                   "for a specific managed object such as `group-d1` or `vm-015` or `ServiceInstance`.";
   protected static final String MOID_PARAM_NAME = "moId";
   protected static final String MOID_PARAM_SCHEMA_NAME = "moId";

   // Naming convention for properties, parameters, and suffixes
   protected static final String DISCRIMINATOR = "_typeName";
   protected static final String PRIMITIVE_PREFIX = "Primitive";
   protected static final String ARRAY_WIRE_PREFIX = "ArrayOf";
   protected static final String ARRAY_SUFFIX = ".array";
   protected static final String ENUM_SUFFIX = ".enum";
   protected static final String PARAMS_SUFFIX = ".params";

   /** .ctor. Initializes this object. */
   protected ViJsonEmitter(String path) {
      _path = path;

      // Any target version whose kind is DISABLED stops construction with an exception.
      _targetVersion = Versions.getTargetVersion();
      if (_targetVersion.getKind() == Version.Kind.DISABLED) {
         throw new RuntimeException("The \"maturity\" parameter is mandatory");
      }

      // "Any" has to exist before setDefaultBase runs, since it is the base it hands out.
      _Any = createAnyType();
      setDefaultBase(_Any);
      _methodParams = new HashMap<>();
   }

   /** Creates the "Any" type */
   private DataObject createAnyType() {
      // The root type has the root version and a single string property, the discriminator.
      var rawAny = new DummyRawObject(ANY_SCHEMA_NAME,
                                      "The base of all data types. Not to be used directly on the wire.");
      var Any = new DataObject(rawAny, null);
      Any.setVersion(Version._root);
      var stringDecl = new EvdatixDecl(EvdatixDecl.TypeId.STRING);
      var desc = "The type discriminator. Refers to the name of a valid data object type.";
      addDataProperty(Any, DISCRIMINATOR, stringDecl, null, desc, null);
      return Any;
   }

   /**
    * Creates an artificial style ManagedObjectReference type.
    * @param moTypes -- The list of Managed Object types, or null
    * @param typePropertyIsEnum -- Whether to define `type` as an enum or a string
    * @return -- The DataObject describing MoRef
    */
   protected DataObject createMoRef(emitters.model.Enum moTypes, boolean typePropertyIsEnum) {
      String description
         = "The ManagedObjectReference data object type is a special-purpose data object. "                                +
         "Commonly referred to as simply a \"reference\", \"MoRef\", \"MOR\", or other variations "                     +
         "of this theme, instances of managed object references contain data that identifies "                             +
         "specific server-side managed objects. Managed object references are typically one "                               +
         "of the return types from a method invocation.\n\n"                                                                +
         "Managed object references are client application references to server-side managed "                               +
         "objects. The client application uses ManagedObjectReference objects when it invokes "                             +
         "operations on a server. A ManagedObjectReference is guaranteed to be unique and "                                 +
         "persistent during an object's lifetime. The reference persists after an object has "                              +
         "moved within the inventory, across sessions, and across server restarts. If you "                                 +
         "remove an object, for example, a virtual machine, from the inventory, and then put "                              +
         "it back, the reference changes.";
      var rawMoRef = new DummyRawObject(MOREF_SCHEMA_NAME, description);
      DataObject moRef = new DataObject(rawMoRef, null);
      moRef.setVersion(Version._root);
      // Like the boxed helper types, MoRef derives from "Any".
      moRef.setBaseObject(_Any);

      var stringDecl = new EvdatixDecl(EvdatixDecl.TypeId.STRING);

      // Three cases: with no moTypes, `type` is a plain string; with moTypes and
      // typePropertyIsEnum, it is typed as that enum; otherwise it stays a string whose
      // description links to the enum.
      EvdatixDecl moTypesDecl = stringDecl;
      String typeDescription = "The name of the Managed Object type this ManagedObjectReference refers to.";
      if (moTypes != null) {
         if (typePropertyIsEnum) {
            moTypesDecl = new EvdatixDecl(EvdatixDecl.TypeId.ENUM, moTypes);
         } else {
            typeDescription
               += " See " + getLink(moTypes, LinkContext.DATA_OBJECT) + " for a list of possible values.";
         }
      }
      addDataProperty(moRef, "type", moTypesDecl, null, typeDescription, null);
      addDataProperty(moRef, "value", stringDecl, null, MOREF_VALUE_DOC, null);

      return moRef;
   }

   /** Makes sure that every DataObject definition has a non-null base. */
   private static void setDefaultBase(DataObject defaultBase) {
      // Only data objects with a null base are changed, and existing bases are kept. Objects
      // registered after this loop are not touched.
      for (EvdatixObject object : ObjectRegistry.getAllObjects()) {
         if (object.getKind() != EvdatixObject.Kind.DataObject) {
            continue;
         }

         DataObject dataObject = (DataObject)object;
         if (dataObject.getBaseObject() == null) {
            dataObject.setBaseObject(defaultBase);
         }
      }
   }

   /** Creates the DataObject that boxes the parameters of a method */
   private DataObject createParamsType(Method method, String comment) {
      // The box is named after the method's non-task WSDL name with "RequestType" appended.
      var paramsType = createHelperType(BaseXMLGenerator.getNonTaskWsdlName(method.getWsdlName())
                                        + "RequestType", comment);
      paramsType.setVersion(method.getVersion());

      // Each parameter becomes a property in list order, carrying over its name, declaration,
      // privilege id, version and documentation supplier.
      for (Parameter parameter : method.getParameterList()) {
         DataProperty dataProperty =
            new DataProperty(paramsType, parameter.getName(), null, parameter.getDecl(),
                             false, parameter.getPrivilegeId(), parameter.getVersion(), null, -1,
                             parameter.getDocSupplier());
         paramsType.addProperty(dataProperty);
      }
      return paramsType;
   }

   /** Creates a helper data object that is not in EVDATIX. */
   private DataObject createHelperType(String name, String comment) {
      var rawHelper = new DummyRawObject(name, comment);
      return new DataObject(rawHelper, null);
   }

   /**
    * Pairs a boxed single-value type with the boxed array type of the same element.
    */
   protected class BoxedPair {
      final DataObject _boxedObject;
      final DataObject _boxedArray;

      BoxedPair(DataObject boxedObject, DataObject boxedArray) {
         _boxedObject = boxedObject;
         _boxedArray = boxedArray;
      }
   }

   /**
    * For the "Int" entry this yields "PrimitiveInt" holding an INT `_value` and "ArrayOfInt". The
    * array has no referenced object, so its description links to the single box instead.
    */
   protected BoxedPair createBoxedPrimitive(Primitive primitive) {
      String typeName = primitive.typeName;
      String comment = "A boxed " + primitive.typeName + " primitive" + getInAnyPlaceholder();
      DataObject boxedPrimitive = createHelperType(PRIMITIVE_PREFIX + typeName, comment);

      EvdatixDecl primitiveDecl = new EvdatixDecl(primitive.typeId);
      initBoxedType(boxedPrimitive, primitiveDecl);

      DataObject boxedPrimitiveArray = createBoxedArray(primitive.typeId, null, typeName, boxedPrimitive);
      return new BoxedPair(boxedPrimitive, boxedPrimitiveArray);
   }

   /**
    * The single box takes the enum's JSON name, and the array is named "ArrayOf" plus that same
    * name.
    */
   protected BoxedPair createBoxedEnum(emitters.model.Enum enum_) {
      String comment = "A boxed " + getLink(enum_, LinkContext.DATA_OBJECT) + getInAnyPlaceholder();
      DataObject boxedEnum = createHelperType(enum_.getJsonName(), comment);

      EvdatixDecl enumDecl = new EvdatixDecl(EvdatixDecl.TypeId.ENUM, enum_);
      initBoxedType(boxedEnum, enumDecl);

      return new BoxedPair(boxedEnum, createBoxedArray(EvdatixDecl.TypeId.ENUM, enum_));
   }

   protected DataObject createBoxedArray(DataObject dataObject) {
      return createBoxedArray(EvdatixDecl.TypeId.DATA, dataObject);
   }

   /**
    * Creates a boxed array of the input type, named after the referenced object.
    * @param typeId -- The type id of the array elements
    * @param object -- The object being referenced within the array
    * @return The boxed array type
    */
   protected DataObject createBoxedArray(EvdatixDecl.TypeId typeId, EvdatixObject object) {
      // The object must be non-null here, since its JSON name forms the array's name.
      return createBoxedArray(typeId, object, object.getJsonName(), null);
   }

   protected DataObject createBoxedArray(EvdatixDecl.TypeId typeId, EvdatixObject object, String name, EvdatixApi linkElement) {
      // When no object is referenced, as for primitive arrays, the description links to
      // linkElement instead.
      String comment = "A boxed array of "
                       + getLink(object == null ? linkElement : object, LinkContext.DATA_OBJECT)
                       + getInAnyPlaceholder();

      DataObject boxedArray = createHelperType(ARRAY_WIRE_PREFIX + name, comment);
      EvdatixDecl arrayDecl = new EvdatixDecl(typeId, object);
      // The declaration is marked as an array before it becomes the `_value` property.
      arrayDecl.setArray();
      initBoxedType(boxedArray, arrayDecl);

      return boxedArray;
   }

   private void initBoxedType(DataObject boxedType, EvdatixDecl decl) {
      // A box takes the version of the type it wraps, or the root version when the declaration
      // names no object.
      boxedType.setVersion(getVersion(decl));
      boxedType.setBaseObject(_Any);
      addDataProperty(boxedType, "_value", decl);
   }

   private static void addDataProperty(EvdatixObject container, String name, EvdatixDecl decl) {
      addDataProperty(container, name, decl, null, null, null);
   }

   private static void addDataProperty(EvdatixObject container, String name, EvdatixDecl decl,
                                       Supplier<DocTreePath> documentation, String comment, String privilege) {
      DataProperty dataProperty = new DataProperty(container, name, null, decl, false, privilege,
                                                   getVersion(decl), comment, -1, documentation);
      container.addProperty(dataProperty);
   }

   /**
    * Version of the object a declaration references, with the root version for primitives that
    * reference none.
    */
   private static Version getVersion(EvdatixDecl decl) {
      EvdatixObject object = decl.getObject();
      return (object != null) ? object.getVersion() : Version._root;
   }

   // Determines whether a type belongs in the output based on e.g. the target version
   /**
    * Filters out Apis that should not be emitted.
    * @param evdatixApi -- The EvdatixApi to check
    * @return whether the element should be emitted
    */
   protected static boolean shouldEmit(EvdatixApi evdatixApi) {
      // Internal elements are dropped before any version check.
      if (evdatixApi.isInternal()) {
         return false;
      }

      if (!shouldEmit((Entity)evdatixApi)) {
         return false;
      }

      return true;
   }

   /**
    * Recursive: the element's own version must pass, and then each enclosing container up the
    * chain must pass too, so a member inside a container that fails the version check is dropped
    * even if its own version passes.
    */
   protected static boolean shouldEmit(Entity versioned) {
      if (!shouldEmit(versioned.getVersion())) {
         return false;
      }

      if (versioned instanceof EvdatixObject obj) {
         var container = obj.getContainer();
         if (container != null) {
            return shouldEmit((Entity)container);
         }
      }

      return true;
   }

   private static boolean shouldEmit(Version version) {
      // The element is kept only when the target version's isAncestor accepts the element's
      // version.
      return _targetVersion.isAncestor(version);
   }

   /** Registers the parameters of a given method, and returns the corresponding DataObject, or null if it has none */
   protected DataObject registerMethodParams(Method method) {
      List<Parameter> parameters = method.getParameterList();
      // Methods without parameters get no box, and nothing is cached for them.
      if (parameters.isEmpty()) {
         return null;
      }
      String comment = "The parameters of " + getLink(method, LinkContext.METHOD_PARAMS) + ".";
      // For a container whose JSON name is "Folder" and a method named "createVm", the key is
      // "Folder.createVm".
      String id = method.getContainer().getJsonName() + "." + method.getName();

      // On a repeat call the cached box is returned, along with the comment built on the first
      // call.
      return _methodParams.computeIfAbsent(id, m -> createParamsType(method, comment));
   }

   /** Update the javadoc to link to OpenAPI entities */
   protected String updateJavadocLinks(String comment, EvdatixObject context) {
      // A null comment passes through unchanged.
      if (comment == null) {
         return null;
      }

      // `{@link` references are rewritten first and `@see` references second, each pass scanning
      // the result of the one before.
      comment = updateLinks(comment, context, AT_LINK, AT_LINK_TERMINATORS);
      comment = updateLinks(comment, context, AT_SEE, AT_SEE_TERMINATORS);
      return comment;
   }

   private String updateLinks(String comment, EvdatixObject context, String prefix, String terminators) {
      var result = new StringBuilder();
      int offset, pos;
      // After a match, offset moves to the terminator position, which is always past the prefix,
      // so the scan moves on. A prefix followed directly by a terminator adds no link.
      for (offset = 0; (pos = comment.indexOf(prefix, offset)) != -1; offset = pos) {
         int idStart = pos + prefix.length();
         while (idStart < comment.length() && comment.charAt(idStart) == ' ') {
            ++idStart;
         }
         result.append(comment.substring(offset, idStart));

         // Write a link to the EVDATIX element
         for (pos = idStart; pos < comment.length() && terminators.indexOf(comment.charAt(pos)) == -1; ++pos) {
            ;
         }
         if (pos != idStart) {
            String evdatixName = comment.substring(idStart, pos);
            EvdatixObject object = getObject(evdatixName, context);
            result.append(getLink(object, LinkContext.DATA_OBJECT));
         }
      }
      // offset stays zero only when the prefix never occurs, in which case the original string is
      // returned as is.
      if (offset == 0) {
         return comment;
      }
      result.append(comment.substring(offset));
      return result.toString();
   }

   private EvdatixObject getObject(String evdatixName, EvdatixObject context) {
      // "Any" is not in the registry, so it maps straight to the synthetic root type.
      if (ANY_SCHEMA_NAME.equals(evdatixName)) {
         return _Any;
      }

      // Try the name as a fully qualified one first
      var result = ObjectRegistry.getObject(evdatixName);
      if (result != null) {
         return result;
      }

      // Walk up the context's qualified EVDATIX type
      String path = context.getQualifiedEvdatixType();
      // Tries the name under each enclosing scope of the context: with context "a.b.C" and name
      // "D" it tries "a.b.C.D", then "a.b.D", then "a.D", and throws once no dot is left to strip.
      while ((result = ObjectRegistry.getObject(path + "." + evdatixName)) == null) {
         int pos = path.lastIndexOf(".");
         if (pos == -1) {
            throw new RuntimeException("Unknown reference to " + evdatixName + " in " + context.getQualifiedEvdatixType());
         }
         path = path.substring(0, pos);
      }

      return result;
   }

   private String getInAnyPlaceholder() {
      if (_InAnyPlaceholder == null) {
         // Built on first use rather than in the constructor, and reused by every boxed type's
         // description.
         _InAnyPlaceholder = ". To be used in " + getLink(_Any, LinkContext.DATA_OBJECT) + " placeholders.";
      }
      return _InAnyPlaceholder;
   }

   /**
    * Returns a link to the given EVDATIX element
    * @param evdatixApi  -- The EVDATIX object to link to
    * @param linkContext -- The linkContext
    * @return The link
    */
   protected abstract String getLink(EvdatixApi evdatixApi, LinkContext linkContext);

   /**
    * The suffix constants with their leading dot removed, passed through capitalize, so these
    * names follow the suffixes.
    */
   protected static final String ARRAY = capitalize(ARRAY_SUFFIX.substring(1));
   protected static final String ENUM = capitalize(ENUM_SUFFIX.substring(1));
   protected static final String PARAMS = capitalize(PARAMS_SUFFIX.substring(1));

   // Core data objects, looked up afresh for each emitter, since each run of the emitters
   // registers new objects
   protected final ObjectSet CORE_OBJECTS = new CoreObjects().extend(Utils.DynamicDataClassName);

   /**
    * typeName names the boxed types and typeId types their `_value`; wsdlName is not read in this
    * class.
    */
   protected static class Primitive {
      String typeName;
      EvdatixDecl.TypeId typeId;
      String wsdlName;

      Primitive(String typeName, EvdatixDecl.TypeId typeId, String wsdlName) {
         this.typeName = typeName;
         this.typeId = typeId;
         this.wsdlName = wsdlName;
      }
   }

   /**
    * Fourteen primitive kinds, each of which can be turned into a boxed single value and a boxed
    * array through createBoxedPrimitive.
    */
   protected static final Primitive PRIMITIVES[] =
   {
      new Primitive("Boolean", EvdatixDecl.TypeId.BOOLEAN, "boolean"),
      new Primitive("Byte", EvdatixDecl.TypeId.BYTE, "byte"),
      new Primitive("Short", EvdatixDecl.TypeId.SHORT, "short"),
      new Primitive("Int", EvdatixDecl.TypeId.INT, "int"),
      new Primitive("Long", EvdatixDecl.TypeId.LONG, "long"),
      new Primitive("Float", EvdatixDecl.TypeId.FLOAT, "float"),
      new Primitive("Double", EvdatixDecl.TypeId.DOUBLE, "double"),
      new Primitive("String", EvdatixDecl.TypeId.STRING, "string"),
      new Primitive("DateTime", EvdatixDecl.TypeId.DATETIME, "dateTime"),
      new Primitive("URI", EvdatixDecl.TypeId.URI, "anyURI"),
      new Primitive("Binary", EvdatixDecl.TypeId.BINARY, "base64Binary"),
      new Primitive("TypeName", EvdatixDecl.TypeId.TYPENAME, "TypeName"),
      new Primitive("PropPath", EvdatixDecl.TypeId.PROPPATH, "PropertyPath"),
      new Primitive("MethodName", EvdatixDecl.TypeId.METHODNAME, "MethodName")
   };
}
