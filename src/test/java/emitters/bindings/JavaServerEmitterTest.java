package emitters.bindings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static emitters.RunProcessor.assertHas;
import static emitters.RunProcessor.runOk;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import org.junit.Test;

/**
 * -Ajava.vmomi on the example, and the APIAudit mode that marks internal declarations.
 */
public class JavaServerEmitterTest {
   private static Result run() throws Exception {
      return runOk("java.vmomi=org.example", "java.root.context=apitest.ctx");
   }

   @Test
   public void javaVmomiWritesInterfacesImplsVersionsAndContext() throws Exception {
      Result result = run();
      String folder = result.read("java/interface/org/example/apitest/Folder.java");
      assertHas(folder, "@versionClass(org.example.apitest.version.v1_0.class)\n@wsdlName(\"Folder\")\n"
            + "public interface Folder extends ",
         "   @wsdlName(\"createItem_Task\")\n   @task\n   public void createItem(",
         "      org.example.apitest.ItemKind kind, \n      @managedObjectType(\"org.example.apitest.Task\")",
         "   @versionClass(org.example.apitest.version.v2_0.class)\n   @wsdlName(\"moveItems\")\n",
         "   @wsdlName(\"dumpState\")\n   @internal\n");
      assertFalse(folder.contains("@Deprecated"));
      assertHas(result.read("java/interface/org/example/apitest/Item.java"),
         "@propertyOrder({\"name\",\"kind\",\"description\",\"labels\",\"parts\"})",
         "   @versionClass(org.example.apitest.version.v2_0.class)\n   org.example.apitest.Item[] getParts();");
      assertHas(result.read("java/interface/org/example/apitest/version/v2_0.java"),
         "@compatible({org.example.apitest.version.v1_0.class})");
      assertHas(result.read("java/impl/org/example/impl/apitest/ItemImpl.java"),
         "package org.example.impl.apitest;");
      assertHas(result.read("java/interface/apitest/ctx/context.xml"),
         "<value>org.example.apitest.Folder</value>",
         "<entry key=\"org.example.apitest.Item\" value=\"org.example.impl.apitest.ItemImpl\"/>");
   }

   @Test
   public void secretArraysAreHiddenAndAContainerOfNestedTypesIsMapped() throws Exception {
      // Rack is hidden as internal, but written as the container of Tag.
      Result result = RunProcessor.run(RunProcessor.withExtra("apitest/Rack.java", "package apitest;\n"
         + "@evdatix.internal\npublic interface Rack {\n   public static class Tag {\n"
         + "      @evdatix.secret String[] codes;\n   }\n}\n"),
         "versions.evdatix=apitest", "task.return.type=apitest.Task", "java.vmomi=org.example",
         "java.root.context=apitest.ctx", "java.hide.internal.declarations=true");
      assertTrue(result.messages, result.success);
      String tag = result.read("java/impl/org/example/impl/apitest/Rack_Impl.java");
      assertHas(tag, "objString.append(\"(not shown)\");");
      assertFalse(tag, tag.contains("getCodes()[i])"));
      assertHas(result.read("java/interface/apitest/ctx/context_v2.xml"),
         "<entry key=\"Rack\" value=\"org.example.apitest.Rack\"/>",
         "<entry key=\"RackTag\" value=\"org.example.apitest.Rack\"/>");
   }

   @Test
   public void internalAuditMarksInternalMethodsDeprecated() throws Exception {
      System.setProperty(APIAudit.PROPERTY, "INTERNAL");
      try {
         assertHas(run().read("java/interface/org/example/apitest/Folder.java"),
            "   @wsdlName(\"dumpState\")\n   @internal\n   @Deprecated\n");
      } finally {
         System.clearProperty(APIAudit.PROPERTY);
      }
   }
}
