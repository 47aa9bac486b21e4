/*
 * Generates the Java binding sources for a model of evdatix objects: annotated interfaces or
 * classes for data objects, enums and managed objects, their implementation classes, one
 * annotation type per version, a versions holder class, and the context metadata as Spring bean
 * XML and/or a Java class. emitObjects drives a run. It writes the version files first, then
 * filters the objects, then writes each object's public type followed by its implementation, and
 * writes the context files last. The context files read state that is filled while emitting:
 * _vmodltypes, _vmodlversions and _dataObjectDefaultImpl. A top-level type opens its own file
 * through beginFile; a nested type is written inline into its container's open file at one extra
 * indent. Constructor options choose struct or interface data objects, sync or async managed
 * members, the persistence style, internal versions and backward-compatibility overloads.
 */
package emitters.bindings;

import emitters.NsVersionAliases;
import emitters.Services;
import emitters.Utils;
import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.backend.Platform;
import emitters.model.DataObject;
import emitters.model.ManagedObject;
import emitters.model.ManagedProperty;
import emitters.model.MetaVersion;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.Version;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.regex.Pattern;

import evdatix.service;

/**
 * Emitter for Java language binding.
 */
public class JavaServerEmitter extends EvdatixEmitter {
   
   /**
    * Option key for the data object style. Only the exact, case-sensitive value "struct" selects
    * concrete classes; any other value, or no value, gives interfaces plus separate Impl classes.
    */
   private static String DO_TYPE_OPTION = "do.type";
   private static String DO_TYPE_STRUCT = "struct";
  
   private static String MO_TYPE_OPTION = "mo.type";
   private static String CTX_LOADER_OPTION = "ctx.loader.type";
   private static String HIDE_MOREF_OPTION = "hide.moref";
   private static String DO_PERSISTENCE_OPTION = "do.persistence";
   /**
    * Parsed with Boolean.parseBoolean, so only "true" in any case hides the internal version
    * annotation types; any other value, or a missing key, keeps them.
    */
   public static String HIDE_INTERNAL_VERSIONS = "hide.internal.versions";
   public static String HIDE_INTERNAL_DECLS = "hide.internal.declarations";
   private static String BACKWARD_COMPAT = "backward.compat";
      
   /**
    * Prefix placed before every name that starts with "evdatix.", whatever package prefixes are
    * configured; for example "evdatix.DataObject" becomes this prefix followed by
    * "evdatix.DataObject".
    */
   private static final String CORE_BINDING_PACKAGE_NAME = "com.vmware.vim.binding.";
 
   /**
    * Text written in place of secret property values inside the generated toString methods.
    */
   private static String SECRET_FIELD_VALUE = "(not shown)";
   
   private static final String KEY_PROP_NAME = "key";
      
   private final String _packagePrefix;
   private final String _targetPackagePrefix;
   /**
    * Root output directory "java/", under which every generated file is placed.
    */
   private final String _filename;
   private final String _javaVmomiPath;
   /**
    * Directory for public binding types, version annotations and context files: "java/interface/".
    */
   private final String _interfacePath;
   /**
    * Directory for the generated implementation classes: "java/impl/".
    */
   private final String _implPath;
   /**
    * Required option. After '.' is replaced by '/', it is the directory of the context files, and
    * it is also the package of the generated $ContextMetadata class.
    */
   private final String _rootContext;
   private final boolean _structDataObjects;
   
   /**
    * Chooses which accessors and methods managed object interfaces get: SYNC gives plain returning
    * methods, ASYNC gives methods that take a Future callback, and BOTH gives both. parse maps
    * null to ASYNC and matches names ignoring case, so "Sync" gives SYNC; any other value throws
    * IllegalArgumentException naming the three accepted lowercase values.
    */
   private enum MoTypeOption { SYNC, ASYNC, BOTH;
      public static MoTypeOption parse(String value) {
         if(value == null) {  
            return ASYNC;
         } else if(SYNC.name().equalsIgnoreCase(value)) {
            return SYNC;
         } else if(ASYNC.name().equalsIgnoreCase(value)) {
            return ASYNC;
         } else if(BOTH.name().equalsIgnoreCase(value)) {
            return BOTH;
         } else {
            throw new IllegalArgumentException(
                  String.format("For java-%1$s acceptable values are %2$s, %3$s and %4$s", MO_TYPE_OPTION, 
                        SYNC.name().toLowerCase(),
                        ASYNC.name().toLowerCase(),
                        BOTH.name().toLowerCase()));
         }
      }
   }
   private final MoTypeOption _moType;   
   
   /**
    * Chooses how generated data classes persist. parse maps null to SERIALIZE, matches names
    * ignoring case, and throws IllegalArgumentException listing both accepted values for anything
    * else.
    */
   private enum PersistOption { EXTERNALIZE, SERIALIZE;
      public static PersistOption parse(String value) {
         if(value == null) {  
            return SERIALIZE;
         } else if(EXTERNALIZE.name().equalsIgnoreCase(value)) {
            return EXTERNALIZE;
         } else if(SERIALIZE.name().equalsIgnoreCase(value)) {
            return SERIALIZE;
         } else {
            throw new IllegalArgumentException(
                  String.format("For java-%1$s acceptable values are %2$s and %3$s", 
                        DO_PERSISTENCE_OPTION, 
                        EXTERNALIZE.name().toLowerCase(),
                        SERIALIZE.name().toLowerCase()));
         }
      }
   };
   private final PersistOption _persistence;
   
   /**
    * Selects which Spring context file is written. V1 writes "context.xml", which holds a sorted
    * list of type names; V2 writes "context_v2.xml", which holds a map from wsdl name to binding
    * class.
    */
   private enum ContextVersion {
      V1(""),
      V2("_v2");
      
      private final String _suffix;
      
      ContextVersion(final String suffix) {
         _suffix = suffix;
      }
      
      public String getSuffix() { return _suffix; };
   }
   
   /**
    * Chooses which context metadata form is written. parse maps null to BOTH, which gives the two
    * XML files plus the Java class; any unknown value throws IllegalArgumentException.
    */
   private enum ContextLoaderOption { SPRING, JAVA, BOTH;
      public static ContextLoaderOption parse(String value) {
         if(value == null) {  
            return BOTH;
         } else if(SPRING.name().equalsIgnoreCase(value)) {
            return SPRING;
         } else if(JAVA.name().equalsIgnoreCase(value)) {
            return JAVA;
         } else if(BOTH.name().equalsIgnoreCase(value)) {
            return BOTH;
         } else {
            throw new IllegalArgumentException(
                  String.format("For java-%1$s acceptable values are %2$s, %3$s and %4$s", 
                        CTX_LOADER_OPTION, 
                        SPRING.name().toLowerCase(),
                        JAVA.name().toLowerCase(),
                        BOTH.name().toLowerCase()));
         }
      }
   };
   private final ContextLoaderOption _ctxLoader;
   
   /**
    * When true, managed references are typed as the managed object's binding class instead of
    * ManagedObjectReference. Such fields are marked transient and get custom serialization, and
    * the generated context sets hideMoRef.
    */
   private final boolean _hideMoRef;
   private final boolean _emitInternalVersions;
   
   /**
    * Fully qualified names of the top-level enums, managed objects and data objects, added as each
    * file is begun. emitXmlConfigFile sorts this list in place before writing it.
    */
   private final List<String> _vmodltypes = new ArrayList<String>();
   /**
    * Qualified names of the version annotation types, in emission order, with the ".internal"
    * variants included. Both context forms list them.
    */
   private final List<String> _vmodlversions = new ArrayList<String>();
   /**
    * Maps each data object's '$'-separated class name to its default implementation class name; in
    * struct mode both sides are the same name. Being a HashMap, its order is unspecified, so
    * consumers that need matching keys and values collect them in one pass.
    */
   private final Map<String, String> _dataObjectDefaultImpl = 
         new HashMap<String, String>();
   
   /**
    * Null unless the backward.compat option is given. When set, it is the oldest version for which
    * overloads of methods and constructors are generated.
    */
   private final Version _backwardCompatVersion;
   private final boolean _backwardCompatible;
   private final APIAudit _apiAuditingType = APIAudit.initAPIAuditing();

   /**
    * Names of the four private loader methods written into $ContextMetadata; the generated
    * constructor calls them in this order.
    */
   private static final String WSDL_NAMES_METHOD = "loadWsdlNames";
   private static final String TYPES_METHOD = "loadTypes";
   private static final String DO_NAMES_METHOD = "loadDataObjectNames";
   private static final String DO_TYPES_METHOD = "loadDataObjectTypes";
   /**
    * Target namespace upper-cased with dots turned into underscores, used as the prefix of the
    * generated versions constants; for example namespace "a.b" gives "A_B".
    */
   private String _servicePrefix;
   /**
    * Reads every option up front, so a bad value fails before any file is written. A missing
    * root.context throws RuntimeException, and each enum option throws IllegalArgumentException on
    * an unknown value.
    */
   public JavaServerEmitter(
         Map<String, String> options, String packagePrefix) {
      _packagePrefix = packagePrefix;
      
      // Output paths come out as "java/", "java/interface/" and "java/impl/".
      _filename = "java" + "/";
      
      _javaVmomiPath = _filename;
      _interfacePath = _javaVmomiPath + "interface/";
      _implPath = _javaVmomiPath + "impl/";
      
      _rootContext = options.get("root.context");
      if(_rootContext == null) {
         throw new RuntimeException("root.context option required");
      }
      
      _structDataObjects = DO_TYPE_STRUCT.equals(options.get(DO_TYPE_OPTION));
      _moType = MoTypeOption.parse(options.get(MO_TYPE_OPTION));
      _persistence = PersistOption.parse(options.get(DO_PERSISTENCE_OPTION));
      _ctxLoader = ContextLoaderOption.parse(options.get(CTX_LOADER_OPTION));
      _hideMoRef = Boolean.parseBoolean(options.get(HIDE_MOREF_OPTION));
      // Inverted, because the option says hide and the field says emit.
      _emitInternalVersions = !Boolean.parseBoolean(options.get(HIDE_INTERNAL_VERSIONS));
      setHideInternalDecls(Boolean.parseBoolean(options.get(HIDE_INTERNAL_DECLS)));
      
      // When backward compatibility is requested, the target version must report the requested
      // version through isAncestor; otherwise the constructor throws.
      if(options.containsKey(BACKWARD_COMPAT)) {
         String versionName = options.get(BACKWARD_COMPAT);
         _backwardCompatVersion = Versions.getVersion(versionName);
         _backwardCompatible = true;
         if ( ! Versions.getTargetVersion().isAncestor(_backwardCompatVersion)) {
            throw new RuntimeException("Backward-compat version is newer than target version");
         }
      } else {
         _backwardCompatVersion = null;
         _backwardCompatible = false;
      }
      
      // A package.prefix value replaces _packagePrefix, but only for names whose version belongs
      // to the target service (see prefixNameWithPackage).
      if(options.containsKey("package.prefix")) {
         _targetPackagePrefix = options.get("package.prefix");
      } else {
         _targetPackagePrefix = null;
      }
      _servicePrefix = Versions.getEvdatixNamespace().toUpperCase().replace('.', '_');
      
   }
      
   /**
    * Order matters. Version files come first because they fill _vmodlversions. Objects come next
    * and fill _vmodltypes and _dataObjectDefaultImpl. The context files come last because they
    * read those lists.
    */
   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      emitVersions();
      // The regular versions class is always written; the ".internal" copy is written only when
      // internal versions are emitted.
      emitVersionInfo(false);
      if(_emitInternalVersions) {
         emitVersionInfo(true);
      }
      // Drops the built-in "evdatix" package and every object outside the target service before
      // anything is emitted or registered.
      List<EvdatixObject> filtered = 
            new ArrayList<EvdatixObject>(objects.size());
      for(EvdatixObject vo : objects) {
         if(!vo.getPackage().equals("evdatix")
               && Services.isObjectFromTargetService(vo)) {
            filtered.add(vo);
         }
      }
      objects = filtered;
                  
      // Each object's public type is written before its implementation. Both calls check
      // shouldGenerate themselves, so objects that are not generated produce nothing here.
      for(EvdatixObject obj: objects) {
         emitObject(obj);
	 emitObjectImpl(obj);
      }
 
      // SPRING and BOTH each write two XML files, one for each ContextVersion.
      if(_ctxLoader == ContextLoaderOption.BOTH
            || _ctxLoader == ContextLoaderOption.SPRING) {
         emitXmlConfigFile(objects, ContextVersion.V1);
         emitXmlConfigFile(objects, ContextVersion.V2);
      }
      
