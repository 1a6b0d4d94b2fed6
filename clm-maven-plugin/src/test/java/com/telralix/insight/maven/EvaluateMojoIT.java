/*
 * Each test runs a real Maven build through the Maven Invoker on a sample project under
 * target/test-classes/projects, running package and then the plug-in's evaluate goal against one
 * IqServer started for the whole class. setUp must run first: it fills target/it-repo with the
 * plug-in, core and parent poms so Maven resolves the versions just built. It also writes a
 * settings.xml whose always-active profile serves the build's local repository as central, for
 * both dependencies and plug-ins. Every console line is kept raw and is also fed to
 * EmbeddedMojoOutputHandler. The tests check what that handler reports to a recording Log,
 * together with the exit code, the result JSON and the gunzipped scan file.
 */
package com.telralix.insight.maven;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.stubs.iq.IqServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.sonatype.plexus.components.cipher.DefaultPlexusCipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs clm:evaluate in real Maven on the sample projects against the policy-server stand-in. The
 * plug-in, core and their parent go into a local repository of its own under target/; everything
 * else is read from the build's local repository as a file:// remote, which is never written.
 */
class EvaluateMojoIT
{
  /**
   * Made absolute so the paths resolved from it do not depend on the working directory of the
   * invoked Maven.
   */
  private static final Path BASEDIR = Paths.get(System.getProperty("basedir", ".")).toAbsolutePath();

  /**
   * Must be set by the build that runs the test; it names the installed files and the goal's
   * version.
   */
  private static final String VERSION = System.getProperty("project.version");

  /**
   * Fully qualified, so Maven runs exactly this version of the plug-in instead of resolving a
   * prefix.
   */
  private static final String GOAL = "com.telralix.clm:clm-maven-plugin:" + VERSION + ":evaluate";

  private static final Path LOCAL_REPOSITORY = BASEDIR.resolve("target/it-repo");

  private static final Path SETTINGS = BASEDIR.resolve("target/it-settings.xml");

  private static final Path USER_HOME = BASEDIR.resolve("target/it-home");

  private static IqServer server;

  @BeforeAll
  static void setUp() throws Exception {
    server = IqServer.start(0);
    // The parent has no jar, so only its pom is placed; Maven needs it to read the poms of core
    // and the plug-in.
    install("com.telralix", "security", BASEDIR.resolve("../pom.xml"), null);
    // The core jar must already be built under ../core/target before this test runs.
    install("com.telralix", "core", BASEDIR.resolve("../core/pom.xml"), BASEDIR.resolve("../core/target/core-" + VERSION + ".jar"));
    install("com.telralix.clm", "clm-maven-plugin", BASEDIR.resolve("pom.xml"),
        BASEDIR.resolve("target/clm-maven-plugin-" + VERSION + ".jar"));

    // The stand-in's user, with the password encrypted under a master password as settings.xml holds it.
    DefaultPlexusCipher cipher = new DefaultPlexusCipher();
    // Follows Maven's password encryption: the master password is stored encrypted under the fixed
    // key "settings.security", and the server password below is encrypted with the master
    // password.
    String master = "master-secret";
    // Kept under USER_HOME, so only a run given -Duser.home pointing there can decrypt the server
    // password.
    Files.createDirectories(USER_HOME.resolve(".m2"));
    Files.writeString(USER_HOME.resolve(".m2/settings-security.xml"), "<settingsSecurity><master>"
        + cipher.encryptAndDecorate(master, "settings.security") + "</master></settingsSecurity>");
    String buildRepository = Paths.get(System.getProperty("build.repository")).toUri().toString();
    String repository = "<id>central</id><url>" + buildRepository + "</url>"
        + "<releases><checksumPolicy>ignore</checksumPolicy></releases><snapshots><enabled>false</enabled></snapshots>";
    Files.writeString(SETTINGS, "<settings><servers><server><id>iq</id><username>admin</username><password>"
        + cipher.encryptAndDecorate("admin123", master) + "</password></server></servers>"
        + "<profiles><profile><id>build-repository</id>"
        + "<repositories><repository>" + repository + "</repository></repositories>"
        + "<pluginRepositories><pluginRepository>" + repository + "</pluginRepository></pluginRepositories>"
        + "</profile></profiles><activeProfiles><activeProfile>build-repository</activeProfile></activeProfiles></settings>");
  }

  @AfterAll
  static void tearDown() {
    server.stop();
  }

  /**
   * The job: the built jar and the dependencies are scanned, the warning is logged, the build
   * passes and the result file holds the evaluation.
   */
  @Test
  void evaluatesPassingProjectAndWritesResultFile() throws Exception {
    // Credentials come as user properties; the result file path is relative to the sample project.
    Run run = evaluate("pass", "-Dclm.username=admin", "-Dclm.password=admin123", "-Dclm.resultFile=target/result.json");

    // The joined console output is the failure message, so a broken build shows Maven's log.
    assertEquals(0, run.result.getExitCode(), run.output());
    // The recording Log stores "level: message"; the expected text is the policy header in
    // CliFormatter's layout followed by the start of its first component line.
    assertTrue(run.logged.stream().anyMatch(line -> line.startsWith(
        "warn: Policy Architecture-Quality [warn] (threat level 4)\n  Component ")), run.output());
    JsonNode result = new ObjectMapper().readTree(run.project.resolve("target/result.json").toFile());
    assertEquals("sample-app", result.path("applicationId").asText());
    assertEquals("WARN", result.path("policyAction").asText());
    assertEquals(1, result.path("policyEvaluationResult").path("severePolicyViolationCount").asInt());
    String scan = gunzip(run.project.resolve("target/clm/scan.xml.gz"));
    // The produced jar's contents are scanned, with paths relative to the folder of the project
    // Maven was started in.
    assertTrue(scan.contains("<path>target/pass-1.0.jar/demo/Hello.class</path>"), scan);
    // Dependencies are recorded by groupId:artifactId:baseVersion, as AbstractClmScanMojo builds
    // its ids.
    assertTrue(scan.contains("<id>org.apache.commons:commons-collections4:4.5.0</id>"), scan);
  }

