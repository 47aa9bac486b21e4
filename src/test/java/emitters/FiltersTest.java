/*
 * Each test runs the annotation processor through RunProcessor with option strings and then checks
 * either the files it reads back from the Result or its success flag and messages. The stats
 * counts, method info lines and the generated Python, YAML and XSD text serve as the visible
 * effect of each option. Two tests change process-wide state, a system property and System.err,
 * and restore it in finally so later tests see the originals.
 */
package emitters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static emitters.RunProcessor.assertHas;
import static emitters.RunProcessor.runOk;

import emitters.RunProcessor.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The options that choose what is emitted, the target versions and the model switches, each seen
 * in what an emitter writes for the example. two.operations.for.task.methods is seen in
 * CppEmittersTest, emit.dir in GoEmitterTest.
 */
public class FiltersTest {
   @Test
   public void emitNoemitDirAndDefsFileChooseTheSourceFiles() throws Exception {
      // Naming only Item.java yields one struct and no managed objects or methods.
      assertHas(runOk("info.stats=s.txt", "emit=examples/apitest/Item.java").read("s.txt"),
         "MO types: 0\n Methods: 0\n Structs: 1\n");
      // dir resolves the entries given before it; the roots and Task stay.
      assertHas(runOk("info.stats=s.txt", "noemit=apitest/Folder.java", "dir=examples").read("s.txt"),
         "MO types: 2\n Methods: 0\n Structs: 8\n");
      // The temporary defs file holds an -Aemit line, and the stats show it selecting Folder.java:
      // one managed object type with five methods.
      File defs = File.createTempFile("emit", ".txt");
      Files.write(defs.toPath(), "-Aemit=examples/apitest/Folder.java\n".getBytes("UTF-8"));
      assertHas(runOk("info.stats=s.txt", "emit.defs.file=" + defs).read("s.txt"),
         "MO types: 1\n Methods: 5\n Structs: 0\n");

      // Combining emit with emit.defs.file must fail with the usage message instead of picking
      // one.
      Result both = RunProcessor.run("info.stats=s.txt", "emit=a.java", "emit.defs.file=" + defs);
      assertFalse(both.success);
      assertHas(both.messages, "Usage of both -A(no)emit and -Aemit.defs.file is forbidden");
   }

   @Test
   public void wantPassedInFilesKeepsTheFilesOfTheLauncherLine() throws Exception {
      // The property is JVM-wide, so its old value is saved and put back, or cleared when there
      // was none.
      String saved = System.getProperty("sun.java.command");
      // The fake launcher line names Item.java as the file passed in, which the stats then show as
      // the single struct.
      System.setProperty("sun.java.command", "javac @defs.txt examples/apitest/Item.java");
      try {
         // openapi3 flattens dynamic properties, which needs DynamicData's though it is not named.
         Result result = runOk("want.passed.in.files", "info.stats=s.txt", "maturity=lts", "openapi3=api.yaml");
         assertHas(result.read("s.txt"), "MO types: 0\n Methods: 0\n Structs: 1\n");
         assertHas(result.read("api.yaml"), "    Item:\n");
      } finally {
         if (saved == null) {
            System.clearProperty("sun.java.command");
         } else {
            System.setProperty("sun.java.command", saved);
         }
      }
   }

   @Test
   public void targetVersionAndMaturityPickTheRelease() throws Exception {
      // LTS maturity gives version 2.0, which already has the moveItems operation.
      String lts = runOk("maturity=lts", "openapi3=api.yaml").read("api.yaml");
      assertHas(lts, "  version: 2.0\n", "/apitest/Folder/{moId}/moveItems:");
      // The dev version is named by its synthetic wire id.
      assertHas(runOk("maturity=unstable", "openapi3=api.yaml").read("api.yaml"), "  version: u");
      // An older version and its ancestors; moveItems came in 2.0.
      String v1 = RunProcessor.run(RunProcessor.exampleSources(), "ver.target=apitest.version.v1_0",
         "task.return.type=apitest.Task", "openapi3=api.yaml").read("api.yaml");
      assertHas(v1, "  version: 1.0\n");
      assertFalse(v1, v1.contains("moveItems"));
   }

   @Test
   public void verPrefixTagsUntaggedTypesAndTaskReturnTypeNamesTheTask() throws Exception {
      // The untagged rename method takes the prefix's version v2_0, seen in the method info line.
      assertHas(runOk("info.methods=m.txt", "ver.prefix.apitest=apitest.version.v2_0").read("m.txt"),
         "apitest.Folder.rename\trename\tnon-task\tofficial\tLTS\tapitest.version.v2_0\t\n");
      // Pointing the task return type at Folder renames task operations, as in
      // Folder_createItem_Task.
      assertHas(runOk("maturity=lts", "openapi3=api.yaml", "task.return.type=apitest.Folder")
         .read("api.yaml"), "operationId: Folder_createItem_Task", "Refers instance of *Folder*.");
   }

   @Test
   public void legacyVersionsAreMarkedOncePerWireNamespace() throws Exception {
      assertHas(runOk("py=t.py", "ver.is.legacy=apitest.version.v1_0").read("t.py"),
         "AddVersion(\"apitest.version.v1_0\", \"apitest\", \"1.0\", 1, ");
      Result two = RunProcessor.run("py=t.py",
         "ver.is.default=apitest.version.v1_0,apitest.version.v2_0");
      // Two default versions in the same wire namespace are rejected as duplicate legacy versions.
      assertFalse(two.success);
      assertHas(two.messages, "Duplicate legacy versions for wire ns: apitest");
   }

   @Test
   public void coreObjectsAreWrittenOnlyWhenWanted() throws Exception {
      // Without evdatix.want.core.objects the schema has no Any type; with it, the type appears.
      String without = runOk("xml=x").read("x/apitest.xsd");
      assertFalse(without, without.contains("<complexType name=\"Any\">"));
      assertHas(runOk("xml=x", "evdatix.want.core.objects").read("x/apitest.xsd"),
         "<complexType name=\"Any\">");
   }

   @Test
   public void visibilityViolationsFailOnlyWhenDisallowed() throws Exception {
      List<File> sources = RunProcessor.withExtra("apitest/Shown.java", "package apitest;\n"
         + "@evdatix.internal class Hidden { }\n"
         + "public class Shown { Hidden hidden; }\n");
      // The switch sits at index 3, so the second run reuses the same array and replaces only that
      // entry.
      String[] options = { "versions.evdatix=apitest", "task.return.type=apitest.Task",
         "info.stats=s.txt", "allow.visibility.violations" };
      assertTrue(RunProcessor.run(sources, options).success);
      options[3] = "disallow.visibility.violations";
      Result disallowed = RunProcessor.run(sources, options);
      assertFalse(disallowed.success);
      assertHas(disallowed.messages,
         "property apitest.Shown.hidden of internal type apitest.Hidden");
   }

   @Test
   public void debugDigestPrintsWhatEachWireIdComesFrom() throws Exception {
      PrintStream saved = System.err;
      ByteArrayOutputStream err = new ByteArrayOutputStream();
      // Autoflush and UTF-8 make sure everything printed is in the buffer and decodes the same way
      // below.
      System.setErr(new PrintStream(err, true, "UTF-8"));
      try {
         runOk("info.stats=s.txt", "debug.digest=true");
      } finally {
         System.setErr(saved);
      }
      // f1 is a feature of the product Test; its wire id starts with f.
      assertHas(err.toString("UTF-8"), "Digesting version apitest.version.f1\n",
         "Wire id for apitest.version.f1: f");
   }
}
