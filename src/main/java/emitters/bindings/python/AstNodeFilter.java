package emitters.bindings.python;

import emitters.model.Parameter;
import emitters.model.EvdatixApi;

/**
 * Interface for filtering AST nodes
 */
public interface AstNodeFilter {
    /**
     * Overloads; which one runs depends on the argument's static type.
     */
    boolean filter(final EvdatixApi evdatixApi);
    boolean filter(final Parameter param);
}
