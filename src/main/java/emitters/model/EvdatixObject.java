/*
 * Models one declared object, enum or managed type built from a RawObject and its RawVersion,
 * linked to a containing object, a base object and a list of properties. Setup calls such as
 * setContainer, setBaseObject, addProperty and addVersionedBaseObject wire these links, and each
 * records the reverse edge in nested lists or descendant sets. Later queries walk that graph to
 * merge inherited properties, compute the objects an emitter must handle first, and test
 * derivation or use between objects. enqueueDigest then walks the object, its properties and its
 * nested objects in a fixed order to feed its Version digest.
 */
package emitters.model;

import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.model.raw.RawObject;
import emitters.model.raw.RawVersion;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import evdatix.httpMapping;

public abstract class EvdatixObject extends EntityBase implements Comparable<EvdatixObject>, EvdatixApi {

   /**
    * Records one base object whose properties were cloned for a given version by
    * addVersionedBaseObject.
    */
   public static class SuperTypePair {
      public final EvdatixObject object;
      public final Version version;
      SuperTypePair(EvdatixObject obj, Version ver) {
         object = obj;
         version = ver;
      }
   }

   public enum Kind {
      DataObject,
      Enum,
      ManagedObject
   }

   /**
    * Kind reported by subclasses; an Enum kind changes where usesEnumOrNested starts its search.
    */
   public abstract Kind getKind();

   /**
    * Declarations referenced by this object; getDependencies reads their object references,
    * passing wantFaults through unchanged.
    */
   public abstract Collection<EvdatixDecl> getReferencedDecls(boolean wantFaults);

   /**
    * Only fault objects get an HTTP mapping, otherwise it stays null. Without a raw version, the
    * version stays null until setVersion is called.
    */
   protected EvdatixObject(
      RawObject rawObject,
      RawVersion rawVersion) {
      super(rawObject.getName(), null, rawObject.getComment(), rawObject.getDocSupplier());
      _source = rawObject.getSource();
      _package = rawObject.getPackage();
      _namespace = EvdatixEmitter.getNamespace(_package);
      _wsdlName = rawObject.getWsdlName();
      _jsonName = rawObject.getJsonName();
      _isFault = rawObject.isFault();
      if (_isFault) {
         _httpMapping = rawObject.getHttpMapping();
      }
      _isUndocumented = rawObject.isUndocumented();
      _isDeprecated = rawObject.isDeprecated();
      if (rawVersion != null) {
         _version = rawVersion.getVersion();
         _metaVersion = rawVersion.getMetaVersion();
      }
      _isInternal = rawObject.isInternal();
      _internalBefore = rawObject.internalBefore();
   }

   /**
    * Also appends this object to the container's nested list, so calling it twice lists the object
    * twice.
    */
   public void setContainer(EvdatixObject container) {
      _container = container;
      container._nestedList.add(this);
   }

   /**
    * A null base just clears the link. Otherwise the base records this object as a descendant, and
    * an official object deriving from an internal base is reported but still linked.
    */
   public void setBaseObject(EvdatixObject base) {
      _base = base;
      if (_base != null) {
         _base._descendents.add(this);

         if (!isInternal() && _base.isInternal()) {
            Versions.reportVisibilityViolation("Conflicting visibility between official " + getEvdatixName() +
                                              " and its base internal " + _base.getEvdatixName());
         }
      }
   }

   /**
    * Replaces the nested list outright; objects registered earlier through setContainer remain
    * only if they are in the new list.
    */
   public void setNestedList(List<EvdatixObject> nestedList) {
      _nestedList = nestedList;
   }

   public void setVersion(Version version) {
      _version = version;
   }

   public void setCustomName2(String name) {
      if (_customName2 != null) {
         throw new RuntimeException(getFullClassName() + ": already aliased to " + _customName2);
      }
      _customName2 = name;
   }

   /**
    * The digest list exists only after the first addSkippedProperty; from then on, non-DISABLED
    * properties are appended to it as well.
    */
   public void addProperty(Property property) {
      _propertyList.add(property);
      if (property.getVersion().getKind() != Version.Kind.DISABLED && _propertyListDigest != null) {
         _propertyListDigest.add(property);
      }
   }

