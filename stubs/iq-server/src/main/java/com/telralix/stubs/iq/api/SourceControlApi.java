package com.telralix.stubs.iq.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.stubs.iq.Api;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.Request;
import com.telralix.stubs.iq.Response;
import com.telralix.stubs.iq.Router;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * /api/v2/sourceControl: the repository an application's source lives in, one record per
 * application. A POST creates the record (201) or replaces its URL and path (200).
 */
public class SourceControlApi
    implements Api
{
  private static final String RECORDS = "sourceControl";

  @Override
  public void register(final Router router, final IqData data) {
    router.post("/api/v2/sourceControl", request -> addOrUpdate(data, request));
  }

  private static Response addOrUpdate(final IqData data, final Request request) {
    String publicId = request.query("publicId");
    String repositoryUrl = request.query("repositoryUrl");
    if (publicId == null || repositoryUrl == null || repositoryUrl.isEmpty()) {
      return Response.badRequest("publicId and repositoryUrl are required");
    }
    ObjectNode application = data.find(ApplicationsApi.APPLICATIONS, "publicId", publicId);
    if (application == null) {
      return Response.notFound("Application " + publicId);
    }
    String applicationId = application.path("id").asText();
    ObjectNode record = data.find(RECORDS, "applicationId", applicationId);
    boolean created = record == null;
    if (created) {
      record = IqData.MAPPER.createObjectNode().put("applicationId", applicationId);
      data.add(RECORDS, record);
    }
    record.put("repositoryUrl", repositoryUrl);
    if (request.query("repositoryPath") != null) {
      record.put("repositoryPath", request.query("repositoryPath"));
    }
    return Response.json(created ? 201 : 200, record);
  }
}
