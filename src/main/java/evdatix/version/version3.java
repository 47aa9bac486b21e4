/*
 * Version marker annotation declared compatible with version2, with no display name.
 */
package evdatix.version;

import evdatix.compatible;

@compatible(value = {version2.class})
public @interface version3 {
}
