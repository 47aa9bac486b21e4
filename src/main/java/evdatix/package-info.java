/**
 * The language's annotations and core types. The core types form the service "core", which the
 * multi-namespace WSDL writes as its own schema and the others import.
 */
@service(name = "core", namespace = "core")
package evdatix;
