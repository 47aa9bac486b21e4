package evdatix;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at run time, because Services reads its default instance by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface service {
   String name();
   String namespace();
}
