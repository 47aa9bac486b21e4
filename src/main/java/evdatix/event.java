package evdatix;

/**
 * The event classes that a managed method raises.
 */
public @interface event {
   Class<?>[] value();
}
