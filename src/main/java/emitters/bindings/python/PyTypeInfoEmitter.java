/*
 * Writes one python module that registers type information through the functions it imports. The
 * order of sections is fixed: imports, breaking-change records for the namespace's meta version,
 * versions and their parent links, maturity-set additions, then one create call per object.
 * emitObjects drives the whole file between beginFile and endFile. emitObject dispatches on the
 * object kind and recurses into nested objects. The three emit methods each build one call as a
 * single string, sharing privqq, baseqq, fieldFlags, evdatixTypeName and getPyVmomiVersionName for
 * the tuple slots.
 */
package emitters.bindings.python;

import emitters.NsVersionAliases;
import emitters.Services;
import emitters.Versions;
import emitters.model.DataObject;
import emitters.model.Entity;
import emitters.model.ManagedObject;
import emitters.model.MetaVersion;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.SyntheticVersion;
import emitters.model.Version;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The PyTypeInfoEmitter class generates python type information files.
 */
public class PyTypeInfoEmitter extends PythonEmitter
{
   public PyTypeInfoEmitter(String filename, boolean isInternal)
   {
      super(isInternal);
      _filename = filename;
   }


   /**
    * A missing privilege becomes the bare word None, so the tuple slot holds a Python None rather
    * than a quoted string.
    */
   private String privqq(String privilegeId) {
      if (privilegeId == null) {
         return "None";
      }
      return qq(privilegeId);
   }

   /**
    * Objects without a base object get a bare None in the base slot; otherwise the slot holds the
    * base's qualified EVDATIX type.
    */
   private String baseqq(EvdatixObject obj) {
      return obj.getBaseObject() == null ? "None" : qq(obj.getBaseObject().getQualifiedEvdatixType());
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects)
   {
      beginFile(_filename);
      emitLine("from .VmomiSupport import CreateDataType, CreateManagedType");
      emitLine("from .VmomiSupport import CreateEnumType");
      emitLine("from .VmomiSupport import AddVersion, AddVersionParent");
      emitLine("from .VmomiSupport import AddBreakingChangesInfo");
      emitLine("from .VmomiSupport import F_LINK, F_LINKABLE");
      emitLine("from .VmomiSupport import F_OPTIONAL, F_SECRET");
      emitLine();

      // Emit breaking changes.
      MetaVersion mv = Versions.getMetaVersion(Versions.getEvdatixNamespace());
      // With no meta version for the namespace, no breaking-change lines are written. Each entry's
      // integer value is written unquoted as the third argument.
      if (mv != null) {
         for (Map.Entry<String, Integer> breakingChange : mv.getBreakingChanges()) {
            emitLine("AddBreakingChangesInfo(" +
                     qq(breakingChange.getKey()) + ", " +
                     qq(Versions.getEvdatixNamespace()) + ", " +
                     String.valueOf(breakingChange.getValue()) +
                     ")");
         }
      }

      Version targetVersion = Versions.getTargetVersion();

      // Emit versions
      for (Version version : Versions.getVersions())
      {
         // A version is written only if shouldEmit accepts it and isAncestor on the target version
         // holds for it. The legacy flag is written as 1 or 0.
         if (shouldEmit(version) && targetVersion.isAncestor(version)) {
            String printableWireId = version.getPrintableWireId();

            emitLine("AddVersion(" + qq(version.getEvdatixName()) + ", " +
                     qq(version.getWireNs()) + ", " +
                     qq(printableWireId) + ", " +
                     (version.isLegacy() ? "1" : "0") + ", " +
                     qq(Services.schemaNamespaceId(version)) + ")");
         }
      }

      // Emit parent versions
      for (Version version : Versions.getVersions())
      {
         if (shouldEmit(version) && targetVersion.isAncestor(version)) {
            // Every version is checked against every other, so each accepted pair gives its own
            // AddVersionParent line. The parent only has to pass shouldEmit; it is not checked
            // against the target version.
            for (Version parent : Versions.getVersions()) {
               if (version.isAncestor(parent) && shouldEmit(parent)) {
                  emitLine("AddVersionParent(" + qq(version.getEvdatixName()) +
                            ", " + qq(parent.getEvdatixName()) + ")");
               }
            }
         }
      }

      // The match is against the whole _filename string, so a name carrying a directory prefix
      // will not match sNonMaturityDefs. For example, an entry labelled "Stable" imports
      // stableVersions and calls stableVersions.Add with that entry's version name.
      if (!sNonMaturityDefs.contains(_filename))
      {
         // Emit aliases
         for (NsVersionAliases.Entry entry : Versions.getNsVersionAliases())
         {
            String maturitySet = entry.label.toLowerCase() + "Versions";
            emitLine();
            emitLine("from .VmomiSupport import ", maturitySet);
            emitLine(maturitySet, ".Add(", qq(entry.version.getEvdatixName()), ")");
         }
      }
      emitLine();

      // Emit objects
      for (EvdatixObject obj : objects)
      {
         emitObject(obj);
      }

      endFile();
   }


