/*
 * Runtime fault with no fields of its own, signalling an invalid token.
 */
package evdatix.fault;

import evdatix.RuntimeFault;

public class InvalidToken extends RuntimeFault {
}
