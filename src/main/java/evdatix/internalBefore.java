package evdatix;

import java.lang.annotation.Annotation;

/**
 * The version from which a type, method or property stops being internal.
 */
public @interface internalBefore {
   Class<? extends Annotation> value();
}
