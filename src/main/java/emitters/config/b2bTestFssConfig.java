package emitters.config;

import emitters.backend.FeatureState;
import emitters.backend.FssConfig;

public class b2bTestFssConfig {

    public static FssConfig getFssConfig() {
        // 4 equals the four features below. Unlike the five-feature variant, it has no B2B_evdatix4.
        FssConfig config = new FssConfig(4, false);
        config.addFeature("B2B_evdatix0", FeatureState.ENABLED);
        config.addFeature("B2B_evdatix1", FeatureState.ENABLED);
        config.addFeature("B2B_evdatix2", FeatureState.DISABLED);
        config.addFeature("B2B_evdatix3", FeatureState.DISABLED);
        return config;
    }

}
