package emitters.bindings.python;

import java.util.ArrayList;
import java.util.List;

/**
 * AST definition for EVDATIX method.
 */
public final class AstMethod extends AstNode {

    /*
     * Python return data structure for method
     */
    public static final class ReturnType {
        /**
         * Constructor
         *
         * @param type - return type
         * @param isArray - if the return value is an array
         * @param isOptional - if the return value is optional
         */
        public ReturnType(String type, boolean isArray, boolean isOptional) {
            // The type is the Python type name from TypeDesc, or "None" for a void method.
            this.type = type;
            this.isArray = isArray;
            this.isOptional = isOptional;
        }

        public final String type;
        public final boolean isArray;
        public final boolean isOptional;
    }

    /*
     * Python parameter description
     */
    public static final class ParamDesc {
        /**
         * Constructor
         *
         * @param name - param name
         * @param type - param type
         * @param isArray - if the parameter is an array
         * @param isOptional - if the parameter is optional
         */
        public ParamDesc(String name, String type, boolean isArray, boolean isOptional) {
            this.name = name;
            this.type = type;
            this.isArray = isArray;
            this.isOptional = isOptional;
        }

        public final String type;
        public final String name;
        public final boolean isArray;
        public final boolean isOptional;
    }

    /**
     * Constructor
     *
     * @param name - method name
     * @param leftSibling - left sibling node
     * @param returnType - method return type
     */
    public AstMethod(String name, AstNode leftSibling, ReturnType returnType) {
        // leftSibling is the node emitted just before this one in the same class. It may be a
        // nested class, a property or a method.
        super(name, leftSibling);
        _returnType = returnType;
    }

    @Override
    public void accept(AstNodeVisitor visitor) {
        // A method is a leaf, so it gets a single visit and no begin/end pair.
        visitor.visit(this);
    }

    /**
     * Add AstMethod parameter
     *
     * @param paramDesc - parameter description
     */
    public void addParam(ParamDesc paramDesc) {
        // Parameters are kept in the order added. AstModule adds only those that pass
        // shouldGenerate.
        _params.add(paramDesc);
    }

    public ReturnType getReturnType() {
        return _returnType;
    }

    /**
     * Get parameter description list
     *
     * @return parameter list.
     */
    public List<ParamDesc> getParamList() {
        // Returns the live list, not a copy.
        return _params;
    }

    // list of parameter description
    private final List<ParamDesc> _params = new ArrayList<>();
    // method return type description
    private final ReturnType _returnType;
}
