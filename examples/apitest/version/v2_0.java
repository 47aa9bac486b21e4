package apitest.version;

import evdatix.versionDef;

/**
 * The second release, which adds to the first.
 */
@versionDef(id = "v2_0", wsdlName = "apitest", versionId = "2.0",
            displayName = "API test 2.0", compatible = {"apitest.version.v1_0"})
public @interface v2_0 {}
