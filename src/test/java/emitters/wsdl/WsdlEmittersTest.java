/*
 * Runs the WSDL, XSD, XML report and type-info jobs on the example and checks their output as DOM
 * documents rather than as text. parse first requires the run to have succeeded, then parses one
 * written file. names, named and assertOperations query those documents by namespace URI and name
 * attribute. The tests cover the single-namespace service, interface and schema, array type
 * naming, the multi-namespace layout with security policies, the sharing WSDL with an inline
 * schema, the xml schema with its report and doc templates, and the type info file.
 */
package emitters.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

/**
 * The WSDL, XSD and XML jobs on the example; every file is parsed namespace-aware, so a prefix
 * left undeclared fails the test.
 */
public class WsdlEmittersTest {
   /**
    * Elements are matched by namespace URI, not by prefix, so the checks do not depend on which
    * prefixes a file declares.
    */
   private static final String XSD = "http://www.w3.org/2001/XMLSchema";
   private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

   /**
    * Every test goes through here, so a failed run is reported with the processor's messages
    * before any file is opened.
    */
   private static Document parse(Result result, String path) throws Exception {
      assertTrue(result.messages, result.success);
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Without this, getElementsByTagNameNS would find nothing, since nodes from a parser that is
      // not namespace-aware carry no namespace URI.
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(new File(result.out, path));
   }

   /** The name attributes of the elements ns:localName. */
   private static Set<String> names(Document doc, String ns, String localName) {
      // A set drops duplicates, so a name declared twice counts once; an element without a name
      // attribute adds the empty string.
      Set<String> names = new HashSet<>();
      NodeList nodes = doc.getElementsByTagNameNS(ns, localName);
      for (int i = 0; i < nodes.getLength(); i++) {
         names.add(((Element) nodes.item(i)).getAttribute("name"));
      }
      return names;
   }

   /** The first element tag whose name attribute is name. */
   private static Element named(Document doc, String tag, String name) {
      // The wildcard matches the tag in any namespace, and the search runs in document order.
      NodeList nodes = doc.getElementsByTagNameNS("*", tag);
      for (int i = 0; i < nodes.getLength(); i++) {
         if (((Element) nodes.item(i)).getAttribute("name").equals(name)) {
            return (Element) nodes.item(i);
         }
      }
      // A missing element fails the test with the tag and name instead of returning null.
      throw new AssertionError("no " + tag + " " + name);
   }

   private static void assertOperations(Document wsdl) {
      // The four official Folder operations must be present and the internal dumpState absent.
      Set<String> ops = names(wsdl, WSDL, "operation");
      assertTrue(ops.toString(), ops.containsAll(List.of("rename", "createItem_Task", "destroy", "moveItems")));
      assertFalse("internal method", ops.contains("dumpState"));
   }

   @Test
   public void wsdlServiceInterfaceAndSchemaInOneNamespace() throws Exception {
      Result result = RunProcessor.run("wsdl.service=svc.wsdl", "wsdl.interface=if.wsdl", "wsdl.name=Apitest",
                                       "xsd=types.xsd");
      Document service = parse(result, "svc.wsdl");
      // The service file must import the interface file by its relative name.
      assertEquals("if.wsdl", ((Element) service.getElementsByTagNameNS(WSDL, "import").item(0)).getAttribute("location"));
      Document iface = parse(result, "if.wsdl");
      assertEquals("urn:apitest", iface.getDocumentElement().getAttribute("targetNamespace"));
      assertOperations(iface);
      Document schema = parse(result, "types.xsd");
      assertTrue(names(schema, XSD, "complexType").containsAll(List.of("Item", "InvalidName", "renameRequestType")));
      assertTrue(names(schema, XSD, "simpleType").contains("ItemKind"));
      // Every reference, core types' included, is under the one target prefix.
      NodeList elements = schema.getElementsByTagNameNS(XSD, "element");
      for (int i = 0; i < elements.getLength(); i++) {
         String type = ((Element) elements.item(i)).getAttribute("type");
         // An empty type covers elements without a type attribute, such as those with an inline
         // type; any other prefix fails.
         assertTrue(type, type.isEmpty() || type.startsWith("xsd:") || type.startsWith("apitest:"));
      }
   }

   @Test
   public void aDateTimeArrayGetsTheArrayTypeOfItsName() throws Exception {
      Result result = RunProcessor.run(RunProcessor.withExtra("apitest/Log.java", "package apitest;\n"
         + "public class Log {\n   evdatix.DateTime[] stamps;\n}\n"), "versions.evdatix=apitest",
         "task.return.type=apitest.Task", "xsd=types.xsd");
      // The array type's name is ArrayOf plus the simple name of the element type, DateTime here
      // rather than evdatix.DateTime.
      assertTrue(names(parse(result, "types.xsd"), XSD, "complexType").contains("ArrayOfDateTime"));
   }

