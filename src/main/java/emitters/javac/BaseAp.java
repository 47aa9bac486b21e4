/*
 * Builds an annotation processor base that turns the root type declarations of a compilation into
 * a model of managed, data and enum objects, checks it, and hands the visible top-level objects to
 * each supplied emitter. processEmitters runs a fixed sequence: register one object per type, link
 * nested types to their containers, sort nested lists, resolve base objects, compute versions,
 * collect properties, methods, parameters and faults with version checks, assign wire names and
 * versioned supertypes, then filter and emit. The element-to-object map, the top-level list and
 * the methods registrar are per-run state that init recreates, together with resets of the global
 * ObjectRegistry and Services. Each later pass reads what earlier passes stored, so the call order
 * in processEmitters must be kept.
 */
package emitters.javac;

import emitters.EmitterFactory;
import emitters.ObjectRegistry;
import emitters.Processor;
import emitters.Services;
import emitters.Utils;
import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.core.MethodsRegistrar;
import emitters.core.SyntaxException;
import emitters.core.EvdatixProcessor;
import emitters.lists.CoreTypes;
import emitters.model.DataObject;
import emitters.model.DataProperty;
import emitters.model.ManagedObject;
import emitters.model.ManagedProperty;
import emitters.model.Method;
import emitters.model.ObjectSourceOrderComparator;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.Version;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixDecl.TypeId;
import emitters.model.EvdatixObject;
import emitters.model.EvdatixObject.Kind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.MirroredTypesException;
import javax.lang.model.type.NoType;
import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.SimpleTypeVisitor8;

import evdatix.constants;
import evdatix.continuous;
import evdatix.cppEnumClass;
import evdatix.data;
import evdatix.dynamic;
import evdatix.event;
import evdatix.internal;
import evdatix.link;
import evdatix.linkable;
import evdatix.managed;
import evdatix.multibody;
import evdatix.privilege;
import evdatix.readonly;
import evdatix.ssoToken;
import evdatix.subprivilege;
import evdatix.subprivileges;
import evdatix.task;
import evdatix.undocumented;
import evdatix.versionedSupertype;
import evdatix.versionedSupertypes;
import evdatix.wsdlName;

/**
 * The wildcard claims every annotation type, so the processor runs in every round whatever
 * annotations the sources carry.
 */
@SupportedAnnotationTypes("*")
abstract public class BaseAp extends AbstractProcessor implements EvdatixProcessor
{
   /**
    * Shared across runs and used only to order each object's nested list by source position.
    */
   private static final ObjectSourceOrderComparator _objectSourceOrderComparator
      = new ObjectSourceOrderComparator();

   /**
    * Version declaration types and annotation types get no object; every pass over root elements
    * calls this first so they are neither created nor looked up. The shouldSkip(Element, boolean)
    * overload further down answers a different question about data fields.
    */
   private boolean shouldSkip(TypeElement el, String fullName)
   {
      return Versions.isVersion(fullName)
         || el.getKind().equals(ElementKind.ANNOTATION_TYPE);
   }

   /**
    * Objects not enclosed in another type and selected for emission; filled by
    * createTopLevelListAndSetContainers, possibly narrowed by filterOutUnwantedTypes, then
    * filtered by target version just before emitting.
    */
   private Collection<EvdatixObject> _topLevelObjects;

   /**
    * A null value marks a type whose name starts with "java." that was looked up and has no
    * object, so later lookups of it return null instead of throwing.
    */
   private Map<TypeElement, EvdatixObject> _objElementMap
      = new HashMap<TypeElement, EvdatixObject>();

   /**
    * Not assigned in this class; read for emit selection, command-line file filtering, wsdlName
    * conflict checks and core-object skipping, so it must be set before processEmitters runs.
    */
   protected Options _options;

   private MethodsRegistrar _methodsRegistrar = new MethodsRegistrar();

   /**
    * Names of the core types: they never enter the top-level list and are unregistered when core
    * objects are to be skipped.
    */
   private final CoreTypes _coreTypes = new CoreTypes();

   /**
    * Clears the global registries and rebuilds every per-run collection, so a processor reused for
    * another run sees no objects, mappings or methods from the previous one; both reset and the
    * framework init end up here.
    */
   public void init()
   {
      Services.reset();
      ObjectRegistry.reset();
      _topLevelObjects = new ArrayList<EvdatixObject>();
      _objElementMap = new HashMap<TypeElement, EvdatixObject>();
      _methodsRegistrar = new MethodsRegistrar();
   }

   /**
    * Resets the task return declaration and all per-run state.
    */
   public void reset()
   {
      // The task return declaration stored by setupTaskType lives in Method, outside what init
      // clears, so it is cleared separately first.
      Method.resetTaskReturnDecl();

      init();
   }

   public void init(ProcessingEnvironment procEnvironment)
   {
      super.init(procEnvironment);
      // Platform must receive the environment before init or any pass runs, since every element
      // walk, type lookup and doc lookup goes through it.
      Platform.init(procEnvironment);

      init();
   }

   private EvdatixObject createObject(TypeElement typeElement)
   {
      boolean isEnum = typeElement.getKind().equals(ElementKind.ENUM);
      boolean isManaged = Tools.isType(typeElement, managed.class)
         || typeElement.getKind().equals(ElementKind.INTERFACE);
      boolean isData = Tools.isType(typeElement, data.class)
         || typeElement.getKind().equals(ElementKind.CLASS);
      // A declaration that qualifies both ways, such as an interface tagged @data or a class
      // tagged @managed, is rejected instead of one model being chosen.
      if (isManaged && isData) {
         throw new Tools.SyntaxException("Type declaration "
            + typeElement.toString()
            + " is both @managed/interface and @data/class/enum"
            + Tools.getDeclarationInfo(typeElement));
      }

      // The raw object and raw version are built before the kind is decided, so every model class
      // receives them the same way.
      RawObject rawObject = new RawObject(typeElement);
      RawVersion rawVersion = RawVersion.create(typeElement);

      if (isManaged) {
         return new ManagedObject(rawObject, rawVersion);
      }

      if (isEnum) {
         boolean isCppEnumClass = Tools.isType(typeElement, cppEnumClass.class);
         boolean isConstants =  Tools.hasTag(typeElement, constants.class);
         return new emitters.model.Enum(rawObject, rawVersion, isCppEnumClass, isConstants);
      }

      if (isData) {
         return new DataObject(rawObject, rawVersion);
      }

      // Reached by a type whose kind is neither interface, enum nor class and that carries neither
      // @managed nor @data.
      throw new Tools.SyntaxException("Type declaration "
         + typeElement.toString()
         + " is neither @managed/interface nor @data/class/enum"
         + Tools.getDeclarationInfo(typeElement));
   }

