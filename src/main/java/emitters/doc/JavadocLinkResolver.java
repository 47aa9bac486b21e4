package emitters.doc;

import com.sun.source.util.DocTreePath;

import emitters.model.Version;

/**
 * An interface to be implemented by classes that want to deal with links in Javadoc.
 */
public interface JavadocLinkResolver {
    /**
     * Returns the label that will be displayed in the HTML page
     * 
     * @param link The link tag we want to resolved.
     * @param context The link context. See {@link LinkContext.Type}.
     * @return Label that will be displayed in the HTML page.
     */
    String getLabel(DocTreePath link, LinkContext context);

    /**
     * Returns the destination defined in the link tag.
     * 
     * @param link The link tag we want to resolved.
     * @param context The link context. See {@link LinkContext.Type}.
     * @return Destination defined in the link tag.
     * @see #getLabel
     */
    String getDestination(DocTreePath link, LinkContext context);

    /**
     * Determines if links for a context is enabled.
     * @param context The context to lookup.
     * @return {@code true} if links for a context is enabled, {@code false} if not enabled.
     */
    boolean enabled(LinkContext context);

    /**
     * Reference context for links.
     */
    class LinkContext {
        
        /**
         * The types of links.
         */
        public enum Type {
            /** Disabled. */
            DISABLED, 
            /** Managed object. */
            MANAGED_OBJECT, 
            /** Managed method. */
            MANAGED_METHOD, 
            /** Managed property. */
            MANAGED_PROPERTY, 
            /** Data object. */
            DATA_OBJECT, 
            /** Enum. */
            ENUM, 
            /** Method parameters. */
            METHOD_PARAMS, 
            /** Namespace. */
            NAMESPACE
        }
        /**
         * Private, so the constants below are the only instances; this form always creates a
         * non-satellite context.
         */
        private LinkContext(Type type) {
            this(type, false);
        }
        
        private LinkContext(Type type, boolean satellite) {
            _type = type;
            _satellite = satellite;
        }
        
        private final Type _type;
        private final boolean _satellite;
        
        public Type getType() {
            return _type;
        }
        
        /**
         * Only the managed method and managed property contexts can be satellite.
         */
        public boolean isSatellite() {
            return _satellite;
        }
        
        /**
         * Picks the satellite variant when the default namespace is not the base namespace of the
         * version.
         */
        public static LinkContext getPropertyContext(Version version, String defaultNamespace) {
            return version.isBaseNamespace(defaultNamespace) ? MANAGED_PROPERTY_BASE : MANAGED_PROPERTY_SATELLITE;
        }
        
        /**
         * Same namespace rule as getPropertyContext, applied to method contexts.
         */
        public static LinkContext getMethodContext(Version version, String defaultNamespace) {
            return version.isBaseNamespace(defaultNamespace) ? MANAGED_METHOD_BASE : MANAGED_METHOD_SATELLITE;
        }

        /**
         * Each type other than managed method and property has a single non-satellite context. The
         * managed method variants are public, so callers may pick one directly instead of going
         * through getMethodContext.
         */
        public static LinkContext
            DISABLED = new LinkContext(Type.DISABLED),
            DATA_OBJECT = new LinkContext(Type.DATA_OBJECT),
            ENUM = new LinkContext(Type.ENUM),
            MANAGED_OBJECT = new LinkContext(Type.MANAGED_OBJECT),
            METHOD_PARAMS = new LinkContext(Type.METHOD_PARAMS),
            NAMESPACE = new LinkContext(Type.NAMESPACE),
            MANAGED_METHOD_BASE = new LinkContext(Type.MANAGED_METHOD, false),
            MANAGED_METHOD_SATELLITE = new LinkContext(Type.MANAGED_METHOD, true);
        /**
         * Reachable only through getPropertyContext, which selects between them by namespace.
         */
        private static LinkContext
            MANAGED_PROPERTY_BASE = new LinkContext(Type.MANAGED_PROPERTY, false),
            MANAGED_PROPERTY_SATELLITE = new LinkContext(Type.MANAGED_PROPERTY, true);

    }
}
