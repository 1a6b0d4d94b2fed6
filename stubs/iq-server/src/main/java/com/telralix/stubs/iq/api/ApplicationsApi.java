package com.telralix.stubs.iq.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.stubs.iq.Api;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.Request;
import com.telralix.stubs.iq.Response;
import com.telralix.stubs.iq.Router;

import java.io.IOException;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * The applications an integration may evaluate (/rest/integration/applications, optionally of one
 * organization), the creation of an application in an organization (/api/v2/applications) and
 * the stages an integration evaluates at (/rest/integration/stages, the seeded stages).
 */
public class ApplicationsApi
    implements Api
{
  static final String APPLICATIONS = "applications";

  @Override
  public void register(final Router router, final IqData data) {
    router.get("/rest/integration/applications", request -> list(data, request));
    router.post("/api/v2/applications", request -> create(data, request));
    // The stages are returned exactly as seeded; no route shown here changes them.
    router.get("/rest/integration/stages", request -> Response.ok(data.list("stages")));
  }

  private static Response list(final IqData data, final Request request) {
    String organizationId = request.query("organizationId");
    ObjectNode body = IqData.MAPPER.createObjectNode();
    body.putArray("applicationSummaries").addAll(organizationId == null
        ? data.filter(APPLICATIONS, application -> true)
        : data.filter(APPLICATIONS, "organizationId", organizationId));
    return Response.ok(body);
  }

  private static Response create(final IqData data, final Request request) throws IOException {
    JsonNode body = request.json();
    if (body == null || !body.isObject() || body.path("publicId").asText("").isEmpty()) {
      return Response.badRequest("An application needs a publicId");
    }
    String organizationId = body.path("organizationId").asText(null);
    if (data.find("organizations", "id", organizationId) == null) {
      return Response.notFound("Organization " + organizationId);
    }
    if (data.find(APPLICATIONS, "publicId", body.path("publicId").asText()) != null) {
      return Response.badRequest("An application with publicId " + body.path("publicId").asText() + " exists");
    }
    ObjectNode application = IqData.MAPPER.createObjectNode();
    application.put("publicId", body.path("publicId").asText());
    application.put("name", body.path("name").asText(body.path("publicId").asText()));
    application.put("organizationId", organizationId);
    return Response.ok(data.add(APPLICATIONS, application));
  }
}
