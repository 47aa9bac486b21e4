package product;

import evdatix.featureList;
import evdatix.featureSpec;
import evdatix.releasedFeaturesList;
import evdatix.syntheticBase;
import evdatix.syntheticBaseList;

/**
 * Same namespace and released features as b2bTest1, which adds B2B_evdatix4.
 */
@syntheticBaseList({@syntheticBase(namespace = "b2btest")})
@releasedFeaturesList({"B2B_evdatix0","B2B_evdatix1"})
@featureList({
        @featureSpec(name = "B2B_evdatix2"),
        @featureSpec(name = "B2B_evdatix3")
})
public @interface b2bTest {
}
