package emitters.bindings.csharp;

import java.util.List;
import java.util.Map;

import emitters.EvdatixEmitter;
import emitters.model.EvdatixObject;

/**
 * Placeholder until the -Acs.priv.consts emitter is written: it lets the option parse and refuses to run.
 */
public class CsPrivilegeEmitter extends EvdatixEmitter {
   public CsPrivilegeEmitter(Map<String,String> options, String file) {
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      throw new UnsupportedOperationException("-Acs.priv.consts is not written yet");
   }
}
