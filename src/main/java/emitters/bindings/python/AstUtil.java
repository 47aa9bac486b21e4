/*
 * Maps model declarations and objects to Python type descriptions: which package to import from,
 * which class to import and what name to write. Object-backed types are named relative to the
 * object that refers to them by dropping the shared leading container names. Declarations without
 * an object are mapped by type id to Python builtins or support-module classes. A Python keyword
 * check and a package comparator sit alongside.
 */
package emitters.bindings.python;

import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Utility class for Python bindings emitters.
 */
public final class AstUtil {

    /*
     * Represent the Python type
     */
    public static final class TypeDesc {
        /**
         * A null packageName means no import is needed, as for builtins such as bool.
         * importClassName is the outermost class to import, while typeName may be a dotted path
         * inside it.
         */
        public TypeDesc(String packageName,
                String importClassName,
                String typeName,
                boolean isArray,
                boolean isOptional) {
            this.packageName = packageName;
            this.importClassName = importClassName;
            this.typeName = typeName;
            this.isArray = isArray;
            this.isOptional = isOptional;
        }
        public final String packageName;
        public final String importClassName;
        public final String typeName;
        public final boolean isArray;
        public final boolean isOptional;
    }

    /**
     * Check if the string is Python keyword
     *
     * @param name - name string
     * @return True if the name matches Python keyword
     */
    public static boolean isPythonKeyword(final String name) {
        // The match is case-sensitive, so "None" is a keyword and "none" is not.
        return PYTHON_KEYWORDS.contains(name);
    }

    /**
     * Get Python type for object
     *
     * @param base - base EVDATIX object
     * @param obj - EVDATIX object
     * @return Python type
     */
    public static TypeDesc getType(final EvdatixObject base, final EvdatixObject obj) {
        // Each path is the container name list followed by the class's own name, outermost first.
        // The name is appended to the list that getContainerNameList returns.
        List<String> typeClassNames = base.getContainerNameList();
        typeClassNames.add(base.getClassName());
        List<String> objClassNames = obj.getContainerNameList();
        objClassNames.add(obj.getClassName());
        // A base class reference is never an array or optional.
        return getType(base.getPackage(),
                false,
                false,
                typeClassNames,
                objClassNames);
    }

    /**
     * Get Python type for the EVDATIX declaration
     *
     * @param decl - declaration
     * @param container - EvdatixObject
     * @return Python type
     */
    public static TypeDesc getType(final EvdatixDecl decl, final EvdatixObject container) {
        EvdatixObject typeObj = decl.getObject();
        // A declaration without a model object is a primitive or generic kind, so it is resolved
        // from its type id alone.
        if (typeObj == null) {
            return getTypeByTypeId(decl);
        }

        List<String> typeClassNames = typeObj.getContainerNameList();
        typeClassNames.add(typeObj.getClassName());
        List<String> propClassNames = container.getContainerNameList();
        propClassNames.add(container.getClassName());

        return getType(typeObj.getPackage(),
            decl.isArray(),
            decl.isOptional(),
            typeClassNames,
            propClassNames);
    }

    private static TypeDesc getType(String packageName,
            boolean isArray,
            boolean isOptional,
            List<String> typeClassNames,
            List<String> objClassNames) {
        assert packageName != null && packageName.length() > 0;
        assert typeClassNames != null && !typeClassNames.isEmpty();
        assert objClassNames != null && !objClassNames.isEmpty();

        // Counts the leading names both paths share, and stops at the first mismatch or at the end
        // of the shorter path.
        int i;
        int size = Math.min(typeClassNames.size(), objClassNames.size());
        for (i = 0; i < size; ++i) {
            String className = typeClassNames.get(i);
            String objName = objClassNames.get(i);
            if (!className.equals(objName)) {
                break;
            }
        }

        // The remaining type names are joined with dots. For a type path [A, B, C] and an object
        // path [A, D], i stops at 1, giving "B.C" with import class "A".
        StringBuilder typeName = new StringBuilder();
        for (; i < typeClassNames.size(); ++i) {
            typeName.append(typeClassNames.get(i));
            if (i < typeClassNames.size() - 1) {
                typeName.append(".");
            }
        }
        // An empty name means the type path is a prefix of the object path, so the type is the
        // object itself or an enclosing class. For type [A] and object [A, B], the result is "A".
        if (typeName.length() == 0) {
            typeName.append(typeClassNames.get(typeClassNames.size() - 1));
        }
        // The package always gets the "pyVmomi." prefix. The import class is the outermost name,
        // even when typeName is relative.
        return new TypeDesc("pyVmomi." + packageName,
            typeClassNames.get(0),
            typeName.toString(),
            isArray,
            isOptional);
    }

