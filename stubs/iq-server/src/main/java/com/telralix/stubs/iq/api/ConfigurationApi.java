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
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * The proprietary configuration (/rest/config/proprietary): for an application, the packages and
 * regexes of its organization and every organization above it; without one, the root
 * organization's. Telemetry the integrations post (/api/v2/telemetry,
 * /rest/integration/repositories/firewall-telemetry) is kept as it is sent.
 */
public class ConfigurationApi
    implements Api
{
  private static final String ROOT_ORGANIZATION_ID = "ROOT_ORGANIZATION_ID";

  @Override
  public void register(final Router router, final IqData data) {
    router.get("/rest/config/proprietary", request -> proprietary(data, request));
    router.post("/api/v2/telemetry", request -> keep(data, "telemetry", request));
    router.post("/rest/integration/repositories/firewall-telemetry", request -> keep(data, "firewallTelemetry", request));
  }

  private static Response proprietary(final IqData data, final Request request) {
    String organizationId = ROOT_ORGANIZATION_ID;
    String applicationId = request.query("applicationId");
    if (applicationId != null) {
      ObjectNode application = data.find(ApplicationsApi.APPLICATIONS, "publicId", applicationId);
      if (application == null) {
        return Response.notFound("Application " + applicationId);
      }
      organizationId = application.path("organizationId").asText();
    }
    Set<String> packages = new LinkedHashSet<>();
    Set<String> regexes = new LinkedHashSet<>();
    Set<String> seen = new LinkedHashSet<>();
    // The seen set ends the walk up the parent organizations if the seeded parents form a loop.
    // The walk also ends when an owner id names no organization.
    for (String ownerId = organizationId; ownerId != null && seen.add(ownerId); ) {
      for (ObjectNode config : data.filter("proprietaryConfigs", "ownerId", ownerId)) {
        config.path("packages").forEach(value -> packages.add(value.asText()));
        config.path("regexes").forEach(value -> regexes.add(value.asText()));
      }
      ObjectNode organization = data.find("organizations", "id", ownerId);
      ownerId = organization == null ? null : organization.path("parentOrganizationId").asText(null);
    }
    ObjectNode body = IqData.MAPPER.createObjectNode();
    ArrayNode packageArray = body.putArray("packages");
    packages.forEach(packageArray::add);
    ArrayNode regexArray = body.putArray("regexes");
    regexes.forEach(regexArray::add);
    return Response.ok(body);
  }

  private static Response keep(final IqData data, final String collection, final Request request) throws IOException {
    JsonNode body = request.json();
    if (body == null || !body.isObject()) {
      return Response.badRequest("A JSON object is required");
    }
    ObjectNode record = ((ObjectNode) body).deepCopy();
    record.put("user", request.user());
    data.add(collection, record);
    return Response.noContent();
  }
}
