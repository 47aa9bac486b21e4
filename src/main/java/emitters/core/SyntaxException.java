package emitters.core;

import emitters.backend.Platform;
import emitters.model.EvdatixObject;
import emitters.model.SourcePos;

/**
 * An error in the API definitions. Unchecked, so model code can throw it from anywhere. Messages
 * are String.format patterns.
 */
public class SyntaxException extends RuntimeException {

   public SyntaxException(String format, Object... args) {
      super(String.format(format, args));
   }

   /**
    * The message ends with the object's place, " at file:line", when it is known; obj may be null.
    */
   public static SyntaxException at(EvdatixObject obj, String format, Object... args) {
      return at(obj != null ? Platform.getSourcePos(obj) : null, format, args);
   }

   /**
    * The message ends with " at file:line" when pos names a file.
    */
   public static SyntaxException at(SourcePos pos, String format, Object... args) {
      String msg = String.format(format, args);
      if (pos != null && pos.absoluteName != null && !pos.absoluteName.isEmpty()) {
         msg += " at " + pos.absoluteName + ":" + pos.line;
      }
      return new SyntaxException("%s", msg);
   }
}