   /**
    * Creates one object per non-skipped root element and records it twice: in the element map that
    * later passes use, and in the global registry under its qualified name, which the type visitor
    * and name lookups use. Wire-name consistency is checked only once all objects are present,
    * with wsdlName conflict checking switched by the option.
    */
   private void fillObjectRegistry()
   {
      for(TypeElement el : Platform.getRootElements()) {

         String fullName = el.getQualifiedName().toString();
         if (shouldSkip(el, fullName)) {
            continue;
         }

         EvdatixObject evdatixObject = createObject(el);
         _objElementMap.put(el, evdatixObject);

         ObjectRegistry.registerObject(fullName, evdatixObject);
      }

      ObjectRegistry.verifyWireNameConsistency(_options.checkForWsdlNameConflicts);
   }


   /**
    * Looks up a qualified name in the registry and turns a miss into a syntax error that points at
    * typeDecl; setupTaskType and setupDynamicProperties pass null for it.
    */
   private EvdatixObject getObject(String evdatixTypeName, TypeElement typeDecl)
   {
      EvdatixObject result = ObjectRegistry.getObject(evdatixTypeName);
      if (result == null) {
         throw new Tools.SyntaxException("Can't find declaration of class "
            + evdatixTypeName + Tools.getDeclarationInfo(typeDecl));
      }
      return result;
   }

   /**
    * A superclass equal to Utils.ObjectClassName that has no mapped object is resolved by name
    * instead: to the data object root when nukeDynamic is set, otherwise to the dynamic data type.
    * Any other element goes through getObject(TypeElement), which would reject that type.
    */
   private EvdatixObject getObject(TypeElement el, boolean nukeDynamic)
   {
      if (!_objElementMap.containsKey(el)
         && el.getQualifiedName().toString().equals(Utils.ObjectClassName))
      {
         String evdatixTypeName = nukeDynamic
            ? Utils.DataObjectClassName
            : Utils.DynamicDataClassName;
         return getObject(evdatixTypeName, el);
      } else {
         return getObject(el);
      }
   }

   /**
    * Returns the mapped object, or null for a cached library type. An unmapped element is a syntax
    * error unless its name starts with "java.", and Utils.ObjectClassName is an error even though
    * it may match that prefix; an accepted library type is cached as null on first lookup.
    */
   EvdatixObject getObject(TypeElement el)
   {
      if (!_objElementMap.containsKey(el)) {
         String name = el.getQualifiedName().toString();
         if (!name.startsWith("java.")
            || name.equals(Utils.ObjectClassName))
         {
            throw new Tools.SyntaxException("Can't find declaration of class '"
            + name + "'" + Tools.getDeclarationInfo(el));
         }

         // Java library types map to no object
         _objElementMap.put(el, null);
      }
      return _objElementMap.get(el);
   }

   /**
    * Nested types get their enclosing type's object as container; only types not enclosed in a
    * type and accepted by shouldEmit become top-level. Core types are excluded here, so they are
    * never top-level objects.
    */
   private void createTopLevelListAndSetContainers()
   {
      for(TypeElement el : Platform.getRootElements()) {
         String fullName = el.getQualifiedName().toString();
         if (shouldSkip(el, fullName) || _coreTypes.contains(fullName)) {
            continue;
         }

         // Initialize container/nested object relationship
         EvdatixObject obj = getObject(el);
         Element containerDecl = el.getEnclosingElement();
         // A package is not a TypeElement, so a type declared directly in a package takes the
         // top-level branch.
         if (containerDecl != null && containerDecl instanceof TypeElement) {
            EvdatixObject containerObj = getObject((TypeElement) containerDecl);
            obj.setContainer(containerObj);
         } else if (_options.shouldEmit(obj.getSource())) {
            _topLevelObjects.add(obj);
         }
      }
   }

   /**
    * Types.asElement returns null when the superclass mirror has no element, as for the NoType of
    * a type without a superclass, so callers must test for null.
    */
   private TypeElement getSuperclass(TypeElement el)
   {
      return (TypeElement) Platform.getTypeUtils().asElement(el.getSuperclass());
   }

   private TypeElement asElement(TypeMirror mirror)
   {
      return (TypeElement) Platform.getTypeUtils().asElement(mirror);
   }

   /**
    * Sets the base object of each data and managed object; enums are left alone. The data object
    * root has no base, the three dynamic types derive straight from it, and other data classes use
    * their superclass. A managed interface takes its single superinterface, or else the managed
    * object root, except the root itself.
    */
   private void computeBaseClassRelationships(boolean nukeDynamic)
   {
      for(TypeElement el : Platform.getRootElements()) {
         String name = el.getQualifiedName().toString();
         if (shouldSkip(el, name)) {
            continue;
         }

         EvdatixObject obj = getObject(el);
         switch(obj.getKind()) {
            case DataObject: {
               TypeElement base = getSuperclass(el);
               EvdatixObject baseObj;
               if (name.equals(Utils.DataObjectClassName)) {
                  baseObj = null;
               } else if (name.equals(Utils.DynamicDataClassName)
                  || name.equals(Utils.DynamicPropertyClassName)
                  || name.equals(Utils.DynamicArrayClassName))
               {
                  baseObj = getObject(Utils.DataObjectClassName, el);
               } else {
                  // Only a data class whose superclass yields no element reaches this; that is a
                  // plain runtime error, not a syntax error with declaration info.
                  if (base == null) {
                     throw new RuntimeException("Can't find base declaration for"
                     + " <" + name + ">");
                  }
                  baseObj = getObject(base, nukeDynamic);
               }
               obj.setBaseObject(baseObj);
               break;
            }
            case ManagedObject: {
               Collection<? extends TypeMirror> baseTypes = el.getInterfaces();
               // Managed objects model single inheritance, so two or more superinterfaces stop the
               // run.
               if (baseTypes.size() > 1) {
                  throw new RuntimeException(
                     "ManagedObject can't have multiple superinterfaces");
               }
               if (baseTypes.size() == 1) {
                  TypeElement baseMO
                     = asElement(baseTypes.iterator().next());
                  // The base object is the object of the single superinterface
                  obj.setBaseObject(getObject(baseMO));
               } else {
                  if (!name.equals(Utils.ManagedObjectClassName)) {
                     obj.setBaseObject(getObject(Utils.ManagedObjectClassName, el));
                  }
               }
               break;
            }
            default:
         }
      }
   }

   /**
    * Confirms every non-skipped root element maps to a non-null object before versions are
    * computed and members collected, since those passes dereference the objects without checks.
    */
   private void verifyAllTypesHaveAnObject()
   {
      for(TypeElement el : Platform.getRootElements()) {
         String name = el.getQualifiedName().toString();
         if (shouldSkip(el, name)) {
            continue;
         }

         EvdatixObject obj = getObject(el);
         if (obj == null) {
            throw new RuntimeException("Type " + name + " does not have an object");
         }
      }
   }

