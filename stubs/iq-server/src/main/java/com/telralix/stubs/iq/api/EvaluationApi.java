package com.telralix.stubs.iq.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.stubs.iq.Api;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.Request;
import com.telralix.stubs.iq.Response;
import com.telralix.stubs.iq.Router;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * Policy evaluations of uploaded scans.
 * <ul>
 * <li>POST /rest/ci/scan/{app}?stageId=&amp;scanType=[&amp;analysisOnly=true]: stores the scan and
 * answers PENDING with a status id.</li>
 * <li>GET /rest/ci/evaluation/{app}/status/{statusId}: each poll moves the evaluation one step,
 * from component analysis to policy evaluation to COMPLETED with its result; an unreadable scan
 * ends FAILED. With analysisOnly the evaluation stops after the analysis until the second step.</li>
 * <li>POST /rest/ci/evaluation/{app}/{statusId}: the second step, with the reachability analysis.</li>
 * <li>GET /rest/ci/evaluation/{app}/summary/{stageId}: the latest completed evaluation in counts ({app}: the
 * public or the internal id).</li>
 * <li>POST /rest/ci/reachability/{app}/{scanId}: keeps a reachability analysis of an evaluated scan
 * and answers its evaluation.</li>
 * <li>GET /rest/ci/signatures/{app}/{scanId}: the scan's components whose rule names vulnerable
 * method signatures.</li>
 * </ul>
 * The result is computed from the scan's own components and the evaluationRules of the data: a
 * component whose name matches a rule's componentPattern violates the rule's policy, with its
 * threat level and action (fail or warn). Threat levels 8-10 count as critical, 4-7 severe, 1-3
 * moderate.
 */
