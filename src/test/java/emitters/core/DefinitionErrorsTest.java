package emitters.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import org.junit.Test;

/**
 * Rules of the model that fail the run: the example plus one added definition that breaks the
 * rule, and the error must name the rule and where the offending object is declared.
 */
public class DefinitionErrorsTest {
   private static Result runWith(String extra) throws Exception {
      Result result = RunProcessor.run(RunProcessor.withExtra("apitest/Extra.java",
         "package apitest;\n" + extra), "versions.evdatix=apitest",
         "task.return.type=apitest.Task", "info.methods=methods.txt");
      assertFalse(result.messages, result.success);
      return result;
   }

   @Test
   public void twoMethodsWithOneWireNameFail() throws Exception {
      // Folder already has destroy().
      Result result = runWith("public interface Extra {\n void destroy();\n}\n");
      assertTrue(result.messages, result.messages.contains("apitest.Extra.destroy"));
      assertTrue(result.messages, result.messages.contains("apitest.Folder.destroy"));
      assertTrue(result.messages, result.messages.contains("same wire name destroy"));
   }

   @Test
   public void aFieldOfALibraryTypeFails() throws Exception {
      Result result = runWith("public class Extra {\n java.util.List<String> items;\n}\n");
      assertTrue(result.messages, result.messages.contains("Can't parse field declaration items at "));
   }

   @Test
   public void linkableToDataWithoutStringKeyFails() throws Exception {
      Result result = runWith("public class Extra {\n @evdatix.linkable Item item;\n}\n");
      assertTrue(result.messages, result.messages.contains(
         "must refer to a data object that contains a String key property at "));
      assertTrue(result.messages, result.messages.contains("Item.java:"));
   }
}
