package emitters.bindings.python;

/**
 * AST node definition for Python stub.
 */
public abstract class AstNode {

    /**
     * Constructor
     *
     * @param name - node name
     */
    public AstNode(final String name) {
        this(name, null);
    }

    /**
     * Constructor
     *
     * @param name - node name
     * @param leftSibling - left sibling node
     */
    public AstNode(final String name, final AstNode leftSibling) {
        _name = name;
        // The keyword flag is computed once from the final name, for example for a property named
        // "from".
        _isPythonKeyword = AstUtil.isPythonKeyword(name);
        _leftSibling = leftSibling;
    }

    public String getName() {
        return _name;
    }

    public AstNode getLeftSibling() {
        return _leftSibling;
    }

    public boolean isPythonKeyword() {
        return _isPythonKeyword;
    }

    /**
     * The sibling is mutable because AstModule often knows a node's predecessor only after the
     * node is built.
     */
    public void setLeftSibling(final AstNode leftSibling) {
        _leftSibling = leftSibling;
    }

    public abstract void accept(AstNodeVisitor visitor);

    protected final String _name;
    protected final boolean _isPythonKeyword;
    protected AstNode _leftSibling = null;
}
