package emitters.backend;

/**
 * State of a feature switch in a product's FSS config.
 */
public enum FeatureState {
   ENABLED,
   DISABLED
}
