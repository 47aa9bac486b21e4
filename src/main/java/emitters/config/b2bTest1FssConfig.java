/*
 * Builds a fresh FssConfig with the features B2B_evdatix0 through B2B_evdatix4 on each call, one
 * more DISABLED feature than the four-feature b2bTestFssConfig.
 */
package emitters.config;

import emitters.backend.FeatureState;
import emitters.backend.FssConfig;

public class b2bTest1FssConfig {

    public static FssConfig getFssConfig() {
        // 5 equals the five B2B_evdatix features below. Only the first two are ENABLED.
        FssConfig config = new FssConfig(5, false);
        config.addFeature("B2B_evdatix0", FeatureState.ENABLED);
        config.addFeature("B2B_evdatix1", FeatureState.ENABLED);
        config.addFeature("B2B_evdatix2", FeatureState.DISABLED);
        config.addFeature("B2B_evdatix3", FeatureState.DISABLED);
        config.addFeature("B2B_evdatix4", FeatureState.DISABLED);
        return config;
    }

}