   private void setupTaskType()
   {
      if (Options.taskTypeName != null) {
         // The lookup fails with a syntax error if the configured name is not registered.
         EvdatixObject taskTypeObj = getObject(Options.taskTypeName, null);
         TypeId taskTypeId;
         switch(taskTypeObj.getKind()) {
            case DataObject:
               taskTypeId = TypeId.DATA;
               break;
            case ManagedObject:
               taskTypeId = TypeId.MANAGED;
               break;
            default:
               throw SyntaxException.at(taskTypeObj,
                  "Task return type %s is not a data or managed type",
                  taskTypeObj.getQualifiedEvdatixType());
         }
         EvdatixDecl taskDecl = new EvdatixDecl(taskTypeId, taskTypeObj);
         Method.setTaskReturnType(taskDecl);
      }
   }

   /**
    * Walks every mapped element, including nested types and library entries cached as null, which
    * are skipped. Data and managed objects are indexed by qualified name into the two maps for the
    * link and subprivilege validators. Types outside the target version contribute no members at
    * all.
    */
   private void collectMethodsAndProperties(
      Map<String, ManagedObject> managedObjects,
      Map<String, DataObject> dataObjects,
      List<DataObject> doWithDynamicProps,
      boolean skipDynamic)
   {
      boolean filterCmdLine = _options.mustFilterCmdLineFiles();
      // HashMap iteration order is unspecified, so methods reach the registrar in no particular
      // order.
      for(TypeElement el : _objElementMap.keySet()) {
         String fullName = el.getQualifiedName().toString();
         if (shouldSkip(el, fullName)) {
            continue;
         }

         EvdatixObject obj = getObject(el);

         if (obj == null) {
            continue; // for example java base objects
         }

         // DynamicData's members are kept wherever it comes from: setupDynamicProperties reads
         // them in every run that flattens dynamic properties.
         if (filterCmdLine && !fullName.equals(Utils.DynamicDataClassName)) {
            // Under command-line filtering, members are collected only for types whose source file
            // path was passed on the command line.
            String filePath = Platform.getSourcePos(obj).absoluteName;
            if (!_options.shouldEmitCmdLineFile(filePath)) {
               continue;
            }
         }

         if (!Versions.includedInTargetVersion(obj)) {
            continue;
         }

         switch(obj.getKind()) {
            case DataObject: {
               DataObject dobj = (DataObject) obj;
               // A @dynamic data object is always marked dynamic; only when dynamic members are
               // being skipped does it get its dynamic property set up and join the list that
               // setupDynamicProperties completes and processEmitters undoes after emitting.
               if (Tools.hasTag(el, dynamic.class)) {
                  dobj.setDynamic();
                  if (skipDynamic) {
                     dobj.setupDynamicProperty();
                     doWithDynamicProps.add(dobj);
                  }
               }
               processDataObject(dobj, el, skipDynamic);
               dataObjects.put(dobj.getQualifiedEvdatixType(), dobj);
               break;
            }
            case ManagedObject: {
               ManagedObject mobj = (ManagedObject) obj;
               processManagedObject(mobj, el);
               managedObjects.put(mobj.getQualifiedEvdatixType(), mobj);
               break;
            }
            case Enum: {
               emitters.model.Enum eobj = (emitters.model.Enum) obj;
               processEnum(eobj, el);
               break;
            }
            default:
         }
      }
   }

   private void processEnum(emitters.model.Enum eobj, TypeElement enumElement)
   {
      for (Element el : enumElement.getEnclosedElements()) {
         if (!el.getKind().equals(ElementKind.ENUM_CONSTANT))
            continue;

         if (Tools.hasTag(el, wsdlName.class)) {
            throw new Tools.SyntaxException("Enum value "
               + eobj.getClassName()+ "." + el.getSimpleName()
               + " has @wsdlName annotation"
               + Tools.getDeclarationInfo(el));
         }
         String docComment = Platform.getElementUtils().getDocComment(el);
         eobj.addValue(el.getSimpleName().toString(), docComment,
            RawVersion.create(eobj, el).getVersion(), Platform.getDoc(el));
      }
   }

   boolean enforceReadonlyCorrectness()
   {
      return !Versions._onUnspecifiedVersion.containsKey("converter");
   }

   // Reflects a EVDATIX property type
   class EvdatixTypeVisitor extends SimpleTypeVisitor8<EvdatixDecl,Element>
   {
      @Override
      public EvdatixDecl visitArray(ArrayType t, Element p)
      {
         // The component type is mapped first and then flagged, so int[] becomes an INT
         // declaration marked as an array.
         EvdatixDecl decl = t.getComponentType().accept(this, p);
         decl.setArray();
         return decl;
      }

      @Override
      public EvdatixDecl visitNoType(NoType t, Element p)
      {
         // Really we should check that t.getKind() == VOID
         return new EvdatixDecl(TypeId.VOID);
      }

      /**
       * Each primitive maps one-to-one except char, which reaches the default branch and is a
       * syntax error.
       */
      @Override
      public EvdatixDecl visitPrimitive(PrimitiveType t, Element p)
      {
         EvdatixDecl decl = null;
         switch(t.getKind()) {
            case BOOLEAN:
               decl = new EvdatixDecl(TypeId.BOOLEAN);
               break;
            case BYTE:
               decl = new EvdatixDecl(TypeId.BYTE);
               break;
            case SHORT:
               decl = new EvdatixDecl(TypeId.SHORT);
               break;
            case INT:
               decl = new EvdatixDecl(TypeId.INT);
               break;
            case LONG:
               decl = new EvdatixDecl(TypeId.LONG);
               break;
            case FLOAT:
               decl = new EvdatixDecl(TypeId.FLOAT);
               break;
            case DOUBLE:
               decl = new EvdatixDecl(TypeId.DOUBLE);
               break;
            default:
               throw new Tools.SyntaxException("Unknown primitive type: " + t);
         }
         return decl;
      }

