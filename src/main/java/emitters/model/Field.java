/*
 * Holds a structure member or method parameter as a declared type plus an optional privilege id,
 * on top of the named, versioned entity. Its digest step attaches the field to its own version,
 * first marking the owning API as part of that version when the two differ.
 */
package emitters.model;

import com.sun.source.util.DocTreePath;

import java.util.function.Supplier;

/**
 * Field model.
 *
 * The field is used for defining structure members and methods parameters
 */

public class Field extends EntityBase {

   Field(String name,
         EvdatixDecl decl,
         String privId,
         Version version,
         String comment,
         Supplier<DocTreePath> docSupplier) {
      super(name, version, comment, docSupplier);
      _decl = decl;
      _privId = privId;
   }

   public EvdatixDecl getDecl() {
      return _decl;
   }

   public String getPrivilegeId() {
      return _privId;
   }

   void enqueueDigest(EvdatixApi evdatixApi) {
      Version version = getVersion();
      // Compared by reference against the API's version.
      if (version != evdatixApi.getVersion()) {
         version.enqueueDigestPartOf(evdatixApi);
      }
      _decl.enqueDigestDefiniton(version);
      version.enqueueDigestField(this);
   }

   void print(String indent) {
      System.out.print(indent);
      _decl.print();
      System.out.print(", Name: " + getName());
      System.out.print(", Version: " + getVersion().getEvdatixName());
   }

   protected final EvdatixDecl _decl;
   protected final String _privId;
}