public class EvaluationApi
    implements Api
{
  private static final String SCANS = "scans";

  private static final String EVALUATIONS = "evaluations";

  private static final String PENDING = "PENDING";

  private static final String FAILED = "FAILED";

  private static final String COMPLETED = "COMPLETED";

  private static final String ANALYSIS_PENDING = "COMPONENT_ANALYSIS_PENDING";

  private static final String ANALYSIS_COMPLETE = "COMPONENT_ANALYSIS_COMPLETE";

  private static final String EVALUATION_PENDING = "POLICY_EVALUATION_PENDING";

  private static final String EVALUATION_COMPLETE = "POLICY_EVALUATION_COMPLETE";

  @Override
  public void register(final Router router, final IqData data) {
    router.post("/rest/ci/scan/{app}", request -> upload(data, request));
    router.get("/rest/ci/evaluation/{app}/status/{statusId}", request -> poll(data, request));
    router.post("/rest/ci/evaluation/{app}/{statusId}", request -> evaluateAnalysed(data, request));
    router.get("/rest/ci/evaluation/{app}/summary/{stageId}", request -> summary(data, request));
    router.post("/rest/ci/reachability/{app}/{scanId}", request -> importReachability(data, request));
    router.get("/rest/ci/signatures/{app}/{scanId}", request -> signatures(data, request));
  }

  private static Response upload(final IqData data, final Request request) {
    String applicationId = request.path("app");
    if (data.find(ApplicationsApi.APPLICATIONS, "publicId", applicationId) == null) {
      return Response.notFound("Application " + applicationId);
    }
    String stageId = request.query("stageId");
    if (data.find("stages", "stageTypeId", stageId) == null) {
      return Response.badRequest("Unknown stage " + stageId);
    }
    ObjectNode scan = IqData.MAPPER.createObjectNode();
    scan.put("applicationId", applicationId);
    scan.put("stageId", stageId);
    scan.put("scanType", request.query("scanType"));
    try {
      scan.set("components", ScanContents.components(request.body()));
    }
    catch (IOException e) {
      scan.put("error", "The scan could not be read: " + e.getMessage());
    }
    data.add(SCANS, scan);
    ObjectNode evaluation = IqData.MAPPER.createObjectNode();
    evaluation.put("scanId", scan.path("id").asText());
    evaluation.put("applicationId", applicationId);
    evaluation.put("stageId", stageId);
    evaluation.put("analysisOnly", "true".equals(request.query("analysisOnly")));
    evaluation.put("status", PENDING);
    evaluation.put("subStatus", ANALYSIS_PENDING);
    data.add(EVALUATIONS, evaluation);
    return Response.ok(pollingResult(data, evaluation));
  }

  private static Response poll(final IqData data, final Request request) {
    ObjectNode evaluation = evaluation(data, request);
    if (evaluation == null) {
      return Response.notFound("Evaluation " + request.path("statusId"));
    }
    ObjectNode scan = data.find(SCANS, "id", evaluation.path("scanId").asText());
    String subStatus = evaluation.path("subStatus").asText();
    if (PENDING.equals(evaluation.path("status").asText())) {
      if (ANALYSIS_PENDING.equals(subStatus)) {
        if (scan.has("error")) {
          evaluation.put("status", FAILED);
          evaluation.put("reason", scan.path("error").asText());
        }
        else {
          evaluation.put("subStatus", evaluation.path("analysisOnly").asBoolean() ? ANALYSIS_COMPLETE : EVALUATION_PENDING);
        }
      }
      else if (EVALUATION_PENDING.equals(subStatus)) {
        ObjectNode result = evaluate(data, scan);
        scan.set("result", result);
        evaluation.put("status", COMPLETED);
        evaluation.put("subStatus", EVALUATION_COMPLETE);
      }
    }
    return Response.ok(pollingResult(data, evaluation));
  }

  private static Response evaluateAnalysed(final IqData data, final Request request) throws IOException {
    ObjectNode evaluation = evaluation(data, request);
    if (evaluation == null) {
      return Response.notFound("Evaluation " + request.path("statusId"));
    }
    if (!ANALYSIS_COMPLETE.equals(evaluation.path("subStatus").asText())) {
      return Response.badRequest("The evaluation " + request.path("statusId") + " is not waiting for its policy evaluation");
    }
    JsonNode body = request.json();
    if (body != null) {
      data.find(SCANS, "id", evaluation.path("scanId").asText()).set("reachabilityAnalysis", body.path("analysisDTO"));
    }
    evaluation.put("subStatus", EVALUATION_PENDING);
    return Response.ok(pollingResult(data, evaluation));
  }

  private static Response summary(final IqData data, final Request request) {
    // The CI hosts evaluate by public id; the summary may name the application by its internal id.
    ObjectNode application = data.find(ApplicationsApi.APPLICATIONS, "id", request.path("app"));
    String publicId = application != null ? application.path("publicId").asText() : request.path("app");
    List<ObjectNode> completed = data.filter(EVALUATIONS, evaluation -> COMPLETED.equals(evaluation.path("status").asText())
        && publicId.equals(evaluation.path("applicationId").asText())
        && request.path("stageId").equals(evaluation.path("stageId").asText()));
    if (completed.isEmpty()) {
      return Response.notFound("Evaluation of " + request.path("app") + " at " + request.path("stageId"));
    }
    ObjectNode latest = completed.get(completed.size() - 1);
    JsonNode result = data.find(SCANS, "id", latest.path("scanId").asText()).path("result");
    ObjectNode summary = IqData.MAPPER.createObjectNode();
    summary.put("reportUrl", reportUrl(latest.path("applicationId").asText(), latest.path("scanId").asText()));
    for (String count : new String[] {"affectedComponentCount", "criticalComponentCount", "severeComponentCount",
        "moderateComponentCount"}) {
      summary.set(count, result.path(count));
    }
    return Response.ok(summary);
  }

  private static Response importReachability(final IqData data, final Request request) throws IOException {
    ObjectNode scan = scan(data, request);
    if (scan == null || !scan.has("result")) {
      return Response.notFound("Evaluated scan " + request.path("scanId"));
    }
    JsonNode body = request.json();
    if (body == null || !body.isObject()) {
      return Response.badRequest("A reachability analysis is required");
    }
    scan.set("reachabilityAnalysis", body);
    return Response.ok(evaluate(data, scan));
  }

  private static Response signatures(final IqData data, final Request request) {
    ObjectNode scan = scan(data, request);
    if (scan == null) {
      return Response.notFound("Scan " + request.path("scanId"));
    }
    ObjectNode body = IqData.MAPPER.createObjectNode();
    ArrayNode components = body.putArray("components");
    for (JsonNode component : scan.path("components")) {
      ArrayNode signatures = IqData.MAPPER.createArrayNode();
      for (JsonNode rule : matchingRules(data, component)) {
        for (JsonNode descriptor : rule.path("signatures")) {
          ObjectNode signature = signatures.addObject();
          signature.put("anchor", rule.path("policyName").asText());
          // The function parameters are always an empty array here, and the anchor is the rule's
          // policy name.
          signature.putObject("functionSignature").put("functionDescriptor", descriptor.asText()).putArray("functionParameters");
        }
      }
      if (!signatures.isEmpty()) {
        ObjectNode withSignatures = components.addObject();
        // Every package URL is generic, built from the component name alone, whatever the
        // component's kind.
        withSignatures.put("packageUrl", "pkg:generic/" + component.path("name").asText());
        withSignatures.set("signatures", signatures);
      }
    }
    return Response.ok(body);
  }

  private static ObjectNode evaluation(final IqData data, final Request request) {
    ObjectNode evaluation = data.find(EVALUATIONS, "id", request.path("statusId"));
    return evaluation != null && request.path("app").equals(evaluation.path("applicationId").asText()) ? evaluation : null;
  }

  private static ObjectNode scan(final IqData data, final Request request) {
    ObjectNode scan = data.find(SCANS, "id", request.path("scanId"));
    return scan != null && request.path("app").equals(scan.path("applicationId").asText()) ? scan : null;
  }

  /**
   * The PolicyEvaluationPollingResult of the evaluation; the receipt once its components are
   * analysed, the result once it completed.
   */
  private static ObjectNode pollingResult(final IqData data, final ObjectNode evaluation) {
    ObjectNode polling = IqData.MAPPER.createObjectNode();
    polling.put("statusId", evaluation.path("id").asText());
    polling.put("status", evaluation.path("status").asText());
    polling.put("subStatus", evaluation.path("subStatus").asText());
    polling.set("reason", evaluation.path("reason").isMissingNode() ? null : evaluation.get("reason"));
    // The interval is the pollingIntervalSeconds setting of the data, or 1 when that setting is
    // unset.
    polling.put("nextPollingIntervalInSeconds", data.setting("pollingIntervalSeconds").asInt(1));
    if (!ANALYSIS_PENDING.equals(evaluation.path("subStatus").asText())) {
      ObjectNode receipt = polling.putObject("scanReceipt");
      receipt.put("scanId", evaluation.path("scanId").asText());
      receipt.put("reportUrl", reportUrl(evaluation.path("applicationId").asText(), evaluation.path("scanId").asText()));
    }
    if (COMPLETED.equals(evaluation.path("status").asText())) {
      polling.set("result", data.find(SCANS, "id", evaluation.path("scanId").asText()).path("result"));
    }
    return polling;
  }

  private static String reportUrl(final String applicationId, final String scanId) {
    return "ui/links/application/" + applicationId + "/report/" + scanId;
  }

  private static List<JsonNode> matchingRules(final IqData data, final JsonNode component) {
    List<JsonNode> rules = new ArrayList<>();
    for (JsonNode rule : data.list("evaluationRules")) {
      if (Pattern.matches(rule.path("componentPattern").asText(), component.path("name").asText())) {
        rules.add(rule);
      }
    }
    return rules;
  }

  /**
   * The PolicyEvaluationResult of the scan: one alert per violated policy, with a component fact
   * per violating component, and the counts.
   */
  static ObjectNode evaluate(final IqData data, final JsonNode scan) {
    Map<String, ObjectNode> alerts = new LinkedHashMap<>();
    Map<String, Integer> componentThreat = new LinkedHashMap<>();
    int[] violations = new int[3];
    for (JsonNode component : scan.path("components")) {
      for (JsonNode rule : matchingRules(data, component)) {
        String policyName = rule.path("policyName").asText();
        int threatLevel = rule.path("threatLevel").asInt();
        ObjectNode alert = alerts.computeIfAbsent(policyName, name -> newAlert(rule));
        ObjectNode fact = ((ObjectNode) alert.path("trigger")).withArray("componentFacts").addObject();
        fact.put("hash", component.path("hash").asText());
        fact.putArray("pathnames").add(component.path("path").asText());
        ObjectNode constraint = fact.putArray("constraintFacts").addObject();
        constraint.put("constraintId", policyName + "-name");
        constraint.put("constraintName", "Component name");
        ObjectNode condition = constraint.putArray("conditionFacts").addObject();
        condition.put("conditionTypeId", "component-name");
        condition.put("conditionIndex", 0);
        condition.put("summary", "Component name matches " + rule.path("componentPattern").asText());
        condition.put("reason", "Component name " + component.path("name").asText() + " matches "
            + rule.path("componentPattern").asText());
        int category = category(threatLevel);
        if (category >= 0) {
          violations[category]++;
        }
        componentThreat.merge(component.path("hash").asText(), threatLevel, Math::max);
      }
    }
    int[] components = new int[3];
    for (int threatLevel : componentThreat.values()) {
      if (category(threatLevel) >= 0) {
        components[category(threatLevel)]++;
      }
    }
    ObjectNode result = IqData.MAPPER.createObjectNode();
    result.putArray("alerts").addAll(alerts.values());
    result.put("affectedComponentCount", componentThreat.size());
    result.put("criticalComponentCount", components[0]);
    result.put("severeComponentCount", components[1]);
    result.put("moderateComponentCount", components[2]);
    result.put("criticalPolicyViolationCount", violations[0]);
    result.put("severePolicyViolationCount", violations[1]);
    result.put("moderatePolicyViolationCount", violations[2]);
    // The grandfathered and legacy counts are fixed at 0 here, whatever the scan holds.
    result.put("grandfatheredPolicyViolationCount", 0);
    result.put("legacyViolationCount", 0);
    result.put("totalComponentCount", scan.path("components").size());
    return result;
  }

  private static ObjectNode newAlert(final JsonNode rule) {
    ObjectNode alert = IqData.MAPPER.createObjectNode();
    ObjectNode trigger = alert.putObject("trigger");
    trigger.put("policyId", rule.path("policyName").asText());
    trigger.put("policyName", rule.path("policyName").asText());
    trigger.put("threatLevel", rule.path("threatLevel").asInt());
    trigger.putArray("componentFacts");
    alert.putArray("actions").addObject().put("actionTypeId", rule.path("action").asText());
    return alert;
  }

  /**
   * 0 critical (8-10), 1 severe (4-7), 2 moderate (1-3), -1 none.
   */
  private static int category(final int threatLevel) {
    return threatLevel >= 8 ? 0 : threatLevel >= 4 ? 1 : threatLevel >= 1 ? 2 : -1;
  }
}
