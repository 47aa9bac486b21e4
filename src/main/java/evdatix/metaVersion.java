package evdatix;

/**
 * Gives a namespace a meta version. compatible names the namespaces whose meta versions are its
 * parents.
 */
public @interface metaVersion {
   String[] compatible() default {};
}
