/*
 * Reports which methods and managed properties of each managed object fall under three access
 * kinds: the System.Anonymous privilege, dynamic privileges, or no privilege at all.
 * processObjectList walks the object tree, processManagedObject sets a context per section through
 * setReportingContext, and reportApi writes one line per matching API. In TXT mode the context
 * fields track the open per-object file and section across calls, so the final
 * setReportingContext(null, null, null) in emitObjects closes the last file.
 */
package emitters.generators.info;

import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.model.Field;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Generate a list of methods and properties accessible from an MO type along with the kind of
 * access associated with each API. The report can be output in a text file per MO type or a
 * single CSV file.
 */
public class ListPrivileges extends EvdatixEmitter {
   /**
    * An absent kind option leaves _kind null, which reports all three kinds; any value other than
    * anonymous, dynamic or default throws. Only the exact format "csv" selects CSV; anything else,
    * or none, gives TXT.
    */
   public ListPrivileges(Map<String, String> options, String folder) {
      _folderPrefix = folder + File.separator;

      Kind kind = null;
      String kindParameter = options.get(KIND_PARAM);
      if (kindParameter != null) {
         if (kindParameter.equals(KIND_ANONYMOUS)) {
            kind = Kind.ANONYMOUS;
         } else if (kindParameter.equals(KIND_DYNAMIC)) {
            kind = Kind.DYNAMIC;
         } else if (kindParameter.equals(KIND_DEFAULT)) {
            kind = Kind.DEFAULT;
         } else {
            throw new RuntimeException("Unsupported info.priv.kind: " + kindParameter);
         }
      }
      _kind = kind;

      if (FORMAT_CSV.equals(options.get(FORMAT_PARAM))) {
         _outputFormat = OutputFormat.CSV;
      } else {
         _outputFormat = OutputFormat.TXT;
      }
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      prepareOutput();
      processObjectList(objects);
      setReportingContext(null, null, null);
      finalizeOutput();
   }

   /**
    * The privilege ids that the managed objects use, sorted, found where this report looks:
    * methods, managed properties, parameters and the data objects they pass, at any depth. The
    * full method list also carries the privileges that @subprivileges gives a class. The C, C++
    * and C# privilege emitters write these.
    */
   public static SortedSet<String> collectPrivilegeIds(Collection<EvdatixObject> objects) {
      // A TreeSet takes no null, and most APIs have none.
      Set<String> ids = new HashSet<String>();
      collectPrivilegeIds(objects, ids);
      ids.remove(null);
      // Copied into a TreeSet so the ids come out in string order.
      return new TreeSet<String>(ids);
   }

   /**
    * Unlike the report, this reads getFullMethodList, and it recurses into nested objects of every
    * kind, not only managed ones.
    */
   private static void collectPrivilegeIds(Collection<EvdatixObject> objects, Set<String> ids) {
      for (EvdatixObject object : objects) {
         if (object.getKind() == EvdatixObject.Kind.ManagedObject) {
            ManagedObject managedObject = (ManagedObject)object;
            for (Method method : managedObject.getFullMethodList()) {
               ids.add(method.getPrivilegeId());
               // One seen set per method, as in hasPrivilegeInParams.
               Set<String> seen = new HashSet<String>();
               for (Parameter param : method.getParameterList()) {
                  collectPrivilegeIds(param, seen, ids);
               }
            }
            for (Property property : managedObject.getPropertyListWithOverrides()) {
               ids.add(property.getPrivilegeId());
            }
         }
         collectPrivilegeIds(object.getNestedList(), ids);
      }
   }

   /**
    * Adds the field's own id, then, for a data type whose class name seen.add accepts as new, the
    * ids of all its properties at any depth; seen stops a type reached twice, including through a
    * cycle, from being walked again.
    */
   private static void collectPrivilegeIds(Field field, Set<String> seen, Set<String> ids) {
      ids.add(field.getPrivilegeId());
      EvdatixDecl decl = field.getDecl();
      if (decl.getTypeId() == EvdatixDecl.TypeId.DATA && seen.add(decl.getObject().getFullClassName())) {
         for (Property prop : decl.getObject().getFullPropertyList()) {
            collectPrivilegeIds(prop, seen, ids);
         }
      }
   }

