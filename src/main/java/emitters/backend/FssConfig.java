package emitters.backend;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature switch states of one product, filled by the generated emitters.config.*FssConfig
 * classes and read through Platform.fetchFssConfig.
 */
public class FssConfig {

   /**
    * featureCount is the number of addFeature calls that follow and only sizes the map. The flag
    * is set only by the config that also names its product; it is kept but nothing reads it.
    */
   public FssConfig(int featureCount, boolean isProductConfig) {
      _states = new HashMap<>(featureCount * 2);
      _isProductConfig = isProductConfig;
   }

   public void addFeature(String name, FeatureState state) {
      _states.put(name, state);
   }

   public void setProduct(String product) {
      _product = product;
   }

   /**
    * Callers switch on the result, so an unknown feature is an error here rather than null.
    */
   public FeatureState getState(String name) {
      FeatureState state = _states.get(name);
      if (state == null) {
         throw new RuntimeException("Feature " + name + " is not in the FSS config"
            + (_product != null ? " of " + _product : ""));
      }
      return state;
   }

   /**
    * null for an unknown feature, so the caller can report it in its own terms.
    */
   public FeatureState checkState(String name) {
      return _states.get(name);
   }

   private final Map<String, FeatureState> _states;
   private final boolean _isProductConfig;
   private String _product;
}
