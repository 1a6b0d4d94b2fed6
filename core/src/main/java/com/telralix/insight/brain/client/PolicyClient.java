package com.telralix.insight.brain.client;

import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.policy.PolicyEvaluationRequestDTO;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.clm.dto.model.policy.PolicyEvaluationStatus;
import com.telralix.clm.dto.model.policy.PolicyEvaluationSubStatus;
import com.telralix.clm.dto.model.policy.PolicyEvaluationSummary;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.insight.client.utils.UrlUtils;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.insight.scan.model.ClientScanType;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.function.Predicate;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Policy evaluations of one application. A scan is uploaded, the server answers PENDING with a
 * status id, and the status is polled, waiting the interval the server names, until the
 * evaluation completes or fails.
 */
public class PolicyClient
    extends AbstractRequestClient
{
  private static final String SCAN_PATH = "rest/ci/scan";

  private static final String EVALUATION_PATH = "rest/ci/evaluation";

  private static final String REACHABILITY_PATH = "rest/ci/reachability";

  /**
   * The wait between two polls when the server names none.
   */
  private static final long MINIMAL_POLLING_INTERVAL_MILLIS = 200;

  private final String applicationId;

  private final Logger log;

  public PolicyClient(final HttpClientUtils.Configuration config, final String applicationId, final Logger log) {
    super(config);
    this.applicationId = applicationId;
    this.log = log;
  }

  public PolicyClient(final HttpClientUtils.Configuration config, final String applicationId) {
    this(config, applicationId, LoggerFactory.getLogger(PolicyClient.class));
  }

  /**
   * Uploads the scan and waits for its evaluation at the stage. A failed evaluation is an
   * IOException carrying the server's reason.
   */
  public PolicyEvaluationPollingResult evaluateCI(final ClientScanResult scanResult, final Stage stage)
      throws IOException
  {
    return evaluate(scanResult, stage.getStageTypeId(), scanResult.getClientScanType());
  }

  PolicyEvaluationPollingResult evaluate(final ClientScanResult scanResult, final String stageId,
                                         final ClientScanType scanType) throws IOException
  {
    return failIfFailed(poll(upload(scanResult, stageId, scanType, false),
        polling -> polling.getStatus() != PolicyEvaluationStatus.PENDING));
  }

  /**
   * The first step of a multi-step evaluation: uploads the scan and waits until its components are
   * analysed. The answer carries the scan receipt and the status id the second step continues;
   * a failed analysis is answered as it is, with its reason.
   */
  public PolicyEvaluationPollingResult runComponentAnalysisForCI(final ClientScanResult scanResult, final Stage stage)
      throws IOException
  {
    return poll(upload(scanResult, stage.getStageTypeId(), scanResult.getClientScanType(), true),
        polling -> polling.getStatus() != PolicyEvaluationStatus.PENDING
            || polling.getSubStatus() == PolicyEvaluationSubStatus.COMPONENT_ANALYSIS_COMPLETE);
  }

  /**
   * The second step: evaluates the analysed scan of statusId with the reachability analysis and
   * waits for the result. A failed evaluation is an IOException.
   */
  public PolicyEvaluationPollingResult runPolicyEvaluationForCI(final ClientScanResult scanResult, final Stage stage,
                                                                final String statusId,
                                                                final VulnerabilitySignatureAnalysisDTO analysisDTO)
      throws IOException
  {
    PolicyEvaluationRequestDTO request = new PolicyEvaluationRequestDTO();
    request.setAnalysisDTO(analysisDTO);
    Result result = path(EVALUATION_PATH, encode(applicationId), encode(statusId))
        .query("stageId", stage.getStageTypeId())
        .post(json(request));
    return failIfFailed(poll(parse(result, PolicyEvaluationPollingResult.class),
        polling -> polling.getStatus() != PolicyEvaluationStatus.PENDING));
  }

  /**
   * Sends the reachability analysis of an evaluated scan and answers the evaluation the server
   * makes with it.
   */
  public PolicyEvaluationResult importReachabilityAnalysis(final String scanId,
                                                           final VulnerabilitySignatureAnalysisDTO analysisDTO)
      throws IOException
  {
    Result result = path(REACHABILITY_PATH, encode(applicationId), encode(scanId)).post(json(analysisDTO));
    return parse(result, PolicyEvaluationResult.class);
  }

  /**
   * The latest evaluation of the application at the stage.
   */
  public PolicyEvaluationSummary getPolicyEvaluationSummary(final Stage stage) throws IOException {
    Result result = path(EVALUATION_PATH, encode(applicationId), "summary", encode(stage.getStageTypeId())).get();
    return parse(result, PolicyEvaluationSummary.class);
  }

  private PolicyEvaluationPollingResult upload(final ClientScanResult scanResult, final String stageId,
                                               final ClientScanType scanType, final boolean analysisOnly)
      throws IOException
  {
    Result result = path(SCAN_PATH, encode(applicationId))
        .query("stageId", stageId, "scanType", scanType.name(), "analysisOnly", analysisOnly ? "true" : null)
        .post(new FileEntity(scanResult.getScanFile(), ContentType.APPLICATION_OCTET_STREAM));
    return parse(result, PolicyEvaluationPollingResult.class);
  }

  private PolicyEvaluationPollingResult poll(final PolicyEvaluationPollingResult first,
                                             final Predicate<PolicyEvaluationPollingResult> done)
      throws IOException
  {
    PolicyEvaluationPollingResult polling = first;
    while (!done.test(polling)) {
      long waitMillis = Math.max(MINIMAL_POLLING_INTERVAL_MILLIS, polling.getNextPollingIntervalInSeconds() * 1000L);
      log.info("Policy evaluation {} ({}), next check in {} ms", polling.getStatus(), polling.getSubStatus(), waitMillis);
      try {
        Thread.sleep(waitMillis);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("Interrupted while waiting for the policy evaluation");
      }
      Result result = path(EVALUATION_PATH, encode(applicationId), "status", encode(polling.getStatusId())).get();
      polling = parse(result, PolicyEvaluationPollingResult.class);
    }
    return polling;
  }

  private static PolicyEvaluationPollingResult failIfFailed(final PolicyEvaluationPollingResult polling)
      throws IOException
  {
    if (polling.getStatus() == PolicyEvaluationStatus.FAILED) {
      throw new IOException("The policy evaluation failed: " + polling.getReason());
    }
    return polling;
  }

  static String encode(final String pathSegment) {
    return UrlUtils.encodeUrlComponent(pathSegment);
  }
}