    /**
     * A package and import class are set only where an import is needed. For bool, int, float,
     * str, type and object the package stays null, so AstModule adds no import.
     */
    private static TypeDesc getTypeByTypeId(final EvdatixDecl decl) {
        String packageName = null;
        String importClassName = null;
        String typeName = null;
        switch (decl.getTypeId()) {
            case VOID:
                packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                importClassName = "NoneType";
                typeName = "NoneType";
                break;
            case BOOLEAN:
                typeName = "bool";
                break;
            case BYTE:
                packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                importClassName = "byte";
                typeName = "byte";
                break;
            case SHORT:
                packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                importClassName = "short";
                typeName = "short";
                break;
            case INT:
                typeName = "int";
                break;
            case LONG:
                packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                importClassName = "long";
                typeName = "long";
                break;
            case FLOAT:
                typeName = "float";
                break;
            case DOUBLE:
                packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                importClassName = "double";
                typeName = "double";
                break;
            case STRING:
                typeName = "str";
                break;
            case DATETIME:
                packageName = "datetime";
                importClassName = "datetime";
                typeName = "datetime";
                break;
            case URI:
                packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                importClassName = "URI";
                typeName = "URI";
                break;
            case BINARY:
                packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                importClassName = "binary";
                typeName = "binary";
                break;
            case TYPENAME:
                typeName = "type";
                break;
            case PROPPATH:
                packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                importClassName = "PropertyPath";
                typeName = "PropertyPath";
                break;
            case METHODNAME:
                packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                importClassName = "ManagedMethod";
                typeName = "ManagedMethod";
                break;
            case ANY:
                typeName = "object";
                break;
            case ENUM:
            case DATA:
            case MANAGED:
                // object should be null here
                if (decl.getObject() != null) {
                    assert false;
                    break;
                }
                if (decl.isData()) {
                    packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                    importClassName = "DataObject";
                    typeName = "DataObject";
                } else if (decl.isManaged()) {
                    packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                    importClassName = "ManagedObject";
                    typeName = "ManagedObject";
                } else if (decl.isEnum()) {
                    packageName = VMOMI_SUPPORT_PACKAGE_NAME;
                    importClassName = "Enum";
                    typeName = "Enum";
                } else {
                    assert false;
                }
                break;
            default:
                assert false;
        }

        // The array and optional flags come straight from the declaration.
        return new TypeDesc(packageName,
            importClassName,
            typeName,
            decl.isArray(),
            decl.isOptional());
    }

    // EVDATIX package comparator
    public static class EvdatixObjectPackageComparator implements Comparator<EvdatixObject> {

        // larger number of subpackages first, then by subpackage name
        @Override
        public int compare(EvdatixObject l, EvdatixObject r) {
            // Packages with more dot segments sort first, so "vim.event" (2) comes before "vim"
            // (1). Equal depths are then compared segment by segment, as in "vim.a" before
            // "vim.b". This is the reverse of AstImport's depth order.
            String[] lhs = l.getPackage().split("\\.");
            String[] rhs = r.getPackage().split("\\.");
            if (lhs.length != rhs.length) {
                return rhs.length - lhs.length;
            }
            for (int i = 0; i < lhs.length; i++) {
                int rc = lhs[i].compareTo(rhs[i]);
                if (rc != 0) {
                    return rc;
                }
            }
            return 0;
        }
    }

    /**
     * The package that supplies the support types and the generic base classes.
     */
    private static final String VMOMI_SUPPORT_PACKAGE_NAME = "pyVmomi.VmomiSupport";
    /**
     * AstNode checks each node name against this set when the node is constructed.
     */
    private static final Set<String> PYTHON_KEYWORDS =
        Stream.of( "and", "as", "assert", "async", "await",
            "break", "class", "continue", "def", "del",
            "elif", "else", "except", "import", "if", "in",
            "is", "False", "finally", "for", "from", "global",
            "lambda", "None", "nonlocal", "not", "or", "pass",
            "raise", "return", "True", "try", "with", "while", "yield" )
            .collect(Collectors.toCollection(TreeSet::new));
}
