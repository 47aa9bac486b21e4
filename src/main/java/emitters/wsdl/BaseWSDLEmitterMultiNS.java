/*
 * Generates WSDL service and interface documents and XML Schema types from the registered evdatix
 * object model, with types spread over several namespaces. The constructor parses string options
 * into flags and file names. commonSetup then loads the objects in source order and fixes the
 * target namespace and prefix, and subclasses drive the emit and generate methods against
 * PrintWriters. Indentation is shared state of the base generator, so every method that calls
 * indent() balances it with unindent() before returning; the one exception is
 * emitDefinitionsStartTag, which leaves one extra level for emitDefinitionsEndTag to remove.
 * Data-object properties that belong to another namespace are collected into _propertyGroups
 * during type generation and written later by emitPropertyGroups, so that call must follow
 * generateTypes.
 */
package emitters.wsdl;

import emitters.ObjectRegistry;
import emitters.Services;
import emitters.Utils;
import emitters.Versions;
import emitters.backend.Platform;
import emitters.model.DataObject;
import emitters.model.Entity;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.ObjectSourceOrderComparator;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.ScopedSourcedOrderComparator;
import emitters.model.Version;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixDecl.TypeId;
import emitters.model.EvdatixObject;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import evdatix.LocalizedMethodFault;
import evdatix.ssoToken;

/**
 * Base for concrete emitters, which supply the inline schema body and the per-object and
 * per-managed-object filters; this class writes the definitions header, types, messages, port
 * type, binding and service sections.
 */
public abstract class BaseWSDLEmitterMultiNS extends BaseXMLGenerator {
   // WSDL specific options

   protected static final String wsdlService = "service";
   protected static final String wsdlInterface = "interface";
   protected static final String xsd = "xsd";
   /**
    * Both keys fill _outputDirPath, but the constructor honours outputDir only when ltsOnly is
    * true and unstableDir only when it is false; isDevRequested tests for the unstableDir key
    * alone.
    */
   protected static final String wsdlOutputDir = "outputDir";
   protected static final String wsdlUnstableDir = "unstableDir";
   protected static final String wsdlName = "name";
   protected static final String wsdlNamespace = "namespace";
   /**
    * Evaluates to the key "Nnamespace.prefix"; its value becomes _targetNSPrefix and stops
    * setupTargetNS from deriving a prefix.
    */
   protected static final String wsdlNamespacePrefix = "N" + wsdlNamespace + ".prefix";
   /**
    * Only the value "1.2" is accepted; any other value is reported and aborts construction with
    * InvalidOptionValueException.
    */
   protected static final String wsdlCompatibleWith = "compatible.with";
   protected static final String wsdlServiceLocation = "service.location";
   /**
    * The parsed boolean is inverted before setHideInternalDecls, so "true" shows internal
    * declarations and any other value hides them.
    */
   protected static final String wsdlShowInternal = "show.internal";
   protected static final String wsdlAddSecurityPolicies = "add.security.policies";
   /**
    * Null until the namespace option or setupTargetNS sets it; after setupTargetNS it always
    * carries a "urn:" prefix.
    */
   protected String _targetNamespace = null;
   protected String _targetNSPrefix = null;
   /**
    * Used for the soap:address location when the service.location option is absent.
    */
   protected String _serviceLocation = "https://localhost/";
   protected String _wsdlServiceFilename;
   protected String _wsdlInterfaceFilename;
   protected String _xsdFilename;
   protected String _serviceName;
   /**
    * Both are copied from _addRuntimeFaultToOPerations at the end of the constructor, so
    * compatibility 1.2 turns them off; when false, the MethodFault and RuntimeFault types and
    * their fault messages are left out.
    */
   protected boolean _needMethodFaultType;
   protected boolean _needRuntimeFaultType;
   /**
    * Cleared together by compatibility 1.2; _emitDynamicDataType is also cleared by generateForDo
    * right after the dynamic data type is written, so that type is emitted at most once.
    */
   protected boolean _extendDynamicDataType = true;
   protected boolean _emitDynamicDataType = true;
   // Two different operations for Task returning methods?
   protected boolean _twoOpsForTaskMethod = false;

   /**
    * Set from add.security.policies; when true, emitDefinitionsStartTag may declare the policy
    * namespaces and non-task binding operations get PolicyReference elements.
    */
   protected boolean _wsdlAddSecurityPolicies = false;

   /**
    * Policy identifiers returned by computeRefPolicyId and written as "#id" fragment URIs in
    * wsp:PolicyReference.
    */
   protected static final String samlHokTokenPolicyId = "SecPolicy_HoKToken";
   protected static final String samlBearerTokenPolicyId = "SecPolicy_BearerToken";
   protected static final String samlAllAltPolicyId = "SecPolicy_All";

   /**
    * Managed objects with these qualified evdatix names get the same fixed service qualifier in
    * serviceForManagedObject as objects matched by source path, whatever their version's service
    * is.
    */
   protected static final List<String> _extraVsanMOs = Arrays.asList(
         "vim.host.VsanSystem",
         "vim.VsanUpgradeSystem"
   );

   /**
    * Looked up in commonSetup and compared by identity in generateTypes, so the registered
    * reference type is skipped there; its schema type comes from emitManagedObjectReferenceType
    * instead.
    */
   protected EvdatixObject _managedObjectReference = null;
   /**
    * Resolved once in the constructor; emitManagedObjectReferenceType adds the serverGuid
    * attribute only when the target is newer than this version and internal declarations are
    * shown.
    */
   private final Version _evdatix_version1;

   /**
    * Holds, in declaration order, the properties of one data object that belong to a namespace
    * other than the object's own, so they can be written as a named xsd group inside the schema
    * for that namespace.
    */
   static class ExternalPropertiesGroup {
      private final DataObject dobj;
      private final String name;
      private final String nsPrefix;
      private final List<Property> properties;

      public ExternalPropertiesGroup(String name, String nsPrefix, DataObject dobj) {
         this.dobj = dobj;
         this.name = name;
         this.nsPrefix = nsPrefix;
         properties = new ArrayList<>();
      }

      public void addProperty(Property prop) {
         properties.add(prop);
      }

      DataObject getOwner() {
         return dobj;
      }

      String getName() {
         return name;
      }

      String getNsPrefix() {
         return nsPrefix;
      }

      /**
       * Returns the live list, so properties added later through addProperty are visible to
       * callers already holding it.
       */
      List<Property> getProperties() {
         return properties;
      }
   }

   /**
    * Filled by emitProperties during generateTypes and read by emitPropertyGroups; nothing in this
    * class clears it, so groups accumulate across every data object this instance processes.
    */
   private final List<ExternalPropertiesGroup> _propertyGroups = new ArrayList<>();

   /**
    * Must run after construction and before any generation: it resolves the reference type, loads
    * all registered objects into the source-ordered set, finalizes the target namespace and
    * prefix, then calls collectSynthesizedArrayTypes.
    */
   protected void commonSetup() {
      _managedObjectReference = ObjectRegistry.getObject(Utils.ManagedObjectReferenceClassName);
      fillEvdatixObjects();
      setupTargetNS();
      collectSynthesizedArrayTypes();
   }

