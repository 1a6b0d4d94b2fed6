/*
 * Answers the IDE plug-in's scan, component-detail, version-list and telemetry requests from the
 * in-memory data set, matching components by exact hash or by entry hashes, and raising policy
 * alerts from rules held in that data.
 */
package com.telralix.stubs.iq.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.stubs.iq.Api;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.Request;
import com.telralix.stubs.iq.Response;
import com.telralix.stubs.iq.Router;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * What the Eclipse plug-in asks: the match of a jar by its SHA-1 (/rest/ide/scan/simple/{app}/{hash})
 * or by the hashes of its entries (POST /rest/ide/scan/enhanced/{app}/{hash}), a component's
 * details and all its versions with the remediation (/rest/ide/componentDetails/application/{app}),
 * the versions of a group and artifact (/rest/ide/component/versions), the session environment and
 * the telemetry it posts. Components are the "components" collection of the data file: each has a
 * hash, a componentIdentifier, declared licence ids and security vulnerabilities; its policy alerts
 * come from the evaluationRules whose componentPattern matches group:artifact:version.
 */
public class IdeApi
    implements Api
{
  private static final String DETAILS = "/rest/ide/componentDetails/application/{app}";

  @Override
  public void register(final Router router, final IqData data) {
    router.get("/rest/ide/scan/{kind}/{app}/{hash}", request -> scan(data, request, null));
    router.post("/rest/ide/scan/{kind}/{app}/{hash}", request -> scan(data, request, request.json()));
    router.get(DETAILS, request -> details(data, request));
    router.get(DETAILS + "/allVersions", request -> allVersions(data, request));
    router.get("/rest/ide/component/versions", request -> versions(data, request));
    router.get("/rest/session/environment", request -> Response.noContent());
    router.post("/rest/ide/v2/telemetry/{app}", request -> telemetry(data, request));
    router.post("/rest/ide/telemetry/{app}", request -> telemetry(data, request));
  }

  private static Response scan(final IqData data, final Request request, final JsonNode scanned) {
    if (data.find("applications", "publicId", request.path("app")) == null) {
      return Response.notFound("application " + request.path("app"));
    }
    ObjectNode component = data.find("components", "hash", request.path("hash"));
    String matchState = "exact";
    if (component == null && scanned != null) {
      // a jar the server does not know may hold one it knows: a similar match
      for (JsonNode entry : scanned.path("entries")) {
        for (JsonNode hash : entry.path("hashes")) {
          component = component != null ? component : data.find("components", "hash", hash.asText());
        }
      }
      matchState = "similar";
    }
    ObjectNode match = IqData.MAPPER.createObjectNode();
    match.put("hash", request.path("hash"));
    match.put("simpleMatch", "simple".equals(request.path("kind")));
    if ("true".equals(request.query("proprietary"))) {
      match.put("matchState", "unknown");
      match.put("identificationSource", "Proprietary");
      return Response.ok(match);
    }
    if (component == null) {
      match.put("matchState", "unknown");
      return Response.ok(match);
    }
    match.put("matchState", matchState);
    match.set("componentIdentifier", component.get("componentIdentifier"));
    match.set("declaredLicenseIds", component.path("declaredLicenses"));
    match.set("securityVulnerabilities", component.path("securityVulnerabilities"));
    match.set("alerts", alerts(data, component));
    return Response.ok(match);
  }

  private static Response details(final IqData data, final Request request) throws IOException {
    JsonNode identifier = IqData.MAPPER.readTree(request.query("componentIdentifier"));
    ObjectNode component = findComponent(data, identifier);
    ObjectNode details = component == null ? unknown(identifier) : details(data, component);
    if (request.query("hash") != null && component == null) {
      details.put("hash", request.query("hash"));
    }
    return Response.ok(details);
  }

  private static Response allVersions(final IqData data, final Request request) throws IOException {
    JsonNode identifier = IqData.MAPPER.readTree(request.query("componentIdentifier"));
    ArrayNode all = IqData.MAPPER.createArrayNode();
    ArrayNode changes = IqData.MAPPER.createArrayNode();
    ObjectNode nextNoViolations = null;
    String asked = identifier.path("coordinates").path("version").asText();
    int lower = 0;
    boolean known = false;
    for (ObjectNode component : sameComponent(data, identifier)) {
      ObjectNode details = details(data, component);
      all.add(details);
      lower += compareVersions(version(component), asked) < 0 ? 1 : 0;
      known |= version(component).equals(asked);
      boolean newer = compareVersions(version(component), asked) >= 0;
      if (newer && details.path("policyAlerts").isEmpty() && (nextNoViolations == null
          || compareVersions(version(component), version(nextNoViolations)) < 0)) {
        nextNoViolations = component;
      }
    }
    if (!known) {
      // the version in use is always among them, after the lower ones, with no details when the server has none
      all.insert(lower, unknown(identifier));
    }
    if (nextNoViolations != null) {
      ObjectNode change = changes.addObject();
      change.put("type", "next-no-violations");
      change.putObject("data").putObject("component").set("componentIdentifier",
          nextNoViolations.get("componentIdentifier"));
    }
    ObjectNode info = IqData.MAPPER.createObjectNode();
    info.set("allVersions", all);
    info.putObject("remediation").set("versionChanges", changes);
    return Response.ok(info);
  }

  private static Response versions(final IqData data, final Request request) {
    ArrayNode versions = IqData.MAPPER.createArrayNode();
    for (ObjectNode component : data.filter("components", c -> "maven".equals(c.path("componentIdentifier").path("format").asText())
        && request.query("groupId").equals(c.path("componentIdentifier").path("coordinates").path("groupId").asText())
        && request.query("artifactId").equals(c.path("componentIdentifier").path("coordinates").path("artifactId").asText()))) {
      versions.add(version(component));
    }
    return Response.ok(versions);
  }

  private static Response telemetry(final IqData data, final Request request) throws IOException {
    ObjectNode kept = IqData.MAPPER.createObjectNode();
    kept.put("applicationId", request.path("app"));
    kept.set("body", request.json());
    data.add("ideTelemetry", kept);
    return Response.noContent();
  }

  private static ObjectNode details(final IqData data, final ObjectNode component) {
    ObjectNode details = IqData.MAPPER.createObjectNode();
    details.set("componentIdentifier", component.get("componentIdentifier"));
    details.put("hash", component.path("hash").asText());
    details.put("matchState", "exact");
    details.put("identificationSource", "Automatic");
    JsonNode coordinates = component.path("componentIdentifier").path("coordinates");
    details.put("groupId", coordinates.path("groupId").asText(null));
    details.put("artifactId", coordinates.path("artifactId").asText(null));
    details.put("version", coordinates.path("version").asText(null));
    if (component.has("catalogDate")) {
      details.set("catalogDate", component.get("catalogDate"));
    }
    if (component.has("relativePopularity")) {
      details.set("relativePopularity", component.get("relativePopularity"));
    }
    ArrayNode licenses = details.putArray("declaredLicenses");
    for (JsonNode id : component.path("declaredLicenses")) {
      ObjectNode known = data.find("licenses", "id", id.asText());
      licenses.addObject().put("licenseId", id.asText())
          .put("licenseName", known == null ? id.asText() : known.path("longDisplayName").asText());
    }
    details.set("effectiveLicenses", licenses.deepCopy());
    details.set("securityVulnerabilities", component.has("securityVulnerabilities")
        ? component.get("securityVulnerabilities") : IqData.MAPPER.createArrayNode());
    ArrayNode alerts = alerts(data, component);
    details.set("policyAlerts", alerts);
    int licenseThreat = 0;
    for (JsonNode id : component.path("declaredLicenses")) {
      for (ObjectNode assignment : data.filter("licenseThreatGroupLicenses", "licenseId", id.asText())) {
        ObjectNode group = data.find("licenseThreatGroups", "id", assignment.path("licenseThreatGroupId").asText());
        licenseThreat = Math.max(licenseThreat, group == null ? 0 : group.path("threatLevel").asInt());
      }
    }
    details.put("licenseThreatLevel", licenseThreat);
    return details;
  }

  private static ObjectNode unknown(final JsonNode identifier) {
    ObjectNode details = IqData.MAPPER.createObjectNode();
    details.set("componentIdentifier", identifier);
    details.put("matchState", "unknown");
    details.put("licenseThreatLevel", 0);
    details.putArray("policyAlerts");
    details.putArray("securityVulnerabilities");
    return details;
  }

  /** One alert for each rule whose pattern matches the component's group:artifact:version. */
  private static ArrayNode alerts(final IqData data, final ObjectNode component) {
    ArrayNode alerts = IqData.MAPPER.createArrayNode();
    JsonNode coordinates = component.path("componentIdentifier").path("coordinates");
    String name = coordinates.path("groupId").asText() + ':' + coordinates.path("artifactId").asText() + ':'
        + coordinates.path("version").asText();
    for (JsonNode rule : data.list("evaluationRules")) {
      // Alerts come only from a regular-expression match of componentPattern against
      // group:artifact:version, so no licence, security or other condition ever triggers one here,
      // unlike the server being imitated, which evaluates each policy's constraints and conditions
      // against the component.
      if (Pattern.matches(rule.path("componentPattern").asText(), name)) {
        ObjectNode alert = alerts.addObject();
        ObjectNode trigger = alert.putObject("trigger");
        // The policy name fills policyId as well, whereas the imitated server gives each policy
        // its own generated id, distinct from its name.
        trigger.put("policyId", rule.path("policyName").asText());
        trigger.put("policyName", rule.path("policyName").asText());
        trigger.put("threatLevel", rule.path("threatLevel").asInt());
        ObjectNode fact = trigger.putArray("componentFacts").addObject();
        fact.set("componentIdentifier", component.get("componentIdentifier"));
        fact.put("hash", component.path("hash").asText());
        fact.putArray("constraintFacts").addObject().put("constraintName", rule.path("policyName").asText())
            .putArray("conditionFacts").addObject().put("summary", "Component matches " + rule.path("componentPattern").asText())
            .put("reason", "Component matches " + rule.path("componentPattern").asText());
        alert.putArray("actions").addObject().put("actionTypeId", rule.path("action").asText());
      }
    }
    return alerts;
  }

  private static ObjectNode findComponent(final IqData data, final JsonNode identifier) {
    for (ObjectNode component : sameComponent(data, identifier)) {
      if (version(component).equals(identifier.path("coordinates").path("version").asText())) {
        return component;
      }
    }
    return null;
  }

  /** The components of this format whose coordinates other than the version are the same. */
  private static List<ObjectNode> sameComponent(final IqData data, final JsonNode identifier) {
    List<ObjectNode> same = new ArrayList<>();
    for (ObjectNode component : data.filter("components", c -> true)) {
      JsonNode known = component.path("componentIdentifier");
      if (known.path("format").asText().equals(identifier.path("format").asText())
          && sameCoordinates(known.path("coordinates"), identifier.path("coordinates"))) {
        same.add(component);
      }
    }
    return same;
  }

  private static boolean sameCoordinates(final JsonNode known, final JsonNode asked) {
    for (Iterator<Map.Entry<String, JsonNode>> it = known.fields(); it.hasNext(); ) {
      Map.Entry<String, JsonNode> field = it.next();
      String value = asked.path(field.getKey()).asText("");
      if (!"version".equals(field.getKey()) && !field.getValue().asText("").equals(value)) {
        return false;
      }
    }
    return true;
  }

  private static String version(final ObjectNode component) {
    return component.path("componentIdentifier").path("coordinates").path("version").asText();
  }

  /** Dotted numeric versions, part by part; a part that is not a number compares as text. */
  private static int compareVersions(final String a, final String b) {
    String[] left = a.split("[.-]");
    String[] right = b.split("[.-]");
    for (int i = 0; i < Math.max(left.length, right.length); i++) {
      String l = i < left.length ? left[i] : "0";
      String r = i < right.length ? right[i] : "0";
      int c = l.matches("\\d+") && r.matches("\\d+") ? Long.compare(Long.parseLong(l), Long.parseLong(r)) : l.compareTo(r);
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }
}
