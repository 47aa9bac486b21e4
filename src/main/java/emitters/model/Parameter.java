/*
 * Models a method parameter as a Field, with or without a privilege id; the shorter constructor
 * passes null for the privilege id.
 */
package emitters.model;

import com.sun.source.util.DocTreePath;

import java.util.function.Supplier;

public class Parameter extends Field
{
   public Parameter(String name, EvdatixDecl decl, Version version, String comment, Supplier<DocTreePath> docSupplier) {
      super(name, decl, null, version, comment, docSupplier);
   }
   public Parameter(String name, EvdatixDecl decl, String privId, Version version, String comment, Supplier<DocTreePath> docSupplier) {
      super(name, decl, privId, version, comment, docSupplier);
   }
}