   /**
    * Applies options in map iteration order and ignores unknown keys, then validates: at least one
    * of the service and xsd file names is required, and a service file also needs a name. The
    * derived fault flags are set only after the loop, so the compatibility option can influence
    * them.
    */
   protected BaseWSDLEmitterMultiNS(Map<String, String> options, boolean ltsOnly) {
      for (Map.Entry<String, String> pair : options.entrySet()) {
         String key = pair.getKey();
         String value = pair.getValue();
         if (key.equals(wsdlService)) {
            _wsdlServiceFilename = value;
         } else if (key.equals(wsdlInterface)) {
            _wsdlInterfaceFilename = value;
         } else if (key.equals(xsd)) {
            _xsdFilename = value;
         } else if (key.equals(wsdlOutputDir) && ltsOnly) {
            _outputDirPath = value;
         } else if (key.equals(wsdlUnstableDir) && !ltsOnly) {
            _outputDirPath = value;
         } else if (key.equals(wsdlName)) {
            // One specific name value is replaced by a fixed alternative; every other value is
            // stored unchanged and later forms the portType, binding, port and service names.
            _serviceName = "Vsan".equals(value) ? "Vsanhealth" : value;
         } else if (key.equals(wsdlNamespace)) {
            _targetNamespace = value;
         } else if (key.equals(wsdlNamespacePrefix)) {
            _targetNSPrefix = value;
         } else if (key.equals(wsdlServiceLocation)) {
            _serviceLocation = value;
         } else if (key.equals(wsdlCompatibleWith)) {
            String version = value;
            // Compatibility 1.2 switches to the older layout: managed objects become xsd:string,
            // operations lose _this and RuntimeFault, arrays are neither synthesized nor wrapped,
            // all faults share one message, and dynamic data is neither extended nor emitted.
            if ("1.2".equals(version)) {
               _mapManagedObjectsToXsdString = true;
               _addThisParameterToOperations = false;
               _addRuntimeFaultToOPerations = false;
               _synthesizeArrayTypes = false;
               _wrapArrayTypeParameters = false;
               _importAutoPrepTypes = true;
               _singleFault = true;
               _extendDynamicDataType = false;
               _emitDynamicDataType = false;
            } else {
               String optionName = "wsdl." + wsdlCompatibleWith;
               Platform.printError("Invalid value: " + version + " for " + optionName);
               throw new InvalidOptionValueException(optionName, version);
            }
         } else if (key.equals(wsdlShowInternal)) {
            setHideInternalDecls(!Boolean.parseBoolean(value));
         } else if (key.equals(wsdlAddSecurityPolicies)) {
            _wsdlAddSecurityPolicies = Boolean.parseBoolean(value);
         }
      }

      // Read once here; every later choice between one and two operations per task method uses
      // this field.
      _twoOpsForTaskMethod = Versions.getTwoOperationsForTaskMethod();

      // Construction fails with MissingRequiredOptionException when neither output file name was
      // given.
      if (_wsdlServiceFilename == null && _xsdFilename == null) {
         String optionName1 = "wsdl." + wsdlService;
         String optionName2 = xsd;
         Platform.printError("Options " + optionName1 + " and " + optionName2
               + " are both missing.  At least one must be specified.");
         throw new MissingRequiredOptionException(optionName1);
      }
      // A service WSDL needs the name, because it forms the portType, binding, port and service
      // element names.
      if (_wsdlServiceFilename != null && _serviceName == null) {
         String optionName = "wsdl." + wsdlName;
         Platform.printError("Required option " + optionName + " is missing");
         throw new MissingRequiredOptionException(optionName);
      }

      _needMethodFaultType = _addRuntimeFaultToOPerations;
      _needRuntimeFaultType = _addRuntimeFaultToOPerations;
      _evdatix_version1 = Versions.getVersion("evdatix.version.version1");
   }

   @Override
   void fillPrimitiveTypeMap() {
      Map<TypeId, String> evdatixPrimitiveTypeMap = new EnumMap<>(TypeId.class);

      evdatixPrimitiveTypeMap.put(TypeId.BOOLEAN, "xsd:boolean");
      evdatixPrimitiveTypeMap.put(TypeId.BYTE, "xsd:byte");
      evdatixPrimitiveTypeMap.put(TypeId.SHORT, "xsd:short");
      evdatixPrimitiveTypeMap.put(TypeId.INT, "xsd:int");
      evdatixPrimitiveTypeMap.put(TypeId.LONG, "xsd:long");
      evdatixPrimitiveTypeMap.put(TypeId.FLOAT, "xsd:float");
      evdatixPrimitiveTypeMap.put(TypeId.DOUBLE, "xsd:double");

      evdatixPrimitiveTypeMap.put(TypeId.ANY, "xsd:anyType");
      evdatixPrimitiveTypeMap.put(TypeId.URI, "xsd:anyURI");
      evdatixPrimitiveTypeMap.put(TypeId.DATETIME, "xsd:dateTime");
      evdatixPrimitiveTypeMap.put(TypeId.BINARY, "xsd:base64Binary");
      evdatixPrimitiveTypeMap.put(TypeId.PROPPATH, "xsd:string");
      evdatixPrimitiveTypeMap.put(TypeId.STRING, "xsd:string");
      evdatixPrimitiveTypeMap.put(TypeId.METHODNAME, "xsd:string");
      evdatixPrimitiveTypeMap.put(TypeId.TYPENAME, "xsd:string");

      _evdatixDeclTypeMap = Collections.unmodifiableMap(evdatixPrimitiveTypeMap);
   }

   /**
    * Wraps the notice in an XML comment, ending the year range with the calendar year current when
    * the emitter runs.
    */
   protected void emitCopyrightNotice(PrintWriter out) {
      emitIndentedLine(out, "<!--");
      indent();
      emitIndentedLine(
            out,
            "\tCopyright (c) 2005-"
                  + Calendar.getInstance().get(Calendar.YEAR)
                  + "\n"
                  + "\tExamplecorp. All Rights Reserved.\n"
                  + "\tThe term \"Examplecorp\" refers to Examplecorp Inc.\n"
                  + "\tand/or its subsidiaries."
      );
      unindent();
      emitIndentedLine(out, "-->");
   }

   /**
    * With no schema file name, the subclass's emitTargetSchema writes the schema body inline;
    * otherwise the types section only imports the target namespace from that file.
    */
   protected void emitTypesSection(PrintWriter out, String schemaFilename, String targetNSPrefix, String targetNS) {
      emitIndentedLine(out, "<types>");
      indent();
      if (schemaFilename == null) {
         emitTargetSchema(out, targetNSPrefix, targetNS);
      } else {
         emitIndentedLine(out, "<schema xmlns=\"http://www.w3.org/2001/XMLSchema\">");
         indent();
         emitIndentedLine(out, "<xsd:import namespace=\"%s\" schemaLocation=\"%s\" />", targetNS, schemaFilename);
         unindent();
         emitIndentedLine(out, "</schema>");
      }
      unindent();
      emitIndentedLine(out, "</types>");
   }

   /**
    * Writes one abstract operation per generated method through generateBindingOperations; the
    * binding section runs the same loop, so both list the same operations in the same order.
    */
   protected void emitPortTypeSection(PrintWriter out) {
      emitIndentedLine(out, "<portType name=\"%sPortType\">", _serviceName);
      indent();
      generateBindingOperations(out, GenerateElementType.GENERATE_PORT_ELEMENT);
      unindent();
      emitIndentedLine(out, "</portType>");
   }

   protected void emitBindingSection(PrintWriter out) {
      emitIndentedLine(out, "<binding name=\"%sBinding\" type=\"%s:%sPortType\">", _serviceName, _targetNSPrefix,
            _serviceName);
      indent();
      // Document style over the SOAP HTTP transport; every operation body below is literal, so
      // messages carry the schema elements directly.
      emitIndentedLine(out, "<soap:binding style=\"document\" %s", "transport=\"http://schemas.xmlsoap.org/soap/http\" />");
      generateBindingOperations(out, GenerateElementType.GENERATE_OPERATION_ELEMENT);
      unindent();
      emitIndentedLine(out, "</binding>");
   }

