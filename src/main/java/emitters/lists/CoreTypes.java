package emitters.lists;

import emitters.model.EvdatixDecl;

import java.util.HashSet;

/**
 * The evdatix classes that declarations map to primitive types, so they never stand for an object
 * of their own in the output.
 */
public class CoreTypes extends HashSet<String> {

   private static final long serialVersionUID = 1L;

   public CoreTypes() {
      add(EvdatixDecl.DateTimeClassName);
      add(EvdatixDecl.TypeNameClassName);
      add(EvdatixDecl.MethodNameClassName);
      add(EvdatixDecl.PropPathClassName);
      add(EvdatixDecl.AnyClassName);
      add(EvdatixDecl.UriClassName);
      add(EvdatixDecl.BinaryClassName);
   }
}
