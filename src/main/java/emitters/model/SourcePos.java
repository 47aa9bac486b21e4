package emitters.model;

/**
 * Where a declaration is in the source. Line and column start at 1; 0 when unknown.
 */
public class SourcePos {

   /**
    * No source is known: the names are empty, not null, so callers can test them as strings.
    */
   public SourcePos() {
      this("", "", 0, 0);
   }

   public SourcePos(String absoluteName, String name, int line, int column) {
      this.absoluteName = absoluteName;
      this.name = name;
      this.line = line;
      this.column = column;
   }

   /** The source file as the front end names it; javac gives the path as typed. */
   public final String absoluteName;
   public final String name;
   public final int line;
   public final int column;
}