      @Override
      public EvdatixDecl visitDeclared(DeclaredType t, Element p)
      {
         TypeElement typeElement = asElement(t);
         String fullName = typeElement.getQualifiedName().toString();
         EvdatixDecl decl = EvdatixDecl.getCoreType(fullName);
         if (decl == null) {
            EvdatixObject obj = ObjectRegistry.getObject(fullName);
            // A type that is neither core nor registered: the caller reports "Can't parse".
            if (obj == null) {
               return null;
            }
            if (obj.getKind() == Kind.Enum &&
               ((emitters.model.Enum)obj).isConstants()) {
               throw SyntaxException.at(obj, "Cannot reference a @constants type");
            }
            switch(obj.getKind()) {
               case DataObject:
                  decl = new EvdatixDecl(TypeId.DATA, obj);
                  break;
               case ManagedObject:
                  // The managed object root becomes a MANAGED declaration with no object, that is
                  // an untyped reference, and version checks then treat it as root-versioned.
                  if (obj.getQualifiedEvdatixType().equals(Utils.ManagedObjectClassName))
                     obj = null;
                  decl = new EvdatixDecl(TypeId.MANAGED, obj);
                  break;
               case Enum:
                  decl = new EvdatixDecl(TypeId.ENUM, obj);
                  break;
               default:
                  // Any other kind leaves decl null, which the caller reports as unparsable.
                  break;
            }
         }
         return decl;
      }
   }

   // override in subclass
   boolean shouldSkip(Element declaration, boolean skipDynamic)
   {
      // With skipDynamic false no field is skipped; otherwise Tools.shouldSkip decides whether the
      // field goes to the skipped-property list.
      return skipDynamic ? Tools.shouldSkip(declaration) : false;
   }

   private void processDataObject(
      DataObject dobj, TypeElement typeElement, boolean skipDynamic)
   {
      for(Element child : typeElement.getEnclosedElements()) {
         if (!child.getKind().equals(ElementKind.FIELD))
            continue;

         VariableElement field = (VariableElement)child;

         if (Tools.hasTag(field, readonly.class) && enforceReadonlyCorrectness()) {
            throw new Tools.SyntaxException("Data property " + dobj.getClassName()
               + "." + child + " is improperly tagged as @readonly. This tag can"
               + " be used only to denote managed properties." + Tools
               .getDeclarationInfo(field));
         }

         privilege priv
            = field.getAnnotation(privilege.class);
         String privId = priv != null ? priv.value() : null;

         EvdatixDecl evdatixDecl;
         try {
            // The visitor's syntax errors are rethrown so the message names the class and field
            // being parsed.
            evdatixDecl = field.asType().accept(new EvdatixTypeVisitor(), field);
         } catch (Tools.SyntaxException ex) {
            throw new Tools.SyntaxException("Parsing field "
               + dobj.getClassName() + "." + field
               + " caught: " + ex.toString()
               + Tools.getDeclarationInfo(field));
         }
         if (evdatixDecl == null) {
            throw new Tools.SyntaxException("Can't parse field declaration "
               + field + Tools.getDeclarationInfo(field));
         }

            if (Tools.hasTag(field, wsdlName.class)) {
                throw new Tools.SyntaxException("Field " + dobj.getClassName()
                   + "." + field + " has @wsdlName annotation"
                   + Tools.getDeclarationInfo(field));
            }

         if (Tools.hasTag(field, link.class)) {
            evdatixDecl.setLink();
         }
         if (Tools.hasTag(field, linkable.class)) {
            evdatixDecl.setLinkable();
         }
         Tools.setFieldFlags(field, evdatixDecl);

         // isAncestor(x) here holds when x is an ancestor of, or the same as, the receiver,
         // matching the "is not a child of" message. A field without its own version inherits the
         // class version, and an explicit one must descend from it.
         Version fieldVersion = RawVersion.create(dobj, field).getVersion();
         if (fieldVersion == null) {
            fieldVersion = dobj.getVersion();
         } else if (!fieldVersion.isAncestor(dobj.getVersion())) {
            throw new Tools.SyntaxException("Version of field "
               + dobj.getClassName() + "." + field
               + " (" + fieldVersion.getEvdatixName() + ") is not a child of "
               + dobj.getClassName()
               + " version (" + dobj.getVersion().getEvdatixName() + ")"
               + Tools.getDeclarationInfo(field));
         }

         // Type compatibility w.r.t. versions
         {
            // Primitive and core types carry no object and count as root-versioned, so any field
            // version accepts them; an object type must be at least as old as the field.
            Version typeVersion = null;
            if (evdatixDecl.getObject() != null) {
               typeVersion = evdatixDecl.getObject().getVersion();
            } else {
               typeVersion = Version._root;
            }

            if (!fieldVersion.isAncestor(typeVersion)) {
               throw new Tools.SyntaxException("Version of field "
                  + dobj.getClassName() + "." + field
                  + " (" + fieldVersion.getEvdatixName() + ")"
                  + " is not a child of the type "
                  + evdatixDecl.getObject().getClassName()
                  + " version (" + typeVersion.getEvdatixName() + ")"
                  + Tools.getDeclarationInfo(field));
            }
         }

         // A required array is always an error, and so is a required field added in a later
         // version than its class: with the class at version A and a non-optional field at a child
         // version B of A, the second check throws.
         if (needsValidation(evdatixDecl, fieldVersion)) {
            if (evdatixDecl.isArray()) {
               throw new Tools.SyntaxException("The array \"" + field + "\" in "
                  + dobj.getClassName()
                  + " must be declared as @optional");
            }
            if (fieldVersion != dobj.getVersion()) {
               throw new Tools.SyntaxException("The field \"" + field + "\" in "
                  + dobj.getClassName()
                  + " must be declared as @optional");
            }
         }

         String name = field.getSimpleName().toString();
         String comment = Platform.getElementUtils().getDocComment(field);

         // Fields for versions the target is not newer than are built no further and vanish from
         // the model.
         if (Versions.isTargetNewerThan(fieldVersion)) {
            DataProperty property = new DataProperty(dobj, name, Tools.evdatixName(field),
                evdatixDecl, false, privId, fieldVersion, comment, dobj.getNextPropIndex(),
                Platform.getDoc(field));
            // A skipped field is still built as a full property and kept apart through
            // addSkippedProperty instead of addProperty.
            if (shouldSkip(field, skipDynamic)) {
               dobj.addSkippedProperty(property);
            } else {
               dobj.addProperty(property);
            }
        }
      }
   }

