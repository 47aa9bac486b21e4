/*
 * Maps javac model elements named in Javadoc links to EVDATIX API objects, which are looked up in
 * the object registry by the qualified name of a class. A type resolves to its registered object.
 * A member resolves by its simple name inside its enclosing type, and which lists are searched,
 * and in what order, depends on the kind of that object.
 */
package emitters.doc;

import com.sun.source.util.DocTreePath;

import emitters.ObjectRegistry;
import emitters.javac.Platform;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Property;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixObject;

import java.util.Collection;
import java.util.Optional;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/**
 * Helper class to deal with Javadoc tags.
 */
public final class JavadocElements {
    
    private JavadocElements() {
    }
    
    /**
     * Unified access to {@code javax.lang.model.element.Element}.
     * 
     * @param e The {@code javax.lang.model.element.Element} representing a EVDATIX
     *          object, a managed property, or a managed method.
     * @return The element, or {@code null}.
     * @see #getElement
     */
    public static EvdatixApi getEvdatixElement(Element e) {
        if (e instanceof TypeElement) {
            return getObject((TypeElement)e);
        }
        Element parent = e.getEnclosingElement();
        // Only members enclosed directly by a type can be resolved; any other parent throws.
        if (!(parent instanceof TypeElement)) {
            throw new IllegalArgumentException();
        }
        String name = e.getSimpleName().toString();
        TypeElement type = (TypeElement)parent;
        EvdatixObject obj = getObject(type);
        switch (obj.getKind()) {
        case ManagedObject:
            return findInManagedObject(name, (ManagedObject)obj);
        case DataObject:
            return findInEvdatixObject(name, obj);
        case Enum:
            return obj; // We don't do anything for enum constants.
        default:
            throw new IllegalStateException(); // This should never happen!!
        }
    }
    
    private static EvdatixObject getObject(TypeElement type) {
        String fqn = type.getQualifiedName().toString();
        return ObjectRegistry.getObject(fqn);
    }
    
    /**
     * Wrapper for {@code DocTrees#getElement(DocTreePath)}.
     */
    public static Element getElement(DocTreePath link) {
        return Platform.getTrees().getElement(link);
    }

    /**
     * Order matters: a declared method wins over any property, and the full method list is tried
     * only after both property lists, so a property named x beats an inherited method named x.
     */
    private static EvdatixApi findInManagedObject(String name, ManagedObject obj) {
        Optional<Method> method = find(name, obj.getMethodList());
        if (method.isPresent()) {
            return method.get();
        }
        EvdatixApi property = findInEvdatixObject(name, obj);
        if (property != null) {
            return property;
        }
        method = find(name, obj.getFullMethodList());
        if (method.isPresent()) {
            return method.get();
        }
        return null;
    }
    
    /**
     * Searches the declared properties before the full list, and returns null rather than an empty
     * Optional when neither list matches.
     */
    private static EvdatixApi findInEvdatixObject(String name, EvdatixObject obj) {
        Optional<Property> prop = find(name, obj.getPropertyList());
        if (prop.isPresent()) {
            return prop.get();
        }
        prop = find(name, obj.getFullPropertyList());
        if (prop.isPresent()) {
            return prop.get();
        }
        return null;
    }
    
    private static <T extends EvdatixApi> Optional<T> find(String name, Collection<T> col) {
        // Matches on the simple name only, and findAny gives no order guarantee, so when several
        // entries share a name, such as overloads, any one of them may be returned.
        return col.stream().filter(e -> e.getName().equals(name)).findAny();
    }
    
}
