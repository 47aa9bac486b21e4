/*
 * Checks openapi3 and evdatix2 by running the processor and matching fragments of the written YAML
 * and .evdatix files. Most runs use the example sources, some with an extra Shelf interface whose
 * javadoc drives the case under test. The openapi3 tests cover the public and eve profiles,
 * markdown rendering of javadoc, the throws-javadoc warning switch and the errors for unsupported
 * HTML. The evdatix2 files are located by name anywhere under the output tree with find, and read
 * decodes them as UTF-8.
 */
package emitters.generators.vijson;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static emitters.RunProcessor.assertHas;
import static emitters.RunProcessor.runOk;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * -Aopenapi3 in its two profiles, its descriptions turned from the example's javadoc into
 * markdown, and -Aevdatix2.
 */
public class ViJsonEmittersTest {
   @Test
   public void openapi3PublicProfileDescribesFolderItemAndTheirDocs() throws Exception {
      String api = runOk("maturity=lts", "openapi3=api.yaml").read("api.yaml");
      assertHas(api,
         "  /apitest/Folder/{moId}/createItem_Task:\n    post:\n      tags: [Folder]\n",
         "            Refers instance of *Task*.\n",
         // The @throws javadoc, the version tag and the privilege, rendered as markdown.
         "            ***InvalidName***: if the name is empty or already taken\n",
         "        ***Since:*** API test 2.0\n",
         "        ***Required privileges:*** Folder.Delete\n",
         "    MoTypes_enum:\n      type: string\n",
         "        - 'Folder'\n        - 'Task'\n",
         "      required:\n        - name\n        - kind\n"
            + "      allOf:\n        - $ref: '#/components/schemas/DataObject'\n",
         // The root the data objects derive from is written, on top of Any.
         "    DataObject:\n",
         "    ItemKind_enum:\n");
      // dumpState carries @evdatix.internal in the written sources, so the public profile must
      // leave it out.
      assertFalse(api, api.contains("dumpState"));
   }

   @Test
   public void openapi3EveProfileLinksAndTakesTheDescriptionFile() throws Exception {
      File description = File.createTempFile("description", ".md");
      // The {$RELEASE} placeholder is expected to become the release, 2.0 here, as the first
      // fragment below checks.
      Files.write(description.toPath(), "The API of release {$RELEASE}.".getBytes("UTF-8"));
      String api = runOk("maturity=lts", "openapi3=api.yaml", "openapi3.profile=eve",
         "openapi3.description=" + description).read("api.yaml");
      assertHas(api, "  description: |2\n    The API of release 2.0.\n",
         "  /{release}/apitest/Folder/{moId}/rename:\n",
         "          Folder: '#/components/schemas/MoRefFolder'\n",
         "[InvalidName](../../data-structures/InvalidName/)");
   }

   @Test
   public void openapi3WarnsOfThrowsJavadocForAFaultNotThrownWhenAsked() throws Exception {
      // Shelf's javadoc names InvalidName under @throws, yet empty() declares no throws clause.
      List<File> sources = RunProcessor.withExtra("apitest/Shelf.java", "package apitest;\n"
         + "public interface Shelf {\n   /** @throws InvalidName never */\n   void empty();\n}\n");
      String[] options = { "versions.evdatix=apitest", "task.return.type=apitest.Task",
         "maturity=lts", "openapi3=api.yaml", "openapi3.validate.javadoc.throws=false" };
      String warning = "warning: exception not thrown: apitest.InvalidName";
      Result quiet = RunProcessor.run(sources, options);
      assertFalse(quiet.messages, quiet.messages.contains(warning));
      // Only the fifth option differs between the two runs, so the warning depends on that switch
      // alone.
      options[4] = "openapi3.validate.javadoc.throws=true";
      Result warned = RunProcessor.run(sources, options);
      // The warned run must still succeed: the finding is reported as a warning, not an error.
      assertTrue(warned.messages, warned.success && warned.messages.contains(warning));
   }