   private void processManagedObject(ManagedObject mobj, TypeElement typeElement)
   {
      for(Element child : typeElement.getEnclosedElements()) {
         if (!child.getKind().equals(ElementKind.METHOD))
            continue;

         ExecutableElement methodDecl = (ExecutableElement) child;
         String name = methodDecl.getSimpleName().toString();
         // One visitor instance is reused for the return type and every parameter; it holds no
         // state between visits.
         EvdatixTypeVisitor tv = new EvdatixTypeVisitor();
         EvdatixDecl returnDecl = methodDecl.getReturnType().accept(tv, methodDecl);
         if (returnDecl == null) {
            throw new Tools.SyntaxException("Can't parse property method declaration "
               + methodDecl + Tools.getDeclarationInfo(methodDecl));
         }
         EvdatixObject returnObj = returnDecl.getObject();
         Tools.setFieldFlags(methodDecl, returnDecl);
         String comment = Platform.getElementUtils().getDocComment(methodDecl);

         // Does the property/method have any specific privileges associated
         // with it?
         privilege priv
            = methodDecl.getAnnotation(privilege.class);
         String privId = priv != null ? priv.value() : null;
         boolean isDynamicPrivs;
         // @privilege("dynamic"), in any letter case, is a marker and not a privilege id: it sets
         // the dynamic flag and leaves privId null.
         if (privId != null && privId.equalsIgnoreCase("dynamic")) {
            isDynamicPrivs = true;
            privId = null;
         } else {
            isDynamicPrivs = false;
         }

         // Is the method annotated with any subclass privileges?
         subprivileges subPrivArray
            = methodDecl.getAnnotation(subprivileges.class);
         // The map stays null when the annotation is absent, which differs from an empty map, the
         // result when every listed class is outside the target version; only a null map lets a
         // @readonly property pass the check below.
         Map<String, String> subclassPrivs = null;
         if (subPrivArray != null) {
            subprivilege[] subPrivs = subPrivArray.value();
            if (subPrivs.length == 0) {
               throw new Tools.SyntaxException("Method "
                  + mobj.getClassName() + "." + methodDecl
                  + ": @subprivileges array must have at least one element"
                  + Tools.getDeclarationInfo(methodDecl));
            }
            // Process each value, creating a map of subclass name to
            // subclass privilege. Discard elements in the annotation for
            // excluded versions.
            subclassPrivs = new HashMap<String, String>();
            for (int i = 0; i < subPrivs.length; i++) {
               String className = subPrivs[i].className();
               String subPrivId = subPrivs[i].privilegeId();

               // Duplicate class names are checked among all entries, before entries from excluded
               // versions are dropped.
               if (subclassPrivs.containsKey(className)) {
                  throw new Tools.SyntaxException("Method "
                     + mobj.getClassName() + "." + methodDecl
                     + ": @subprivileges: duplicate subclass"
                     + Tools.getDeclarationInfo(methodDecl));
               }
               // className must resolve through Elements.getTypeElement, and the resolved type
               // must then have a mapped object or a "java." name, or getObject throws.
               TypeElement td = Platform.getElementUtils().getTypeElement(className);
               if (td == null) {
                  throw new Tools.SyntaxException("Method "
                     + mobj.getClassName() + "." + methodDecl
                     + ": unknown className " + className
                     + " in subprivilege"
                     + Tools.getDeclarationInfo(methodDecl));
               }
               if (Versions.includedInTargetVersion(getObject(td))) {
                  subclassPrivs.put(className, subPrivId);
               }
            }
         }

         // Same rule as for data fields: no own version means the interface's version, and an
         // explicit one must descend from it.
         Version methodVersion = RawVersion.create(mobj, methodDecl).getVersion();
         if (methodVersion == null) {
            methodVersion = mobj.getVersion();
         } else if (!methodVersion.isAncestor(mobj.getVersion())) {
            throw new Tools.SyntaxException("Version of method "
               + mobj.getClassName() + "." + methodDecl
               + " (" + methodVersion.getEvdatixName() + ")"
               + " is not a child of " + mobj.getClassName()
               + " (" + mobj.getVersion().getEvdatixName() + ")"
               + Tools.getDeclarationInfo(methodDecl));
         }

         // Fetched once because both the property wire name and the method registration below take
         // it.
         wsdlName wsdlNameAnnotation =
            methodDecl.getAnnotation(wsdlName.class);

         // Type compatibility w.r.t. versions
         Version returnVersion = null;
         // A void, primitive, core or untyped managed return has no object and counts as
         // root-versioned.
         if (returnObj == null) {
            returnVersion = Version._root;
         } else {
            returnVersion = returnObj.getVersion();
         }
         if (!methodVersion.isAncestor(returnVersion)) {
            throw new Tools.SyntaxException("Version of method "
               + mobj.getClassName() + "." + methodDecl
               + " (" + methodVersion.getEvdatixName() + ")"
               + " not a child of the return type "
               + returnObj.getClassName()
               + " (" + returnVersion.getEvdatixName() + ")"
               + Tools.getDeclarationInfo(methodDecl));
         }

         if (needsValidation(returnDecl, methodVersion) && returnDecl.isArray()) {
            throw new Tools.SyntaxException("The array returned from method "
               + mobj.getClassName() + "." + methodDecl
               + " must be declared as @optional");
         }

         if (Tools.hasTag(methodDecl, link.class)) {
            throw new Tools.SyntaxException("Managed object method "
               + mobj.getClassName() + "." + methodDecl
               + " cannot be a link"
               + Tools.getDeclarationInfo(methodDecl));
         }

         if (Tools.hasTag(methodDecl, linkable.class)) {
            throw new Tools.SyntaxException("Managed object method "
               + mobj.getClassName() + "." + methodDecl
               + " cannot be linkable"
               + Tools.getDeclarationInfo(methodDecl));
         }

         // Property?
         if (Tools.hasTag(methodDecl, readonly.class)) {
            if (!methodDecl.getParameters().isEmpty()) {
               throw new Tools.SyntaxException("Property method "
                  + mobj.getClassName() + "." + methodDecl
                  + " cannot take any arguments"
                  + Tools.getDeclarationInfo(methodDecl));
            }
            if (subclassPrivs != null) {
               throw new Tools.SyntaxException("Property method "
                  + mobj.getClassName() + "." + methodDecl
                  + ": @subprivileges/@contextDependentPrivs only valid for managed methods"
                  + Tools.getDeclarationInfo(methodDecl));
            }

            if (Tools.hasTag(methodDecl, wsdlName.class)) {
                throw new Tools.SyntaxException("Property method "
                        + mobj.getClassName() + "." + methodDecl
                        + ": @wsdlName only valid for managed methods"
                        + Tools.getDeclarationInfo(methodDecl));
            }

            if (Versions.isTargetNewerThan(methodVersion)) {
               String wireName = MethodsRegistrar.getMethodName(wsdlNameAnnotation, name);
               ManagedProperty property = new ManagedProperty(mobj, name, wireName,
                   returnDecl, privId, methodVersion, comment, Platform.getDoc(methodDecl));
               Version internalBeforeVersion = Tools.getInternalBefore(methodDecl);
               property.setInternalBefore(internalBeforeVersion);
               mobj.addProperty(property);
            }
            continue;
         }

         // The method is registered even when the target version later keeps it out of the object,
         // so every registered method takes part in wire-name assignment.
         Method method = new Method(mobj, name, returnDecl, privId, methodVersion, comment,
             Platform.getDoc(methodDecl));
         _methodsRegistrar.register(name, wsdlNameAnnotation, method);

         method.setSubclassPrivileges(subclassPrivs);
         method.setIsDynamicPrivs(isDynamicPrivs);
         method.setSSOToken(methodDecl.getAnnotation(ssoToken.class));

         if (methodDecl.getAnnotation(event.class) != null) {
            event ev = methodDecl.getAnnotation(event.class);
            // Reading a Class[] annotation member during processing throws MirroredTypesException
            // because the classes are not loaded; the mirrors carried by the exception give the
            // event types' qualified names. If value() returns normally, no event is added.
            try {
               ev.value();
            } catch (MirroredTypesException mte) {
               for (TypeMirror mirror : mte.getTypeMirrors()) {
                  TypeElement el = (TypeElement) Platform.getTypeUtils().asElement(mirror);
                  method.addEvent(el.getQualifiedName().toString());
               }
            }
         }

         // Parameters follow the field rules with some differences: @privilege("dynamic") is
         // refused, and a version annotation of their own is allowed only on optional parameters
         // and must descend from the method's version. Without one a parameter takes the method's
         // version.
         for(VariableElement paramDecl : methodDecl.getParameters()) {
            EvdatixDecl paramEvdatixDecl = paramDecl.asType().accept(tv, paramDecl);
            if (paramEvdatixDecl == null) {
               throw new Tools.SyntaxException("Can't parse method declaration "
                  + methodDecl + Tools.getDeclarationInfo(methodDecl));
            }

            if (Tools.hasTag(paramDecl, wsdlName.class)) {
                throw new Tools.SyntaxException("Method " + mobj.getClassName()
                        + "." + methodDecl + " has wsdlName annotation for a parameter "
                        + paramDecl + Tools.getDeclarationInfo(paramDecl));
            }

            Tools.setFieldFlags(paramDecl, paramEvdatixDecl);

            // Reads the parameter's own @privilege, reusing the method-level variables.
            priv = paramDecl.getAnnotation(privilege.class);
            privId = priv != null ? priv.value() : null;
            if (privId != null && privId.equalsIgnoreCase("dynamic")) {
               throw new Tools.SyntaxException("Property method "
                  + mobj.getClassName() + "." + methodDecl
                  + ": @privilege(\"dynamic\") is only valid on methods"
                  + Tools.getDeclarationInfo(methodDecl));
            }

            String paramName = paramDecl.getSimpleName().toString();

            Version paramVersion = null;
            Version paramTypeVersion = null;   // version of the definition of type of the param

            if (paramEvdatixDecl.getObject() == null) {
               paramTypeVersion = Version._root;
            } else {
               paramTypeVersion = paramEvdatixDecl.getObject().getVersion();
            }

            Version paramAnnotVersion = RawVersion.create(mobj, paramDecl).getVersion();

            if (paramAnnotVersion == null) {
               // The parameter has no version annotation of its own
               paramVersion = methodVersion;
            } else {
               // The parameter has a version annotation of its own
               if (!paramEvdatixDecl.isOptional()) {
                  throw new Tools.SyntaxException("Method "
                     + mobj.getClassName() + "." + methodDecl
                     + " has version annotation for a non-optional parameter "
                     + paramDecl + Tools.getDeclarationInfo(paramDecl));
               }
               paramVersion = paramAnnotVersion;
               if (!paramVersion.isAncestor(methodVersion)) {
                  throw new Tools.SyntaxException("Version of method parameter "
                     + mobj.getClassName() + "." + methodDecl + ":" + paramDecl
                     + " (" + paramVersion.getEvdatixName() + ")"
                     + " is not a child of the methods's version ("
                     + methodVersion.getEvdatixName() + ")"
                     + Tools.getDeclarationInfo(paramDecl));
               }
            }

            // The parameter version must also descend from its type's version; objectless types
            // count as root-versioned and always pass.
            if (!paramVersion.isAncestor(paramTypeVersion)) {
               throw new Tools.SyntaxException("Version of method parameter "
                  + mobj.getClassName() + "." + methodDecl + ":" + paramDecl
                  + " (" + paramVersion.getEvdatixName() + ")"
                  + " is not a child of the parameter's type "
                  + paramEvdatixDecl.getObject().getClassName()
                  + " version (" + paramTypeVersion.getEvdatixName() + ")"
                  + Tools.getDeclarationInfo(paramDecl));
            }

            if (needsValidation(paramEvdatixDecl, paramVersion) && paramEvdatixDecl.isArray()) {
               throw new Tools.SyntaxException("The array parameter \"" + paramName
                  + "\" in " + mobj.getClassName() + "." + methodDecl
                  + " must be declared as @optional");
            }

            // Each parameter is given the method's doc comment together with its own doc.
            if (Versions.isTargetNewerThan(paramVersion)) {
               Parameter param = new Parameter(paramName, paramEvdatixDecl,
                     privId, paramVersion, comment, Platform.getDoc(paramDecl));
               method.addParameter(param);
            }
         }

         // Only declared thrown types are handled; each must have a mapped object whose version
         // the method's version descends from, and is attached as a fault through a cast to
         // DataObject, so a fault must be modelled as a data class.
         for(TypeMirror refType : methodDecl.getThrownTypes()) {
            if (refType.getKind().equals(TypeKind.DECLARED)) {
               TypeElement faultDecl = asElement(refType);
               if (faultDecl == null) {
                  throw new Tools.SyntaxException("Method " + mobj.getClassName()
                     + "." + methodDecl + " ("
                     + methodVersion.getEvdatixName() + ")"
                     + " throw unknown fault type: "
                     + refType  + Tools.getDeclarationInfo(methodDecl));
               }

               // Check the method's version is compatible with the fault's
               // version
               EvdatixObject faultObj = getObject(faultDecl);
               if (!methodVersion.isAncestor(faultObj.getVersion())) {
                  throw new Tools.SyntaxException("Version of method "
                     + mobj.getClassName() + "." + methodDecl
                     + " (" + methodVersion.getEvdatixName() + ")"
                     + " is not a child of the fault type "
                     + faultObj.getClassName()
                     + " version (" + faultObj.getVersion().getEvdatixName() + ")"
                     + Tools.getDeclarationInfo(methodDecl));
               }

               method.addFault((DataObject) faultObj);
            }
         }

         // @task relies on the task type set up earlier by setupTaskType; without a configured
         // task type name it is a syntax error.
         if (Tools.hasTag(methodDecl, task.class)) {
            if (Options.taskTypeName != null) {
               method.setTask();
            } else {
               throw new Tools.SyntaxException("Method " + method.getQualifiedName()
                  + " is @task, but no task type is defined" + Tools.getDeclarationInfo(methodDecl));
            }
         }

         boolean isExplicitlyInternal = Tools.hasTag(methodDecl, internal.class);
         method.setExplicitlyInternal(isExplicitlyInternal);

         // A method is internal when tagged itself or when its interface is internal; whether the
         // tag was explicit is recorded separately.
         if (isExplicitlyInternal || mobj.isInternal()) {
            method.setInternal();
         }

         if (Tools.hasTag(methodDecl, Deprecated.class)) {
            method.setDeprecated();
         }

         if (Tools.hasTag(methodDecl, multibody.class)) {
            method.setMultibody();
         }
         if (Tools.hasTag(methodDecl, undocumented.class)) {
             method.setUndocumented();
         }
         continuous continuousAnnotation = methodDecl.getAnnotation(continuous.class);
         if (continuousAnnotation != null) {
            method.setContinuous(continuousAnnotation.value());
         }

         // Only the addition to the object depends on the target version; internal-before and
         // visibility validation run for every method.
         if (Versions.isTargetNewerThan(methodVersion)) {
            mobj.addMethod(method);
         }
         Version internalBeforeVersion = Tools.getInternalBefore(methodDecl);
         method.setInternalBefore(internalBeforeVersion);
         method.validateVisibility();
      }
   }