   /**
    * On the first skipped property, the digest list is seeded with a copy of every property added
    * so far, of any kind. The digest therefore keeps declaration order, with skipped properties in
    * place.
    */
   public void addSkippedProperty(Property property) {
      if (_propertyListDigest == null) {
         _propertyListDigest = new ArrayList<>(_propertyList);
      }
      _propertyListDigest.add(property);
   }

   /**
    * Base lists are built first. Each object's lists are computed once and cached, so properties
    * added afterwards never reach the enabled lists.
    */
   public void setupEnabledLists() {
      if (_base != null) {
         _base.setupEnabledLists();
      }
      if (_enabledPropertyList == null) {
         _enabledPropertyList = filterOutDisabledProperties(_propertyList);
         _enabledPropertyOverrideList = filterOutDisabledProperties(_propertyOverrideList);
      }
   }

   private List<Property> filterOutDisabledProperties(List<Property> list) {
      List<Property> result = new ArrayList<>();
      for (Property property : list) {
         if (property.getVersion().getKind() != Version.Kind.DISABLED) {
            result.add(property);
         }
      }
      return result;
   }

   /**
    * Returns false and records nothing when the base has no properties. Same-named own properties
    * move to the override list. For example, own [a, b] and base [b, c] leave own [a] and
    * overrides [b, c']. Here c' is a clone of c for forVersion, made only when
    * Versions.isAncestor(forVersion, c's version) holds.
    */
   public boolean addVersionedBaseObject(EvdatixObject base, Version forVersion) {

      // Nothing to do if the base has no properties
      if (!base.hasProperties()) {
         return false;
      }

      if (_versionedSuperTypePairs == null) {
         _versionedSuperTypePairs = new ArrayList<>();
      }
      _versionedSuperTypePairs.add(new SuperTypePair(base, forVersion));

      // Move overridden properties to the override list and clone the
      // remaining base properties for the given version
      for (Property prop : base._propertyList) {
         boolean existing = false;
         for (int pi = 0; pi < _propertyList.size(); pi++) {
            Property existingProp = _propertyList.get(pi);
            if (prop.getName().equals(existingProp.getName())) {
               _propertyOverrideList.add(existingProp);
               _propertyList.remove(pi);
               existing = true;
               break;
            }
         }

         if (!existing && Versions.isAncestor(forVersion, prop.getVersion())) {
            Property clone = null;
            // Only ManagedProperty and DataProperty can be cloned; any other subclass throws.
            if (prop instanceof ManagedProperty) {
               clone = new ManagedProperty((ManagedProperty) prop, forVersion);
            } else if (prop instanceof DataProperty) {
               clone = new DataProperty((DataProperty) prop, forVersion);
            } else { 
               throw new RuntimeException("Unknown property type: " + prop.getClass().getName());
            }
            _propertyOverrideList.add(clone);
         }
      }

      return true;
   }

   public String getSource() {
      return _source;
   }

   public String getClassName() {
      return getName();
   }

   public String getPackage() {
      return _package;
   }

   public String getNamespace() {
      return _namespace;
   }

   @Override
   public String getEvdatixName() {
      return getQualifiedEvdatixType();
   }

   @Override
   public String getWsdlName() {
      return _wsdlName;
   }

   public String getJsonName() {
      return _jsonName;
   }

   public boolean isFault() {
      return _isFault;
   }

   public httpMapping.Status getHttpMapping() {
      return _httpMapping;
   }

   @Override
   public boolean isUndocumented() {
      return _isUndocumented;
   }

   public boolean isDeprecated() {
      return _isDeprecated;
   }

   @Override
   public Version getVersion() {
      return _version;
   }

   public MetaVersion getMetaVersion() {
      return _metaVersion;
   }

   @Override
   public boolean isInternal() {
      return _isInternal;
   }

   @Override
   public Version getInternalBefore() {
      return _internalBefore;
   }

   public EvdatixObject getContainer() {
      return _container;
   }

   public EvdatixObject getBaseObject() {
      return _base;
   }

   /**
    * Lists ancestors root first, excluding this object: for C extends B extends A it returns [A,
    * B].
    */
   public List<EvdatixObject> getBaseObjectList() {
      List<EvdatixObject> list = new ArrayList<>();
      EvdatixObject base = _base;
      while (base != null) {
         list.add(0, base);
         base = base._base;
      }
      return list;
   }

   public Set<EvdatixObject> getDescendents() {
      return _descendents;
   }

