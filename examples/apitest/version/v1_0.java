package apitest.version;

import evdatix.versionDef;

/**
 * The first release.
 */
@versionDef(id = "v1_0", wsdlName = "apitest", versionId = "1.0",
            displayName = "API test 1.0")
public @interface v1_0 {}