   /**
    * The port names its binding through interfaceNSPrefix, so the service document can point at a
    * binding defined in a separate interface document.
    */
   protected void emitServiceSection(PrintWriter out, String interfaceNSPrefix) {
      emitIndentedLine(out, "<service name=\"%sService\">", _serviceName);
      indent();
      emitIndentedLine(out, "<port binding=\"%s:%sBinding\" name=\"%sPort\">", interfaceNSPrefix,
            _serviceName, _serviceName);
      indent();
      emitIndentedLine(out, "<soap:address location=\"%s\" />", _serviceLocation);
      unindent();
      emitIndentedLine(out, "</port>");
      unindent();
      emitIndentedLine(out, "</service>");
   }

   /**
    * Follows WSDL structure: types, then messages, port type and binding, each referring to names
    * defined before it.
    */
   protected void emitInterfaceSections(PrintWriter out, String schemaFilename, String targetNSPrefix, String targetNS) {
      emitTypesSection(out, schemaFilename, targetNSPrefix, targetNS);
      generateMessages(out);
      emitPortTypeSection(out);
      emitBindingSection(out);
   }

   /**
    * Drops the level added by emitDefinitionsStartTag before closing, so the two calls must be
    * paired.
    */
   protected void emitDefinitionsEndTag(PrintWriter out) {
      unindent();
      emitIndentedLine(out, "</definitions>");
   }

