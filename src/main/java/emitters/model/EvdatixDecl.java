/*
 * Describes the type of a declared value: a TypeId, an optional referenced EvdatixObject, and a
 * set of flags such as optional, array or one collection kind. The constructor checks that an
 * object reference is present when the type calls for one and absent otherwise. The setters add
 * flags and reject repeats, and the is-methods read them back. enqueDigestDefiniton feeds the
 * flags, the type id and the object reference into a Version digest, using short ids that the two
 * enums derive from declaration order. getCoreType maps a handful of Java class names to fresh
 * declarations.
 */
package emitters.model;

import java.util.EnumSet;
import java.util.Set;

import evdatix.Any;
import evdatix.Binary;
import evdatix.DateTime;
import evdatix.MethodName;
import evdatix.PropertyPath;
import evdatix.TypeName;
import evdatix.URI;

public class EvdatixDecl {

   /**
    * Declares a type with no object reference, so it throws for ENUM and DATA.
    */
   public EvdatixDecl(TypeId typeId) {
      this(typeId, null);
   }

   public EvdatixDecl(TypeId typeId, EvdatixObject obj) {
      _typeId = typeId;
      _object = obj;

      // Unless the type is managed, enum and data types require an object
      // reference and all other types must not have one
      if (!isManaged()) {
         // For example, new EvdatixDecl(TypeId.STRING, obj) throws, and so does new
         // EvdatixDecl(TypeId.DATA, null); MANAGED accepts either.
         boolean hasObject = isEnum() || isData();
         if ((hasObject && _object == null) || (!hasObject && _object != null)) {
            throw new RuntimeException("Invalid type specification");
         }
      }
   }

   public void setOptional() {
      setFlag(TypeFlag.OPTIONAL);
   }

   // makes type an array - marks the type with '[]'
   public void setArray() {
      setFlag(TypeFlag.ARRAY);
   }

   // value is internal only
   public void setInternal() {
      setFlag(TypeFlag.INTERNAL);
   }

   // value is de-duplicated
   public void setDeduplicated() {
      setFlag(TypeFlag.DEDUPLICATED);
   }

   // value is a secret
   public void setSecret() {
      setFlag(TypeFlag.SECRET);
   }

   // value is silent
   public void setSilent() {
      setFlag(TypeFlag.SILENT);
   }

   // value is localizable
   public void setLocalizable() {
      setFlag(TypeFlag.LOCALIZABLE);
   }

   // value is undocumented
   public void setUndocumented() {
      setFlag(TypeFlag.UNDOCUMENTED);
   }

   // value is deprecated
   public void setDeprecated() {
      setFlag(TypeFlag.DEPRECATED);
   }

   // sets link managed object property
   public void setLink() {
      setFlag(TypeFlag.LINK);
   }

   // sets linkable managed object
   public void setLinkable() {
      setFlag(TypeFlag.LINKABLE);
   }

   /**
    * Each plain flag may be set once per declaration; EnumSet.add returns false on a repeat, so
    * calling setSecret twice throws with a message ending in "secret".
    */
   private void setFlag(TypeFlag flag) {
      if (!flags.add(flag)) {
         throw new RuntimeException("Invalid type specification: multiple use of " +
             flag.toString().toLowerCase());
      }
   }

   public void setList() {
      setCollectionFlag(TypeFlag.LIST);
   }

   public void setSet() {
      setCollectionFlag(TypeFlag.SET);
   }

   public void setMap() {
      setCollectionFlag(TypeFlag.MAP);
   }

   /**
    * removeAll returns true when any of LIST, SET or MAP is already present; those flags are then
    * removed and the call throws. A declaration therefore holds at most one collection flag
    * whenever the call succeeds.
    */
   private void setCollectionFlag(TypeFlag flag) {
      if (flags.removeAll(COLLECTION_FLAGS)) {
         throw new RuntimeException("Invalid type specification: multi-use of @list|@set|@map");
      }
      flags.add(flag);
   }

   public TypeId getTypeId() {
      return _typeId;
   }

