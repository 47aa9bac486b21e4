/*
 * Documented annotation whose optional string value has a default, so it may be written bare.
 */
package evdatix;

import java.lang.annotation.Documented;

@Documented
public @interface continuous {
   String value() default "";
}
