package apitest;

import apitest.version.v2_0;
import evdatix.event;
import evdatix.internal;
import evdatix.optional;
import evdatix.privilege;
import evdatix.readonly;
import evdatix.task;

/**
 * A folder of items.
 */
public interface Folder {
   /**
    * The folder's name, readable without logging in.
    */
   @readonly
   @privilege("System.Anonymous")
   String name();

   /**
    * The items in the folder.
    */
   @readonly
   @optional
   Item[] items();

   /**
    * Renames the folder.
    *
    * @param newName the new name
    * @throws InvalidName if the name is empty or already taken
    */
   void rename(String newName) throws InvalidName;

   /**
    * Creates an item in the folder; a Task tracks it.
    *
    * @param name the new item's name
    * @param kind what the new item holds
    * @return the new item
    */
   @task
   @event({ItemCreated.class})
   Item createItem(String name, ItemKind kind);

   /**
    * Deletes the folder and its items.
    */
   @privilege("Folder.Delete")
   void destroy();

   /**
    * Moves items from another folder into this one.
    *
    * @param source the folder the items leave
    * @param names the items to move; all of them when left out
    */
   @v2_0
   void moveItems(Folder source, @optional String[] names);

   /**
    * Dumps the folder's state for debugging.
    *
    * @return the state as text
    */
   @internal
   String dumpState();
}
