/*
 * Callbacks for walking the tree: modules and classes get begin and end around their children,
 * while imports, methods and properties each get a single visit.
 */
package emitters.bindings.python;

/**
 * Visitor interface for visiting AST
 */
public interface AstNodeVisitor {

    void begin(final AstModule astModule);
    void end(final AstModule astModule);

    void visit(final AstImport imp);

    void begin(final AstClass astClass);
    void end(final AstClass astClass);

    void visit(final AstMethod astMethod);
    void visit(final AstProperty astProperty);
}
