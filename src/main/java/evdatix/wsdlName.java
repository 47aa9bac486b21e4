package evdatix;

/**
 * The wire name of a type or managed method. It has no target list, so that misuse on fields,
 * parameters and enum constants is reported by the processor, not by javac.
 */
public @interface wsdlName {
   String value();
}
