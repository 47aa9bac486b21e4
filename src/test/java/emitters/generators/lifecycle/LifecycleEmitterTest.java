/*
 * Exercises lifecycle.folder in two runs and checks the written files by fragment. The first run
 * adds a product release option and checks the namespace's package-info, its version sed script
 * and the product's next-release file. The second runs on the example sources with version3 as the
 * target and expects the root's LTS version to be written as a release with empty wire id and
 * names.
 */
package emitters.generators.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static emitters.RunProcessor.assertHas;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import org.junit.Test;

/**
 * -Alifecycle.folder on the example's namespace, and on a target whose namespace has no
 * @nsDescription, whose LTS versions then stand for the releases.
 */
public class LifecycleEmitterTest {
   @Test
   public void lifecycleFolderListsTheReleasesOfTheNamespaceAndProduct() throws Exception {
      // lifecycle.product.Test=4.0 supplies the next release of product Test, which the last
      // assertion expects after the listed releases.
      Result result = RunProcessor.run("lifecycle.folder=lc", "lifecycle.product.Test=4.0");
      assertTrue(result.messages, result.success);
      assertHas(result.read("lc/apitest-package-info.java"),
         "      @evdatix.releaseVersions(\n         id = \"2.0\",\n"
            + "         ltsVersion = \"apitest.version.v2_0\"),\n",
         "         id = \"v1_0\",\n         kind = evdatix.versionDef.Kind.LTS,\n",
         ")\npackage apitest;\n");
      // Each expected sed line ends with a backslash, the shell line continuation, so the
      // fragments only match inside the command, not at its last line.
      assertHas(result.read("lc/apitest-version-sed.sh"),
         "   -e 's/@v2_0/@released(\"2.0\")/' \\\n",
         "   -e 's/@internalBefore(apitest.version.v1_0.class)/@wasInternalBefore(\"1.0\")/' \\\n");
      // The product's VI/JSON releases, oldest first, then the next one that the option gives.
      assertHas(result.read("lc/Test-next-release.pseudo-java"), "   \"1.0\"\n   \"2.0\"\n",
         "   \"3.1\"\n   \"4.0\"\n})");
   }

   @Test
   public void withoutNamespaceDescriptionTheLtsVersionsAreTheReleases() throws Exception {
      Result result = RunProcessor.run(RunProcessor.exampleSources(),
         "ver.target=evdatix.version.version3", "task.return.type=apitest.Task",
         "lifecycle.folder=lc");
      assertTrue(result.messages, result.success);
      String info = result.read("lc/evdatix-package-info.java");
      assertHas(info, "         ltsVersion = \"evdatix.version.version0\")\n",
         "         id = \"version0\",\n         kind = evdatix.versionDef.Kind.LTS,\n"
            + "         wsdlName = \"\",\n         versionId = \"\",\n         displayName = \"\",\n"
            + "         compatible = {  }\n      ),\n");
      // The root's missing values must come out as empty strings, never as the text null.
      assertFalse(info, info.contains("null"));
   }
}
