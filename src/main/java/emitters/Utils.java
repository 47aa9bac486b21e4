package emitters;

import emitters.model.EvdatixObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Utils {
   public static final String ObjectClassName = "java.lang.Object";
   public static final String DataObjectClassName = "evdatix.DataObject";
   public static final String ManagedObjectClassName = "evdatix.ManagedObject";
   public static final String DynamicDataClassName = "evdatix.DynamicData";
   public static final String DynamicPropertyClassName = "evdatix.DynamicProperty";
   public static final String DynamicArrayClassName = "evdatix.DynamicArray";
   public static final String MethodFaultClassName = "evdatix.MethodFault";
   public static final String RuntimeFaultClassName = "evdatix.RuntimeFault";
   public static final String ManagedObjectReferenceClassName = "evdatix.ManagedObjectReference";

   public static String capitalize(String str) {
      if (str.isEmpty()) {
         return str;
      }
      return Character.toUpperCase(str.charAt(0)) + str.substring(1);
   }

   public static String uncapitalize(String str) {
      if (str.isEmpty()) {
         return str;
      }
      return Character.toLowerCase(str.charAt(0)) + str.substring(1);
   }

   public static MessageDigest initDigest() {
      try {
         return MessageDigest.getInstance("SHA-256");
      } catch (NoSuchAlgorithmException e) {
         // Every Java platform must provide SHA-256.
         throw new RuntimeException(e);
      }
   }

   /**
    * Each string is closed by a zero byte, so "ab" + "c" and "a" + "bc" digest differently.
    */
   public static void updateDigest(MessageDigest digest, String str) {
      digest.update(str.getBytes(StandardCharsets.UTF_8));
      digest.update((byte) 0);
   }

   /**
    * Keeps the given order, except that an object comes after the listed objects it depends on
    * hard (its base, and the types whose nested types or enums it uses). Dependencies outside the
    * list are not added, and a cycle is broken where it is met.
    */
   public static List<EvdatixObject> sortObjects(List<EvdatixObject> objects) {
      Set<EvdatixObject> listed = new HashSet<EvdatixObject>(objects);
      Set<EvdatixObject> visited = new HashSet<EvdatixObject>();
      List<EvdatixObject> sorted = new ArrayList<EvdatixObject>(objects.size());
      for (EvdatixObject obj : objects) {
         addAfterDependencies(obj, listed, visited, sorted);
      }
      return sorted;
   }

   private static void addAfterDependencies(EvdatixObject obj, Set<EvdatixObject> listed,
                                            Set<EvdatixObject> visited, List<EvdatixObject> sorted) {
      if (!visited.add(obj)) {
         return;
      }
      // The dependencies come in a hash set; their natural order keeps the output stable.
      for (EvdatixObject dep : new TreeSet<EvdatixObject>(obj.getHardDependencies())) {
         if (listed.contains(dep)) {
            addAfterDependencies(dep, listed, visited, sorted);
         }
      }
      sorted.add(obj);
   }

   /**
    * The .java files under the directory, named as the directory name followed by their path
    * within it, which is the form javac gives when they are passed the same way.
    */
   public static Set<String> discoverEmitFiles(String dir) {
      try (Stream<Path> paths = Files.walk(Paths.get(dir))) {
         return paths.filter(p -> p.toString().endsWith(".java") && Files.isRegularFile(p))
                     .map(Path::toString)
                     .collect(Collectors.toCollection(HashSet::new));
      } catch (IOException e) {
         throw new UncheckedIOException("Can't list emit directory '" + dir + "'", e);
      }
   }

   /**
    * Each entry taken relative to root; absolute entries stay as they are.
    */
   public static Set<String> resolve(Set<String> files, String root) {
      Set<String> resolved = new HashSet<String>();
      for (String file : files) {
         resolved.add(Paths.get(root).resolve(file).toString());
      }
      return resolved;
   }
}
