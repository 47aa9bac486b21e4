package emitters.generators.evdatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;
import emitters.model.Product;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

import evdatix.featureList;
import evdatix.featureSpec;
import evdatix.releasedFeaturesList;
import evdatix.syntheticBase;
import evdatix.syntheticBaseList;
import evdatix.viJsonReleases;

/**
 * Each product of src/main/java/product, named by a namespace of one type: the product's features
 * and their switch table become the namespace's feature versions, which -Asource.folder writes;
 * and the order in which a product's features may depend on each other.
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

   @Test
   public void aFeatureMayDependOnOneThatIsStillBeingResolved() {
      // f1 needs the later f3; f2, reached on the way to f3, needs f1, which is not added yet.
      Product product = new Product("Test", annotation(featureList.class, name -> new featureSpec[] {
            feature("f1", "f3"), feature("f2", "f1"), feature("f3") }),
         annotation(releasedFeaturesList.class, name -> new String[0]),
         annotation(syntheticBaseList.class, name -> new syntheticBase[0]),
         annotation(viJsonReleases.class, name -> new String[0]));
      assertEquals(List.of(product.getFeature("f1")), product.getFeature("f2").parents);
   }

   private static featureSpec feature(String name, String... dependencies) {
      return annotation(featureSpec.class, element -> element.equals("name") ? name : dependencies);
   }

   /** An instance of the annotation type whose elements answer with values(element name). */
   private static <A> A annotation(Class<A> type, Function<String, Object> values) {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
         (proxy, method, args) -> values.apply(method.getName())));
   }

   private static void write(File dir, String path, String text) throws Exception {
      File file = new File(dir, path);
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), text.getBytes("UTF-8"));
   }
}
