/*
 * Runs a job holding the scan task end to end through the fixture's host. configure starts a
 * fixture for a chosen server version, saves the server and creates the task from a form; run adds
 * a generated workspace and starts the build. Results are checked in the runtime context, the
 * custom build data, the build log, the scans and evaluations the server stored, and the rendered
 * result panel. Each test builds its own fixture through configure, and stop tears it down
 * afterwards.
 */
package com.telralix.clm.ci.bamboo;

import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.task.TaskState;
import com.fasterxml.jackson.databind.JsonNode;
import com.telralix.stubs.bamboo.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A job with the scan task, run by the Bamboo stand-in on a workspace: the pre-job action, the task
 * and the result panel, against the policy-server stand-in and its seed rules (log4j-core fails,
 * commons-collections warns).
 */
class ClmScanTaskTest
{
  /**
   * Slash-separated internal name, the form ASM and class file entries use.
   */
  private static final String JNDI_LOOKUP = "org/apache/logging/log4j/core/lookup/JndiLookup";

  /**
   * Method descriptor of lookup: takes a LogEvent and a String and returns a String.
   */
  private static final String LOOKUP = "(Lorg/apache/logging/log4j/core/LogEvent;Ljava/lang/String;)Ljava/lang/String;";

  @TempDir
  Path dir;

  private PluginFixture fixture;

  @AfterEach
  void stop() {
    fixture.stop();
  }

  /**
   * Extra name/value pairs are appended to a form holding the sample app and an empty organization
   * id.
   */
  private TaskDefinition configure(final String serverVersion, final String... form) throws Exception {
    fixture = new PluginFixture(dir, serverVersion);
    fixture.saveServer();
    return fixture.host.configureTask("clm-scan-task", "Evaluate",
        PluginFixture.form(PluginFixture.APP, "", form)).taskDefinition;
  }

  private Build run(final String serverVersion, final Path workspace, final String... form) throws Exception {
    TaskDefinition task = configure(serverVersion, form);
    // With this single task, the build data keys checked below use task id 1.
    return fixture.host.runBuild(workspace.toFile(), List.of(task), null);
  }

  @Test
  void runsTheJobAndShowsItsResult() throws Exception {
    Path workspace = workspace("app.jar", "commons-collections-3.2.1.jar");

    Build build = run(null, workspace);

    assertEquals(TaskState.SUCCESS, build.getState(), String.join("\n", build.getBuildLogger().getEntries()));
    Map<String, String> runtime = build.getRuntimeTaskDefinitions().get(0).getRuntimeContext();
    // The instance id must be exactly 32 lowercase hex characters.
    assertTrue(runtime.get("com.telralix.clm.clm_instance_id").matches("[0-9a-f]{32}"));
    assertTrue(runtime.get("com.telralix.clm.user_agent").startsWith("Sonatype_CLM_CI_Bamboo/1.0.1 (Java "));
    assertEquals(fixture.server.url(), runtime.get("com.telralix.clm.server_config:url"));

    Map<String, String> data = build.getCustomBuildData();
    String scanId = data.get("clm-scan-task:1:scan-id");
    assertEquals(PluginFixture.APP, data.get("clm-scan-task:1:app-id"));
    // commons-collections hits the seed warn rule, so the result is warn and the task still
    // succeeds.
    assertEquals("warn", data.get("clm-scan-task:1:policy-evaluation-result"));
    // These build-wide flags are stored as strings, which the result panel compares with "true".
    assertEquals("true", data.get("IQ_VERSION_188_OR_HIGHER"));
    assertEquals("false", data.get("IQ_SUPPORTS_PRIORITIES"));
    assertTrue(Files.exists(workspace.resolve("nexus-iq/scan.xml.gz")));
    // The warning is logged at ERROR level even though the build succeeds.
    assertTrue(build.getBuildLogger().getEntries().stream().anyMatch(line -> line.startsWith("ERROR IQ Server is alerting to")));

    String panel = fixture.host.renderResultPanels(build);
    assertTrue(panel.contains("Evaluate: Passed with warnings"), panel);
    assertTrue(panel.contains("Severe: 1"), panel);
    // The report link joins the server URL, the app id and the scan id read from the build data.
    assertTrue(panel.contains(fixture.server.url() + "/ui/links/application/sample-app/report/" + scanId), panel);
  }

  @Test
  void failsTheBuildOnAFailActionInTargetsNamedByAVariable() throws Exception {
    // The variable is set after configure and before the run, so the target pattern must be
    // expanded at run time to match lib/log4j-core-2.14.1.jar.
    TaskDefinition task = configure(null, "clmScanTargets", "${bamboo.libdir}/*.jar");
    fixture.host.setVariable("libdir", "lib");
    Build build = fixture.host.runBuild(workspace("lib/log4j-core-2.14.1.jar").toFile(), List.of(task), null);

    // A fail action gives FAILED; ERROR is reserved for a scan that cannot run, as in the next
    // test.
    assertEquals(TaskState.FAILED, build.getState());
    assertEquals("fail", build.getCustomBuildData().get("clm-scan-task:1:policy-evaluation-result"));
    assertTrue(fixture.host.renderResultPanels(build).contains("Evaluate: Failed"));
  }

