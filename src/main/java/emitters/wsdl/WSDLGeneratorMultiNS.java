/*
 * Generates one XML Schema pair per service (types, plus message types when enabled), then the
 * WSDL service file, the WSDL interface file and the target-service schema that ties those
 * per-service schemas together under "urn:" namespaces. emitObjects must run generateSchemas
 * first, because it fills the shared _elementMap and _typesMap that generateInterfaceWSDL and
 * emitSvcSchema later read. Every file writer resets the inherited indentation level to zero and
 * throws IllegalStateException if it is not zero again after writing, so every indent() needs a
 * matching unindent(). A private inner class emits WS-SecurityPolicy blocks into the interface
 * WSDL, and overrides of base-class hooks decide which objects, managed objects and
 * LocalizedMethodFault declarations go into which schema.
 */
package emitters.wsdl;

import emitters.Services;
import emitters.Versions;
import emitters.backend.Platform;
import emitters.model.ManagedObject;
import emitters.model.Version;
import emitters.model.EvdatixObject;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import evdatix.LocalizedMethodFault;

/**
 * Multi-namespace WSDL/XSD emitter; the state it keeps across services lives in the two maps
 * below, which grow across every generateSchema call within one emitObjects run.
 */
public class WSDLGeneratorMultiNS extends BaseWSDLEmitterMultiNS {

   /**
    * Service name mapped to that service's element declarations, buffered as text by
    * generateSchema and later pasted into the schema of the matching namespace.
    */
   private Map<String, String> _elementMap = new HashMap<String, String>();
   /**
    * Schema namespace id mapped to the managed-object type names collected from every service in
    * that namespace, used for the ManagedObjectType enumeration.
    */
   private Map<String, List<String>> _typesMap = new HashMap<String, List<String>>();

   public WSDLGeneratorMultiNS(Map<String, String> options, boolean ltsOnly) {
      super(options, ltsOnly);
   }

   /**
    * Per-service schemas are always written; the null checks on the service WSDL, interface WSDL
    * and XSD file names only choose which top-level files follow. With no service WSDL name, only
    * the target schema (if named) is written; with a service WSDL but no interface name, the
    * interface sections are inlined into the service WSDL.
    */
   @Override
   public void emitObjects(List<EvdatixObject> objects)
   {
      commonSetup();

      // Output goes into a subdirectory named after the target service, so this must precede every
      // createTextFile call below.
      _outputDirPath += File.separator + Services.getTargetService();

      generateSchemas();
      if (_wsdlServiceFilename == null) {
         if (_xsdFilename != null) {
            generateTargetSchema(_xsdFilename, _targetNSPrefix, _targetNamespace);
         }
      } else if (_wsdlInterfaceFilename == null) {
         if (_xsdFilename == null) {
            generateServiceWSDL(_wsdlServiceFilename, null, null, _targetNSPrefix,
                               _targetNamespace);
         } else {
            generateServiceWSDL(_wsdlServiceFilename, null, _xsdFilename,
                                _targetNSPrefix, _targetNamespace);
            generateTargetSchema(_xsdFilename, _targetNSPrefix, _targetNamespace);
         }
      } else {
         if (_xsdFilename == null) {
            generateServiceWSDL(_wsdlServiceFilename, _wsdlInterfaceFilename, null,
                                _targetNSPrefix, _targetNamespace);
            generateInterfaceWSDL(_wsdlInterfaceFilename, null,
                                  _targetNSPrefix, _targetNamespace);
         } else {
            generateServiceWSDL(_wsdlServiceFilename, _wsdlInterfaceFilename,
                                _xsdFilename, _targetNSPrefix, _targetNamespace);
            generateInterfaceWSDL(_wsdlInterfaceFilename, _xsdFilename,
                                  _targetNSPrefix, _targetNamespace);
            generateTargetSchema(_xsdFilename, _targetNSPrefix, _targetNamespace);
         }
      }
   }

