/*
 * Models a data-object property and turns it into the Method models for its operations. The
 * accessor, peeker, is-set and get-pointer methods return the property's declared type, while the
 * mutator and swapper return void and take one parameter named val of that type. Each method name
 * is a fixed prefix joined to the name as returned by Utils.capitalize, and some prefix getters
 * throw when the declaration does not suit the operation. Both constructors check that an official
 * container does not expose internal declarations or types, and only properties built by the
 * public constructor carry a usable index.
 */
package emitters.model;

import com.sun.source.util.DocTreePath;

import emitters.Utils;
import emitters.Versions;

import java.util.function.Supplier;

public class DataProperty extends Property {

   public DataProperty(EvdatixObject container, String name, String wsdlName,
                       EvdatixDecl decl, boolean readonly, String privId,
                       Version version, String comment, int index,
                       Supplier<DocTreePath> docSupplier) {
      super(container, name, wsdlName, decl, readonly, privId, version,
            comment, docSupplier);
      // The caller-supplied position; getPropIndex throws if it is negative.
      _propertyIndex = index;
      validateVisibility(container, decl);
   }

   DataProperty(DataProperty dprop, Version version) {
      super(dprop, version);
      // A version-specific copy gets -1, so getPropIndex on a copy always throws rather than
      // reusing the source's position.
      _propertyIndex = -1;
      validateVisibility(_container, dprop._decl);
   }

   public Method getAccessor() {
      String accessorName = getAccessorPrefix() + Utils.capitalize(getName());
      Method method = new Method(_container, accessorName, _decl,
                                 getVersion(), getComment());
      return method;
   }

   public Method getMutator() {
      String mutatorName = getMutatorPrefix() + Utils.capitalize(getName());
      Method method = new Method(_container, mutatorName,
                                 EvdatixDecl.voidType,
                                 getVersion(), getComment());
      method.addParameter(new Parameter("val", _decl, getVersion(),
                                        getComment(), getDocSupplier()));
      return method;
   }

   /**
    * Fails through getUnsetterPrefix unless the declaration is optional and single-valued, so no
    * Method is built for other types.
    */
   public Method getUnsetter() {
      String unsetterName = getUnsetterPrefix() + Utils.capitalize(getName());
      Method method = new Method(_container, unsetterName,
                                 EvdatixDecl.voidType,
                                 getVersion(), getComment());
      return method;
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
      method.addParameter(new Parameter("val", _decl, getVersion(),
                                        getComment(), getDocSupplier()));
      return method;
   }

   public String getAccessorPrefix() {
      // Boolean declarations get the "Is" accessor prefix, all others "Get".
      return _decl.isBoolean() ? "Is" : "Get";
   }

   public String getMutatorPrefix() {
      return "Set";
   }

   public String getUnsetterPrefix() {
      if (_decl.isOptional() && _decl.isSingleValue()) {
         return "Unset";
      } else {
         throw new RuntimeException("Unset used for non-optional value type");
      }
   }

   public String getPeekerPrefix() {
      return "Peek";
   }

   public String getSwapperPrefix() {
      return "Swap";
   }

   public Method getIsSet() {
      // Only array declarations pass getIsSetPrefix; any other type throws before a Method exists.
      String isSetName = getIsSetPrefix() + Utils.capitalize(getName());
      Method method = new Method(_container, isSetName, _decl,
                                 getVersion(), getComment());
      return method;
   }

   private String getIsSetPrefix() {
      if (!_decl.isArray()) {
         throw new RuntimeException("IsSet accessor applies only to arrays");
      }
      return "IsSet";
   }

   public Method getGetPtr() {
      String getPtrName = getGetPtrPrefix() + Utils.capitalize(getName());
      Method method = new Method(_container, getPtrName, _decl,
            getVersion(), getComment());
      return method;
   }

   private String getGetPtrPrefix() {
      return "GetPtr";
   }

   public int getPropIndex() {
      if (_propertyIndex < 0) {
         throw new RuntimeException("The property index has not been set");
      }
      return _propertyIndex;
   }

   @Override
   public boolean isInternal() {
      return false;
   }

   @Override
   public Version getInternalBefore() {
      return null;
   }

   private void validateVisibility(EvdatixObject container, EvdatixDecl decl) {
      // Nothing to check without a container or when the declaration names no object type.
      if (container == null || decl.getObject() == null) {
         return;
      }

      // Internal types are allowed to use other internal types.
      boolean internalInOfficial =
         !container.isInternal() &&
         (decl.isInternal() || decl.getObject().isInternal());
      // A violation needs an official container plus either an internal declaration or an internal
      // referenced type; for example, an official container whose official declaration refers to
      // an internal type produces "has official property ... of internal type ...".
      if (internalInOfficial) {
         String propertyVisibility = decl.isInternal() ? "internal" : "official";
         String propertyTypeVisibility = decl.getObject().isInternal() ? "internal" : "official";
         String errorMessage = "Official type " + container.getEvdatixName() +
                               " has " + propertyVisibility +
                               " property " + getEvdatixName() +
                               " of " + propertyTypeVisibility +
                               " type " + decl.getObject().getEvdatixName();
         Versions.reportVisibilityViolation(errorMessage);
      }
   }

   /**
    * Fixed at construction; -1 marks copies made by the package-private constructor.
    */
   private final int _propertyIndex; // Property index (-1 means not set).
}
