/*
 * Writes Java source files that describe an API model, once for each flavor named in the options.
 * For each flavor, emitObjects sets the output folder, filter, baseline flag and an empty version
 * set, then writes one file per top-level object that passes the filter: data objects become
 * classes, managed objects become interfaces, and enums stay enums, with nested objects written
 * inside their parent. Annotations are built as strings and written through the inherited
 * emitLine/emitPartial helpers. While the object-level annotation helper runs, it also records the
 * version it annotates, and emitVersions later reads that set to write package-info files and
 * version annotation types. The per-flavor fields are read by every emit helper, so those helpers
 * only give correct output while emitObjects is running.
 */
package emitters.generators.evdatix;

import emitters.ApiFilter;
import emitters.ObjectRegistry;
import emitters.Services;
import emitters.Utils;
import emitters.EvdatixEmitter;
import emitters.model.DataObject;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.Version;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import evdatix.dynamic;
import evdatix.internal;
import evdatix.internalBefore;
import evdatix.link;
import evdatix.linkable;
import evdatix.localizable;
import evdatix.map;
import evdatix.optional;
import evdatix.privilege;
import evdatix.readonly;
import evdatix.secret;
import evdatix.service;
import evdatix.sessionSpecific;
import evdatix.set;
import evdatix.silent;
import evdatix.subprivilege;
import evdatix.subprivileges;
import evdatix.supportsManagedObjectsOf;
import evdatix.task;
import evdatix.undocumented;
import evdatix.versionDef;
import evdatix.versionedSupertype;
import evdatix.versionedSupertypes;
import evdatix.wsdlName;

/**
 * Class to emit a tree of source files.
 *
 */
public class SourcesEmitter extends EvdatixEmitter
{
  // 'Config' is a class that holds custom filters and options
  // selected for this emitter
  private class Config
  {
    /**
     * Both known flavors pick the released-APIs filter; they differ only in _isBaseline, which,
     * when true, leaves out every privilege annotation.
     */
    ApiFilter _apiFilter;
    boolean _isBaseline;
    /**
     * The flavor name must match one of the two constants exactly (case-sensitive equals); any
     * other value throws, so a bad option fails in the constructor, before any file is written.
     */
    Config(String flavor)
    {
      if (flavor.equals(BASELINE)) {
        _apiFilter = ApiFilter.getReleasedAPIsFilter();
        _isBaseline = true;
      } else  if (flavor.equals(RELEASED)) {
        _apiFilter = ApiFilter.getReleasedAPIsFilter();
        _isBaseline = false;
      } else {
        throw new RuntimeException("Unknown flavor: \"" + flavor + "\"");
      }
    }
  }

  /**
   * The flavor option is a colon-separated list, e.g. "baseline:released" gives two configs, and a
   * missing option means "released" alone. A repeated flavor name just replaces its map entry. The
   * three registry objects fetched here are the roots that emitHeader leaves out of extends
   * clauses.
   */
  public SourcesEmitter(Map<String, String> options, String folder)
  {
    _originalFolder = folder;
    _folderExt = options.get(FOLDER_EXT);
    String rawFlavorOption = options.get(FLAVOR);
    if (rawFlavorOption == null) {
      rawFlavorOption = RELEASED;
    }
    String[] flavorArray = rawFlavorOption.split(":");
    for (String flavor : flavorArray) {
      _configMap.put(flavor, new Config(flavor));
    }
    _managedObject = ObjectRegistry.getObject(Utils.ManagedObjectClassName);
    _dataObject = ObjectRegistry.getObject(Utils.DataObjectClassName);
    _dynamicData = ObjectRegistry.getObject(Utils.DynamicDataClassName);
  }


