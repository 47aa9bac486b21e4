package evdatix;

import evdatix.version.version0;

/**
 * Lets an array be held where a single value of type Any is expected.
 */
@version0
public class DynamicArray {
   @optional
   Any[] val;
}
