/*
 * Shared base for resolvers that turn evdatix API elements, or Javadoc references to them, into
 * Markdown-style links of the form [label](destination). It derives ids and labels from the
 * element kind and wire names. It treats methods and managed properties as operations and
 * everything else as a plain page, then delegates to the two abstract destination hooks that
 * subclasses implement. Javadoc input is mapped to a language element and then to its evdatix
 * element, and a null from either lookup yields a null label or destination.
 */
package emitters.generators.vijson;

import com.sun.source.doctree.DocTree;
import com.sun.source.util.DocTreePath;

import emitters.Utils;
import emitters.doc.JavadocElements;
import emitters.doc.JavadocLinkResolver;
import emitters.doc.LinkResolver;
import emitters.model.Enum;
import emitters.model.ManagedProperty;
import emitters.model.Method;
import emitters.model.Property;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixObject;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;

abstract
class OpenAPILinkResolver implements LinkResolver, JavadocLinkResolver {
  @Override
  public String getLabel(final DocTreePath link, final LinkContext context) {
    Element e = JavadocElements.getElement(link);
    if (null == e) {
      return null;
    }
    // Enum constants are labelled by their simple name, without any evdatix lookup.
    if (e.getKind() == ElementKind.ENUM_CONSTANT) {
      return e.getSimpleName().toString();
    }
    EvdatixApi evdatixElement = JavadocElements.getEvdatixElement(e);
    return evdatixElement == null ? null : getLabel(evdatixElement, context);
  }

  @Override
  public String getDestination(final DocTreePath reference, final LinkContext context) {
    // Only REFERENCE doc trees are accepted; anything else throws an IllegalArgumentException with
    // no message.
    if (reference.getLeaf().getKind() != DocTree.Kind.REFERENCE) {
      throw new IllegalArgumentException();
    }
    final Element e = JavadocElements.getElement(reference);
    if (null == e) {
      return null;
    }
    return getDestination(e, context);
  }

  @Override
  public String getLink(EvdatixApi element, LinkContext context) {
    // String concatenation renders a null label or destination as the text "null".
    return '[' + getLabel(element, context) + "](" + getDestination(element, context) + ')';
  }

  @Override
  public boolean enabled(LinkContext context) {
    return context != LinkContext.DISABLED;
  }

  protected String getLabel(EvdatixApi element, LinkContext context) {
    String label = getId(element);
    // With links disabled, members are qualified by their container's label, e.g. "Vm.powerState".
    // The recursive call stops at the container, which is neither a property nor a method.
    if (!enabled(context) && (element instanceof Property || element instanceof Method)) {
      label = getLabel(getContainer(element), context) + '.' + label;
    }
    return label;
  }

  /**
   * Properties use their name, enums their wire id plus "_enum", and everything else its wire id.
   */
  public String getId(EvdatixApi element) {
    if (element instanceof Property) {
      return getPropertyId((Property) element);
    }
    if (element instanceof Enum) {
      return getEnumId((Enum) element);
    }
    return getWireId(element);
  }

  protected String getPropertyId(Property element) {
    return element.getName();
  }

  protected String getEnumId(Enum element) {
    return getWireId(element) + "_enum";
  }

  protected String getWireId(EvdatixApi element) {
    // Objects are identified by their JSON name, other elements by their WSDL name.
    return element instanceof EvdatixObject ? ((EvdatixObject)element).getJsonName() : element.getWsdlName();
  }

  /**
   * Example: method "start" on container "Vm" gives "Vm_start". A property gives "Vm_get" followed
   * by Utils.capitalize of its name.
   */
  public String getOperationId(EvdatixApi container, EvdatixApi element) {
    if (element instanceof Method) {
      return getId(container) + '_' + getId(element);
    }
    if (element instanceof Property) {
      return getId(container) + "_get" + Utils.capitalize(getPropertyId((Property) element));
    }
    throw new IllegalArgumentException();
  }

  protected String getDestination(Element element, LinkContext context) {
    EvdatixApi evdatixElement = JavadocElements.getEvdatixElement(element);
    if (null == evdatixElement) {
      return null;
    }
    // Javadoc methods resolve to operations, using the enclosing element's evdatix element as the
    // container.
    if (element.getKind() == ElementKind.METHOD) {
      EvdatixApi container = JavadocElements.getEvdatixElement(element.getEnclosingElement());
      return getOperationDestination(container, evdatixElement, context);
    }
    return getNonOperationDestination(evdatixElement, context);
  }

  protected String getDestination(EvdatixApi element, LinkContext context) {
    // Only methods and managed properties are operations; other properties, such as data
    // properties, go to the non-operation hook.
    if (element instanceof Method || element instanceof ManagedProperty) {
      return getOperationDestination(getContainer(element), element, context);
    }
    return getNonOperationDestination(element, context);
  }

  protected abstract String getNonOperationDestination(EvdatixApi element, LinkContext context);
  protected abstract String getOperationDestination(EvdatixApi container, EvdatixApi element, LinkContext context);

  /**
   * Throws for anything but a method or property. getLabel only calls it after checking for those
   * two kinds.
   */
  protected EvdatixObject getContainer(EvdatixApi element) {
    if (element instanceof Method) {
      return ((Method) element).getContainer();
    }
    if (element instanceof Property) {
      return ((Property) element).getContainer();
    }
    throw new IllegalArgumentException();
  }

  /**
   * Methods map to "post" and properties to "get"; any other element throws.
   */
  public String getHttpMethod(EvdatixApi element) {
    if (element instanceof Method) {
      return "post";
    }
    if (element instanceof Property) {
      return "get";
    }
    throw new IllegalArgumentException();
  }
}
