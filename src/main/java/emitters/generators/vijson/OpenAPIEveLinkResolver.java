/*
 * Builds relative URL paths to generated documentation pages, each prefixed with a run of "../"
 * chosen from the linking page's context. Managed objects link to a kebab-case tag page, grouped
 * under a namespace directory when a default namespace is set. Other objects link to a
 * data-structures page, with properties resolved through their container. Methods and managed
 * properties link to an operation path made of the container, "moId", the element and an HTTP
 * method.
 */
package emitters.generators.vijson;

import emitters.Versions;
import emitters.model.DataProperty;
import emitters.model.Enum;
import emitters.model.ManagedObject;
import emitters.model.MetaVersion;
import emitters.model.Namespace;
import emitters.model.Version;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixObject;

class OpenAPIEveLinkResolver extends OpenAPILinkResolver {

    private final String _baseOperationPath;
    private final String _defaultNamespace;

    OpenAPIEveLinkResolver(final String baseOperationPath, final String defaultNamespace) {
        _baseOperationPath = baseOperationPath;
        _defaultNamespace = defaultNamespace;
    }

    @Override
    protected String getNonOperationDestination(EvdatixApi element, final LinkContext context) {
        if (element == null) {
            // A null element yields null even under the DISABLED context, because this check comes
            // first.
            return null;
        }
        if (context == LinkContext.DISABLED) {
            return "";
        }
        final StringBuilder relative = getBasePath(context);
        if (element instanceof ManagedObject) {
            final String id = getId(element);
            // Example: "VirtualMachine" becomes "virtual-machine".
            CharSequence tag = toTag(id);
            // single-namespace APIs: keep it simple
            if (_defaultNamespace == null) {
                // toTag would give "search-index" here, so this one name is replaced outright.
                if (id.equals("SearchIndex")) {
                    // irregular name
                    tag = "search_index";
                }
            } else {
                final Version version = element.getVersion();
                String namespace = version.getNamespace();
                // An element counted in the default base namespace is filed under the default
                // namespace's directory rather than its own.
                if (version.isBaseNamespace(_defaultNamespace)) {
                    namespace = _defaultNamespace;
                }
                final Namespace ns = Versions.getNamespace(namespace);
                // A registered namespace is shown by its display name, an unknown one by its raw
                // name; either way it goes through toTag.
                final String navigationTag = ns == null ? namespace : ns.getDisplayName();
                relative.append(toTag(navigationTag)).append('/');
            }
            relative.append(tag);
        } else {
            if (element instanceof DataProperty) {
                element = ((DataProperty) element).getContainer();
            }
            if (!(element instanceof EvdatixObject)) {
                // After a property is unwrapped to its container, only evdatix objects have a
                // data-structure page.
                throw new IllegalArgumentException(element.getClass().getName());
            }
            relative.append("data-structures/").append(getWireId(element));
            if (element instanceof Enum) {
                // Example: an enum with wire id "Color" gives "data-structures/Color/enum/".
                relative.append("/enum");
            }
            relative.append('/');
        }
        return relative.toString();
    }

    /**
     * Lowercases the first character and drops whitespace. It inserts '-' before an uppercase
     * letter only when the previous character is not uppercase, so capital runs stay joined.
     * Examples: "VMHost" gives "vmhost", "Ipv4Address" gives "ipv4-address", and "Network Pool"
     * gives "network-pool". Empty input is returned unchanged.
     */
    private static CharSequence toTag(final CharSequence id) {
        final int length = id.length();
        if (length == 0) {
            return id;
        }
        final StringBuilder result = new StringBuilder().append(Character.toLowerCase(id.charAt(0)));
        for (int i = 1; i < length; i++) {
            final char c = id.charAt(i);
            if (Character.isUpperCase(c)) {
                if (!Character.isUpperCase(id.charAt(i - 1))) {
                    result.append('-');
                }
                result.append(Character.toLowerCase(c));
            } else if (!Character.isWhitespace(c)) {
                result.append(c);
            }
        }
        return result;
    }

    @Override
    protected String getOperationDestination(final EvdatixApi container, final EvdatixApi element,
            final LinkContext context) {
        if (context == LinkContext.DISABLED) {
            return "";
        }
        final Version version = element.getVersion();
        String namespace = version.getNamespace();
        // The namespace is chosen in this order: the managed object's namespace override, then its
        // meta version's namespace, then the element's own version namespace.
        if (container instanceof ManagedObject) {
            ManagedObject mObj = (ManagedObject) container;
            final Namespace ns = mObj.getNamespaceOverride();
            if (ns != null) {
                namespace = ns.getName();
            } else {
                final MetaVersion metaVersion = mObj.getMetaVersion();
                if (metaVersion != null) {
                    namespace = metaVersion.getNamespace().getName();
                }
            }
        }
        // The operation lives in a satellite path when the element isn't in the default base
        // namespace, or when the resolved namespace differs from it. evdatix.query always stays on
        // the main path.
        boolean satellite = !version.isBaseNamespace(_defaultNamespace) || !namespace.equals(_defaultNamespace);
        // With no default namespace, equals(null) is false, so every other operation counts as
        // satellite.
        if (namespace.equals("evdatix.query")) {
            satellite = false;
        }
        final StringBuilder sb = getBasePath(context).append(_baseOperationPath);
        if (satellite) {
            sb.append(namespace).append('/');
        }
        // Example: container id "Vm" and method id "start" give the base path, then
        // _baseOperationPath, then an optional "namespace/", then "Vm/moId/start/post".
        return sb.append(getId(container)).append('/').append("moId").append('/').append(getId(element)).append('/')
                .append(getHttpMethod(element)).toString();
    }

    private StringBuilder getBasePath(final LinkContext context) {
        final StringBuilder result = new StringBuilder();
        switch (context.getType()) {
        case NAMESPACE:
            // Deliberate fall-through: a namespace page sits one level deeper than a managed
            // object page. With a default namespace this gives "../../../".
            result.append("../");
        case MANAGED_OBJECT:
            if (_defaultNamespace == null) {
                result.append("../");
            } else {
                result.append("../../");
            }
            break;
        case METHOD_PARAMS:
        case DATA_OBJECT:
            result.append("../../");
            break;
        case ENUM:
            result.append("../../../");
            break;
        case MANAGED_METHOD:
        case MANAGED_PROPERTY:
            result.append("../../../../../../../");
            // Satellite operation pages sit one directory deeper, under their namespace.
            if (context.isSatellite()) {
                result.append("../");
            }
            break;
        default:
            throw new RuntimeException("Unexpected link context: " + context);
        }
        return result;
    }

    @Override
    protected String getLabel(final EvdatixApi element, final LinkContext context) {
        // Enums are labelled by wire id plus "Enum", e.g. "ColorEnum", not by the "_enum" id the
        // base class would give.
        if (element instanceof Enum) {
            return getWireId(element) + "Enum";
        }
        return super.getLabel(element, context);
    }
}
