package emitters;

/**
 * Creates one emitter per run. newInstance must stay public: Options reads the emitter group
 * annotations from it through getClass().getMethod("newInstance").
 */
public interface EmitterFactory {
   public EvdatixEmitter newInstance();
}
