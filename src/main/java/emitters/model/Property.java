package emitters.model;

import com.sun.source.util.DocTreePath;

import java.util.function.Supplier;

/**
 * Model for  EVDATIX property.
 */
public abstract class Property extends Field implements EvdatixApi {

   /** Get the object this property belongs to. */
   public EvdatixObject getContainer() {
      return _container;
   }

   /**
    * Get the qualified API name of the property. It is always has the form
    *    ownerTypeEvdatix.propertyName
    * E.g., vim.version.Version.version
    */
   @Override
   public String getEvdatixName() {
      // No separator handling is done. The container's evdatix name and the simple name are simply
      // joined with one dot.
      return _container.getEvdatixName() + "." + getName();
   }

   /**
    * Get the WSDL name of the property. This name can differ
    * from the code name. Null if no explicit WSDL name is set.
    */
   @Override
   public String getWsdlName() {
      return _wsdlName;
   }

   /** This method is preempted here to use property specific @undocumented annotation*/
   @Override
   public boolean isUndocumented() {
      // This reads the flag from the property's own declaration.
      return _decl.isUndocumented();
   }

   /** Get member's accessor. */
   public abstract Method getAccessor();

   /** Get member's mutator. */
   public abstract Method getMutator();

   /** Get member's unsetter. */
   public abstract Method getUnsetter();

   /** Get member's peeker. */
   public abstract Method getPeeker();

   /** Get member's swapper. */
   public abstract Method getSwapper();

   /** Get prefix from the accessor name. */
   public abstract String getAccessorPrefix();

   /** Get prefix from the mutator name. */
   public abstract String getMutatorPrefix();

   /** Get prefix from the unsetter name. */
   public abstract String getUnsetterPrefix();

   /** Get prefix from the peeker name. */
   public abstract String getPeekerPrefix();

   /** Get prefix from the swapper name. */
   public abstract String getSwapperPrefix();

   ///////////////////////////////////////////////////
   //
   // Implementation details
   //
   ///////////////////////////////////////////////////

   @Override
   void print(final String indent) {
      super.print(indent);
      System.out.print(", Container: " + _container.getQualifiedEvdatixType());
      // "None" means the WSDL name is the code name, which matches the null convention of
      // _wsdlName.
      System.out.print(", WSDL name: " + (_wsdlName != null ? _wsdlName : "None"));
      System.out.print(", "  + (_readonly ? "read-only" : "r/w"));
   }

   public boolean isReadonly() {
      return _readonly;
   }

   /** Owner of the property. */
   protected final EvdatixObject _container;

   /** Flag for read-only property. */
   protected final boolean _readonly;

   // Internals

   /**
    * Null indicates implicit WSDL name (i.e. the code one).
    * Non-null indicated explicit WSDL name.
    */
   protected final String _wsdlName;

   /** Full initializer used for creation of field. */
   Property(EvdatixObject container, String name, String wsdlName, EvdatixDecl decl, boolean readonly, String privId, Version version,
            String comment, Supplier<DocTreePath> docSupplier) {
      super(name, decl, privId, version, comment, docSupplier);
      _container = container;
      _readonly = readonly;
      _wsdlName = wsdlName;
   }

   /** Init property field for new version. */
   Property(Property prop, Version version) {
      // Only the version differs from prop. Name, declaration, privilege, comment, doc supplier,
      // container, read-only flag and WSDL name are all carried over, so both properties refer to
      // the same container.
      super(prop.getName(), prop._decl, prop._privId, version, prop.getComment(), prop.getDocSupplier());
      _container = prop._container;
      _readonly = prop._readonly;
      _wsdlName = prop._wsdlName;
   }

}
