/*
 * Drives the policy-server clients end to end against an IqServer started fresh for every test.
 * The clients are reached through IqClientFactory or built directly from the factory's HTTP
 * configuration. Tests either seed the server's data before a call or read it back afterwards to
 * see what a call wrote. Scans are built on the fly as gzipped XML under the temporary directory,
 * so each evaluation sees only the paths the test names.
 */
package com.telralix.insight.brain.client;

import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.clm.dto.model.policy.PolicyEvaluationStatus;
import com.telralix.clm.dto.model.policy.PolicyEvaluationSubStatus;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.clm.dto.model.repository.FirewallTelemetry;
import com.telralix.clm.dto.model.signature.ComponentWithSignatures;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.insight.ci.IqClientFactory;
import com.telralix.insight.ci.client.ScanRequest;
import com.telralix.insight.ci.config.MaskConfig;
import com.telralix.insight.ci.config.PathConfig;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.SimpleAuthentication;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.stubs.iq.IqServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.client.HttpResponseException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The policy-server clients against the stand-in started in-process, reached the way the hosts
 * reach them: through IqClientFactory and the clients' own constructors.
 */
class PolicyServerClientsTest
{
  /**
   * Public id of the application the factory is bound to; the server already knows it, since it is
   * verified and evaluated without being created first.
   */
  private static final String APP = "sample-app";

  /**
   * Id of an organization the server already holds, named Engineering, under which the sample
   * application is accepted.
   */
  private static final String ENGINEERING = "3f1c2a9b7d6e4c1fa0b2c3d4e5f60718";

  @TempDir
  Path dir;

  private IqServer server;

  private IqClientFactory factory;

