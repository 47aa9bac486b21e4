package emitters.model;

import emitters.backend.Platform;

import java.util.Comparator;

/**
 * Orders objects as they are declared: by source file, then line and column. Objects at the same
 * position fall back to their qualified name, so sorted sets keep distinct objects apart.
 */
public class ObjectSourceOrderComparator implements Comparator<EvdatixObject> {

   public static final ObjectSourceOrderComparator objectSourceOrderComparator
      = new ObjectSourceOrderComparator();

   @Override
   public int compare(EvdatixObject a, EvdatixObject b) {
      if (a == b) {
         return 0;
      }
      SourcePos pa = Platform.getSourcePos(a);
      SourcePos pb = Platform.getSourcePos(b);
      int result = pa.absoluteName.compareTo(pb.absoluteName);
      if (result == 0) {
         result = Integer.compare(pa.line, pb.line);
      }
      if (result == 0) {
         result = Integer.compare(pa.column, pb.column);
      }
      if (result == 0) {
         result = a.getQualifiedEvdatixType().compareTo(b.getQualifiedEvdatixType());
      }
      return result;
   }
}
