/*
 * Runs the processor with source.folder and checks the released Folder and version definitions it
 * writes. It then compiles those written files in a second run with the same option and requires
 * the Folder file to come out identical.
 */
package emitters.generators.evdatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static emitters.RunProcessor.assertHas;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import java.io.File;

import org.junit.Test;

/**
 * -Asource.folder writes the released definitions back; run on what it wrote, it writes the same
 * again.
 */
public class SourcesEmitterTest {
   @Test
   public void sourceFolderWritesDefinitionsThatRunAgain() throws Exception {
      Result first = RunProcessor.run("source.folder=src");
      assertTrue(first.messages, first.success);
      String folder = first.read("src/released/apitest/Folder.java");
      // The expected fragments carry the writer's exact indentation and line breaks, so a change
      // to that layout fails here.
      assertHas(folder,
         "   @evdatix.wsdlName(\"createItem\")\n   @evdatix.task\n   @apitest.version.v1_0\n",
         "   @evdatix.internal\n   @apitest.version.v1_0\n   String dumpState()",
         "         @evdatix.optional @apitest.version.v2_0 String[] names)",
         "         throws apitest.InvalidName;");
      assertHas(first.read("src/released/apitest/version/v2_0.java"),
         "   versionId = \"2.0\",\n   displayName = \"API test 2.0\",\n"
            + "   compatible = { \"apitest.version.v1_0\" }\n)");
      // The root has neither a wire id nor a name nor a parent.
      assertHas(first.read("src/released/evdatix/version/version0.java"),
         "   versionId = \"\",\n   displayName = \"\",\n   compatible = {  }\n)");

      File written = new File(first.out, "src/released");
      // The second run compiles only what the first one wrote, so it names the namespace and the
      // task return type itself.
      Result again = RunProcessor.run(RunProcessor.javaFiles(written.getPath()),
         "versions.evdatix=apitest", "task.return.type=apitest.Task", "source.folder=src");
      assertTrue(again.messages, again.success);
      // Comparing the whole file, not fragments, is what shows that the written source reproduces
      // itself.
      assertEquals(folder, again.read("src/released/apitest/Folder.java"));
   }
}