   @Test
   public void openapi3FailsOnJavadocIssuesAndReportsEachOne() throws Exception {
      Result result = RunProcessor.run(RunProcessor.withExtra("apitest/Shelf.java", "package apitest;\n"
         + "public interface Shelf {\n   /** Empties the <blink>shelf</blink>.\n"
         + "    * Then <blink>x</blink> and <marquee>y</marquee>. */\n   void empty();\n}\n"),
         "versions.evdatix=apitest", "task.return.type=apitest.Task", "maturity=lts", "openapi3=api.yaml");
      assertFalse(result.messages, result.success);
      // The first sentence's issue and both of the body's.
      assertHas(result.messages, "Shelf.java:3: error: Unsupported HTML tag (blink)",
         "Shelf.java:4: error: Unsupported HTML tag (blink)", "Shelf.java:4: error: Unsupported HTML tag (marquee)");
   }

   @Test
   public void openapi3IndentsAfterAListOfNineAndEvdatix2LinksACommentsLastSee() throws Exception {
      Result result = RunProcessor.run(RunProcessor.withExtra("apitest/Shelf.java", "package apitest;\n"
         + "/** A shelf. @see Item*/\npublic interface Shelf {\n   /** Empties the shelf.\n    * <ol>"
         + "<li>a</li><li>b</li><li>c</li><li>d</li><li>e</li><li>f</li><li>g</li><li>h</li><li>i</li>"
         + "</ol>\n    * <pre>code</pre> */\n   void empty();\n}\n"),
         "versions.evdatix=apitest", "task.return.type=apitest.Task", "maturity=lts", "openapi3=api.yaml",
         "evdatix2=e2");
      assertTrue(result.messages, result.success);
      // Four spaces deeper than the text: a code block.
      assertHas(result.read("api.yaml"), "\n        9. i\n        <!-- -->\n            code\n");
      // The @see at the end of the type's comment is expected with a qualified name in the
      // evdatix2 output.
      assertHas(read(result, "Shelf.evdatix"), "A shelf. @see com.vmware.management.Item\n");
   }

   @Test
   public void evdatix2WritesATypePerFileAlsoAfterOpenapi3() throws Exception {
      // Both in one run: evdatix2 comes second, on objects registered afresh.
      Result result = runOk("maturity=lts", "openapi3=api.yaml", "evdatix2=e2");
      // find searches the whole output tree, so the test does not depend on the folder evdatix2
      // writes into.
      String folder = read(result, "Folder.evdatix");
      assertHas(folder, "interface Folder {",
         "@RequestMapping(value=\"/apitest/2.0/Folder/{moId}/moveItems\",",
         "createItem(@PathVariable(\"moId\") String moId, @RequestBody ");
      assertHas(read(result, "Item.evdatix"), "@DiscriminatedBy(\"Item\")",
         "DataObject.class)\nclass Item {", "Optional<List<String>> labels;");
      assertHas(read(result, "BooleanValue.evdatix"), "class BooleanValue {");
      // When nothing matches, find returns the bare name as a relative path, so exists() is false
      // unless such a file sits in the working directory.
      assertFalse(find(result, "DynamicData.evdatix").exists());
   }

   private static File find(Result result, String name) throws Exception {
      // Files.walk holds directories open, so try-with-resources closes the stream.
      try (Stream<Path> paths = Files.walk(result.out.toPath())) {
         // Path.endsWith compares whole name elements, so Folder.evdatix does not match a file
         // named MyFolder.evdatix; the first match in walk order wins.
         return paths.filter(p -> p.endsWith(name)).findFirst().orElse(Path.of(name)).toFile();
      }
   }

   private static String read(Result result, String name) throws Exception {
      // The file is decoded as UTF-8; a missing name fails here with an I/O exception from the
      // bare path find returns.
      return new String(Files.readAllBytes(find(result, name).toPath()), "UTF-8");
   }
}
