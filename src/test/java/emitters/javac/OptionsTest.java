package emitters.javac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class OptionsTest {
   /** Only .java files typed on the launcher's line count as passed in, not those of an @argfile. */
   @Test
   public void wantPassedInFilesKeepsFilesNamedOnTheCommandLine() {
      String saved = System.getProperty("sun.java.command");
      System.setProperty("sun.java.command",
         "com.sun.tools.javac.Main -Awant.passed.in.files @refs.txt api/Foo.java");
      try {
         Map<String, String> args = new LinkedHashMap<>();
         args.put("want.passed.in.files", null);
         args.put("ver.target", "a.version.v1");
         Options options = new Options(args);

         assertTrue(options.mustFilterCmdLineFiles());
         assertTrue(options.shouldEmitCmdLineFile("./api/../api/Foo.java"));
         assertFalse(options.shouldEmitCmdLineFile("api/Bar.java"));
         assertEquals("a.version.v1", options.verTarget);
         assertFalse(new Options(new LinkedHashMap<>()).mustFilterCmdLineFiles());
      } finally {
         if (saved == null) {
            System.clearProperty("sun.java.command");
         } else {
            System.setProperty("sun.java.command", saved);
         }
      }
   }
}
