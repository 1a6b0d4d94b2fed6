/*
 * Runs a policy evaluation of the whole reactor against the server. execute first builds an HTTP
 * client configuration from the server URL, the credentials, the proxy from Maven settings and a
 * user agent, then runs the superclass flow and drops the configuration afterwards. The overridden
 * hooks each build their server clients from that shared configuration, so they only work while
 * execute is running. processScanFile sends the scan result for evaluation, logs each alert and
 * optionally saves the result to a file. It then logs a summary and fails the build when the
 * combined outcome is FAIL.
 */
package com.telralix.insight.maven;

import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.clm.dto.model.policy.Action;
import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.clm.dto.model.policy.PolicyFact;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.insight.brain.client.ConfigurationClient;
import com.telralix.insight.brain.client.PolicyAction;
import com.telralix.insight.brain.client.RestClientFactory;
import com.telralix.insight.brain.client.ScanClient;
import com.telralix.insight.brain.client.UnsupportedServerVersionException;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.SimpleAuthentication;
import com.telralix.insight.scan.file.ScanSession;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.insight.scan.model.ClientScanType;
import com.telralix.nexus.git.utils.repository.RepositoryUrlFinderBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.apache.maven.settings.Proxy;
import org.apache.maven.settings.Server;
import org.codehaus.plexus.util.StringUtils;
import org.sonatype.plexus.components.sec.dispatcher.SecDispatcher;
import org.sonatype.plexus.components.sec.dispatcher.SecDispatcherException;

/**
 * Evaluates a build with the given project information against Policy configuration, optionally
 * exporting that evaluation result.
 */
@Mojo(name = "evaluate",
    requiresDependencyResolution = ResolutionScope.TEST,
    requiresDirectInvocation = true,
    aggregator = true)
