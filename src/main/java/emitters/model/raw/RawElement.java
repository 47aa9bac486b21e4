package emitters.model.raw;

import emitters.model.SourcePos;

/**
 * A declaration as the front end read it, before it is resolved into the model.
 */
public abstract class RawElement {
   /**
    * Where the declaration is, for error messages.
    */
   public abstract SourcePos getSourcePos();
}
