/*
 * Annotation holding one required string; having no @Retention, Java keeps it in class files only.
 */
package evdatix;

public @interface apiNs {   
   String value();
}