  @Override
  public void emitObjects(List<EvdatixObject> objects)
  {
    // The HashMap gives no fixed flavor order. Each flavor writes to its own subfolder, e.g.
    // folder "out", flavor "released" and extension "src" give out/released/src.
    for (Map.Entry<String, Config> entry : _configMap.entrySet()) {
      _folder = _originalFolder + File.separator + entry.getKey();
      if (_folderExt != null) {
        _folder = _folder + File.separator + _folderExt;
      }
      Config config = entry.getValue();
      _filter = config._apiFilter;
      _isBaseline = config._isBaseline;
      // The version set is ordered and de-duplicated by namespace only, so it keeps one entry per
      // namespace; emitVersions expands each entry back out to related versions. It is recreated
      // per flavor so versions seen under one flavor do not carry over.
      _versionSet = new TreeSet<Version>(new Comparator<Version>() {
        @Override
        public int compare(Version lhs, Version rhs)
        {
          return lhs.getNamespace().compareTo(rhs.getNamespace());
        }
      });
      // Only here are objects emitted as top level; nested ones are written inside this same file
      // by emitNestedObjects.
      for (EvdatixObject obj : objects) {
        if (!_filter.shouldEmit(obj)) {
          continue;
        }
        beginFileForObject(obj);
        dispatchEmitObject(obj, true);
        endFile();
      }
      // Must follow the object loop, because _versionSet is filled as a side effect of writing
      // annotations.
      emitVersions();
    }
  }


  private void emitVersions()
  {
    // One package-info file is written per namespace entry, then one file per related version.
    for (Version version : _versionSet) {
      emitPackageInfo(Services.getService(version), version.getNamespace());
      // The versions written are the entry's parents, its children and the entry itself; each one
      // that fails the filter gets no file.
      Set<Version> allVersionsOfNs = version.getAllParents();
      allVersionsOfNs.addAll(version.getAllChildren());
      allVersionsOfNs.add(version);
      for (Version ver : allVersionsOfNs) {
        if (!_filter.shouldEmit(ver)) {
          continue;
        }
        beginFileForVersion(ver);
        emitVersion(ver);
        endFile();
      }
    }
  }


  /**
   * The kind element is written as source text, i.e. the canonical name of versionDef.Kind
   * followed by "." and the constant name.
   */
  private static final String VERSION_KIND_PREFIX = versionDef.Kind.class.getCanonicalName() + ".";
  private static final String VERSION_KIND_FEATURE = VERSION_KIND_PREFIX + versionDef.Kind.FEATURE;
  private static final String VERSION_KIND_MILESTONE = VERSION_KIND_PREFIX + versionDef.Kind.MILESTONE;
  private static final String VERSION_KIND_LTS = VERSION_KIND_PREFIX + versionDef.Kind.LTS;

  /**
   * Any kind outside the three cases reaches the throw after the switch.
   */
  private String getVersionKind(Version version)
  {
    switch (version.getKind()) {
      case FEATURE:
        return VERSION_KIND_FEATURE;
      case MILESTONE:
        return VERSION_KIND_MILESTONE;
      case LTS:
        return VERSION_KIND_LTS;
    }
    throw new RuntimeException("Unsupported version kind: " + version.getEvdatixName());
  }


  /**
   * Writes an annotation type named after the version, carrying a versionDef annotation. Every
   * element line ends with a comma except compatible, which closes the list. Values are quoted
   * without escaping, and a null display name is written as "".
   */
  private void emitVersion(final Version version)
  {
    emitLine("package " + version.getPackage() + ";");
    emitGap();
    emitLine("@" + versionDef.class.getCanonicalName() + "(", INDENT);
    emitLine("id = \"" + version.getSimpleName() + "\",");
    emitLine("kind = " + getVersionKind(version) + ",");
    emitLine("wsdlName = \"" + version.getWireNs() + "\",");
    emitLine("versionId = \"" + version.getPrintableWireId() + "\",");
    emitLine("displayName = \"" + (version.getDisplayName() != null ? version.getDisplayName() : "") + "\",");

    supportsManagedObjectsOf supportedMOs = version.getSupportedMO();
    // The supportedMO element appears only when the version has one, e.g. values A and B give
    // supportedMO = @...supportsManagedObjectsOf({"A","B"}),.
    if (supportedMOs != null) {
      String[] mos = supportedMOs.value();
      List<String> outMOs = new ArrayList<String>();

      emitPartial("supportedMO = ");
      emitPartial(makeAnnotation(supportsManagedObjectsOf.class) + "({");
      for (String mo : mos) {
        outMOs.add("\"" + mo + "\"");
      }
      emitJoin(outMOs, ",");
      emitLine("}),");
    }
    Set<Version> parents = version.getDirectParents();
    // Only direct parents that pass the filter are listed, sorted by their quoted names. The
    // element is written even when empty, since it closes the list that the lines above leave
    // open with a comma.
    TreeSet<String> asStrings = new TreeSet<String>();
    for (Version parent : parents) {
      if (!_filter.shouldEmit(parent)) {
        continue;
      }
      asStrings.add("\"" + parent.getEvdatixName() + "\"");
    }
    String compatibleVersions = "{ " + join(asStrings, ", ") + " }";
    emitLine("compatible = " + compatibleVersions);
    emitLine(UNINDENT, ")");
    emitLine("public @interface " + version.getSimpleName() + " {}");
  }


