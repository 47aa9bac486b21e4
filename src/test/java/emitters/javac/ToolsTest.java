/*
 * Runs the xml option on the example plus one extra Extra.java source. It checks the wire name a
 * nested type gets in the written schema, and the error for an @internalBefore that names a class
 * which is not a version.
 */
package emitters.javac;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emitters.RunProcessor;

import org.junit.Test;

public class ToolsTest {
   /**
    * Every test here shares these options; only the content of the extra source differs.
    */
   private static RunProcessor.Result runWith(String source) throws Exception {
      return RunProcessor.run(RunProcessor.withExtra("Extra.java", source), "versions.evdatix=apitest",
         "task.return.type=apitest.Task", "xml=xml");
   }

   /** Without @wsdlName a nested type's wire name is prefixed with its container's. */
   @Test
   public void nestedTypeWireNameJoinsContainerNames() throws Exception {
      RunProcessor.Result result = runWith("package apitest; public class Extra {"
         + " public static class Inner { int x; } Inner inner; }");
      assertTrue(result.messages, result.success);
      String xsd = result.read("xml/apitest.xsd");
      assertTrue(xsd, xsd.contains("<complexType name=\"ExtraInner\">"));
   }

   @Test
   public void internalBeforeNeedsAKnownVersion() throws Exception {
      // evdatix.optional is used elsewhere as a parameter annotation, not as a version, so the run
      // must fail with this message.
      RunProcessor.Result result = runWith("package apitest;"
         + " @evdatix.internalBefore(evdatix.optional.class) public class Extra { int x; }");
      assertFalse(result.success);
      assertTrue(result.messages,
         result.messages.contains("Unknown version evdatix.optional in @internalBefore at "));
   }
}