   /**
    * Whether a declaration of the given version must be checked as non-optional.
    */
   private boolean needsValidation(EvdatixDecl evdatixDecl, Version version)
   {
      // The DISABLED and LTS kinds never require validation; every other kind falls through and
      // requires it exactly when the declaration is not optional.
      switch(version.getKind()) {
         case DISABLED:
         case LTS:
            return false; // LTS ignores needed elements
         default:
; // fall through
      }
      return !evdatixDecl.isOptional();
   }

   /**
    * Points each given dynamic data object at the "dynamicProperty"
    * property of the DynamicData type.
    */
   private void setupDynamicProperties(List<DataObject> doWithDynamicProps)
   {
      // Scans the dynamic data type's property digest for the member named "dynamicProperty" and
      // hands it to each collected dynamic object; if no member has that name, null is handed
      // over.
      EvdatixObject dynamicData = getObject(Utils.DynamicDataClassName, null);
      Property dynamicProperty = null;
      for(Property property : dynamicData._propertyListDigest) {
         if(property.getName().equals("dynamicProperty")) {
            dynamicProperty = property;
            break;
         }
      }

      for (DataObject dataObject : doWithDynamicProps) {
         dataObject.updateDynamicProperty(dynamicProperty);
      }
   }

   private void computeVersionOverrideBaseclass()
   {
      for(TypeElement typeDecl : _objElementMap.keySet()) {

         String fullName = typeDecl.getQualifiedName().toString();
         if (shouldSkip(typeDecl, fullName)) {
            continue;
         }

         EvdatixObject obj = getObject(typeDecl);

         versionedSupertypes versionedSupertypesArray
            = typeDecl.getAnnotation(versionedSupertypes.class);
         if (versionedSupertypesArray != null) {
            versionedSupertype[] baseVersions = versionedSupertypesArray.value();
            if (baseVersions.length == 0) {
               throw new Tools.SyntaxException("Class "
                  + obj.getClassName()
                  + ": @versionedSupertypes array must have at least one element"
                  + Tools.getDeclarationInfo(typeDecl));
            }
            // The map is per type, so repeated entries are detected only within one type's
            // annotation.
            Map<Version, String> extendMap = new HashMap<Version, String>();
            for (versionedSupertype vst : baseVersions) {
               RawVersionedSupertype rvst = new RawVersionedSupertype(
                  typeDecl, vst);
               Version version = rvst.updateExtendVersion(extendMap);
               if (version == null) {
                  throw new Tools.SyntaxException("Class "
                     + obj.getClassName()
                     + ": @versionedSupertypes array is not unique"
                     + Tools.getDeclarationInfo(typeDecl));
               }
               String baseClass = extendMap.get(version);
               EvdatixObject baseObj = getObject(baseClass, typeDecl);
               if (baseObj == null) {
                  throw new Tools.SyntaxException("Class "
                     + obj.getClassName() + ": Unknown base class "
                     + baseClass + Tools.getDeclarationInfo(typeDecl));
               }
               if (!obj.addVersionedBaseObject(baseObj, version)) {
                  throw new Tools.SyntaxException("Versioned (" + version.getEvdatixName()
                     + ") base class "+ baseClass + " does not provide any"
                     + " methods or properties"
                     + Tools.getDeclarationInfo(typeDecl));
               }
            }
         }
      }
   }

