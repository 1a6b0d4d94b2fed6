package com.telralix.stubs.iq.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.stubs.iq.Api;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.Response;
import com.telralix.stubs.iq.Router;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * /api/v2/organizations: the organizations, the root one included.
 */
public class OrganizationsApi
    implements Api
{
  @Override
  public void register(final Router router, final IqData data) {
    router.get("/api/v2/organizations", request -> {
      ObjectNode body = IqData.MAPPER.createObjectNode();
      body.putArray("organizations").addAll(data.list("organizations"));
      return Response.ok(body);
    });
  }
}
