package product;

import evdatix.featureList;
import evdatix.featureSpec;
import evdatix.releasedFeaturesList;
import evdatix.syntheticBase;
import evdatix.syntheticBaseList;
import evdatix.viJsonReleases;

/**
 * The specs are in alphabetical order ignoring case: for example, CBRC_SHA256 comes before
 * ClusteredEsx_V1, which comes before CNS_CROSS_VC_RELOCATION, and pr1803450 comes before
 * ProvisioningEventRefresh because a digit sorts before a letter. Keeping that order when adding a
 * spec makes a repeated name easy to spot, since a Java annotation array accepts duplicate strings
 * without complaint.
 */
@featureList({
  // Each spec sets only name, so dependencies and any other featureSpec elements keep their
  // defaults.
  @featureSpec(
          name = "bmcInfo"
  ),
  @featureSpec(
          name = "CBRC_SHA256"
  ),
  @featureSpec(
          name = "ClusteredEsx_V1"
  ),
  @featureSpec(
          name = "CNS_CROSS_VC_RELOCATION"
  ),
  @featureSpec(
          name = "CNS_SNAPSHOT_METRICS"
  ),
  @featureSpec(
          name = "dataService_pbm"
  ),
  @featureSpec(
          name = "DeltaMigrationXvc"
  ),
  @featureSpec(
          name = "dnd"
  ),
  @featureSpec(
          name = "EsxVnicNsxBackingChangeAPI"
  ),
  @featureSpec(
          name = "evdatixVasaDataService"
  ),
  @featureSpec(
          name = "EventsOrdering"
  ),
  @featureSpec(
          name = "FCD_VRA_SUPPORT"
  ),
  @featureSpec(
          name = "FCD_VSAN_PARTITION_HANDLING"
  ),
  @featureSpec(
          name = "FILEMGR_CONTINUOUS_API_IMP"
  ),
  @featureSpec(
          name = "FT_VBS_SUPPORT"
  ),
  @featureSpec(
          name = "gosCrashRemediation"
  ),
  @featureSpec(
          name = "GPUEnhancedStatistics"
  ),
  @featureSpec(
          name = "HBR_LOG"
  ),
  @featureSpec(
          name = "HBR_LRO"
  ),
  @featureSpec(
          name = "hostAccessManager"
  ),
  @featureSpec(
          name = "hostRemovalCheck"
  ),
  @featureSpec(
          name = "hwh2_0"
  ),
  @featureSpec(
          name = "HWv23"
  ),
  @featureSpec(
          name = "IOMMUNestedTranslation"
  ),
  @featureSpec(
          name = "LccmScaleDown"
  ),
  @featureSpec(
          name = "LiveUpdate"
  ),
  @featureSpec(
          name = "MultiwriterDiskVMotion"
  ),
  @featureSpec(
          name = "nativeSnapshot"
  ),
  @featureSpec(
          name = "networkAwareDrs"
  ),
  @featureSpec(
          name = "NFS_VMKNIC_UPDATE"
  ),
  @featureSpec(
          name = "NsxDistributedTLS"
  ),
  @featureSpec(
          name = "NsxHeadlessMode"
  ),
  @featureSpec(
          name = "NsxHeadlessModeColdMigrate"
  ),
  @featureSpec(
          name = "NsxLiveUpdate"
  ),
  @featureSpec(
          name = "ocmSupportedForReconfigure"
  ),
  @featureSpec(
          name = "Ovf_ToConfigSpecForMultiCluster"
  ),
  @featureSpec(
          name = "PCIPassthrough_VBS"
  ),
  @featureSpec(
          name = "PeaberryTier"
  ),
  @featureSpec(
          name = "pmem_nfc"
  ),
  @featureSpec(
          name = "pr1429825"
  ),
  @featureSpec(
          name = "pr1803450"
  ),
  @featureSpec(
          name = "ProvisioningEventRefresh"
  ),
  @featureSpec(
          name = "READ_ONLY_VTPM"
  ),
  @featureSpec(
          name = "RelationshipManager"
  ),
  @featureSpec(
          name = "SnapshotExtractDataSets"
  ),
  @featureSpec(
          name = "SPBM_VCP"
  ),
  @featureSpec(
          name = "Tools_Update_Health"
  ),
  @featureSpec(
          name = "toolsOffHost"
  ),
  @featureSpec(
          name = "VC_NSX_RBAC_Integration"
  ),
  @featureSpec(
          name = "vcAgnosticCompatCheck"
  ),
  @featureSpec(
          name = "VCDP_NestedFilters"
  ),
  @featureSpec(
          name = "vdcs"
  ),
  @featureSpec(
          name = "VM_CLONE_SWITCH_HOST_EMM"
  ),
  @featureSpec(
          name = "VM_USB_Mass_Storage"
  ),
  @featureSpec(
          name = "VmcExternalStorageSupport"
  ),
  @featureSpec(
          name = "vmMisc"
  ),
  @featureSpec(
          name = "VMotionTDX"
  ),
  @featureSpec(
          name = "VSAN_DEV_MODE"
  ),
  @featureSpec(
          name = "VSAN_DHCI_UNMAP"
  ),
  @featureSpec(
          name = "VSAN_FILESERVICE_AV"
  ),
  @featureSpec(
          name = "VSAN_FILESERVICE_MULTI_PROTOCOL"
  ),
  @featureSpec(
          name = "VSAN_FILESERVICE_WIN_PREV_VER"
  ),
  @featureSpec(
          name = "VSAN_LogicalDatastore"
  ),
  @featureSpec(
          name = "VSAN_MIGRATION_SERVICE"
  ),
  @featureSpec(
          name = "VSAN_OBJ_HEALTH_V2"
  ),
  @featureSpec(
          name = "VSAN_SKY"
  ),
  @featureSpec(
          name = "VSAN_Stuck_Server_Detect"
  ),
  @featureSpec(
          name = "VSAN_UNIFIED_MGMT_V2"
  ),
  @featureSpec(
          name = "VSAN_V1_METADATA_RESILIENCY"
  ),
  @featureSpec(
          name = "VSAN_WitnessContainerization"
  ),
  @featureSpec(
          name = "VSPHERE_DP_DI_VSAN"
  ),
  @featureSpec(
          name = "VSPHERE_DP_POLICY_ENGINE"
  ),
  @featureSpec(
          name = "VSPHERE_DP_TRIM_UNMAP"
  ),
  @featureSpec(
          name = "VVOL_EOL"
  ),
  @featureSpec(
          name = "VVOL_VASA5VH_FQDN_SUPPORT"
  ),
  @featureSpec(
          name = "WCP_Zone_Resource_Utilization_Monitoring"
  )
})
@releasedFeaturesList("dummy")
@syntheticBaseList({
  // The twenty-one namespaces are alphabetical except vcsa, which is appended last even though it
  // sorts between vcint and vim. None of them sets wireId, so each keeps the syntheticBase
  // default. Dotted names such as cis.kv and hbr.replica are given as single strings. A new
  // namespace can go anywhere in the array, but placing it alphabetically keeps the list easy to
  // scan for duplicates.
  @syntheticBase(namespace="cis.kv"),
  @syntheticBase(namespace="csi"),
  @syntheticBase(namespace="dp"),
  @syntheticBase(namespace="ehp"),
  @syntheticBase(namespace="hbr.replica"),
  @syntheticBase(namespace="imagebuilder"),
  @syntheticBase(namespace="imagefactory"),
  @syntheticBase(namespace="nfc"),
  @syntheticBase(namespace="pbm"),
  @syntheticBase(namespace="rbd"),
  @syntheticBase(namespace="sms"),
  @syntheticBase(namespace="vasa"),
  @syntheticBase(namespace="vcint"),
  @syntheticBase(namespace="vim"),
  @syntheticBase(namespace="vpx"),
  @syntheticBase(namespace="vpxapi"),
  @syntheticBase(namespace="vsan"),
  @syntheticBase(namespace="vsanVpxd"),
  @syntheticBase(namespace="vslm"),
  @syntheticBase(namespace="vsm"),
  @syntheticBase(namespace = "vcsa")
})
@viJsonReleases({"9.1.0.0","9.0.0.0","8.0.3.1","8.0.3.0","8.0.2.0","8.0.1.0","8.0.0.2","8.0.0.1","8.0.0.0","7.0.3.2","7.0.3.1","7.0.3.0",
   "7.0.2.1","7.0.2.0","7.0.1.1","7.0.1.0","7.0.0.2","7.0.0.1","7.0.0.0"
})
public @interface vSphere {
}
