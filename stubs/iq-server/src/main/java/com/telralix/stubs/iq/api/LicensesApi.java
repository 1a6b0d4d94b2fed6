package com.telralix.stubs.iq.api;

import com.telralix.stubs.iq.Api;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.Response;
import com.telralix.stubs.iq.Router;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * /rest/license: every licence the server knows, each as its id (the short name) and display
 * names.
 */
public class LicensesApi
    implements Api
{
  @Override
  public void register(final Router router, final IqData data) {
    router.get("/rest/license", request -> Response.ok(data.list("licenses")));
  }
}
