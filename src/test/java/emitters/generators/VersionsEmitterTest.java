package emitters.generators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import org.junit.Test;

public class VersionsEmitterTest {
   @Test
   public void listsTheExampleVersionsAndTheirWireCompatibility() throws Exception {
      Result result = RunProcessor.run("versions=versions.txt",
         "versions.compat.filename=compat.txt");
      assertTrue(result.messages, result.success);
      String versions = result.read("versions.txt");
      assertTrue(versions, versions.contains("\napitest.version.v2_0\n   wire namespace: "));
      assertTrue(versions, versions.contains("\n   wire id: 2.0\n   kind: LTS\n"
         + "   parents: apitest.version.v1_0\n   compatible: apitest.version.v1_0\n"));
      assertTrue(versions, versions.endsWith("\n\nNEWEST: apitest.version.v2_0\n"
         + "LTS: apitest.version.v2_0\nOLDEST: apitest.version.v1_0\n"));
      // The last two lines: 2.0 accepts 1.0 of its own wire namespace, and 1.0 nothing older.
      String compat = result.read("compat.txt");
      assertTrue(compat, compat.matches("(?s).*\n(\\S+)/2\\.0: \\1/1\\.0\n\\1/1\\.0:\n"));
      // The disabled version (the default target) has no wire id to be named by.
      assertFalse(compat, compat.contains("/:"));
   }
}
