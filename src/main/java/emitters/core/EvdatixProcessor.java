package emitters.core;

import emitters.EmitterFactory;

/**
 * An interface to be implemented by objects that will process EVDATIX entities against a set of emitters.
 */
public interface EvdatixProcessor {

    /**
     * Initialize this processor.
     */
    void init();

    /**
     * Reset the processor.
     * 
     * @see #init 
     */
    void reset();

    /**
     * Run a given set of emitters.
     * 
     * @param emitters The list of emitters one wants to process.
     * @param continueOnErrors Flag to continue processing remaining emitters in the case an error has been thrown.
     * @param dumpState Flag indicating if you want to output the EvdatixDoc state after post processing.
     */
    void processEmitters(Iterable<EmitterFactory> emitters, boolean continueOnErrors, boolean dumpState);

}
