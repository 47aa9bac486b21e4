/*
 * Usable only on package declarations; product and releases must be given, while versions defaults
 * to an empty array and useLegacyVersions to true.
 */
package evdatix;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PACKAGE)
public @interface nsDescription {
   String displayName() default "";
   Class<? extends Annotation> product();
   releaseVersionsList releases();
   versionDef[] versions() default {};
   boolean useLegacyVersions() default true;
   String releaseNamePrefix() default "";
}