   public Collection<EvdatixObject> getNestedList() {
      return _nestedList;
   }

   /**
    * Outermost container first: for Outer.Mid.Inner it returns [Outer, Mid], and for a top-level
    * object it returns an empty list.
    */
   public List<String> getContainerNameList() {
      List<String> list = new ArrayList<>();
      if (_container != null) {
         list.addAll(_container.getContainerNameList());
         list.add(_container.getName());
      }
      return list;
   }

   /**
    * Container names are joined with dots, so Inner nested in Outer gives "Outer.Inner".
    */
   public String getFullClassName() {
      return (_container == null)
         ? getName()
         : EvdatixEmitter.join(getContainerNameList(), ".") + "." + getName();
   }

   public String getCustomName2() {
      return _customName2;
   }

   public EvdatixObject getRootContainer() {
      EvdatixObject cont = this;
      while (cont.getContainer() != null) {
         cont = cont.getContainer();
      }
      return cont;
   }

   // Returns type name as it is declared in EVDATIX descriptor
   public String getQualifiedEvdatixType() {
      // An empty package yields just the full class name, for example "Outer.Inner"; otherwise the
      // result is "pkg.Outer.Inner".
      return _package.isEmpty()
         ? getFullClassName()
         : _package + "." + getFullClassName();
   }

   public boolean hasProperties() {
      return !_propertyList.isEmpty();
   }

   public int getPropertiesCount() {
      return _propertyList.size();
   }

   public List<Property> getPropertyList() {
      return _propertyList;
   }

   // Field list of super classes+fields of this object
   public List<Property> getFullPropertyList() {

      // Without a base, the internal list itself is returned, so changes to the result change this
      // object.
      if (_base == null) {
         return _propertyList;
      }

      // The base list is built recursively, so overrides lower in the chain are already applied.
      List<Property> properties = new ArrayList<>(_base.getFullPropertyList());

      // INVARIANT: base properties size = pos of the first new property
      // in properties list
      int baseSize = properties.size();

      // Merge _propertyList with the base
      for (Property myProp : _propertyList) {
         boolean found = false;
         // See if myProp overrides some property in the base
         for (int i = 0; i < baseSize; i++) {
            Property baseProp = properties.get(i);
            // If so, simply replace it
            if (baseProp.getName().equals(myProp.getName())) {
               properties.set(i, myProp);
               found = true;
               break;
            }
         }

         // If myProp does not override anything in the base
         // simply add it to the list
         if (! found) {
            properties.add(myProp);
         }
      }

      return properties;
   }

   /**
    * Fresh list of own properties followed by override properties.
    */
   public List<Property> getPropertyListWithOverrides() {
      List<Property> properties = new ArrayList<>(_propertyList);
      properties.addAll(_propertyOverrideList);
      return properties;
   }

   /**
    * Null until addVersionedBaseObject first returns true.
    */
   public List<SuperTypePair> getVersionedSuperTypes() {
      return _versionedSuperTypePairs;
   }

   // hard dependencies: base, nested objects and enumerations referenced
   public Set<EvdatixObject> getHardDependencies() {
      return getDependencies(true, false, false, false);
   }

   // soft dependencies: referenced top level objects other than enumerations
   public Set<EvdatixObject> getSoftDependencies() {
      return getDependencies(false, true, false, false);
   }

   /**
    * Hard and soft dependencies, plus those reached through fault declarations.
    */
   public Set<EvdatixObject> getAllDependencies() {
      return getDependencies(true, true, true, false);
   }


   // Treats all nested objects as top level, so the result contains the
   // nested objects that the object depends on, as well as the top level objects
   public Set<EvdatixObject> getAllAsToplevelDependencies(boolean wantFaults) {
      return getDependencies(true, true, wantFaults, true);
   }

