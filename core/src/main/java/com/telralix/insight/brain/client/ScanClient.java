package com.telralix.insight.brain.client;

import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.clm.dto.model.signature.ComponentsWithSignatures;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.insight.json.store.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scans of one application: the vulnerable components the server found in a scan, and the
 * export of an evaluation to a file.
 */
public class ScanClient
    extends AbstractRequestClient
{
  private static final String SIGNATURES_PATH = "rest/ci/signatures";

  private final HttpClientUtils.Configuration configuration;

  private final String applicationId;

  public ScanClient(final HttpClientUtils.Configuration config, final String applicationId) {
    super(config);
    this.configuration = config;
    this.applicationId = applicationId;
  }

  /**
   * Writes the evaluation as JSON: application, scan id, the report's absolute URL, the policy
   * action and the result. Parent folders are created.
   */
  public void saveResultData(final File file, final ScanReceipt receipt, final PolicyEvaluationResult result,
                             final String policyAction) throws IOException
  {
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("applicationId", applicationId);
    data.put("scanId", receipt.getScanId());
    data.put("reportHtmlUrl", receipt.resolveReportUrl(configuration.getServerUrl()));
    data.put("policyAction", policyAction);
    data.put("policyEvaluationResult", result);
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null) {
      Files.createDirectories(parent.toPath());
    }
    Files.write(file.toPath(), JsonUtils.format(data).getBytes(StandardCharsets.UTF_8));
  }

  /**
   * The vulnerable components of the scan that have vulnerable-method signatures.
   */
  public ComponentsWithSignatures getVulnerableComponentsWithSignatures(final String scanId) throws IOException {
    Result result = path(SIGNATURES_PATH, PolicyClient.encode(applicationId), PolicyClient.encode(scanId)).get();
    return parse(result, ComponentsWithSignatures.class);
  }
}
