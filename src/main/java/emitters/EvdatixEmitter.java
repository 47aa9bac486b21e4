package emitters;

import emitters.backend.Platform;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.model.Parameter;
import emitters.model.Version;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every emitter. It writes one text file at a time: emitLine and emitPartial concatenate
 * their pieces (they are not format strings), and the indentation of the current level is written
 * once, before the first text of a line.
 */
public abstract class EvdatixEmitter {

   /**
    * Java package to namespace, filled from the -Apackage.<package>=<namespace> options.
    */
   public static final Map<String, String> _packageMap = new HashMap<String, String>();

   /**
    * Sentinel pieces for emitLine, compared by identity, so no text can be taken for them. They
    * act where they stand: emitLine("{", INDENT) indents the lines that follow,
    * emitLine(UNINDENT, "}") unindents the line itself, and emitLine(INDENT, "x:") indents it.
    */
   protected static final String INDENT = new String("<indent>");
   protected static final String UNINDENT = new String("<unindent>");

   public abstract void emitObjects(List<EvdatixObject> objects);

   /**
    * The longest enclosing package with a -Apackage. mapping gives the namespace; a package with
    * none is its own namespace.
    */
   public static String getNamespace(String pkg) {
      for (String name = pkg; ; name = name.substring(0, name.lastIndexOf('.'))) {
         String namespace = _packageMap.get(name);
         if (namespace != null) {
            return namespace;
         }
         if (name.lastIndexOf('.') < 0) {
            return pkg;
         }
      }
   }

   public static String join(Collection<String> items, String separator) {
      return String.join(separator, items);
   }

   /**
    * Static, because subclasses use it in static initializers.
    */
   public static String capitalize(String str) {
      return Utils.capitalize(str);
   }

   //***** Files *****

   /**
    * The name is relative to the output directory. Each file starts unindented.
    */
   protected void beginFile(String filename) {
      _fileName = filename;
      _out = Platform.createTextFile(new File(filename));
      _indentLevel = 0;
      _indentStack.clear();
      _atLineStart = true;
      _lastLineBlank = true;
   }

   protected void endFile() {
      _out.close();
      // PrintWriter keeps write errors to itself, so ask for them once at the end.
      boolean failed = _out.checkError();
      _out = null;
      if (failed) {
         throw new RuntimeException("Error writing " + _fileName);
      }
   }

   //***** Lines *****

   protected void emitLine(String... pieces) {
      emitPieces(pieces);
      _out.print("\n");
      _lastLineBlank = _atLineStart;
      _atLineStart = true;
   }

   /**
    * Leaves the line open; a later emitPartial or emitLine continues it.
    */
   protected void emitPartial(String... pieces) {
      emitPieces(pieces);
   }

   /**
    * A blank separator line. Gaps do not pile up: none is written at the start of a file or right
    * after another blank line.
    */
   protected void emitGap() {
      if (!_lastLineBlank) {
         emitLine();
      }
   }

   /**
    * Writes each line of the text at the current indentation.
    */
   protected void emitMultiline(String text) {
      for (String line : text.split("\r?\n")) {
         emitLine(line);
      }
   }

   private void emitPieces(String[] pieces) {
      for (String piece : pieces) {
         if (piece == INDENT) {
            indent();
         } else if (piece == UNINDENT) {
            unindent();
         } else {
            emitText(String.valueOf(piece));
         }
      }
   }

   private void emitText(String text) {
      if (text.isEmpty()) {
         return;
      }
      // Empty lines get no indentation, so no line ends in spaces.
      if (_atLineStart) {
         for (int i = 0; i < _indentLevel; i++) {
            _out.print(_indentSpaces);
         }
         _atLineStart = false;
      }
      _out.print(text);
   }

   //***** Indentation *****

   protected void indent() {
      _indentLevel++;
   }

   protected void unindent() {
      if (_indentLevel == 0) {
         throw new IllegalStateException("unindent below zero in " + _fileName);
      }
      _indentLevel--;
   }

   /**
    * Saves the level, so that popIndent can return to it whatever was indented in between.
    */
   protected void pushIndent() {
      _indentStack.push(_indentLevel);
   }

   protected void popIndent() {
      _indentLevel = _indentStack.pop();
   }

   protected void setIndentSpaces(String indentSpaces) {
      _indentSpaces = indentSpaces;
   }

   //***** Quoting *****

   protected String qq(String str) {
      return "\"" + str + "\"";
   }

   /**
    * A YAML single-quoted scalar, in which a quote is written twice.
    */
   protected String qs(String str) {
      return "'" + str.replace("'", "''") + "'";
   }

   //***** Versions *****

   /**
    * Adds the version unless it is listed already, ahead of the first listed version that derives
    * from it, so that ancestors stay before their descendants.
    */
   protected void insertVersion(List<Version> versions, Version version) {
      if (versions.contains(version)) {
         return;
      }
      for (int i = 0; i < versions.size(); i++) {
         if (versions.get(i).isAncestor(version)) {
            versions.add(i, version);
            return;
         }
      }
      versions.add(version);
   }

   //***** Visibility *****

   protected boolean hideInternalDecls() {
      return _hideInternalDecls;
   }

   protected void setHideInternalDecls(boolean hide) {
      _hideInternalDecls = hide;
   }

   protected boolean hideUndocumentedDecls() {
      return _hideUndocumentedDecls;
   }

   protected void setHideUndocumentedDecls(boolean hide) {
      _hideUndocumentedDecls = hide;
   }

   /**
    * The rule of BaseXMLGenerator.relaxedShouldGenerateFor, with any internal declaration (not
    * only an explicit one) hidden when internal declarations are: the API must be in the target
    * version, and the target must not be older than the version the API is internal before.
    */
   public boolean shouldGenerate(EvdatixApi api) {
      if (api.isInternal() && hideInternalDecls()) {
         return false;
      }
      if (api.isUndocumented() && hideUndocumentedDecls()) {
         return false;
      }
      return Versions.includedInTargetVersion(api) && Versions.isTargetNewerThan(api.getInternalBefore());
   }

   /**
    * A parameter carries its visibility in its declaration.
    */
   public boolean shouldGenerate(Parameter param) {
      EvdatixDecl decl = param.getDecl();
      if (decl.isInternal() && hideInternalDecls()) {
         return false;
      }
      if (decl.isUndocumented() && hideUndocumentedDecls()) {
         return false;
      }
      return Versions.includedInTargetVersion(param);
   }

   private PrintWriter _out;
   private String _fileName;
   private String _indentSpaces = "   ";
   private int _indentLevel;
   private final Deque<Integer> _indentStack = new ArrayDeque<Integer>();
   /**
    * Nothing of the current line is written yet, not even its indentation.
    */
   private boolean _atLineStart = true;
   /**
    * The last finished line was empty, or the file has no line yet.
    */
   private boolean _lastLineBlank = true;
   /**
    * Output is public unless an emitter is told otherwise.
    */
   private boolean _hideInternalDecls = true;
   private boolean _hideUndocumentedDecls = false;
}
