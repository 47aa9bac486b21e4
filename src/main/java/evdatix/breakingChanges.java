package evdatix;

/**
 * The number of breaking changes made on one branch.
 */
public @interface breakingChanges {
   String branch();
   int count();
}
