/*
 * Records the fsstest namespace's data as annotations on a type with no members. It declares
 * fourteen feature specs, some linked into dependency chains, plus nine released names and seven
 * viJson releases. All of the content lives in the annotations.
 */
package product;

import evdatix.featureList;
import evdatix.featureSpec;
import evdatix.releasedFeaturesList;
import evdatix.syntheticBase;
import evdatix.syntheticBaseList;
import evdatix.viJsonReleases;

/**
 * Dependencies name other specs and may point forward; CrossDependantOnEmpty names
 * CrossEmptyIntermediary before that spec appears. Two chains run three deep:
 * CrossDependantOnEmpty to CrossEmptyIntermediary to CrossEmptyRoot, and TestF3 to
 * EmptyIntermediary to TestF1. Four specs reach TestF1, either directly or through
 * EmptyIntermediary.
 */
@featureList({
    // No name in this list also appears in the released list below.
    @featureSpec(name = "FSSClientServerTestF2"),
    @featureSpec(
        name = "TPFeature5"
    ),
    @featureSpec(
        name = "TPFeatureCarry3"
    ),
    @featureSpec(
        name = "TPFeatureCarry4"
    ),
    @featureSpec(
        name = "CrossDependantOnEmpty",
        dependencies = {"CrossEmptyIntermediary"}
    ),
    @featureSpec(
        name = "CrossEmptyIntermediary",
        dependencies = {"CrossEmptyRoot"}
    ),
    @featureSpec(
        name = "CrossEmptyRoot"
    ),
    @featureSpec(
        name = "TestF3",
        dependencies = {"EmptyIntermediary"}
    ),
    @featureSpec(
        name = "EmptyIntermediary",
        dependencies = {"TestF1"}
    ),
    @featureSpec(
        name = "EmptyChildOfNonEmptyParentFeature",
        dependencies = {"TestF1"}
    ),
    @featureSpec(
        name = "EmptyChildOfEmptyParentFeature",
        dependencies = {"EmptyParentFeature"}
    ),
    @featureSpec(
        name = "EmptyParentFeature"
    ),
    @featureSpec(
        name = "TestF1"
    ),
    @featureSpec(
        name = "TestF2",
        dependencies = {"TestF1"}
    )})
@releasedFeaturesList({"TPFeatureCarry2", "TPFeatureCarry1", "ReleasedIn2NS", "ReleasedInOuterNS", "ReleasedInInnerNS", "EmptyLeafFeature", "FirstTPThenLTS", "FSSClientServerTestF1", "FSSClientServerTestToDel"})
@syntheticBaseList({@syntheticBase(namespace = "fsstest")})
@viJsonReleases({"FSSTest-delme","FSSTestV5","FSSTestInnerV1","IntroduceFssTestNested","FSSTestV2","FSSTestV1","FSSTestBaseRelease"})
public @interface FssTest {
}
