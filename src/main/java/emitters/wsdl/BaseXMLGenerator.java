package emitters.wsdl;

import emitters.Services;
import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.model.Entity;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.Version;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/** Generates a XSD schema (XML Schema as defined by http://www.w3.org/TR/2001/REC-xmlschema-1-20010502,
 *  http://www.w3.org/TR/2001/REC-xmlschema-2-20010502, and http://ws-i.org/profiles/basic/1.1/ws-i-basic-schema-1.0.html#Constraints)
 *  from a set of EvdatixObject objects.
 */
public abstract class BaseXMLGenerator extends EvdatixEmitter {
   /**
    * Number of three-space steps written before each indented line. unindent rejects negative
    * values.
    */
   int _indentationLevel;
   /**
    * Static, so every generator instance shares one map filled by fillPrimitiveTypeMap.
    */
   static Map<EvdatixDecl.TypeId, String> _evdatixDeclTypeMap;

    /**
     * Carries the name of the offending option so it can be reported.
     */
    static class OptionException extends RuntimeException {
       private String _option;

       public OptionException(String option) {
          _option = option;
       }

       public String getOption() {
          return _option;
       }
    }

    static class MissingRequiredOptionException extends OptionException {
       public MissingRequiredOptionException(String option) {
          super(option);
       }
    }

    public static class InvalidOptionValueException extends OptionException {
       private String _value;

       public InvalidOptionValueException(String option, String value) {
          super(option);
          _value = value;
       }

       public String getValue() {
          return _value;
       }
    }

   //***** Options *****

   /**
    *  If true, then an array of type T becomes type ArrayOf_T with
    *      <complexType name="ArrayOf_T">
    *          <sequence>
    *              <element type="soapenc:ArrayOf_T" name="item" />
    *          </sequence>
    *      </complexType>
    */
   boolean _synthesizeArrayTypes = true;

   /**
    *  If true, then an array of type T becomes type T
    *      <complexType name="T">
    *          <complexContent>
    *              <restriction base="soapenc:Array">
    *                  <sequence>
    *                      <element type="T" name="item" />
    *                  </sequence>
    *                  <attribute ref="soapenc:arrayType" wsdl:arrayType="T[]"/>
    *              </restriction>
    *          </complexContent>
    *      </complexType>
    */
   boolean _wrapArrayTypeParameters = false;

   /**
    *  If true, import schema "autoprep-types.xsd"
    */
   boolean _importAutoPrepTypes = false;

   /**
    *  If true, then replace ManagedObjectReference with xsd:string
    *  in parameter and property types.
    */
   boolean _mapManagedObjectsToXsdString = false;

   /**
    *  If true, then make the WSDL toolkit happy by adding a dummy
    *  _this parameter to operations.
    */
   boolean _addThisParameterToOperations = true;

   /**
    *  If true, then add a RuntimeFault to the fault list of non-static operations.
    */
   boolean _addRuntimeFaultToOPerations = true;

   /**
    *  If true, then generate at most one fault per operation.
    */
    boolean _singleFault = false;

   //***** Evdatix Model Helper Data *****

   boolean _needManagedObjectReferenceType;
   boolean _needStringArrayType;
   boolean _needAnyTypeArrayType;
   boolean _needDateTimeArrayType;
   boolean _needUriArrayType;
   boolean _needManagedObjectReferenceArrayType;
   boolean _needBinaryArrayType;

   //***** Implementation *****

   private boolean _initialized = false;
   protected Collection<EvdatixObject> _evdatixObjects;
   protected String _outputDirPath;

   /**
    * fillPrimitiveTypeMap is a subclass override called from this constructor. It runs before the
    * subclass's own field initializers, so it must not rely on them.
    */
   public BaseXMLGenerator() throws InvalidOptionValueException {
      if (!_initialized) {
         _initialized = true;
         fillPrimitiveTypeMap();
      }

      // The need*Array queries below read the collected sets, not these flags.
      _needStringArrayType = false;
      _needAnyTypeArrayType = false;
      _needDateTimeArrayType = false;
      _needUriArrayType = false;
      _needManagedObjectReferenceArrayType = false;
      _needBinaryArrayType = false;
   }

   abstract void fillPrimitiveTypeMap();

   /**
    * These queries reflect only what collectSynthesizedArrayTypes has gathered. Before it runs,
    * they all return false.
    */
   boolean needStringArray() {
      return _evdatixDeclPrimitivesNeedingArrayType.contains(EvdatixDecl.TypeId.STRING);
   }

   boolean needAnyArray() {
      return _evdatixDeclPrimitivesNeedingArrayType.contains(EvdatixDecl.TypeId.ANY);
   }

   boolean needDateTimeArray() {
      return _evdatixDeclPrimitivesNeedingArrayType.contains(EvdatixDecl.TypeId.DATETIME);
   }

