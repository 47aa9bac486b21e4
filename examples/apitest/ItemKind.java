package apitest;

/**
 * What an item holds.
 */
public enum ItemKind {
   /** Text. */
   document,
   /** A picture. */
   image,
   /** Other items, packed. */
   archive
}