   /**
    * Only managed objects are reported, but every object's nested list is walked. With no _kind
    * each managed object is processed three times, in the order anonymous, dynamic, default, each
    * run giving its own sections.
    */
   private void processObjectList(Collection<EvdatixObject> objects) {
      for (EvdatixObject object : objects) {
         switch (object.getKind()) {
         case ManagedObject:
            ManagedObject managedObject = (ManagedObject)object;
            if (_kind != null) {
               processManagedObject(managedObject, _kind);
            } else {
               processManagedObject(managedObject, Kind.ANONYMOUS);
               processManagedObject(managedObject, Kind.DYNAMIC);
               processManagedObject(managedObject, Kind.DEFAULT);
            }
            break;
         }
         processObjectList(object.getNestedList());
      }
   }

   /**
    * Properties are passed as never dynamic, so a DYNAMIC run lists only methods.
    */
   private void processManagedObject(ManagedObject managedObject, Kind kind) {

      setReportingContext(managedObject, METHODS, kind);
      for (Method method : managedObject.getMethodList()) {
         if (shouldReport(method, managedObject, kind)) {
            reportApi(method);
         }
      }

      setReportingContext(managedObject, MANAGED_PROPERTIES, kind);
      for (Property property : managedObject.getPropertyListWithOverrides()) {
         if (shouldReport(property.getPrivilegeId(),
                          /* isGetterDynamic */ false,
                          managedObject, kind)) {
            reportApi(property);
         }
      }
   }

   private boolean shouldReport(Method method, ManagedObject managedObject, Kind kind) {
      boolean extraMethodCond = true;
      // For the default kind a method is also dropped when any parameter, or any property
      // reachable through its data types, names a privilege.
      if (kind == Kind.DEFAULT) {
         /* Skip methods where some of the params require a privilege */
         extraMethodCond = !hasPrivilegeInParams(method);
      }

      return extraMethodCond &&
             shouldReport(method.getPrivilegeId(), method.isDynamicPrivs(), managedObject, kind);
   }

   /**
    * ANONYMOUS needs exactly the System.Anonymous id; DYNAMIC only the dynamic flag; DEFAULT needs
    * no id, no dynamic flag and a managed object that is not session-specific.
    */
   private boolean shouldReport(String privId, boolean isDynamic, ManagedObject managedObject, Kind kind) {
      switch (kind) {
      case ANONYMOUS:
         return SYSTEM_ANONYMOUS_PRIVILEGE.equals(privId);
      case DYNAMIC:
         return isDynamic;
      case DEFAULT:
         return (privId == null) && !isDynamic && !managedObject.isSessionSpecific();
      }
      // Every Kind constant returns above; Java still needs a return after a switch with no
      // default.
      return false;
   }

   /**
    * Check whether any of the parameters has a required privilege
    */
   private boolean hasPrivilegeInParams(Method method) {
      // One seen set covers all parameters. Returning false for a seen type is sound: either it
      // was already checked and held no privilege, or it is still being checked higher in the
      // recursion, which will report any privilege it finds.
      Set<String> seen = new HashSet<String>();
      for (Parameter param : method.getParameterList()) {
         if (hasPrivilege(param, seen)) {
            return true;
         }
      }
      return false;
   }

