package evdatix;

/**
 * Per-namespace version settings. Each pair names a release or a version, so at most one of the
 * two may be set; "" means unset.
 */
public @interface nsConfig {
   String oldestSupportedRelease() default "";
   String oldestSupported() default "";
   String legacyRelease() default "";
   String legacyVersion() default "";
   String onUnspecifiedRelease() default "";
   String onUnspecifiedVersion() default "";
}