   boolean needURIArray() {
      return _evdatixDeclPrimitivesNeedingArrayType.contains(EvdatixDecl.TypeId.URI);
   }

   boolean needBinaryArray() {
      return _evdatixDeclPrimitivesNeedingArrayType.contains(EvdatixDecl.TypeId.BINARY);
   }

   boolean needMoRefArray() {
      return _needEvdatixDeclMoArrayType;
   }

   boolean needArrayOf(EvdatixObject obj) {
      return _evdatixDeclNeedingArrayType.contains(obj);
   }

   boolean _needEvdatixDeclMoArrayType = false;
   /**
    * Membership is the only thing read from this set; its iteration order is unspecified.
    */
   private Set<EvdatixObject> _evdatixDeclNeedingArrayType = new HashSet<EvdatixObject>();
   /**
    * TreeSet keeps type ids in their natural order.
    */
   Set<EvdatixDecl.TypeId> _evdatixDeclPrimitivesNeedingArrayType = new TreeSet<EvdatixDecl.TypeId>();

   /**
    * Non-array decls are ignored. Arrays of primitives other than enums, and arrays of ANY, are
    * recorded by type id. Any managed-object array sets one shared flag. Arrays of data objects
    * and enums are recorded by their EvdatixObject.
    */
   private void collectEvdatixDecl(EvdatixDecl decl) {
      if (!decl.isArray()) {
         return;
      }
      if ((decl.isPrimitive() && !decl.getTypeId().equals(EvdatixDecl.TypeId.ENUM)) ||
          decl.getTypeId().equals(EvdatixDecl.TypeId.ANY)) {
         _evdatixDeclPrimitivesNeedingArrayType.add(decl.getTypeId());
         return;
      }
      if (decl.isManaged()) {
         _needEvdatixDeclMoArrayType = true;
         return;
      }
      _evdatixDeclNeedingArrayType.add(decl.getObject());
   }

   /**
    * Returns true if the api should be generated for the
    * current operational mode, otherwise false.
    *
    * @param api the Method under consideration for inclusion.
    */
   private boolean relaxedShouldGenerateFor(Method api) {
      // A method is hidden if it is explicitly internal or undocumented and that mode is on.
      // Otherwise it is generated if it is in the target version and either has no internal-before
      // version, has the target itself as that version (identity comparison), or the target is
      // newer than it.
      if (api.isExplicitlyInternal() && hideInternalDecls()) {
         return false;
      }
      if (api.isUndocumented() && hideUndocumentedDecls()) {
         return false;
      }
      // if api is in a version that the version resolution
      // rules say should be hidden because its internal before
      // that version, don't generate
      Version ib = api.getInternalBefore();
      Version target = Versions.getTargetVersion();
      return Versions.includedInTargetVersion(api) && ((ib == null) || (ib == target) ||
                                                       Versions.isTargetNewerThan(ib));
   }

   private void collectMoNeededArray(ManagedObject mobj) {
      for (Method method : mobj.getMethodList()) {
         // A skipped method contributes neither its return type nor its parameters.
         if (!relaxedShouldGenerateFor(method)) {
            continue;
         }
         collectEvdatixDecl(method.getReturnDecl());
         for (Parameter param : method.getParameterList()) {
            if (shouldGenerate(param)) {
               collectEvdatixDecl(param.getDecl());
            }
         }
      }
      // Properties are collected whether or not any method passed the filter.
      collectPropertiesNeedingArray(mobj);
   }

   private boolean shouldGenerateForDecl(EvdatixDecl decl) {
      // A decl with no object, such as a primitive, always passes.
      if (decl.getObject() != null && !shouldGenerate(decl.getObject())) {
         return false;
      }
      return true;
   }

   private void collectPropertiesNeedingArray(EvdatixObject dobj) {
      for (Property prop : dobj.getPropertyList()) {
         if (shouldGenerate(prop) && shouldGenerateForDecl(prop.getDecl())) {
            collectEvdatixDecl(prop.getDecl());
         }
      }
   }

   private void collectSynthesizedArrayTypesImpl(Collection<EvdatixObject> objs) {
      for (EvdatixObject obj : objs) {
         switch (obj.getKind()) {
            case Enum:
               break;

            case ManagedObject:
               collectMoNeededArray((ManagedObject) obj);
               break;

            case DataObject:
               collectPropertiesNeedingArray(obj);
               break;

            default:
               throw new RuntimeException("Internal error: EvdatixObject is of unknown kind");
         }
         // Nested types are walked recursively, so their arrays are collected too.
         if (obj.getNestedList().size() != 0) {
            collectSynthesizedArrayTypesImpl(obj.getNestedList());
         }
      }
   }

   void collectSynthesizedArrayTypes() {
      collectSynthesizedArrayTypesImpl(_evdatixObjects);
   }

