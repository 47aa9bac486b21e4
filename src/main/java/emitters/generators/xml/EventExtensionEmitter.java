package emitters.generators.xml;

import java.util.List;
import java.util.Map;

import emitters.EvdatixEmitter;
import emitters.model.EvdatixObject;

/**
 * Placeholder until the -Aevents.base.event emitter is written: it lets the option parse and refuses to run.
 */
public class EventExtensionEmitter extends EvdatixEmitter {
   public EventExtensionEmitter(Map<String,String> options, String file) {
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      throw new UnsupportedOperationException("-Aevents.base.event is not written yet");
   }
}
