package emitters.bindings.python;

import emitters.model.EvdatixObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The PyInterfacesEmitter class generates python interface files (.pyi) from
 * EVDATIX. These are stub files containing just class and method definitions
 * without implementations.
 */
public class PyInterfacesEmitter extends PythonEmitter {
   public PyInterfacesEmitter(String dirname, boolean isInternal) {
      super(isInternal);
      _dirname = dirname;
   }

   // Generate python interface files for the given list of EVDATIX objects.
   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      // Callers pass at least one object.
      assert objects.size() > 0;

      // Group the objects by package. Each group will be emitted to a
      // separate file in a different directory (package).
      Collections.sort(objects, new AstUtil.EvdatixObjectPackageComparator());

      // The first generated object's package is registered; a package of skipped objects only is
      // neither registered nor written.
      String currentPackage = null;
      List<EvdatixObject> evdatixObjects = new ArrayList<>();
      for (EvdatixObject obj : objects) {
         if (!shouldGenerate(obj)) {
            continue;
         }

         // This relies on the sort above making each package one contiguous run. Otherwise a
         // package would be passed to createPackageWithClasses more than once.
         if (currentPackage == null) {
            currentPackage = processAndGetCurrentPackage(obj);
         } else if (!currentPackage.equals(obj.getPackage())) {
            createPackageWithClasses(currentPackage, evdatixObjects);

            // Starting a new package
            currentPackage = processAndGetCurrentPackage(obj);
            // The list can be reused because createPackageWithClasses only sorts it and builds new
            // AstModule objects from it; it keeps no reference to the list.
            evdatixObjects.clear();
         }

         evdatixObjects.add(obj);
      }