   /**
    * Replaces each object's nested list with a copy sorted by source order, then recurses into
    * that copy so nested lists at every depth are ordered.
    */
   private void sortNestedObjects(
      Iterable<EvdatixObject> objs, ObjectSourceOrderComparator cmp)
   {
      for (EvdatixObject obj : objs) {
         Collection<EvdatixObject> nested = obj.getNestedList();
         List<EvdatixObject> sorted = new ArrayList<EvdatixObject>();
         sorted.addAll(nested);
         Collections.sort(sorted, cmp);
         obj.setNestedList(sorted);
         sortNestedObjects(sorted, cmp);
      }
   }


   /**
    * Removes all those objects which need not be emitted.
    */
   private void filterOutUnwantedTypes()
   {
      // Filter out the core types.
      if (_options.skipCoreObjects) {
         for (String typeName : _coreTypes) {
            ObjectRegistry.unregisterObject(typeName);
         }
      }

      if (_options.mustFilterCmdLineFiles()) {
         Collection<EvdatixObject> topLevelObjects = new ArrayList<EvdatixObject>();
         for (EvdatixObject obj : _topLevelObjects) {
            String path = Platform.getSourcePos(obj).absoluteName;
            if (_options.shouldEmitCmdLineFile(path)) {
               topLevelObjects.add(obj);
            } else {
               ObjectRegistry.unregisterObject(obj.getQualifiedEvdatixType());
            }
         }
         _topLevelObjects = topLevelObjects;
      }
   }

