package evdatix;

import evdatix.version.version0;

/**
 * The root of all managed objects: an interface without a superinterface derives from it. A
 * declaration of this type is an untyped managed object reference.
 */
@version0
public interface ManagedObject {
}