   /**
    * When no interface WSDL is named, the service WSDL holds the interface sections itself under
    * the target namespace; otherwise it only imports the interface WSDL and uses its own
    * namespace, the target namespace plus "Service", binding the target namespace to the
    * "interface" prefix.
    */
   private void generateServiceWSDL(String serviceWSDLFilename,
                                    String interfaceWSDLFilename,
                                    String schemaFilename,
                                    String targetNSPrefix,
                                    String targetNS)
   {
      _indentationLevel = 0;
      PrintWriter out = Platform.createTextFile(new File(_outputDirPath, serviceWSDLFilename));
      emitXMLDeclaration(out);
      emitCopyrightNotice(out);
      if (interfaceWSDLFilename == null) {
         emitDefinitionsStartTag(out, targetNSPrefix, targetNS, null, null,
                                 "http://schemas.xmlsoap.org/wsdl/", null, true, true, true, true);
         emitInterfaceSections(out, schemaFilename, targetNSPrefix, targetNS);
         emitServiceSection(out, targetNSPrefix);
      } else {
         emitDefinitionsStartTag(out, null, targetNS + "Service", "interface", targetNS,
                                 "http://schemas.xmlsoap.org/wsdl/", null, false, true, false, false);
         emitIndentedLine(out, "<import location=\"%s\" namespace=\"%s\" />",
                          interfaceWSDLFilename, targetNS);
         emitServiceSection(out, "interface");
      }
      emitDefinitionsEndTag(out);
      out.close();
      // A non-zero level means an emit helper opened more elements than it closed; the file is
      // already written by then.
      if (_indentationLevel != 0) {
         throw new IllegalStateException("non-zero indentation level");
      }
   }

   private void generateInterfaceWSDL(String interfaceWSDLFilename,
                                      String schemaFilename,
                                      String targetNSPrefix,
                                      String targetNS)
   {
      // Distinct namespace ids of all services that produced element declarations, passed to the
      // definitions tag; it is built from a HashSet, so their order is not fixed.
      Set<String> svcNSsSet = new HashSet<String>();
      for (String svc : _elementMap.keySet()) {
         svcNSsSet.add(schemaNamespaceId(svc));
      }
      List<String> svcNSs = new ArrayList<String>(svcNSsSet);

      _indentationLevel = 0;
      PrintWriter out = Platform.createTextFile(new File(_outputDirPath, interfaceWSDLFilename));
      emitXMLDeclaration(out);
      emitCopyrightNotice(out);
      emitDefinitionsStartTag(out, targetNSPrefix, targetNS, null, null,
                              "http://schemas.xmlsoap.org/wsdl/", svcNSs, true, true, true, true);
      // Security policies come before the interface sections so they appear near the top of the
      // definitions element.
      if (_wsdlAddSecurityPolicies) {
         emitSecurityPolicies(out);
      }
      emitInterfaceSections(out, schemaFilename, targetNSPrefix, targetNS);
      emitDefinitionsEndTag(out);
      out.close();
      if (_indentationLevel != 0) {
         throw new IllegalStateException("non-zero indentation level");
      }
   }

   /**
    * Walks every service in the import-types map, putting "vim" first when it is present. For keys
    * {core, vim, vsan} the filter leaves two entries, 2 < 3, so "vim" is inserted at index 0,
    * giving [vim, core, vsan] with core and vsan in set order.
    */
   private void generateSchemas() {
      Set<String> keySet = Services.getImportTypesMap().keySet();
      List<String> services = keySet.stream().filter(str -> !str.equals("vim")).
                                     collect(Collectors.toList());
      if (services.size() < keySet.size()) {
         services.add(0, "vim");
      }
      for (String service : services) {
         String targetNSPrefix = schemaNamespaceId(service);
         // Each schema's namespace is "urn:" followed by its namespace id; emitSchemaHeader and
         // the import lines build the same form, so they must stay in step.
         String targetNS = "urn:" + targetNSPrefix;
         generateSchema(service, targetNSPrefix, targetNS);
      }
   }

   private void generateTargetSchema(String xsdFileName,
                                     String targetNSPrefix,
                                     String targetNS)
   {
      _indentationLevel = 0;
      PrintWriter out = Platform.createTextFile(new File(_outputDirPath, xsdFileName));
      emitXMLDeclaration(out);
      emitCopyrightNotice(out);
      emitTargetSchema(out, targetNSPrefix, targetNS);
      out.close();
      if (_indentationLevel != 0) {
         throw new IllegalStateException("non-zero indentation level");
      }
   }

   /**
    * With internal declarations shown, file names gain an "internal" prefix: "vim" gives
    * "internalvim-types.xsd" instead of "vim-types.xsd".
    */
   private String getFilePrefix(String serviceName) {
      String internalWSDL = "";
      if (!hideInternalDecls()) {
         internalWSDL = "internal";
      }
      return internalWSDL + serviceName;
   }