   private boolean hasPrivilege(Field field, Set<String> seen) {
      if (field.getPrivilegeId() != null) {
         return true;
      }

      EvdatixDecl fieldDecl = field.getDecl();
      if (fieldDecl.getTypeId() == EvdatixDecl.TypeId.DATA) {
         String doFullName = fieldDecl.getObject().getFullClassName();
         if (seen.contains(doFullName)) {
            return false;
         }
         seen.add(doFullName);

         for (Property prop : fieldDecl.getObject().getFullPropertyList()) {
            if (hasPrivilege(prop, seen)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * In TXT mode a change of API kind or report kind closes the open section with an unindent and
    * a blank line, and a change of managed object closes the open file; reportApiInTxt opens both
    * lazily, so an object with nothing to report gets no file. In CSV mode only the context is
    * stored.
    */
   private void setReportingContext(ManagedObject managedObject, String apiKind, Kind reportKind) {
      if (_outputFormat == OutputFormat.TXT) {
         if (_isHeaderWritten && (! _apiKind.equals(apiKind) || ! _reportKind.equals(reportKind))) {
            unindent();
            emitLine();
            _isHeaderWritten = false;
         }
         if (_isFileOpened && managedObject != _currentMo) {
            endFile();
            _isFileOpened = false;
         }
      }

      _currentMo = managedObject;
      _apiKind = apiKind;
      _reportKind = reportKind;
   }

   private void reportApi(EvdatixApi evdatixApi) {
      switch (_outputFormat) {
      case CSV:
         reportApiInCsv(evdatixApi);
         break;

      case TXT:
      default:
         reportApiInTxt(evdatixApi);
         break;
      }
   }

   /**
    * Rows have four columns: a method fills the second and a property the third, so method foo on
    * type T in the default run gives "T,foo,,DEFAULT".
    */
   private void reportApiInCsv(EvdatixApi evdatixApi) {
      emitPartial(_currentMo.getQualifiedEvdatixType(), ",");
      if (MANAGED_PROPERTIES.equals(_apiKind)) {
         emitPartial(",", evdatixApi.getName(), ",");
      } else {
         emitPartial(evdatixApi.getName(), ",", ",");
      }

      emitLine(_reportKind.name());
   }

   private void reportApiInTxt(EvdatixApi evdatixApi) {
      if (! _isFileOpened) {
         _isFileOpened = true;
         beginFile(_currentMo);
         emitLine("Executables in ", _currentMo.getQualifiedEvdatixType(), ":");
         emitLine();
      }

      if (! _isHeaderWritten) {
         _isHeaderWritten = true;
         emitLine(_apiKind, " with ", _reportKind.toString(), " access:");
         indent();
      }
      emitLine("- ", evdatixApi.getName());
   }

   /**
    * A type name a.b.C becomes a/b/C.txt under the folder when the separator is "/".
    */
   private void beginFile(EvdatixObject object) {
      String fileName = object.getQualifiedEvdatixType().replace(".", File.separator);
      beginFile(_folderPrefix + fileName + ".txt");
   }

   /**
    * CSV mode writes everything into one file named after the namespace, opened here with its
    * header row and closed in finalizeOutput.
    */
   private void prepareOutput() {
      if (_outputFormat == OutputFormat.CSV) {
         beginFile(_folderPrefix + Versions.getEvdatixNamespace() + ".privs.csv");
         emitLine("Managed Object,Managed Method,Managed Property,", "Required Privileges");
      }
   }

   private void finalizeOutput() {
      if (_outputFormat == OutputFormat.CSV) {
         endFile();
      }
   }

   private final String _folderPrefix;
   private final Kind _kind;
   private final OutputFormat _outputFormat;

   private ManagedObject _currentMo;
   private String _apiKind;
   private Kind _reportKind;

   /**
    * Set by reportApiInTxt and cleared by setReportingContext; they keep a file and its section
    * header from being opened twice.
    */
   private boolean _isFileOpened;
   private boolean _isHeaderWritten;

   enum Kind { ANONYMOUS, DYNAMIC, DEFAULT }
   enum OutputFormat { TXT, CSV }

   private static final String KIND_PARAM = "kind";
   private static final String FORMAT_PARAM = "format";
   private static final String FORMAT_CSV = "csv";

   private static final String METHODS = "Methods";
   private static final String MANAGED_PROPERTIES = "Managed properties";

   private static final String KIND_ANONYMOUS = "anonymous";
   private static final String KIND_DYNAMIC = "dynamic";
   private static final String KIND_DEFAULT = "default";

   private static final String SYSTEM_ANONYMOUS_PRIVILEGE = "System.Anonymous";
}
