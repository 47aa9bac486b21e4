/*
 * Only id is required; CLASS retention keeps it in class files but hidden from runtime reflection.
 */
package evdatix;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface releaseVersions {
   String    id();
   String    ltsVersion() default "";
   String    viJsonRelease() default "";
}