  /**
   * Managed objects become interfaces. Nested types come first, then properties as no-argument
   * methods, then operations.
   */
  private void emitMo(ManagedObject obj, boolean topLevel)
  {
    emitHeader(obj, "interface", "extends", topLevel);
    emitLine("{", INDENT);
    emitNestedObjects(obj);
    emitProperties(obj, true);
    emitMethods(obj);
    emitLine(UNINDENT, "}");
  }

  private void emitMethods(ManagedObject obj)
  {
    // The TreeSet orders methods by WSDL name and holds one method per distinct WSDL name.
    SortedSet<Method> methods = new TreeSet<Method>(new MethodComparator());
    methods.addAll(obj.getMethodList());
    for (Method meth : methods) {
      if (!_filter.shouldEmit(meth)) {
        continue;
      }
      emitGap();
      emitAnnotations(meth);
      emitPartial(evdatixTypeName(meth.getReturnDecl()));
      List<Parameter> params = meth.getParameterList();
      String methodHeader = " " + meth.getName() + "(";
      // With parameters, the header ends its line so each parameter sits on its own
      // double-indented line; with none, ")" follows on the same line, e.g. "void refresh()".
      if (params.size() != 0) {
        emitLine(methodHeader);
      } else {
        emitPartial(methodHeader);
      }
      indent();
      indent();
      // needComma becomes true only after a parameter is actually written, so a filtered parameter
      // never leaves a stray comma. For example, with a, b and c where b is filtered out, the
      // output is "a," then "c".
      boolean needComma = false;
      for (Parameter param : meth.getParameterList()) {
        if (!_filter.shouldEmit(param)) {
          continue;
        }
        if (needComma) {
          emitLine(",");
        }
        emitAnnotations(param);
        emitPartial(evdatixTypeName(param.getDecl()));  // type
        emitPartial(" ");
        emitPartial(param.getName());
        needComma = true;
      }
      // This closes the parameter list. Any throws clause and the final ";" go on the following
      // line, still inside the double indent that the two unindent calls later undo.
      emitLine(")");
      ArrayList<String> faults = new ArrayList<String>();
      for (EvdatixObject fault : meth.getFaultList()) {
        if (!_filter.shouldEmit(fault)) {
          continue;
        }
        // Faults are listed by qualified type name and joined with ", ", e.g. "throws p.A, p.B".
        faults.add(fault.getQualifiedEvdatixType());
      }
      if (faults.size() != 0) {
        emitPartial("throws ");
        emitJoin(faults, ", ");
      }
      emitLine(";");
      unindent();
      unindent();
    }
  }


  /**
   * The value list and the version list are parallel by index. A value with a null version is
   * always written without a version annotation; otherwise the value is skipped when its version
   * fails the filter. Every value ends with a comma, which Java allows after the last enum
   * constant.
   */
  private void emitEnum(emitters.model.Enum obj, boolean topLevel)
  {
    emitHeader(obj, "enum", null, topLevel);
    emitLine("{", INDENT);
    List<Version> vers = obj.getValueVersionList();
    List<String> values = obj.getValueList();
    for (int i = 0; i < values.size(); i++) {
      Version ver = vers.get(i);
      if (ver != null && !_filter.shouldEmit(ver)) {
        continue;
      }
      if (ver != null) {
        emitPartial(makeAnnotation(ver.getEvdatixName()));
        emitPartial(" ");
      }
      emitLine(values.get(i) + ",");
    }
    emitLine(UNINDENT, "}");
  }

  /**
   * Data objects become classes, and their properties become fields.
   */
  private void emitDo(DataObject obj, boolean topLevel)
  {
    emitHeader(obj, "class", "extends", topLevel);
    emitLine("{", INDENT);
    emitNestedObjects(obj);
    emitProperties(obj, false);
    emitLine(UNINDENT, "}");
  }

