package evdatix;

/**
 * Names the services whose managed objects a version supports.
 */
public @interface supportsManagedObjectsOf {
   String[] value();
}
