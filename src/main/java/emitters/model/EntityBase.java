/*
 * Keeps the name and version fixed at construction and hands the comment and doc supplier to
 * DocumentedBase. The source position is the only mutable state and stays null until setSourcePos
 * is called.
 */
package emitters.model;

import com.sun.source.util.DocTreePath;

import java.util.function.Supplier;

public abstract class EntityBase
   extends DocumentedBase implements Entity {
   public EntityBase(String name, Version version, String comment,
                     Supplier<DocTreePath> docSupplier) {
      super(comment, docSupplier);
      _name = name;
      _version = version;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public Version getVersion() {
      return _version;
   }

   @Override
   public SourcePos getSourcePos() {
      return _sourcePos;
   }

   @Override
   public void setSourcePos(SourcePos sourcePos) {
      _sourcePos = sourcePos;
   }

   private final String _name;
   private final Version _version;
   private SourcePos _sourcePos;
}