  private void emitNestedObjects(EvdatixObject obj)
  {
    // Nested objects are sorted by class name and written recursively with topLevel false, which
    // gives them "static public" and no package line.
    SortedSet<EvdatixObject> nestedObjects = new TreeSet<EvdatixObject>(new EvdatixObjectComparator());
    nestedObjects.addAll(obj.getNestedList());
    for (EvdatixObject nested : nestedObjects) {
      if (!_filter.shouldEmit(nested)) {
        continue;
      }
      dispatchEmitObject(nested, false);
    }
  }

  private void emitProperties(EvdatixObject obj, boolean isManaged)
  {
    // Properties keep the model's order. isManaged picks "();" for interface methods and ";" for
    // class fields.
    for (Property prop : obj.getPropertyListWithOverrides()) {
      if (!_filter.shouldEmit(prop)) {
        continue;
      }
      emitGap();
      emitAnnotations(prop);
      emitPartial(evdatixTypeName(prop.getDecl()));
      emitPartial(" " + prop.getName());
      if (isManaged) {
        emitLine("();");
      } else {
        emitLine(";");
      }
    }
  }

  //
  // Below are generic emit helpers for annotations
  //


  private void emitAnnotations(Parameter param)
  {
    // Parameter annotations are written inline before the type, so they are joined with spaces
    // rather than put on separate lines.
    List<String> annotations = new ArrayList<String>();
    if (!_isBaseline) {
      String privilege = param.getPrivilegeId();
      if (privilege != null) {
        addPrivilege(annotations, privilege);
      }
    }
    EvdatixDecl decl = param.getDecl();
    emitAnnotationsEvdatixDecl(annotations, decl);
    // An optional parameter gets its own version annotation as well, right after the flags added
    // from the declaration.
    if (decl.isOptional()) {
      annotations.add(makeAnnotation(param.getVersion().getEvdatixName()));
    }
    // The empty last item makes the join end with a space, e.g. "@evdatix.optional @V " followed
    // directly by the type.
    annotations.add("");  // trailing separator before the parameter type
    emitJoin(annotations, " ");
  }


  private void emitAnnotations(Property prop)
  {
    // Property annotations are written one per line, in this order: privilege, readonly,
    // declaration flags, API flags and version.
    List<String> annotations = new ArrayList<String>();
    if (!_isBaseline) {
      String privilege = prop.getPrivilegeId();
      if (privilege != null) {
        addPrivilege(annotations, privilege);
      }
    }
    if (prop.isReadonly()) {
      annotations.add(makeAnnotation(readonly.class));
    }
    emitAnnotationsEvdatixDecl(annotations, prop.getDecl());
    emitAnnotationsEvdatixApi(annotations, prop);
    emitJoin(annotations, "\n");
  }


  private void emitAnnotations(Method meth)
  {
    List<String> annotations = new ArrayList<String>();
    if (!_isBaseline) {
      String privilege = meth.getPrivilegeId();
      // A method with no privilege ID but with dynamic privileges is written with the privilege
      // "dynamic".
      if (privilege == null && meth.isDynamicPrivs()) {
        privilege = "dynamic";
      }
      if (privilege != null) {
        addPrivilege(annotations, privilege);
      }
      // Each subclass entry becomes one line, e.g. @...subprivilege(className = "X", privilegeId =
      // "P"), inside a block opened with "({" and closed with "})". A subclass whose registry
      // object fails the filter is left out.
      Map<String, String> subPrivs = meth.getSubclassPrivileges();
      if (subPrivs != null && subPrivs.size() != 0) {
        annotations.add("@" + subprivileges.class.getCanonicalName() + "({");
        for (Map.Entry<String, String> entry : subPrivs.entrySet()) {
          EvdatixObject subclass = ObjectRegistry.getObject(entry.getKey());
          if (!_filter.shouldEmit(subclass)) {
            continue;
          }
          String subpriv = "     @" + subprivilege.class.getCanonicalName() + "(";
          subpriv += "className = \"" + entry.getKey() + "\", ";
          subpriv += "privilegeId = \"" + entry.getValue() + "\"";
          subpriv += "),";
          annotations.add(subpriv);
        }
        annotations.add("})");
      }
    }
    String wsdl = meth.getWsdlName();
    // A task's WSDL name is cut at its last "_Task", e.g. "PowerOn_Task" becomes "PowerOn". A name
    // without "_Task" makes lastIndexOf return -1, and substring then throws
    // StringIndexOutOfBoundsException.
    if (meth.isTask()) {
      // strip the _Task suffix
      wsdl = wsdl.substring(0, wsdl.lastIndexOf("_Task"));
    }
    annotations.add(makeParametrizedAnnotation(wsdlName.class, wsdl));
    if (meth.isTask()) {
      annotations.add(makeAnnotation(task.class));
    }
    if (meth.isDeprecated()) {
      // The plain text "Deprecated" produces java.lang's @Deprecated.
      annotations.add(makeAnnotation("Deprecated"));
    }
    emitAnnotationsEvdatixDecl(annotations, meth.getReturnDecl());
    emitAnnotationsEvdatixApi(annotations, meth);
    emitJoin(annotations, "\n");
  }


