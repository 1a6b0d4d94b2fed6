package com.telralix.stubs.iq.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.stubs.iq.Api;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.Response;
import com.telralix.stubs.iq.Router;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * The product itself: its version (/rest/product/version, the serverVersion setting) and the
 * features its licence grants (/rest/product/features, the licensedFeatures setting, which the
 * seed leaves empty so every licence-gated feature stays refused).
 */
public class ProductApi
    implements Api
{
  @Override
  public void register(final Router router, final IqData data) {
    router.get("/rest/product/version", request -> {
      ObjectNode body = IqData.MAPPER.createObjectNode();
      body.set("version", data.setting("serverVersion"));
      return Response.ok(body);
    });
    router.get("/rest/product/features", request -> Response.ok(data.list("licensedFeatures")));
  }
}
