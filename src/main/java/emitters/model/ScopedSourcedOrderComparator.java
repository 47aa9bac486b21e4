package emitters.model;

import emitters.backend.Platform;

import java.util.Comparator;

/**
 * Orders the members of one object (methods, properties) as they are declared in it. Members at
 * the same position fall back to their name, so sorted sets keep distinct members apart.
 */
public class ScopedSourcedOrderComparator implements Comparator<Entity> {

   /**
    * scope is the object that declares the compared members.
    */
   public ScopedSourcedOrderComparator(EvdatixObject scope) {
      _scope = scope;
   }

   @Override
   public int compare(Entity a, Entity b) {
      if (a == b) {
         return 0;
      }
      SourcePos pa = getSourcePos(a);
      SourcePos pb = getSourcePos(b);
      int result = Integer.compare(pa.line, pb.line);
      if (result == 0) {
         result = Integer.compare(pa.column, pb.column);
      }
      if (result == 0) {
         result = a.getName().compareTo(b.getName());
      }
      return result;
   }

   /**
    * The position is kept on the member, whose container is always the scope.
    */
   private SourcePos getSourcePos(Entity entity) {
      SourcePos pos = entity.getSourcePos();
      if (pos == null) {
         pos = Platform.getSourcePos(_scope, entity.getName());
         entity.setSourcePos(pos);
      }
      return pos;
   }

   private final EvdatixObject _scope;
}
