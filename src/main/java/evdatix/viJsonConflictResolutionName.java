/*
 * Documented annotation requiring one string value, given positionally.
 */
package evdatix;

import java.lang.annotation.Documented;

@Documented
public @interface viJsonConflictResolutionName {
   String value();
}
