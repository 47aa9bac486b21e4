/*
 * Builds a fresh FssConfig of eight features (f1 to f5, dep1, dep2 and depx), all registered as
 * DISABLED.
 */
package emitters.config;

import emitters.backend.FeatureState;
import emitters.backend.FssConfig;

public class TestFssConfig {

    public static FssConfig getFssConfig() {
        // 8 matches the eight addFeature calls below.
        FssConfig config = new FssConfig(8, false);
        config.addFeature("f1", FeatureState.DISABLED);
        config.addFeature("f2", FeatureState.DISABLED);
        config.addFeature("f3", FeatureState.DISABLED);
        config.addFeature("f4", FeatureState.DISABLED);
        config.addFeature("f5", FeatureState.DISABLED);
        config.addFeature("dep1", FeatureState.DISABLED);
        config.addFeature("dep2", FeatureState.DISABLED);
        config.addFeature("depx", FeatureState.DISABLED);
        return config;
    }

}