      // JAVA and BOTH write the $ContextMetadata class instead of, or besides, the XML.
      if(_ctxLoader == ContextLoaderOption.BOTH
            || _ctxLoader == ContextLoaderOption.JAVA)  {
         emitJavaConfigFile(objects);
      }
    }


    /**
     * Emit the API auditing annotations - deprecated and internal.
     * @param isDeprecated deprecated annotation flag
     * @param isInternal internal annotation flag;
     * @return boolean true when it finds at least one annotation
     */
    private boolean emitAPIAuditingAnnotations(boolean isDeprecated, boolean isInternal) {
        // Writes at most one @Deprecated line. In INTERNAL mode only the internal flag counts and
        // the deprecated flag is ignored; in every other mode only the deprecated flag counts. For
        // example, INTERNAL mode with isDeprecated=true and isInternal=false writes nothing and
        // returns false. Callers use the result to decide whether to check a second, narrower
        // declaration, which keeps a member from getting two @Deprecated lines.
        String annotation = null;
        switch (_apiAuditingType) {
        case INTERNAL:
            if ( isInternal ) {
                annotation = "@Deprecated";
                //No need to emit @internal
            }
            break;
        case DEFAULT:
        case NOTSET:           
        default:
            if ( isDeprecated ) {
                annotation = "@Deprecated";
            }
            break;
        }
        
        boolean isAnnotated = (annotation != null);
        
        if ( isAnnotated  ) {
            emitLine(annotation);
        }
        
        return isAnnotated;
    }
    
    
    /**
     * API auditing for method.
     * The owning managed object is audited first; the method itself is
     * audited only when the object produced no annotation.
     * @param obj ManagedObject owning the method
     * @param method Method
     */
    private void emitAPIAuditingAnnotations(EvdatixObject obj, Method method) {
        
        // This check sits outside the try, so a data object passed here stops generation instead
        // of being logged.
        if ( !(obj instanceof ManagedObject) ) {
            throw new RuntimeException("Data object passed to emit method for " + obj.getQualifiedEvdatixType());
        }
        
        //Audit Method
        try {
            ManagedObject mobj = (ManagedObject)obj;
            boolean isAnnotated = emitAPIAuditingAnnotations(mobj.isDeprecated(), mobj.isInternal());
            if ( !isAnnotated ) {
                emitAPIAuditingAnnotations(method.isDeprecated(), method.isInternal());
            }
        } catch(Exception e) {
            System.err.println("Failed to emit deprecated or API auditing annotation: " + e.getMessage());
        }
        return;
    }
    
    /**
     * Audit property. Rules as per method
     * @param obj object owning the property
     * @param inputProp input argument
     */
    private void emitAPIAuditingAnnotations(EvdatixObject obj, ManagedProperty inputProp) {
        // The owning object is checked first; the property's declaration is checked only when the
        // object wrote nothing, which avoids a duplicate @Deprecated.
        boolean isAnnotated = emitAPIAuditingAnnotations(obj.isDeprecated(), obj.isInternal());
        if ( ! isAnnotated ) {
            EvdatixDecl pd = inputProp.getDecl();
            emitAPIAuditingAnnotations(pd.isDeprecated(), pd.isInternal());
        }
    }

   private void emitImport(String importPackage) {
      emitLine("import " + importPackage + ";");
   }
   
   /**
    * Every generated Java file imports the core evdatix binding package with a wildcard;
    * evdatixTypeName relies on this for simple names such as Binary and TypeName.
    */
   private void emitImportEvdatix() {
      emitImport(CORE_BINDING_PACKAGE_NAME + "evdatix.*");
   }
   
   /**
    * Writes a Spring beans file for the context loader, e.g. root "a.b" with V2 gives
    * "java/interface/a/b/context_v2.xml". It calls the base beginFile directly, so the "DO NOT
    * modify" line that this class's override adds is not written ahead of the XML declaration.
    */
   private void emitXmlConfigFile(
         List<EvdatixObject> objects, ContextVersion contextVersion) {
      String contextPath = _interfacePath + _rootContext.replace('.', '/') + 
            "/context" + contextVersion.getSuffix() + ".xml";
      
      super.beginFile(contextPath);
      emitLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      emitLine("<beans xmlns=\"http://www.springframework.org/schema/beans\"");
      indent();
      emitLine("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
      emitLine("xsi:schemaLocation=\"http://www.springframework.org/schema/beans " + 
            "http://www.springframework.org/schema/beans/spring-beans-2.0.xsd\">");      
      unindent();
      emitLine("<bean name=\"context\" " +
      		"class=\"com.vmware.vim.vmomi.core.types.impl.EvdatixContextLoader\">");
      indent();
      if (_hideMoRef){
         emitLine("<property name=\"hideMoRef\" value=\"true\" />");
      }
      // V1 lists the collected top-level type names. Sorting makes the output order stable
      // regardless of the order objects arrived in.
      if (contextVersion == ContextVersion.V1) {
         emitLine("<property name=\"evdatixTypeContext\">");
         indent();
         emitLine("<list>");
         indent();
         Collections.sort(_vmodltypes);
         for(String type: _vmodltypes) {
            emitLine("<value>", type, "</value>");
         }
         unindent();
         emitLine("</list>");
         unindent();
         emitLine("</property>");
      } else {
         // V2 maps every emitted wsdl name, nested ones included, to the binding class of its
         // top-level object.
         emitLine("<property name=\"wsdlNameContext\">");
         indent();
         emitLine("<map>");
         indent();
         for(EvdatixObject obj: objects) {
            emitXmlNestedObjects(obj, obj);
         }
         unindent();
         emitLine("</map>");
         unindent();
         emitLine("</property>");
      }
      emitLine("<property name=\"evdatixDataObjects\">");
      indent();
      emitLine("<map>");
      indent();
      // HashMap iteration gives the data object entries in unspecified order, which is harmless
      // for a Spring map.
      for(Map.Entry<String, String> entry : _dataObjectDefaultImpl.entrySet()) {
         emitLine("<entry key=\"", entry.getKey(),
               "\" value=\"", entry.getValue(), "\"/>");
      }
      unindent();
      emitLine("</map>");
      unindent();
      emitLine("</property>");

      emitLine("<property name=\"evdatixVersionContext\">");
      indent();
      emitLine("<list>");
      indent();
      for(String ver: _vmodlversions) {
         emitLine("<value>", ver, "</value>");
      }
      unindent();
      emitLine("</list>");
      unindent();
      emitLine("</property>");
      unindent();
      emitLine("</bean>");
      emitLine("</beans>");
      this.endFile();
   }
   
   /**
    * Writes the $ContextMetadata class. Its constructor sets version 2, optionally hideMoRef, the
    * versions array and the target namespace, then calls the four loaders. wsdlNames and types are
    * parallel arrays. For example, object A with nested B and with nested C not emitted writes
    * wsdlNames "A","B" and repeats A's binding name twice in types. Like the XML files, this class
    * is opened with the base beginFile.
    */
   private void emitJavaConfigFile(List<EvdatixObject> objects) {
      String path = _interfacePath + _rootContext.replace('.', '/') + "/$ContextMetadata.java";
      super.beginFile(path);

      emitLine("package ", _rootContext, ";");
      emitLine();
      emitLine("import com.vmware.vim.vmomi.core.types.impl.EvdatixContextMetadata;");
      emitLine();
      emitLine("public class $ContextMetadata extends EvdatixContextMetadata {");
      indent();
      emitLine("public $ContextMetadata() {");
      indent();
      emitLine("version = 2;");
      if (_hideMoRef){
         emitLine("hideMoRef = true;");
         emitLine();
      }
      emitAsArray("versions", _vmodlversions);      
      emitLine();
      emitPartial("namespace = \"");
      emitPartial(Versions.getTargetVersion().getNamespace());
      emitLine("\";");      
      emitMethodCall(WSDL_NAMES_METHOD);
      emitMethodCall(TYPES_METHOD);
      emitMethodCall(DO_NAMES_METHOD);
      emitMethodCall(DO_TYPES_METHOD);
      unindent();
      emitLine("}");
      emitMethodStart(WSDL_NAMES_METHOD);
    
      // numberOfClasses and generatedObjects grow together, so index i in each refers to the same
      // top-level object in the second pass.
      List<Integer> numberOfClasses = new ArrayList<Integer>(objects.size());
      emitStringArrayInitialization("wsdlNames");
      List<EvdatixObject> generatedObjects = new ArrayList<EvdatixObject>(objects.size());
      for(EvdatixObject vo : objects) {
         // This filter matches the check inside emitJavaNestedObjectsWsdlName, so only objects
         // that contribute at least one name get an entry.
         if(isEmitted(vo)) {
            generatedObjects.add(vo);
            numberOfClasses.add(emitJavaNestedObjectsWsdlName(vo));
         }
      }

      emitArrayClosing();
      emitMethodEnd();
   
      emitMethodStart(TYPES_METHOD);

      emitStringArrayInitialization("types");
      // Repeats each object's binding name once per wsdl name it wrote, keeping types aligned with
      // wsdlNames index by index.
      for(int i = 0; i < generatedObjects.size(); i++) {
         EvdatixObject vo = generatedObjects.get(i);
         Integer voClasses = numberOfClasses.get(i);
         String className = getBindingName(vo);
         for(int j = 0; j < voClasses.intValue(); j++) {
            emitArrayElement(className);
         }
      }
      emitArrayClosing();   
      emitMethodEnd();
      
      emitMethodStart(DO_NAMES_METHOD);
      
      // Keys and values are taken in one pass over the HashMap, so dataObjectNames[i] and
      // dataObjectTypes[i] always belong to the same data object.
      List<String> doTypes = new ArrayList<String>(_dataObjectDefaultImpl.size());
      
      emitStringArrayInitialization("dataObjectNames");
      for(Map.Entry<String, String> entry : _dataObjectDefaultImpl.entrySet()) {
         emitArrayElement(entry.getKey());
         doTypes.add(entry.getValue());
      }
      emitArrayClosing(); 
      emitMethodEnd();
      
      emitMethodStart(DO_TYPES_METHOD);
      emitAsArray("dataObjectTypes", doTypes); 
      emitMethodEnd();
      
      unindent();
      emitLine("}");
      this.endFile();
   }

   /**
    * Generated loader methods are private, take no arguments, and assign to fields of the
    * generated class.
    */
   private void emitMethodStart(String name) {
      emitLine();
      emitLine("private void ", name, "() {");
      indent();
   }
   
   private void emitMethodEnd() {
      unindent();
      emitLine("}");
   }
   
   private void emitMethodCall(String name) {
      emitLine(name, "();");
   }
   
   /**
    * Emits wsdl names in pre-order and returns how many were written. An object that is not
    * emitted contributes 0 and hides its whole nested subtree, the same rule emitXmlNestedObjects
    * applies.
    */
   private int emitJavaNestedObjectsWsdlName(EvdatixObject vo) {
        // Pre-order traversal: the object's own name comes before its nested names, and the return
        // value counts every name written. For example, an object with two emitted nested leaves
        // returns 3.
        if(!isEmitted(vo)) { return 0; }
        
        int count = 1;
        emitArrayElement(vo.getWsdlName());
        for(EvdatixObject nestedObj: vo.getNestedList()) {
            count += emitJavaNestedObjectsWsdlName(nestedObj);
        }
        return count;
    }
   
   private void emitAsArray(String name, Iterable<String> strings) {
      emitStringArrayInitialization(name);
      for(String str : strings) {
         emitArrayElement(str);
      }
      emitArrayClosing();
   }
   
   /**
    * Each element ends with "\", ", which also leaves a comma after the last element; Java accepts
    * a trailing comma in an array initializer.
    */
   private void emitArrayElement(String... strings) {
      emitPartial("\"");
      emitPartial(strings);
      emitLine("\", ");
   }
   
   /**
    * Opens an assignment to an existing field, not a declaration, so the generated superclass must
    * provide the field.
    */
   private void emitStringArrayInitialization(String name) {
      emitLine(name, " = new String[] {");
      indent();
   }
   
   /**
    * Closes the array initializer opened by emitStringArrayInitialization and restores the indent.
    */
   private void emitArrayClosing() {
      unindent();
      emitLine(" };");
      emitLine();
   }
   
   /**
    * outerObj stays fixed through the recursion, so every nested wsdl name maps to the top-level
    * class that contains it. A subtree whose root is not emitted is skipped whole.
    */
   private void emitXmlNestedObjects(EvdatixObject outerObj, EvdatixObject currObj) {
      if (!isEmitted(currObj)) { return; }
      
      emitLine("<entry key=\"", currObj.getWsdlName(),
            "\" value=\"", getBindingName(outerObj), "\"/>");
      for(EvdatixObject nestedObj: currObj.getNestedList()) {
         emitXmlNestedObjects(outerObj, nestedObj);
      }
   }
   
   private void emitVersion(Version ver, boolean internal) {
      String packageName = getBindingPackage(ver);
      String wireNs = ver.getWireNs();
      service svc = null;
      try {
         svc = Services.getService(ver);
      } catch(Exception e) { }
      
      if (internal) packageName = packageName + ".internal";
      
      // A mismatch between the version's wire namespace and the service namespace is only printed
      // as a warning; the file is still written.
      if(svc != null && !ver.getWireNs().isEmpty() && !svc.namespace().equals(wireNs) ) {
         System.out.println(String.format("WARNING: Inconsistent version " +
               "@wsdlName with the service namespace for %1$s.%2$s", 
               packageName, ver.getSimpleName()));
      }
      
      String packagePath = packageName.replace('.', '/');
      // Registered before the file is written, so both context forms list the version, the
      // internal variant included.
      _vmodlversions.add(packageName + "." + ver.getSimpleName());
      
      beginFile(_interfacePath + packagePath + "/" + ver.getSimpleName() + ".java");
      emitLine("package ", packageName, ";");
      emitLine("import java.lang.annotation.*;");
      emitImportEvdatix();
      emitLine();
      
      //versionId is the (namespace|version) identifier of the version
      if (ver.getWireId() != null) {
         emitLine("@versionId(\"" + ver.getWireId() + "\")");
      }

      //displayName of the version
      if (ver.getDisplayName() != null) {
         emitLine("@displayName(\"" + ver.getDisplayName() + "\")");
      }

      // Internal versions get an "internal" prefix on the wire namespace.
      if (wireNs != null && wireNs.length() > 0) {
         if (internal) wireNs = "internal" + wireNs;
         emitLine("@wsdlName(\"" + wireNs + "\")" );
      }
      if (internal) {
         emitLine("@internal");
      }
      if (ver.getDirectParents() != null) { 
         // For an internal version, the version itself is added to the set, so the internal
         // annotation also declares compatibility with its regular counterpart.
         Set<Version> parents = Versions.getSortedDirectParents(ver);
         if (internal) parents.add(ver);
         int length = parents.size();
         if (length > 0) {
            emitPartial("@compatible({");
            for (Version version : parents) {
               emitPartial(getBindingName(version), ".class");
               // The counter is decremented before the test, so commas appear only between
               // entries; two parents give "@compatible({P1.class, P2.class})".
               if (--length > 0) {
                  emitPartial(", ");
               }
            }
            emitLine("})");
         }
      }
      
      if (svc != null) {
         emitPartial("@service(name=\"");
         emitPartial(svc.name());
         emitPartial("\", namespace=\"");
         emitPartial(svc.namespace());
         emitLine("\")");
      }
      emitPartial("@versionKind(versionKind.Value.");
      emitPartial(versionKind(ver.getKind()));
      emitLine(")");
      emitLine("@Documented");
      emitLine("@Retention(RetentionPolicy.RUNTIME)");
      emitLine("public @interface " + ver.getSimpleName() + " {}");
      endFile();
   }
   
   /**
    * Returns the enum constant's name for the five known kinds. Any other kind throws, so a new
    * kind must be added here before it can be emitted.
    */
   private String versionKind(Version.Kind kind) {
      switch(kind) {
      case LTS:
      case MILESTONE:
      case FEATURE:
      case DEV:
      case DISABLED:
         return kind.name();
      }
      throw new RuntimeException("Unhandled version kind: " + kind);
   }
   
   private void emitVersions() {
     // Versions are walked in the reverse of the order the ancestry set returns. Only versions
     // that the target reports through isAncestor and that belong to the target service are
     // written, each as a regular annotation and optionally as an internal one.
     Version target = Versions.getTargetVersion();
     String namespace = null;
     NavigableSet<Version> versions = 
           Versions.getVersionsOrderedByAncestry(namespace);

     for(Version ver : versions.descendingSet()) {
        // Filter versions prior to target
        if(target.isAncestor(ver) && Services.isVersionFromTargetService(ver)) {
           emitVersion(ver, false); // regular version
           if(_emitInternalVersions) {
              emitVersion(ver, true); // internal version
           }
        }
     }
  }
   
   /**
    * Annotations derived from a property declaration alone. Link and managed types are named with
    * '$' for nested classes, which gives the binary class name, e.g. "p.Outer$Inner".
    */
   private void emitAnnotations(EvdatixDecl decl) {
      if ( decl.isLink() ) {
         emitLine("@link");
         emitLine("@linkType(\"", resolveClass(decl.getObject(), '$'),
               "\")");
      }
      
      if ( decl.isLinkable() ) {
         emitLine("@linkable");
      }
      
      if ( decl.isManaged() ) {
         emitLine("@managedObjectType(\"", 
               resolveManagedObjectType(decl),
               "\")");
      }
      
      if ( decl.isSecret() ) {
         emitLine("@secret");
      }
      emitCollectionAnnotations(decl, false);
   }
   
   /**
    * Annotations shared by every top-level or nested type: internal status at the target version,
    * the owning version class, the wsdl name, and then any deprecation line.
    */
   private void emitAnnotations(EvdatixObject obj) {
      
      if(Versions.isInternalAtTarget(obj)) {
         emitLine("@internal");
      }
      emitLine("@versionClass(", getBindingName(obj.getVersion()),
            ".class)");
      emitLine("@wsdlName(\"", obj.getWsdlName(), "\")");
      emitAPIAuditingAnnotations(obj.isDeprecated(), obj.isInternal());
      
  }
   
   private void emitAnnotations(EvdatixObject parentObject, ManagedProperty obj) {
      emitLine("@readonly ");
      emitLine("@name(\"", obj.getName(), "\")");
      if(obj.getPrivilegeId() != null) {
         emitLine("@privilege(\"", obj.getPrivilegeId(), "\") ");
      }
      emitLine("@versionClass(", getBindingName(obj.getVersion()),
            ".class)");
      if(obj.getDecl().isOptional()) {
         emitLine("@optional ");
      }
      
      if(obj.getDecl().isManaged()) {
         emitLine("@managedObjectType(\"", resolveManagedObjectType(obj.getDecl()), "\") ");
      }
      emitCollectionAnnotations(obj.getDecl(), false);
      emitAPIAuditingAnnotations(parentObject, obj);
   }
      
   /**
    * Parameter annotations; the secret and collection annotations follow the parameter's
    * declaration.
    */
   private void emitAnnotations(Parameter param) {
      emitLine("@name(\"", param.getName(), "\") ");
      emitLine("@versionClass(", 
            getBindingName(param.getVersion()), ".class)");
      if(param.getDecl().isOptional()) {
         emitLine("@optional ");
      }
      if(param.getDecl().isManaged()) {
         emitLine("@managedObjectType(\"", resolveManagedObjectType(param.getDecl()), "\") ");
      }
      if(param.getPrivilegeId() != null) {
         emitLine("@privilege(\"", param.getPrivilegeId(), "\")");
      }
      if(param.getDecl().isSecret()) {
         emitLine("@secret");
      }
      
      emitCollectionAnnotations(param.getDecl(), false);
   }
   
   private void emitAnnotations(ManagedObject mo) {
      emitLine("@managed");
      emitAnnotations((EvdatixObject)mo);
      if(mo.isSessionSpecific()) {
         emitLine("@sessionSpecific");
      }
   }
   
   private void emitAnnotations(EvdatixObject obj, Property prop) {
      emitAnnotations(prop.getDecl());
      if(isOptionalProperty(prop.getDecl(), obj.getVersion(), prop.getVersion())) {
         emitLine("@optional");
      } 

      emitLine("@versionClass(", getBindingName(prop.getVersion()),
            ".class)");
      if(prop.getPrivilegeId() != null) {
         emitLine("@privilege(\"", prop.getPrivilegeId(), "\") ");
      }
      boolean isAnnotated = emitAPIAuditingAnnotations(obj.isDeprecated(), obj.isInternal());
      if(prop.getDecl().isSilent()) {
            emitLine("@silent");
      }
      if(prop.getDecl().isLocalizable()) {
         emitLine("@localizable");
      }
      if ( ! isAnnotated ) {
         EvdatixDecl pd = prop.getDecl();
         emitAPIAuditingAnnotations(pd.isDeprecated(), pd.isInternal());
      }
   }
   
   private void emitAnnotations(EvdatixObject obj, Method method) {
      emitLine("@versionClass(", getBindingName(method.getVersion()),
            ".class)");
      emitLine("@wsdlName(\"", method.getWsdlName(), "\")");
      if(method.getPrivilegeId() != null) {
         emitLine("@privilege(\"", method.getPrivilegeId(), "\") ");
      } else if(method.isDynamicPrivs()) {
          emitLine("@privilege(\"dynamic\")");
      } else {
          emitSubprivilege(method);
      }
      if(method.isTask()) {
         emitLine("@task");
      }
      if(Versions.isInternalAtTarget(obj) || Versions.isInternalAtTarget(method)) {
         emitLine("@internal");
      }
      if(method.isMultibody()) {
         emitLine("@multibody");
      }
      emitCollectionAnnotations(method.getReturnDecl(), false);
      List<DataObject> faults = method.getFaultList();
      if(faults != null && faults.size() > 0) {
         emitPartial("@faults({");
         boolean isFirst = true;
         for(EvdatixObject fault : faults) {
             if(!isFirst) {
                 emitPartial(", ");
             } else {
                 isFirst = false;
             }
             emitPartial("\"", fault.getWsdlName(),"\"");
         }
         emitLine("})");
      }
      emitAPIAuditingAnnotations(obj, method);
   }

   /**
    * A managed declaration without an object type falls back to the evdatix.ManagedObject binding
    * name.
    */
   private String resolveManagedObjectType(EvdatixDecl decl) {
       EvdatixObject obj = decl.getObject();
       if(obj == null) {
           return getBindingName("evdatix.ManagedObject");
       } else {
           // Nested classes are joined with '$', giving the binary name that the generated
           // annotation string carries.
           return resolveClass(decl.getObject(), '$');
       }
   }
   
   /**
    * Only data objects, enums and managed objects produce output; any other model type is ignored.
    * Enum is fully qualified because it is not imported, and the bare name would mean
    * java.lang.Enum.
    */
   private void emitObject(EvdatixObject obj) {
      if(obj instanceof DataObject) {
         emitDataObject((DataObject)obj);
      } else if(obj instanceof emitters.model.Enum) {
         emitEnumType((emitters.model.Enum)obj);
      } else if(obj instanceof ManagedObject) {
         emitManagedObject((ManagedObject)obj);
      }
   }

   /**
    * Enums have no implementation class, so only data and managed objects are dispatched here.
    */
   private void emitObjectImpl(EvdatixObject obj) {
      if(obj instanceof DataObject) {
         emitDataObjectImpl((DataObject)obj);
      } else if(obj instanceof ManagedObject) {
         emitManagedObjectImpl((ManagedObject)obj);
      }
   }


   /**
    * A plain name carries no version, so it always gets _packagePrefix, or the core package when
    * it starts with "evdatix.".
    */
   private String getBindingName(String name) {
      return prefixNameWithPackage(name, null, null);
   }
   
   private String getBindingName(Version version) {
      return prefixNameWithPackage(version.getEvdatixName(), version, null);
   }
   
   /**
    * Only this object form passes the meta version, which the target-service check may use.
    */
   private String getBindingName(EvdatixObject object) {
      return prefixNameWithPackage(object.getQualifiedEvdatixType(), 
            object.getVersion(), object.getMetaVersion());
   }
   
   private String getBindingPackage(Version version) {
      return prefixNameWithPackage(version.getPackage(), version, null);
   }
   
   private String getBindingPackage(EvdatixObject object) {
      return prefixNameWithPackage(object.getPackage(), 
            object.getVersion(), object.getMetaVersion());
   }
   
   /**
    * Names starting with "evdatix." always go under the core binding package, whatever prefixes are
    * configured. Other names use _packagePrefix, switched to the target prefix only when one is
    * set and the version belongs to the target service.
    */
   private String prefixNameWithPackage(String name, 
         Version version, MetaVersion metaVersion) {
      if(isBuiltInEvdatixType(name)) {
         return getBuiltInClassName(name);
      } else {
         String prefix = _packagePrefix;
         if(_targetPackagePrefix != null && version != null) {
            // Based on specific version, decide which package prefix to use
            if(Services.isVersionFromTargetService(version, metaVersion)) {
               prefix = _targetPackagePrefix;
            }
         }
         // For example, prefix "p" and name "x.Y" give "p.x.Y".
         return prefix + "." + name;
      }
   }
   
   /**
    * Inserts "impl." before the package, e.g. package "x.y" becomes prefix + ".impl.x.y". The
    * "evdatix" package maps to the core binding package plus "impl.evdatix".
    */
   private String getImplPackage(EvdatixObject obj) {
      String packageName = obj.getPackage();
      String implPackageName = "impl." + obj.getPackage();
      
      // The dotted check also catches sub-packages such as "evdatix.sub", which map to the core
      // impl package as well.
      if("evdatix".equals(packageName) || isBuiltInEvdatixType(packageName)) {
         return getBuiltInClassName(implPackageName);
      } else {
         return prefixNameWithPackage(implPackageName, 
               obj.getVersion(), obj.getMetaVersion());
      }
   }
   
   /**
    * Only the dotted form counts, so a bare "evdatix" is not treated as built in.
    */
   private boolean isBuiltInEvdatixType(String name) {
      return name.startsWith("evdatix.");
   }
   
   private String getBuiltInClassName(String name) {
      return CORE_BINDING_PACKAGE_NAME + name;
   }
   
   /**
    * Top-level enums open their own file and are registered in _vmodltypes. Nested enums are
    * written inline, declared static and indented once more; the extra indent is removed after the
    * closing brace. Every constant is followed by a comma, which Java accepts after the last enum
    * constant.
    */
   private void emitEnumType(emitters.model.Enum obj) {
      if(!shouldGenerate(obj)) { return; }
      
      EvdatixObject container = obj.getContainer();
      
      String staticPrefix = "";
      if(container == null) {
         String packageName = getBindingPackage(obj);
         String className = packageName + "." + obj.getClassName();
         String classPath = className.replace('.', '/');
         String fullFileName = _interfacePath + classPath + ".java";
         
         _vmodltypes.add(className);
         this.beginFile(fullFileName);
         emitLine("package ", packageName, ";");
         emitImportEvdatix();
      } else {
         staticPrefix = " static";
         indent();
         emitLine();
      }
      emitComments(obj.getComment());
      emitAnnotations(obj);
      
      emitPartial("public", staticPrefix, " enum ", obj.getClassName());
      if(obj.getBaseObject() != null) {
         String name = getBindingName(obj.getBaseObject());

         emitLine(" extends ", name);
      }
      emitLine(" {");
      indent();
     
      for(String value:obj.getValueList()) {
         String comment = obj.getComment(value);
         emitComments(comment);
         emitLine(value + ",");
      }
      
      unindent();
      emitLine("}");
      emitLine();
      if(container == null) {
         endFile();
      } else {
         unindent();
         emitLine();
      }
   }

   /**
    * Builds the callback type for async members. Void maps to Future<Void>, and non-array
    * primitives are boxed because a type argument must be a reference type, so INT gives
    * Future<Integer> while an INT array gives Future<int[]>.
    */
   private String getCompletionType(EvdatixDecl specialization){
      StringBuilder builder = new StringBuilder();
      builder.append("com.vmware.vim.vmomi.core.Future<");
      if(specialization.isVoid()) {
         builder.append("Void");
      } else if (specialization.isPrimitive() && !specialization.isArray() ) {
         builder.append(getPrimitiveParam(specialization));
      } else {
         builder.append(evdatixTypeName(specialization));
      }
      return builder.append('>').toString();
   }
   
   /**
    * The async form is a void method taking the Future callback "_f", and is written unless the
    * mode is SYNC. The sync form returns the value directly. For example, a required boolean
    * "state" becomes isState(Future<Boolean> _f) and boolean isState(). Declaration annotations
    * are placed inline on the callback parameter.
    */
   private void emitManagedProperty(ManagedObject obj, ManagedProperty prop) {
      if(!shouldGenerate(prop)) { return; }
      
      EvdatixDecl decl = prop.getDecl();

      String accessor = getAccessorPrefix(prop, decl.isOptional());
      
      if(_moType != MoTypeOption.SYNC) {
         // Asynchronous property getter function
         emitAnnotations(obj, prop);
         emitPartial("public void ");
         emitPartial(accessor, capitalize(prop.getName()), "(");
         if(decl.isOptional()) {
            emitPartial("@optional ");
         }
         if ( decl.isManaged() ) {
            emitPartial("@managedObjectType(\"", 
               resolveManagedObjectType(decl),"\") ");
         }
         if(decl.isSecret()) {
            emitPartial("@secret ");
         }
         emitPartial(getCompletionType(decl));
         emitLine(" _f);");
      }
      
      if(_moType == MoTypeOption.SYNC || _moType == MoTypeOption.BOTH) {
         emitLine();
         // In SYNC mode the sync getter is the only form and carries the full annotations; in BOTH
         // mode the async getter already carries them, so this one gets just @name.
         if(_moType == MoTypeOption.SYNC) {
            // Synchronous property getter function
            emitAnnotations(obj, prop);
         } else {
            // Synchronous getter next to the asynchronous one: name only
            emitLine("@name(\"", prop.getName(), "\")");
         }
         emitPartial("public ");
         // Only optional, non-array primitives are boxed, so that an absent value can be returned
         // as null.
         if (decl.isOptional() && decl.isPrimitive() && !decl.isArray()) {
            emitPartial(getPrimitiveParam(decl));
         } else {
            emitPartial(evdatixTypeName(decl));
         }
         emitPartial(" ", accessor, capitalize(prop.getName()));
         emitLine("();");
      }
   }
   
   /**
    * The main signature is always written first. With backward compatibility on, one overload
    * follows for each computed version whose parameter subset differs from the full list; a subset
    * equal to the full list would duplicate the main signature and is skipped.
    */
   private void emitManagedMethod(ManagedObject obj, Method method) {
      if(!shouldGenerate(method)) { return; }
      
      if(_moType == MoTypeOption.ASYNC || _moType == MoTypeOption.BOTH) {
         emitAsyncMethod(obj, method, method.getParameterList(), true);
      }
      if(_moType == MoTypeOption.SYNC || _moType == MoTypeOption.BOTH) {
         emitSyncMethod(obj, method, method.getParameterList(), true);
      }
      
      // The main method is emitted first, followed by the backwards compatibility overloads.
      if (_backwardCompatible) {
         List<Version> emittingVersions = buildVersionList(method);
         List<List<Parameter>> versionParams = buildParameterList(method, emittingVersions);
      
         for(int overload = 0; overload < emittingVersions.size(); overload++) {
            List<Parameter> params = versionParams.get(overload);
            if (! params.equals(method.getParameterList())) {
               if(_moType == MoTypeOption.ASYNC || _moType == MoTypeOption.BOTH) {
                  emitAsyncMethod(obj, method, params, false);
               }
               if(_moType == MoTypeOption.SYNC || _moType == MoTypeOption.BOTH) {
                  emitSyncMethod(obj, method, params, false);
               }
            }
         }
      }
   }
   
   private void emitAsyncMethod(ManagedObject obj, Method method, List<Parameter> params, boolean isMainMethod) {
      if(isMainMethod) {
         emitComments(method.getComment());
         emitAnnotations(obj, method);
      } else {
         emitBackwardsCompatibility(params);
      }
      emitPartial("public void");
      emitLine(" ", method.getName(), "(");
      indent();
      
      int paramsize = params.size();
      for(int i = 0; i < paramsize; i++) {
         Parameter param = params.get(i);
         // Parameters that are not generated are left out of the signature, while overload lists
         // may still contain them.
         if(!shouldGenerate(param)) { continue; }
         
         if(isMainMethod) {
            emitAnnotations(param);
         }
         EvdatixDecl paramDecl = param.getDecl(); 
         if (paramDecl.isOptional() && paramDecl.isPrimitive() && !paramDecl.isArray()) {
            emitPartial(getPrimitiveParam(paramDecl));
         } else {
            emitPartial(evdatixTypeName(paramDecl));
         }
         emitPartial(" ");
         emitPartial(param.getName());
         emitLine(", ");
      }
      EvdatixDecl returnDecl = method.isTask() ? Method.taskReturnDecl() : method.getReturnDecl();
      if(isMainMethod) {
         if(returnDecl.isOptional()) {
            emitPartial("@optional ");
         }
         if ( returnDecl.isManaged() ) {
            emitPartial("@managedObjectType(\"", resolveManagedObjectType(returnDecl),"\") ");
         }
         if ( returnDecl.isSecret() ) {
            emitPartial("@secret ");
         }
         
         emitCollectionAnnotations(returnDecl, false);
      }
      emitPartial(getCompletionType(returnDecl));
      emitLine(" _f);");
      unindent();
      emitLine();
   }
   
   private void emitSyncMethod(ManagedObject obj, Method method, List<Parameter> params, boolean isMainMethod) {
      if(isMainMethod) {
         if(_moType == MoTypeOption.SYNC) {
            emitComments(method.getComment());
            emitAnnotations(obj, method);
         } else {
            emitLine("@wsdlName(\"", method.getWsdlName(), "\")");
            if ( _apiAuditingType != null ) {
               emitAPIAuditingAnnotations(obj, method);
            }
         }
      } else {
         emitBackwardsCompatibility(params);
      }
      EvdatixDecl returnDecl = method.isTask() ? Method.taskReturnDecl() : method.getReturnDecl();
      if(isMainMethod) {
        if(returnDecl.isOptional()) {
           emitLine("@optional");
        }
  
        if ( returnDecl.isSecret() ) {
           emitLine("@secret");
        }
        if ( returnDecl.isManaged() ) {
           emitLine("@managedObjectType(\"", resolveManagedObjectType(returnDecl),"\")");
        }
      }
      emitPartial("public ");
      if (returnDecl.isOptional() && returnDecl.isPrimitive() && !returnDecl.isArray()) {
         emitPartial(getPrimitiveParam(returnDecl));
      } else {
         emitPartial(evdatixTypeName(returnDecl));
      }
      emitPartial(" ", method.getName(), "(");
      
      boolean first = true;
      
      int paramsize = params.size();
      for(int i = 0; i < paramsize; i++) {
         Parameter param = params.get(i);
         if(!shouldGenerate(param)) { continue; }
         
         // A first-parameter flag is used instead of the index, because skipped parameters would
         // otherwise leave a leading comma.
         if(first) {
            first = false;
         } else {
            emitPartial(", ");
         }

         if(_moType == MoTypeOption.SYNC && isMainMethod) {
            emitAnnotations(param);
         }
         EvdatixDecl paramDecl = param.getDecl(); 
         if (paramDecl.isOptional() && paramDecl.isPrimitive() && !paramDecl.isArray()) {
            emitPartial(getPrimitiveParam(paramDecl));
         } else {
            emitPartial(evdatixTypeName(paramDecl));
         }
         emitPartial(" ");
         emitPartial(param.getName());
      }
      emitPartial(")");
      
      List<DataObject> faults = method.getFaultList();
      if(faults != null && faults.size() > 0) {
          emitLine();
          indent();
          emitPartial("throws ");
          boolean isFirst = true;
          for(EvdatixObject fault : faults) {
              if(!isFirst) {
                  emitPartial(", ");
              } else {
                  isFirst = false;
              }
              String faultName = getBindingName(fault);
              emitPartial(faultName);
          }
          emitLine(";");
          unindent();
      } else {
          emitLine(";");
      }
      emitLine();
   }
  
   /**
    * The first entry is the method's own version when isAncestor(methodVersion,
    * backwardCompatVersion) holds, and the backward-compatibility version otherwise. Each
    * parameter version that passes the same isAncestor test against the backward-compatibility
    * version is then passed to insertVersion.
    */
   private List<Version> buildVersionList(Method method) {
      List<Version> emittingVersions = new ArrayList<Version>();
      /**
       * Is current version a descendant of the backwards compatibility version?  If so, start with
       * the current version.  If not, start with the backwards compatibility version.
       */
      if (Versions.isAncestor(method.getVersion(), _backwardCompatVersion)) {
         emittingVersions.add(method.getVersion());
      } else {
         emittingVersions.add(_backwardCompatVersion);
      }
      
      /**
       * Find all parameters introduced at the backwards compatibility version that ancestors others
       */
      for (Parameter param : method.getParameterList()) {
         Version version = param.getVersion();
         if (Versions.isAncestor(version, _backwardCompatVersion)) {
            insertVersion(emittingVersions, version);
         }
      }
      return emittingVersions;
   }

   /**
    * Same selection as the method variant, but it looks at the data object's own properties
    * instead of method parameters.
    */
   private List<Version> buildVersionList(DataObject obj) {
       List<Version> emittingVersions = new ArrayList<Version>();
       Version objVersion = obj.getVersion();
   
       /**
        * Is current version a descendant of the backwards compatibility version?  If so, start with
        * the current version.  If not, start with the backwards compatibility version.
        */
       if (Versions.isAncestor(objVersion, _backwardCompatVersion)) {
           emittingVersions.add(objVersion);
       } else {
           emittingVersions.add(_backwardCompatVersion);
       }
   
       /**
        * Find all properties introduced at the backwards compatibility version that ancestors others
        */
       for (Property p : obj.getPropertyList()) {
           Version version = p.getVersion();
           if (Versions.isAncestor(version, _backwardCompatVersion)) {
               insertVersion(emittingVersions, version);
           }
       }
       return emittingVersions;
   }

   /**
    * Builds one parameter list per entry in emittingVersions, in the same order. A parameter joins
    * every list whose version vPos satisfies isAncestor(vPos, paramVersion), and declaration order
    * is kept, so each list is a subsequence of the full parameter list.
    */
   private List<List<Parameter>> buildParameterList(Method method, List<Version> emittingVersions) {
      List<List<Parameter>> versionParams = new ArrayList<List<Parameter>>();
      for (int overload = 0; overload < emittingVersions.size(); overload++) {
         versionParams.add(new ArrayList<Parameter>());
      }
      
      List<Parameter> paramList = method.getParameterList();
      for (int pIndex = 0; pIndex < paramList.size(); pIndex++) {
         Parameter param = paramList.get(pIndex);
         Version paramVersion = param.getVersion();
         for (int overload = 0; overload < emittingVersions.size(); overload++) {
            Version vPos = emittingVersions.get(overload);
            if (Versions.isAncestor(vPos, paramVersion)) {
               versionParams.get(overload).add(param);
            }
         }
      }
      return versionParams;
   }
   
   /**
    * Property counterpart of buildParameterList: one list per version, filled in declaration order
    * with the properties whose version passes isAncestor(vPos, propertyVersion).
    */
   private List<List<Property>> buildPropertyList(DataObject obj, List<Version> emittingVersions) {
       List<List<Property>> versionProps = new ArrayList<List<Property>>();
       for (int overload = 0; overload < emittingVersions.size(); overload++) {
           versionProps.add(new ArrayList<Property>());
       }
       List<Property> propertyList = obj.getPropertyList();
   
       for (Property property : propertyList) {
           Version propertyVersion = property.getVersion();
           for (int overload = 0; overload < emittingVersions.size(); overload++) {
               Version vPos = emittingVersions.get(overload);
               if (Versions.isAncestor(vPos, propertyVersion)) {
                   versionProps.get(overload).add(property);
               }
           }
       }
       return versionProps;
   }
   
   private boolean hasNestedObjectsToEmit(ManagedObject obj) {
       // Looks only at direct nested objects and uses shouldGenerate, not isEmitted, on them.
       for (EvdatixObject nestedObj : obj.getNestedList()) {
           if (shouldGenerate(nestedObj)) {
               return true;
           }
       }
       return false;
   }

   /**
    * Whether the object gets a binding class: it is generated, or it is a managed object written
    * as the container of nested types that are.
    */
   private boolean isEmitted(EvdatixObject obj) {
      return shouldGenerate(obj) || obj instanceof ManagedObject && hasNestedObjectsToEmit((ManagedObject) obj);
   }
   
   /**
    * A managed object is still written when it is not generated itself but has generated nested
    * types; in that case it acts only as their container. Properties are written only when the
    * object itself is generated. Methods are always iterated, but each is filtered by
    * shouldGenerate in emitManagedMethod. Top-level objects open their own file and are registered
    * in _vmodltypes.
    */
   private void emitManagedObject(ManagedObject obj) {
       boolean shouldGenerate = shouldGenerate(obj);
       if (!shouldGenerate && !hasNestedObjectsToEmit(obj)) {
           return;
       }

       EvdatixObject container = obj.getContainer();

       if (container == null) {
           String packageName = getBindingPackage(obj);
           String className = packageName + "." + obj.getClassName();
           String classPath = className.replace('.', '/');
           String fullFileName = _interfacePath + classPath + ".java";

           _vmodltypes.add(className);
           this.beginFile(fullFileName);
           emitLine("package ", packageName, ";");
           emitImportEvdatix();
           emitLine();
       } else {
           indent();
           emitLine();
       }

      emitLine("@fullyQualifiedEvdatixName(\"", obj.getPackage(), ".", obj
            .getClassName(), "\")");
      
      emitComments(obj.getComment());
      emitAnnotations(obj);
      emitPartial("public interface ", obj.getClassName());
      
      if(obj.getBaseObject() != null) {
         String name = getBindingName(obj.getBaseObject());
         emitLine(" extends ", name);
      }
      emitLine("{");
      indent();
      
      for(EvdatixObject nestedObj: obj.getNestedList()) {
         emitObject(nestedObj);
         emitLine();
      }
          
      if(shouldGenerate) {
         for(Property property: obj.getPropertyList()) {
            emitManagedProperty(obj, (ManagedProperty)property);
            emitLine();
         }
      }
        
      for(Method method: obj.getMethodList()) {
         emitManagedMethod(obj, method);
      }
      
      unindent();
      emitLine("}");
      if(container == null) {
         endFile();
      } else {
         unindent();
         emitLine();
      }
   }
    
   /**
    * Writes a "<Name>_Impl" holder class that contains only the implementations of the nested
    * types. It is skipped in struct mode and when there are no nested types. The "_Impl" suffix
    * matches the names that resolveImplClass builds for managed containers.
    */
   private void emitManagedObjectImpl(ManagedObject obj) {
       boolean shouldGenerate = shouldGenerate(obj);
       if (!shouldGenerate && !hasNestedObjectsToEmit(obj)) {
           return;
       }

       if (_structDataObjects) {
           return;
       }
       
       if (obj.getNestedList().isEmpty()) {
           return;
       }

       EvdatixObject container = obj.getContainer();

       if (container == null) {
           String packagePath = getImplPackage(obj).replace('.', '/');
           String fullFileName = _implPath + packagePath + "/" + obj.getClassName() + "_Impl.java";
           this.beginFile(fullFileName);
           emitLine("// This class does NOT implement the ManagedObject,");
           emitLine("// only the nested types defined by the ManagedObject");
           emitLine("package ", getImplPackage(obj), ";");
           emitImportEvdatix();
           emitLine();
       } else {
           indent();
           emitLine();
       }

       emitLine("public class ", obj.getClassName(), "_Impl");
       emitLine("{");
       indent();

       for (EvdatixObject nestedObj : obj.getNestedList()) {
           emitObjectImpl(nestedObj);
           emitLine();
       }

       unindent();
       emitLine("}");
       if (container == null) {
           endFile();
       } else {
           unindent();
           emitLine();
       }
   }

   /**
    * A fault with no nested types produces nothing; a fault with nested types produces only a
    * holder class for their implementations. Any other generated data object gets "<Name>Impl",
    * which extends the base implementation and implements the binding interface. The class body
    * holds the constructors, the serialVersionUID, nested implementations, fields with accessors,
    * toString and the persistence methods. Nothing is written in struct mode, because struct
    * classes are already concrete.
    */
   private void emitDataObjectImpl(DataObject obj) {
       if (obj.isFault() && 0 == obj.getNestedList().size()) {
           return;
       }

       if (!shouldGenerate(obj)) {
           return;
       }
       
       if (_structDataObjects) {
           return;
       }
       
       EvdatixObject container = obj.getContainer();
       String isStatic = "";

       if (container == null) {
           String packagePath = getImplPackage(obj).replace('.', '/');
           String fullFileName = _implPath + packagePath + "/" + obj.getClassName() + "Impl.java";
           this.beginFile(fullFileName);
           emitLine("package ", getImplPackage(obj), ";");
           emitImportEvdatix();
           emitLine();
       } else {
           isStatic = "static ";
           indent();
           emitLine();
       }

       if (obj.isFault()) {
           emitPartial("public ", isStatic, "class ", obj.getClassName(), "Impl {");
           indent();

           for (EvdatixObject nestedObj : obj.getNestedList()) {
               emitObjectImpl(nestedObj);
               emitLine();
           }

           unindent();
           emitLine("}");
           if (container == null) {
               endFile();
           } else {
               unindent();
               emitLine();
           }
           return; //As this is an exception return here
       }

       emitPartial("public ", isStatic, "class ", obj.getClassName(), "Impl");
       if (obj.getBaseObject() != null) {
           // The base implementation is named with '.' separators because this is a source
           // reference, not a string looked up at runtime.
           emitLine(" extends ", resolveImplClass(obj.getBaseObject(), '.'));
       }

       emitLine("   implements ", getBindingName(obj));
       emitLine("{");
       indent();
       emitDataObjectCtors(obj);
       emitSerialUID();
       
       for (EvdatixObject nestedObj : obj.getNestedList()) {
           emitObjectImpl(nestedObj);
           emitLine();
       }
      
      Map<String, EvdatixDecl> managedProperties = new HashMap<String, EvdatixDecl>();
      for(Property property: obj.getPropertyList()) {       
         if(!shouldGenerate(property)) { continue; }
          
         String propType = resolvePropertyType(property, obj);
         EvdatixDecl decl = property.getDecl();
         String accessor = getAccessorPrefix(property, decl.isOptional());
         String propName = property.getName();
         String getterBody = null;
         String setterBody = null;
         String modifier = null;
         String transientKeyword = "";
         // With hideMoRef on, managed fields are transient so default serialization skips them,
         // and they are collected for the custom writeObject/readObject.
         if(_hideMoRef && decl.isManaged()) {
            transientKeyword = "transient ";
            managedProperties.put(propName, decl);
         }
         
         // Emit class member variable
        emitLine("private ", transientKeyword, propType, " ", propName, ";");
        getterBody = "{ return " + propName + "; }";
        
        setterBody = "{ this." + propName + " = " + propName + "; }";
        modifier = "public ";
         
        // Emit getter method
         emitLine(modifier, propType, " ", Utils.uncapitalize(accessor), 
               capitalize(propName), "() ", getterBody);
         emitLine();
         // Only the boxed "Boolean" type gets the extra get-style getter; a required primitive
         // boolean gets isX() alone. For example, an optional "enabled" yields isEnabled(),
         // getEnabled() and setEnabled(Boolean).
         boolean emitBothBooleanGetters = propType.equals("Boolean");
         if(emitBothBooleanGetters ) {
            emitLine(modifier, propType, " ", "get", capitalize(propName), "() ", getterBody);
            emitLine();
         }
         emitLine(modifier, "void set" + capitalize(propName) + "(" + propType + " " + propName + ") ", setterBody);
         emitLine();
        
      }
      emitLine();
      emitToString(obj);
      emitLine();
      
      emitPersistenceMethods(managedProperties, obj);
      
      emitLine();
      unindent();
      emitLine("}");
      emitLine();
      if(container == null) {
         endFile();
      } else {
         unindent();
         emitLine();
      }
   }

   
   /**
    * 
    * emitPersistenceMethods emits the methods related to the persistence (serialization, externalizable) interface.
    * Custom serialization methods are emitted when the DataObject has managed object properties
    * (collected only when _hideMoRef is set) and SERIALIZE is used.
    * With EXTERNALIZE, the Externalizable methods are emitted and the managed properties are ignored.
    * @param  : Map<String, EvdatixDecl> managedProperties
    * @param  : DataObject obj
    */
   private void emitPersistenceMethods(Map<String, EvdatixDecl> managedProperties, DataObject obj) {
       // With SERIALIZE and no managed properties collected, no persistence methods are written at
       // all.
       if (managedProperties.size() > 0 && _persistence == PersistOption.SERIALIZE) {
          emitSerializableMethods(managedProperties);
      } else if(_persistence == PersistOption.EXTERNALIZE) {
          emitExternalizableMethods(obj);
      }
   }
   
   /**
    * @param  : DataObject obj
    * void emitExternalizableMethods
    */
   private void emitExternalizableMethods(DataObject obj) {
       // readExternal stores the object that the XmlObjectInput unmarshals, and readResolve
       // returns it, so Java deserialization hands back that object in place of the one being
       // read. writeExternal marshals this instance. Struct and fault classes name themselves;
       // other data objects name their Impl class.
       String clazz = "";
       if (_structDataObjects || obj.isFault()) {
           clazz = resolveClass(obj, '.');
       } else {
           clazz = resolveImplClass(obj, '.');
       }

       emitLine("private ", clazz, " tmp = null;");
       emitLine("public void readExternal(java.io.ObjectInput in)");
       emitLine("{");
       indent();
       emitLine("tmp = (", clazz, ")((com.vmware.vim.vmomi.core.serialize.XmlObjectInput)in).unmarshal();");
       unindent();
       emitLine("}");
       emitLine();
       emitLine("public Object readResolve() throws java.io.ObjectStreamException");
       emitLine("{");
       indent();
       emitLine("return tmp;");
       unindent();
       emitLine("}");
       emitLine();
       emitLine("public void writeExternal(java.io.ObjectOutput out)");
       emitLine("{");
       indent();
       emitLine("((com.vmware.vim.vmomi.core.serialize.XmlObjectOutput)out).marshal(this);");
       unindent();
       emitLine("}");
   }
   
   /**
    * 
    * @param  : Map<String, EvdatixDecl> managedProperties
    */
   private void emitSerializableMethods(Map<String, EvdatixDecl> managedProperties) {
      // writeObject first writes the default fields, which leaves out the transient managed ones,
      // and then writes each managed value as its reference, or null. readObject walks the same
      // map's key set in the same order, so the read order matches the write order. References are
      // resolved only when the input stream implements MoRefResolver.
      emitLine("private void writeObject(java.io.ObjectOutputStream stream) throws java.io.IOException");
      emitLine("{");
      indent();
      emitLine("stream.defaultWriteObject();");
      // Each shared local is declared at most once per generated method, because a second
      // declaration in the same scope would not compile.
      boolean emitMoRefArrayDecl = true;
      for(String p: managedProperties.keySet()) {
         if(managedProperties.get(p).isArray()) {
            if(emitMoRefArrayDecl) {
               emitLine("ManagedObjectReference[] moRefs = null;");
               emitMoRefArrayDecl = false;
            }
            emitLine("if (", p, " == null) {");
            indent();
            emitLine("stream.writeObject(null);");
            unindent();
            emitLine("} else {");
            indent();
            emitLine("moRefs = new ManagedObjectReference[", p, ".length];");
            emitLine("for (int i = 0; i < ",p, ".length; i++) {");
            indent();
            emitLine("moRefs[i] = (", p, "[i] == null)?null:", p, "[i]._getRef();");
            unindent();
            emitLine("}");
            emitLine("stream.writeObject(moRefs);");
            unindent();
            emitLine("}");
         } else {
            emitLine("stream.writeObject((", p, " == null)?null:", p, "._getRef());");
         }
      }
      
      unindent();
      emitLine("}");
      emitLine();
      emitLine("private void readObject(java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException");
      emitLine("{");
      indent();
      emitLine("stream.defaultReadObject();");

      emitLine("if (stream instanceof com.vmware.vim.vmomi.core.serialize.MoRefResolver) {");
      indent();
      boolean emitMoRefDecl = true;
      emitMoRefArrayDecl = true;
      for(String p: managedProperties.keySet()) {
         String evdatixTypeName = evdatixTypeName(managedProperties.get(p));
         if(managedProperties.get(p).isArray()) {
            if(emitMoRefArrayDecl) {
               emitLine("ManagedObjectReference[] moRefs = null;");
               emitMoRefArrayDecl = false;
            }
            emitLine("moRefs = (ManagedObjectReference[])stream.readObject();");
            emitLine("if (moRefs != null) {");
            indent();
            // Strips the "[]" that evdatixTypeName appends to arrays to get the element type; for
            // example "p.Host[]" becomes "p.Host".
            String arrayElementType = evdatixTypeName.substring(0, evdatixTypeName.length() - "[]".length());
            emitLine(p, " = new ", arrayElementType, "[moRefs.length];");
            emitLine("for (int i = 0; i < moRefs.length; i++) {");
            indent();
            
            emitResolve("moRefs[i]", p + "[i]", arrayElementType);
            
            unindent();
            emitLine("}");
            unindent();
            emitLine("}");
         } else {
            if(emitMoRefDecl) {
               emitLine("ManagedObjectReference moRef = null;");
               emitMoRefDecl = false;
            }
            emitLine("moRef = (ManagedObjectReference)stream.readObject();");
            emitResolve("moRef", p, evdatixTypeName);
         }
      }
      
      unindent();
      emitLine("}");
      
      unindent();
      emitLine("}");
   }
   
   /**
    * @param  : String moRefField
    * @param  : String moField
    * @param  : String cast
    */
   private void emitResolve(String moRefField, String moField, String cast) {
      // The generated code refers to a variable named "stream", so this helper is only valid
      // inside the generated readObject.
      emitLine("if (", moRefField, " == null) {");
      indent();
      emitLine(moField, " = null;");
      unindent();
      emitLine("} else {");
      indent();
      emitLine(moField, " = (", cast, ")", 
            "((com.vmware.vim.vmomi.core.serialize.MoRefResolver)stream).resolve(",
                  moRefField, ");");
      unindent();
      emitLine("}");
   }
   
    /**
     * faultCause and faultMessage are never constructor parameters of a fault class, nor is a
     * property that shouldGenerate leaves without a field.
     */
    private boolean shouldSkipPropertyInCtor(boolean isFault, Property p) {
         return !shouldGenerate(p) || isFault && (p.getName().equals("faultCause") || p.getName().equals("faultMessage"));
    }

    /**
     * @param  : DataObject obj
     * @param  : String clazz
     * @param  : List<DataObject> hierarchy
     * @param  : Version vPos 
     */
    private void emitDataObjectCtor(DataObject obj, String clazz, List<DataObject> hierarchy, Version vPos) {


        boolean ctorOpened = false; // whether we opened constructor or not
        boolean emitComma = false; // whether we need to emit comma on subsequent properties
        // check parameter list first and emit constructor if has any
        for (DataObject o : hierarchy) {
            for (Property p : o.getPropertyList()) {
                if (shouldSkipPropertyInCtor(o.isFault(), p)) { // do not emit faultCause and faultMessage
                    continue;
                }

                Version propertyVersion = p.getVersion();
                if(!Versions.isAncestor(vPos, propertyVersion)) {
                   continue;
                }
                
                // do this check only when we actually have some parameters
                if (!ctorOpened) {
                    emitLine();
                    emitLine("public ", clazz, "(");
                    indent();
                    ctorOpened = true;
                }

                if (!emitComma) { // handle first param case
                    emitComma = true;
                } else {
                    emitLine(",");
                }

                String propType = resolvePropertyType(p, obj);
                emitPartial(propType, " ", p.getName());
            }
        }

        if (ctorOpened) {
            emitLine(") {");
            emitLine();

            // super(...) is written for any class with a base in the chain, even when no ancestor
            // property passed the filter; in that case the call is super() with no arguments.
            if (hierarchy.size() > 1) {
               emitPartial("super(");
               boolean justOpened = true;
               for (int i = 0; i < hierarchy.size() - 1; i++) {
                  boolean classIsFault = hierarchy.get(i).isFault();
                  for (Property p : hierarchy.get(i).getPropertyList()) {
                     if (shouldSkipPropertyInCtor(classIsFault, p)) { // do not emit faultCause and faultMessage
                           continue;
                        }
                     Version propertyVersion = p.getVersion();
                     if(!Versions.isAncestor(vPos, propertyVersion)) {
                        continue;
                     }
                     if(justOpened) {
                           indent();
                           justOpened = false;
                     } else {
                           emitLine(",");
                     }

                     emitPartial(p.getName());
                  }
               }
               emitLine(");");
               // Unindents only when the first argument caused an indent, keeping open and close
               // balanced.
               if (!justOpened) {
                  unindent();
               }
            }

            
            for (Property p : obj.getPropertyList()) {
                if (shouldSkipPropertyInCtor(obj.isFault(), p)) { // do not emit faultCause and faultMessage
                    continue;
                }
                Version propertyVersion = p.getVersion();
                if(!Versions.isAncestor(vPos, propertyVersion)) {
                   continue;
                }
                emitLine("this.", p.getName(), " = ", p.getName(), ";");
            }
            unindent();
            emitLine("}");
            emitLine();
        }
     }
    
     /**
      * @param obj
      */
    private void emitDataObjectCtors(DataObject obj) {
        // Walks the base chain up to, but not including, the DynamicData class, then reverses it
        // so that the root comes first. Every class gets a no-argument constructor and a
        // target-version constructor. With backward compatibility on, it also gets one constructor
        // per computed version whose own property subset differs from the full own property list.
        List<DataObject> hierarchy = new ArrayList<DataObject>();
        for (DataObject currentObject = obj; currentObject != null
                && !currentObject.getQualifiedEvdatixType().equals(Utils.DynamicDataClassName); currentObject = (DataObject) currentObject
                .getBaseObject()) {
            hierarchy.add(currentObject);
        }

        Collections.reverse(hierarchy);

        String clazz = "";
        if (_structDataObjects || obj.isFault()) {
            clazz = obj.getClassName();
        } else {
            clazz = obj.getClassName() + "Impl";
        }

        emitLine("public ", clazz, "() { }");
        emitDataObjectCtor(obj, clazz, hierarchy, Versions.getTargetVersion());
        
        if (_backwardCompatible) {
            List<Version> emittingVersions = buildVersionList(obj);
            List<List<Property>> versionProps = buildPropertyList(obj, emittingVersions);

            for (int overload = 0; overload < emittingVersions.size(); overload++) {
                List<Property> properties = versionProps.get(overload);
                Version vPos = emittingVersions.get(overload);
                if (!obj.getPropertyList().equals(properties)) {
                    emitDataObjectCtor(obj, clazz, hierarchy, vPos);
                }
            }
        }
    }

    /**
     * toString() for DataObject (fault, struct and implementation classes)
     * 
     * @param obj
     */
    private void emitToString(DataObject obj) {
        // Produces output shaped like "(pkg.Class) {\n   name = value,\n ...\n}" over the full
        // property list, inherited properties included. The buffer capacity is a rough 40
        // characters per property, so 5 properties give 200. Secret values print the placeholder
        // text. Array elements each go on their own line, with non-primitive values passed through
        // StringUtil.indent.
        emitLine("public String toString() {");
        indent();

        int numberProps = obj.getFullPropertyList().size();
        emitLine("StringBuilder objString = new StringBuilder(" + numberProps * 40 + ");");
        emitLine();

        // first line "(full.classname) {\n"
        emitLine("objString.append(\"(" + obj.getPackage() + "." + obj.getClassName() + ") {\\n\");");

        // per property
        for (int i = 0; i < numberProps; i++) {
            // The separator test uses the full-list index, so a skipped last property can still
            // leave a trailing ",\n" after the previous entry.
            Property property = obj.getFullPropertyList().get(i);

            if (!shouldGenerate(property)) { continue; }

            EvdatixDecl decl = property.getDecl();
            String getterPropertyName = getAccessorPrefix(property, decl.isOptional()) + capitalize(property.getName()) + "()";

            emitIndentation(false);
            emitLine("objString.append(\"" + property.getName() + " = \");");

            if (decl.isArray()) {

                emitLine("if (" + getterPropertyName + " == null) {");
                indent();
                emitLine("objString.append(\"null\");");
                unindent();

                emitLine("} else {");
                indent();
                if (decl.getObject() != null) {
                    emitLine("objString.append(\"(" + decl.getObject().getPackage() + "." + decl.getObject().getClassName() + ") [\\n\");");
                } else {
                    emitLine("objString.append(\"(" + decl.getTypeId() + ") [\\n\");");
                }
               
               emitLine("for (int i = 0; i < " + getterPropertyName + ".length; i++) {");
               indent();
               emitIndentation(true);

               if (decl.isSecret()) {
                  emitLine("objString.append(\"" + SECRET_FIELD_VALUE + "\");");
               } else if (decl.isPrimitive()) {
                  emitLine("objString.append(" + getterPropertyName + "[i]);");
               } else {
                  emitLine("objString.append(com.vmware.vim.vmomi.core.util.StringUtil.indent(\"\"+" + getterPropertyName
                        + "[i], true));");
               }

               emitLine("if (i < " + getterPropertyName + ".length - 1) {");
               indent();
               emitLine("objString.append(\",\");");
               unindent();
               emitLine("}");

               emitLine("objString.append(\"\\n\");");
               unindent();
               emitLine("}");

               emitIndentation(false);
               emitLine("objString.append(\"]\");");

               unindent();
               emitLine("}");

            } else if (decl.isPrimitive()) {
               // Non-secret primitives are appended as they are; a secret primitive shows "null"
               // when the value is absent and the placeholder otherwise.
               if(!decl.isSecret()) {
                  emitLine("objString.append(this." + getterPropertyName + ");");
               } else {
                  emitLine("if (this." + getterPropertyName + " == null) {");
                  indent();
                  emitLine("objString.append(\"null\");");
                  unindent();
                  emitLine("} else {");
                  indent();
                  emitLine("objString.append(\"" + SECRET_FIELD_VALUE + "\");");
                  unindent();
                  emitLine("}");
               }
                
            } else {

               emitLine("if (this." + getterPropertyName + " == null) {");
               indent();
               emitLine("objString.append(\"null\");");
               unindent();
               emitLine("} else {");
               indent();
               emitLine("objString.append(com.vmware.vim.vmomi.core.util.StringUtil.indent(\"\"+this." + getterPropertyName + ", false));");
               unindent();
               emitLine("}");
            }

            if (i < numberProps - 1) {
                emitLine("objString.append(\",\\n\");");
            }
        }
        emitLine("objString.append(\"\\n}\");");
        emitLine("return objString.toString();");
        unindent();

        emitLine("}");
    }

    /**
     * Writes a generated statement that appends 3 spaces, or 6 for array elements, matching the
     * nesting inside toString's output.
     */
    private void emitIndentation(boolean isArray) {
        StringBuilder sb = new StringBuilder();
        int indentSize = 3; // default value
        if (isArray) {
            indentSize *= 2;
        }
        for (int i = 0; i < indentSize; i++) {
            sb.append(' ');
        }

        emitLine("objString.append(\"" + sb.toString() + "\");");
    }
    
    private void emitDataObject(DataObject obj) {
        if (!shouldGenerate(obj)) {
            return;
        }

        EvdatixObject container = obj.getContainer();
        if (container == null) {
            String packageName = getBindingPackage(obj);
            String packagePath = packageName.replace('.', '/');
            String fullFileName = _interfacePath + packagePath + "/" + obj.getClassName() + ".java";

            _vmodltypes.add(packageName + "." + obj.getClassName());

            this.beginFile(fullFileName);
            emitLine("package ", packageName, ";");
            emitImportEvdatix();
            emitLine();

        } else {         
            indent();
            emitLine();
        }
        
        emitComments(obj.getComment());
        emitAnnotations(obj);
        String classType = null;
        boolean isInterface = false;
        
        if (obj.isFault()) {
            classType = "public class ";
        } else if (_structDataObjects) {
            // Nested struct classes are static so they can be created without an instance of the
            // enclosing class.
            classType = obj.getContainer() == null ? "public class " : "public static class ";
            
            String fqn = resolveClass(obj, '$');
            // In struct mode the class is its own default implementation, so the key and value are
            // the same name.
            _dataObjectDefaultImpl.put(fqn, fqn);
            emitLine("@data");
        } else {
            classType = "public interface ";
            isInterface = true;
            
            _dataObjectDefaultImpl.put(resolveClass(obj, '$'),
                  resolveImplClass(obj, '$'));
            emitLine("@data");
        }
        
        if(obj.hasProperties()) {
            boolean needComma = false;
            emitPartial("@propertyOrder({");
            for(Property property : obj.getPropertyList()) {
                if(!shouldGenerate(property)) { continue; }
                if(needComma) {
                    emitPartial(",");    
                } else {
                    needComma = true;
                }
                emitPartial("\"", property.getName(), "\"");
            }
            emitLine("})");
        }
        if (obj.isFault()) {
            String fullyQualifiedEvdatixName = obj.getPackage() + "." + obj.getClassName();
            emitLine("@fullyQualifiedEvdatixName(\"" + fullyQualifiedEvdatixName + "\")");
        }
        emitPartial(classType, obj.getClassName());

        
        if (obj.getBaseObject() != null) {
            String name = getBindingName(obj.getBaseObject());
            
            if ( !obj.isFault() ) {
                // Only direct subclasses of evdatix.DynamicData get the persistence interface. In
                // struct mode they extend DynamicDataImpl and implement it. In interface mode it
                // joins the extends list after a comma, e.g. "extends X, java.io.Externalizable".
                if ((obj.getBaseObject().getPackage().equals("evdatix") && (obj.getBaseObject().getClassName().equals("DynamicData")))) {
                    String persistanceInterface = getPersistenceInterface();
                    String prefix;
                    if (_structDataObjects) {
                        // With SERIALIZE, getPersistenceInterface returns null, so a struct just
                        // extends DynamicDataImpl; with EXTERNALIZE it gives "extends
                        // DynamicDataImpl implements java.io.Externalizable".
                        name = "com.vmware.vim.binding.impl.evdatix.DynamicDataImpl ";
                        prefix = "implements";
                    } else {
                        prefix = ",";
                    }
                    if (null != persistanceInterface) {
                       name = name + prefix + persistanceInterface;
                    }
                }
            }
            emitPartial(" extends ", name);
        }

        emitLine("{");
        indent();
  
      
        if (!isInterface) {    
            emitDataObjectCtors(obj);
            emitSerialUID();
        }

        for(EvdatixObject nestedObj: obj.getNestedList()) {
            emitObject(nestedObj);
            emitLine();
        }
      
        Map<String, EvdatixDecl> managedProperties = new HashMap<String, EvdatixDecl>();
        for(Property property: obj.getPropertyList()) {       
            if(!shouldGenerate(property)) { continue; }
        
            // for faults, emit property comments and annotations on the member variable too
            if (obj.isFault()) {
                emitComments(property.getComment());
                emitAnnotations(obj, property);
            }
       
            String propType = resolvePropertyType(property, obj);
            EvdatixDecl decl = property.getDecl();
            String accessor = getAccessorPrefix(property, decl.isOptional());
            String propName = property.getName();
            String getterBody = null;
            String setterBody = null;
            String modifier = null;
            String transientKeyword = "";
         
            if(_hideMoRef && decl.isManaged()) {
                transientKeyword = "transient ";
                // Interfaces carry no fields, so only classes collect managed properties for
                // custom serialization.
                if ( ! isInterface ) {
                    managedProperties.put(propName, decl);
                }
            }
         
            if (obj.isFault()) {
                // only member variables for faults
                emitLine("private ", transientKeyword, propType, " ", propName, ";");
                emitLine();
                getterBody = " {return " + propName + "; }";
                setterBody = " {this." + propName + " = " + propName + "; }";
                modifier = "public ";
            } else if (_structDataObjects) {
                // public member variables for structs
                emitLine("public ", transientKeyword, propType, " ", propName, ";");
                emitLine();
                getterBody = " { return " + propName + "; }";
                setterBody = " { this." + propName + " = " + propName + "; }";
                modifier = "public ";
            } else { // interface
                // Interface members get ";" bodies and no modifier, so they come out as abstract
                // accessor declarations.
                getterBody = ";";
                setterBody = ";";
                modifier = "";
            }
            boolean emitBothBooleanGetters = propType.equals("Boolean");
            // When both getters exist, the is-style getter is deprecated in favour of the
            // get-style one. This happens only when neither the object nor the property is already
            // deprecated, which keeps the reason unambiguous.
            boolean emitDeprecatedAnnotation = 
                  emitBothBooleanGetters 
                  && !obj.isDeprecated() && !property.getDecl().isDeprecated();
            String comment = property.getComment();
            if(emitDeprecatedAnnotation) {
               if(comment == null) {
                  comment = "";
               }
               comment += "\n@deprecated Use the {@link #get" + capitalize(propName)
                  + "()} instead.";
            }
            // Emit getter method for Java types
            emitComments(comment);
            emitAnnotations(obj, property);
            // The @Deprecated line is written here only under NOTSET auditing; other modes rely on
            // the javadoc tag alone.
            if(emitDeprecatedAnnotation && _apiAuditingType == APIAudit.NOTSET) {
               emitLine("@Deprecated");
            }
            emitLine(modifier, propType, " ", Utils.uncapitalize(accessor), 
                    capitalize(propName), "()", getterBody);
            
            emitLine();
            
           
            if ( emitBothBooleanGetters ) {
               // Emit the additional "get" getter next to the "is" getter
               emitComments(property.getComment());
               emitAnnotations(obj, property);
               emitLine(modifier, propType, " ", "get", capitalize(propName), "()", getterBody);
               emitLine();
            }

            // Emit setter method
            emitComments(property.getComment());
            emitAnnotations(obj, property);
            emitLine(modifier, "void set" + capitalize(propName) + "(" +
                    propType + " " + propName + ")", setterBody);
            emitLine();
        }
      emitLine();
      
      if(!isInterface) {
          emitPersistenceMethods(managedProperties, obj);
          emitLine();
      }

      if (_structDataObjects || obj.isFault()) {
          emitToString(obj);
          emitLine();
      }

      unindent();
      emitLine("}");
      emitLine();
      
      if(container == null) {
         endFile();
      } else {
         unindent();
         emitLine();
      }
   }
   
   /**
    * Links are typed as String (or "String []" for arrays). Primitives that shouldBoxProperty
    * selects are boxed; everything else goes through evdatixTypeName. The MethodFault replacement
    * repeats the one in evdatixTypeName and also covers the boxed path.
    */
   private String resolvePropertyType(Property property, DataObject obj) {
       EvdatixDecl decl = property.getDecl();
       String propType = null;

       // Special handling of EVDATIX types 
       if ( decl.isLink() ) {
           propType = decl.isArray() ? "String []" : "String";
       } else if ( shouldBoxProperty(decl, obj.getVersion(), property.getVersion()) ) {
          propType = getPrimitiveParam(decl);
       } else {
           propType = evdatixTypeName(decl);
       }
       if(propType.equals("com.vmware.vim.binding.evdatix.MethodFault")) {
           propType = "Exception";
       }
       return propType;
   }
   
   /**
    * The spaces on both sides let the caller concatenate it directly after "," or "implements";
    * null means no interface is added.
    */
   private String getPersistenceInterface() {
      if(_persistence == PersistOption.EXTERNALIZE) {
         return " java.io.Externalizable ";
      }
      
      return null;
   }
   
   /**
    * Prepends each container's class name, then the object's own binding package. For example, B
    * nested in A in package p with '$' gives "p.A$B". The package always comes from the object
    * itself, not from its containers.
    */
   private String resolveClass(EvdatixObject obj, char nestedClassSeparator) {
      
      StringBuilder buf = new StringBuilder();
      buf.append(obj.getClassName());
      EvdatixObject container = obj.getContainer();
      while(container != null) {
         buf.insert(0, nestedClassSeparator);
         buf.insert(0, container.getClassName());
         container = container.getContainer();
      }
      buf.insert(0, ".");
      buf.insert(0, getBindingPackage(obj));
      return buf.toString();
   }
   
   /**
    * Each level gets an "Impl" suffix, and managed object containers get "_Impl" to match
    * emitManagedObjectImpl. For example, data object C inside managed object M gives "<impl
    * package>.M_Impl.CImpl", while inside data object D it gives "<impl package>.DImpl.CImpl".
    */
   private String resolveImplClass(EvdatixObject obj, char nestedClassSeparator) {
      
      StringBuilder buf = new StringBuilder();
      buf.append(obj.getClassName());
      buf.append("Impl");
      EvdatixObject container = obj.getContainer();
      while(container != null) {
         buf.insert(0, nestedClassSeparator);
         buf.insert(0, "Impl");
         if ( container instanceof ManagedObject ) {
            buf.insert(0, "_");
         }
         buf.insert(0, container.getClassName());
         container = container.getContainer();
      }
      buf.insert(0, ".");
      buf.insert(0, getImplPackage(obj));
      return buf.toString();
  }

    /**
     * Simple names such as TypeName, Binary, DataObject and ManagedObject resolve through the
     * wildcard evdatix import every generated file emits. PROPPATH maps to String. The "[]" suffix
     * is applied after the MethodFault replacement.
     */
    private String evdatixTypeName(EvdatixDecl decl) {
        String typeName;
        switch (decl.getTypeId()) {
        case BOOLEAN:
            typeName = "boolean";
            break;
        case BYTE:
            typeName = "byte";
            break;
        case SHORT:
            typeName = "short";
            break;
        case INT:
            typeName = "int";
            break;
        case LONG:
            typeName = "long";
            break;
        case FLOAT:
            typeName = "float";
            break;
        case DOUBLE:
            typeName = "double";
            break;
        case STRING:
            typeName = "String";
            break;
        case DATETIME:
            typeName = "java.util.Calendar";
            break;
        case TYPENAME:
            typeName = "TypeName";
            break;
        case METHODNAME:
            typeName = "MethodName";
            break;
        case PROPPATH:
            typeName = "String";
            break;
        case URI:
            typeName = "java.net.URI";
            break;
        case BINARY:
            typeName = "Binary";
            break;
        case ANY:
            typeName = "java.lang.Object";
            break;
        case VOID:
            typeName = "void";
            break;
        case ENUM: {
            EvdatixObject enumobj = decl.getObject();
            typeName = getBindingName(enumobj);
            break;
        }
        case MANAGED: {
            // With hideMoRef on, references are typed as the managed object's binding class, or as
            // the simple name ManagedObject when the declaration names none; otherwise every
            // reference is typed ManagedObjectReference.
            if( _hideMoRef ) {
                EvdatixObject moobj = decl.getObject();
                if ( moobj != null ) {
                    typeName = getBindingName(moobj);
                } else {
                    typeName = evdatix.ManagedObject.class.getSimpleName();
                }
            } else {
                typeName = getBindingName("evdatix.ManagedObjectReference");
            }
            break;
        }
        case DATA: {
            EvdatixObject obj = decl.getObject();
            if ( obj != null ) {
                typeName = getBindingName(obj);
            } else {
                typeName = evdatix.DataObject.class.getSimpleName();
            }
            break;
        }
        default:
            throw new RuntimeException("Unexpected object type : " + decl.getTypeId());
        }
        // The replacement happens before the array suffix, so an array of MethodFault becomes
        // "Exception[]".
        if (typeName.equals("com.vmware.vim.binding.evdatix.MethodFault")) {
            typeName = "Exception";
        }

        if (decl.isArray()) {
            typeName = typeName + "[]";
        }
        return typeName;
    }
    
    /**
     * Boxes non-array or array primitives. Any other type is delegated to evdatixTypeName, which
     * already adds "[]", so the suffix is never doubled.
     */
    private String getPrimitiveParam(EvdatixDecl decl) {
        String objType;
        switch (decl.getTypeId()) {
        case BOOLEAN:
            objType = "Boolean";
            break;
        case BYTE:
            objType = "Byte";
            break;
        case SHORT:
            objType = "Short";
            break;
        case INT:
            objType = "Integer";
            break;
        case LONG:
            objType = "Long";
            break;
        case FLOAT:
            objType = "Float";
            break;
        case DOUBLE:
            objType = "Double";
            break;
        default:
            return evdatixTypeName(decl);

        }
        // For example, an INT array gives "Integer[]".
        if (decl.isArray()) {
            objType = objType + "[]";
        }
        return objType;
    }
    
    /**
     * Null or empty comments write nothing. Text is split on \r\n, a lone \r or \n, so every line
     * gets its own " * " prefix inside the javadoc block.
     */
    private void emitComments(String comments) {
        if (comments != null) {
            if(!comments.isEmpty()) {
               Pattern genericEol = Pattern.compile("\r\n?|\n");
               emitLine("/**");
               for (String line : genericEol.split(comments)) {
                  String wrapped = wrapLinkInComment(line);
                  emitLine(" * " + wrapped);
               }
               emitLine(" */");
            }
        }

    }
    
    /**
     * Rewrites link and see references that start with vim or evdatix to binding-prefixed names. The
     * brace is escaped because replaceAll takes a regex.
     */
    private String wrapLinkInComment(String line) {
       // getBindingName receives bare "vim" and "evdatix", which lack the dot, so both take
       // _packagePrefix. For example, with prefix "p", "{@link evdatix.X}" becomes "{@link
       // p.evdatix.X}".
       String retval = line.replaceAll(
              "\\{@link vim", "{@link " + getBindingName("vim"));
       retval = retval.replaceAll(
              "\\{@link evdatix", "{@link " + getBindingName("evdatix"));

       retval = retval.replaceAll(
             "@see vim", "@see " + getBindingName("vim"));
	 retval = retval.replaceAll(
             "@see evdatix", "@see " + getBindingName("evdatix"));
      return retval;
   }
    
    private void emitSubprivilege(Method method) {
        Map<String, String> subprivileges = method.getSubclassPrivileges();
        if (subprivileges != null) {
            emitLine("@subprivileges({");
            indent();
            Set<Map.Entry<String, String>> entries = subprivileges.entrySet();
            Iterator<Map.Entry<String, String>> it = entries.iterator();
            int size = entries.size();
            for (int i = 0; i < size; i++)
              {
                Map.Entry<String, String> entry = it.next();
                String className = getBindingName(entry.getKey());
                String privilegeId = entry.getValue();

               emitLine("@subprivilege (");
                indent();
                emitLine("className = \"", className, "\",");
               emitLine("privilegeId = \"", privilegeId, "\"");
               unindent();
               if ( i < size-1 )
                    emitLine ("),");
               else
                    emitLine (")");
            }
            unindent();
            emitLine("})"); 
        }
    }

   /**
    * Every file opened through this override starts with the generated-code header; the XML and
    * $ContextMetadata files call super.beginFile and do not get it.
    */
   @Override
   protected void beginFile(String filename) {
      super.beginFile(filename);
      emitLine("// DO NOT modify, this class is auto-generated");
   }
   
   /**
    * Names whose first two characters are both uppercase are kept as they are, so "URLPath" stays
    * "URLPath"; other names go to Utils.uncapitalize. The check reads the second character, so the
    * input needs at least two characters.
    */
   protected String uncapitalize(String str) {
       if (('A' <= str.charAt(0) && str.charAt(0) <= 'Z')
               && ('A' <= str.charAt(1) && str.charAt(1) <= 'Z')) {
           return str;
       } else {
           return Utils.uncapitalize(str);
       }
   }
        
   /**
    * Returns the getter prefix: "is" for boolean properties, "get" otherwise.
    */
   private String getAccessorPrefix(
           Property property, boolean isOptional) {
        // The choice depends only on the declaration being boolean, boxed or not.
        if ( property.getDecl().isBoolean() ) {
            return "is";
        }
        return "get";
    }
   
   /**
    * Private constants serialVersionUID's
    */
   private void emitSerialUID() {
      // Every generated class that gets constructors also gets this fixed serialVersionUID.
      emitLine("private static final long serialVersionUID = 1L;");
   }
   
   /**
    * Returns true if we should map this parameter to a boxed primitive type.  We box the
    * property iff (1) it is a primitive, (2) not an array and (3) it is optional or its
    * object was introduced at a later version.
    */
   private boolean shouldBoxProperty(EvdatixDecl decl, 
         Version objectVersion, Version propertyVersion) {
      // Arrays are never boxed, since a null array can already represent absence.
      return decl.isPrimitive() 
            && !decl.isArray()
            && isOptionalProperty(decl, objectVersion, propertyVersion);
   }
  
    private boolean isOptionalProperty(
            EvdatixDecl decl, Version objectVersion, Version propertyVersion) {
        // An optional declaration always counts. Otherwise the property counts when its version
        // differs from the object's, isAncestor(propertyVersion, objectVersion) holds, and the
        // property version has no legacy child.
        if (decl.isOptional()) {
            return true;
        }
    
        // !objectVersion.equals(propertyVersion):
        // add check here for case DO1("version1") { Prop1 } DO1.2("version2") { Prop1 } DO1.3("version2") { Prop2}
        // otherwise DO1.3.Prop2 would be added as @optional
        return !objectVersion.equals(propertyVersion) && Versions.isAncestor(propertyVersion, objectVersion)
                && !Versions.hasLegacyChild(propertyVersion);
    }
      
      
    
   // No efficient way to determine if decl is collection
   private void emitCollectionAnnotations(EvdatixDecl decl, boolean emitPartial) {
      // Declared list, map and set shapes map directly to annotations. A plain array becomes @map
      // when its element type is keyed, and @list otherwise. Every caller in this class passes
      // false, so the annotation is always written on its own line.
      String ann = null;
      
      if(decl.isList()) {
         ann = "@list";
      } else if(decl.isMap()) {
         ann = "@map";
      } else if(decl.isSet()) {
         ann = "@set";
      } else if(decl.isArray()) {
          if (isKeyedObjectType(decl)) {
              ann = "@map";
          } else {
              ann = "@list";
          }
      }
      if(ann != null) {
         if(emitPartial) {
            emitPartial(ann + " ");
         } else {
            emitLine(ann);
         }
      }
   }
   
   private void emitBackwardsCompatibility(List<Parameter> params) {
      emitLine("/**");
      emitLine(" * Backwards compatibility overload.");
      emitLine(" */");
      
      emitPartial("@backwardCompatibility({");
      for (int i = 0; i < params.size(); i++) {
         emitPartial("\"", params.get(i).getName(), "\"");
         if ( i < params.size()-1 ) {
            emitPartial(", ");
         }
      }
      emitLine("})");
   }
   
   private void emitVersionInfo(boolean isInternal) {
     NsVersionAliases nsVersionAliases = Versions.getNsVersionAliases();
     // The package comes from the first alias entry's version, so at least one alias entry is
     // required; the internal variant adds ".internal".
     String package_ = getBindingPackage(nsVersionAliases.iterator().next().version) + (isInternal ? ".internal" : "");
     // Uses the platform file separator to build the path, unlike the other paths in this class,
     // which use '/'.
     String filePath = package_.replace('.', File.separatorChar) + File.separator + "versions.java";
     beginFile(_interfacePath + filePath);
     emitLine("package " + package_ + ";");
     emitLine("import java.util.ArrayList;");
     emitLine("public class versions {");
     indent();
     emitLine("public final static boolean BUILT_ON_MAIN = ", Boolean.toString(Platform.builtOnMain()), ";");
     for(NsVersionAliases.Entry entry : nsVersionAliases) {
       // One constant per alias: service prefix "A_B" with label "X" gives A_B_VERSION_X pointing
       // at that version's annotation class.
       emitLine("public final static Class<?> " + _servicePrefix + "_VERSION_" + entry.label + " = " + entry.version.getSimpleName() + ".class;");
     }
     String versionsList = _servicePrefix + "_VERSIONS_LIST";
     emitLine("public final static ArrayList<Class<?>> " + versionsList + " = new ArrayList<Class<?>>();");
     emitLine("static {");
     indent();
     // The static block fills the list with every version from enumerateVersions, referenced by
     // simple class name.
     for(Version version : Versions.enumerateVersions()) {
       emitLine(versionsList + ".add(" + version.getSimpleName() + ".class);");
     }
     unindent();
     emitLine("}");
     unindent();
     emitLine("};");
     endFile();
   }
   
    public boolean isKeyedObjectType(EvdatixDecl decl) {
        switch (decl.getTypeId()) {
        case DATA: {
            // The DATA case assumes the declared object is a DataObject, because the cast fails
            // for any other model type.
            DataObject dataObjectType = (DataObject) decl.getObject();
            Property keyProperty = null;
            for (Property property : dataObjectType.getPropertyList()) {
                if (property.getName().equals(KEY_PROP_NAME)) {
                    keyProperty = property;
                    break;
                }
            }
            if (null == keyProperty) {
                return false;
            }
            EvdatixDecl keyPropDecl = keyProperty.getDecl();
            if (keyPropDecl.getTypeId() == EvdatixDecl.TypeId.INT
                    || keyPropDecl.getTypeId() == EvdatixDecl.TypeId.STRING
                    || keyPropDecl.getTypeId() == EvdatixDecl.TypeId.MANAGED) {
                return true;
            } else {
                return false;
            }
        }
        case INT:
        case STRING:
        case MANAGED: {
            return true;
        }
        default:
            return false;
        }
    }    
}
