/*
 * Documented model element with a name, version and settable source position.
 */
package emitters.model;

public interface Entity extends Documented {
   String getName();
   Version getVersion();

   void setSourcePos(SourcePos pos);
   SourcePos getSourcePos();
}
