package emitters.wsdl;

import emitters.Services;
import emitters.model.ManagedObject;

import java.util.Map;

/**
 * The single-namespace WSDL of a service that shares the types of the services it imports but
 * offers operations only for the managed objects it supports: its own and those its version
 * names in supportsManagedObjectsOf. The sharing option's presence alone selects this generator
 * (Processor.processXmlEmitters); the files written are those of WSDLGenerator.
 */
public class WSDLGenerator2 extends WSDLGenerator {
   public WSDLGenerator2(Map<String, String> options, boolean ltsOnly) {
      super(options, ltsOnly);
   }

   /**
    * The one filter shared by the type, message and operation loops, so a dropped managed object
    * leaves no request type, message or operation behind.
    */
   @Override
   boolean shouldGenerateMo(ManagedObject mo) {
      return super.shouldGenerateMo(mo) && Services.shouldGenerateForOps(mo.getVersion());
   }
}
