package evdatix;

import evdatix.version.version0;

/**
 * Refers to a managed object by its type and its id on the server.
 */
@version0
public class ManagedObjectReference {
   String type;
   String value;
}