   /**
    * Writes the types file and, if the service generates message types, a "-messagetypes.xsd"
    * file; element declarations are captured in a string buffer rather than written to either
    * file.
    */
   private void generateSchema(String currentService,
                               String targetNSPrefix,
                               String targetNS)
   {
      _indentationLevel = 0;
      PrintWriter out = Platform.createTextFile(new File(_outputDirPath, getFilePrefix(currentService) + "-types.xsd"));
      PrintWriter messageOut = Services.shouldGenerateForMessages(currentService) ?
                               Platform.createTextFile(new File(_outputDirPath,
                               (getFilePrefix(currentService) + "-messagetypes.xsd"))) : null;
      emitXMLDeclaration(out);
      emitCopyrightNotice(out);
      if (messageOut != null) {
         emitXMLDeclaration(messageOut);
         emitCopyrightNotice(messageOut);
      }
      StringWriter stringBuf = new StringWriter();
      PrintWriter elementOut = new PrintWriter(stringBuf);
      List<String> managedObjectTypes = new ArrayList<String>();
      emitSchema(currentService, out, elementOut, messageOut, managedObjectTypes,
                 targetNSPrefix, targetNS);
      elementOut.close();
      if (messageOut != null) {
         messageOut.close();
      }
      out.close();
      // The buffered elements are stored per service; a second call for the same service would
      // overwrite the earlier text.
      _elementMap.put(currentService, stringBuf.getBuffer().toString());
      // Services that share a namespace id add their managed-object types to one list; the first
      // service's own list becomes the stored list and is later grown in place.
      List<String> svcManagedObjectTypes = _typesMap.get(targetNSPrefix);
      if (svcManagedObjectTypes != null) {
         svcManagedObjectTypes.addAll(managedObjectTypes);
      } else {
         _typesMap.put(targetNSPrefix, managedObjectTypes);
      }
      if (_indentationLevel != 0) {
         throw new IllegalStateException("non-zero indentation level");
      }
   }