   String schemaNamespaceId(String serviceName) {
      String serviceNS = Services.schemaNamespaceId(serviceName);
      // Add "internal" prefix for non-public content.
      if (!hideInternalDecls()) {
          // When internal decls are shown, a service id X becomes "internalX".
          serviceNS = "internal" + serviceNS;
      }
      return serviceNS;
   }

   String schemaNamespaceId(Version version) {
      return schemaNamespaceId(Services.getService(version).name());
   }

   String schemaNamespaceId(EvdatixObject obj) {
      return schemaNamespaceId(obj.getVersion());
   }

   @Override
   protected void indent () {
      _indentationLevel += 1;
   }

   @Override
   protected void unindent () {
      _indentationLevel -= 1;

      // The counter is decremented before the check, so after the exception it stays negative.
      if (_indentationLevel < 0) {
         throw new IllegalStateException("negative indentation level");
      }
   }

   void emitIndentation(PrintWriter out) {
      for (int i = 0; i < _indentationLevel; ++i) {
         out.print("   ");
      }
   }

   /**
    * Always writes "\n", whatever the platform line separator is.
    */
   static void emitNewline(PrintWriter out) {
      out.print("\n");
   }

   static void emitString(PrintWriter out, String s) {
      out.print(s);
   }

   static void emitFormattedString(PrintWriter out, String format, Object... args) {
     out.printf(format, args);
   }

   /**
    * The text goes through printf, so a literal percent sign in it must be written as %%.
    */
   void emitIndentedLine(PrintWriter out, String format, Object... args) {
      emitIndentation(out);
      out.printf(format, args);
      emitNewline(out);
   }

   /**
    * Return the correct schema type reference for the reference namespaceId.
    *
    * @param obj EvdatixObject which is being declared
    */
   protected String schemaTypeReferenceDo(EvdatixObject obj) {
      return schemaId(obj) + ":" + obj.getWsdlName();
   }

   /**
    * Return the correct schema type reference to a type in namespaceId, The
    * type is previously declared by EvdatixDecl and declared in EvdatixObject obj.
    *
    * @param obj EvdatixObject which is being declared, it is null for a primitive type declaration parameter.
    * @param decl EvdatixDecl of the referenced type of obj.
    */
   protected String schemaTypeReference(EvdatixObject obj, EvdatixDecl decl) {
      // The order of checks matters. A link decl on a non-null object becomes xsd:string before
      // the primitive map is consulted, and the map takes precedence over the managed, data and
      // enum cases.
      if (obj != null && decl.isLink()) {
         // This should be an xsd:string.
         return schemaDefaultNS() + "string";
      } else if (_evdatixDeclTypeMap.containsKey(decl.getTypeId())) {
         return _evdatixDeclTypeMap.get(decl.getTypeId());
      } else if (decl.isManaged()) {
         // Managed object types are referenced as ManagedObjectReference,
         // or as xsd:string when that mapping is enabled.
         String result;
         if (_mapManagedObjectsToXsdString) {
            result =  schemaDefaultNS() + "string";
         } else {
            result = schemaArrayPrefix() + ":ManagedObjectReference";
         }
         return result;
      } else if (decl.isData() || decl.isEnum()) {
         // Data objects and enums are referenced through their schema id.
         return schemaTypeReferenceDo(obj);
      } else if (decl.isPrimitive()) {
         // Other primitives use the lowercased type id as the XSD type name.
         return schemaDefaultNS() + decl.getTypeId().toString().toLowerCase();
      } else {
         throw new RuntimeException("Unknown EvdatixDecl and EvdatixObject for " + decl.getTypeId() + " " +
                                    (obj == null ? "" : obj.getQualifiedEvdatixType()));
      }
   }

    /**
     * Cuts at the last "_Task" and drops everything after it. For example, "PowerOnVM_Task" gives
     * "PowerOnVM" and "A_TaskB" gives "A". A name without "_Task" is returned unchanged.
     */
    public static String getNonTaskWsdlName(
          final String wsdlName) {
       int index = wsdlName.lastIndexOf("_Task");
       if (index < 0) {
          return wsdlName;
       }
       return wsdlName.substring(0, index);
    }

   abstract String schemaId(EvdatixObject obj);

   abstract String schemaArrayPrefix();

   abstract String schemaDefaultNS();

   static <T> SortedSet<T> sortedSet(
         Comparator<? super T> comparator,
         Collection<T> collection) {
      // TreeSet keeps one element per comparator-equal group, so duplicates under the comparator
      // are collapsed.
      TreeSet<T> sortedSet = new TreeSet<T>(comparator);
      sortedSet.addAll(collection);
      return sortedSet;
   }

   static <T extends Entity> SortedSet<T> sortedLocatables(
         Collection<T> collection,
         Comparator<Entity> comparator) {
      return sortedSet(comparator, collection);
   }

   static <T extends EvdatixObject> SortedSet<T> sortedEvdatixObjects(
         Collection<T> collection,
         Comparator<EvdatixObject> comparator) {
      return sortedSet(comparator, collection);
   }
}
