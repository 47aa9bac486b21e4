package emitters.wsdl;

import emitters.backend.Platform;
import emitters.model.ManagedObject;
import emitters.model.EvdatixObject;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

public class WSDLGenerator extends BaseWSDLEmitter {
   public WSDLGenerator(Map<String, String> options, boolean ltsOnly) {
      super(options, ltsOnly);
   }

   /**
    * Without a service file, only the schema is written, and only if one is named. A service file
    * without an interface file embeds the interface sections itself. With both files, the service
    * WSDL imports the interface WSDL. In every case, a named schema file is also generated and
    * referenced.
    */
   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      this.commonSetup();
      // Without a service WSDL file, only the schema is generated.
      if (_wsdlServiceFilename == null) {
         if (_xsdFilename != null) {
            generateSchema(_xsdFilename, _targetNSPrefix, _targetNamespace);
         }
      } else if (_wsdlInterfaceFilename == null) {
         if (_xsdFilename == null) {
            generateServiceWSDL(_wsdlServiceFilename, null, null, _targetNSPrefix, _targetNamespace);
         } else {
            generateServiceWSDL(_wsdlServiceFilename, null, _xsdFilename, _targetNSPrefix, _targetNamespace);
            generateSchema(_xsdFilename, _targetNSPrefix, _targetNamespace);
         }
      } else if (_xsdFilename == null) {
         generateServiceWSDL(_wsdlServiceFilename, _wsdlInterfaceFilename, null, _targetNSPrefix, _targetNamespace);
         generateInterfaceWSDL(_wsdlInterfaceFilename, null, _targetNSPrefix, _targetNamespace);
      } else {
         generateServiceWSDL(_wsdlServiceFilename, _wsdlInterfaceFilename, _xsdFilename, _targetNSPrefix,
                             _targetNamespace);
         generateInterfaceWSDL(_wsdlInterfaceFilename, _xsdFilename, _targetNSPrefix, _targetNamespace);
         generateSchema(_xsdFilename, _targetNSPrefix, _targetNamespace);
      }
   }

   private void generateServiceWSDL(
                            String serviceWSDLFilename,
                            String interfaceWSDLFilename,
                            String schemaFilename,
                            String targetNSPrefix, 
                            String targetNS) {
      _indentationLevel = 0;

      PrintWriter out;
      out = Platform.createTextFile(new File(_outputDirPath, serviceWSDLFilename));

      emitXMLDeclaration(out);
      emitCopyrightNotice(out);

      // Inline case: definitions, interface sections and service section share one file and one
      // target prefix.
      if (interfaceWSDLFilename == null) {
         emitDefinitionsStartTag(out, targetNSPrefix, targetNS, null, null, "http://schemas.xmlsoap.org/wsdl/",
                                 true, true, true, false);
         emitInterfaceSections(out, schemaFilename, targetNSPrefix, targetNS);
         emitServiceSection(out, targetNSPrefix);
      } else {
         // Split case: the service file's own namespace is `targetNS` plus "Service", for example
         // "urn:x" becomes "urn:xService". The interface namespace is bound to the prefix
         // "interface".
         emitDefinitionsStartTag(out, null, targetNS + "Service", "interface", targetNS, "http://schemas.xmlsoap.org/wsdl/",
                                 false, true, false, false);
         emitIndentedLine(out, "<import location=\"%s\" namespace=\"%s\" />", interfaceWSDLFilename, targetNS);
         // The service section refers to the imported interface through the "interface" prefix.
         emitServiceSection(out, "interface");
      }

      emitDefinitionsEndTag(out);

      out.close();
      // The check runs after close, so an unbalanced emitter still leaves the file written before
      // the exception is thrown.
      if (_indentationLevel != 0) {
         throw new IllegalStateException("non-zero indentation level");
      }
   }

   private void generateInterfaceWSDL(
                            String interfaceWSDLFilename,
                            String schemaFilename,
                            String targetNSPrefix, 
                            String targetNS) {
      _indentationLevel = 0;

      PrintWriter out;
      out = Platform.createTextFile(new File(_outputDirPath, interfaceWSDLFilename));

      emitXMLDeclaration(out);
      emitCopyrightNotice(out);

      emitDefinitionsStartTag(out, targetNSPrefix, targetNS, null, null, "http://schemas.xmlsoap.org/wsdl/",
                              true, true, true, false);
      emitInterfaceSections(out, schemaFilename, targetNSPrefix, targetNS);

      emitDefinitionsEndTag(out);

      out.close();
      // Same balance check as for the service WSDL, here covering the interface sections.
      if (_indentationLevel != 0) {
         throw new IllegalStateException("non-zero indentation level");
      }
   }

   private void generateSchema(String schemaFilename,
                               String targetNSPrefix,
                               String targetNS) {
      _indentationLevel = 0;

      PrintWriter out;
      out = Platform.createTextFile(new File(_outputDirPath, schemaFilename));

      emitXMLDeclaration(out);
      emitCopyrightNotice(out);

      emitTargetSchema(out, targetNSPrefix, targetNS);

      out.close();

      // Same balance check for the schema; `emitTargetSchema` pairs each `indent` with an
      // `unindent`.
      if (_indentationLevel != 0) {
         throw new IllegalStateException("non-zero indentation level");
      }
   }

   @Override
   void emitTargetSchema(PrintWriter out, String targetNSPrefix, String targetNS) {
      // Attributes of the schema start tag are indented one level, and the closing ">" returns to
      // the outer level before the body is indented.
      emitIndentedLine(out, "<schema");
      indent();
      emitIndentedLine(out, "targetNamespace=\"%s\"", targetNS);
      emitIndentedLine(out, "xmlns=\"http://www.w3.org/2001/XMLSchema\"");
      emitIndentedLine(out, "xmlns:mime=\"http://schemas.xmlsoap.org/wsdl/mime/\"");
      emitIndentedLine(out, "xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"");
      emitIndentedLine(out, "xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"");
      // Binds the target prefix, which `schemaId` and `schemaArrayPrefix` also return, so that
      // type references inside this schema resolve to it.
      emitIndentedLine(out, "xmlns:%s=\"%s\"", targetNSPrefix, targetNS);
      emitIndentedLine(out, "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
      emitIndentedLine(out, "elementFormDefault=\"qualified\"");
      unindent();
      emitIndentedLine(out, ">");
      indent();

      if (_importAutoPrepTypes) {
         emitIndentedLine(out, "<import namespace=\"urn:sysimage-vmware-com:autoprep1\" %s", "schemaLocation=\"autoprep-types.xsd\" />");
      }
      // All three writer arguments are the same stream, so every generated type lands in this one
      // schema file.
      generateTypes(out, out, out, null, null, targetNSPrefix);

      // Core primitive array types are emitted after the model types, under the same prefix.
      emitCoreArrayPrimitives(out, targetNSPrefix);

      unindent();
      emitIndentedLine(out, "</schema>");
   }

   @Override
   String schemaId(EvdatixObject obj) {
      // Every object lives in the single target namespace, so the object itself is not consulted.
      return _targetNSPrefix;
   }

   @Override
   boolean shouldGenerateFor(EvdatixObject obj, String service) {
      // The service name is ignored; inclusion depends only on the general `shouldGenerate` rules.
      return shouldGenerate(obj);
   }

   @Override
   String schemaArrayPrefix() {
      return _targetNSPrefix;
   }

   @Override
   boolean shouldGenerateMo(ManagedObject mo) {
      return shouldGenerate(mo);
   }

}
