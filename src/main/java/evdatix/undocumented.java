/*
 * A marker annotation with no members; it carries only its presence.
 */
package evdatix;

public @interface undocumented {}