public class EvaluateMojo
    extends AbstractClmScanMojo
{
  /**
   * Scan property key whose value is the server's proprietary packages joined with ",".
   */
  private static final String PROP_PROPRIETARY_PACKAGES = "proprietaryPackages";

  /**
   * Scan property key whose value is the server's proprietary regexes joined with ":::".
   */
  private static final String PROP_PROPRIETARY_REGEXES = "proprietaryRegexes";

  /**
   * Passed to validateServerVersion; a server reported as older fails the mojo with the
   * exception's own message.
   */
  public static final String MINIMAL_SERVER_VERSION_REQUIRED = "1.69.0";

  /**
   * Read through MavenSession's class loader so that the running Maven core's version ends up in
   * the user agent.
   */
  private static final String MAVEN_PROPERTIES = "META-INF/maven/org.apache.maven/maven-core/pom.properties";

  /**
   * Mojo execution id used to detect that the mojo is being used as part of the project lifecycle
   * configuration.
   */
  @Parameter(property = "mojo.executionId", readonly = true)
  private String executionId;

  /**
   * Whether Maven runs in offline mode.
   */
  @Parameter(property = "session.offline", readonly = true)
  private boolean offline;

  /**
   * Every project in the reactor; with aggregator = true one execution covers all of them, and
   * scanning, the produced-artifact checks and artifact collection each loop over this list.
   */
  @Parameter(property = "reactorProjects", readonly = true)
  private List<MavenProject> reactorProjects;

  /**
   * Enables PKI authentication.
   */
  @Parameter(property = "clm.pkiAuthentication")
  private boolean pkiAuthentication;

  /**
   * CLM server URL.
   */
  @Parameter(property = "clm.serverUrl", required = true)
  private String serverUrl;

  /**
   * CLM authentication server ID.
   */
  @Parameter(property = "clm.serverId")
  private String serverId;

  /**
   * Username for authentication with Server.
   */
  @Parameter(property = "clm.username")
  private String username;

  /**
   * Password for authentication with Server.
   */
  @Parameter(property = "clm.password")
  private String password;

  /**
   * Application ID or public ID.
   */
  @Parameter(property = "clm.applicationId", required = true)
  private String applicationId;

  /**
   * Organization ID.
   */
  @Parameter(property = "clm.organizationId", required = false)
  private String organizationId;

  /**
   * Stage for policy evaluation.
   */
  @Parameter(property = "clm.stage", required = true, defaultValue = "build")
  private Stage stage;

  /**
   * File path to write the policy evaluation result to.
   */
  @Parameter(property = "clm.resultFile")
  private File resultFile;

  /**
   * Maven Sec Dispatcher used to decrypt server and proxy credentials.
   */
  @Component
  private SecDispatcher secDispatcher;

  /**
   * Set only for the duration of execute and nulled in its finally block; ConfigurationClient,
   * ScanClient and RestClient are all built from it.
   */
  private HttpClientUtils.Configuration configuration;

  /**
   * Built lazily by getUserAgent and reused for the rest of this mojo instance.
   */
  private String userAgent;

  /**
   * Builds a Stage from a plain stage type id string.
   */
  public void setStage(String stage) {
    this.stage = new Stage(stage);
  }

  @Override
  public void execute() throws MojoExecutionException {
    // Authentication and proxy are resolved here, before super.execute, so bad credentials, an
    // unknown serverId or an unparsable serverUrl fail the goal before any scanning starts.
    configuration = new HttpClientUtils.Configuration();
    configuration.setServerUrl(serverUrl);
    configureAuthentication(configuration);
    configureProxy(configuration);
    configuration.setUserAgent(getUserAgent());
    try {
      super.execute();
    } finally {
      // Clearing it in finally means a later run cannot reuse settings from an earlier one, even
      // when the scan threw.
      configuration = null;
    }
  }

  private void verifyApplicationId(ConfigurationClient configurationClient) throws MojoExecutionException {
    try {
      // False means the application was neither found nor created. With organizationId null or
      // empty the message asks the user to check the ID and permissions; otherwise it names the
      // application/organization pair as invalid.
      if (!configurationClient.verifyOrCreateApplication(applicationId, organizationId)) {
        String errorMessage = StringUtils.isEmpty(organizationId)
            ? String.format(
                "Could not find or create an application with ID %s. " + "Please check your application ID and permissions.",
                applicationId)
            : String.format("Application with ID %s is invalid for organization ID %s.", applicationId, organizationId);
        throw new MojoExecutionException(errorMessage);
      }
    } catch (MojoExecutionException e) {
      // Rethrown as is, so the specific message above is not wrapped as a communication failure by
      // the generic catch below.
      throw e;
    } catch (Exception e) {
      throw new MojoExecutionException("Could not communicate with IQ Server", e);
    }
  }

  private void verifyServerVersion(ConfigurationClient configurationClient) throws MojoExecutionException {
    try {
      configurationClient.validateServerVersion(MINIMAL_SERVER_VERSION_REQUIRED);
    } catch (UnsupportedServerVersionException e) {
      // Only the server's version message is kept; any other failure is reported as a
      // communication problem with the cause attached.
      throw new MojoExecutionException(e.getMessage());
    } catch (Exception e) {
      throw new MojoExecutionException("Could not communicate with IQ Server", e);
    }
  }

  @Override
  protected boolean validatePreconditions() throws MojoExecutionException {
    // The checks run in order: the superclass check first, then the local configuration errors
    // that throw, then offline mode, which skips the goal before any network call. Server version
    // is checked before the application, so an unsupported server is reported first.
    if (!super.validatePreconditions()) {
      return false;
    }
    if (!Stage.isValidStageTypeId(stage.getStageTypeId())) {
      throw new MojoExecutionException("Stage '" + stage.getStageTypeId() + "' is not valid.");
    }
    // Credentials from either clm.username or clm.serverId cannot be combined with PKI.
    // configureAuthentication has already run by this point, and it would have preferred the
    // username.
    if ((username != null || serverId != null) && pkiAuthentication) {
      throw new MojoExecutionException("Only basic or PKI authentication can be enabled at a time, not both.");
    }
    // A null id or "default-cli" means the goal was run directly; any other execution id means it
    // is bound in the POM, which only triggers a warning.
    if (executionId != null && !"default-cli".equals(executionId)) {
      getLog().warn("Goal 'evaluate' is not expected to be used as part of project lifecycle.");
    }
    if (offline) {
      getLog().warn("Maven is running in offline mode, skipping policy evaluation");
      return false;
    }
    ConfigurationClient configurationClient = new ConfigurationClient(configuration);
    verifyServerVersion(configurationClient);
    verifyApplicationId(configurationClient);

    // This is advisory only: precondition validation still returns true, and the scan simply may
    // lack output artifacts.
    if (requireProducedArtifacts()) {
      getLog().warn("It seems the build has not reached the 'package' lifecycle phase yet.");
      getLog().warn("As a result, this scan could not consider produced artifacts and might be incomplete.");
      getLog().warn("To ensure all output artifacts are scanned, please run this goal after 'package' phase.");
    }

    return true;
  }

  /**
   * True as soon as any one reactor project needs its produced artifacts; the loop stops at the
   * first such project.
   */
  private boolean requireProducedArtifacts() {
    boolean requireProducedArtifacts = false;
    for (MavenProject mvnProject : reactorProjects) {
      if (requireProducedArtifacts(mvnProject)) {
        requireProducedArtifacts = true;
        break;
      }
    }
    return requireProducedArtifacts;
  }

  /**
   * Concatenates the produced artifacts of each reactor project in reactor order.
   */
  private List<Artifact> getAllProducedArtifacts() {
    List<Artifact> producedArtifacts = new ArrayList<>();
    for (MavenProject mvnProject : reactorProjects) {
      producedArtifacts.addAll(getProducedArtifacts(mvnProject));
    }
    return producedArtifacts;
  }

  @Override
  protected Properties getScanConfigProps() throws Exception {
    // Values already in the properties win, and the server only fills keys that are missing.
    // Example: server packages [a, b] with no local proprietaryPackages gives "a,b", while a
    // locally set value is kept unchanged.
    Properties properties = super.getScanConfigProps();
    ConfigurationClient configClient = new ConfigurationClient(configuration);
    ProprietaryConfig proprietaryConfig = configClient.getProprietaryConfigForApplicationEvaluation(applicationId);
    if (!properties.containsKey(PROP_PROPRIETARY_PACKAGES)) {
      properties.put(
          PROP_PROPRIETARY_PACKAGES, StringUtils.join(proprietaryConfig.getPackages().iterator(), ","));
    }
    if (!properties.containsKey(PROP_PROPRIETARY_REGEXES)) {
      properties.put(
          PROP_PROPRIETARY_REGEXES, StringUtils.join(proprietaryConfig.getRegexes().iterator(), ":::"));
    }
    return properties;
  }

  @Override
  protected void processScanFile(ClientScanResult scanResult) throws MojoExecutionException {
    // Used only to write the optional result file.
    ScanClient clm = new ScanClient(configuration, applicationId);

    RestClientFactory.RestClient restClient = new RestClientFactory().newRestCIClient(configuration);
    ScanReceipt receipt;
    PolicyEvaluationResult evaluationResult;
    try {
      getLog().info(String.format("Evaluating policies on %s ...", serverUrl));
      // Runs before the evaluation; failures here are only logged at debug level and never stop
      // the evaluation.
      discoverAndUpdateRepositoryURL(restClient);

      // A single call returns both the scan receipt and the evaluation result. An IOException
      // aborts the goal before anything is logged or saved.
      PolicyEvaluationPollingResult policyEvaluationPollingResult =
          restClient.evaluatePolicy(applicationId, stage.getStageTypeId(),
              scanResult, ClientScanType.SONATYPE);
      receipt = policyEvaluationPollingResult.getScanReceipt();
      evaluationResult = policyEvaluationPollingResult.getResult();
    } catch (IOException e) {
      throw new MojoExecutionException("Could not evaluate CLM policy", e);
    }

    // The outcome is computed before saving because the saved file records it as a string.
    PolicyAction outcome = logViolations(evaluationResult);

    if (resultFile != null) {
      try {
        clm.saveResultData(resultFile, receipt, evaluationResult, outcome.toString());
      } catch (IOException e) {
        throw new MojoExecutionException("Could not export evaluation results to " + resultFile, e);
      }
      getLog().info("Saved evaluation results to " + resultFile);
    }

    // The receipt turns serverUrl into the report link that ends the summary.
    logPolicyEvaluationSummary(evaluationResult, outcome, receipt.resolveReportUrl(serverUrl));

    // This is thrown only after the result file and summary are written, so both exist even when
    // the build fails.
    if (PolicyAction.FAIL == outcome) {
      throw new MojoExecutionException("The policy evaluation has failed");
    }
  }

  private void logPolicyEvaluationSummary(PolicyEvaluationResult evaluationResult, PolicyAction outcome,
                                          String reportUrl)
  {
    getLog().info("------------------------------------------------------------------------");
    getLog().info(String.format("Policy Action: %s", outcome));
    getLog().info(String.format("Number of components affected: %s critical, %s severe, %s moderate",
        evaluationResult.getCriticalComponentCount(),
        evaluationResult.getSevereComponentCount(),
        evaluationResult.getModerateComponentCount()));
    getLog().info(String.format("Number of open policy violations: %s critical, %s severe, %s moderate",
        evaluationResult.getCriticalPolicyViolationCount(),
        evaluationResult.getSeverePolicyViolationCount(),
        evaluationResult.getModeratePolicyViolationCount()));
    getLog().info(String.format("Number of grandfathered policy violations: %s",
        evaluationResult.getGrandfatheredPolicyViolationCount()));
    getLog().info(String.format("Number of components evaluated: %s", evaluationResult.getTotalComponentCount()));
    // This text is matched by EmbeddedMojoOutputHandler's report-location pattern, which logs this
    // line and then stops forwarding output. The wording and its place as the final summary line
    // matter to that handler.
    getLog().info(String.format("The detailed report can be viewed at: %s", reportUrl));
  }

  private PolicyAction logViolations(PolicyEvaluationResult evaluationResult) {
    // Starts at NONE and is folded with combine for every fail or warn action across all alerts,
    // logging one line per such action. Actions of any other type leave the outcome unchanged and
    // are not logged.
    PolicyAction outcome = PolicyAction.NONE;
    for (PolicyAlert alert : evaluationResult.getAlerts()) {
      PolicyFact trigger = alert.getTrigger();
      for (Action action : alert.getActions()) {
        String actionTypeId = action.getActionTypeId();
        if ("fail".equals(actionTypeId)) {
          outcome = outcome.combine(PolicyAction.FAIL);
          getLog().error(CliFormatter.formatPolicyFact(trigger, "fail"));
        } else if ("warn".equals(actionTypeId)) {
          outcome = outcome.combine(PolicyAction.WARN);
          getLog().warn(CliFormatter.formatPolicyFact(trigger, "warn"));
        }
      }
    }
    return outcome;
  }

  private void configureProxy(HttpClientUtils.Configuration configuration) throws MojoExecutionException {
    Proxy selectedProxy;
    try {
      // The proxy is chosen from Maven settings for serverUrl; an unparsable URL fails the goal.
      selectedProxy = MavenSettingsHelper.selectProxy(mvnSession.getSettings(), serverUrl);
    } catch (MalformedURLException e) {
      throw new MojoExecutionException(String.format("Could not parse serverUrl '%s'", serverUrl), e);
    }

    if (selectedProxy != null) {
      try {
        // Encrypted settings values are decrypted before the host, port and credentials are read.
        selectedProxy = MavenSettingsHelper.decrypt(secDispatcher, selectedProxy);
      } catch (SecDispatcherException e) {
        throw new MojoExecutionException("Could not decrypt proxy credentials", e);
      }
      configuration.setProxy(selectedProxy.getHost());
      configuration.setProxyPort(selectedProxy.getPort());
      getLog().debug("Using proxy " + selectedProxy.getHost() + ':' + selectedProxy.getPort());
      // Proxy authentication is set only when the proxy defines a username; host and port are
      // always applied.
      if (selectedProxy.getUsername() != null) {
        SimpleAuthentication auth = new SimpleAuthentication();
        auth.setUsername(selectedProxy.getUsername());
        auth.setPassword(selectedProxy.getPassword());
        configuration.setProxyAuth(auth);
      }
    } else {
      getLog().debug("No proxy configured");
    }
  }

  private void configureAuthentication(HttpClientUtils.Configuration configuration) throws MojoExecutionException {
    // Precedence is clm.username, then clm.serverId, then PKI. PKI installs an auth object with no
    // credentials, while the last branch returns without setting server auth at all.
    SimpleAuthentication auth = new SimpleAuthentication();
    if (username != null) {
      getLog().debug("Authentication configured via clm.username/clm.password properties.");
      auth.setUsername(username);
      auth.setPassword(password);
    } else if (serverId != null) {
      getLog().debug("Authentication configured via clm.serverId property.");
      Server server = mvnSession.getSettings().getServer(serverId);
      // A serverId missing from settings.xml is a hard failure rather than falling back to no
      // authentication.
      if (server == null) {
        throw new MojoExecutionException(
            "Could not find a server with id " + serverId + " in settings.xml.");
      }
      try {
        server = MavenSettingsHelper.decrypt(secDispatcher, server);
      } catch (SecDispatcherException e) {
        throw new MojoExecutionException("Could not decrypt server credentials", e);
      }
      auth.setUsername(server.getUsername());
      auth.setPassword(server.getPassword());
    } else if (pkiAuthentication) {
      getLog().debug("Authentication configured via clm.pkiAuthentication property.");
    } else {
      getLog().debug("Authentication not configured.");
      return;
    }
    configuration.setServerAuth(auth);
  }

  @Override
  protected void scanModules(ScanSession scanSession) throws Exception {
    for (MavenProject mvnProject : reactorProjects) {
      scanModules(scanSession, mvnProject);
    }
  }

  public String getUserAgent() {
    // Example shape: "Sonatype_CLM_Maven/<plugin version> (Java <java.version>; <os.name>
    // <os.version>; Maven <maven version>)".
    if (userAgent == null) {
      userAgent = String.format("%s/%s (Java %s; %s %s; Maven %s)",
          "Sonatype_CLM_Maven",
          getPluginVersion(),
          System.getProperty("java.version"),
          System.getProperty("os.name"),
          System.getProperty("os.version"),
          getMavenVersion());
    }
    return userAgent;
  }

  private String getMavenVersion() {
    // Stays "unknown" when loading throws an IOException or the properties lack a version key.
    String version = "unknown";
    try (InputStream resourceAsStream = MavenSession.class.getClassLoader()
        .getResourceAsStream(MAVEN_PROPERTIES)) {
      Properties properties = new Properties();
      properties.load(resourceAsStream);
      version = properties.getProperty("version", version);
    }
    catch (IOException ignored) {
      // version stays unknown
    }
    return version;
  }

  /**
   * Attempt to locate repository URL using environment variables or local git repository.
   *
   * @param restClient client used to communicate with Nexus IQ server
   */
  private void discoverAndUpdateRepositoryURL(RestClientFactory.RestClient restClient)
  {
    // The URL comes from the default environment variables or the local git repository. Any
    // exception is swallowed at debug level so evaluation continues.
    try {
      Optional<String> optional = new RepositoryUrlFinderBuilder()
          .withEnvironmentVariableDefault()
          .withGitRepo()
          .build()
          .tryGetRepositoryUrl();
      // The server record is touched only when a URL was actually found.
      if (optional.isPresent()) {
        String repositoryUrl = optional.get();
        restClient.addOrUpdateSourceControlRecord(applicationId, repositoryUrl);
      }
    } catch (Exception exception) {
      getLog().debug("Cannot add or update source control record", exception);
    }
  }
}
