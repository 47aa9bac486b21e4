/*
 * Answers the model layer's questions about one type declaration by reading its javac TypeElement:
 * names, package, doc comment, and flags taken from annotations. Whether it is a fault and its
 * HTTP mapping are found by walking the superclass chain. Every method reads the wrapped element,
 * so these queries need an instance built with a TypeElement, not the no-argument constructor,
 * which wraps null.
 */
package emitters.javac;

import com.sun.source.util.DocTreePath;

import emitters.Utils;
import emitters.model.Version;

import java.util.function.Supplier;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

import evdatix.httpMapping;
import evdatix.internal;
import evdatix.sessionSpecific;
import evdatix.undocumented;
import evdatix.viJsonConflictResolutionName;

/**
 * Raw version of an object.
 * Provides to the upper layers needed information.
 */
public class RawObject extends emitters.model.raw.RawObject
{
   private final TypeElement _typeElement;

   public RawObject()
   {
      this(null);
   }

   public RawObject(TypeElement typeElement)
   {
      _typeElement = typeElement;
   }

   @Override
   public String getName()
   {
      return _typeElement.getSimpleName().toString();
   }

   @Override
   public String getPackage()
   {
      // Work my way up the parents until I find one that's a package
      Element el;
      // Walks outward through enclosing elements until it reaches a package. For a.b.Outer.Inner
      // the loop visits Inner, then Outer, then package a.b, giving "a.b".
      for (el = _typeElement;
         el.getEnclosingElement() != null && el.getKind() != ElementKind.PACKAGE;
         el = el.getEnclosingElement())
      {
      }
      PackageElement pkg = (PackageElement)el;
      return pkg.getQualifiedName().toString();
   }

   @Override
   public String getWsdlName()
   {
      return Tools.schemaTypeName(_typeElement);
   }

   @Override
   public String getJsonName()
   {
      // The viJsonConflictResolutionName annotation overrides the JSON name; without it, the JSON
      // name equals the schema type name.
      viJsonConflictResolutionName jn =
         _typeElement.getAnnotation(viJsonConflictResolutionName.class);
      return jn == null ? getWsdlName() : jn.value();
   }

   @Override
   public String getComment()
   {
      return Platform.getElementUtils().getDocComment(_typeElement);
   }

   @Override
   public boolean isDeprecated()
   {
      return _typeElement.getAnnotation(Deprecated.class) != null;
   }

   @Override
   public boolean isUndocumented()
   {
      return _typeElement.getAnnotation(undocumented.class) != null;
   }

   @Override
   public boolean isInternal()
   {
      return _typeElement.getAnnotation(internal.class) != null;
   }

   @Override
   public Version internalBefore()
   {
      return Tools.getInternalBefore(_typeElement);
   }

   @Override
   public boolean isFault()
   {
      // Only classes can be faults; interfaces, enums and other kinds return false without
      // walking.
      if (!_typeElement.getKind().equals(ElementKind.CLASS)) {
         return false;
      }
      TypeElement it = _typeElement;
      // Checks this type, then each superclass in turn, against Utils.MethodFaultClassName by
      // qualified name.
      while (it != null) {
         String className = it.getQualifiedName().toString();
         if (className.equals(Utils.MethodFaultClassName)) {
            return true;
         }
         it = getParent(it);
      }
      return false;
   }

   @Override
   public httpMapping.Status getHttpMapping()
   {
      // The nearest type in the chain that carries httpMapping wins; the result is null when none
      // does.
      TypeElement it = _typeElement;
      while (it != null) {
         httpMapping mapping = it.getAnnotation(httpMapping.class);
         if (mapping != null) {
            return mapping.value();
         }
         it = getParent(it);
      }
      return null;
   }

   private TypeElement getParent(TypeElement typeElement)
   {
      // For java.lang.Object and interfaces, getSuperclass returns a NoType rather than null.
      // asElement then gives null, which ends the callers' loops.
      TypeMirror parent = typeElement.getSuperclass();
      return parent != null ? (TypeElement) Platform.getTypeUtils().asElement(parent) : null;
   }

   @Override
   public boolean isSessionSpecific()
   {
      return _typeElement.getAnnotation(sessionSpecific.class) != null;
   }

   @Override
   public String getQualifiedName()
   {
      return _typeElement.getQualifiedName().toString();
   }

   @Override
   public Supplier<DocTreePath> getDocSupplier()
   {
      return Platform.getDoc(_typeElement);
   }
}
