package evdatix;

import evdatix.version.version0;

/**
 * The base of the faults in evdatix.fault. It adds no fields to MethodFault.
 */
@version0
public class RuntimeFault extends MethodFault {
}