   protected void emitXMLDeclaration(PrintWriter out) {
      emitIndentedLine(out, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
   }

   /**
    * Each flag adds one namespace declaration; the closing ">" is written at the outer level and
    * indentation is then raised once, leaving the caller inside definitions.
    */
   protected void emitDefinitionsStartTag(PrintWriter out, String targetNSPrefix, String targetNS,
         String importNSPrefix, String importNS, String defaultNS, List<String> svcNSs, boolean mimeNS,
         boolean soapNS, boolean xsdNS, boolean wspNS) {
      emitIndentedLine(out, "<definitions targetNamespace=\"%s\"", targetNS);
      indent();
      emitIndentedLine(out, "xmlns=\"%s\"", defaultNS);
      if (mimeNS) {
         emitIndentedLine(out, "xmlns:mime=\"http://schemas.xmlsoap.org/wsdl/mime/\"");
      }
      if (soapNS) {
         emitIndentedLine(out, "xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"");
      }
      if (targetNSPrefix != null) {
         emitIndentedLine(out, "xmlns:%s=\"%s\"", targetNSPrefix, targetNS);
      }
      // Each service name ns is bound as prefix ns to "urn:" plus ns, the same form setupTargetNS
      // gives the target namespace; an entry equal to the target prefix is skipped so that prefix
      // is not declared twice.
      if (svcNSs != null) {
         for (String ns : svcNSs) {
            if (!ns.equals(targetNSPrefix)) {
               emitIndentedLine(out, "xmlns:%s=\"urn:%s\"", ns, ns);
            }
         }
      }
      if (xsdNS) {
         emitIndentedLine(out, "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
      }
      // Without a prefix, the import namespace is bound to the fixed prefix "import".
      if (importNS != null) {
         if (importNSPrefix == null) {
            emitIndentedLine(out, "xmlns:import=\"%s\"", importNS);
         } else {
            emitIndentedLine(out, "xmlns:%s=\"%s\"", importNSPrefix, importNS);
         }
      }
      // Needs both the caller's flag and the add.security.policies option; either alone emits
      // nothing.
      if (wspNS && _wsdlAddSecurityPolicies) {
         // Security policy (and related extension) namespaces
         emitIndentedLine(out, "xmlns:wsp=\"http://www.w3.org/ns/ws-policy\"");
         emitIndentedLine(out,
               "xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"");
         emitIndentedLine(out, "xmlns:sp=\"http://docs.oasis-open.org/ws-sx/ws-securitypolicy/200702\"");
      }
      unindent();
      emitIndentedLine(out, ">");
      indent();
   }

   protected void fillEvdatixObjects() {
      // The TreeSet orders by source position, so every loop over _evdatixObjects visits types in
      // declaration order; an object the comparator ranks equal to one already present is not
      // added.
      _evdatixObjects = new TreeSet<>(ObjectSourceOrderComparator.objectSourceOrderComparator);
      _evdatixObjects.addAll(ObjectRegistry.getAllObjects());
   }

   protected void setupTargetNS() {
      // Without an explicit namespace option, the id comes from the target version's service; an
      // empty id is only reported, not fatal. When internal declarations are shown, "internal" is
      // prepended, so id foo becomes internalfoo.
      if (_targetNamespace == null) {
         Version targetVersion = Versions.getTargetVersion();
         _targetNamespace = Services.effectiveNamespaceId(targetVersion);
         if (_targetNamespace.isEmpty()) {
            Platform.printError("Target version " + targetVersion.getEvdatixName()
                  + "must have an @wsdlName annotation or some containing scope must have an @service annotation.");
         }
         if (!hideInternalDecls()) {
            _targetNamespace = "internal" + _targetNamespace;
         }
      }

      // The prefix defaults to the bare id before "urn:" is added: id foo with internals shown
      // gives prefix internalfoo and namespace urn:internalfoo.
      if (_targetNSPrefix == null) {
         _targetNSPrefix = _targetNamespace;
      }

      // Also applied to an explicitly supplied namespace, so the option value bar yields urn:bar.
      _targetNamespace = "urn:" + _targetNamespace;
   }

   /**
    * Used for selecting port or operation wsdl element generation.
    *
    */
   enum GenerateElementType {
      GENERATE_OPERATION_ELEMENT, GENERATE_PORT_ELEMENT
   }

   /**
    * Single switch point, so the port type and the binding share the operation enumeration in
    * generateBindingOperations.
    */
   private void dispatchGenerateElement(GenerateElementType elType, Method method,
         boolean forTaskOperation, PrintWriter out) {
      switch (elType) {
         case GENERATE_OPERATION_ELEMENT:
            generateOperationElement(method, forTaskOperation, out);
            break;
         case GENERATE_PORT_ELEMENT:
            generatePortElement(method, forTaskOperation, out);
            break;
      }
   }

   /**
    * Abstract operation: the input and output messages are named from the operation name plus
    * RequestMsg or ResponseMsg, matching what generateMessageElement writes, and each declared
    * fault is listed in source order.
    */
   protected void generatePortElement(Method method, boolean forTaskOp, PrintWriter out) {
      String name = method.getWsdlName();
      // The non-task variant takes its name through getNonTaskWsdlName, so with two operations
      // enabled a task method can appear under two operation names.
      if (!forTaskOp) {
         name = getNonTaskWsdlName(name);
      }
      emitIndentedLine(out, "<operation name=\"%s\">", name);
      indent();
      emitIndentedLine(out, "<input message=\"%s:%sRequestMsg\" />", _targetNSPrefix, name);
      emitIndentedLine(out, "<output message=\"%s:%sResponseMsg\" />", _targetNSPrefix, name);
      for (DataObject fault : sortedEvdatixObjects(method.getFaultList(),
            ObjectSourceOrderComparator.objectSourceOrderComparator)) {
         // In single-fault mode every fault points at the shared FaultMessage; otherwise each
         // fault has its own name-plus-FaultMsg message from generateFaultMessageElement.
         if (_singleFault) {
            emitIndentedLine(out, "<fault name=\"%sFault\" message=\"%s:FaultMessage\"/>", fault.getWsdlName(),
                  _targetNSPrefix, fault.getWsdlName());
         } else {
            emitIndentedLine(out, "<fault name=\"%sFault\" message=\"%s:%sFaultMsg\"/>", fault.getWsdlName(),
                  _targetNSPrefix, fault.getWsdlName());
         }
      }
      // When enabled, RuntimeFault is appended to every operation on top of the method's declared
      // faults.
      if (_addRuntimeFaultToOPerations) {
         emitIndentedLine(out, "<fault name=\"RuntimeFault\" message=\"%s:RuntimeFaultFaultMsg\"/>", _targetNSPrefix);
      }
      unindent();
      emitIndentedLine(out, "</operation>");
   }

   /**
    * Visits managed objects in source order, skipping those the subclass filter rejects, and their
    * methods in scoped source order. With two operations per task method, every method gets a
    * non-task operation and task methods get a second, task one; otherwise each method yields one
    * operation whose variant follows isTask.
    */
   protected void generateBindingOperations(PrintWriter out, final GenerateElementType elType) {
      // Generate the operations for each method in each managed object
      for (EvdatixObject obj : _evdatixObjects) {
         if (!(obj instanceof ManagedObject mobj) || !shouldGenerateMo(mobj)) {
            continue;
         }
         Comparator<Entity> scopedComparator = new ScopedSourcedOrderComparator(obj);
         for (emitters.model.Method method : sortedLocatables(mobj.getMethodList(), scopedComparator)) {
            if (!shouldGenerate(method)) {
               continue;
            }
            if (_twoOpsForTaskMethod) {
               dispatchGenerateElement(elType, method, false, out);
               if (method.isTask()) {
                  dispatchGenerateElement(elType, method, true, out);
               }
            } else {
               dispatchGenerateElement(elType, method, method.isTask(), out);
            }
         }
      }
   }

   /**
    * Concrete binding operation; its name is chosen as in generatePortElement, so the binding and
    * port type entries line up.
    */
   protected void generateOperationElement(final Method method, boolean forTaskOperation, final PrintWriter out) {
      String wsdlName = method.getWsdlName();
      emitIndentedLine(out, "<operation name=\"%s\">", forTaskOperation ? wsdlName : getNonTaskWsdlName(wsdlName));
      indent();
      Version targetVersion = Versions.getTargetVersion();
      String wireId = targetVersion.getWireId();
      // Without a wire id on the target version, soapAction is empty; otherwise it is the target
      // namespace, a slash and the wire id, so urn:foo and abc give urn:foo/abc.
      if (wireId == null) {
         emitIndentedLine(out, "<soap:operation soapAction=\"\" style=\"document\" />");
      } else {
         emitIndentedLine(out, "<soap:operation soapAction=\"%s\" style=\"document\" />", _targetNamespace + "/" + wireId);
      }
      // Policy references go only on non-task operations, and only for methods that carry the
      // ssoToken annotation.
      if (_wsdlAddSecurityPolicies && !forTaskOperation) {
         generateSecurityPolicyRef(out, method);
      }
      emitIndentedLine(out, "<input>");
      indent();
      emitIndentedLine(out, "<soap:body use=\"literal\" />");
      unindent();
      emitIndentedLine(out, "</input>");
      emitIndentedLine(out, "<output>");
      indent();
      emitIndentedLine(out, "<soap:body use=\"literal\" />");
      unindent();
      emitIndentedLine(out, "</output>");
      // Fault bindings use the same source order and names as generatePortElement, so each one
      // matches its abstract counterpart.
      for (DataObject fault : sortedEvdatixObjects(method.getFaultList(),
            ObjectSourceOrderComparator.objectSourceOrderComparator)) {
         emitIndentedLine(out, "<fault name=\"%sFault\">", fault.getWsdlName());
         indent();
         emitIndentedLine(out, "<soap:fault name=\"%sFault\" use=\"literal\" />", fault.getWsdlName());
         unindent();
         emitIndentedLine(out, "</fault>");
      }
      if (_addRuntimeFaultToOPerations) {
         emitIndentedLine(out, "<fault name=\"RuntimeFault\">");
         indent();
         emitIndentedLine(out, "<soap:fault name=\"RuntimeFault\" use=\"literal\" />");
         unindent();
         emitIndentedLine(out, "</fault>");
      }
      unindent();
      emitIndentedLine(out, "</operation>");
   }

   private void generateSecurityPolicyRef(PrintWriter out, Method md) {
      // A method without the ssoToken annotation gets no policy reference.
      ssoToken ssoTokenAnno = md.getSSOToken();
      if (ssoTokenAnno == null) {
         return;
      }

      emitIndentedLine(out, "<wsp:PolicyReference URI=\"#%s\" />", computeRefPolicyId(ssoTokenAnno));
   }

   /**
    * Maps each supported SAML token type to its policy id; any other token type stops generation
    * with a RuntimeException naming the type and the annotation.
    */
   private String computeRefPolicyId(ssoToken ssoTokenAnno) {
      final ssoToken.TokenType tokenType = ssoTokenAnno.tokenType();
      switch (tokenType) {
         case SAML20_HOK:
            return samlHokTokenPolicyId;
         case SAML20_Bearer:
            return samlBearerTokenPolicyId;
         case SAML20_ALL:
            return samlAllAltPolicyId;
         default:
            throw new RuntimeException(
                  String.format("Unsupported token type %s for annotation @%s", tokenType.name(),
                        ssoTokenAnno.annotationType().getSimpleName()
                  )
            );
      }
   }

   /**
    * The part element is qualified with the schema namespace of the target service, whatever
    * namespace the fault type came from.
    */
   private void generateFaultMessageElement(PrintWriter out, final EvdatixObject obj) {
      String name = obj.getWsdlName();
      final String targetNSPrefix = schemaNamespaceId(Services.getTargetService());

      // In single-fault mode the message is always named FaultMessage and its part refers to the
      // element named after the fault; otherwise message and element both carry a Fault suffix,
      // matching emitFaultTypeElementDecl.
      if (_singleFault) {
         emitIndentedLine(out, "<message name=\"FaultMessage\">");
      } else {
         emitIndentedLine(out, "<message name=\"%sFaultMsg\">", name);
      }
      indent();
      if (_singleFault) {
         emitIndentedLine(out, "<part name=\"fault\" element=\"%s:%s\" />", targetNSPrefix, name);
      } else {
         emitIndentedLine(out, "<part name=\"fault\" element=\"%s:%sFault\" />", targetNSPrefix, name);
      }
      unindent();
      emitIndentedLine(out, "</message>");
   }

   /**
    * Builds a one-part document-literal message whose element sits in the namespace of the owning
    * managed object's service; for operation foo the suffixes give message fooRequestMsg over
    * element foo and fooResponseMsg over fooResponse.
    */
   private void generateMessageElement(PrintWriter out, Method method, String elementSuffix, String messageSuffix,
         Boolean forTaskOp) {
      String name = method.getWsdlName();
      // The cast requires the method's container to be a managed object.
      final String targetNSPrefix = schemaIdForManagedObject((ManagedObject) method.getContainer());

      if (!forTaskOp) {
         name = getNonTaskWsdlName(name);
      }
      emitIndentedLine(out, "<message name=\"%s%sMsg\">", name, messageSuffix);
      indent();
      emitIndentedLine(out, "<part name=\"parameters\" element=\"%s:%s%s\" />", targetNSPrefix, name, elementSuffix);
      unindent();
      emitIndentedLine(out, "</message>");
   }

   /**
    * Writes fault messages and request/response messages in _evdatixObjects order, applying the same
    * managed-object and method filters as generateBindingOperations so every message the port type
    * references exists.
    */
   protected void generateMessages(PrintWriter out) {
      // Generate the messages used in each managed object
      for (EvdatixObject obj : _evdatixObjects) {
         if (obj.isFault()) {
            if (shouldGenerate(obj)) {
               // MethodFault and RuntimeFault get no message when the matching need flag is false,
               // mirroring generateForDo, which drops their types.
               if ((obj.getQualifiedEvdatixType().equals(Utils.MethodFaultClassName)
                     && !_needMethodFaultType)
                     || (obj.getQualifiedEvdatixType().equals(Utils.RuntimeFaultClassName) && !_needRuntimeFaultType)) {
                  continue;
               }
               generateFaultMessageElement(out, obj);
            }
         } else if (obj instanceof ManagedObject mobj) {
            if (!shouldGenerateMo(mobj)) {
               continue;
            }
            for (Method method : mobj.getMethodList()) {
               if (!shouldGenerate(method)) {
                  continue;
               }
               generateMessageElement(out, method, "", "Request", method.isTask());
               generateMessageElement(out, method, "Response", "Response", method.isTask());
               // With two operations enabled, the second pair uses the inverted variant, so a
               // method gets message names for both the task and non-task forms.
               if (_twoOpsForTaskMethod) {
                  generateMessageElement(out, method, "", "Request", !method.isTask());
                  generateMessageElement(out, method, "Response", "Response", !method.isTask());
               }
            }
         }
      }
   }

   /**
    * Wrapper type named ArrayOf plus the wsdl name, holding zero or more elements of the type;
    * written only when needArrayOf accepts the object.
    */
   void emitArrayType(PrintWriter out, EvdatixObject obj) {
      if (!needArrayOf(obj)) {
         return;
      }
      String name = obj.getWsdlName();
      // Emit the complex type
      emitIndentedLine(out, "<complexType name=\"ArrayOf%s\">", name);
      indent();
      emitIndentedLine(out, "<sequence>");
      indent();
      emitIndentedLine(out, "<element name=\"%s\" type=\"%s:%s\" minOccurs=\"0\" %s", name, schemaId(obj), name,
            "maxOccurs=\"unbounded\" />");
      unindent();
      emitIndentedLine(out, "</sequence>");
      unindent();
      emitIndentedLine(out, "</complexType>");
   }

   /**
    * Enum values become xsd:string enumeration facets, followed by the enum's array wrapper type.
    */
   private void generateForEnum(PrintWriter out, emitters.model.Enum en) {
      emitIndentedLine(out, "<simpleType name=\"%s\">", en.getWsdlName());
      indent();
      emitIndentedLine(out, "<restriction base=\"xsd:string\">");
      indent();
      List<String> values = en.getValueList();
      List<Version> versions = en.getValueVersionList();
      // values and versions are parallel lists read at the same index; a value with no version
      // always appears, and any other value only when the target version is newer than that
      // value's version.
      for (int i = 0; i < values.size(); i++) {
         // Only emit values without a version or introduced before the target version
         if (versions.get(i) == null || Versions.isTargetNewerThan(versions.get(i))) {
            emitIndentedLine(out, "<enumeration value=\"%s\" />", values.get(i));
         }
      }
      unindent();
      emitIndentedLine(out, "</restriction>");
      unindent();
      emitIndentedLine(out, "</simpleType>");
      emitArrayType(out, en);
   }

   /**
    * Named sequence type holding zero or more elements; used for the shared arrays of built-in and
    * reference types.
    */
   private void emitBuiltinArrayType(PrintWriter out, String typeName, String elementName, String elementType) {
      emitIndentedLine(out, "<complexType name=\"%s\">", typeName);
      indent();
      emitIndentedLine(out, "<sequence>");
      indent();
      emitIndentedLine(out, "<element name=\"%s\" type=\"%s\" %s", elementName, elementType,
            "minOccurs=\"0\" maxOccurs=\"unbounded\" />");
      unindent();
      emitIndentedLine(out, "</sequence>");
      unindent();
      emitIndentedLine(out, "</complexType>");
   }

   /**
    * The reference type is a string with a type attribute; the optional serverGuid attribute is
    * added only when internal declarations are shown and the target is newer than _evdatix_version1.
    */
   private void emitManagedObjectReferenceType(PrintWriter out) {
      emitIndentedLine(out, "<complexType name=\"ManagedObjectReference\">");
      indent();
      emitIndentedLine(out, "<simpleContent>");
      indent();
      emitIndentedLine(out, "<extension base=\"xsd:string\">");
      indent();
      emitIndentedLine(out, "<attribute name=\"type\" type=\"xsd:string\"/>");
      if (!hideInternalDecls() && Versions.isTargetNewerThan(_evdatix_version1)) {
         emitIndentedLine(out, "<attribute name=\"serverGuid\" type=\"xsd:string\" use=\"optional\"/>");
      }
      unindent();
      emitIndentedLine(out, "</extension>");
      unindent();
      emitIndentedLine(out, "</simpleContent>");
      unindent();
      emitIndentedLine(out, "</complexType>");
   }

   /**
    * 0 for optional declarations, otherwise 1.
    */
   private static int minOccurs(EvdatixDecl decl) {
      if (decl.isOptional()) {
         return 0;
      }
      return 1;
   }

   /**
    * -1 is the sentinel for unbounded, written as maxOccurs="unbounded" by the element writers;
    * non-array declarations give 1.
    */
   private static int maxOccurs(EvdatixDecl decl) {
      if (decl.isArray()) {
         return -1;
      }
      return 1;
   }

   /**
    * Picks the xsd element type for the primitive arrays in emitCoreArrayPrimitives; PROPPATH,
    * MANAGED and ENUM yield an empty string, and any id not listed, such as VOID, throws.
    */
   private String primitiveSchemaName(final TypeId typeId) {
      switch (typeId) {
         case ANY:
            return "xsd:anyType";
         case BINARY:
            return "xsd:base64Binary";
         case BOOLEAN:
            return "xsd:boolean";
         case BYTE:
            return "xsd:byte";
         case DOUBLE:
            return "xsd:double";
         case FLOAT:
            return "xsd:float";
         case INT:
            return "xsd:int";
         case LONG:
            return "xsd:long";
         case METHODNAME:
         case STRING:
         case TYPENAME:
            return "xsd:string";
         case SHORT:
            return "xsd:short";
         case URI:
            return "xsd:anyURI";
         case DATETIME:
            return "xsd:dateTime";
         case PROPPATH:
         case MANAGED:
         case ENUM:
            return "";
         default:
            throw new RuntimeException("Unexpected primitive element: " + typeId);
      }
   }

   /**
    * Writes the shared types that other types reach through schemaArrayPrefix: the reference type
    * unless references map to strings, its array when needMoRefArray says so, ArrayOfAnyURI
    * always, then one array per needed primitive.
    */
   protected void emitCoreArrayPrimitives(PrintWriter out, final String targetNSPrefix) {
      if (!_mapManagedObjectsToXsdString) {
         emitManagedObjectReferenceType(out);
      }

      // The reference array holds plain strings in 1.2 mode and, otherwise, reference elements
      // qualified with targetNSPrefix.
      if (needMoRefArray()) {
         if (_mapManagedObjectsToXsdString) {
            emitBuiltinArrayType(out, "ArrayOfManagedObjectReference", "string", "xsd:string");
         } else {
            emitBuiltinArrayType(out, "ArrayOfManagedObjectReference", "ManagedObjectReference",
                  targetNSPrefix + ":ManagedObjectReference");
         }
      }

      emitBuiltinArrayType(out, "ArrayOfAnyURI", "anyURI", "xsd:anyURI");

      for (TypeId t : _evdatixDeclPrimitivesNeedingArrayType) {
         // TypeId.PROPPATH, TypeId.METHODNAME and TypeId.TYPENAME are aliased to string. We output the
         // array of string only once for these
         if (t.equals(TypeId.PROPPATH) || t.equals(TypeId.METHODNAME) || t.equals(TypeId.TYPENAME)) {
            continue;
         }

         // Names come from the lowercased enum constant, with the type name passed through
         // Utils.capitalize: INT gives element int, ANY gives element anyType, BINARY is set
         // explicitly to base64Binary in ArrayOfBase64Binary, and DATETIME's type is
         // ArrayOfDateTime, matching the names schemaArrayTypeReference returns.
         String elementName = t.toString().toLowerCase();
         String typeName = Utils.capitalize(elementName);
         if (t.equals(TypeId.ANY)) {
            elementName = elementName + "Type";
            typeName = typeName + "Type";
         } else if (t.equals(TypeId.BINARY)) {
            typeName = "Base64Binary";
            elementName = "base64Binary";
         } else if (t.equals(TypeId.DATETIME)) {
            typeName = "DateTime";
         }
         emitBuiltinArrayType(out, "ArrayOf" + typeName, elementName, primitiveSchemaName(t));
      }
   }

   /**
    * The implicit _this parameter is a plain string in 1.2 mode and a reference element from the
    * array-prefix namespace otherwise.
    */
   private void emitThisElementDecl(PrintWriter out) {
      if (_mapManagedObjectsToXsdString) {
         emitIndentedLine(out, "<element name=\"_this\" type=\"xsd:string\" />");
      } else {
         emitIndentedLine(out, "<element name=\"_this\" type=\"%s:ManagedObjectReference\" />", schemaArrayPrefix());
      }
   }

   /**
    * Builds the type name for a wrapped array parameter or return value. Managed, data and enum
    * declarations whose type id is a shared primitive return the common ArrayOf type under
    * schemaArrayPrefix; the remaining ids append evdatixName to the builder seeded with
    * currentNSPrefix.
    */
   private String schemaArrayTypeReference(EvdatixDecl decl, String evdatixName, String currentNSPrefix) {
      StringBuilder b = new StringBuilder(currentNSPrefix);

      // Fix a few primitive types
      if (decl.isManaged() || decl.isData() || decl.isEnum()) {
         switch (decl.getTypeId()) {
            case ANY:
               return schemaArrayPrefix() + ":ArrayOfAnyType";
            case BINARY:
               return schemaArrayPrefix() + ":ArrayOfBase64Binary";
            case METHODNAME:
            case STRING:
            case TYPENAME:
            case PROPPATH:
               return schemaArrayPrefix() + ":ArrayOfString";
            case URI:
               return schemaArrayPrefix() + ":ArrayOfAnyURI";
            case DATETIME:
               return schemaArrayPrefix() + ":ArrayOfDateTime";
            case MANAGED:
               return schemaArrayPrefix() + ":ArrayOfManagedObjectReference";
            default:
               b.append(evdatixName);
               break;
         }
      }

      // Type name begins with "ArrayOf", after the prefix
      int n = currentNSPrefix.length();
      b.setCharAt(n, Character.toUpperCase(b.charAt(n)));
      b.insert(n, ":ArrayOf");

      return b.toString();
   }

   /**
    * Normally the plain schema type reference. Whenever method-fault types are emitted, a fault
    * data type is replaced by LocalizedMethodFault in the given version's namespace; when the
    * container is LocalizedMethodFault it becomes MethodFault under the array prefix instead, so
    * that type's members do not point back at LocalizedMethodFault.
    */
   private String schemaTypeOrLocalizedMethodFaultReference(final EvdatixDecl decl, EvdatixObject obj, EvdatixObject container,
         Version version) {
      String schemaTypeName = schemaTypeReference(obj, decl);
      if (decl.isData() && _needMethodFaultType && obj.isFault()) {
         String typeName;
         String nsPrefix;
         typeName = "LocalizedMethodFault";
         nsPrefix = schemaNamespaceId(version);
         if (container != null && evdatixObjectIs(container, LocalizedMethodFault.class.getName())) {
            typeName = "MethodFault";
            nsPrefix = schemaArrayPrefix();
         }
         schemaTypeName = nsPrefix + ":" + typeName;
      }
      return schemaTypeName;
   }

   /**
    * When wrapping is on, array parameters are wrapped in an ArrayOf type; otherwise the element
    * carries minOccurs and maxOccurs, each left out when 1, so an optional array parameter gets
    * minOccurs="0" maxOccurs="unbounded".
    */
   private void emitParameterElementDecl(PrintWriter out, Parameter param, final String NSPrefix) {
      int minOccurs, maxOccurs;
      minOccurs = minOccurs(param.getDecl());
      maxOccurs = maxOccurs(param.getDecl());
      if (maxOccurs == -1 && _wrapArrayTypeParameters) {
         emitIndentedLine(out, "<element name=\"%s\" type=\"%s\" />", param.getName(),
               schemaArrayTypeReference(param.getDecl(), param.getName(), NSPrefix));
      } else {
         // Parameters pass a null container, so the MethodFault case in
         // schemaTypeOrLocalizedMethodFaultReference never applies to them.
         String typeName = schemaTypeOrLocalizedMethodFaultReference(param.getDecl(), param.getDecl().getObject(), null,
               param.getVersion());
         emitIndentation(out);
         emitFormattedString(out, "<element name=\"%s\" type=\"%s\"", param.getName(), typeName);
         if (minOccurs != 1) {
            emitFormattedString(out, " minOccurs=\"%d\"", minOccurs);
         }
         if (maxOccurs == -1) {
            emitString(out, " maxOccurs=\"unbounded\"");
         } else if (maxOccurs != 1) {
            emitFormattedString(out, " maxOccurs=\"%d\"", maxOccurs);
         }
         emitString(out, " />");
         emitNewline(out);
      }
   }

   /**
    * The request type is named from the non-task wsdl name, so both variants of a task method
    * share one RequestType. A null writer skips emission, and with no parameters and no _this an
    * empty complexType is written.
    */
   private void emitMethodRequestType(PrintWriter out, Method md, final String NSPrefix) {
      if (out == null) {
         return;
      }

      String name = getNonTaskWsdlName(md.getWsdlName());
      String typeName = name + "RequestType";
      Collection<Parameter> params = md.getParameterList();
      if (params.isEmpty() && !_addThisParameterToOperations) {
         emitIndentedLine(out, "<complexType name=\"%s\" />", typeName);
      } else {
         emitIndentedLine(out, "<complexType name=\"%s\">", typeName);
         indent();
         emitIndentedLine(out, "<sequence>");
         indent();

         if (_addThisParameterToOperations) {
            emitThisElementDecl(out);
         }

         // Parameters rejected by shouldGenerate are dropped; if every one is dropped, the
         // sequence is written empty.
         for (Parameter param : params) {
            if (!shouldGenerate(param)) {
               continue;
            }
            emitParameterElementDecl(out, param, NSPrefix);
         }
         unindent();
         emitIndentedLine(out, "</sequence>");
         unindent();
         emitIndentedLine(out, "</complexType>");
      }
   }

   /**
    * Writes the global request element pointing at the shared RequestType, then the response
    * element, whose anonymous type holds returnval.
    */
   private void emitMethodRequestAndResponse(PrintWriter out, ManagedObject mobj, Method method,
         boolean forTaskOperation, final String NSPrefix) {
      // When no separate schema file is produced, two extra indentation levels are added here and
      // removed at the end, so every branch in between must stay balanced.
      if (_xsdFilename == null) {
         indent();
         indent();
      }

      String name = method.getWsdlName();
      if (!forTaskOperation) {
         name = getNonTaskWsdlName(name);
      }
      // Emit the request element
      emitIndentedLine(out, "<element name=\"%s\"  type=\"%s:%sRequestType\" />", name,
            schemaIdForManagedObject(mobj), getNonTaskWsdlName(name));

      // Emit the response element
      emitIndentedLine(out, "<element name=\"%sResponse\">", name);
      indent();
      EvdatixDecl returnType = method.getReturnDecl();
      // The task variant of a task method returns a reference-typed returnval; the non-task
      // variant uses the declared return type.
      if (method.isTask() && forTaskOperation) {
         emitIndentedLine(out, "<complexType>");
         indent();
         emitIndentedLine(out, "<sequence>");
         indent();
         emitIndentedLine(out, "<element name=\"returnval\" type=\"%s:ManagedObjectReference\" />",
               schemaArrayPrefix());
         unindent();
         emitIndentedLine(out, "</sequence>");
         unindent();
         emitIndentedLine(out, "</complexType>");
      } else if (returnType.getTypeId().equals(TypeId.VOID)) {
         emitIndentedLine(out, "<complexType />");
      } else {
         emitIndentedLine(out, "<complexType>");
         indent();
         emitIndentedLine(out, "<sequence>");
         indent();
         int minOccurs, maxOccurs;
         minOccurs = minOccurs(returnType);
         maxOccurs = maxOccurs(returnType);
         // When wrapping is on, array returns are wrapped, with the array type named from the
         // returned object's wsdl name.
         if (maxOccurs == -1 && _wrapArrayTypeParameters) {
            String wsdlName = "<UNREACHED>";
            if (returnType.getObject() != null) {
               wsdlName = returnType.getObject().getWsdlName();
            }
            emitIndentedLine(out, "<element name=\"returnval\" type=\"%s\" />",
                  schemaArrayTypeReference(returnType, wsdlName, NSPrefix));
         } else {
            // The managed object is passed as the container, so the MethodFault case applies only
            // when that object is LocalizedMethodFault.
            String typeName = schemaTypeOrLocalizedMethodFaultReference(returnType, returnType.getObject(), mobj,
                  method.getVersion());
            emitIndentation(out);
            emitFormattedString(out, "<element name=\"returnval\" type=\"%s\"", typeName);
            if (minOccurs != 1) {
               emitFormattedString(out, " minOccurs=\"%d\"", minOccurs);
            }
            if (maxOccurs == -1) {
               emitString(out, " maxOccurs=\"unbounded\"");
            } else if (maxOccurs != 1) {
               emitFormattedString(out, " maxOccurs=\"%d\"", maxOccurs);
            }
            emitString(out, " />");
            emitNewline(out);
         }

         unindent();
         emitIndentedLine(out, "</sequence>");
         unindent();
         emitIndentedLine(out, "</complexType>");
      }
      unindent();
      emitIndentedLine(out, "</element>");

      if (_xsdFilename == null) {
         unindent();
         unindent();
      }
   }

   /**
    * Adds the managed object's wsdl name to managedObjectTypesOut when a list is supplied. It then
    * writes one request type per generated method to messageOut and the request/response elements
    * to elementOut, using the same one-or-two operation rule as generateBindingOperations.
    */
   private void generateForMo(PrintWriter messageOut, PrintWriter elementOut,
         List<String> managedObjectTypesOut, ManagedObject mobj, final String NSPrefix) {
      if (!shouldGenerateMo(mobj)) {
         return;
      }

      if (managedObjectTypesOut != null) {
         managedObjectTypesOut.add(mobj.getWsdlName());
      }

      ScopedSourcedOrderComparator comp = new ScopedSourcedOrderComparator(mobj);
      for (Method method : sortedLocatables(mobj.getMethodList(), comp)) {
         if (!shouldGenerate(method)) {
            continue;
         }
         emitMethodRequestType(messageOut, method, NSPrefix);
         if (_twoOpsForTaskMethod) {
            emitMethodRequestAndResponse(elementOut, mobj, method, false, NSPrefix);
            if (method.isTask()) {
               emitMethodRequestAndResponse(elementOut, mobj, method, true, NSPrefix);
            }
         } else {
            emitMethodRequestAndResponse(elementOut, mobj, method, method.isTask(), NSPrefix);
         }
      }
   }

   /**
    * Writes one property element. minOccurs follows optionality, except that it is forced to 0
    * when the property's version differs from the owner's version, legacy versions exist and the
    * property's version has no legacy child.
    */
   private void emitPropertyElementDecl(Property prop, EvdatixObject dobj, PrintWriter out) {
      String typeName = schemaTypeOrLocalizedMethodFaultReference(prop.getDecl(), prop.getDecl().getObject(), dobj,
            prop.getVersion());
      emitIndentation(out);
      emitFormattedString(out, "<element name=\"%s\" type=\"%s\"", prop.getName(), typeName);
      int minOccurs = minOccurs(prop.getDecl());
      Version version = prop.getVersion();
      if (version != dobj.getVersion() && Versions.haveLegacyVersions() && !Versions.hasLegacyChild(version)) {
         // evdatix field that was added backwards-compatibly to an existing ancestor version
         minOccurs = 0;
      }
      if (minOccurs != 1) {
         emitFormattedString(out, " minOccurs=\"%d\"", minOccurs);
      }
      int maxOccurs = maxOccurs(prop.getDecl());
      if (maxOccurs == -1) {
         emitString(out, " maxOccurs=\"unbounded\"");
      } else if (maxOccurs != 1) {
         emitFormattedString(out, " maxOccurs=\"%d\"", maxOccurs);
      }
      emitString(out, " />");
      emitNewline(out);
   }

   /**
    * Properties in the data object's own namespace are written inline. Each run of consecutive
    * properties from another namespace becomes a group named owner plus GroupN, referenced here
    * and stored in _propertyGroups for emitPropertyGroups. For namespaces A, B, B, A, C with owner
    * Foo in A, the first and fourth are inline, the B pair goes into FooGroup1 and C into
    * FooGroup2.
    */
   private void emitProperties(PrintWriter out, DataObject dobj) {
      ExternalPropertiesGroup currentGroup = null;
      int nextGroupIdx = 1;
      final String dobjNSPrefix = schemaNamespaceId(dobj);
      for (Property prop : dobj.getPropertyList()) {
         if (!shouldGenerate(prop)) {
            continue;
         }
         // For types with dynamic properties, the property named dynamicProperty is left out of
         // the sequence.
         if (dobj.hasDynamicProperties() && prop.getWsdlName().equals("dynamicProperty")) {
            continue;
         }
         final String propNSPrefix = schemaNamespaceId(prop.getVersion());
         // A change of namespace closes the open group, so B, A, B produces two separate groups.
         if (currentGroup != null && !currentGroup.getNsPrefix().equals(propNSPrefix)) {
            _propertyGroups.add(currentGroup);
            currentGroup = null;
         }
         if (currentGroup == null && !propNSPrefix.equals(dobjNSPrefix)) {
            String groupName = String.format("%sGroup%d", dobj.getWsdlName(), nextGroupIdx++);
            currentGroup = new ExternalPropertiesGroup(groupName, propNSPrefix, dobj);
            emitIndentedLine(out, "<group ref=\"%s:%s\" />", propNSPrefix, groupName);
         }
         if (currentGroup == null) {
            emitPropertyElementDecl(prop, dobj, out);
         } else {
            currentGroup.addProperty(prop);
         }
      }
      // The last open group is stored after the loop, so trailing foreign properties are kept.
      if (currentGroup != null) {
         _propertyGroups.add(currentGroup);
      }
   }

   /**
    * Writes every stored group whose namespace matches targetNSPrefix, for that namespace's
    * schema; it must run after generateTypes has filled _propertyGroups. Each group's owner is
    * passed so the legacy minOccurs rule compares against the owning data object's version.
    */
   protected void emitPropertyGroups(final String targetNSPrefix, PrintWriter out) {
      for (ExternalPropertiesGroup group : _propertyGroups) {
         final String NSPrefix = group.getNsPrefix();
         if (NSPrefix.equals(targetNSPrefix)) {
            emitIndentedLine(out, "<group name=\"%s\">", group.getName());
            indent();
            emitIndentedLine(out, "<sequence>");
            indent();
            for (Property prop : group.getProperties()) {
               emitPropertyElementDecl(prop, group.getOwner(), out);
            }
            unindent();
            emitIndentedLine(out, "</sequence>");
            unindent();
            emitIndentedLine(out, "</group>");
         }
      }
   }

   /**
    * Global element for a fault type, named after the fault in single-fault mode and with a Fault
    * suffix otherwise, matching the part elements in generateFaultMessageElement; indentation is
    * handled as in emitMethodRequestAndResponse.
    */
   private void emitFaultTypeElementDecl(DataObject dobj, PrintWriter out) {
      if (_xsdFilename == null) {
         indent();
         indent();
      }

      if (_singleFault) {
         emitIndentedLine(out, "<element name=\"%s\" type=\"%s:%s\"/>", dobj.getWsdlName(), schemaId(dobj),
               dobj.getWsdlName());
      } else {
         emitIndentedLine(out, "<element name=\"%sFault\" type=\"%s:%s\"/>", dobj.getWsdlName(), schemaId(dobj),
               dobj.getWsdlName());
      }

      if (_xsdFilename == null) {
         unindent();
         unindent();
      }
   }

   /**
    * Exact comparison against the fully qualified evdatix type name.
    */
   protected boolean evdatixObjectIs(final EvdatixObject obj, final String name) {
      return obj.getQualifiedEvdatixType().equals(name);
   }

   private void generateForDo(PrintWriter out, PrintWriter elementOut, DataObject dobj) {
      // The root data object type is always skipped, and MethodFault or RuntimeFault is skipped
      // when its need flag is false; && binds tighter than ||, so the root check applies whether
      // or not the object is a fault.
      if (dobj.isFault()
            && ((evdatixObjectIs(dobj, Utils.MethodFaultClassName) && !_needMethodFaultType)
                  || (evdatixObjectIs(dobj, Utils.RuntimeFaultClassName) && !_needRuntimeFaultType))
            || evdatixObjectIs(dobj, Utils.DataObjectClassName)) {
         return;
      }

      // Dynamic data is skipped in 1.2 mode or once it has already been emitted.
      if (dobj.getQualifiedEvdatixType().equals(Utils.DynamicDataClassName) && !_emitDynamicDataType) {
         return;
      }

      emitIndentedLine(out, "<complexType name=\"%s\">", dobj.getWsdlName());
      indent();

      EvdatixObject base = dobj.getBaseObject();
      // Dynamic array, dynamic property, dynamic data and MethodFault are written without an
      // extension; every other type extends a base when _extendDynamicDataType is set.
      boolean needsExtension = !dobj.getQualifiedEvdatixType().equals(Utils.DynamicArrayClassName)
            && !dobj.getQualifiedEvdatixType().equals(Utils.DynamicPropertyClassName);
      if (dobj.getQualifiedEvdatixType().equals(Utils.DynamicDataClassName)) {
         needsExtension = false;
         // Clearing the flag after the first emission makes later calls skip this type at the
         // check above.
         _emitDynamicDataType = false;
      } else if (dobj.getQualifiedEvdatixType().equals(Utils.MethodFaultClassName)) {
         needsExtension = false;
      }
      if (needsExtension && _extendDynamicDataType) {
         emitIndentedLine(out, "<complexContent>");
         indent();
         String baseName;
         // The base is DynamicData for objects without a base and for every fault in single-fault
         // mode, MethodFault for RuntimeFault, and the declared base object otherwise.
         if (base == null || (dobj.isFault() && _singleFault)) {
            baseName = schemaArrayPrefix() + ":DynamicData";
         } else if (dobj.getQualifiedEvdatixType().equals(Utils.RuntimeFaultClassName)) {
            // RuntimeFault always extends MethodFault
            baseName = schemaArrayPrefix() + ":MethodFault";
         } else {
            baseName = schemaTypeReferenceDo(base);
         }
         emitIndentedLine(out, "<extension base=\"%s\">", baseName);
         indent();
      }

      emitIndentedLine(out, "<sequence>");
      indent();
      emitProperties(out, dobj);
      unindent();
      emitIndentedLine(out, "</sequence>");

      if (needsExtension && _extendDynamicDataType) {
         unindent();
         emitIndentedLine(out, "</extension>");
         unindent();
         emitIndentedLine(out, "</complexContent>");
      }

      unindent();
      emitIndentedLine(out, "</complexType>");

      // The array wrapper follows the type, subject to needArrayOf.
      emitArrayType(out, dobj);
   }

   /**
    * @brief Generate the XML schema type for each evdatixObject
    * @param out Primary output stream
    * @param elementOut Element definitions output stream
    * @param messageOut Message output stream
    * @param managedObjectTypesOut List to receive managed object type names
    * @param service The service being processed
    * @param NSPrefix The namespace prefix for "service"
    */
   protected void generateTypes(PrintWriter out, PrintWriter elementOut, PrintWriter messageOut,
         List<String> managedObjectTypesOut, String service, final String NSPrefix) {
      // Fault element declarations are written while generating the target service, before the
      // per-kind filters, so shouldGenerate alone decides them. Managed objects are generated only
      // for the target service, and only when their own service matches it; other kinds depend on
      // the subclass filter shouldGenerateFor.
      final String targetService = Services.getTargetService();
      final boolean generatingTargetService = service.equals(targetService);

      for (EvdatixObject obj : _evdatixObjects) {
         if (obj.getKind() == EvdatixObject.Kind.DataObject && obj.isFault()) {
            // Emit global fault elements for all valid external fault types
            if (generatingTargetService && shouldGenerate(obj)) {
               emitFaultTypeElementDecl((DataObject) obj, elementOut);
            }
         }

         if (obj.getKind() == EvdatixObject.Kind.ManagedObject) {
            if (!(generatingTargetService && service.equals(serviceForManagedObject((ManagedObject) obj)))) {
               continue;
            }
            if (!shouldGenerate(obj)) {
               continue;
            }
         } else if (!shouldGenerateFor(obj, service)) {
            continue;
         }

         switch (obj.getKind()) {
            case Enum:
               generateForEnum(out, (emitters.model.Enum) obj);
               break;

            case ManagedObject:
               generateForMo(messageOut, elementOut, managedObjectTypesOut, (ManagedObject) obj, NSPrefix);
               break;

            case DataObject: {
               // The registered reference type is skipped because emitCoreArrayPrimitives writes
               // its schema type; the continue resumes the object loop.
               if (obj == _managedObjectReference) {
                  continue;
               }
               DataObject dobj = (DataObject) obj;
               generateForDo(out, elementOut, dobj);
               break;
            }
            default:
               throw new RuntimeException("Internal error: Invalid object kind");
         }
      }
   }

   // Return the service qualifier for the specified managed object
   String serviceForManagedObject(final ManagedObject mo) {
      // Managed objects named in _extraVsanMOs, or whose source file path contains a fixed path
      // fragment, get a fixed service qualifier; all others use their version's service name.
      if (_extraVsanMOs.contains(mo.getEvdatixName()) || mo.getSourcePos().absoluteName.contains("vsan/evdatix")) {
         return "vsan";
      } else {
         return mo.getVersion().getService().name();
      }
   }

   /**
    * Turns the managed object's service qualifier into its schema namespace prefix, used for
    * request and response element references.
    */
   String schemaIdForManagedObject(final ManagedObject mo) {
      return schemaNamespaceId(serviceForManagedObject(mo));
   }

   /**
    * Prefix for XML Schema built-in types in generated references.
    */
   @Override
   String schemaDefaultNS() {
      return "xsd:";
   }

   /**
    * Only the presence of the unstableDir key matters; its value is ignored.
    */
   public static boolean isDevRequested(final Map<String, String> options) {
      return options.containsKey(wsdlUnstableDir);
   }

   /**
    * Writes the inline schema body when emitTypesSection gets no schema file name.
    */
   abstract void emitTargetSchema(PrintWriter out, String targetNSPrefix, String targetNS);

   /**
    * Filter for non-managed objects in generateTypes, given the service being generated.
    */
   abstract boolean shouldGenerateFor(EvdatixObject obj, String service);

   /**
    * Filter for managed objects, shared by the operation, message and type generation loops so
    * they stay consistent.
    */
   abstract boolean shouldGenerateMo(final ManagedObject mo);
}
