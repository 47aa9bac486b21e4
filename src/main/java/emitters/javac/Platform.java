/*
 * Adapts the javac annotation-processing environment to the backend Platform. init stores the
 * processing utilities in static fields and hands an instance to the backend, whose calls reach
 * the Impl overrides here. setupRound records each round's type elements. The static fields are
 * shared by this package's classes, so init must run before any getter, and setupRound before
 * getRootElements or getRoundEnv. Source positions come from the DocTrees start offsets and the
 * line map of an element's compilation unit.
 */
package emitters.javac;

import com.sun.source.doctree.DocTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.LineMap;
import com.sun.source.tree.Tree;
import com.sun.source.util.DocTreePath;
import com.sun.source.util.DocTrees;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreePath;

import emitters.model.SourcePos;
import emitters.model.EvdatixObject;

import java.io.File;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

public class Platform extends emitters.backend.Platform
{
   /**
    * These fields are set by init or setupRound and stay null until then.
    */
   static ProcessingEnvironment _env;
   static Types _typeUtils;
   static Elements _elementUtils;
   static Messager _messager;
   static DocTrees _trees;
   /**
    * Replaced on every setupRound with every type element reachable from that round's root
    * elements.
    */
   static Set<TypeElement> _typeElements;
   static RoundEnvironment _roundEnv;
   /**
    * Becomes true when os.name starts with Windows; init never sets it back to false.
    */
   static boolean _isWindows;

   static void init(ProcessingEnvironment env)
   {
      emitters.backend.Platform.init(new Platform());
      _env = env;
      _elementUtils = env.getElementUtils();
      _typeUtils = env.getTypeUtils();
      _trees = DocTrees.instance(env);
      _messager = env.getMessager();
      if (System.getProperty("os.name").startsWith("Windows")) {
         _isWindows = true;
      }
      // Must run in init so that _outputPathPrefix is set before any createTextFileImpl call.
      setupStandardLocationPrefix(env.getFiler());
   }

   private static void setupStandardLocationPrefix(Filer filer)
   {
      FileObject fObj;
      try {
         // To get the paths Java uses for the standard output location, obtain the path
         // of a dummy resource in SOURCE_OUTPUT, named after the running VM.
         fObj = filer.createResource(StandardLocation.SOURCE_OUTPUT, "", ManagementFactory.getRuntimeMXBean().getName());
      } catch (Exception ex) {
         // A failure here aborts init with only the exception's text; the cause is not kept.
         throw new RuntimeException(ex.toString());
      }
      String fileName = fObj.getName();
      // Only the path is needed, so the dummy resource is deleted again.
      fObj.delete();
      // The prefix keeps the directory with its trailing separator, e.g. out/gen/vmname gives
      // out/gen/. With no separator, lastIndexOf gives -1 and the prefix is empty.
      int pastLastSlash = fileName.lastIndexOf(File.separator) + 1;
      _outputPathPrefix = fileName.substring(0, pastLastSlash);
   }

   /**
    * Puts a flat list of all the nested type elements in the _typeElements static member.
    * This recursively follows the given elements, without descending into annotation types.
    */
   private static void flattenTypeElements(Collection<? extends Element> els)
   {
      for (Element el : els) {
         if (el instanceof TypeElement) {
            _typeElements.add((TypeElement) el);
         }
         // Annotation types are still added above; only their members are not visited. Other
         // elements, including methods and fields, are descended into.
         if (!el.getKind().equals(ElementKind.ANNOTATION_TYPE)) {
            flattenTypeElements(el.getEnclosedElements());
         }
      }
   }

   public static void setupRound(RoundEnvironment roundEnv)
   {
      // A fresh set each round, so types from earlier rounds are dropped.
      _typeElements = new HashSet<>();
      _roundEnv = roundEnv;
      flattenTypeElements(roundEnv.getRootElements());
   }

   static RoundEnvironment getRoundEnv()
   {
      return _roundEnv;
   }

   public static Types getTypeUtils()
   {
      return _typeUtils;
   }

   public static Elements getElementUtils()
   {
      return _elementUtils;
   }

   static Collection<TypeElement> getRootElements()
   {
      return _typeElements;
   }

   private static TypeElement getTypeElement(String name)
   {
      return _elementUtils.getTypeElement(name);
   }

   public static PackageElement getPackage(String name)
   {
      return _elementUtils.getPackageElement(name);
   }

   public static Map<String, String> getOptions()
   {
      return _env.getOptions();
   }

   @Override
   protected Map<String, String> getOptionsImpl()
   {
      return _env.getOptions();
   }

   @Override
   protected void printErrorImpl(String msg)
   {
      _messager.printMessage(Diagnostic.Kind.ERROR, msg);
   }

