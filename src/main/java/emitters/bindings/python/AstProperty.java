/*
 * A typed leaf member of a class, handed to the visitor with one visit call. The three nested
 * subclasses tell a visitor whether the member came from a managed object, a data object or an
 * enum, and only the enum form carries a literal value.
 */
package emitters.bindings.python;

/**
 * AST definition for EVDATIX data structure
 */
public class AstProperty extends AstNode {

    /**
     * Managed and Data add no state; the subclass itself is the only thing that distinguishes
     * them.
     */
    public static final class Managed extends AstProperty {
        public Managed(String name, AstNode leftSibling, String type, boolean isArray,
                boolean isOptional) {
            super(name, leftSibling, type, isArray, isOptional);
        }
    }

    public static final class Data extends AstProperty {
        public Data(String name, AstNode leftSibling, String type, boolean isArray,
                boolean isOptional) {
            super(name, leftSibling, type, isArray, isOptional);
        }
    }

    /**
     * The type is the enclosing enum's name, and the value is the quoted text AstModule builds, so
     * a value X is stored as "'X'". Enum members are always created as neither array nor optional.
     */
    public static final class Enum extends AstProperty {
        public Enum(String name, AstNode leftSibling, String type, String value) {
            super(name, leftSibling, type, false, false);
            _value = value;
        }

        public String getValue() {
            return _value;
        }
        private final String _value;
    }

    /**
     * Constructor
     *
     * @param name - property name
     * @param leftSibling - left sibling node
     * @param type - AstProperty type
     * @param isArray - if it's an array
     * @param isOptional - if it's optional
     */
    protected AstProperty(String name, AstNode leftSibling, String type, boolean isArray,
            boolean isOptional) {
        super(name, leftSibling);
        _type = type;
        _isArray = isArray;
        _isOptional = isOptional;
    }

    @Override
    public void accept(final AstNodeVisitor visitor) {
        visitor.visit(this);
    }

    public String getType() {
        return _type;
    }

    public boolean isArray() {
        return _isArray;
    }

    public boolean isOptional() {
        return _isOptional;
    }

    private final String _type;
    private final boolean _isArray;
    private final boolean _isOptional;

}