   /**
    * Writes the opening schema tag with its attributes on separate lines, declaring an xmlns
    * prefix once for each distinct namespace id among all services; the target's prefix is
    * pre-seeded so it is not declared twice.
    */
   private void emitSchemaHeader(PrintWriter out, String currentService,
                                 String targetNSPrefix, String targetNS)
   {
      emitIndentedLine(out, "<schema");
      indent();
      emitIndentedLine(out, "targetNamespace=\"%s\"", targetNS);
      emitIndentedLine(out, "xmlns=\"http://www.w3.org/2001/XMLSchema\"");
      emitIndentedLine(out, "xmlns:%s=\"%s\"", targetNSPrefix, targetNS);
      emitIndentedLine(out, "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
      Set<String> allServices = Services.getImportTypesMap().keySet();
      Set<String> nss = new HashSet<String>();
      nss.add(targetNSPrefix);
      for (String service : allServices) {
         String importNSPrefix = schemaNamespaceId(service);
         if (!nss.contains(importNSPrefix)) {
            nss.add(importNSPrefix);
            emitIndentedLine(out, "xmlns:%s=\"%s\"", importNSPrefix, "urn:" + importNSPrefix);
         }
      }
      emitIndentedLine(out, "elementFormDefault=\"qualified\"");
      unindent();
      emitIndentedLine(out, ">");
   }

   /**
    * The target schema is the namespace-level schema of the target service, built by
    * emitSvcSchema.
    */
   @Override
   void emitTargetSchema(PrintWriter out, String targetNSPrefix, String targetNS) {
      emitSvcSchema(out, schemaNamespaceId(Services.getTargetService()));
   }

   /**
    * Emits the schema for the namespace <svcNSPrefix>: an <include> or <import> of the
    * type (or message type) schema of each imported service, the element declarations
    * collected for services in that namespace, and the ManagedObjectType enumeration.
    */
   void emitSvcSchema(PrintWriter out, String svcNSPrefix) {
      String svcNS = "urn:" + svcNSPrefix;
      emitSchemaHeader(out, Services.getTargetService(), svcNSPrefix, svcNS);
      // The import set is copied before adding the target service itself, so the shared
      // import-types map is left unchanged.
      Set<String> imports = new HashSet<String>(Services.getImportTypesMap().get(Services.getTargetService()));
      imports.add(Services.getTargetService());

      indent();
      for (String service : imports) {
         String importNamespacePrefix = schemaNamespaceId(service);
         String importFileName = getFilePrefix(service) + "-types.xsd";
         String messageFileName = getFilePrefix(service) + "-messagetypes.xsd";
         // A service that has a message-types file is referenced through it alone, since that file
         // includes the service's types file; a service in the same namespace is pulled in with
         // include, any other with import.
         if(Services.shouldGenerateForMessages(service)) {
            if(svcNSPrefix.equals(importNamespacePrefix)) {
               emitIndentedLine(out, "<include schemaLocation=\"" + messageFileName + "\" />");
            } else {
               emitIndentedLine(out, "<import namespace=\"urn:" + importNamespacePrefix + "\" schemaLocation=\"" + messageFileName + "\" />");
            }
         }
         else if(svcNSPrefix.equals(importNamespacePrefix)) {
            emitIndentedLine(out, "<include schemaLocation=\"" + importFileName + "\" />");
         } else {
            emitIndentedLine(out, "<import namespace=\"urn:" + importNamespacePrefix + "\" schemaLocation=\"" + importFileName + "\" />");
         }
      }

      // Only the target service's namespace declares versionURI
      if(svcNSPrefix.equals(schemaNamespaceId(Services.getTargetService()))) {
         Version targetVersion = Versions.getTargetVersion();
         if (!Versions.hasLegacyChild(targetVersion)) {
            emitIndentedLine(out, "<element name=\"versionURI\" type=\"xsd:string\" />");
         }
      }

      // Append element map baked out for each service so far
      for (String svc : _elementMap.keySet()) {
         // If this service should pack to this schema
         if(svcNSPrefix.equals(schemaNamespaceId(svc))) {
            out.write(_elementMap.get(svc));
         }
      }

      // Enumerates the managed-object type names gathered for this namespace in _typesMap, as
      // filled by generateSchema.
      emitIndentedLine(out, "<simpleType name=\"ManagedObjectType\">");
         indent();
         emitIndentedLine(out, "<restriction base=\"xsd:string\">");
            indent();
            List<String> svcTypeNames = _typesMap.get(svcNSPrefix);
            for(String typeName : svcTypeNames) {
               emitIndentedLine(out, "<enumeration value=\"%s\" />", typeName);
            }
            unindent();
         emitIndentedLine(out, "</restriction>");
         unindent();
      emitIndentedLine(out, "</simpleType>");

      unindent();

      emitIndentedLine(out, "</schema>");
   }

   /**
    * Writes the body of one service's types file and, when messageOut is non-null, mirrors the
    * header, imports and closing tag into the message-types file so both share the same namespace
    * context.
    */
   private void emitSchema(String currentService, PrintWriter out,
                           PrintWriter elementOut, PrintWriter messageOut,
                           List<String> managedObjectTypesOut,
                           String targetNSPrefix, String targetNS)
   {
      emitSchemaHeader(out, currentService, targetNSPrefix, targetNS);
      if (messageOut != null) {
         emitSchemaHeader(messageOut, currentService, targetNSPrefix, targetNS);
      }

      indent();
      // The autoprep namespace import goes only to the types file, not to the message-types file.
      if (_importAutoPrepTypes) {
         emitIndentedLine(out, "<import namespace=\"urn:sysimage-vmware-com:autoprep1\" %s",
                          "schemaLocation=\"autoprep-types.xsd\" />");
      }
      Set<String> imports = Services.getImportTypesMap().get(currentService);
      for (String service : imports) {
         String importNamespacePrefix = schemaNamespaceId(service);
         String importFileName = getFilePrefix(service) + "-types.xsd";
         // Same-namespace services are included, since XML Schema include needs a matching target
         // namespace; other namespaces need an import naming that namespace.
         if(targetNSPrefix.equals(importNamespacePrefix)) {
            emitIndentedLine(out, "<include schemaLocation=\"" + importFileName + "\" />");
            if(messageOut != null) {
               emitIndentedLine(messageOut, "<include schemaLocation=\"" + importFileName + "\" />");
            }
         } else {
            emitIndentedLine(out, "<import namespace=\"urn:" + importNamespacePrefix + "\" schemaLocation=\"" + importFileName + "\" />");
            if(messageOut != null) {
               emitIndentedLine(messageOut, "<import namespace=\"urn:" + importNamespacePrefix + "\" schemaLocation=\"" + importFileName + "\" />");
            }
         }
      }

      // The "vim" types file additionally imports the vsan types file, even when vsan is not among
      // vim's listed imports.
      if("vim".equals(currentService)) {
         emitIndentedLine(out, "<import namespace=\"urn:" + schemaNamespaceId("vsan") + "\" schemaLocation=\"" + getFilePrefix("vsan") + "-types.xsd\" />");
      }
      // The message-types file includes its own service's types file, which is why emitSvcSchema
      // can reference the message file alone.
      if(messageOut != null) {
         emitIndentedLine(messageOut, "<include schemaLocation=\"" + getFilePrefix(currentService) + "-types.xsd\" />");
      }
      // generateTypes receives all three writers, so type, element and message declarations are
      // split here, and the managed-object type names come back through managedObjectTypesOut.
      generateTypes(out, elementOut, messageOut, managedObjectTypesOut, currentService, targetNS);
      // Array primitives are written only into the core schema, whose namespace is also the one
      // schemaArrayPrefix returns.
      if(currentService.equals("core")) {
         emitCoreArrayPrimitives(out, targetNSPrefix);
      }
      emitPropertyGroups(targetNSPrefix, out);
      unindent();
      emitIndentedLine(out, "</schema>");
      if(messageOut != null) {
         emitIndentedLine(messageOut, "</schema>");
      }
   }

   private void emitSecurityPolicies(PrintWriter out) {
      new SecurityPolicyGenerator().emitSecurityPolicies(out);
   }

   /**
    * Inner class that uses the outer emitter's indentation state, so its balanced indent and
    * unindent calls keep the interface WSDL's level check passing. It emits three policies in
    * order: holder-of-key, bearer, and one offering both as alternatives.
    */
   private class SecurityPolicyGenerator {
      void emitSecurityPolicies(PrintWriter out) {
         emitHoKTokenPolicy(out);
         emitBearerTokenPolicy(out);
         emitAllAlternativesPolicy(out);
      }

      /**
       * Holder-of-key policy: an asymmetric binding whose initiator token is a SAML token, with an
       * empty recipient policy, the Basic128 algorithm suite, strict layout, a timestamp, and a
       * signed body.
       */
      private void emitHoKTokenPolicy(PrintWriter out) {
         emitWsPolicyStart(out, "SecPolicy_HoKToken");
         emitIndentedLine(out, "<sp:AsymmetricBinding>");
            indent();
            emitIndentedLine(out, "<wsp:Policy>");
               indent();
               emitIndentedLine(out, "<sp:InitiatorToken>");
                  emitSamlTokenPolicy(out);
               emitIndentedLine(out, "</sp:InitiatorToken>");
               emitIndentedLine(out, "<sp:RecipientToken>");
                  indent();
                  emitIndentedLine(out, "<wsp:Policy />");
                  unindent();
               emitIndentedLine(out, "</sp:RecipientToken>");
               emitIndentedLine(out, "<sp:AlgorithmSuite>");
                  indent();
                  emitIndentedLine(out, "<wsp:Policy>");
                     indent();
                     emitIndentedLine(out, "<sp:Basic128/>");
                     unindent();
                  emitIndentedLine(out, "</wsp:Policy>");
                  unindent();
               emitIndentedLine(out, "</sp:AlgorithmSuite>");
               emitLayoutPolicy(out);
               emitIndentedLine(out, "<sp:IncludeTimestamp />");
               emitIndentedLine(out, "<sp:OnlySignEntireHeadersAndBody />");
               unindent();
            emitIndentedLine(out, "</wsp:Policy>");
            unindent();
         emitIndentedLine(out, "</sp:AsymmetricBinding>");
         emitSignedPartsPolicy(out);
         emitWsPolicyEnd(out);
      }

      private void emitBearerTokenPolicy(PrintWriter out) {
         emitWsPolicyStart(out, "SecPolicy_BearerToken");
         emitIndentedLine(out, "<sp:SupportingTokens>");
            emitSamlTokenPolicy(out);
         emitIndentedLine(out, "</sp:SupportingTokens>");
         emitWsPolicyEnd(out);
      }

      /**
       * Opens the first wsp:All through emitWsPolicyStart, closes it after the holder-of-key
       * reference and opens a second one for the bearer reference, so ExactlyOne holds two
       * alternatives; the unindent and indent pair keeps the level that emitWsPolicyEnd expects.
       */
      private void emitAllAlternativesPolicy(PrintWriter out) {
         emitWsPolicyStart(out, "SecPolicy_All");
         emitIndentedLine(out, "<wsp:PolicyReference URI=\"#%s\"/>", "SecPolicy_HoKToken");
            unindent();
         emitIndentedLine(out, "</wsp:All>");
         emitIndentedLine(out, "<wsp:All>");
            indent();
            emitIndentedLine(out, "<wsp:PolicyReference URI=\"#%s\"/>", "SecPolicy_BearerToken");
         emitWsPolicyEnd(out);
      }

      /**
       * Leaves three levels indented, which emitWsPolicyEnd undoes, so every Start must be paired
       * with an End.
       */
      private void emitWsPolicyStart(PrintWriter out, String policyId) {
         emitIndentedLine(out, "<wsp:Policy wsu:Id=\"%s\">", policyId);
            indent();
            emitIndentedLine(out, "<wsp:ExactlyOne>");
               indent();
               emitIndentedLine(out, "<wsp:All>");
                  indent();
      }

      private void emitWsPolicyEnd(PrintWriter out) {
                     unindent();
                  emitIndentedLine(out, "</wsp:All>");
                  unindent();
               emitIndentedLine(out, "</wsp:ExactlyOne>");
               unindent();
            emitIndentedLine(out, "</wsp:Policy>");
      }

      /**
       * Indents on entry and unindents on exit, so callers write it between their own open and
       * close tags without adjusting the level themselves.
       */
      private void emitSamlTokenPolicy(PrintWriter out) {
                     indent();
                     emitIndentedLine(out, "<wsp:Policy>");
                        indent();
                        emitIndentedLine(out, "<sp:SamlToken sp:IncludeToken=\"http://docs.oasis-open.org/ws-sx/ws-securitypolicy/200702/IncludeToken/AlwaysToRecipient\">");
                           indent();
                           emitIndentedLine(out, "<sp:WssSamlV20Token11 />");
                           unindent();
                        emitIndentedLine(out, "</sp:SamlToken>");
                        unindent();
                     emitIndentedLine(out, "</wsp:Policy>");
                  unindent();
      }

      private void emitLayoutPolicy(PrintWriter out) {
         emitIndentedLine(out, "<sp:Layout>");
            indent();
            emitIndentedLine(out, "<wsp:Policy>");
               indent();
               emitIndentedLine(out, "<sp:Strict />");
               unindent();
            emitIndentedLine(out, "</wsp:Policy>");
            unindent();
         emitIndentedLine(out, "</sp:Layout>");
      }

      private void emitSignedPartsPolicy(PrintWriter out) {
         emitIndentedLine(out, "<sp:SignedParts>");
            indent();
            emitIndentedLine(out, "<sp:Body />");
            unindent();
         emitIndentedLine(out, "</sp:SignedParts>");
      }
   }

   // Schema overrides.

   @Override
   String schemaId(EvdatixObject obj)
   {
      // Schema ids are namespace ids in this emitter, so objects of services sharing a namespace
      // land in the same schema.
      return schemaNamespaceId(obj);
   }

   /**
    * LocalizedMethodFault is generated for core and for any service whose namespace differs from
    * core's; e.g. a non-core service in core's namespace skips it, so that namespace gets it only
    * once, from core.
    */
   private boolean shouldGenerateLocalizedMethodFaultFor(String service) {
      return (service.equals("core") ||
              !schemaNamespaceId(service).equals(schemaArrayPrefix()));
   }

   /**
    * An object is generated when it passes shouldGenerate and the service's schema covers its
    * version, or when it is LocalizedMethodFault under the rule above, regardless of version.
    */
   @Override
   boolean shouldGenerateFor(EvdatixObject obj, String service)
   {
      return ((shouldGenerate(obj) && Services.shouldGenerateForSchema(service, obj.getVersion())) ||
              (evdatixObjectIs(obj, LocalizedMethodFault.class.getName()) &&
               shouldGenerateLocalizedMethodFaultFor(service)));
   }

   @Override
   String schemaArrayPrefix()
   {
      return schemaNamespaceId("core");
   }

   /**
    * Only managed objects belonging to the target service are emitted, and only if they also pass
    * the general shouldGenerate check.
    */
   @Override
   boolean shouldGenerateMo(ManagedObject mo) {
      String moService = serviceForManagedObject(mo);
      if (!moService.equals(Services.getTargetService())) return false;
      if (!shouldGenerate(mo)) return false;
      return true;
   }
}
