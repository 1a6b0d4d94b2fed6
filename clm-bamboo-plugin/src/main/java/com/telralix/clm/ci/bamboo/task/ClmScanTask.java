/*
 * Runs a Bamboo task that scans the build's workspace, sends the scan to an IQ server for
 * lifecycle policy evaluation, and turns the returned policy actions into task success or failure.
 * execute installs the plugin's class loader, builds a ClmTaskContext and then either fails on an
 * invalid stage, runs performTask, fails on incomplete configuration, or skips. performTask checks
 * the server version, ensures the application exists, scans, records source control, stores
 * capability flags, then picks multi-step or single-step evaluation. Results collect in a string
 * map that is copied into the build's custom data at the end.
 */
package com.telralix.clm.ci.bamboo.task;

import com.atlassian.bamboo.credentials.CredentialsManager;
import com.atlassian.bamboo.project.ProjectManager;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.task.TaskException;
import com.atlassian.bamboo.task.TaskResult;
import com.atlassian.bamboo.task.TaskResultBuilder;
import com.atlassian.bamboo.task.TaskType;
import com.atlassian.bamboo.variable.CustomVariableContext;
import com.telralix.clm.ci.bamboo.callflow.BomxrayCli;
import com.telralix.clm.ci.bamboo.callflow.CallflowAnalyzer;
import com.telralix.clm.ci.bamboo.callflow.CallflowConfig;
import com.telralix.clm.ci.bamboo.callflow.VulnerableMethodAnalysis;
import com.telralix.clm.dto.model.policy.Action;
import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.clm.dto.model.policy.PolicyEvaluationSubStatus;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.clm.dto.model.signature.ComponentWithSignatures;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.insight.json.store.JsonUtils;
import com.telralix.insight.brain.client.PolicyClient;
import com.telralix.insight.brain.client.ReportClient;
import com.telralix.insight.brain.client.SourceControlClient;
import com.telralix.insight.brain.client.UnsupportedServerVersionException;
import com.telralix.insight.ci.client.ScanRequest;
import com.telralix.insight.ci.client.Scanner;
import com.telralix.insight.ci.config.PathConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public class ClmScanTask
    implements TaskType
{
  public static final String CLM_SCAN_TASK = "clm-scan-task";

  public static final String TASK_TYPE_KEY = "clm-scan-task:";

  public static final String SCAN_ID = ":scan-id";

  /**
   * The "%d" is filled with the task id, so for task id 3 this gives "clm-scan-task:3:scan-id";
   * the other *_KEY templates follow the same scheme, keeping entries from several scan tasks in
   * one build apart.
   */
  public static final String SCAN_ID_KEY = TASK_TYPE_KEY + "%d" + SCAN_ID;

  public static final String APP_ID = ":app-id";

  public static final String APP_ID_KEY = TASK_TYPE_KEY + "%d" + APP_ID;

  public static final String POLICY_EVALUATION = ":policy-evaluation";

  public static final String POLICY_EVALUATION_RESULT = ":policy-evaluation-result";

  public static final String POLICY_EVALUATION_KEY = TASK_TYPE_KEY + "%d" + POLICY_EVALUATION;

  public static final String POLICY_EVALUATION_RESULT_KEY = TASK_TYPE_KEY + "%d" + POLICY_EVALUATION_RESULT;

  /**
   * Checked first in performTask; an older server throws there, and the shared catch block handles
   * it.
   */
  public static final String MINIMAL_SERVER_VERSION_REQUIRED = "1.69.0";

  /**
   * These two flag keys are stored without a task id, with the string values "true" or "false".
   */
  public static final String IQ_VERSION_188_OR_HIGHER = "IQ_VERSION_188_OR_HIGHER";

  public static final String IQ_SUPPORTS_PRIORITIES = "IQ_SUPPORTS_PRIORITIES";

  /**
   * Collaborators set through the setters below and handed to the ClmTaskContext built in each
   * execute call.
   */
  private CustomVariableContext customVariableContext;

  private CredentialsManager credentialsManager;
  
  private ProjectManager projectManager;

  public ClmScanTask() {
  }

  public void setCustomVariableContext(CustomVariableContext customVariableContext) {
    this.customVariableContext = customVariableContext;
  }

  public void setCredentialsManager(CredentialsManager credentialsManager){
  	this.credentialsManager = credentialsManager;
  }
  
  public void setProjectManager(ProjectManager projectManager) {
  	this.projectManager = projectManager;
  }
  
  @NotNull
  @Override
  public TaskResult execute(@NotNull final TaskContext taskContext)
      throws TaskException
  {
    // Kept so the finally block restores the caller's loader even when execute throws.
    ClassLoader original = Thread.currentThread().getContextClassLoader();
    try {
      // Code that resolves classes through the thread's context class loader sees this plugin's
      // classes while the task runs.
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
      // Starts as success; the branches below and performTask can only turn it into a failure.
      TaskResultBuilder resultBuilder = TaskResultBuilder.newBuilder(taskContext).success();

      ClmTaskContext context = new ClmTaskContext(taskContext, customVariableContext, credentialsManager, projectManager);
      Stage stage = context.getStage();

      // An invalid stage fails the task before any server contact.
      if (!Stage.isValidStageTypeId(stage.getStageTypeId())) {
        context.getBuildLogger().addErrorLogEntry(
            String.format("Lifecycle Policy Evaluation configuration: provided stage '%s' is invalid.",
                stage.getStageTypeId()));
        resultBuilder.failedWithError();
      }
      else if (context.canPerformTask()) {
        performTask(context, resultBuilder);
      }
      else if (StringUtils.isNotBlank(context.getApplicationPublicId())) {
        context.getBuildLogger().addErrorLogEntry("Could not perform task, missing required configuration settings");
        resultBuilder.failedWithError();
      }
      else {
        context.getBuildLogger().addErrorLogEntry("Skipping Lifecycle Policy Evaluation");
      }

      return resultBuilder.build();
    }
    finally {
      Thread.currentThread().setContextClassLoader(original);
    }
  }

  private void performTask(final ClmTaskContext context,
                           final TaskResultBuilder resultBuilder){

    // Entries are keyed per task through the format templates and written to the build data only
    // at the end of this method.
    Map<String, String> resultData = new HashMap<>();
    Logger log = context.getLogger();
    // Stays null when any step below throws, which skips all alert handling after the catch.
    PolicyEvaluationResult policyEvaluation = null;

    try {
      context.getIqClientFactory().getConfigurationClient().validateServerVersion(MINIMAL_SERVER_VERSION_REQUIRED);

      // A blank organization id is sent as null.
      String orgId = StringUtils.isBlank(context.getOrganizationId()) ? null : context.getOrganizationId();
      boolean appExistsOrHasBeenCreated = context.getIqClientFactory().getConfigurationClient()
          .verifyOrCreateApplication(context.getApplicationPublicId(), orgId);

      // A false result is turned into an exception so the shared catch block reports it.
      if (!appExistsOrHasBeenCreated) {
        String message = StringUtils.isBlank(context.getOrganizationId()) ?
            String.format("The application ID %s is invalid.", context.getApplicationPublicId()) :
            String.format("The application ID %s is invalid for organization ID %s.", context.getApplicationPublicId(),
                context.getOrganizationId());
        throw new IllegalArgumentException(message);
      }

      ScanRequest scanRequest = new ScanRequest(
          log,
          context.getIqClientFactory().getConfigurationClient(),
          context.getInstanceId(),
          context.getBuildId(),
          context.getApplicationPublicId(),
          context.getMaskConfig(),
          new PathConfig[] { context.getPathConfig() });

      File scanDir = context.getScanDirectory();
      Set<String> licensedFeatures = context.getIqClientFactory().getConfigurationClient().getLicensedFeatures();
      Scanner.ScanResult scanResult = new Scanner().scan(
          log,
          context.getRootDirectory(),
          scanRequest,
          scanDir,
          licensedFeatures,
          context.getEffectiveVariables());

      // Scanning errors fail the task only when configured. Evaluation still continues, so policy
      // results are still recorded.
      if(scanResult.errorCount > 0 && context.isFailOnScanningErrors()) {
        context.getBuildLogger().addErrorLogEntry(
            "Scan failed due to " + scanResult.errorCount + " scanning errors.");
        resultBuilder.failedWithError();
      }

      // Exceptions are swallowed inside, so a failed source control update never stops the
      // evaluation.
      addOrUpdateSourceControlRecord(context, log);
      resultData.put(String.format(APP_ID_KEY, context.getTaskId()), context.getApplicationPublicId());

      // Stored before evaluation, so these flags reach the build data even if evaluation throws.
      checkAndStoreIfIqSupportsPriorities(context, resultData);
      checkAndStoreIfIqServerVersionIs188OrHigher(context, resultData);

      // The multi-step path needs callflow enabled and a 1.191+ server. Otherwise single-step
      // evaluation runs, which can still do callflow analysis itself.
      if (context.isCallflowAnalysisEnabled() && isIqServerVersion191OrHigher(context)) {
        log.info("Running multi-step evaluation with auto-waivers support.");
        PolicyEvaluationPollingResult multiStepResult = runMultiStepEvaluation(context, scanResult, log, resultData);
        // A null result means component analysis did not complete. It is raised as an exception so
        // the catch below logs it.
        if (multiStepResult == null) {
          throw new IllegalStateException("Multi-step evaluation did not complete component analysis.");
        }
        policyEvaluation = multiStepResult.getResult();
      } else {
        policyEvaluation = runSingleStepEvaluation(context, log, scanResult, resultData);
      }
    }
    catch (Exception e) {
      // Any failure above, such as the version check, the application check or the evaluation,
      // ends here. The build fails only when configured to. Otherwise the result keeps whatever
      // state it already had, including a scan-error failure.
      context.getBuildLogger().addErrorLogEntry("Could not perform Lifecycle Policy Evaluation",  e);
      if(context.isFailBuildOnClmFailure()) {
        resultBuilder.failedWithError();
      }
    }

    if (policyEvaluation != null) {
      // Each action of each alert is checked. "fail" marks the task failed, so repeated fail
      // actions are harmless, "warn" only logs, and other action types are ignored.
      for (PolicyAlert policyAlert : policyEvaluation.getAlerts()) {
        for (Action action : policyAlert.getActions()) {
          if ("fail".equals(action.getActionTypeId())) {
            context.getBuildLogger().addErrorLogEntry("IQ Server failing task due to " + policyAlert.getTrigger());
            resultBuilder.failed();
          }
          else if ("warn".equals(action.getActionTypeId())) {
            context.getBuildLogger().addErrorLogEntry("IQ Server is alerting to " + policyAlert.getTrigger());
          }
        }
      }

      // The processed summary is built while the alerts are still present.
      resultData.put(String.format(POLICY_EVALUATION_RESULT_KEY, context.getTaskId()),
          new ClmResultProcessor().processResult(policyEvaluation));

      // Alerts are cleared after processing, so the JSON stored under POLICY_EVALUATION_KEY leaves
      // them out; processResult must run before this line.
      policyEvaluation.setAlerts(null);
      resultData.put(String.format(POLICY_EVALUATION_KEY, context.getTaskId()), JsonUtils
          .format(policyEvaluation));

      // The scan id comes from resultData, where whichever evaluation path ran stored it.
      ReportClient reportClient = new ReportClient(context.getIqClientFactory().getConfiguration(),
          context.getApplicationPublicId(), resultData.get(String.format(SCAN_ID_KEY, context.getTaskId())));
      log.info("The detailed report can be viewed online at {}", reportClient.linkToReport());

      // The priorities link is logged only when both required features were found.
      // getPrioritiesUrl then picks the link form by server version.
      if ("true".equals(resultData.get(IQ_SUPPORTS_PRIORITIES))) {
        log.info("The application priorities can be viewed online at {}",
            getPrioritiesUrl(resultData, reportClient));
      }
    }

    // The map is empty only when a failure happened before the application id was stored, and then
    // nothing is written.
    if (!resultData.isEmpty()) {
      context.getBuildResult().getCustomBuildData().putAll(resultData);
    }
  }

  /**
   * Submits the scan for evaluation and stores its scan id. When callflow is enabled, it runs
   * reachability analysis whose result the supplier imports into the server, and it prefers that
   * result. Otherwise it returns the plain evaluation.
   */
  PolicyEvaluationResult runSingleStepEvaluation(ClmTaskContext context, Logger log,
                                                 Scanner.ScanResult scanResult,
                                                 Map<String, String> resultData) throws IOException {
    PolicyEvaluationPollingResult policyEvaluationPollingResult = context.getIqClientFactory().getPolicyClient()
        .evaluateCI(scanResult.clientScanResult, context.getStage());

    String scanId = policyEvaluationPollingResult.getScanReceipt().getScanId();
    resultData.put(String.format(SCAN_ID_KEY, context.getTaskId()), scanId);

    PolicyEvaluationResult policyEvaluation = policyEvaluationPollingResult.getResult();

    if (!context.isCallflowAnalysisEnabled()) {
      log.info("Callflow is disabled, skipping reachability analysis");
      return policyEvaluation;
    }

    CallflowAnalyzer analyzer = getCallflowAnalyzer(context, log, scanId);
    Function<VulnerabilitySignatureAnalysisDTO, PolicyEvaluationResult> supplier =
        getImportReachabilityAnalysisSupplier(context.getIqClientFactory().getPolicyClient(), scanId, log);
    // May be null if the temp file could not be created; it is passed on as is.
    File reportFile = getReportFile(context.getRootDirectory(), log);

    PolicyEvaluationResult callflowResult = analyzer.analyzeVulnerableMethods(supplier, reportFile);
    // A null callflow result falls back to the evaluation from before callflow ran.
    if (callflowResult != null) {
      return callflowResult;
    }

    log.info("Callflow analysis failed, ignoring reachability results");
    return policyEvaluation;
  }

  /**
   * Runs evaluation in two server calls. First comes component analysis, and only when its
   * sub-status is COMPONENT_ANALYSIS_COMPLETE does the task run callflow locally, convert the
   * vulnerable-method analysis to a signature analysis and resume evaluation. Any other sub-status
   * logs the reason and returns null, which performTask treats as an error.
   */
  PolicyEvaluationPollingResult runMultiStepEvaluation(ClmTaskContext context,
                                                       Scanner.ScanResult scanResult,
                                                       Logger log,
                                                       Map<String, String> resultData)
      throws IOException {
    MultiStepEvaluationRunner multiStepRunner = new MultiStepEvaluationRunner(context, scanResult);
    PolicyEvaluationPollingResult policyEvaluationPollingResult = multiStepRunner.runComponentAnalysis();

    if (PolicyEvaluationSubStatus.COMPONENT_ANALYSIS_COMPLETE == policyEvaluationPollingResult.getSubStatus()) {
      String scanId = policyEvaluationPollingResult.getScanReceipt().getScanId();
      resultData.put(String.format(SCAN_ID_KEY, context.getTaskId()), scanId);
      // Identifies the pending evaluation so the second call resumes the same one.
      String statusId = policyEvaluationPollingResult.getStatusId();

      CallflowAnalyzer analyzer = getCallflowAnalyzer(context, log, scanId);
      File reportFile = getReportFile(context.getRootDirectory(), log);
      VulnerableMethodAnalysis analysis = analyzer.getVulnerableMethodAnalysis(reportFile);

      VulnerabilitySignatureAnalysisDTO signatureAnalysis =
          multiStepRunner.getVulnerabilitySignatureAnalysis(analysis);

      return multiStepRunner.runPolicyEvaluation(statusId, signatureAnalysis);
    } else {
      log.error("Multi-step analysis did not complete successfully. Skipping policy evaluation.");
      log.error("Failed due to: {}", policyEvaluationPollingResult.getReason());
      return null;
    }
  }

  /**
   * Registers the plan's repository with the application. For a checkout path of "/ws/src" the
   * repository path becomes "/ws/src/.git", or null when no path is known. Nothing runs for a
   * blank URL, and any exception is logged only at debug level, so this never affects the task
   * result.
   */
  private void addOrUpdateSourceControlRecord(final ClmTaskContext context, final Logger log) {
    try {
      String repositoryUrl = context.tryToGetRepositoryUrl();
      String checkoutPath = context.tryToGetRepositoryCheckoutPath();
      log.info("Repository URL defined in plan: {}", repositoryUrl);
      if (StringUtils.isNotBlank(repositoryUrl)) {
        String repositoryPath = (checkoutPath != null) ? Paths.get(checkoutPath, ".git").toString() : null;
        SourceControlClient sourceControlClient = context.getIqClientFactory().getSourceControlClient();
        sourceControlClient.addOrUpdateSourceControlRecord(context.getApplicationPublicId(), repositoryUrl,
            repositoryPath);
      }
    } catch (Exception e) {
      log.debug("Cannot add or update source control record", e);
    }
  }

  /**
   * validateServerVersion throws when the server is older than 1.188. An IOException is also
   * caught, so an unreachable server reads as "false". Other exceptions propagate to performTask's
   * catch.
   */
  private void checkAndStoreIfIqServerVersionIs188OrHigher(ClmTaskContext context,
                                                           Map<String, String> resultData) {
    try {
      context.getIqClientFactory().getConfigurationClient().validateServerVersion("1.188");
      resultData.put(IQ_VERSION_188_OR_HIGHER, "true");
    } catch (IOException | UnsupportedServerVersionException e) {
      resultData.put(IQ_VERSION_188_OR_HIGHER, "false");
    }
  }

  private void checkAndStoreIfIqSupportsPriorities(ClmTaskContext context,
                                                   Map<String, String> resultData) {
    // Written first, so an IOException below leaves priorities marked as unsupported.
    resultData.put(IQ_SUPPORTS_PRIORITIES, "false");

    try {
      Set<String> features = context.getIqClientFactory().getConfigurationClient().getLicensedFeatures();

      // Both licensed features are required; either alone leaves the flag "false".
      if (features.contains("developer-dashboard") && features.contains("prioritized-findings-report")) {
        resultData.put(IQ_SUPPORTS_PRIORITIES, "true");
      }
    } catch (IOException e) {
      // Ignore IOException; priorities stay marked as unsupported
    }
  }

  /**
   * Servers at 1.188 or higher get the integration-specific link with "bamboo". Otherwise,
   * including when the flag is missing, the generic priorities link is used.
   */
  private String getPrioritiesUrl(Map<String, String> resultData, ReportClient reportClient) {
    String prioritiesUrl;
    if ("true".equals(resultData.get(IQ_VERSION_188_OR_HIGHER))) {
      prioritiesUrl = reportClient.linkToIntegrationPrioritiesReport("bamboo");
    } else {
      prioritiesUrl = reportClient.linkToPrioritiesReport();
    }
    return prioritiesUrl;
  }

  /**
   * Wraps the reachability import for the callflow analyzer. An IOException is logged and turned
   * into a null result instead of being thrown to the analyzer.
   */
  private Function<VulnerabilitySignatureAnalysisDTO, PolicyEvaluationResult>
      getImportReachabilityAnalysisSupplier(PolicyClient policyClient, String scanId, Logger log) {
    return analysisDto -> {
      try {
        return policyClient.importReachabilityAnalysis(scanId, analysisDto);
      } catch (IOException e) {
        log.error("Failed to import reachability analysis", e);
        return null;
      }
    };
  }

  /**
   * Creates a uniquely named "callflow-report-*.json" file inside the given workspace directory
   * and returns null if creation fails.
   */
  private File getReportFile(File workspace, Logger log) {
    File reportFile;
    try {
      reportFile = File.createTempFile("callflow-report-", ".json", workspace);
    } catch (IOException e) {
      log.error("Failed to create report file", e);
      reportFile = null;
    }
    return reportFile;
  }

  /**
   * Builds the callflow configuration from the task settings and fetches the scan's vulnerable
   * components with signatures from the server. An IOException from that fetch propagates to the
   * caller.
   */
  CallflowAnalyzer getCallflowAnalyzer(ClmTaskContext context, Logger log, String scanId) throws IOException {
    CallflowConfig callflowConfig = new CallflowConfig(
        context.getCallflowAlgorithm(),
        context.getCallflowIncludes(),
        context.getCallflowNamedStrategy(),
        context.getNamespaces());

    List<ComponentWithSignatures> components =
        context.getIqClientFactory().getScanClient()
            .getVulnerableComponentsWithSignatures(scanId)
            .getComponents();

    return new CallflowAnalyzer(
        log,
        context.getRootDirectory(),
        components,
        callflowConfig,
        new BomxrayCli(log, context.getRootDirectory()),
        context.getIqClientFactory().getConfigurationClient());
  }

  /**
   * Any exception, including a connection failure, counts as an older server, which selects
   * single-step evaluation.
   */
  private boolean isIqServerVersion191OrHigher(ClmTaskContext context) {
    try {
      context.getIqClientFactory().getConfigurationClient().validateServerVersion("1.191");
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
