/*
 * Serializes a firewall telemetry object to JSON and POSTs it to a fixed REST resource path,
 * handing the response to the inherited verifyStatusCode check.
 */
package com.telralix.insight.brain.client;

import com.telralix.clm.dto.model.repository.FirewallTelemetry;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.json.store.JsonUtils;

import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

public class FirewallTelemetryClient
    extends AbstractRequestClient
{
  private static final String RESOURCE_PATH = "rest/integration/repositories/firewall-telemetry";

  public FirewallTelemetryClient(final HttpClientUtils.Configuration config) {
    super(config);
  }

  public void postFirewallTelemetryData(final FirewallTelemetry firewallTelemetryInfo) throws IOException {
    // The whole object is turned into one byte array in memory and sent with the application/json
    // content type.
    ByteArrayEntity entity = new ByteArrayEntity(JsonUtils.generate(firewallTelemetryInfo), ContentType.APPLICATION_JSON);
    verifyStatusCode(path(RESOURCE_PATH).post(entity));
  }
}