  /**
   * Type-level annotations are written one per line: dynamic, the versioned supertypes block,
   * wsdlName, API flags with version, then sessionSpecific.
   */
  private void emitAnnotations(EvdatixObject obj, boolean isDynamic)
  {
    List<String> annotations = new ArrayList<String>();
    if (isDynamic) {
      annotations.add(makeAnnotation(dynamic.class));
    }
    List<EvdatixObject.SuperTypePair> superTypes = obj.getVersionedSuperTypes();
    // The block is written whenever the list is non-null; an empty list still gives the "({" and
    // "})" lines.
    if (superTypes != null) {
      annotations.add(makeAnnotation(versionedSupertypes.class) + "({");
      for (EvdatixObject.SuperTypePair pair : superTypes) {
        String superType = "    " + makeAnnotation(versionedSupertype.class) + "(";
        superType += "version = " + pair.version.getEvdatixName() + ".class, ";
        superType += "baseClass = " + pair.object.getQualifiedEvdatixType() + ".class";
        superType += "),";
        annotations.add(superType);
      }
      annotations.add("})");
    }
    annotations.add(makeParametrizedAnnotation(wsdlName.class, obj.getWsdlName()));
    emitAnnotationsEvdatixApi(annotations, obj);
    // The kind check runs first and && short-circuits, so the cast is reached only for managed
    // objects.
    if (obj.getKind() == EvdatixObject.Kind.ManagedObject && ((ManagedObject)obj).isSessionSpecific()) {
      annotations.add(makeAnnotation(sessionSpecific.class));
    }
    emitJoin(annotations, "\n");
  }


  private void addPrivilege(List<String> annotations, String privilegeId)
  {
    annotations.add(makeParametrizedAnnotation(privilege.class, privilegeId));
  }


  /**
   * Adds one marker annotation per declaration flag, in a fixed order: set, map, secret, optional,
   * silent, link, linkable, localizable.
   */
  private void emitAnnotationsEvdatixDecl(final List<String> annotations, final EvdatixDecl decl)
  {
    if (decl.isSet()) {
      annotations.add(makeAnnotation(set.class));
    }
    if (decl.isMap()) {
      annotations.add(makeAnnotation(map.class));
    }
    if (decl.isSecret()) {
      annotations.add(makeAnnotation(secret.class));
    }
    if (decl.isOptional()) {
      annotations.add(makeAnnotation(optional.class));
    }
    if (decl.isSilent()) {
      annotations.add(makeAnnotation(silent.class));
    }
    if (decl.isLink()) {
      annotations.add(makeAnnotation(link.class));
    }
    if (decl.isLinkable()) {
      annotations.add(makeAnnotation(linkable.class));
    }
    if (decl.isLocalizable()) {
      annotations.add(makeAnnotation(localizable.class));
    }
  }


