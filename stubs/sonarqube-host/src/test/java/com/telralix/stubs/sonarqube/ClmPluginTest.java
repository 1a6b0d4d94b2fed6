package com.telralix.stubs.sonarqube;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import com.telralix.clm.dto.model.policy.PolicyEvaluationSummary;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.clm.sonarqube.ClmSettings;
import com.telralix.clm.sonarqube.clients.ClmConfigurationClient;
import com.telralix.clm.sonarqube.clients.ClmPolicyClient;
import com.telralix.insight.brain.client.PolicyClient;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.SimpleAuthentication;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.stubs.iq.IqServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The plug-in's extensions created by the host's container, against the policy-server stand-in.
 */
class ClmPluginTest
{
  private static final String APP_ID = "9a8b7c6d5e4f40318a2b1c0d9e8f7a6b";

  private static IqServer server;

  private static SonarQubeHost host;

  @BeforeAll
  static void start(@TempDir final Path dir) throws IOException {
    server = IqServer.start(0);
    host = new SonarQubeHost(settings(server.url(), "user", "admin123"));
    // The evaluation the widget shows, made as a CI host makes it.
    HttpClientUtils.Configuration configuration = host.get(ClmSettings.class).getConfiguration();
    new PolicyClient(configuration, "sample-app").evaluateCI(scan(dir, "lib/log4j-core-2.14.1.jar", "lib/guava-33.jar"),
        new Stage(Stage.ID_BUILD));
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  private static Map<String, String> settings(final String url, final String authMethod, final String password) {
    return Map.of("clm.server.uri", url, "clm.auth.method", authMethod, "clm.username", "admin",
        "clm.credentials", password);
  }

  private static ClientScanResult scan(final Path dir, final String... paths) throws IOException {
    StringBuilder xml = new StringBuilder("<scan><items>");
    for (int i = 0; i < paths.length; i++) {
      xml.append("<item><path>").append(paths[i]).append("</path><sha1>").append(String.format("%040x", i + 1))
          .append("</sha1></item>");
    }
    File file = dir.resolve("scan.xml.gz").toFile();
    try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file.toPath()))) {
      out.write(xml.append("</items></scan>").toString().getBytes(StandardCharsets.UTF_8));
    }
    return new ClientScanResult(file, false);
  }

  @Test
  void widgetShowsTheSummaryWithAnAbsoluteReportUrl() throws Exception {
    PolicyEvaluationSummary summary = host.get(ClmPolicyClient.class).getPolicyEvaluationSummary(APP_ID, "build");
    assertEquals(1, summary.getAffectedComponentCount());
    assertEquals(1, summary.getCriticalComponentCount());
    assertTrue(summary.getReportUrl().startsWith(server.url() + "/"), summary.getReportUrl());
    assertFalse(summary.getReportUrl().substring(server.url().length() + 1).startsWith("/"));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    host.print(APP_ID, "build", new PrintStream(out, true, StandardCharsets.UTF_8));
    String printed = out.toString(StandardCharsets.UTF_8);
    assertTrue(printed.contains("summary for stage build: affected 1, critical 1, severe 0, moderate 0"), printed);
    assertTrue(printed.contains("getPolicyEvaluationSummary(app_id, stage)"), "the widget's template is loaded");
  }

  @Test
  void anUnknownStageIsRefusedBeforeAnyCall() {
    assertThrows(IllegalArgumentException.class,
        () -> host.get(ClmPolicyClient.class).getPolicyEvaluationSummary(APP_ID, "no-such-stage"));
  }

  @Test
  void configurationPageListsAndValidatesApplications() throws IOException {
    ClmConfigurationClient client = host.get(ClmConfigurationClient.class);
    assertEquals("sample-app", client.getApplicationSummaries().stream()
        .filter(application -> APP_ID.equals(application.getId())).map(application -> application.getPublicId())
        .collect(Collectors.joining()));
    assertEquals("Sample App", client.validateApplicationId(APP_ID).getName());
    assertThrows(IllegalArgumentException.class, () -> client.validateApplicationId("sample-app"));
  }

  @Test
  void settingsGiveUserCredentialsOrNoneForPki() {
    SimpleAuthentication user = (SimpleAuthentication) host.get(ClmSettings.class).getConfiguration().getServerAuth();
    assertEquals("admin", user.getUsername());
    assertEquals("admin123", new String(user.getPassword()));

    SonarQubeHost pki = new SonarQubeHost(settings(server.url(), ClmSettings.CLM_PKI_AUTH, "admin123"));
    assertNull(pki.get(ClmSettings.class).getConfiguration().getServerAuth());
  }

  @Test
  void wrongPasswordAndUnreachableServerAreErrors() throws IOException {
    SonarQubeHost wrong = new SonarQubeHost(settings(server.url(), "user", "wrong"));
    assertThrows(IOException.class, () -> wrong.get(ClmConfigurationClient.class).getApplicationSummaries());

    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    SonarQubeHost unreachable = new SonarQubeHost(settings("http://127.0.0.1:" + port, "user", "admin123"));
    assertThrows(IOException.class, () -> unreachable.get(ClmConfigurationClient.class).getApplicationSummaries());
  }
}