   /**
    * Nested objects are visited even when the parent itself is skipped, because the shouldGenerate
    * check sits inside each emit method. Any kind other than the three handled ones throws.
    */
   private void emitObject(EvdatixObject obj)
   {
      // Emit this object
      switch (obj.getKind()) {
      case DataObject:
         emitDataObject((DataObject)obj);
         break;
      case Enum:
         emitEnum((emitters.model.Enum)obj);
         break;
      case ManagedObject:
         emitManagedObject((ManagedObject)obj);
         break;
      default:
         throw new RuntimeException("Unexpected object type");
      }

      // Emit nested list.
      for (EvdatixObject nestedObj : obj.getNestedList())
         emitObject(nestedObj);
   }


   private void emitManagedObject(ManagedObject obj)
   {
      if (!shouldGenerate(obj))
         return;

      // Arguments in order: qualified type, WSDL name, base, version name, property list, method
      // list.
      String createCall = "CreateManagedType(";
      createCall += qq(obj.getQualifiedEvdatixType()) + ", ";
      createCall += qq(obj.getWsdlName()) + ", ";
      // The roots (and MethodFault) have no base: None, as for a missing privilege.
      createCall += baseqq(obj) + ", ";
      createCall += qq(getPyVmomiVersionName(obj)) + ", ";

      List<String> properties = new ArrayList<>();
      List<String> methods = new ArrayList<>();

      for (Property property : obj.getPropertyList())
      {
         if (!shouldGenerate(property))
            continue;

         // Property tuple: name, type name, version name, flags, privilege.
         properties.add("(" + qq(property.getName()) + ", " +
                              qq(evdatixTypeName(property.getDecl())) + ", " +
                              qq(getPyVmomiVersionName(property)) + ", " +
                              fieldFlags(property.getDecl()) + ", " +
                              privqq(property.getPrivilegeId()) +
                           ")");
      }

      for (Method method : obj.getMethodList())
      {
         if (!shouldGenerate(method))
            continue;

         String methodStr = "(" + qq(method.getName()) + ", ";
         methodStr += qq(method.getWsdlName()) + ", ";
         methodStr += qq(getPyVmomiVersionName(method)) + ", ";

         // Each parameter tuple is followed by a comma, so a single parameter still forms a Python
         // tuple, and zero parameters give an empty tuple.
         methodStr += "(";
         for (Parameter param : method.getParameterList())
         {
            if (!shouldGenerate(param))
               continue;

            methodStr += "(" + qq(param.getName()) + ", " +
                               qq(evdatixTypeName(param.getDecl())) + ", " +
                               qq(getPyVmomiVersionName(param)) + ", " +
                               fieldFlags(param.getDecl()) + ", " +
                               privqq(param.getPrivilegeId()) +
                            "),";
         }
         methodStr += "), ";

         EvdatixDecl methodReturnDecl = method.getReturnDecl();
         EvdatixDecl decl;
         // For a task, when Method.taskReturnDecl() is set, the second slot names the task type.
         // The flags and the third slot still describe the declared return. In every other case
         // both type slots are the same.
         if (method.isTask() && Method.taskReturnDecl() != null)
            decl = Method.taskReturnDecl();
         else
            decl = methodReturnDecl;
         methodStr += "(" + fieldFlags(methodReturnDecl) + ", " +
                              qq(evdatixTypeName(decl)) + ", " +
                              qq(evdatixTypeName(methodReturnDecl)) +
                        "), ";

         methodStr += privqq(method.getPrivilegeId()) + ", ";

         List<DataObject> faults = method.getFaultList();
         // A null or empty fault list gives None. Otherwise each fault is followed by ", ",
         // leaving a trailing comma that Python accepts inside a list.
         if ((faults != null) && (faults.size() > 0)) {
            methodStr += "[";
            for (EvdatixObject fault : faults) {
               methodStr += qq(fault.getQualifiedEvdatixType()) + ", ";
            }
            methodStr += "]";
         } else {
            methodStr += "None";
         }

         methodStr += ")";
         methods.add(methodStr);
      }

      // An empty list is written as None rather than [], and the same holds for methods below.
      if (properties.size() > 0)
         createCall += "[" + join(properties, ", ") + "]";
      else
         createCall += "None";

      createCall += ", ";

      if (methods.size() > 0)
         createCall += "[" + join(methods, ", ") + "]";
      else
         createCall += "None";

      createCall += ")";
      emitLine(createCall);
   }


   private void emitDataObject(DataObject obj)
   {
      if (!shouldGenerate(obj))
         return;

      // Same layout as the managed call, but property tuples have no privilege slot and there is
      // no method list.
      String createCall = "CreateDataType(";
      createCall += qq(obj.getQualifiedEvdatixType()) + ", ";
      createCall += qq(obj.getWsdlName()) + ", ";
      createCall += baseqq(obj) + ", ";
      createCall += qq(getPyVmomiVersionName(obj)) + ", ";

      List<String> properties = new ArrayList<>();

      for (Property property : obj.getPropertyList())
      {
         if (!shouldGenerate(property))
            continue;

         EvdatixDecl decl = property.getDecl();

         properties.add("(" + qq(property.getName()) + ", " +
                              qq(evdatixTypeName(decl)) + ", " +
                              qq(getPyVmomiVersionName(property)) + ", " +
                              fieldFlags(decl) +
                           ")");
      }

      if (properties.size() > 0)
         createCall += "[" + join(properties, ", ") + "]";
      else
         createCall += "None";

      createCall += ")";
      emitLine(createCall);
   }


