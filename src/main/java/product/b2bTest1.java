package product;

import evdatix.featureList;
import evdatix.featureSpec;
import evdatix.releasedFeaturesList;
import evdatix.syntheticBase;
import evdatix.syntheticBaseList;

@syntheticBaseList({@syntheticBase(namespace = "b2btest")})
@releasedFeaturesList({"B2B_evdatix0","B2B_evdatix1"})
@featureList({
                // B2B_evdatix2 and B2B_evdatix3 repeat b2bTest's list, while B2B_evdatix4 appears only
                // in this product.
                @featureSpec(name = "B2B_evdatix2"),
                @featureSpec(name = "B2B_evdatix3"),
        @featureSpec(name = "B2B_evdatix4")
})
public @interface b2bTest1 {
}