      // Emit the last files.
      if (currentPackage != null) {
         createPackageWithClasses(currentPackage, evdatixObjects);
      }
   }

   // Build the AST and generates the output file for the list of classes
   // from a EVDATIX namespace which maps to the given package.
   private void createPackageWithClasses(
         String pyPackage, List<EvdatixObject> evdatixObjects) {
      // For example, "a.b.c" becomes "a/b/c" on Unix, and the output goes to
      // _dirname/a/b/c/__init__.pyi.
      String packageDir = pyPackage.replace('.', File.separatorChar);
      beginFile(_dirname + File.separator + packageDir + File.separator +
          PyInterfacesEmitter.FILE_NAME);

      // Emit the subpackage imports
      List<String> subPackageList = subPackageTable.get(pyPackage);
      // Only children registered before this package is emitted are imported here. A child first
      // seen later is not imported into this file.
      if (subPackageList != null) {
         Collections.sort(subPackageList);
         for (String subPackageName : subPackageList) {
            emitLine("from . import ", subPackageName,
                     " as ", subPackageName);
         }
         emitLine();

         // The entry is dropped once emitted, so later additions for this parent start a fresh
         // list.
         subPackageTable.remove(pyPackage);
      }

      // Sort the classes for emitting
      Collections.sort(evdatixObjects, (o1, o2) ->
          o1.getClassName().compareTo(o2.getClassName()));

      // Build the AST for each class and collect the imports of all
      // modules in this package, so each import is emitted only once.
      Set<AstImport> allImports = new TreeSet<>();

      // Every import of the package is collected before anything is written, so the imports appear
      // once at the top of the file instead of once per class.
      List<AstModule> astModules = new ArrayList<>();
      for (EvdatixObject obj : evdatixObjects) {
         AstModule astModule = new AstModule(obj, this);
         astModules.add(astModule);

         // Collect all imports in this module
         ImportCollectorVisitor importCollector = new ImportCollectorVisitor();
         astModule.accept(importCollector);
         allImports.addAll(importCollector.getImports());
      }

      // Emit all imports in abbreviated form
      PyInterfacesVisitor visitor = new PyInterfacesVisitor();
      // The first pass visits only imports, with skipImports still false.
      for (AstImport astImport : allImports) {
         visitor.visit(astImport);
      }
      // When there are no imports, the file goes straight to the classes with no extra blank line.
      if (!allImports.isEmpty()) {
         emitLine();
      }

      // Emit all classes but not imports
      visitor.setSkipImports(true);
      // The modules' accept walks the imports again, so skipImports keeps them from being written
      // twice.
      for (AstModule astModule : astModules) {
         astModule.accept(visitor);
      }

      endFile();
   }

   // Get the python package for this EvdatixObject and add it to the
   // sub-package table.
   String processAndGetCurrentPackage(EvdatixObject evdatixObject) {
      String packageName = evdatixObject.getPackage();
      addSubpackageImportDef(packageName);
      return packageName;
   }

   // Find the subpackage and package name from the complete python
   // package name and add it to the sub-package table.
   void addSubpackageImportDef(String fullPackageName) {
      // For example, "a.b.c" gives parent "a.b" and subpackage "c".
      int lastDotIndex = fullPackageName.lastIndexOf('.');
      if (lastDotIndex == -1) {
         // Root package doesn't need a subpackage import.
         return;
      }

      String packageName = fullPackageName.substring(0, lastDotIndex);
      String subPackageName = fullPackageName.substring(lastDotIndex + 1);

      List<String> subPackageList = subPackageTable.get(packageName);
      if (subPackageList == null) {
         subPackageList = new ArrayList<>();
         subPackageTable.put(packageName, subPackageList);
      }
      // Duplicates are not filtered, so a package registered twice is imported twice.
      subPackageList.add(subPackageName);
   }

   /**
    * This visitor writes .pyi stub text. It runs in two passes: imports first, then classes with
    * skipImports set.
    */
   private final class PyInterfacesVisitor implements AstNodeVisitor {
      private boolean skipImports = false;

      public void setSkipImports(boolean skipImports) {
         this.skipImports = skipImports;
      }

      @Override
      public void begin(AstModule astModule) {
         emitLine();
      }

      @Override
      public void end(AstModule astModule) {
         // no-op
      }

      @Override
      public void visit(AstImport astImport) {
         // Emit only if not skipping imports. AstImport objects
         // are visited twice so the first pass, skipImports
         // should be false.
         if (skipImports) {
            return;
         }

         // Emit the line separating the right sibling import.
         AstNode leftSibling = astImport.getLeftSibling();
         // A blank line separates groups of imports from different packages. Imports from the same
         // package stay adjacent.
         if (leftSibling != null) {
            if (leftSibling instanceof AstImport leftImport) {
               // If the left and right package don't match, emit a blank line.
               if (!leftImport.getPackageName().equals(astImport.getPackageName())) {
                 emitLine();
               }
            } else {
               // The previous node isn't an import, so separate them.
               emitLine();
            }
         }

         emitPartial("from ", astImport.getPackageName(),
             " import ", astImport.getName());
         emitLine();
      }

      @Override
      public void begin(AstClass astClass) {
         AstNode leftSibling = astClass.getLeftSibling();
         if (leftSibling != null) {
            emitLine();
         }

         String base = astClass.getBaseName();
         if (base != null) {
            // An empty base would produce "class X():", so a base, when present, must be
            // non-empty.
            assert(base.length() > 0);
            emitPartial("class ", astClass.getName(), "(", base, "):");
         } else {
            emitPartial("class ", astClass.getName(), ":");
         }
         emitLine();
         indent();
      }

      @Override
      public void end(AstClass astClass) {
         if (astClass.getNestedClasses().isEmpty() &&
             astClass.getMethods().isEmpty()) {
            // A property named after a Python keyword is written commented out, so it adds no
            // statement to the body. A class whose only property is such a keyword still needs
            // "pass".
            boolean emptyClass = true;
            for (AstProperty property : astClass.getProperties()) {
               if (!property.isPythonKeyword()) {
                  emptyClass = false;
                  break;
               }
            }

            // Empty classes still need a 'pass' statement.
            if (emptyClass) {
               emitLine("pass");
            }
         }

         // This pairs with indent() in begin(AstClass).
         unindent();
      }

      @Override
      public void visit(AstMethod astMethod) {
         AstNode leftSibling = astMethod.getLeftSibling();
         // A blank line appears only when switching from a different node kind. Consecutive
         // methods stay adjacent.
         if (leftSibling != null && !(leftSibling instanceof AstMethod)) {
            emitLine();
         }

         emitPartial("def ", astMethod.getName(), "(self");

         // Emit all params
         List<AstMethod.ParamDesc> paramList = astMethod.getParamList();
         for (AstMethod.ParamDesc paramDesc : paramList) {
            emitPartial(", ", paramDesc.name, ": ");

            // isArray is checked first, so an optional array renders as list[T], not
            // Optional[list[T]].
            if (paramDesc.isArray) {
               emitPartial("list[", paramDesc.type, "]");
            } else if (paramDesc.isOptional) {
               emitPartial("Optional[", paramDesc.type, "]");
            } else {
               emitPartial(paramDesc.type);
            }
         }
         emitPartial(") -> ");

         // Print the return decl.
         AstMethod.ReturnType returnType = astMethod.getReturnType();
         if (returnType.isArray) {
            emitPartial("list[", returnType.type, "]");
         } else if (returnType.isOptional) {
            emitPartial("Optional[", returnType.type, "]");
         } else {
            emitPartial(returnType.type);
         }
         emitPartial(": ...");
         emitLine();
      }

      @Override
      public void visit(AstProperty astProperty) {
         AstNode leftSibling = astProperty.getLeftSibling();
         if (leftSibling != null && !(leftSibling instanceof AstProperty)) {
            emitLine();
         }

         // emitPythonKeyword leaves "# " open on the current line, so the property text below
         // lands on that same commented line.
         if (astProperty.isPythonKeyword()) {
            // Comment out the property named after a python reserved keyword.
            emitPythonKeyword();
         }

         // Emit the property according to its kind.
         if (astProperty instanceof AstProperty.Managed) {
            visit((AstProperty.Managed) astProperty);

         } else if (astProperty instanceof AstProperty.Data) {
            visit((AstProperty.Data) astProperty);

         } else if (astProperty instanceof AstProperty.Enum) {
            visit((AstProperty.Enum) astProperty);

         } else {
            // With assertions off, an unknown kind writes nothing, apart from any "# " prefix
            // already emitted.
            assert(false);
         }
      }

      private void visit(AstProperty.Managed managedProperty) {
         // "@property" is skipped for keyword properties because emitLine would put it on the
         // commented line and leave the def uncommented below.
         if (!managedProperty.isPythonKeyword()) {
            emitLine("@property");
         }

         String closingBracket = null;
         emitPartial("def ", managedProperty.getName(), "(self) -> ");
         if (managedProperty.isArray()) {
            emitPartial("list[");
            closingBracket = "]";

         } else if (managedProperty.isOptional()) {
            emitPartial("Optional[");
            closingBracket = "]";
         }
         emitPartial(managedProperty.getType());
         if (closingBracket != null) {
            emitPartial(closingBracket);
         }
         emitPartial(": ...");
         emitLine();
      }

      private void visit(AstProperty.Data dataProperty) {
         String value = null;

         emitPartial(dataProperty.getName(), ": ");
         if (dataProperty.isArray()) {
            emitPartial("list[");
            // For example, "names: list[str] = []" or "owner: Optional[Host] = None". Plain types
            // get no default.
            value = "] = []";

         } else if (dataProperty.isOptional()) {
            emitPartial("Optional[");
            value = "] = None";
         }
         emitPartial(dataProperty.getType());
         if (value != null) {
            emitPartial(value);
         }
         emitLine();
      }

      private void visit(AstProperty.Enum enumProperty) {
         // For example, "red: ClassVar['Color'] = " followed by getValue(), which is written
         // verbatim.
         emitPartial(enumProperty.getName(), ": ClassVar['",
            enumProperty.getType(), "'] = ", enumProperty.getValue());
         emitLine();
      }

      private void emitPythonKeyword() {
         emitLine("# Reserved python keyword: commenting out.");
         emitPartial("# ");
      }
   }

   // Filename of generated interface file.
   private static final String FILE_NAME = "__init__.pyi";

   // The directory base (prefix) where the interface file should be emitted.
   private final String _dirname;

   /**
    * This maps a parent package to the names of its direct subpackages. An entry is removed when
    * the parent's file is emitted.
    */
   private final Map<String, List<String>> subPackageTable = new HashMap<>();

   /**
    * This visitor records only imports, deduplicated and ordered by the TreeSet, which requires
    * AstImport to be Comparable.
    */
   private static class ImportCollectorVisitor implements AstNodeVisitor {
      private final Set<AstImport> imports = new TreeSet<>();

      public Set<AstImport> getImports() {
         return imports;
      }

      @Override
      public void begin(AstModule astModule) {
         // no-op
      }

      @Override
      public void end(AstModule astModule) {
         // no-op
      }

      @Override
      public void visit(AstImport astImport) {
         imports.add(astImport);
      }

      @Override
      public void begin(AstClass astClass) {
         // no-op
      }

      @Override
      public void end(AstClass astClass) {
         // no-op
      }

      @Override
      public void visit(AstMethod astMethod) {
         // no-op
      }

      @Override
      public void visit(AstProperty astProperty) {
         // no-op
      }

   }
}
