package apitest;

import apitest.version.v2_0;
import evdatix.optional;

/**
 * An item in a folder.
 */
public class Item {
   /**
    * The item's name, unique in its folder.
    */
   String name;

   /**
    * What the item holds.
    */
   ItemKind kind;

   /**
    * A free-form description.
    */
   @optional
   String description;

   /**
    * Labels to search by.
    */
   @optional
   String[] labels;

   /**
    * Parts of this item, themselves items.
    */
   @optional
   @v2_0
   Item[] parts;
}
