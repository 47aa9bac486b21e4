package evdatix;

import evdatix.version.version0;

/**
 * A fault carried as data, not thrown. Fault-typed members elsewhere go on the wire as this type;
 * its own fault member stays MethodFault.
 */
@version0
public class LocalizedMethodFault {
   MethodFault fault;

   @optional
   String localizedMessage;
}
