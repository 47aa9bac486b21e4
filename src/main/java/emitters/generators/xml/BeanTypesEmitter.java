package emitters.generators.xml;

import java.util.List;

import emitters.EvdatixEmitter;
import emitters.model.EvdatixObject;

/**
 * Placeholder until the -Abean.types emitter is written: it lets the option parse and refuses to run.
 */
public class BeanTypesEmitter extends EvdatixEmitter {
   public BeanTypesEmitter(String file) {
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      throw new UnsupportedOperationException("-Abean.types is not written yet");
   }
}
