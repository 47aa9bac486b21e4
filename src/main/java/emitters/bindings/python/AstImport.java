/*
 * Represents one import as a class name plus its package, visited as a single leaf. Equality,
 * hashing and ordering all use both fields, so the TreeSet of imports in AstModule drops
 * duplicates and keeps them in a fixed order.
 */
package emitters.bindings.python;

import java.util.Objects;

/**
 * AST definition for import.
 */
public final class AstImport extends AstNode implements Comparable<AstImport> {

    /**
     * Constructor
     *
     * @param name - import class name
     * @param packageName - import package name
     */
    public AstImport(final String name, final String packageName) {
        super(name);
        _packageName = packageName;
    }

    @Override
    public void accept(final AstNodeVisitor visitor) {
        visitor.visit(this);
    }

    public String getPackageName() {
        return _packageName;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof AstImport)) {
            return false;
        } else {
            AstImport imp = (AstImport) other;
            return _packageName.equals(imp._packageName) && _name.equals(imp._name);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(_packageName, _name);
    }

    /**
     * Fewer dots sort first: "typing" (0) comes before "pyVmomi.vim" (1), which comes before
     * "pyVmomi.vim.event" (2). At equal depth the package text decides, then the class name. The
     * result is zero only when both fields match, which agrees with equals.
     */
    @Override
    public int compareTo(AstImport other) {
        int n1 = subpackageCount(_packageName);
        int n2 = subpackageCount(other._packageName);
        if (n1 == n2) {
            int rc = _packageName.compareTo(other._packageName);
            if (rc != 0) {
                return rc;
            } else {
                return _name.compareTo(other._name);
            }
        } else {
            return n1 - n2;
        }
    }

    // return the number of '.' in the package
    private int subpackageCount(final String packageName) {
        int count = 0;
        for (int i = 0; i < packageName.length(); ++i) {
            final char ch = packageName.charAt(i);
            if (ch == '.') {
                ++count;
            }
        }
        return count;
    }

    private final String _packageName;
}
