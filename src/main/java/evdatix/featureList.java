package evdatix;

/**
 * The features of a product. Only products whose name contains "Test" may list them out of
 * alphabetical order.
 */
public @interface featureList {
   featureSpec[] value();
}
