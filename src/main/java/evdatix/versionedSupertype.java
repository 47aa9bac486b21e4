package evdatix;

import java.lang.annotation.Annotation;

/**
 * A base class whose properties the type also has in the given version.
 */
public @interface versionedSupertype {
   Class<? extends Annotation> version();
   Class<?> baseClass();
}
