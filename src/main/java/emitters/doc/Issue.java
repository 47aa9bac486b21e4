/*
 * Records one link resolution problem with a final kind, message and doc-tree node, plus a
 * settable previous reference that lets issues be chained.
 */
package emitters.doc;

import com.sun.source.doctree.DocTree;

import javax.tools.Diagnostic;

/**
 * A link resolution issue.
 */
public class Issue {

    
    public Issue(String message, DocTree element) {
        // Defaults the kind to ERROR.
        this(Diagnostic.Kind.ERROR, message, element);
    }

    public Issue(Diagnostic.Kind kind, String message, DocTree element) {
        this.kind = kind;
        this.message = message;
        this.element = element;
    }

    public static final Issue NONE = new Issue(Diagnostic.Kind.OTHER, null, null);
    public final Diagnostic.Kind kind;
    public final String message;
    public final DocTree element;
    public Issue previous;

}
