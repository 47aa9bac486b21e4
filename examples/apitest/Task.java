package apitest;

import evdatix.readonly;

/**
 * Tracks an operation that runs in the background.
 */
public interface Task {
   /**
    * How far the operation is, from 0 to 100.
    */
   @readonly
   int progress();
}
