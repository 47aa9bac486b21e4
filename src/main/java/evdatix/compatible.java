package evdatix;

import java.lang.annotation.Annotation;

/**
 * Names the direct parents of a version declaration. The root version0 has none.
 */
public @interface compatible {
   Class<? extends Annotation>[] value();
}
