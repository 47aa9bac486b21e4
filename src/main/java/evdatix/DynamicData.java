package evdatix;

import evdatix.version.version0;

/**
 * The base of every data class declared without an extends clause, unless dynamic data is
 * removed. Dynamic data objects take their dynamicProperty from here.
 */
@version0
public class DynamicData {
   @optional
   DynamicProperty[] dynamicProperty;
}
