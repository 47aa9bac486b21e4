package emitters.javac;

import emitters.Utils;
import emitters.Versions;
import emitters.model.EvdatixDecl;
import emitters.model.SourcePos;
import emitters.model.Version;

import java.lang.annotation.Annotation;
import java.util.function.Supplier;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.MirroredTypeException;

import evdatix.deduplicated;
import evdatix.internal;
import evdatix.internalBefore;
import evdatix.localizable;
import evdatix.map;
import evdatix.optional;
import evdatix.secret;
import evdatix.set;
import evdatix.silent;
import evdatix.undocumented;
import evdatix.wsdlName;

/**
 * Reads the declarations' annotations for the processor. All members are static.
 */
public final class Tools
{
   /**
    * Unchecked, so the processor's checks can throw it from anywhere without a throws clause.
    */
   public static class SyntaxException extends RuntimeException
   {
      public SyntaxException(String msg)
      {
         super(msg);
      }
   }

   private Tools()
   {
   }

   public static boolean isType(TypeElement el, Class<? extends Annotation> cls)
   {
      return hasTag(el, cls);
   }

   public static boolean hasTag(Element el, Class<? extends Annotation> cls)
   {
      return el.getAnnotation(cls) != null;
   }

   /**
    * Suffix for error messages, e.g. " at api/Foo.java:12". Empty for a null element (lookups by
    * name have none) and for an element without a source tree.
    */
   public static String getDeclarationInfo(Element el)
   {
      if (el == null) {
         return "";
      }
      SourcePos pos = Platform.fillSourcePos(el);
      if (pos.absoluteName.isEmpty()) {
         return "";
      }
      return " at " + pos.absoluteName + ":" + pos.line;
   }

   /**
    * The fields of DynamicData are the ones that runs with flattened dynamic properties keep out of
    * the regular property list. Its "dynamicProperty" must be among them, because
    * BaseAp.setupDynamicProperties looks it up in the list of skipped properties.
    */
   public static boolean shouldSkip(Element el)
   {
      Element container = el.getEnclosingElement();
      return container instanceof TypeElement
         && ((TypeElement) container).getQualifiedName().contentEquals(Utils.DynamicDataClassName);
   }

   /**
    * The inverse of the annotations SourcesEmitter writes for a declaration. Array, link and
    * linkable are left out: the caller sets those, and EvdatixDecl throws on a flag set twice.
    */
   public static void setFieldFlags(Element el, EvdatixDecl decl)
   {
      if (hasTag(el, optional.class)) {
         decl.setOptional();
      }
      if (hasTag(el, secret.class)) {
         decl.setSecret();
      }
      if (hasTag(el, silent.class)) {
         decl.setSilent();
      }
      if (hasTag(el, localizable.class)) {
         decl.setLocalizable();
      }
      if (hasTag(el, deduplicated.class)) {
         decl.setDeduplicated();
      }
      if (hasTag(el, internal.class)) {
         decl.setInternal();
      }
      if (hasTag(el, undocumented.class)) {
         decl.setUndocumented();
      }
      if (hasTag(el, Deprecated.class)) {
         decl.setDeprecated();
      }
      // Both at once make EvdatixDecl throw "multi-use of @list|@set|@map".
      if (hasTag(el, set.class)) {
         decl.setSet();
      }
      if (hasTag(el, map.class)) {
         decl.setMap();
      }
   }

   /**
    * Fields may not carry @wsdlName, so a field's wire name is its own name.
    */
   public static String evdatixName(VariableElement el)
   {
      return el.getSimpleName().toString();
   }

   /**
    * The @wsdlName value, or else the names of the enclosing types and the type joined, e.g.
    * "OuterInner" for Outer.Inner. Wire names share one flat namespace, and the JSON name (which
    * defaults to this) is always checked for conflicts, so nested types need the outer names.
    */
   public static String schemaTypeName(TypeElement el)
   {
      wsdlName name = el.getAnnotation(wsdlName.class);
      if (name != null) {
         return name.value();
      }
      Element container = el.getEnclosingElement();
      String simpleName = el.getSimpleName().toString();
      return container instanceof TypeElement
         ? schemaTypeName((TypeElement) container) + simpleName
         : simpleName;
   }

   /**
    * The version named by @internalBefore(V.class), or null without the annotation.
    */
   public static Version getInternalBefore(Element el)
   {
      internalBefore ib = el.getAnnotation(internalBefore.class);
      if (ib == null) {
         return null;
      }
      String versionName = className(ib::value);
      Version version = Versions.getVersion(versionName);
      if (version == null) {
         throw new SyntaxException("Unknown version " + versionName + " in @internalBefore"
            + getDeclarationInfo(el));
      }
      return version;
   }

   /**
    * Qualified name of a Class-valued annotation member. Under javac the classes being compiled
    * exist only as mirrors, so reading the member throws MirroredTypeException.
    */
   static String className(Supplier<Class<?>> member)
   {
      try {
         return member.get().getCanonicalName();
      } catch (MirroredTypeException ex) {
         TypeElement type = (TypeElement) Platform.getTypeUtils().asElement(ex.getTypeMirror());
         return type.getQualifiedName().toString();
      }
   }
}
