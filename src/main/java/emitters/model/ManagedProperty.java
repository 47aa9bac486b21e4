/*
 * Models a property of a managed object, always passing readonly as true to the base, and turns it
 * into Method models for its operations. The accessor gets a WSDL name of "Get" plus the
 * property's WSDL name and keeps the privilege id and doc supplier; the mutator gets "Set" plus
 * that name and passes the privilege id to its val parameter. Internality follows the declaration,
 * an internal-before version can be attached later, and the digest adds the WSDL name after the
 * base digest. Construction reports an official property whose type is internal.
 */
package emitters.model;

import com.sun.source.util.DocTreePath;

import emitters.Utils;
import emitters.Versions;

import java.util.function.Supplier;

/**
 * Managed property model.
 */

public class ManagedProperty extends Property {

   public ManagedProperty(EvdatixObject container,
                          String name, String wsdlName,
                          EvdatixDecl decl, String privId,
                          Version version, String comment,
                          Supplier<DocTreePath> docSupplier) {
      super(container, name, wsdlName, decl,
            true, privId, version, comment, docSupplier); // Readonly
      validateVisibility(container, decl);
   }

   ManagedProperty(ManagedProperty mprop, Version version) {
      super(mprop, version);
      // The copy takes a new version but not _internalBefore, so it starts as null.
      validateVisibility(_container, mprop._decl);
   }

   public void setInternalBefore(Version version) {
      _internalBefore = version;
   }

   public Method getAccessor() {
      String accessorName = getAccessorPrefix() + Utils.capitalize(getName());
      Method method = new Method(_container, accessorName, _decl,
                                 _privId, getVersion(), getComment(),
                                 getDocSupplier());
      // WSDL names come from the property's WSDL name, not the capitalized model name used for the
      // method name.
      method.setWsdlName("Get" + _wsdlName);
      return method;
   }

   public Method getMutator() {
      String mutatorName = getMutatorPrefix() + Utils.capitalize(getName());
      Method method = new Method(_container, mutatorName,
                                 EvdatixDecl.voidType,
                                 getVersion(), getComment());
      method.setWsdlName("Set" + _wsdlName);
      method.addParameter(new Parameter("val", _decl, _privId,
                                        getVersion(), getComment(),
                                        getDocSupplier()));
      return method;
   }

   public Method getUnsetter() {
      // Always throws, whatever the declaration; getUnsetterPrefix alone still answers for
      // optional primitive non-array types.
      throw new RuntimeException("Managed properties have no unsetter");
   }

   public Method getPeeker() {
      String peekerName = getPeekerPrefix() + Utils.capitalize(getName());
      Method method = new Method(_container, peekerName, _decl,
                                 getVersion(), getComment());
      return method;
   }

   public Method getSwapper() {
      String swapperName = getSwapperPrefix() + Utils.capitalize(getName());
      Method method = new Method(_container, swapperName,
                                 EvdatixDecl.voidType,
                                 getVersion(), getComment());
      method.addParameter(new Parameter("val", _decl,
                                        getVersion(), getComment(),
                                        getDocSupplier()));
      return method;
   }

   public String getAccessorPrefix() {
      return _decl.isBoolean() ? "Is" : "Get";
   }

   public String getMutatorPrefix() {
      // getMutator calls this first, so a read-only property throws before any Method is built.
      if (_readonly) {
         throw new RuntimeException("Readonly managed property has no mutator");
      }
      return "Set";
   }

   public String getUnsetterPrefix() {
      if (_decl.isOptional() && _decl.isPrimitive() && !_decl.isArray()) {
         return "Unset";
      } else {
         throw new RuntimeException("Unset used for non-optional-primitive type");
      }
   }

   public String getPeekerPrefix() {
      return "Peek";
   }

   public String getSwapperPrefix() {
      return "Swap";
   }

   @Override
   public boolean isInternal() {
      return _decl.isInternal();
   }

   @Override
   public Version getInternalBefore() {
      return _internalBefore;
   }

   @Override
   void enqueueDigest(EvdatixApi evdatixApi) {
      super.enqueueDigest(evdatixApi);
      // Runs after the base field digest, so the WSDL name is enqueued under the property's own
      // version.
      getVersion().enqueueDigestWsdlName(this);
   }

   void print(String indent) {
      super.print(indent);
      if (_internalBefore != null) {
         System.out.print(" internal before: " + _internalBefore.getEvdatixName());
      }
   }

   private void validateVisibility(EvdatixObject container, EvdatixDecl decl) {
      // Internal or missing containers, and declarations without an object type, skip the check.
      if (container == null || container.isInternal() ||
            decl.getObject() == null) {
         return;
      }
      // @internalBefore does not make an official managed property internal or
      // exclude use of internal types from it.
      if (!isInternal() && decl.getObject().isInternal()) {
         // isInternal reads the declaration's flag, so the only case reported is a declaration not
         // marked internal whose referenced type is internal.
         Versions.reportVisibilityViolation(
            "Official type " + container.getEvdatixName() +
            " has an official property " + getEvdatixName() +
            " of internal type " + decl.getObject().getEvdatixName());
      }
   }

   /**
    * Null until setInternalBefore is called; print shows it only when set.
    */
   private Version _internalBefore;
}
