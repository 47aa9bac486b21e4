/*
 * Builds a fixed FssConfig for feature-state tests. Each call creates a new FssConfig, registers
 * one feature name after another as ENABLED or DISABLED, and returns it, so no state is shared
 * between callers.
 */
package emitters.config;

import emitters.backend.FeatureState;
import emitters.backend.FssConfig;

public class FssTestFssConfig {

    public static FssConfig getFssConfig() {
        // 23 matches the 23 addFeature calls below, 9 of them ENABLED and 14 DISABLED, so keep it
        // in step when a feature is added or removed.
        FssConfig config = new FssConfig(23, false);
        config.addFeature("TestF1", FeatureState.DISABLED);
        config.addFeature("TestF2", FeatureState.DISABLED);
        config.addFeature("FirstTPThenLTS", FeatureState.ENABLED);
        config.addFeature("TestF3", FeatureState.DISABLED);
        config.addFeature("EmptyIntermediary", FeatureState.DISABLED);
        config.addFeature("EmptyChildOfNonEmptyParentFeature", FeatureState.DISABLED);
        config.addFeature("EmptyChildOfEmptyParentFeature", FeatureState.DISABLED);
        config.addFeature("EmptyParentFeature", FeatureState.DISABLED);
        config.addFeature("EmptyLeafFeature", FeatureState.ENABLED);
        config.addFeature("CrossDependantOnEmpty", FeatureState.DISABLED);
        config.addFeature("CrossEmptyIntermediary", FeatureState.DISABLED);
        config.addFeature("CrossEmptyRoot", FeatureState.DISABLED);
        config.addFeature("ReleasedInInnerNS", FeatureState.ENABLED);
        config.addFeature("ReleasedInOuterNS", FeatureState.ENABLED);
        config.addFeature("ReleasedIn2NS", FeatureState.ENABLED);
        config.addFeature("TPFeatureCarry1", FeatureState.ENABLED);
        config.addFeature("TPFeatureCarry2", FeatureState.ENABLED);
        config.addFeature("TPFeatureCarry3", FeatureState.DISABLED);
        config.addFeature("TPFeatureCarry4", FeatureState.DISABLED);
        config.addFeature("TPFeature5", FeatureState.DISABLED);
        config.addFeature("FSSClientServerTestToDel", FeatureState.ENABLED);
        config.addFeature("FSSClientServerTestF1", FeatureState.ENABLED);
        config.addFeature("FSSClientServerTestF2", FeatureState.DISABLED);
        return config;
    }

}