  /**
   * A new server and factory per test keep data written by one test, such as source control
   * records or telemetry, out of the next. The admin credentials here are the ones the server
   * accepts, as the 401 test shows by contrast.
   */
  @BeforeEach
  void start() throws IOException {
    server = IqServer.start(0);
    factory = new IqClientFactory(configuration("admin123"), APP, LoggerFactory.getLogger(getClass()));
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  /**
   * Points a client configuration at the current server, so it can only be called after start has
   * assigned server.
   */
  private HttpClientUtils.Configuration configuration(final String password) {
    HttpClientUtils.Configuration configuration = new HttpClientUtils.Configuration();
    configuration.setServerUrl(server.url());
    SimpleAuthentication auth = new SimpleAuthentication();
    auth.setUsername("admin");
    auth.setPassword(password);
    configuration.setServerAuth(auth);
    return configuration;
  }

  /**
   * A scan file as the scanner writes it: gzipped XML whose items carry a path and a sha1.
   */
  private ClientScanResult scan(final String... paths) throws IOException {
    StringBuilder xml = new StringBuilder("<scan><items>");
    for (int i = 0; i < paths.length; i++) {
      // Each item gets a distinct 40-digit hex sha1 taken from its position: the first path gets
      // 39 zeros then 1, the second 39 zeros then 2.
      xml.append("<item><path>").append(paths[i]).append("</path><sha1>")
          .append(String.format("%040x", i + 1)).append("</sha1></item>");
    }
    xml.append("</items></scan>");
    // nanoTime keeps file names apart when one test writes several scans into the same directory.
    File file = dir.resolve("scan-" + System.nanoTime() + ".xml.gz").toFile();
    try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file.toPath()))) {
      out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }
    return new ClientScanResult(file, false);
  }

  @Test
  void serverVersionBelowTheMinimumIsRefused() throws Exception {
    ConfigurationClient client = factory.getConfigurationClient();
    client.validateServerVersion("1.69.0");
    client.validateServerVersion("1.191");
    // The argument acts as a required minimum. 1.69.0 and 1.191 pass, while 1.200.0 is above what
    // the server reports, and the refusal names the server's 1.191.0.
    UnsupportedServerVersionException e =
        assertThrows(UnsupportedServerVersionException.class, () -> client.validateServerVersion("1.200.0"));
    assertTrue(e.getMessage().contains("1.191.0"), e.getMessage());
  }

  @Test
  void applicationIsVerifiedOrCreatedInItsOrganization() throws IOException {
    ConfigurationClient client = factory.getConfigurationClient();
    // An existing application is accepted with no organization or with the one holding it, and
    // refused under another organization. A missing one is neither created without an organization
    // nor under an unknown one.
    assertTrue(client.verifyOrCreateApplication(APP, null));
    assertTrue(client.verifyOrCreateApplication(APP, ENGINEERING));
    assertFalse(client.verifyOrCreateApplication(APP, "ROOT_ORGANIZATION_ID"));
    assertFalse(client.verifyOrCreateApplication("new-app", null));
    assertFalse(client.verifyOrCreateApplication("new-app", "no-such-organization"));

    // Only a known organization id creates the application. Looking it up as NEW-APP then finds
    // it, so that lookup ignores case, while the public id listed under the organization stays
    // lowercase.
    assertTrue(client.verifyOrCreateApplication("new-app", ENGINEERING));
    ApplicationSummary created = factory.getConfigurationClient().getApplication("NEW-APP");
    assertEquals(ENGINEERING, created.getOrganizationId());
    assertEquals(1, client.getApplicationsForApplicationEvaluation(ENGINEERING).getApplicationSummaries().stream()
        .filter(application -> application.getPublicId().equals("new-app")).count());
    assertEquals("Engineering", factory.getConfigurationClient().getOrganization(ENGINEERING).getName());
  }

  @Test
  void proprietaryConfigReachesTheScanRequest() throws IOException {
    // Seeds a proprietary config owned by the organization. The application's evaluation config
    // picks up these regexes through its organization, while its package list comes from data the
    // server already held.
    server.data().list("proprietaryConfigs").addObject().put("ownerId", ENGINEERING)
        .putArray("regexes").add("acme-.*").add("x{1,3}");

    ProprietaryConfig config = factory.getConfigurationClient().getProprietaryConfigForApplicationEvaluation(APP);
    assertEquals(List.of("com.telralix"), config.getPackages());
    assertEquals(List.of("acme-.*", "x{1,3}"), config.getRegexes());
    // The configuration fetched without an application has no regexes, so the seeded organization
    // entry reaches only application-scoped lookups.
    assertEquals(List.of(), factory.getConfigurationClient().getProprietaryConfiguration().getRegexes());

    // Building a ScanRequest fetches the application's proprietary config through the given client
    // and flattens it into scan properties. Packages are kept as one string, and several regexes
    // are joined with ':::', so the two seeded ones become one string with that separator between
    // them.
    ScanRequest request = new ScanRequest(LoggerFactory.getLogger(getClass()), factory.getConfigurationClient(),
        "instance", "build-1", APP, new MaskConfig(), new PathConfig());
    assertEquals("com.telralix", request.getScanProperties().getProperty("proprietaryPackages"));
    assertEquals("acme-.*:::x{1,3}", request.getScanProperties().getProperty("proprietaryRegexes"));
  }

  @Test
  void evaluationIsPolledToAResultWithCounts() throws IOException {
    // evaluateCI uploads the scan and polls until the evaluation completes. The jar nested inside
    // app.war counts as its own component, giving three components from three paths.
    PolicyEvaluationPollingResult polling = factory.getPolicyClient().evaluateCI(
        scan("lib/log4j-core-2.14.1.jar", "app.war!/WEB-INF/lib/commons-collections-3.2.1.jar", "lib/guava-33.jar"),
        new Stage(Stage.ID_BUILD));

    assertEquals(PolicyEvaluationStatus.COMPLETED, polling.getStatus());
    PolicyEvaluationResult result = polling.getResult();
    assertEquals(3, result.getTotalComponentCount());
    assertEquals(2, result.getAffectedComponentCount());
    assertEquals(1, result.getCriticalComponentCount());
    assertEquals(1, result.getSevereComponentCount());
    assertEquals(0, result.getModerateComponentCount());
    // Folds the alerts into one action, starting from NONE. An alert whose first action type is
    // fail contributes FAIL and any other contributes WARN. With these two alerts the fold ends at
    // FAIL, which is also the value saved below.
    PolicyAction outcome = PolicyAction.NONE;
    for (PolicyAlert alert : result.getAlerts()) {
      outcome = outcome.combine("fail".equals(alert.getActions().get(0).getActionTypeId()) ? PolicyAction.FAIL : PolicyAction.WARN);
    }
    assertEquals(PolicyAction.FAIL, outcome);
    // Alerts come back in this order, so get(1) below is the Architecture-Quality alert, whose
    // first condition reason names the matched jar.
    assertEquals(List.of("Security-High", "Architecture-Quality"),
        result.getAlerts().stream().map(alert -> alert.getTrigger().getPolicyName()).collect(Collectors.toList()));
    assertEquals("Component name commons-collections-3.2.1.jar matches .*commons-collections.*",
        result.getAlerts().get(1).getTrigger().getComponentFacts().get(0).getConstraintFacts().get(0)
            .getConditionFacts().get(0).getReason());

    String scanId = polling.getScanReceipt().getScanId();
    // The report URL is the server base plus the application's report path and the scan id. A
    // ReportClient built from the same configuration, application and scan id yields the same
    // link.
    assertEquals(server.url() + "/ui/links/application/sample-app/report/" + scanId,
        polling.getScanReceipt().resolveReportUrl(server.url()));
    assertEquals(polling.getScanReceipt().resolveReportUrl(server.url()),
        new ReportClient(factory.getConfiguration(), APP, scanId).linkToReport());
    // The stage summary reports the same two affected components as the evaluation just run.
    assertEquals(2, factory.getPolicyClient().getPolicyEvaluationSummary(new Stage(Stage.ID_BUILD))
        .getAffectedComponentCount());

    // The out directory does not exist yet, so saveResultData has to create it. The saved JSON
    // holds the action string under policyAction and the full result under policyEvaluationResult.
    File resultFile = dir.resolve("out/result.json").toFile();
    factory.getScanClient().saveResultData(resultFile, polling.getScanReceipt(), result, outcome.toString());
    JsonNode saved = com.telralix.stubs.iq.IqData.MAPPER.readTree(resultFile);
    assertEquals("FAIL", saved.path("policyAction").asText());
    assertEquals(3, saved.path("policyEvaluationResult").path("totalComponentCount").asInt());
  }

  @Test
  void multiStepEvaluationAnalysesComponentsThenEvaluatesWithReachability() throws IOException {
    ClientScanResult scan = scan("lib/log4j-core-2.14.1.jar");
    PolicyClient policyClient = factory.getPolicyClient();
    // The multi-step flow stops after component analysis. Its status id and the same scan are
    // handed back later to run the policy evaluation.
    PolicyEvaluationPollingResult analysis = policyClient.runComponentAnalysisForCI(scan, new Stage(Stage.ID_BUILD));
    assertEquals(PolicyEvaluationSubStatus.COMPONENT_ANALYSIS_COMPLETE, analysis.getSubStatus());

    String scanId = analysis.getScanReceipt().getScanId();
    // The single log4j component is the only one reported with vulnerable function signatures, and
    // its first signature mentions JndiLookup.
    List<ComponentWithSignatures> components =
        factory.getScanClient().getVulnerableComponentsWithSignatures(scanId).getComponents();
    assertEquals(1, components.size());
    assertTrue(components.get(0).getSignatures().get(0).getFunctionSignature().getFunctionDescriptor()
        .contains("JndiLookup"));

    // An analysis with an empty signature list is enough for the evaluation to complete and still
    // report one critical violation. The same DTO is also imported directly as a reachability
    // analysis for the scan.
    VulnerabilitySignatureAnalysisDTO dto = new VulnerabilitySignatureAnalysisDTO();
    dto.signatures = Collections.emptyList();
    PolicyEvaluationPollingResult evaluation =
        policyClient.runPolicyEvaluationForCI(scan, new Stage(Stage.ID_BUILD), analysis.getStatusId(), dto);
    assertEquals(PolicyEvaluationStatus.COMPLETED, evaluation.getStatus());
    assertEquals(1, evaluation.getResult().getCriticalPolicyViolationCount());
    assertEquals(1, policyClient.importReachabilityAnalysis(scanId, dto).getTotalComponentCount());
  }

  @Test
  void sourceControlRecordIsCreatedThenUpdated() throws IOException {
    // The first call creates the record (201). The second, made through the REST CI client with
    // only a new URL, updates it (200) instead of adding a second record, and keeps the repository
    // path from the first call.
    assertEquals(201, factory.getSourceControlClient()
        .addOrUpdateSourceControlRecord(APP, "https://git.example/app.git", "/ws/app/.git"));
    assertEquals(200, new RestClientFactory().newRestCIClient(factory.getConfiguration())
        .addOrUpdateSourceControlRecord(APP, "https://git.example/moved.git"));
    assertEquals(1, server.data().list("sourceControl").size());
    JsonNode record = server.data().list("sourceControl").get(0);
    assertEquals("https://git.example/moved.git", record.path("repositoryUrl").asText());
    assertEquals("/ws/app/.git", record.path("repositoryPath").asText());
  }

  @Test
  void telemetryIsKeptAndTheLicenceGrantsNoFeature() throws IOException {
    FirewallTelemetry telemetry = new FirewallTelemetry();
    FirewallTelemetry.ProxyRepositoryCounts counts = new FirewallTelemetry.ProxyRepositoryCounts();
    counts.count = 3;
    telemetry.proxyRepositoryCountsByFormat = Collections.singletonMap("maven2", counts);
    // The firewall telemetry body is stored as posted, nested counts included.
    new FirewallTelemetryClient(factory.getConfiguration()).postFirewallTelemetryData(telemetry);
    assertEquals(3, server.data().list("firewallTelemetry").get(0)
        .path("proxyRepositoryCountsByFormat").path("maven2").path("count").asInt());

    factory.getConfigurationClient().sendTelemetry(Collections.singletonMap("feature", "reachability"));
    assertEquals("reachability", server.data().list("telemetry").get(0).path("feature").asText());
    // The licence grants no features, yet the CI context still lists the Build stage.
    assertTrue(factory.getConfigurationClient().getLicensedFeatures().isEmpty());
    assertTrue(factory.getConfigurationClient().getLicensedStages(ConfigurationClient.Context.CI)
        .contains(new Stage(Stage.ID_BUILD, "Build")));
  }

  @Test
  void unknownApplicationIsA404() throws IOException {
    // A client bound to an application the server does not know gets the 404 status back as an
    // HttpResponseException, both on evaluation and on the proprietary config lookup.
    PolicyClient client = new PolicyClient(factory.getConfiguration(), "no-such-app");
    HttpResponseException e = assertThrows(HttpResponseException.class,
        () -> client.evaluateCI(scan("a.jar"), new Stage(Stage.ID_BUILD)));
    assertEquals(404, e.getStatusCode());
    assertEquals(404, assertThrows(HttpResponseException.class,
        () -> factory.getConfigurationClient().getProprietaryConfigForApplicationEvaluation("no-such-app")).getStatusCode());
  }

  @Test
  void wrongPasswordIsA401() {
    // With a wrong password, validateConfiguration fails with 401, and validateServerVersion fails
    // with an HTTP error too instead of comparing versions.
    ConfigurationClient client = new ConfigurationClient(configuration("wrong"));
    HttpResponseException e = assertThrows(HttpResponseException.class, client::validateConfiguration);
    assertEquals(401, e.getStatusCode());
    assertThrows(HttpResponseException.class, () -> client.validateServerVersion("1.0"));
  }

  @Test
  void unreadableScanEndsInAFailedEvaluation() throws IOException {
    // A plain text file with a gzip name. The direct REST evaluation raises an IOException saying
    // it could not be read, while the polling component analysis returns a FAILED status with a
    // reason instead of throwing.
    File notAScan = dir.resolve("scan.xml.gz").toFile();
    Files.write(notAScan.toPath(), "not a scan".getBytes(StandardCharsets.UTF_8));
    IOException e = assertThrows(IOException.class, () -> new RestClientFactory().newRestCIClient(factory.getConfiguration())
        .evaluatePolicy(APP, Stage.ID_BUILD, new ClientScanResult(notAScan, false),
            new ClientScanResult(notAScan, false).getClientScanType()));
    assertTrue(e.getMessage().contains("could not be read"), e.getMessage());

    PolicyEvaluationPollingResult analysis = factory.getPolicyClient()
        .runComponentAnalysisForCI(new ClientScanResult(notAScan, false), new Stage(Stage.ID_BUILD));
    assertEquals(PolicyEvaluationStatus.FAILED, analysis.getStatus());
    assertNotNull(analysis.getReason());
  }
}