   /**
    * Faults require soft dependencies and nestedAsToplevel requires hard ones; otherwise the call
    * throws.
    */
   private Set<EvdatixObject> getDependencies(
       boolean wantHard, boolean wantSoft, boolean wantFaults, boolean nestedAsToplevel) {
      if (wantFaults && !wantSoft) {
         throw new RuntimeException("Cannot get faults without soft dependencies.");
      }
      if (nestedAsToplevel && !wantHard) {
         throw new RuntimeException("Cannot get nested as toplevel without hard dependencies.");
      }
      Set<EvdatixObject> dependSet = new HashSet<>();
      Set<EvdatixObject> hardDependSet = new HashSet<>();
      // base
      if (wantHard && _base != null) {
         hardDependSet.add(_base);
      }
      // referenced objects
      for (EvdatixDecl decl : getReferencedDecls(wantFaults)) {
         // Self references are ignored. A nested target or an enum counts as hard, and any other
         // top-level target counts as soft. Hard candidates are collected even when not wanted,
         // then left unused below.
         EvdatixObject obj = decl.getObject();
         if (obj != null && obj != this) {
            if (obj._container != null) {
               hardDependSet.add(obj);
            }
            else if (decl.isEnum()) {
               hardDependSet.add(obj);
            }
            else if (wantSoft) {
               dependSet.add(obj);
            }
         }
      }
      // With nestedAsToplevel, nested targets stay as they are. Otherwise each hard target,
      // including a nested base, is replaced by its outermost container, so a reference to
      // Outer.Inner yields Outer.
      if (nestedAsToplevel) {
         dependSet.addAll(hardDependSet);
      }
      else if (wantHard) {
         for (EvdatixObject obj : hardDependSet) {
            while (obj._container != null) {
               obj = obj._container;
            }
            dependSet.add(obj);
         }
      }
      // nested
      for (EvdatixObject nestedObj : _nestedList) {
         // Nested objects contribute their own dependencies with the same options.
         dependSet.addAll(nestedObj.getDependencies(wantHard, wantSoft, wantFaults, nestedAsToplevel));
      }
      // Drops this object when a nested object's dependencies led back to it.
      dependSet.remove(this);
      return dependSet;
   }

   /**
    * Strict: walks only the base chain, so an object never derives from itself.
    */
   public boolean derivesFrom(EvdatixObject other) {
      EvdatixObject base = getBaseObject();
      while (base != null) {
         if (base == other) {
            return true;
         }
         base = base.getBaseObject();
      }
      return false;
   }

   /**
    * Breadth-first over other and its nested objects at any depth; true when this object's base
    * chain reaches any of them.
    */
   public boolean derivesFromWithNested(EvdatixObject other) {
      ArrayDeque<EvdatixObject> queue = new ArrayDeque<>();
      queue.add(other);
      while (!queue.isEmpty()) {
         EvdatixObject obj = queue.remove();
         if (derivesFrom(obj)) {
            return true;
         }
         queue.addAll(obj.getNestedList());
      }
      return false;
   }

   /**
    * Starts from other itself only when it is an enum, otherwise from its nested objects, and
    * searches nested objects at any depth. It matches when one of this object's own properties,
    * not inherited ones, declares exactly one of those objects.
    */
   private boolean usesEnumOrNested(EvdatixObject other) {
      ArrayDeque<EvdatixObject> queue = new ArrayDeque<>();
      if (other.getKind() == Kind.Enum) {
         queue.add(other);
      }
      else {
         queue.addAll(other.getNestedList());
      }
      while (!queue.isEmpty()) {
         EvdatixObject obj = queue.remove();
         for (Property prop : getPropertyList()) {
            if (prop.getDecl().getObject() == obj) {
               return true;
            }
         }
         queue.addAll(obj.getNestedList());
      }
      return false;
   }

   /**
    * Checks this object and all its nested objects. Each one qualifies when it derives from other
    * or one of other's nested objects, or uses other as usesEnumOrNested defines.
    */
   public boolean dependsOn(EvdatixObject other) {
      ArrayDeque<EvdatixObject> queue = new ArrayDeque<>();
      queue.add(this);
      while (!queue.isEmpty()) {
         EvdatixObject obj = queue.remove();
         if (obj.derivesFromWithNested(other) || obj.usesEnumOrNested(other)) {
            return true;
         }
         queue.addAll(obj.getNestedList());
      }
      return false;
   }

   /**
    * Orders by qualified type name, for example "a.B" before "a.C", so sorted output does not
    * depend on creation order.
    */
   @Override public int compareTo(EvdatixObject obj) {
      return getQualifiedEvdatixType().compareTo(obj.getQualifiedEvdatixType());
   }

