package emitters.bindings.python;

import java.util.ArrayList;
import java.util.List;

/**
 * AST definition for EVDATIX DataObject and ManagedObject.
 */
public final class AstClass extends AstNode {

    /**
     * Constructor
     *
     * @param name - AstClass name
     */
    public AstClass(String name) {
        // A null base name means the class gets no explicit base class.
        this(name, null);
    }

    /**
     * Constructor
     *
     * @param name - AstClass name
     * @param baseName - AstClass base name
     */
    public AstClass(String name, String baseName) {
        super(name);
        _baseName = baseName;
    }

    @Override
    public void accept(final AstNodeVisitor visitor) {
        // Visitors see begin, then nested classes, properties and methods in that order, then end.
        // The leftSibling chain built in AstModule follows the same order, so reordering these
        // loops breaks that match.
        visitor.begin(this);
        // process nested classes
        for (AstClass astClass : _nestedClasses) {
            astClass.accept(visitor);
        }
        // process properties
        for (AstProperty astProperty : _properties) {
            astProperty.accept(visitor);
        }
        // process methods
        for (AstMethod astMethod : _methods) {
            astMethod.accept(visitor);
        }
        visitor.end(this);
    }

    public String getBaseName() {
        return _baseName;
    }

    /**
     * Add property
     *
     * @param astProperty - AstProperty
     */
    public void addProperty(final AstProperty astProperty) {
        _properties.add(astProperty);
    }

    /**
     * Get AstProperty
     *
     * @return AstProperty list
     */
    public List<AstProperty> getProperties() {
        // Returns the live list, not a copy, so changes through it alter the AST.
        return _properties;
    }

    /**
     * Add AstClass
     *
     * @param astClass - AstClass
     */
    public void addNestedClass(final AstClass astClass) {
        _nestedClasses.add(astClass);
    }

    /**
     * Get nested classes
     *
     * @return Nested class collection
     */
    public List<AstClass> getNestedClasses() {
        return _nestedClasses;
    }

    /**
     * Add AstMethod
     *
     * @param astMethod - AstMethod
     */
    public void addMethod(final AstMethod astMethod) {
        _methods.add(astMethod);
    }

    /**
     * Get AstMethod
     *
     * @return AstMethod collection
     */
    public List<AstMethod> getMethods() {
        return _methods;
    }

    /**
     * Insertion order is kept and becomes emission order.
     */
    private final List<AstClass> _nestedClasses = new ArrayList<>();
    private final List<AstProperty> _properties = new ArrayList<>();
    private final List<AstMethod> _methods = new ArrayList<>();
    private final String _baseName;
}
