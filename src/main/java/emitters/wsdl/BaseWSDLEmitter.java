package emitters.wsdl;

import emitters.Services;
import emitters.model.ManagedObject;
import emitters.model.Version;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 * Base of the single-namespace WSDL: every type, message and element lives in the target
 * namespace. The multi-namespace base writes all of it; this class only answers its namespace
 * and service lookups with the one target namespace and service.
 */
public abstract class BaseWSDLEmitter extends BaseWSDLEmitterMultiNS {
   protected BaseWSDLEmitter(Map<String, String> options, boolean ltsOnly) {
      super(options, ltsOnly);
   }

   /**
    * No service namespaces to bind: the target prefix is the only one the document uses.
    */
   protected void emitDefinitionsStartTag(PrintWriter out, String targetNSPrefix, String targetNS,
         String importNSPrefix, String importNS, String defaultNS, boolean mimeNS, boolean soapNS,
         boolean xsdNS, boolean wspNS) {
      emitDefinitionsStartTag(out, targetNSPrefix, targetNS, importNSPrefix, importNS, defaultNS, null, mimeNS,
            soapNS, xsdNS, wspNS);
   }

   /**
    * Fault parts, messages, request elements and LocalizedMethodFault references all resolve to
    * the target prefix. Properties then share their owner's prefix, so emitProperties writes them
    * inline and no property group is needed.
    */
   @Override
   String schemaNamespaceId(String serviceName) {
      return _targetNSPrefix;
   }

   /**
    * Also covers versions without a service, which the service lookup cannot resolve.
    */
   @Override
   String schemaNamespaceId(Version version) {
      return _targetNSPrefix;
   }

   /**
    * Every managed object belongs to the one service this document describes.
    */
   @Override
   String serviceForManagedObject(ManagedObject mo) {
      return Services.getTargetService();
   }

   /**
    * A null service stands for that one service, so fault elements and the managed objects'
    * request types land in the single schema.
    */
   @Override
   protected void generateTypes(PrintWriter out, PrintWriter elementOut, PrintWriter messageOut,
         List<String> managedObjectTypesOut, String service, String NSPrefix) {
      super.generateTypes(out, elementOut, messageOut, managedObjectTypesOut,
            service == null ? Services.getTargetService() : service, NSPrefix);
   }
}
