/**
 * A small API that shows each kind of declaration once: a managed object with its task type, a
 * data object, an enum, a fault and an event. Types without a version tag belong to release 1.0.
 */
@nsDescription(
   product = Test.class,
   displayName = "API test",
   // Newest first: the first release is the latest LTS one.
   releases = @releaseVersionsList({
      @releaseVersions(id = "2.0"),
      @releaseVersions(id = "1.0")
   }))
@nsConfig(onUnspecifiedRelease = "1.0")
@metaVersion
@service(name = "apitest", namespace = "apitest")
package apitest;

import evdatix.metaVersion;
import evdatix.nsConfig;
import evdatix.nsDescription;
import evdatix.releaseVersions;
import evdatix.releaseVersionsList;
import evdatix.service;
import product.Test;
