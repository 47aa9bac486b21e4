package emitters.wsdl;

import emitters.backend.Platform;
import emitters.model.EvdatixObject;
import emitters.model.ManagedObject;
import emitters.model.Property;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the XSD schema of the API's types, data objects and enums, without operations, as
 * <dir>/<namespace>.xsd, where the namespace is the one the WSDL generators derive. Optional
 * companions beside it: a report of the types written and a documentation template for them.
 * The dev pass writes to xml.unstableDir, and runs only when it is given (isDevRequested, inherited).
 */
public class XMLGenerator extends WSDLGenerator {
   // XML specific options, as they follow "xml."; the bare -Axml value is the output directory.
   static final String xmlOutputDir = "";
   static final String xmlReport = "report";
   static final String xmlDocTemplates = "doc.templates";
   static final String xmlShowInternalDecls = "show.internal.decls";

   private final String _reportFilename;
   private final String _docTemplatesFilename;
   /**
    * The data objects and enums written to the schema, in schema order.
    */
   private final List<EvdatixObject> _schemaTypes = new ArrayList<>();

   public XMLGenerator(Map<String, String> options, boolean ltsOnly) {
      super(wsdlOptions(options), ltsOnly);
      _reportFilename = options.get(xmlReport);
      _docTemplatesFilename = options.get(xmlDocTemplates);
   }

   /**
    * The XML options under the keys of the WSDL base, which parses them. The schema filename is
    * only a placeholder here, because the namespace that names it is known after commonSetup.
    */
   private static Map<String, String> wsdlOptions(Map<String, String> options) {
      Map<String, String> result = new HashMap<>();
      result.put(xsd, "");
      if (options.containsKey(xmlOutputDir)) {
         result.put(wsdlOutputDir, options.get(xmlOutputDir));
      }
      if (options.containsKey(wsdlUnstableDir)) {
         result.put(wsdlUnstableDir, options.get(wsdlUnstableDir));
      }
      if (options.containsKey(xmlShowInternalDecls)) {
         result.put(wsdlShowInternal, options.get(xmlShowInternalDecls));
      }
      return result;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      commonSetup();
      _xsdFilename = _targetNSPrefix + ".xsd";

      _indentationLevel = 0;
      PrintWriter out = Platform.createTextFile(new File(_outputDirPath, _xsdFilename));
      emitXMLDeclaration(out);
      emitCopyrightNotice(out);
      emitTargetSchema(out, _targetNSPrefix, _targetNamespace);
      out.close();
      if (_indentationLevel != 0) {
         throw new IllegalStateException("non-zero indentation level");
      }

      if (_reportFilename != null) {
         generateReport();
      }
      if (_docTemplatesFilename != null) {
         generateDocTemplates();
      }
   }

   /**
    * Types only: without managed objects no request types or elements are written.
    */
   @Override
   boolean shouldGenerateMo(ManagedObject mo) {
      return false;
   }

   /**
    * Called once for every data object and enum just written to the schema, which is how the
    * report and the templates learn what the schema holds.
    */
   @Override
   void emitArrayType(PrintWriter out, EvdatixObject obj) {
      _schemaTypes.add(obj);
      super.emitArrayType(out, obj);
   }

   /**
    * One line a schema type: its schema name, kind, evdatix type and version, tab separated.
    */
   private void generateReport() {
      PrintWriter out = Platform.createTextFile(new File(_outputDirPath, _reportFilename));
      for (EvdatixObject obj : _schemaTypes) {
         out.print(obj.getWsdlName() + "\t" + obj.getKind() + "\t" + obj.getQualifiedEvdatixType() + "\t"
               + obj.getVersion().getEvdatixName() + "\n");
      }
      out.close();
   }

   /**
    * An XML skeleton for the documentation of every schema type, its properties and enum values,
    * holding the current comment where there is one.
    */
   private void generateDocTemplates() {
      _indentationLevel = 0;
      PrintWriter out = Platform.createTextFile(new File(_outputDirPath, _docTemplatesFilename));
      emitXMLDeclaration(out);
      emitIndentedLine(out, "<documentation targetNamespace=\"%s\">", _targetNamespace);
      indent();
      for (EvdatixObject obj : _schemaTypes) {
         emitIndentedLine(out, "<type name=\"%s\">", obj.getWsdlName());
         indent();
         emitDoc(out, obj.getComment());
         if (obj instanceof emitters.model.Enum en) {
            for (String value : en.getValueList()) {
               emitIndentedLine(out, "<value name=\"%s\">", value);
               indent();
               emitDoc(out, en.getComment(value));
               unindent();
               emitIndentedLine(out, "</value>");
            }
         } else {
            for (Property prop : obj.getPropertyList()) {
               if (!shouldGenerate(prop)) {
                  continue;
               }
               emitIndentedLine(out, "<property name=\"%s\">", prop.getName());
               indent();
               emitDoc(out, prop.getComment());
               unindent();
               emitIndentedLine(out, "</property>");
            }
         }
         unindent();
         emitIndentedLine(out, "</type>");
      }
      unindent();
      emitIndentedLine(out, "</documentation>");
      out.close();
   }

   private void emitDoc(PrintWriter out, String comment) {
      if (comment == null || comment.isBlank()) {
         emitIndentedLine(out, "<doc />");
      } else {
         // The comment goes in as an argument, so a percent sign in it is not read as a format.
         emitIndentedLine(out, "<doc>%s</doc>", escape(comment.strip()));
      }
   }

   private static String escape(String text) {
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }
}
