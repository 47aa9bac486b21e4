package emitters.model.raw;

import com.sun.source.util.DocTreePath;

import emitters.backend.Platform;
import emitters.model.SourcePos;
import emitters.model.Version;

import java.util.function.Supplier;

import evdatix.httpMapping;

/**
 * Raw representations of the EvdatixObject and EvdatixParameter classes.
 */
public abstract class RawObject {
   public abstract String getName();
   public abstract String getPackage();
   public abstract String getWsdlName();
   public abstract String getJsonName();
   public abstract String getComment();
   public abstract boolean isDeprecated();
   public abstract boolean isUndocumented();
   public abstract boolean isInternal();
   public abstract Version internalBefore();
   public abstract boolean isFault();

   public abstract httpMapping.Status getHttpMapping();
   
   public abstract boolean isSessionSpecific();

   /**
    * @return the qualified evdatix type name: package + name.
    */
   public abstract String getQualifiedName();
   
   /**
    * @return the name of the source file where the type was
    * defined.
    */
   public String getSource() {
      // Resolves the position through Platform by qualified name, so a subclass must return a
      // usable qualified name; only the absolute file name of that position is returned.
      SourcePos pos = Platform.getSourcePos(getQualifiedName());
      return pos.absoluteName;
   }
   
   /**
    * Callers get a supplier, so the doc tree path is only produced when they call get().
    */
   public abstract Supplier<DocTreePath> getDocSupplier();
}