  /**
   * Besides adding internal, internalBefore, undocumented and version annotations, this records
   * the API's version in _versionSet, which is what drives emitVersions. Properties, methods and
   * objects call it, but parameters do not. The version must be non-null, since its name is read
   * directly.
   */
  private void emitAnnotationsEvdatixApi(final List<String> annotations, final EvdatixApi api)
  {
    if (api.isInternal()) {
      annotations.add(makeAnnotation(internal.class));
    }
    Version internalBeforeVersion = api.getInternalBefore();
    if (internalBeforeVersion != null) {
      // internalBefore gets a class literal, not a string, e.g. @evdatix.internalBefore(V.class).
      annotations.add(makeRawParamAnnotation(internalBefore.class, internalBeforeVersion.getEvdatixName() + ".class"));
    }
    if (api.isUndocumented()) {
      annotations.add(makeAnnotation(undocumented.class));
    }
    Version version = api.getVersion();
    annotations.add(makeAnnotation(version.getEvdatixName()));
    _versionSet.add(version);
  }


  private String makeParametrizedAnnotation(Class<?> annotation, final String param)
  {
    // The parameter is placed between quotes as is, with no escaping. For example, wsdlName with
    // "Foo" gives @evdatix.wsdlName("Foo").
    return makeAnnotation(annotation.getCanonicalName() + "(\"" + param + "\")");
  }


  private String makeRawParamAnnotation(Class<?> annotation, final String param)
  {
    // The parameter is written unquoted, which suits class literals.
    return makeAnnotation(annotation.getCanonicalName() + "(" + param + ")");
  }


  /**
   * Used for version names and "Deprecated", where the text is already the annotation name.
   */
  private String makeAnnotation(String text)
  {
    return "@" + text;
  }


  private String makeAnnotation(Class<?> cls)
  {
    return "@" + cls.getCanonicalName();
  }

  /**
   * The path comes from the namespace with dots turned into slashes, e.g. "a.b" becomes
   * a/b/package-info, and beginFile adds the folder and ".java". The service annotation goes
   * before the package line.
   */
  private void emitPackageInfo(final service serviceInfo, final String ns)
  {
    beginFile(ns.replace('.', '/') + "/package-info");
    emitPartial("@" + service.class.getCanonicalName() + "(");
    emitPartial("name=\"" + serviceInfo.name() + "\", ");
    emitPartial("namespace=\"" + serviceInfo.namespace() + "\"");
    emitLine(")");
    emitLine("package " + ns + ";");
    endFile();
  }


  /**
   * Only emitObjects passes true; nested calls pass false. A kind other than the three handled
   * ones throws.
   */
  private void dispatchEmitObject(EvdatixObject obj, boolean topLevel)
  {
    switch(obj.getKind()) {
      case DataObject: emitDo((DataObject) obj, topLevel); break;
      case Enum: emitEnum((emitters.model.Enum) obj, topLevel); break;
      case ManagedObject: emitMo((ManagedObject) obj, topLevel); break;
      default: throw new RuntimeException("Unexpected EvdatixObject Kind");
    }
  }


  /**
   * Maps a declaration's type ID to source text. Enums use their object's qualified type, while
   * managed and data declarations with no object fall back to the root evdatix types. An array
   * declaration appends "[]", e.g. an INT array gives "int[]".
   */
  private String evdatixTypeName(EvdatixDecl decl)
  {
    String typeName = null;
    switch (decl.getTypeId()) {
      case BOOLEAN:  typeName = "boolean"; break;
      case BYTE:     typeName = "byte"; break;
      case SHORT:    typeName = "short"; break;
      case INT:      typeName = "int"; break;
      case LONG:     typeName = "long"; break;
      case FLOAT:    typeName = "float"; break;
      case DOUBLE:   typeName = "double"; break;
      case STRING:   typeName = "String"; break;
      case DATETIME: typeName = "evdatix.DateTime"; break;
      case TYPENAME: typeName = "evdatix.TypeName"; break;
      case METHODNAME:   typeName = "evdatix.MethodName"; break;
      case PROPPATH:   typeName = "evdatix.PropertyPath"; break;
      case URI:   typeName = "evdatix.URI"; break;
      case BINARY:   typeName = "evdatix.Binary"; break;
      case ANY:   typeName = "evdatix.Any"; break;
      case VOID:   typeName = "void"; break;
      case ENUM:
        EvdatixObject enumobj = decl.getObject();
        typeName = enumobj.getQualifiedEvdatixType();
        break;
      case MANAGED:
        EvdatixObject moobj = decl.getObject();
        if (moobj != null) {
          typeName = moobj.getQualifiedEvdatixType();
        } else {
          typeName = evdatix.ManagedObject.class.getCanonicalName();
        }
        break;
      case DATA:
        EvdatixObject obj = decl.getObject();
        if (obj != null) {
          typeName = obj.getQualifiedEvdatixType();
        } else {
          typeName = evdatix.DataObject.class.getCanonicalName();
        }
        break;
      default:
        throw new RuntimeException("Unexpected object type : " + decl.getTypeId());
    }
    if (decl.isArray()) {
      typeName += "[]";
    }
    return typeName;
  }