  /**
   * A fail action fails the build after writing the result; the credentials come from the
   * settings.xml server, its password decrypted with the master password of ~/.m2/settings-security.xml.
   */
  @Test
  void failActionFailsBuildWithServerCredentialsFromSettings() throws Exception {
    // No clm.username or clm.password is given, so the credentials must come from the settings.xml
    // server iq; user.home is redirected so Maven reads the settings-security.xml written in
    // setUp.
    Run run = evaluate("fail", "-Dclm.serverId=iq", "-Duser.home=" + USER_HOME,
        "-Dclm.resultFile=target/result.json");

    assertEquals(1, run.result.getExitCode(), run.output());
    // The handler reports the goal's failure text as its last error message.
    assertEquals("The policy evaluation has failed", run.handler.getLastErrorMessage());
    assertTrue(run.logged.stream().anyMatch(line -> line.startsWith("error: Policy Security-High [fail]")), run.output());
    JsonNode result = new ObjectMapper().readTree(run.project.resolve("target/result.json").toFile());
    assertEquals("FAIL", result.path("policyAction").asText());
  }

  /**
   * Each extra argument must look like -Dkey=value: substring(2) drops "-D" and the split limit of
   * 2 keeps any later "=" in the value, e.g. "-Dclm.resultFile=target/result.json" gives key
   * clm.resultFile and value target/result.json.
   */
  private static Run evaluate(final String project, final String... properties) throws Exception {
    Run run = new Run();
    run.project = BASEDIR.resolve("target/test-classes/projects/" + project);
    // The plug-in's own output, as a host embedding Maven gets it.
    Log log = (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] {Log.class},
        (proxy, method, args) -> {
          // Every isXxxEnabled query answers true, so the handler's calls at every level are
          // recorded.
          if (method.getName().startsWith("is")) {
            return true;
          }
          // Only the message argument is kept; a throwable passed as the second argument is not
          // recorded.
          run.logged.add(method.getName() + ": " + args[0]);
          return null;
        });
    run.handler = new EmbeddedMojoOutputHandler(log, "evaluate", "com.example:" + project);
    Properties userProperties = new Properties();
    // Set before the extra arguments, so a test can replace these by passing the same key.
    userProperties.setProperty("clm.serverUrl", server.url());
    userProperties.setProperty("clm.applicationId", "sample-app");
    for (String property : properties) {
      String[] pair = property.substring(2).split("=", 2);
      userProperties.setProperty(pair[0], pair[1]);
    }
    // package runs first so the project's jar exists when evaluate scans its produced artifacts;
    // batch mode keeps Maven from prompting.
    InvocationRequest request = new DefaultInvocationRequest()
        .setBaseDirectory(run.project.toFile())
        .setGoals(List.of("package", GOAL))
        .setProperties(userProperties)
        .setUserSettingsFile(SETTINGS.toFile())
        .setLocalRepositoryDirectory(LOCAL_REPOSITORY.toFile())
        .setBatchMode(true)
        .setOutputHandler(line -> {
          // Each line is kept raw for output() and passed to the handler in the order Maven prints
          // it.
          run.lines.add(line);
          run.handler.consumeLine(line);
        });
    DefaultInvoker invoker = new DefaultInvoker();
    // The maven.home system property must point at a Maven installation.
    invoker.setMavenHome(new File(System.getProperty("maven.home")));
    run.result = invoker.execute(request);
    return run;
  }

  /**
   * Places a pom (and jar) in the test's local repository, as an install would.
   */
  private static void install(final String groupId, final String artifactId, final Path pom, final Path jar)
      throws IOException
  {
    // Follows the repository layout, e.g. com.telralix.clm becomes
    // com/telralix/clm/clm-maven-plugin/<version>.
    Path dir = LOCAL_REPOSITORY.resolve(groupId.replace('.', '/')).resolve(artifactId).resolve(VERSION);
    Files.createDirectories(dir);
    // REPLACE_EXISTING lets repeated test runs overwrite the files placed by an earlier run.
    Files.copy(pom, dir.resolve(artifactId + '-' + VERSION + ".pom"), StandardCopyOption.REPLACE_EXISTING);
    if (jar != null) {
      Files.copy(jar, dir.resolve(artifactId + '-' + VERSION + ".jar"), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  private static String gunzip(final Path file) throws IOException {
    try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
      // Reads the whole gzipped scan file into memory as UTF-8 text for substring checks.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * The state of one invocation: evaluate fills the fields, and the output handler and the Log
   * proxy append to the two lists while Maven runs.
   */
  private static final class Run
  {
    Path project;

    InvocationResult result;

    EmbeddedMojoOutputHandler handler;

    final List<String> logged = new ArrayList<>();

    final List<String> lines = new ArrayList<>();

    String output() {
      return String.join("\n", lines);
    }
  }
}
