package apitest;

/**
 * The event that Folder.createItem raises.
 */
public class ItemCreated {
   /**
    * The folder that holds the new item.
    */
   Folder folder;

   /**
    * The new item's name.
    */
   String itemName;
}