   @Override
   protected void printWarningImpl(String msg)
   {
      _messager.printMessage(Diagnostic.Kind.WARNING, msg);
   }

   /** Creates a PrintWriter, and creates the parent directory if it doesn't already exist. */
   @Override
   protected PrintWriter createTextFileImpl(File file)
   {
      // Because the prefix ends with a separator, plain concatenation places the relative file
      // under the SOURCE_OUTPUT directory.
      String path = _outputPathPrefix + file.getPath();
      int retries = 0;
      File fObj;
      File parent;
      try {
         fObj = new File(path);
         parent = fObj.getParentFile();
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
      // Up to 10 tries. An exception with a message fails at once; one without a message sleeps
      // about two seconds and retries. The loop ends on the first mkdirs call that does not throw,
      // whatever it returns.
      while (retries < 10) {
    	 try {
    		parent.mkdirs();
            break;
         } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
               throw new RuntimeException(msg);
            }
            try {
    	       Thread.sleep(2000 + (int)(Math.random() % 2000));
    	    } catch (Exception e2) {
    		}
            retries++;
         }
      }
      if (retries == 5) {
         throw new RuntimeException("Could not create parent directories");
      }
      retries = 0;
      // Opening the writer follows the same rule with up to five tries. After five message-less
      // failures, the final throw below is reached.
      while (retries < 5) {
         try {
            return new PrintWriter(fObj);
         } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
               throw new RuntimeException(msg);
            }
            try {
               Thread.sleep(2000 + (int)(Math.random() % 1000));
            } catch (Exception e2) {
            }
            retries++;
         }
      }
      throw new RuntimeException("Could not create file");
   }

   public static DocTrees getTrees()
   {
      return _trees;
   }

   static Supplier<DocTreePath> getDoc(Element el)
   {
      assert el != null;
      if (el.getKind() == ElementKind.PARAMETER) {
         return new ParameterDocumentationSupplier(el);
      } else {
         return new DocumentationSupplier(el);
      }
   }

   /**
    * Positions the diagnostic at a node inside a doc comment, using the comment and compilation
    * unit carried by doc.
    */
   public static void printDocMessage(Diagnostic.Kind kind, CharSequence message, DocTreePath doc, DocTree element) {
      _trees.printMessage(kind, message, element, doc.getDocComment(), doc.getTreePath().getCompilationUnit());
   }

   /**
    * Converts the element's start offset into line and column, and uses the source file name for
    * both name fields of SourcePos.
    */
   static SourcePos fillSourcePos(Element el)
   {
      SourcePositions sourcePositions = _trees.getSourcePositions();
      TreePath treePath =_trees.getPath(el);
      if (treePath == null) {
         // No source tree is available for this element.
         return new SourcePos();
      }
      CompilationUnitTree compUnitTree = treePath.getCompilationUnit();
      Tree tree = treePath.getLeaf();
      // Starting point of the element's tree within its compilation unit.
      long posStart = sourcePositions.getStartPosition(compUnitTree, tree);
      // Without a line map, both line and column fall back to the raw character offset.
      long column = posStart, line = posStart;

      LineMap lineMap = compUnitTree.getLineMap();
      if (lineMap != null) {
         column = lineMap.getColumnNumber(posStart);
         line = lineMap.getLineNumber(posStart);
      }

      String absoluteName = compUnitTree.getSourceFile().getName();
      return new SourcePos(absoluteName, absoluteName, (int)line, (int)column);
   }

   static SourcePos getSourcePos(Element el)
   {
      return fillSourcePos(el);
   }

   @Override
   protected SourcePos getSourcePosImpl(String fullName)
   {
      return fillSourcePos(getTypeElement(fullName));
   }

   @Override
   protected SourcePos getSourcePosImpl(EvdatixObject obj)
   {
      // Resolves the object's qualified evdatix type name back to its javac TypeElement.
      return fillSourcePos(getTypeElement(obj.getQualifiedEvdatixType()));
   }

   @Override
   protected SourcePos getSourcePosImpl(EvdatixObject obj, String simpleName)
   {
      // Returns the first enclosed member whose simple name matches, so an overloaded method
      // resolves to whichever comes first. With no match, it throws.
      TypeElement el = getTypeElement(obj.getQualifiedEvdatixType());
      for (Element exe : el.getEnclosedElements()) {
         if (exe.getSimpleName().toString().equals(simpleName)) {
            return fillSourcePos(exe);
         }
      }
      throw new RuntimeException(String.format("Invalid method or property \"%s\" specified for object %s",
         simpleName, obj.getQualifiedEvdatixType()));
   }
}
