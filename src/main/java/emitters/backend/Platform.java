package emitters.backend;

import emitters.model.EvdatixObject;
import emitters.model.SourcePos;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Front-end services for the model and the emitters, reached through static methods. A front end
 * (emitters.javac.Platform) registers one instance with init and implements the *Impl hooks.
 */
public abstract class Platform {

   protected Platform() {
   }

   public static void init(Platform impl) {
      _impl = impl;
   }

   public static SourcePos getSourcePos(String fullName) {
      return _impl.getSourcePosImpl(fullName);
   }

   /**
    * The position is kept on the object the first time, because nothing else sets it and
    * emitters read obj.getSourcePos().
    */
   public static SourcePos getSourcePos(EvdatixObject obj) {
      SourcePos pos = obj.getSourcePos();
      if (pos == null) {
         pos = _impl.getSourcePosImpl(obj);
         obj.setSourcePos(pos);
      }
      return pos;
   }

   /**
    * Position of the member with the given simple name declared in obj.
    */
   public static SourcePos getSourcePos(EvdatixObject obj, String member) {
      return _impl.getSourcePosImpl(obj, member);
   }

   /**
    * file is relative to the front end's output directory.
    */
   public static PrintWriter createTextFile(File file) {
      return _impl.createTextFileImpl(file);
   }

   public static void printError(String msg) {
      _impl.printErrorImpl(msg);
   }

   public static void printWarning(String msg) {
      _impl.printWarningImpl(msg);
   }

   public static Map<String, String> getOptions() {
      return _impl.getOptionsImpl();
   }

   /**
    * Whether this build is one of the main branch; no front end knows that, so the build says
    * it with -Dbuilt.on.main=true (javac -J-Dbuilt.on.main=true).
    */
   public static boolean builtOnMain() {
      return Boolean.getBoolean("built.on.main");
   }

   /**
    * Calls the static getFssConfig() of the named class. null when there is no such class, i.e.
    * the product has no feature switches.
    */
   public static FssConfig fetchFssConfig(String className) {
      Class<?> cls;
      try {
         cls = Class.forName(className);
      } catch (ClassNotFoundException ex) {
         return null;
      }
      try {
         Method getter = cls.getMethod("getFssConfig");
         return (FssConfig) getter.invoke(null);
      } catch (ReflectiveOperationException ex) {
         throw new RuntimeException("Cannot read the FSS config from " + className + ": " + ex, ex);
      }
   }

   protected abstract Map<String, String> getOptionsImpl();

   protected abstract void printErrorImpl(String msg);

   protected abstract void printWarningImpl(String msg);

   protected abstract PrintWriter createTextFileImpl(File file);

   protected abstract SourcePos getSourcePosImpl(String fullName);

   protected abstract SourcePos getSourcePosImpl(EvdatixObject obj);

   protected abstract SourcePos getSourcePosImpl(EvdatixObject obj, String simpleName);

   /**
    * Set by the front end to the directory that createTextFile writes under, ending in a
    * separator (or empty).
    */
   protected static String _outputPathPrefix;

   private static Platform _impl;
}