  @Test
  void refusesAServerOlderThan1_69() throws Exception {
    Path workspace = workspace("app.jar");
    // With failOnClmFailures on, refusing the old server makes the task end in ERROR.
    Build build = run("1.68.0", workspace, "failOnClmFailures", "true");

    assertEquals(TaskState.ERROR, build.getState());
    // The refusal is the first log line, so nothing was scanned before the version check.
    assertTrue(build.getBuildLogger().getEntries().get(0).startsWith("ERROR Could not perform Lifecycle Policy Evaluation"));
    assertFalse(build.getCustomBuildData().containsKey("clm-scan-task:1:scan-id"));
    // The server stored no scan, so the check comes before any upload.
    assertTrue(fixture.server.data().list("scans").isEmpty());

    // Without fail-on-failures the refusal is only logged.
    TaskDefinition lenient = fixture.host.configureTask("clm-scan-task", "Evaluate",
        PluginFixture.form(PluginFixture.APP, "")).taskDefinition;
    // The lenient task reuses the same fixture and its 1.68.0 server, since configureTask does not
    // restart it.
    assertEquals(TaskState.SUCCESS, fixture.host.runBuild(workspace.toFile(), List.of(lenient), null).getState());
  }

  @ParameterizedTest
  @CsvSource({ "1.191.0, true, true", "1.190.0, true, false", "1.191.0, false, false" })
  void evaluatesInTwoStepsOnlyWithCallflowFrom1_191(final String version, final boolean callflow,
                                                     final boolean twoSteps) throws Exception
  {
    // CHA and JavaMain are passed as the call-flow algorithm and entry-point strategy.
    Build build = run(version, workspace("app.jar", "log4j-core-2.14.1.jar"), "javaAnalysisEnable",
        String.valueOf(callflow), "javaAnalysisAlgorithm", "CHA", "javaAnalysisEntrypointStrategy", "JavaMain");

    // log4j-core fails in all three cases, so the state is FAILED whether or not reachability
    // analysis runs.
    assertEquals(TaskState.FAILED, build.getState(), String.join("\n", build.getBuildLogger().getEntries()));
    JsonNode evaluation = fixture.server.data().list("evaluations").get(0);
    // analysisOnly on the first stored evaluation marks the two-step path.
    assertEquals(twoSteps, evaluation.path("analysisOnly").asBoolean());
    JsonNode analysis = fixture.server.data().list("scans").get(0).path("reachabilityAnalysis");
    // The stored scan carries reachabilityAnalysis exactly when call-flow was enabled.
    assertEquals(callflow, !analysis.isMissingNode());
    if (callflow) {
      // app.jar calls the vulnerable method, which the call-flow CLI finds.
      assertEquals(JNDI_LOOKUP + ".lookup" + LOOKUP,
          analysis.path("signatures").get(0).path("traces").get(0).path("functionDescriptor").asText());
      assertEquals("Security-High", analysis.path("signatures").get(0).path("anchor").asText());
    }
  }

  /**
   * A workspace with the named jars: app.jar holds a class calling JndiLookup.lookup, the others
   * a class of their own. Its path holds a space, as the call-flow CLI's command line must bear.
   */
  private Path workspace(final String... jars) throws IOException {
    Path workspace = Files.createDirectories(dir.resolve("build dir/workspace"));
    for (String jar : jars) {
      // Creating the parent folders lets jar names such as lib/log4j-core-2.14.1.jar sit in
      // subfolders.
      Files.createDirectories(workspace.resolve(jar).getParent());
      try (OutputStream out = Files.newOutputStream(workspace.resolve(jar));
           JarOutputStream jarOut = new JarOutputStream(out)) {
        // app.jar gets app/Main, any log4j jar a class named JndiLookup, and every other jar
        // lib/Collections, so app.jar's call resolves to a class present in the workspace.
        String className = "app.jar".equals(jar) ? "app/Main" : jar.contains("log4j") ? JNDI_LOOKUP : "lib/Collections";
        jarOut.putNextEntry(new JarEntry(className + ".class"));
        jarOut.write(classFile(className, "app.jar".equals(jar)));
      }
    }
    return workspace;
  }

  private static byte[] classFile(final String name, final boolean callsLookup) {
    // COMPUTE_MAXS makes ASM work out stack and local sizes, so the zeros given to visitMaxs are
    // ignored.
    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
    MethodVisitor main = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "main", "([Ljava/lang/String;)V",
        null, null);
    main.visitCode();
    if (callsLookup) {
      // Three nulls: the receiver and the two arguments the descriptor requires.
      main.visitInsn(Opcodes.ACONST_NULL);
      main.visitInsn(Opcodes.ACONST_NULL);
      main.visitInsn(Opcodes.ACONST_NULL);
      main.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JNDI_LOOKUP, "lookup", LOOKUP, false);
      // The returned String is popped so the stack is empty before RETURN.
      main.visitInsn(Opcodes.POP);
    }
    main.visitInsn(Opcodes.RETURN);
    main.visitMaxs(0, 0);
    main.visitEnd();
    writer.visitEnd();
    return writer.toByteArray();
  }
}