   /**
    * Does the parsing and processing and then calls the emitters supplied
    * by the factories passed as first argument.
    */
   @Override
   public void processEmitters(Iterable<EmitterFactory> factories,
      boolean skipDynamic, boolean nukeDynamic)
   {
      // Services were reset in init and are set up again at the start of each run.
      Services.init();

      fillObjectRegistry();
      createTopLevelListAndSetContainers();
      // Runs over every registered object after containers are set, so nested lists are ordered
      // before anything reads them.
      sortNestedObjects(ObjectRegistry.getAllObjects(), _objectSourceOrderComparator);
      computeBaseClassRelationships(nukeDynamic);
      verifyAllTypesHaveAnObject();
      // Versions are computed only after base relationships exist and before any member version
      // checks use getVersion.
      Processor.computeVersions();
      setupTaskType();
      // Keyed by qualified type name; filled during member collection and read by the link and
      // subprivilege validators below.
      Map<String, ManagedObject> managedObjects = new HashMap<String, ManagedObject>();
      Map<String, DataObject> dataObjects = new HashMap<String, DataObject>();

      List<DataObject> doWithDynamicProps = new ArrayList<DataObject>();
      collectMethodsAndProperties(managedObjects, dataObjects, doWithDynamicProps, skipDynamic);
      if (skipDynamic) {
         setupDynamicProperties(doWithDynamicProps);
      }
      // Wire names are assigned only after all methods of all interfaces have been registered.
      _methodsRegistrar.setMethodsWireNames();
      computeVersionOverrideBaseclass();

      Processor.validateLinkableFields(dataObjects);
      Processor.validateSubclassPrivileges(managedObjects);

      // Filtering runs after validation, so types that are not emitted are still checked.
      filterOutUnwantedTypes();

      // Also created synthetic versions should be initialized at this point
      Versions.initSyntheticVersions();

      // Top-level objects outside the target version are dropped, and the nested lists of kept
      // ones are pruned by the same test; the survivors are sorted by natural order and then
      // passed through Utils.sortObjects.
      List<EvdatixObject> visibleTopLevelObjects = new ArrayList<EvdatixObject>();
      for (EvdatixObject topLevelObject : _topLevelObjects) {
         if (Versions.includedInTargetVersion(topLevelObject)) {
            filterNestedObjects(topLevelObject);
            visibleTopLevelObjects.add(topLevelObject);
         }
      }
      Collections.sort(visibleTopLevelObjects);

      List<EvdatixObject> sortedObjects = Utils.sortObjects(visibleTopLevelObjects);

      for (EmitterFactory factory : factories) {
         // A new emitter per factory means no emitter state carries over from one factory to the
         // next.
         EvdatixEmitter emitter = factory.newInstance();
         emitter.emitObjects(sortedObjects);
      }

      // Remove the dynamic properties set up above
      if (skipDynamic) {
         // The dynamic properties attached before emitting are removed only after every emitter
         // has run.
         for (DataObject dataObject : doWithDynamicProps) {
            dataObject.removeDynamicProperty();
         }
      }
   }

   /**
    * Depth-first: a nested object outside the target version is dropped together with its whole
    * subtree, because its children are never visited.
    */
   private void filterNestedObjects(EvdatixObject obj)
   {
      List<EvdatixObject> nestedList = new ArrayList<EvdatixObject>();
      for (EvdatixObject nestedObject : obj.getNestedList()) {
         if (Versions.includedInTargetVersion(nestedObject)) {
            filterNestedObjects(nestedObject);
            nestedList.add(nestedObject);
         }
      }
      obj.setNestedList(nestedList);
   }

/**
 * Returns the options listed in _supportedOptions.
 * @see javax.annotation.processing.AbstractProcessor#getSupportedOptions()
 */
    @Override
    public Set<String> getSupportedOptions()
    {
         // A fresh set is built on each call, so callers cannot change the array through the
         // returned set.
         return new HashSet<String>(Arrays.asList(
            _supportedOptions));
    }

    /**
     * Option keys this processor accepts; javac warns about any processor option that no processor
     * lists, so a new option read by an emitter must be added here.
     */
    final String[] _supportedOptions = {
      // Package options
      "package.query",
      "package.evdatix",

      "task.return.type",

      // Emitters options
      "emit",
      "emit.dir",
      "maturity",

      "bean.types",

      // Version options
      "versions",
      "versions.evdatix",

      "ver.is.legacy",

      "ver.target",

      // Namespace version prefixes
      "ver.prefix.evdatix.infra",

      "ver.prefix.sca",
      "ver.prefix.hmsdrs",
      "ver.prefix.eam",
      "ver.prefix.sso",
      "ver.prefix.lookup",
      "ver.prefix.phonehome",
      "ver.prefix.integrity",
      "ver.prefix.dataservice",
      "ver.prefix.vasa",
      "ver.prefix.cis.license",
      "ver.prefix.cis.kv",
      "ver.prefix.cis.data.provider",
      "ver.prefix.dp",
      "ver.prefix.vim",
      "ver.prefix.vpx",
      "ver.prefix.vpxapi",
      "ver.prefix.csi",
      "ver.prefix.ehp",
      "ver.prefix.vsm",
      "ver.prefix.cis.cm",
      "ver.prefix.cis.metadata",
      "ver.prefix.vorb",
      "ver.prefix.imagefactory",
      "ver.prefix.license",
      "ver.prefix.hostd",
      "ver.prefix.dodo",
      "ver.prefix.hoho",
      "ver.prefix.vim.vsandp",
      "ver.prefix.hgw",
      "ver.prefix.hbr",
      "ver.prefix.imagebuilder",
      "ver.prefix.rbd",
      "ver.prefix.vsan",
      "ver.prefix.b2btest",
      "ver.prefix.test",
      "ver.prefix.vlsitest",

      // C/C++, Python and Go options
      "hpp.dir",
      "cpp.aggregate.hpp",
      "cpp.dir",
      "cpp.hpp.dir",
      "cpp.include",
      "cpp.emit.inline.api",
      "cpp.api",
      "cpp.emit.async.stub.methods",
      "cpp.always.emit.version.info",
      "two.operations.for.task.methods",
      "privhpp",
      "py",
      "oss.py",
      "go.path",
      "go.namespace",
      "go.internal",
      "go.extrabasetypes",
      "source.filter",
      "source.folder",
      "privhpp.xml",

      // java options
      "java.vmomi",
      "java.root.context",
      "java.mo.type",
      "java.do.type",
      "java.package.prefix",
      "java.hide.moref",
      "java.hide.internal.declarations",
      "java.hide.internal.versions",
      "java.ctx.loader.type",
      "java.do.persistence",
      "java.backward.compat",

      // OpenAPI options
      "openapi3",
      "openapi3.profile",
      "openapi3.description",
      "openapi3.validate.javadoc.throws",

      "evdatix.want.core.objects",
      "ver.prefix.vcsaVimOnly",

      "ver.is.default",
      "want.passed.in.files",

      // WSDL emitter options
      "wsdl.interface",
      "wsdl.multins",
      "wsdl.name",
      "wsdl.outputDir",
      "wsdl.service",
      "wsdl.service.location",
      "wsdl.sharing",
      "wsdl.show.internal",

      // XML emitter options
      "xml",
      "xml.report",
      "xml.doc.templates",
      "xml.show.internal.decls",

      "xti" };
}
