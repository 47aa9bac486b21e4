/*
 * Field-less runtime fault tagged @version3, whose meaning comes only from its type.
 */
package evdatix.fault;

import evdatix.RuntimeFault;
import evdatix.version.version3;

@version3
public class SessionNotFound extends RuntimeFault {
}
