package apitest;

import evdatix.RuntimeFault;

/**
 * A name is empty or already taken.
 */
public class InvalidName extends RuntimeFault {
   /**
    * The name that was refused.
    */
   String name;
}
