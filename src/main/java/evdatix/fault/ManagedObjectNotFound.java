package evdatix.fault;

import evdatix.ManagedObject;
import evdatix.RuntimeFault;
import evdatix.httpMapping;

/**
 * If an operation is invoked against a managed object that is not found on the
 * server.
 */
@httpMapping(httpMapping.Status.NotFound)
public class ManagedObjectNotFound extends RuntimeFault {
   /**
    * The object that was not present.
    */
   ManagedObject obj;
}
