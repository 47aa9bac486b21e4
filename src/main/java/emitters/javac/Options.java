package emitters.javac;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The -A options as javac hands them over. Besides the common options it knows
 * want.passed.in.files, which limits the output to the files named on the javac command line.
 */
public class Options extends emitters.core.Options
{
   private static final String WANT_PASSED_IN_FILES = "want.passed.in.files";

   /**
    * Null unless want.passed.in.files was given.
    */
   private Set<Path> _cmdLineFiles;

   public Options(Map<String,String> args)
   {
      Parse(args);
      finalizeParsing();
   }

   /**
    * Keeps the map's order, which is the command line's: -Adir resolves only the emit entries
    * seen before it. want.passed.in.files is taken here because the common options reject it.
    */
   @Override
   protected void Parse(Map<String,String> args)
   {
      for (Map.Entry<String,String> arg : args.entrySet()) {
         if (arg.getKey().equals(WANT_PASSED_IN_FILES)) {
            // The value is ignored; javac passes null for the bare option.
            _cmdLineFiles = collectCmdLineFiles();
         } else {
            processOption(arg.getKey(), arg.getValue());
         }
      }
   }

   public boolean mustFilterCmdLineFiles()
   {
      return _cmdLineFiles != null;
   }

   /**
    * path is a source file name as javac reports it, often relative to the working directory.
    */
   public boolean shouldEmitCmdLineFile(String path)
   {
      return _cmdLineFiles.contains(normalize(path));
   }

   /**
    * javac expands @argfiles before the processor sees any source, so the one place that still
    * tells files typed on the line from those in an @argfile is the launcher's command line, where
    * "@file" stays as typed. Paths with blanks are not supported. Inside an in-process compiler
    * the property holds the host's command line instead.
    */
   private static Set<Path> collectCmdLineFiles()
   {
      Set<Path> files = new HashSet<>();
      String cmdLine = System.getProperty("sun.java.command", "");
      for (String token : cmdLine.split("\\s+")) {
         if (token.endsWith(".java")) {
            files.add(normalize(token));
         }
      }
      return files;
   }

   private static Path normalize(String path)
   {
      return Paths.get(path).toAbsolutePath().normalize();
   }
}
