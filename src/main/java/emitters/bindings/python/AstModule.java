package emitters.bindings.python;

import emitters.EvdatixEmitter;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.util.TreeSet;

/**
 * AST definition for EVDATIX object.
 */
public final class AstModule extends AstNode {

    /**
     * Constructor
     *
     * @param evdatixObject - EVDATIX DataObject or ManagedObject
     */
    public AstModule(EvdatixObject evdatixObject, EvdatixEmitter evdatixEmitter) {
        // The tree is built eagerly here. _evdatixObject and _evdatixEmitter must be assigned before
        // buildAstModule, because every add* step reads them.
        super(evdatixObject.getClassName());
        _evdatixObject = evdatixObject;
        _evdatixEmitter = evdatixEmitter;
        buildAstModule();
    }

    public String getEvdatixName() {
        return _evdatixObject.getEvdatixName();
    }

    public String getPackage() {
        return _evdatixObject.getPackage();
    }

    @Override
    public void accept(final AstNodeVisitor visitor) {
        visitor.begin(this);
        // process import
        for (AstImport imp : _imports) {
            imp.accept(visitor);
        }
        // Imports are visited first, in TreeSet order, and then the single top-level class.
        _astClass.accept(visitor);
        visitor.end(this);
    }

    // add import
    private void addImport(final String packageName, final String className) {
        // A module never imports its own class.
        if (_name.equals(className)) {
            return;
        }
        // The TreeSet uses compareTo, so a repeated package and class pair is stored only once.
        _imports.add(new AstImport(className, packageName));
    }

    // Given TypeDesc, add the import class
    private void addImport(final AstUtil.TypeDesc desc) {
        // Python builtins such as int or str have a null package, so they add no import.
        if (desc.packageName != null && desc.importClassName != null) {
            // pyVmomi types from this module's own package are not imported. For a module in
            // package "vim", "pyVmomi.vim" is skipped but "pyVmomi.vim.host" is imported.
            if (desc.packageName.startsWith("pyVmomi.")
                    && !desc.packageName.equals("pyVmomi." + _evdatixObject.getPackage())) {
                // import class from different pyVmomi namespace
                addImport(desc.packageName, desc.importClassName);
            } else if (!desc.packageName.startsWith("pyVmomi.")) {
                // import class from different namespace
                addImport(desc.packageName, desc.importClassName);
            }
        }
        // Optional is imported for any optional type, even one that needs no import of its own.
        if (desc.isOptional) {
            addImport("typing", "Optional");
        }
    }

    // create AstClass from EvdatixObject
    private AstClass createAstClass(final EvdatixObject evdatixObject) {
        AstClass astClass = null;
        EvdatixObject base = evdatixObject.getBaseObject();
        if (base == null) {
            // MethodFault derives from the Python Exception class
            if (evdatixObject.isFault() && "MethodFault".equals(evdatixObject.getName())) {
                astClass = new AstClass(evdatixObject.getName(), "Exception");
            } else {
                astClass = new AstClass(evdatixObject.getName());
            }
        } else {
            // derive from base object
            AstUtil.TypeDesc desc = AstUtil.getType(base, _evdatixObject);
            // A base from pyVmomi.evdatix named ManagedObject or DataObject is redirected to the
            // same name in pyVmomi.VmomiSupport.
            if (desc.packageName != null && desc.packageName.equals("pyVmomi.evdatix")
                    && (desc.typeName.equals("ManagedObject") || desc.typeName.equals("DataObject"))) {
                // data / mo class has the super data / mo type
                desc = new AstUtil.TypeDesc(
                        "pyVmomi.VmomiSupport", desc.typeName, desc.typeName, desc.isArray, desc.isOptional);
            }
            addImport(desc);
            astClass = new AstClass(evdatixObject.getName(), desc.typeName);
        }
        return astClass;
    }

    // add VmomiProperty from EVDATIX Property
    private AstProperty addProperty(
            final AstClass astClass, final Property property, final AstNode leftSibling) {
        EvdatixObject container = property.getContainer();
        // This check runs only when assertions are enabled.
        assert container != null;

        AstUtil.TypeDesc desc = AstUtil.getType(property.getDecl(), container);
        // add import, if necessary
        addImport(desc);
        AstProperty astProperty = null;
        if (container.getKind() == EvdatixObject.Kind.ManagedObject) {
            astProperty = new AstProperty.Managed(property.getName(), leftSibling, desc.typeName, desc.isArray, desc.isOptional);
        } else if (container.getKind() == EvdatixObject.Kind.DataObject) {
            astProperty = new AstProperty.Data(property.getName(), leftSibling, desc.typeName, desc.isArray, desc.isOptional);
        } else {
            assert false;
        }
        astClass.addProperty(astProperty);
        return astProperty;
    }