   /**
    * Feeds the version digest in a fixed order: the object, then its base unless the base's WSDL
    * name is "DynamicData", then its properties, then overrides, then nested objects recursively.
    * The properties come from the digest list when any were skipped. Changing this order changes
    * the digest.
    */
   public void enqueueDigest() {
      _version.enqueueDigestObject(this);
      if (_base != null && !_base._wsdlName.equals("DynamicData")) {
         _version.enqueueDigestBaseObject(_base);
      }
      List<Property> properties = _propertyListDigest != null ? _propertyListDigest : _propertyList;
      for (Property property : properties) {
         property.enqueueDigest(this);
      }
      for (Property property : _propertyOverrideList) {
         property.enqueueDigest(this);
      }
      for (EvdatixObject object : _nestedList) {
         object.enqueueDigest();
      }
   }

   /**
    * Debug dump to standard output; the enabled and digest sections stay empty until those lists
    * exist.
    */
   public void print() {
      System.out.println();
      System.out.println("=== " + getKind() + " " + getQualifiedEvdatixType());
      System.out.print("Defined at: ");
      SourcePos sourcePos = getSourcePos();
      if (sourcePos != null) {
         System.out.println(sourcePos.absoluteName + " line " + sourcePos.line + " column " + sourcePos.column);
      }
      else {
         System.out.println("unknown");
      }
      System.out.println("Name: " + getName());
      System.out.println("Package: " + _package);
      System.out.println("Namespace: " + _namespace);
      System.out.println("Wsdl name: " + (_wsdlName != null ? _wsdlName : "None"));
      System.out.println("Is deprecated: " + _isDeprecated);
      System.out.println("Is undocumented: " + _isUndocumented);
      System.out.println("Is fault: " + _isFault);
      System.out.println("Version: " + (_version != null ? _version.getEvdatixName() : "None"));
      System.out.println("Is internal: " + _isInternal);
      System.out.println("Internal before: " + (_internalBefore != null ? _internalBefore.getEvdatixName() : "None"));
      System.out.println("Container: " + (_container != null ? _container.getQualifiedEvdatixType() : "None"));
      System.out.println("Base: " + (_base != null ? _base.getQualifiedEvdatixType() : "None"));
      System.out.print("Nested list:");
      for (EvdatixObject nested : _nestedList) {
         System.out.print(" " + nested.getQualifiedEvdatixType());
      }
      System.out.println();
      System.out.println("Properties:");
      for (Property property : _propertyList) {
         property.print(indent);
         System.out.println();
      }
      System.out.println("Override properties:");
      for (Property property : _propertyOverrideList) {
         property.print(indent);
         System.out.println();
      }
      System.out.println("Enabled properties:");
      if (_enabledPropertyList != null) {
         for (Property property : _enabledPropertyList) {
            property.print(indent);
            System.out.println();
         }
      }
      System.out.println("Enabled override properties:");
      if (_enabledPropertyOverrideList != null) {
         for (Property property : _enabledPropertyOverrideList) {
            property.print(indent);
            System.out.println();
         }
      }
      System.out.println("Digest properties:");
      if (_propertyListDigest != null) {
         for (Property property : _propertyListDigest) {
            property.print(indent);
            System.out.println();
         }
      }
   }

   final String _source;
   protected final String _package;
   protected final String _namespace;
   protected final String _wsdlName;
   private final String _jsonName;
   protected final boolean _isFault;
   protected final boolean _isUndocumented;
   protected final boolean _isDeprecated;
   protected Version _version;
   protected MetaVersion _metaVersion;
   protected final boolean _isInternal;
   protected final Version _internalBefore;
   protected EvdatixObject _container;
   protected EvdatixObject _base;
   /**
    * Filled by setBaseObject of the derived objects.
    */
   protected Set<EvdatixObject> _descendents = new HashSet<>();
   private List<SuperTypePair> _versionedSuperTypePairs = null;
   private List<EvdatixObject> _nestedList = new ArrayList<>();
   protected final List<Property> _propertyList = new ArrayList<>();
   protected final List<Property> _propertyOverrideList = new ArrayList<>();
   /**
    * Null until setupEnabledLists runs for this object.
    */
   private List<Property> _enabledPropertyList;
   private List<Property> _enabledPropertyOverrideList;
   protected httpMapping.Status _httpMapping;
   private String _customName2;
   /**
    * Null until addSkippedProperty; once set, enqueueDigest uses it in place of _propertyList.
    */
   public List<Property> _propertyListDigest;
   static final String indent = "   ";
   static final String doubleIndent = "      ";
}