   public EvdatixObject getObject() {
      return _object;
   }

   public boolean isVoid() { return _typeId == TypeId.VOID; }
   public boolean isBoolean() { return _typeId == TypeId.BOOLEAN; }
   public boolean isString() { return _typeId == TypeId.STRING; }
   public boolean isEnum() { return _typeId == TypeId.ENUM; }
   public boolean isPropPath() { return _typeId == TypeId.PROPPATH; }
   public boolean isManaged() { return _typeId == TypeId.MANAGED; }
   public boolean isData() { return _typeId == TypeId.DATA; }
   public boolean isAny() { return _typeId == TypeId.ANY; }

   public boolean isPrimitive() {
      return _typeId.isPrimitive();
   }

   /**
    * ENUM counts as primitive in TypeId, so enum declarations are values; MANAGED, DATA and ANY
    * become values only when marked as links.
    */
   public boolean isValue() {
      return isPrimitive() || isLink();
   }

   /**
    * A value marked with setArray is not a single value.
    */
   public boolean isSingleValue() {
      return isValue() && !isArray();
   }

   public boolean isOptional() {
      return flags.contains(TypeFlag.OPTIONAL);
   }

   public boolean isDeduplicated() {
      return flags.contains(TypeFlag.DEDUPLICATED);
   }

   public boolean isArray() {
      return flags.contains(TypeFlag.ARRAY);
   }

   public boolean isInternal() {
      return flags.contains(TypeFlag.INTERNAL);
   }

   public boolean isSecret() {
      return flags.contains(TypeFlag.SECRET);
   }

   public boolean isSilent() {
      return flags.contains(TypeFlag.SILENT);
   }

   public boolean isLocalizable() {
      return flags.contains(TypeFlag.LOCALIZABLE);
   }

   public boolean isUndocumented() {
      return flags.contains(TypeFlag.UNDOCUMENTED);
   }

   public boolean isDeprecated() {
      return flags.contains(TypeFlag.DEPRECATED);
   }

   public boolean isLink() {
      return flags.contains(TypeFlag.LINK);
   }

   public boolean isLinkable() {
      return flags.contains(TypeFlag.LINKABLE);
   }

   public boolean isList() {
      return flags.contains(TypeFlag.LIST);
   }

   public boolean isSet() {
      return flags.contains(TypeFlag.SET);
   }

   public boolean isMap() {
      return flags.contains(TypeFlag.MAP);
   }

   /**
    * EnumSet iterates in declaration order, so the digest is the same whatever order the setters
    * were called in; the flags go first, then the type id, then the object reference when present.
    */
   void enqueDigestDefiniton(Version version) {
      for (TypeFlag typeFlag : flags) {
         typeFlag.enqueueDigest(version);
      }
      _typeId.enqueueDigest(version);
      if (_object != null) {
         version.enqueueDigestObjectRef(_object);
      }
   }

   /**
    * Prints on one line without a trailing newline; the caller ends the line.
    */
   void print() {
      System.out.print("Type: " + _typeId);
      if (isOptional()) {
         System.out.print(" @optional");
      }
      if (isArray()) {
         System.out.print(" []");
      }
      if (_object != null) {
         System.out.print(" " + _object.getQualifiedEvdatixType());
      }
   }

   /**
    * Flags a declaration can carry; each one has a short id used only for digests.
    */
   private enum TypeFlag {
      ARRAY,
      LINK,
      LINKABLE,
      OPTIONAL,
      DEDUPLICATED,
      LIST,
      SET,
      MAP,
      SECRET,
      SILENT,
      DEPRECATED,
      LOCALIZABLE,
      INTERNAL,
      UNDOCUMENTED;
      
      static {
         // Ids are the ordinal written in hexadecimal: ARRAY is "0", MAP is "7", UNDOCUMENTED is
         // "d". Reordering or inserting constants changes the ids and so every digest.
         int counter = 0;
         for (TypeFlag typeFlag : EnumSet.allOf(TypeFlag.class)) {
            typeFlag._id = Integer.toString(counter++, 16);
         }
      }
      