   /**
    * Flags are always joined in the order link, linkable, optional, secret. For example, a link
    * that is optional gives "F_LINK | F_OPTIONAL", and a declaration with no flags gives "0".
    */
   private String fieldFlags(EvdatixDecl decl)
   {
      // several could apply
      List<String> flags = new ArrayList<>();
      if (decl.isLink())
         flags.add("F_LINK");
      if (decl.isLinkable())
         flags.add("F_LINKABLE");
      if (decl.isOptional())
         flags.add("F_OPTIONAL");
      if (decl.isSecret())
         flags.add("F_SECRET");

      String result = join(flags, " | ");

      return result.isEmpty() ? "0" : result;
   }


   private void emitEnum(emitters.model.Enum obj)
   {
      if (!shouldGenerate(obj))
         return;

      // Unlike properties, the value list is always written as a list, so an enum with no values
      // gives "[]".
      String createCall = "CreateEnumType(";
      createCall += qq(obj.getQualifiedEvdatixType()) + ", ";
      createCall += qq(obj.getWsdlName()) + ", ";
      createCall += qq(getPyVmomiVersionName(obj)) + ", ";
      List<String> values = new ArrayList<>();
      for (String value : obj.getValueList())
      {
         values.add(qq(value));
      }

      createCall += "[" + join(values, ", ") + "])";
      emitLine(createCall);
   }


   /**
    * For example, an INT array gives "int[]". Object types use their qualified EVDATIX name, and
    * only the data case falls back to evdatix.DataObject.
    */
   public static String evdatixTypeName(EvdatixDecl decl)
   {
      String typeName;

      switch (decl.getTypeId()) {
      case BOOLEAN:
         typeName = "boolean";
         break;
      case BYTE:
         typeName = "byte";
         break;
      case SHORT:
         typeName = "short";
         break;
      case INT:
         typeName = "int";
         break;
      case LONG:
         typeName = "long";
         break;
      case FLOAT:
         typeName = "float";
         break;
      case DOUBLE:
         typeName = "double";
         break;
      case STRING:
         typeName = "string";
         break;
      case DATETIME:
         typeName = "evdatix.DateTime";
         break;
      case TYPENAME:
         typeName = "evdatix.TypeName";
         break;
      case METHODNAME:
         typeName = "evdatix.MethodName";
         break;
      case PROPPATH:
         typeName = "evdatix.PropertyPath";
         break;
      case URI:
         typeName = "evdatix.URI";
         break;
      case BINARY:
         typeName = "evdatix.Binary";
         break;
      case ANY:
         typeName = "anyType";
         break;
      case VOID:
         typeName = "void";
         break;
      case ENUM:
      case MANAGED:
      case DATA:
         // If we have the object, use the real name
         EvdatixObject obj = decl.getObject();
         // The array suffix is added after this fallback, so a data array without its object gives
         // "evdatix.DataObject[]".
         if (obj != null) {
            typeName = obj.getQualifiedEvdatixType();
         } else {
            // Without the object, default to the base class.
            if (decl.isData())
               typeName = "evdatix.DataObject";
            else
               typeName = "evdatix.ManagedObject";
         }
         break;
      default:
         throw new RuntimeException("Unexpected object type");
      }

      if (decl.isArray())
         typeName += "[]";

      return typeName;
   }


   /**
    * Milestone versions are never written, and feature versions only for the "vsan" namespace.
    * Every other kind is written.
    */
   private static boolean shouldEmit(Version version)
   {
      switch (version.getKind()) {
      case MILESTONE:
         return false;
      case FEATURE:
         if (version.getNamespace().equals("vsan")) {
            return true;
         }
         return false;
      default:
         return true;
      }
   }

   /**
    * A milestone or feature version that is a SyntheticVersion is replaced by its meta version's
    * dev version. Any other version, including a non-synthetic milestone or feature version, keeps
    * its own name.
    */
   private static String getPyVmomiVersionName(Entity entity)
   {
      Version version = entity.getVersion();
      switch (version.getKind()) {
      case MILESTONE:
      case FEATURE:
         if (version instanceof SyntheticVersion syntheticVersion) {
            version = syntheticVersion.getMetaVersion().getDevVersion();
         }
         break;
      default:
         break;
      }
      return version.getEvdatixName();
   }


   // Private fields.
   private final String _filename;

   /**
    * Output file names for which emitObjects skips the maturity alias section.
    */
   static final Set<String> sNonMaturityDefs = new HashSet<String>(
      Arrays.asList(new String[] {
         "_typename_core.py",
         "_typename_query.py",
         "_typename_hostd.py",
      }));
}
