/*
 * Lists and creates licence threat groups per organization and replaces a group's licence
 * assignments as a whole, checking first that the organization, the group's ownership and every
 * licence id exist, so a rejected PUT changes nothing.
 */
package com.telralix.stubs.iq.api;

import com.fasterxml.jackson.databind.JsonNode;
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
 * Licence threat groups of an organization (/rest/licenseThreatGroup/organization/{ownerId}) and
 * the licences assigned to each group
 * (/rest/licenseThreatGroupLicense/organization/{ownerId}/{ltgId}). A PUT of licence ids replaces
 * the group's whole assignment list.
 */
public class LicenseThreatGroupsApi
    implements Api
{
  private static final String GROUPS = "licenseThreatGroups";

  private static final String ASSIGNMENTS = "licenseThreatGroupLicenses";

  private static final String GROUPS_PATH = "/rest/licenseThreatGroup/organization/{ownerId}";

  private static final String ASSIGNMENTS_PATH = "/rest/licenseThreatGroupLicense/organization/{ownerId}/{ltgId}";

  @Override
  public void register(final Router router, final IqData data) {
    router.get(GROUPS_PATH, request -> groups(data, request));
    router.post(GROUPS_PATH, request -> addGroup(data, request));
    router.get(ASSIGNMENTS_PATH, request -> assignments(data, request));
    router.put(ASSIGNMENTS_PATH, request -> replaceAssignments(data, request));
  }

  private static Response groups(final IqData data, final Request request) {
    String ownerId = request.path("ownerId");
    if (data.find("organizations", "id", ownerId) == null) {
      return Response.notFound("Organization " + ownerId);
    }
    return Response.ok(data.filter(GROUPS, "ownerId", ownerId));
  }

  private static Response addGroup(final IqData data, final Request request) throws IOException {
    String ownerId = request.path("ownerId");
    if (data.find("organizations", "id", ownerId) == null) {
      return Response.notFound("Organization " + ownerId);
    }
    JsonNode body = request.json();
    if (body == null || !body.isObject() || body.path("name").asText("").isEmpty()) {
      return Response.badRequest("A license threat group needs a name");
    }
    ObjectNode group = ((ObjectNode) body).put("ownerId", ownerId);
    return Response.ok(data.add(GROUPS, group));
  }

  private static Response assignments(final IqData data, final Request request) {
    ObjectNode group = group(data, request);
    if (group == null) {
      return Response.notFound("License threat group " + request.path("ltgId"));
    }
    return Response.ok(data.filter(ASSIGNMENTS, "licenseThreatGroupId", group.get("id").asText()));
  }

  private static Response replaceAssignments(final IqData data, final Request request) throws IOException {
    ObjectNode group = group(data, request);
    if (group == null) {
      return Response.notFound("License threat group " + request.path("ltgId"));
    }
    JsonNode body = request.json();
    if (body == null || !body.isArray()) {
      return Response.badRequest("Expected a JSON array of license ids");
    }
    Set<String> licenseIds = new LinkedHashSet<>();
    for (JsonNode id : body) {
      if (data.find("licenses", "id", id.asText()) == null) {
        return Response.badRequest("Unknown license: " + id.asText());
      }
      licenseIds.add(id.asText());
    }
    String ltgId = group.get("id").asText();
    data.remove(ASSIGNMENTS, item -> ltgId.equals(item.path("licenseThreatGroupId").asText()));
    for (String licenseId : licenseIds) {
      ObjectNode assignment = IqData.MAPPER.createObjectNode();
      assignment.put("id", IqData.newId());
      assignment.put("ownerId", group.get("ownerId").asText());
      assignment.put("licenseThreatGroupId", ltgId);
      assignment.put("licenseId", licenseId);
      data.add(ASSIGNMENTS, assignment);
    }
    return Response.noContent();
  }

  /**
   * The group of the path, when it belongs to the path's organization.
   */
  private static ObjectNode group(final IqData data, final Request request) {
    ObjectNode group = data.find(GROUPS, "id", request.path("ltgId"));
    return group != null && request.path("ownerId").equals(group.path("ownerId").asText()) ? group : null;
  }
}