      private String _id;
      
      void enqueueDigest(Version version) {
         version.enqueueDigestTypeFlag(_id);
      }
   }

   /**
    * Base kind of a declared type; the constructor argument says whether it counts as primitive.
    */
   public enum TypeId {
      // primitive types
      VOID(true),
      BOOLEAN(true),
      BYTE(true),
      SHORT(true),
      INT(true),
      LONG(true),
      FLOAT(true),
      DOUBLE(true),
      STRING(true),
      DATETIME(true),
      URI(true),
      BINARY(true),
      ENUM(true),

      // special/managed types
      TYPENAME(true),
      PROPPATH(true),
      METHODNAME(true),
      MANAGED(false),  // declaration has a managed object reference
      DATA(false),     // declaration has a data object reference
      ANY(false)       // declaration has 'any'
      ;

      static {
         // Ids are the ordinal written in base BASE (20), one character for each of the 19
         // constants: VOID is "0", URI is "a", ANY is "i". As with TypeFlag, reordering constants
         // changes every digest.
         int counter = 0;
         for (TypeId typeId : EnumSet.allOf(TypeId.class)) {
            typeId._id = Integer.toString(counter++, BASE);
         }
      }

      private TypeId(boolean isPrimitive) {
         _isPrimitive = isPrimitive;
      }

      boolean isPrimitive() {
         return _isPrimitive;
      }

      void enqueueDigest(Version version) {
         version.enqueueDigestTypeId(_id);
      }

      private final boolean _isPrimitive;
      private String _id;
   }

   private TypeId _typeId;
   private EvdatixObject _object;
   /**
    * Starts empty and is filled only through setFlag and setCollectionFlag.
    */
   private EnumSet<TypeFlag> flags = EnumSet.noneOf(TypeFlag.class);

   /**
    * Matches the exact fully qualified class name, so "java.lang.String" gives a STRING
    * declaration, while any other name, including a boxed primitive such as "java.lang.Integer",
    * returns null. Each call builds a new instance, so flags set on the result stay local to it.
    */
   public static EvdatixDecl getCoreType(String className) {
      if (className.equals(StringClassName)) {
         return new EvdatixDecl(TypeId.STRING);
      }
      else if (className.equals(DateTimeClassName)) {
         return new EvdatixDecl(TypeId.DATETIME);
      }
      else if (className.equals(TypeNameClassName)) {
         return new EvdatixDecl(TypeId.TYPENAME);
      }
      else if (className.equals(MethodNameClassName)) {
         return new EvdatixDecl(TypeId.METHODNAME);
      }
      else if (className.equals(PropPathClassName)) {
         return new EvdatixDecl(TypeId.PROPPATH);
      }
      else if (className.equals(AnyClassName)) {
         return new EvdatixDecl(TypeId.ANY);
      }
      else if (className.equals(UriClassName)) {
         return new EvdatixDecl(TypeId.URI);
      }
      else if (className.equals(BinaryClassName)) {
         return new EvdatixDecl(TypeId.BINARY);
      }
      else {
         return null;
      }
   }

   /**
    * Radix for TypeId digest ids; with 19 constants every id is one character.
    */
   private static final int BASE = 20;

   /**
    * Used by setCollectionFlag to detect an earlier collection flag.
    */
   private static final Set<TypeFlag> COLLECTION_FLAGS = EnumSet.of(TypeFlag.LIST, TypeFlag.SET, TypeFlag.MAP);

   /**
    * Shared VOID declaration with no flags set.
    */
   public static final EvdatixDecl voidType = new EvdatixDecl(TypeId.VOID);
   public static final String StringClassName = String.class.getName();
   public static final String DateTimeClassName = DateTime.class.getName();
   public static final String TypeNameClassName = TypeName.class.getName();
   public static final String MethodNameClassName = MethodName.class.getName();
   public static final String PropPathClassName = PropertyPath.class.getName();
   public static final String AnyClassName = Any.class.getName();
   public static final String UriClassName = URI.class.getName();
   public static final String BinaryClassName = Binary.class.getName();
}
