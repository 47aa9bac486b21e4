package evdatix;

import evdatix.version.version0;

/**
 * The root of all data objects. It has no base, and as a root it must be in version0.
 */
@version0
public class DataObject {
}
