package evdatix;

import evdatix.version.version0;

/**
 * The root of all faults. It extends Exception so that faults can appear in throws clauses; a
 * java.* base maps to no object, so in the model it has no base.
 */
@version0
public class MethodFault extends Exception {
   @optional
   LocalizedMethodFault faultCause;

   @optional
   String[] faultMessage;
}
