package evdatix;

import java.lang.annotation.Documented;

/**
 * Class instances of deduplicated types are not repeated in COP/XML
 * style nested evdatix data object serialization.  Instead, the second
 * and subsequent occurrences of each instance is represented as a
 * nested reference node.
 */
@Documented
public @interface deduplicated {}