  /**
   * Top-level objects get a package line and "public"; nested ones get "static public". The
   * extends line is left out when there is no base or the base is one of the three root objects,
   * which are compared by reference.
   */
  private void emitHeader(EvdatixObject obj, String decltype, String inheritance, boolean topLevel)
    {
      String pub = "static public ";
      if (topLevel) {
        emitLine("package " + obj.getPackage() + ";");
        pub = "public ";
      }
      emitGap();
      boolean isDynamic = false;
      if (obj.getKind() == EvdatixObject.Kind.DataObject && ((DataObject)obj).hasDynamicProperties()) {
        isDynamic = true;
      }
      emitAnnotations(obj, isDynamic);
      emitLine(pub + decltype + " " + obj.getName());
      EvdatixObject baseObj = obj.getBaseObject();
      if (baseObj != null && baseObj != _managedObject && baseObj != _dataObject && baseObj != _dynamicData) {
        emitLine("        " + inheritance + " " + obj.getBaseObject().getQualifiedEvdatixType());
      }
    }

  private void beginFileForObject(EvdatixObject obj)
  {
    // Dots in the qualified type become directories, e.g. a.b.Foo is written to
    // <folder>/a/b/Foo.java.
    beginFile(obj.getQualifiedEvdatixType().replace('.', '/'));
  }

  private void beginFileForVersion(Version ver)
  {
    beginFile(ver.getEvdatixName().replace('.', '/'));
  }

  @Override
  protected void beginFile(String filename)
  {
    // _folder is the current flavor's folder, set in emitObjects, so files opened outside that
    // loop would use a stale or null folder.
    super.beginFile(_folder + "/" + filename + ".java");
  }

  /** Helper to emit based on separator string */
  private void emitJoin(List<String> toEmit, String sep)
  {
    // Only a separator of exactly "\n" writes one line per item. Any other separator joins the
    // items onto the current line without ending it.
    if (sep.equals("\n")) {
      for (String item : toEmit) {
        emitLine(item);
      }
    } else {
      String joined = join(toEmit, sep);
      emitPartial(joined);
    }
  }

  /** Private comparator class for sorting nested objects */
  private static class EvdatixObjectComparator implements Comparator<EvdatixObject>
  {
    @Override
    public int compare(EvdatixObject lhs, EvdatixObject rhs)
    {
      // Nested objects are ordered by class name; names that compare equal collapse to one entry
      // in the TreeSet.
      return lhs.getClassName().compareTo(rhs.getClassName());
    }
  }


  /** Private comparator class for sorting methods */
  private static class MethodComparator implements Comparator<Method>
  {
    @Override
    public int compare(Method lhs, Method rhs)
    {
      // Methods are ordered by WSDL name, which is also what makes two methods duplicates in
      // emitMethods.
      return lhs.getWsdlName().compareTo(rhs.getWsdlName());
    }
  }


  /**
   * Maps each flavor name to its config; it is filled only in the constructor.
   */
  private final Map<String, Config> _configMap = new HashMap<String, Config>();
  private final String _originalFolder;
  private final String _folderExt;
  private final EvdatixObject _managedObject;
  private final EvdatixObject _dataObject;
  private final EvdatixObject _dynamicData;
  /**
   * The four fields below hold per-flavor state and are reassigned at the start of each
   * emitObjects iteration.
   */
  private String _folder;
  private ApiFilter _filter;
  private boolean _isBaseline;
  private Set<Version> _versionSet;

  /** Option to override the default output folder extension */
  private static final String FOLDER_EXT = "folder.ext";

  /** Option to compute baseline or released */
  private static final String FLAVOR = "flavor";
  /**
   * Values accepted in the colon-separated flavor option.
   */
  private static final String BASELINE = "baseline";
  private static final String RELEASED = "released";
}