   @Test
   public void multiNamespaceWsdlWithSecurityPolicies() throws Exception {
      Result result = RunProcessor.run("wsdl.multins", "wsdl.outputDir=w", "wsdl.service=svc.wsdl",
                                       "wsdl.interface=if.wsdl", "wsdl.name=Apitest", "xsd=types.xsd",
                                       "wsdl.add.security.policies=true");
      assertTrue(names(parse(result, "w/apitest/core-types.xsd"), XSD, "complexType").contains("ManagedObjectReference"));
      assertTrue(names(parse(result, "w/apitest/apitest-types.xsd"), XSD, "complexType").contains("Item"));
      // The middle files are only parsed, which still requires well-formed XML under the
      // per-namespace folder w/apitest.
      parse(result, "w/apitest/apitest-messagetypes.xsd");
      parse(result, "w/apitest/types.xsd");
      parse(result, "w/apitest/svc.wsdl");
      Document iface = parse(result, "w/apitest/if.wsdl");
      assertOperations(iface);
      Set<String> policies = new HashSet<>();
      // Policies are collected by their wsu Id attribute read with getAttributeNS, so an Id in
      // another namespace is not counted.
      NodeList nodes = iface.getElementsByTagNameNS("http://www.w3.org/ns/ws-policy", "Policy");
      for (int i = 0; i < nodes.getLength(); i++) {
         policies.add(((Element) nodes.item(i)).getAttributeNS(
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Id"));
      }
      assertTrue(policies.toString(),
                 policies.containsAll(List.of("SecPolicy_HoKToken", "SecPolicy_BearerToken", "SecPolicy_All")));
   }

   @Test
   public void sharingWsdlWithInlineSchema() throws Exception {
      // No interface or xsd option is given here, so the one WSDL must hold both the operations
      // and the schema types.
      Document wsdl = parse(RunProcessor.run("wsdl.sharing=true", "wsdl.service=svc.wsdl", "wsdl.name=Apitest"),
                            "svc.wsdl");
      assertOperations(wsdl);
      assertTrue(names(wsdl, XSD, "complexType").contains("Item"));
   }

   @Test
   public void xmlSchemaOfTheTypesWithReportAndTemplates() throws Exception {
      Result result = RunProcessor.run("xml=x", "xml.report=report.txt", "xml.doc.templates=docs.xml");
      Document schema = parse(result, "x/apitest.xsd");
      assertTrue(names(schema, XSD, "complexType").containsAll(List.of("Item", "InvalidName")));
      assertTrue(names(schema, XSD, "simpleType").contains("ItemKind"));
      // rename is an operation, so the types-only schema must not declare an element of that name.
      assertFalse("no operations", names(schema, XSD, "element").contains("rename"));
      // A report line holds the wire name, the kind, the Java class and the version, separated by
      // tabs.
      assertTrue(result.read("x/report.txt").contains("Item\tDataObject\tapitest.Item\tapitest.version.v1_0\n"));
      Document docs = parse(result, "x/docs.xml");
      assertTrue(names(docs, "*", "value").contains("archive"));
      // Only the first doc element under the Item type is compared, and its text must match
      // exactly.
      assertEquals("An item in a folder.", named(docs, "type", "Item").getElementsByTagName("doc").item(0).getTextContent());
   }

   @Test
   public void xmlTypeInfo() throws Exception {
      Document info = parse(RunProcessor.run("xti=types.xml"), "types.xml");
      assertEquals("evdatix.ManagedObject", named(info, "managedObject", "apitest.Folder").getAttribute("base"));
      Element createItem = named(info, "method", "createItem");
      // Joining the two attributes into one string checks both in one assertion; a missing
      // attribute shows up as an empty part.
      assertEquals("createItem_Task true", createItem.getAttribute("wsdlName") + " " + createItem.getAttribute("task"));
      assertEquals("Folder.Delete", named(info, "method", "destroy").getAttribute("privilege"));
      assertEquals("apitest.InvalidName",
                   ((Element) named(info, "method", "rename").getElementsByTagName("fault").item(0)).getAttribute("type"));
      Element items = named(info, "property", "items");
      assertEquals("apitest.Item true true", items.getAttribute("type") + " " + items.getAttribute("optional") + " "
                   + items.getAttribute("array"));
   }
}
