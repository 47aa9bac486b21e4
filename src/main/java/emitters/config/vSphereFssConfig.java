/*
 * Builds and returns one feature-switch table: a static factory creates an FssConfig, registers
 * 491 named features, and gives each one FeatureState.ENABLED or FeatureState.DISABLED through
 * addFeature. It then sets a product label and hands the object back. No state is kept between
 * calls, because every call constructs and fills a new FssConfig. The only ordering the code fixes
 * is constructor first, then every addFeature call, then setProduct, then the return. The feature
 * names are plain string literals, and no code here checks them, so their spelling is entirely up
 * to the person editing the list.
 */
package emitters.config;

import emitters.backend.FeatureState;
import emitters.backend.FssConfig;

/**
 * Holds only the static factory below. It declares no fields and no constructor, so Java supplies
 * a public no-argument one, but nothing here needs an instance to get the table.
 */
public class vSphereFssConfig {

	/**
	 * Gets its result by straight-line registration with no loops or branches. The object is
	 * created, 491 addFeature calls follow in source order, the label is applied, and the same
	 * reference is returned. Changing a feature's state means changing its second argument. Adding
	 * a feature means inserting one more addFeature call before setProduct.
	 */
	public static FssConfig getFssConfig() {
		// The literal 491 equals the number of addFeature calls in this method: eight names before
		// the B2B run, five B2B names, and 478 after them. Adding or removing an entry moves the
		// count away from 491 unless this literal is edited too. The second argument, true, is
		// passed through unchanged. Nothing in this method reads it.
		FssConfig fssConfig = new FssConfig(491, true);

		// Every name from here through ZeroTouchProvisioningV2 starts with an uppercase letter,
		// and every later name starts with a lowercase one. That matches code-point order, where
		// all uppercase letters come before all lowercase ones. The first entries show the rule:
		// AHAllocationGroups comes before ARCTIC_VC_UI_CSP_LOGIN because H (0x48) is below R
		// (0x52). ASSIGNABLE_TAGS_LOADING_IMPROVEMENT comes before AboutInfoEnhancements because
		// uppercase S (0x53) is below lowercase b (0x62).
		fssConfig.addFeature("AHAllocationGroups", FeatureState.DISABLED);
		fssConfig.addFeature("ARCTIC_VC_UI_CSP_LOGIN", FeatureState.DISABLED);
		fssConfig.addFeature("ASSIGNABLE_TAGS_LOADING_IMPROVEMENT", FeatureState.ENABLED);
		fssConfig.addFeature("AboutInfoEnhancements", FeatureState.DISABLED);
		fssConfig.addFeature("AcpiSsdStatusLed", FeatureState.DISABLED);
		fssConfig.addFeature("AddDiscoveredHostToVlcmCluster", FeatureState.ENABLED);
		fssConfig.addFeature("ArmTrngAbi", FeatureState.DISABLED);
		fssConfig.addFeature("AtlasAgentPlatformGW", FeatureState.ENABLED);
		// B2B_evdatix0 to B2B_evdatix4 sort ahead of BAUHAUS_HA because '2' is below 'A' in code-point
		// order.
		fssConfig.addFeature("B2B_evdatix0", FeatureState.DISABLED);
		fssConfig.addFeature("B2B_evdatix1", FeatureState.DISABLED);
		fssConfig.addFeature("B2B_evdatix2", FeatureState.DISABLED);
		fssConfig.addFeature("B2B_evdatix3", FeatureState.DISABLED);
		fssConfig.addFeature("B2B_evdatix4", FeatureState.DISABLED);
		// BAUHAUS_HA opens the plain B names right after the five digit-bearing B2B keys.
		// BinaryPatching follows it because uppercase A is below lowercase i.
		fssConfig.addFeature("BAUHAUS_HA", FeatureState.ENABLED);
		fssConfig.addFeature("BinaryPatching", FeatureState.DISABLED);
		fssConfig.addFeature("CBRC_SHA256", FeatureState.DISABLED);
		fssConfig.addFeature("CBRC_VERSION_3", FeatureState.DISABLED);
		// The nine CL_ keys run through CL_UseSourceIdentifier. Seven are ENABLED, and only
		// CL_StoragePolicySupport and CL_UseSourceIdentifier are DISABLED. They sort ahead of the
		// CNS_ keys because L (0x4C) is below N (0x4E).
		fssConfig.addFeature("CL_ConvertLibrary", FeatureState.ENABLED);
		fssConfig.addFeature("CL_HardwareCustomization", FeatureState.ENABLED);
		fssConfig.addFeature("CL_OriginIdForStableVMI", FeatureState.ENABLED);
		fssConfig.addFeature("CL_PreventInUseLibraryDeletion", FeatureState.ENABLED);
		fssConfig.addFeature("CL_StaticUrl", FeatureState.ENABLED);
		fssConfig.addFeature("CL_StorageMigration", FeatureState.ENABLED);
		fssConfig.addFeature("CL_StoragePolicySupport", FeatureState.DISABLED);
		fssConfig.addFeature("CL_SubnetAssignment", FeatureState.ENABLED);
		fssConfig.addFeature("CL_UseSourceIdentifier", FeatureState.DISABLED);
		// The five CNS_ keys are all DISABLED except CNS_SHARED_DISK_SUPPORT. A name that contains
		// DISABLE, such as CNS_DISABLE_SYNC, is still just a key. Only the second argument decides
		// the state given to it here.
		fssConfig.addFeature("CNS_CROSS_VC_RELOCATION", FeatureState.DISABLED);
		fssConfig.addFeature("CNS_DISABLE_SYNC", FeatureState.DISABLED);
		fssConfig.addFeature("CNS_SHARED_DISK_SUPPORT", FeatureState.ENABLED);
		fssConfig.addFeature("CNS_SNAPSHOT_METRICS", FeatureState.DISABLED);
		fssConfig.addFeature("CNS_VSO_SECURITY", FeatureState.DISABLED);
		fssConfig.addFeature("CSGW_FluentBit_LogForwarder", FeatureState.DISABLED);
		fssConfig.addFeature("CSI_Snapshot_Pacific", FeatureState.ENABLED);
		// These eight ClusterConfigManager keys split four ENABLED and four DISABLED. A shared
		// prefix does not pass a state between names. ClusterConfigManagerUIEnhancement is ENABLED
		// while ClusterConfigManagerUIEnhancementV2 is DISABLED, so each name must be set on its
		// own line.
		fssConfig.addFeature("ClusterConfigManagerAutoBootstrap", FeatureState.ENABLED);
		fssConfig.addFeature("ClusterConfigManagerAutoRemediation", FeatureState.ENABLED);
		fssConfig.addFeature("ClusterConfigManagerFileRemediation", FeatureState.DISABLED);
		fssConfig.addFeature("ClusterConfigManagerKernelOptions", FeatureState.DISABLED);
		fssConfig.addFeature("ClusterConfigManagerRemediateSddcmAddedHosts", FeatureState.ENABLED);
		fssConfig.addFeature("ClusterConfigManagerStandaloneHost", FeatureState.DISABLED);
		fssConfig.addFeature("ClusterConfigManagerUIEnhancement", FeatureState.ENABLED);
		fssConfig.addFeature("ClusterConfigManagerUIEnhancementV2", FeatureState.DISABLED);
		// ClusterHclConvergence and ClusterHclConvergencePhase2 are both DISABLED. The shorter
		// name comes first because a string that is a prefix of another sorts before it.
		fssConfig.addFeature("ClusterHclConvergence", FeatureState.DISABLED);
		fssConfig.addFeature("ClusterHclConvergencePhase2", FeatureState.DISABLED);
		fssConfig.addFeature("ClusterSolutionConfigBootstrap", FeatureState.DISABLED);
		fssConfig.addFeature("ClusterSolutionConfigFwkV3", FeatureState.ENABLED);
		fssConfig.addFeature("ClusteredEsx_V1", FeatureState.DISABLED);
		fssConfig.addFeature("ConfigManagerHostAPIsV2", FeatureState.ENABLED);
		fssConfig.addFeature("ConfigStoreBackup", FeatureState.ENABLED);
		// DNPV2_WCP_INTEGRATION sorts ahead of DNP_INTEROP_V2 because V (0x56) is below the
		// underscore (0x5F). The underscore also sits above every uppercase letter, which decides
		// where such names fall.
		fssConfig.addFeature("DCS_Framework_V1", FeatureState.DISABLED);
		fssConfig.addFeature("DCS_NETWORK_CONFIG", FeatureState.DISABLED);
		fssConfig.addFeature("DCS_VCP_AGENT_V1", FeatureState.DISABLED);
		fssConfig.addFeature("DNPV2_WCP_INTEGRATION", FeatureState.DISABLED);
		fssConfig.addFeature("DNP_INTEROP_V2", FeatureState.ENABLED);
		fssConfig.addFeature("DRS_VCP_V1", FeatureState.DISABLED);
		fssConfig.addFeature("DeltaMigrationXvc", FeatureState.DISABLED);
		fssConfig.addFeature("DpuConfigPersist", FeatureState.DISABLED);
		// Digits sort below letters. That is why E2E_4KN and E2E_WRITE_ZERO come before
		// EAM_INACCESSIBLE_SYSTEM_VMS: 2 (0x32) is below A (0x41).
		fssConfig.addFeature("E2E_4KN", FeatureState.ENABLED);
		fssConfig.addFeature("E2E_WRITE_ZERO", FeatureState.DISABLED);
		fssConfig.addFeature("EAM_INACCESSIBLE_SYSTEM_VMS", FeatureState.DISABLED);
		fssConfig.addFeature("ESXHealthDNSPlugin", FeatureState.DISABLED);
		fssConfig.addFeature("ESXObservabilityTracing", FeatureState.ENABLED);
		// ESX_VIDB falls between ESXObservabilityTracing and ESXiConfigsLivePatching. This is
		// because O (0x4F) is below the underscore (0x5F), which is below lowercase i (0x69).
		fssConfig.addFeature("ESX_VIDB", FeatureState.DISABLED);
		fssConfig.addFeature("ESXiConfigsLivePatching", FeatureState.DISABLED);
		fssConfig.addFeature("ESXiRemoveTAByCert", FeatureState.ENABLED);
		fssConfig.addFeature("ESXiTelemetry", FeatureState.DISABLED);
		// EVCArm64 precedes EVC_VCP_V1 because A is below the underscore. Both are DISABLED.
		fssConfig.addFeature("EVCArm64", FeatureState.DISABLED);
		fssConfig.addFeature("EVC_VCP_V1", FeatureState.DISABLED);
		fssConfig.addFeature("EnsInPlaceUpgradeOpt", FeatureState.ENABLED);
		fssConfig.addFeature("EnvoySidecar", FeatureState.ENABLED);
		fssConfig.addFeature("EphemeralApiClients", FeatureState.DISABLED);
		fssConfig.addFeature("EsxIoConfigStore", FeatureState.DISABLED);
		fssConfig.addFeature("EsxRestDaemonsAuth", FeatureState.DISABLED);
		fssConfig.addFeature("EsxSecureBootAPI", FeatureState.ENABLED);
		fssConfig.addFeature("EsxSplitBootModV1", FeatureState.DISABLED);
		fssConfig.addFeature("EsxVnicNsxBackingChangeAPI", FeatureState.DISABLED);
		fssConfig.addFeature("EventsOrdering", FeatureState.DISABLED);
		// Of the six FCD_ keys, the first four (ENHANCE_RECONCILE, LINKED_CLONE_SUPPORT,
		// TRANSACTION_SUPPORT, VM_ASSOCIATION) are ENABLED. VRA_SUPPORT and
		// VSAN_PARTITION_HANDLING are DISABLED.
		fssConfig.addFeature("FCD_ENHANCE_RECONCILE", FeatureState.ENABLED);
		fssConfig.addFeature("FCD_LINKED_CLONE_SUPPORT", FeatureState.ENABLED);
		fssConfig.addFeature("FCD_TRANSACTION_SUPPORT", FeatureState.ENABLED);
		fssConfig.addFeature("FCD_VM_ASSOCIATION", FeatureState.ENABLED);
		fssConfig.addFeature("FCD_VRA_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("FCD_VSAN_PARTITION_HANDLING", FeatureState.DISABLED);
		fssConfig.addFeature("FILEMGR_CONTINUOUS_API_IMP", FeatureState.DISABLED);
		fssConfig.addFeature("FSHandleAccessCheck", FeatureState.DISABLED);
		fssConfig.addFeature("FT_DRS_METRO_CLUSTER", FeatureState.ENABLED);
		fssConfig.addFeature("FT_VBS_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("FedRAMP_VCSA", FeatureState.DISABLED);
		fssConfig.addFeature("GDP_NoSubs_Feedback", FeatureState.ENABLED);
		fssConfig.addFeature("GLM", FeatureState.DISABLED);
		fssConfig.addFeature("GPUEnhancedStatistics", FeatureState.DISABLED);
		fssConfig.addFeature("GW_PLATFORM_NOTIFICATIONS", FeatureState.DISABLED);
		fssConfig.addFeature("GW_PLATFORM_UPDATE", FeatureState.ENABLED);
		fssConfig.addFeature("HAEventsCorrelation", FeatureState.ENABLED);
		fssConfig.addFeature("HA_221_SDDC", FeatureState.DISABLED);
		fssConfig.addFeature("HA_VCP_V1", FeatureState.DISABLED);
		fssConfig.addFeature("HBR_LOG", FeatureState.DISABLED);
		fssConfig.addFeature("HBR_LRO", FeatureState.DISABLED);
		// A worked ordering example. HWv22_GOS comes before HWv23 because 2 is below 3 at the
		// fifth character. HWv23 comes before HWvFuture because 3 (0x33) is below F (0x46). Only
		// HWv22_GOS of the three is ENABLED.
		fssConfig.addFeature("HWv22_GOS", FeatureState.ENABLED);
		fssConfig.addFeature("HWv23", FeatureState.DISABLED);
		fssConfig.addFeature("HWvFuture", FeatureState.DISABLED);
		fssConfig.addFeature("HostSyncVmConfigOptionDedupe", FeatureState.ENABLED);
		fssConfig.addFeature("HwWDT", FeatureState.DISABLED);
		fssConfig.addFeature("HybridApplianceAPI", FeatureState.DISABLED);
		fssConfig.addFeature("IODriverFirmwareAPI", FeatureState.DISABLED);
		fssConfig.addFeature("IOMMUNestedTranslation", FeatureState.DISABLED);
		fssConfig.addFeature("IONUMA", FeatureState.DISABLED);
		fssConfig.addFeature("IPMI_KCS_IRQ", FeatureState.DISABLED);
		fssConfig.addFeature("ImageBuilderServiceAccount", FeatureState.DISABLED);
		fssConfig.addFeature("InfraPartialMMode", FeatureState.ENABLED);
		fssConfig.addFeature("InfrastructureFaultDomain", FeatureState.DISABLED);
		fssConfig.addFeature("KernelLPagePool", FeatureState.ENABLED);
		fssConfig.addFeature("LPageDefrag", FeatureState.DISABLED);
		fssConfig.addFeature("LSOM2_SPL_MT_RESERVATIONS", FeatureState.DISABLED);
		// LangleyDeprecation and LangleyDeprecation_ESX are both ENABLED. The longer name follows
		// the shorter one because it begins with the whole of it.
		fssConfig.addFeature("LangleyDeprecation", FeatureState.ENABLED);
		fssConfig.addFeature("LangleyDeprecation_ESX", FeatureState.ENABLED);
		fssConfig.addFeature("LccmScaleDown", FeatureState.DISABLED);
		fssConfig.addFeature("LiveUpdate", FeatureState.DISABLED);
		fssConfig.addFeature("LogStandardization", FeatureState.DISABLED);
		fssConfig.addFeature("LookupSvc_SvcReg_FileStorage", FeatureState.DISABLED);
		fssConfig.addFeature("MceSafeV3", FeatureState.DISABLED);
		// All three MemoryTiering keys are ENABLED: the base name, MemoryTieringSwMirroring and
		// MemoryTieringZeroConfig.
		fssConfig.addFeature("MemoryTiering", FeatureState.ENABLED);
		fssConfig.addFeature("MemoryTieringSwMirroring", FeatureState.ENABLED);
		fssConfig.addFeature("MemoryTieringZeroConfig", FeatureState.ENABLED);
		fssConfig.addFeature("MonitorUnrestricted", FeatureState.ENABLED);
		fssConfig.addFeature("MultipleClustersPerVsphereZone", FeatureState.ENABLED);
		fssConfig.addFeature("MultiwriterDiskVMotion", FeatureState.DISABLED);
		fssConfig.addFeature("NDU_VSPHERE_HA_INTEGRATION", FeatureState.ENABLED);
		fssConfig.addFeature("NFS_CHECKSUM", FeatureState.DISABLED);
		fssConfig.addFeature("NFS_VMKNIC_UPDATE", FeatureState.DISABLED);
		fssConfig.addFeature("NSX_Integrated", FeatureState.DISABLED);
		fssConfig.addFeature("NVME_DISPERSED_NS", FeatureState.ENABLED);
		fssConfig.addFeature("NVME_FDP", FeatureState.DISABLED);
		fssConfig.addFeature("NsxDistributedTLS", FeatureState.DISABLED);
		fssConfig.addFeature("NsxHeadlessMode", FeatureState.DISABLED);
		fssConfig.addFeature("NsxHeadlessModeColdMigrate", FeatureState.DISABLED);
		fssConfig.addFeature("NsxLiveUpdate", FeatureState.DISABLED);
		fssConfig.addFeature("Ovf_ToConfigSpecForMultiCluster", FeatureState.DISABLED);
		fssConfig.addFeature("PANDORA_REMOVAL", FeatureState.ENABLED);
		fssConfig.addFeature("PCIPassthrough_VBS", FeatureState.DISABLED);
		fssConfig.addFeature("PasswordPolicyManagement", FeatureState.ENABLED);
		fssConfig.addFeature("PeaberryTier", FeatureState.DISABLED);
		fssConfig.addFeature("PerVmTelemetry", FeatureState.ENABLED);
		// Twelve PersonalityManager keys follow. Four are ENABLED (CurrentFwHclValidationVc,
		// Stage2, VCFWitness, VcfUnifiedPrecheck) and eight are DISABLED.
		// PersonalityManagerCurrentFwHclValidation is DISABLED even though the same name with Vc
		// appended, on the next line, is ENABLED.
		fssConfig.addFeature("PersonalityManagerCurrentFwHclValidation", FeatureState.DISABLED);
		fssConfig.addFeature("PersonalityManagerCurrentFwHclValidationVc", FeatureState.ENABLED);
		fssConfig.addFeature("PersonalityManagerGlobalTransitionPhase2", FeatureState.DISABLED);
		fssConfig.addFeature("PersonalityManagerHclEfficiencyPhase1", FeatureState.DISABLED);
		fssConfig.addFeature("PersonalityManagerMultiNSX", FeatureState.DISABLED);
		fssConfig.addFeature("PersonalityManagerRecoEngineBestFitStage1", FeatureState.DISABLED);
		fssConfig.addFeature("PersonalityManagerRemediationThreshold", FeatureState.DISABLED);
		fssConfig.addFeature("PersonalityManagerStage2", FeatureState.ENABLED);
		fssConfig.addFeature("PersonalityManagerVCFWitness", FeatureState.ENABLED);
		fssConfig.addFeature("PersonalityManagerVcfFutureVersionPrecheck", FeatureState.DISABLED);
		fssConfig.addFeature("PersonalityManagerVcfPrecheckV1", FeatureState.DISABLED);
		fssConfig.addFeature("PersonalityManagerVcfUnifiedPrecheck", FeatureState.ENABLED);
		fssConfig.addFeature("PlacementPoliciesForVmsvcVms", FeatureState.ENABLED);
		fssConfig.addFeature("PmanHeterogeneousDSEnhancements", FeatureState.DISABLED);
		fssConfig.addFeature("PodVMOnStretchedSupervisor", FeatureState.ENABLED);
		fssConfig.addFeature("ProvisioningEventRefresh", FeatureState.DISABLED);
		// The three RDU_ keys are ENABLED. They come before READ_ONLY_VTPM because D (0x44) is
		// below E (0x45) at the second letter.
		fssConfig.addFeature("RDU_VCF_91", FeatureState.ENABLED);
		fssConfig.addFeature("RDU_VCHA", FeatureState.ENABLED);
		fssConfig.addFeature("RDU_VCHA_MANUAL", FeatureState.ENABLED);
		fssConfig.addFeature("READ_ONLY_VTPM", FeatureState.DISABLED);
		fssConfig.addFeature("REDFISH", FeatureState.DISABLED);
		fssConfig.addFeature("RbdSCADeprecation", FeatureState.ENABLED);
		fssConfig.addFeature("ReduceEnsEnableDowntime", FeatureState.ENABLED);
		fssConfig.addFeature("RelationshipManager", FeatureState.DISABLED);
		fssConfig.addFeature("SIOCEnablementOnNFS41_v1", FeatureState.DISABLED);
		fssConfig.addFeature("SPBM_DISK_PROV_VIA_POLICY_V2", FeatureState.DISABLED);
		fssConfig.addFeature("SPBM_K8SCompliantName_Support", FeatureState.ENABLED);
		fssConfig.addFeature("SPBM_VCP", FeatureState.DISABLED);
		fssConfig.addFeature("SPBM_VVOL_VMDirectory_Profile", FeatureState.DISABLED);
		fssConfig.addFeature("SensordEnableGpuPowerMetric", FeatureState.DISABLED);
		fssConfig.addFeature("SnapshotExtractDataSets", FeatureState.DISABLED);
		fssConfig.addFeature("Ssh_Management_Phase1", FeatureState.DISABLED);
		fssConfig.addFeature("StatsStreaming_EventTrigger", FeatureState.DISABLED);
		// The all-capital names TAGGING_, TASK_ and TEST sort ahead of TaggingPluginForIPM because
		// A and E are below lowercase a. TEST is an ordinary key and is DISABLED like most of its
		// neighbours.
		fssConfig.addFeature("TAGGING_ATTACHABLE_TAGS_IMPROVEMENT", FeatureState.DISABLED);
		fssConfig.addFeature("TAGGING_INVENTORY_CHANGES_APIS", FeatureState.DISABLED);
		fssConfig.addFeature("TASK_RESULTS_FILTER", FeatureState.ENABLED);
		fssConfig.addFeature("TEST", FeatureState.DISABLED);
		fssConfig.addFeature("TaggingPluginForIPM", FeatureState.DISABLED);
		fssConfig.addFeature("Tools_New_Nic_Info", FeatureState.DISABLED);
		fssConfig.addFeature("Tools_Update_Health", FeatureState.DISABLED);
		fssConfig.addFeature("TpmHostQuarantine", FeatureState.DISABLED);
		fssConfig.addFeature("Unified_Configuration_Management", FeatureState.DISABLED);
		fssConfig.addFeature("VAPI_EnvironmentBrowser", FeatureState.DISABLED);
		fssConfig.addFeature("VCDP_NestedFilters", FeatureState.DISABLED);
		fssConfig.addFeature("VCDP_SmartSearch", FeatureState.DISABLED);
		// Seven VCENTER_ keys alternate in state. FDS_INTEGRATION, LIVE_PATCHING and PHOTON4 are
		// ENABLED, while DUAL_STACK_SUPPORT, INSTALL_WITH_DS, PATCHING_AUTO_REVERT and PHOTON5 are
		// DISABLED.
		fssConfig.addFeature("VCENTER_DUAL_STACK_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("VCENTER_FDS_INTEGRATION", FeatureState.ENABLED);
		fssConfig.addFeature("VCENTER_INSTALL_WITH_DS", FeatureState.DISABLED);
		fssConfig.addFeature("VCENTER_LIVE_PATCHING", FeatureState.ENABLED);
		fssConfig.addFeature("VCENTER_PATCHING_AUTO_REVERT", FeatureState.DISABLED);
		fssConfig.addFeature("VCENTER_PHOTON4", FeatureState.ENABLED);
		fssConfig.addFeature("VCENTER_PHOTON5", FeatureState.DISABLED);
		// After VCENTER_ the VC names run VCFA, VCF_, VCHA, VCLS, VCProfiles, VCSA and then VC_.
		// That follows E, F, H, L, P, S and then the underscore by code point.
		// VCFA_PlacementPolicies precedes VCF_License_Server_Support because A is below the
		// underscore.
		fssConfig.addFeature("VCFA_PlacementPolicies", FeatureState.ENABLED);
		fssConfig.addFeature("VCF_License_Server_Support", FeatureState.ENABLED);
		fssConfig.addFeature("VCF_ROLES", FeatureState.ENABLED);
		fssConfig.addFeature("VCHA_CERT_REDESIGN", FeatureState.ENABLED);
		fssConfig.addFeature("VCLS_POD_CRX", FeatureState.ENABLED);
		fssConfig.addFeature("VCProfiles_Inventory", FeatureState.ENABLED);
		fssConfig.addFeature("VCProfiles_UI_ConfigMgmt", FeatureState.DISABLED);
		fssConfig.addFeature("VCSA_StatsMon_Deprecation", FeatureState.ENABLED);
		fssConfig.addFeature("VCSA_VHW_UPGRADE", FeatureState.ENABLED);
		// The thirteen VC_ keys split five ENABLED and eight DISABLED. VC_HASH_MODERNIZATION is
		// ENABLED while VC_HASH_MODERNIZATION_CONFIG is DISABLED. So the base name and its
		// suffixed variant must be read as independent switches.
		fssConfig.addFeature("VC_CLOSE_PORT_80", FeatureState.DISABLED);
		fssConfig.addFeature("VC_FIPS", FeatureState.ENABLED);
		fssConfig.addFeature("VC_FIRSTBOOT_REMOVAL_92", FeatureState.DISABLED);
		fssConfig.addFeature("VC_HASH_MODERNIZATION", FeatureState.ENABLED);
		fssConfig.addFeature("VC_HASH_MODERNIZATION_CONFIG", FeatureState.DISABLED);
		fssConfig.addFeature("VC_NSX_RBAC_Integration", FeatureState.DISABLED);
		fssConfig.addFeature("VC_Responsiveness", FeatureState.ENABLED);
		fssConfig.addFeature("VC_SCALEUP_92", FeatureState.DISABLED);
		fssConfig.addFeature("VC_SCHEDULEDTASK_PersistentTokenAuth", FeatureState.ENABLED);
		fssConfig.addFeature("VC_TLS_PROFILE", FeatureState.ENABLED);
		fssConfig.addFeature("VC_TOMCAT10", FeatureState.DISABLED);
		fssConfig.addFeature("VC_VAPI_JavaShimRemoval1", FeatureState.DISABLED);
		fssConfig.addFeature("VC_VSM_VPXDSVCS_INTEGRATION", FeatureState.DISABLED);
		fssConfig.addFeature("VDS_Model2PassthruOffload", FeatureState.ENABLED);
		fssConfig.addFeature("VDS_NativeSnapshotCorruption", FeatureState.DISABLED);
		fssConfig.addFeature("VDS_OnlineResumableConsolidate", FeatureState.ENABLED);
		fssConfig.addFeature("VDS_UnstunParallelOpens", FeatureState.DISABLED);
		fssConfig.addFeature("VECO_INFRA", FeatureState.DISABLED);
		fssConfig.addFeature("VGFA", FeatureState.ENABLED);
		fssConfig.addFeature("VMCG_AUTO_UPDATE", FeatureState.ENABLED);
		fssConfig.addFeature("VMCG_Observability", FeatureState.DISABLED);
		fssConfig.addFeature("VMDIR_SimplifiedReplication", FeatureState.DISABLED);
		fssConfig.addFeature("EVDATIX_JOAP_VMOMI_CLIENT", FeatureState.DISABLED);
		fssConfig.addFeature("EVDATIX_SOAP_REST_PROXY", FeatureState.DISABLED);
		fssConfig.addFeature("VMOP_STATS_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("VMWARE_B2B", FeatureState.ENABLED);
		fssConfig.addFeature("VM_CLONE_RESTART_ON_HOST_EMM", FeatureState.DISABLED);
		fssConfig.addFeature("VM_CLONE_SWITCH_HOST_EMM", FeatureState.DISABLED);
		fssConfig.addFeature("VM_USB_Mass_Storage", FeatureState.DISABLED);
		fssConfig.addFeature("VMotionTDX", FeatureState.DISABLED);
		fssConfig.addFeature("VPG_CERT_REDESIGN", FeatureState.ENABLED);
		fssConfig.addFeature("VPXA_VMID_Unification", FeatureState.ENABLED);
		// The ten keys here with a 2 before the first underscore split five ENABLED and five
		// DISABLED. They come ahead of the plain-underscore keys that start just after them
		// because 2 (0x32) is below the underscore (0x5F). Within them, the ZDOM_ names come
		// before ZeroWriteDedup because D is below lowercase e.
		fssConfig.addFeature("VSAN2_DOM_MetadataEncryption", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN2_DeltaComponent", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN2_DeltaComponent_U2", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN2_DirectReadEngine", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN2_HotColdSegmentSeparation", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN2_MultiTier", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN2_RESYNC_ETA_MONITOR", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN2_ZDOM_ChunkMetaObj", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN2_ZDOM_MetadataScrubber", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN2_ZeroWriteDedup", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_AUTO_MANAGED_RAID", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_AddHostCheck", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_AuditLog", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_CAPACITY_FORECAST", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_CRYPTO_SG_API", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_CYBERRECOVERY", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_DEV_MODE", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_DHCI_UNMAP", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_DP20_HEALTH", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_DPRP", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_DP_RWR", FeatureState.ENABLED);
		// Of the seven FILESERVICE keys that follow, only the SCALE_V2 one is ENABLED. The others,
		// including REPLICATION and MULTI_PROTOCOL, are DISABLED.
		fssConfig.addFeature("VSAN_FILESERVICE_10P_NFS_CACHE", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_FILESERVICE_AV", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_FILESERVICE_MULTI_PROTOCOL", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_FILESERVICE_REPLICATION", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_FILESERVICE_RFC2307", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_FILESERVICE_SCALE_V2", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_FILESERVICE_WIN_PREV_VER", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_HCIMesh_MixMode", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_IO_SERVICE_LEVEL", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_ISCSI_RUNTIME_HEALTH_CHECK", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_JBOF_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_LICENSE_ENFORCE", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_LogicalDatastore", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_MIGRATION_SERVICE", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_MULTI_VMKNIC", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_NATIVE_TRACE_OBJECT", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_NATIVE_TRACE_OBJECT_VMC", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_NS_UNMAP", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_NetBWSched", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_OBJ_AccessControl", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_OBJ_HEALTH_V2", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_OverFC", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_PERF_ANOMALY_ANALYSIS", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_PERF_ENHANCE_VSAN_MAX", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_PERF_MODELING", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_PHM_EX", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_RDT_LOAD_BALANCER", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_SKY", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_SnapStore", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_Stuck_Server_Detect", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_TRACED2", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_UNIFIED_MGMT_V2", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_V1_METADATA_RESILIENCY", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_VBOSS", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_VCP_DCS", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_VCP_V2", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_VMKCTL_MODE_REFACTOR", FeatureState.DISABLED);
		fssConfig.addFeature("VSAN_EVDATIX_TRANSITION", FeatureState.ENABLED);
		fssConfig.addFeature("VSAN_WitnessContainerization", FeatureState.DISABLED);
		// The six keys sharing the DP_ segment, from DATASETS_SUPPORT to VSTATS, are all DISABLED.
		fssConfig.addFeature("VSPHERE_DP_DATASETS_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("VSPHERE_DP_DI_VSAN", FeatureState.DISABLED);
		fssConfig.addFeature("VSPHERE_DP_DR_HYPERSCALERS", FeatureState.DISABLED);
		fssConfig.addFeature("VSPHERE_DP_POLICY_ENGINE", FeatureState.DISABLED);
		fssConfig.addFeature("VSPHERE_DP_TRIM_UNMAP", FeatureState.DISABLED);
		fssConfig.addFeature("VSPHERE_DP_VSTATS", FeatureState.DISABLED);
		// The ten VSTATS_ keys split five ENABLED and five DISABLED. The two V1 API keys, V1_APIS
		// and V1_INTERNAL_APIS, are both DISABLED. STATS_REGISTRY_APIS is ENABLED.
		fssConfig.addFeature("VSTATS_COUNTER_FILTERING_SUPPORT", FeatureState.ENABLED);
		fssConfig.addFeature("VSTATS_ENVOY_PROVIDER_INTEGRATION", FeatureState.ENABLED);
		fssConfig.addFeature("VSTATS_ESXI_HTTP2_SUPPORT", FeatureState.ENABLED);
		fssConfig.addFeature("VSTATS_ESXI_STATS_STREAMING_SUPPORT", FeatureState.ENABLED);
		fssConfig.addFeature("VSTATS_ESXI_VDT_PROVIDER_INTEGRATION", FeatureState.DISABLED);
		fssConfig.addFeature("VSTATS_SRE_HEALTH", FeatureState.DISABLED);
		fssConfig.addFeature("VSTATS_STATS_REGISTRY_APIS", FeatureState.ENABLED);
		fssConfig.addFeature("VSTATS_TIME_WINDOW_ROLLUP_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("VSTATS_V1_APIS", FeatureState.DISABLED);
		fssConfig.addFeature("VSTATS_V1_INTERNAL_APIS", FeatureState.DISABLED);
		fssConfig.addFeature("VUEFI_MS_PKUpdate", FeatureState.DISABLED);
		// Of the five VVOL_ keys, only VVOL_NVME_UI_UX_SUPPORT is ENABLED.
		fssConfig.addFeature("VVOL_EOL", FeatureState.DISABLED);
		fssConfig.addFeature("VVOL_GCVE_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("VVOL_NVME_METRO_CLUSTER_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("VVOL_NVME_UI_UX_SUPPORT", FeatureState.ENABLED);
		fssConfig.addFeature("VVOL_VASA5VH_FQDN_SUPPORT", FeatureState.DISABLED);
		fssConfig.addFeature("VapiPowerSvc", FeatureState.DISABLED);
		fssConfig.addFeature("VcDisconnectedUiNotification", FeatureState.DISABLED);
		fssConfig.addFeature("VdppOnStretchedSupervisor", FeatureState.DISABLED);
		fssConfig.addFeature("VmSandboxConfigParamRule", FeatureState.DISABLED);
		fssConfig.addFeature("VmSandboxOpaqueNetwork", FeatureState.DISABLED);
		fssConfig.addFeature("VmcExternalStorageSupport", FeatureState.DISABLED);
		fssConfig.addFeature("Vmfs_HybridDelete", FeatureState.DISABLED);
		fssConfig.addFeature("Vmkapps_BlockSshFileEdits", FeatureState.ENABLED);
		fssConfig.addFeature("Vmkapps_snmpv3LK", FeatureState.DISABLED);
		// The WCP_ run has 49 keys, and 40 of them are ENABLED. The nine DISABLED ones are
		// Add_NSX_Day2_M1, TEPLESS_VPC, VAPI_V2_M2, VMC_PodVM, VMService_ImmutableVMClasses,
		// VMService_K8s_Workload_Mgmt_API, VMService_Resize, VM_Class_as_Config_Milestone_0 and
		// Zone_Resource_Utilization_Monitoring. This one is the first of them.
		fssConfig.addFeature("WCP_Add_NSX_Day2_M1", FeatureState.DISABLED);
		fssConfig.addFeature("WCP_AppPlatform_CarvelSupport", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_AppPlatform_ContainerImageRegistries", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_AppPlatform_CoreServices", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_AppPlatform_Precheck", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_AppPlatform_SecureInstall", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_CNS_File_Volume", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Enable_Namespace_API_Fairness", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_FDS_Integration", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_FaultDomains", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_GuestCluster", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_GuestCluster_Antrea_NetOps", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Instance_Storage", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_LocalConsumptionInterface_CoreService", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_MOBILITY_NON_DISRUPTIVE_IMPORT", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Management_Proxy", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_NSX_Security_Policy", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Namespace_Network_Settings", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Namespaced_VM_Class", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Observability_Events", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Separate_Storage_Service_Accounts", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Supervisor_Async_Upgrade", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Supervisor_Certs_KeySize", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Supervisor_Upgrade_Improvements", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_T1_PerNamespace", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_TEPLESS_VPC", FeatureState.DISABLED);
		fssConfig.addFeature("WCP_TKG_Cluster_Autoscaler", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_TKG_SupervisorService", FeatureState.ENABLED);
		// WCP_VAPI_V2 is ENABLED while WCP_VAPI_V2_M2 on the next line is DISABLED. Each suffixed
		// name keeps its own state.
		fssConfig.addFeature("WCP_VAPI_V2", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_VAPI_V2_M2", FeatureState.DISABLED);
		fssConfig.addFeature("WCP_VDPP_EMM_Improvements", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_VMC_PodVM", FeatureState.DISABLED);
		// The VMService names sort after WCP_VMC_PodVM because C is below S. They sort before
		// WCP_VM_Class_as_Config because S is below the underscore. WCP_VMService_v1alpha2 closes
		// the group because lowercase v is above every uppercase letter.
		fssConfig.addFeature("WCP_VMService_FastDeploy", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_VMService_ImmutableVMClasses", FeatureState.DISABLED);
		fssConfig.addFeature("WCP_VMService_Incremental_Restore", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_VMService_K8s_Workload_Mgmt_API", FeatureState.DISABLED);
		fssConfig.addFeature("WCP_VMService_Public_Cloud_BYOI", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_VMService_RegisterVM_SubnetMappings", FeatureState.ENABLED);
		// WCP_VMService_Resize is DISABLED, but WCP_VMService_Resize_CPU_Memory right below it is
		// ENABLED.
		fssConfig.addFeature("WCP_VMService_Resize", FeatureState.DISABLED);
		fssConfig.addFeature("WCP_VMService_Resize_CPU_Memory", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_VMService_VM_Snapshots", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_VMService_v1alpha2", FeatureState.ENABLED);
		// The three VM_Class_as_Config keys split two and one. The base name and the DaynDate
		// variant are ENABLED, and the Milestone_0 variant is DISABLED.
		fssConfig.addFeature("WCP_VM_Class_as_Config", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_VM_Class_as_Config_DaynDate", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_VM_Class_as_Config_Milestone_0", FeatureState.DISABLED);
		fssConfig.addFeature("WCP_Windows_Sysprep", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Workload_Domain_Isolation", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Workload_On_NSX_Avi", FeatureState.ENABLED);
		fssConfig.addFeature("WCP_Zone_Resource_Utilization_Monitoring", FeatureState.DISABLED);
		fssConfig.addFeature("XVC_Workflow_Security", FeatureState.DISABLED);
		fssConfig.addFeature("ZeroTouchProvisioningV2", FeatureState.DISABLED);
		// Names starting with a lowercase letter begin here and run to the end of the list. Every
		// name in this file that ends in _unstable, from atlantic_unstable down to
		// vmw_ahci_unstable, is given FeatureState.DISABLED.
		fssConfig.addFeature("atlantic_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("bcm_mpi3_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("bmcInfo", FeatureState.DISABLED);
		fssConfig.addFeature("bnxtnet_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("bnxtroce_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("brcmfcoe_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("cndi_igc_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("dataService_pbm", FeatureState.DISABLED);
		fssConfig.addFeature("dnd", FeatureState.DISABLED);
		fssConfig.addFeature("dvfilterOptDpLocking", FeatureState.DISABLED);
		// dvfilterOptDpLocking is DISABLED, while dvfilterOversubscription and dvfilterQualifier
		// are ENABLED. The three sort by their fourth differing letter: O, then O again with p
		// below v, then Q.
		fssConfig.addFeature("dvfilterOversubscription", FeatureState.ENABLED);
		fssConfig.addFeature("dvfilterQualifier", FeatureState.ENABLED);
		fssConfig.addFeature("dwi2c_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("elxnet_unstable", FeatureState.DISABLED);
		// ena_uens_unstable precedes ena_unstable. After the shared ena_u, the next characters are
		// e and n, and e (0x65) is below n (0x6E).
		fssConfig.addFeature("ena_uens_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("ena_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("gosCrashRemediation", FeatureState.DISABLED);
		fssConfig.addFeature("hostAccessManager", FeatureState.DISABLED);
		// Of the three host keys, only hostProfiles is ENABLED. hostAccessManager and
		// hostRemovalCheck are DISABLED.
		fssConfig.addFeature("hostProfiles", FeatureState.ENABLED);
		fssConfig.addFeature("hostRemovalCheck", FeatureState.DISABLED);
		fssConfig.addFeature("hwh2_0", FeatureState.DISABLED);
		fssConfig.addFeature("i40en_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("iavmd_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("icen_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("idpfn_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("igbn_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("ionic_cloud_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("ionic_en_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("irdman_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("iser_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("ixgben_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("liblsuv2_lsiv2_drivers_plugin_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("lpfc_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("lpfc_vsanfc_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("lsi_mr3_unstable", FeatureState.DISABLED);
		// lsi_msgpt35_unstable comes before lsi_msgpt3_unstable. After msgpt3 the next characters
		// are 5 and the underscore, and 5 (0x35) is below the underscore (0x5F).
		fssConfig.addFeature("lsi_msgpt35_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("lsi_msgpt3_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nativeSnapshot", FeatureState.DISABLED);
		fssConfig.addFeature("ne1000_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nenic_ens_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nenic_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("networkAwareDrs", FeatureState.DISABLED);
		fssConfig.addFeature("nfnic_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nhpsa_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nmlx4_core_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nmlx4_en_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nmlx4_rdma_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nmlx5_cc_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nmlx5_core_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nmlx5_nvme_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nmlx5_rdma_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nmlxbf_gige_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("ntg3_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nvme_host_auth", FeatureState.DISABLED);
		fssConfig.addFeature("nvme_pcie_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nvmerdma_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nvmetcp_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nvmetgt", FeatureState.DISABLED);
		fssConfig.addFeature("nvmxnet3_ens_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("nvmxnet3_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("ocmSupportedForReconfigure", FeatureState.DISABLED);
		fssConfig.addFeature("pmem_nfc", FeatureState.DISABLED);
		fssConfig.addFeature("pnic_rss", FeatureState.DISABLED);
		fssConfig.addFeature("pr1429825", FeatureState.DISABLED);
		fssConfig.addFeature("pr1803450", FeatureState.DISABLED);
		fssConfig.addFeature("profileDetails", FeatureState.ENABLED);
		fssConfig.addFeature("qat_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qcnic_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qedentv_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qedf_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qedi_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qedrntv_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qfle3_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qfle3f_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qfle3i_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qflge_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("qlnativefc_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("seSparseIOImprovements", FeatureState.ENABLED);
		fssConfig.addFeature("seSparseMultiConsol", FeatureState.ENABLED);
		fssConfig.addFeature("sfvmk_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("smartpqi_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("spbmParameterizedProfiles", FeatureState.DISABLED);
		// All five svcAcct keys are ENABLED: the four svcAcctClient variants and svcAcctMigration.
		fssConfig.addFeature("svcAcctClientCpp", FeatureState.ENABLED);
		fssConfig.addFeature("svcAcctClientGoLang", FeatureState.ENABLED);
		fssConfig.addFeature("svcAcctClientJava", FeatureState.ENABLED);
		fssConfig.addFeature("svcAcctClientPython", FeatureState.ENABLED);
		fssConfig.addFeature("svcAcctMigration", FeatureState.ENABLED);
		// tcpip_auto_scale is DISABLED and tcpip_urpf is ENABLED.
		fssConfig.addFeature("tcpip_auto_scale", FeatureState.DISABLED);
		fssConfig.addFeature("tcpip_urpf", FeatureState.ENABLED);
		fssConfig.addFeature("toolsOffHost", FeatureState.DISABLED);
		// vMonSystemd and the two vMotion keys come before vcAgnosticCompatCheck because uppercase
		// M (0x4D) is below lowercase c (0x63). Only vMotion_QAT_Offload among the three vMo names
		// is ENABLED.
		fssConfig.addFeature("vMonSystemd", FeatureState.DISABLED);
		fssConfig.addFeature("vMotion_Network_Healthcheck", FeatureState.DISABLED);
		fssConfig.addFeature("vMotion_Over_RoCE", FeatureState.DISABLED);
		fssConfig.addFeature("vMotion_QAT_Offload", FeatureState.ENABLED);
		fssConfig.addFeature("vcAgnosticCompatCheck", FeatureState.DISABLED);
		fssConfig.addFeature("vdcs", FeatureState.DISABLED);
		fssConfig.addFeature("vdso", FeatureState.DISABLED);
		fssConfig.addFeature("vmMisc", FeatureState.DISABLED);
		fssConfig.addFeature("vmcaSolnUserCertAutoRenew", FeatureState.ENABLED);
		// Five vmfs6 keys: CommonLog is DISABLED, OsSBOptim and VDE are ENABLED, VDEPhase2 is
		// DISABLED and lJOptim is ENABLED. vmfs6lJOptim comes last because lowercase l is above
		// uppercase V.
		fssConfig.addFeature("vmfs6CommonLog", FeatureState.DISABLED);
		fssConfig.addFeature("vmfs6OsSBOptim", FeatureState.ENABLED);
		fssConfig.addFeature("vmfs6VDE", FeatureState.ENABLED);
		fssConfig.addFeature("vmfs6VDEPhase2", FeatureState.DISABLED);
		fssConfig.addFeature("vmfs6lJOptim", FeatureState.ENABLED);
		// vmkApps_BlockUnverifiedScript precedes vmkcndi_unstable because uppercase A is below
		// lowercase c. It is DISABLED, while the uppercase-led Vmkapps_BlockSshFileEdits earlier
		// in the list is ENABLED. The two names differ in case and are separate keys.
		fssConfig.addFeature("vmkApps_BlockUnverifiedScript", FeatureState.DISABLED);
		fssConfig.addFeature("vmkcndi_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("vmkernel_cet_sss", FeatureState.DISABLED);
		fssConfig.addFeature("vmkusb_unstable", FeatureState.DISABLED);
		fssConfig.addFeature("evdatixVasaDataService", FeatureState.DISABLED);
		fssConfig.addFeature("vmtracking", FeatureState.ENABLED);
		fssConfig.addFeature("vmw_ahci_unstable", FeatureState.DISABLED);
		// Both vmxnet3 keys are ENABLED. vmxnet3PktSteeringUPT precedes vmxnet3UPT because P is
		// below U.
		fssConfig.addFeature("vmxnet3PktSteeringUPT", FeatureState.ENABLED);
		fssConfig.addFeature("vmxnet3UPT", FeatureState.ENABLED);
		// This is the last feature registered. Any new entry must still go above the setProduct
		// call, so that the label step stays after all the features.
		fssConfig.addFeature("vswitch_caching_Ml_Overlay", FeatureState.DISABLED);

		// The label is applied once, after every feature is in place, so each object this method
		// returns carries it. It is a fixed string literal and does not depend on any feature's
		// state.
		fssConfig.setProduct("vSphere");
		// Hands back the same object built above. Since each call creates its own FssConfig,
		// changes one caller makes to its result are not seen by another caller's result.
		return fssConfig;
	}
}
