package emitters.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Rules of the model that fail the run: the example plus one added definition that breaks the
 * rule, and the error must name the rule and where the offending object is declared.
 */
public class DefinitionErrorsTest {
   private static Result runWith(String extra) throws Exception {
      File dir = Files.createTempDirectory("defs").toFile();
      File file = new File(dir, "apitest/Extra.java");
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), ("package apitest;\n" + extra).getBytes("UTF-8"));
      List<File> sources = RunProcessor.exampleSources();
      sources.add(file);
      Result result = RunProcessor.run(sources, "versions.evdatix=apitest",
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
   public void linkableToDataWithoutStringKeyFails() throws Exception {
      Result result = runWith("public class Extra {\n @evdatix.linkable Item item;\n}\n");
      assertTrue(result.messages, result.messages.contains(
         "must refer to a data object that contains a String key property at "));
      assertTrue(result.messages, result.messages.contains("Item.java:"));
   }
}
