package com.telralix.clm.ci.bamboo;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.stubs.bamboo.BambooHost;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.IqServer;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The policy-server stand-in and the plug-in loaded by the Bamboo stand-in from its
 * atlassian-plugin.xml, as the runner joins them.
 */
final class PluginFixture
{
  static final String APP = "sample-app";

  static final String ENGINEERING = "3f1c2a9b7d6e4c1fa0b2c3d4e5f60718";

  final IqServer server;

  final BambooHost host;

  /**
   * Starts the stand-in with its seed, the server version changed when not null.
   */
  PluginFixture(final Path dir, final String serverVersion) throws Exception {
    Path data = null;
    if (serverVersion != null) {
      try (InputStream in = IqServer.class.getResourceAsStream("/com/telralix/stubs/iq/iq-server-data.json")) {
        ObjectNode seed = (ObjectNode) IqData.MAPPER.readTree(in);
        seed.put("serverVersion", serverVersion);
        data = Files.write(dir.resolve("iq-server-data.json"), IqData.MAPPER.writeValueAsBytes(seed));
      }
    }
    server = IqServer.start(0, data);
    host = new BambooHost(getClass().getClassLoader());
  }

  BambooHost.ActionOutcome saveServer(final String url, final String username, final String password)
      throws Exception
  {
    Map<String, String> parameters = new HashMap<>();
    parameters.put("serverUrl", url);
    parameters.put("username", username);
    parameters.put("password", password);
    parameters.put("pkiAuthentication", "false");
    return host.runAction("saveIqServer", parameters);
  }

  /**
   * Saves the stand-in's URL and its admin user.
   */
  void saveServer() throws Exception {
    assertEquals("success", saveServer(server.url(), "admin", "admin123").result);
  }

  /**
   * The task form with the application, organization and stage selected from the server's lists.
   */
  static Map<String, String[]> form(final String app, final String org, final String... more) {
    Map<String, String[]> form = new HashMap<>();
    form.put("clmAppIdType", new String[] { "selected" });
    form.put("clmAppId", new String[] { app });
    form.put("clmOrgIdType", new String[] { "selected" });
    form.put("clmOrgId", new String[] { org });
    form.put("clmStageType", new String[] { "selected" });
    form.put("clmStageTypeId", new String[] { "build" });
    for (int i = 0; i + 1 < more.length; i += 2) {
      form.put(more[i], new String[] { more[i + 1] });
    }
    return form;
  }

  void stop() {
    server.stop();
  }
}
