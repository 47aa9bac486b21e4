package emitters.generators.xml;

import java.util.List;

import emitters.EvdatixEmitter;
import emitters.model.EvdatixObject;

/**
 * Placeholder until the -Alist.api emitter is written: it lets the option parse and refuses to run.
 */
public class ListInternalApiEmitter extends EvdatixEmitter {
   public ListInternalApiEmitter(String file) {
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      throw new UnsupportedOperationException("-Alist.api is not written yet");
   }
}
