package evdatix;

import evdatix.version.version0;

/**
 * A property that a dynamic data object carries beyond its declared ones.
 */
@version0
public class DynamicProperty {
   String name;
   Any val;
}