    // add Enum from EvdatixObject object
    private AstClass addEnum(final EvdatixObject nestedObject) {
        // add import
        addImport("pyVmomi.VmomiSupport", "Enum");
        // These imports are added however many values the enum has, including none.
        addImport("typing", "ClassVar");
        AstClass astClass = new AstClass(nestedObject.getName(), "Enum");
        AstNode leftSibling = null;
        for (String value : ((emitters.model.Enum)nestedObject).getValueList()) {
            AstProperty astProperty = new AstProperty.Enum(
                    value, leftSibling, nestedObject.getName(), "'" + value + "'");
            astClass.addProperty(astProperty);
            // Each value is linked to the one before it, so the values form their own sibling
            // chain.
            leftSibling = astProperty;
        }
        return astClass;
    }

    // add nested class
    private AstClass addNestedClass(
            final AstClass parent, final EvdatixObject nestedObject, final AstNode leftSibling) {
        AstClass nestedClass = null;
        if (nestedObject.getKind() == EvdatixObject.Kind.Enum) {
            nestedClass = addEnum(nestedObject);
        } else {
            // create new AstClass
            nestedClass = addClass(nestedObject);
        }
        // The nested class is built before its predecessor is set here, so the sibling link can
        // only be attached afterwards.
        nestedClass.setLeftSibling(leftSibling);
        parent.addNestedClass(nestedClass);
        return nestedClass;
    }

    // add AstMethod
    private AstMethod addMethod(
            final Method method, final AstClass parent, final AstNode leftSibling) {

        EvdatixDecl decl = null;
        // tasks use the common task return declaration when one is defined
        if (method.isTask() && Method.taskReturnDecl() != null) {
            // When a common task return declaration exists, it replaces the method's own return
            // declaration for every task.
            decl =  Method.taskReturnDecl();
        } else {
            decl = method.getReturnDecl();
        }
        EvdatixObject container = method.getContainer();
        AstUtil.TypeDesc desc = AstUtil.getType(decl, container);
        if (desc.packageName != null && desc.packageName.equals("pyVmomi.VmomiSupport")
                && desc.typeName.equals("NoneType")) {
            // Change the return type to 'None' for return type void
            assert !desc.isArray;
            assert !desc.isOptional;
            // A void return becomes "None" with a null package, so addImport adds nothing for it.
            // Void is expected never to be an array or optional.
            desc = new AstUtil.TypeDesc(null, null, "None", desc.isArray, desc.isOptional);
        }
        addImport(desc);
        // capitalize the first letter of the method name
        String capitalizedName = method.getName().substring(0, 1).toUpperCase()
                + method.getName().substring(1);
        AstMethod astMethod = new AstMethod(capitalizedName, leftSibling,
                new AstMethod.ReturnType(desc.typeName, desc.isArray, desc.isOptional));
        for (Parameter param : method.getParameterList()) {
            if (!_evdatixEmitter.shouldGenerate(param)) {
                continue;
            }
            // desc is reused here; the return type was already consumed above.
            desc = AstUtil.getType(param.getDecl(), container);
            addImport(desc);
            astMethod.addParam(new AstMethod.ParamDesc(
                    param.getName(), desc.typeName, desc.isArray, desc.isOptional));
        }
        parent.addMethod(astMethod);
        return astMethod;
    }

    // create Class VmomiObject
    private AstClass addClass(final EvdatixObject evdatixObject) {
        AstClass astClass = createAstClass(evdatixObject);
        // One sibling chain runs through nested classes, then properties, then methods, matching
        // AstClass.accept.
        AstNode leftSibling = null;
        // add nested objects
        for (EvdatixObject nestedObject : evdatixObject.getNestedList()) {
            if (!_evdatixEmitter.shouldGenerate(nestedObject)) {
                continue;
            }
            leftSibling = addNestedClass(astClass, nestedObject, leftSibling);
        }

        // add properties
        for (Property property : evdatixObject.getPropertyList()) {
            if (!_evdatixEmitter.shouldGenerate(property)) {
                continue;
            }
            leftSibling = addProperty(astClass, property, leftSibling);
        }

        // Only managed objects carry methods.
        if (evdatixObject.getKind() == EvdatixObject.Kind.ManagedObject) {
            ManagedObject managedObject = (ManagedObject) evdatixObject;
            // add method
            for (Method method : managedObject.getMethodList()) {
                if (!_evdatixEmitter.shouldGenerate(method)) {
                    continue;
                }
                leftSibling = addMethod(method, astClass, leftSibling);
            }
        }
        return astClass;
    }

    // Construct AST tree from EvdatixObject
    private void buildAstModule() {
        // Imports are collected while the class tree is built, so they can only be linked after it
        // is complete.
        // A top-level enum gets its values as a nested one does.
        _astClass = _evdatixObject.getKind() == EvdatixObject.Kind.Enum
                ? addEnum(_evdatixObject) : addClass(_evdatixObject);
        for (AstImport imp : _imports) {
            // lower returns the previous import in sort order, or null for the first import.
            imp.setLeftSibling(_imports.lower(imp));
        }
        if (!_imports.isEmpty()) {
            // The class follows the last import. Its left sibling stays null when there are no
            // imports.
            _astClass.setLeftSibling(_imports.last());
        }
    }

    private final TreeSet<AstImport> _imports = new TreeSet<AstImport>();
    private final EvdatixObject _evdatixObject;
    private final EvdatixEmitter _evdatixEmitter;
    private AstClass _astClass = null;
}
