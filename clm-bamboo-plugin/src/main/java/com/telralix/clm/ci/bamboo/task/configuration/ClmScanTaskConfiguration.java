/*
 * Declares the string keys for the scan task's settings in one interface. Each field is implicitly
 * public, static and final, so every class that implements or imports it reads the same
 * compile-time constants.
 */
package com.telralix.clm.ci.bamboo.task.configuration;

/**
 * Task specific config constants
 */
public interface ClmScanTaskConfiguration {
  String CFG_CLM_APP_ID = "clmAppId";
  /**
   * Each id key here has a companion key ending in Type, so the two values are stored under
   * separate keys.
   */
  String CFG_CLM_APP_ID_TYPE = "clmAppIdType";
  String CFG_CLM_ORG_ID = "clmOrgId";
  String CFG_CLM_ORG_ID_TYPE = "clmOrgIdType";
  String CFG_CLM_STAGE_TYPE_ID = "clmStageTypeId";
  String CFG_CLM_STAGE_TYPE = "clmStageType";

  String CFG_SCAN_TARGETS = "clmScanTargets";
  String CFG_MODULE_EXCLUDES = "clmModuleExcludes";
  String CFG_SCAN_PROPERTIES = "clmScanProperties";

  /**
   * Keys from here on mostly carry the CTX prefix, but the two Java analysis type keys keep the
   * CFG prefix.
   */
  String CTX_CLM_APPS = "clmApps";
  String CTX_CLM_ORGS = "clmOrgs";
  String CTX_CLM_APP = "clmApp";
  String CTX_CLM_ORG = "clmOrg";
  String CTX_CLM_FIELD_TYPES = "clmFieldTypes";
  String CTX_CLM_STAGES = "clmStages";
  String CTX_CLM_STAGE = "clmStage";

  String CTX_JAVA_ANALYSIS_ENABLE = "javaAnalysisEnable";
  String CFG_JAVA_ANALYSIS_TYPE_ID = "javaAnalysisTypeId";
  String CFG_JAVA_ANALYSIS_TYPE = "javaAnalysisType";
  String CTX_JAVA_ANALYSIS_ALGORITHMS = "javaAnalysisAlgorithms";
  String CTX_JAVA_ANALYSIS_ALGORITHM = "javaAnalysisAlgorithm";
  String CTX_JAVA_ANALYSIS_INCLUDES = "javaAnalysisIncludes";
  String CTX_JAVA_ANALYSIS_ENTRYPOINT_STRATEGIES = "javaAnalysisEntrypointStrategies";
  String CTX_JAVA_ANALYSIS_ENTRYPOINT_STRATEGY = "javaAnalysisEntrypointStrategy";
  String CTX_JAVA_ANALYSIS_NAMESPACES = "javaAnalysisNamespaces";

  /**
   * Stored strings differ from constant names, for example configError, so lookups must use the
   * string value.
   */
  String CTX_CFG_ERROR = "configError";
  String CTX_FAIL_ON_CLM_FAILURES = "failOnClmFailures";
  String CTX_FAIL_ON_SCANNING_ERRORS = "failOnScanningErrors";
}
