package emitters.generators.evdatix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Each product of src/main/java/product, named by a namespace of one type: the product's features
 * and their switch table become the namespace's feature versions, which -Asource.folder writes.
 */
public class ProductsTest {
   // Product, one of its synthetic-base namespaces, a feature of its list, and a feature of
   // another product's list.
   private static final String[][] PRODUCTS = {
      { "Test", "testns1", "depx", "TestF1" },
      { "FssTest", "fsstest", "TestF3", "f1" },
      { "b2bTest", "b2btest", "B2B_evdatix3", "B2B_evdatix4" },
      { "b2bTest1", "b2btest", "B2B_evdatix4", "f1" },
      { "vSphere", "vcsa", "evdatixVasaDataService", "f1" },
   };

   @Test
   public void aNamespaceNamingEachProductGetsItsFeatureVersions() throws Exception {
      for (String[] product : PRODUCTS) {
         String ns = product[1];
         File dir = Files.createTempDirectory("product").toFile();
         // No @viJsonReleases is needed: the release names its LTS version, so it derives no
         // VI/JSON release.
         write(dir, ns + "/package-info.java", "@evdatix.nsDescription(product = product."
            + product[0] + ".class, releases = @evdatix.releaseVersionsList({\n"
            + "   @evdatix.releaseVersions(id = \"1.0\", ltsVersion = \"" + ns + ".version.v1\")}))\n"
            + "@evdatix.metaVersion\n@evdatix.service(name = \"" + ns + "\", namespace = \"" + ns
            + "\")\npackage " + ns + ";\n");
         write(dir, ns + "/version/v1.java", "package " + ns + ".version;\n"
            + "@evdatix.versionDef(id = \"v1\", wsdlName = \"" + ns + "\", versionId = \"1.0\")\n"
            + "public @interface v1 {}\n");
         write(dir, ns + "/Thing.java", "package " + ns + ";\n@" + ns + ".version.v1\n"
            + "public class Thing { String name; }\n");
         List<File> sources = RunProcessor.javaFiles("src/main/java/evdatix");
         sources.addAll(RunProcessor.javaFiles(dir.getPath()));
         Result result = RunProcessor.run(sources, "versions.evdatix=" + ns, "source.folder=src");
         assertTrue(product[0] + ": " + result.messages, result.success);
         File versions = new File(result.out, "src/released/" + ns + "/version");
         assertTrue(product[0], new File(versions, product[2] + ".java").isFile());
         assertFalse(product[0], new File(versions, product[3] + ".java").exists());
      }
   }

   private static void write(File dir, String path, String text) throws Exception {
      File file = new File(dir, path);
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), text.getBytes("UTF-8"));
   }
}
