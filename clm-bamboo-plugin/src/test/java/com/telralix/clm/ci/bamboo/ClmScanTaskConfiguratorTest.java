/*
 * Drives the scan task's settings form through the fixture's host against a running policy server
 * that offers a sample app, an Engineering organization and a release stage. Each test gets a
 * fresh fixture with its server settings saved first, so the configurator can fetch the server's
 * lists, and the fixture is stopped afterwards. The tests check a valid save, ids the server
 * rejects, and how the edit page labels saved ids the server no longer lists or cannot be reached
 * to confirm.
 */
package com.telralix.clm.ci.bamboo;

import com.atlassian.bamboo.task.AbstractTaskConfigurator;
import com.atlassian.bamboo.task.TaskDefinition;
import com.telralix.stubs.bamboo.BambooHost;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The scan task's settings form, filled as the Bamboo stand-in fills it.
 */
class ClmScanTaskConfiguratorTest
{
  /**
   * host.create builds the configurator from this class name, so the edit test can call
   * populateContextForEdit on it directly, without a form post.
   */
  private static final String CONFIGURATOR =
      "com.telralix.clm.ci.bamboo.task.configuration.internal.ClmScanTaskConfigurator";

  @TempDir
  Path dir;

  private PluginFixture fixture;

  @BeforeEach
  void start() throws Exception {
    // A null version keeps the server's default; ClmScanTaskTest passes explicit versions such as
    // 1.68.0.
    fixture = new PluginFixture(dir, null);
    // The configurator needs saved server settings to load the app, organization and stage lists
    // it checks the form against.
    fixture.saveServer();
  }

  @AfterEach
  void stop() {
    fixture.stop();
  }

  @Test
  void listsTheServersChoicesAndSavesTheTask() throws Exception {
    Map<String, String[]> form = PluginFixture.form(PluginFixture.APP, PluginFixture.ENGINEERING,
        "clmScanTargets", "**/*.jar", "javaAnalysisEnable", "true");
    // The form posts one id per field type; the type chosen picks it.
    form.put("clmStageType", new String[] { "specified" });
    // With "specified" chosen the second value is kept, so the saved id is the variable text
    // itself.
    form.put("clmStageTypeId", new String[] { "build", "${bamboo.stage}" });

    BambooHost.TaskForm task = fixture.host.configureTask("clm-scan-task", "Evaluate", form);

    // The context maps are keyed by id; an app's label adds its organization's name in
    // parentheses.
    assertEquals("Sample App (org: Engineering)", ((Map<?, ?>) task.context.get("clmApps")).get(PluginFixture.APP));
    assertEquals("Engineering", ((Map<?, ?>) task.context.get("clmOrgs")).get(PluginFixture.ENGINEERING));
    assertEquals("Stage Release", ((Map<?, ?>) task.context.get("clmStages")).get("stage-release"));
    assertTrue(task.page.contains("<option value=\"sample-app\">Sample App (org: Engineering)</option>"), task.page);
    // The error map is the failure message, so a failing run shows which field was refused.
    assertFalse(task.errors.hasAnyErrors(), task.errors.getErrors().toString());

    TaskDefinition saved = task.taskDefinition;
    assertEquals("com.telralix.clm.ci.bamboo:clm-scan-task", saved.getPluginKey());
    assertEquals(PluginFixture.APP, saved.getConfiguration().get("clmAppId"));
    // The stage id is stored exactly as typed, with no variable expansion.
    assertEquals("${bamboo.stage}", saved.getConfiguration().get("clmStageTypeId"));
    assertEquals("**/*.jar", saved.getConfiguration().get("clmScanTargets"));
    assertEquals("true", saved.getConfiguration().get("javaAnalysisEnable"));
    // The view page shows each choice as its name followed by its id in parentheses.
    assertTrue(task.view.contains("Sample App (sample-app)"), task.view);
    assertTrue(task.view.contains("Engineering (" + PluginFixture.ENGINEERING + ")"), task.view);
  }

  @Test
  void refusesAnApplicationOrOrganizationTheServerLacks() throws Exception {
    BambooHost.TaskForm task = fixture.host.configureTask("clm-scan-task", "Evaluate",
        PluginFixture.form("no-such-app", "no-such-org"));

    // A refused form produces no task definition.
    assertNull(task.taskDefinition);
    assertEquals("The policy server has no application with this ID.", task.errors.getErrors().get("clmAppId"));
    assertEquals("The policy server has no organization with this ID.", task.errors.getErrors().get("clmOrgId"));
  }

  @Test
  void labelsSavedIdsTheServerNoLongerHasOrCannotGive() throws Exception {
    TaskDefinition saved = new TaskDefinition(7, "com.telralix.clm.ci.bamboo:clm-scan-task", "Evaluate",
        Map.of("clmAppId", "gone-app", "clmOrgId", "gone-org", "clmStageTypeId", "gone-stage"));

    Map<String, Object> edit = new HashMap<>();
    ((AbstractTaskConfigurator) fixture.host.create(CONFIGURATOR)).populateContextForEdit(edit, saved);
    // Ids the server lacks stay in the lists with an explanatory label, so the saved choice is
    // still shown.
    assertEquals("gone-app (removed from the policy server)", ((Map<?, ?>) edit.get("clmApps")).get("gone-app"));
    assertEquals("gone-org (removed from the policy server)", ((Map<?, ?>) edit.get("clmOrgs")).get("gone-org"));
    assertEquals("gone-stage (not a stage licensed on the policy server)",
        ((Map<?, ?>) edit.get("clmStages")).get("gone-stage"));
    // Unknown ids alone do not set configError while the server answers.
    assertNull(edit.get("configError"));

    // With the server stopped, the same edit call can no longer look the ids up.
    fixture.server.stop();
    Map<String, Object> offline = new HashMap<>();
    ((AbstractTaskConfigurator) fixture.host.create(CONFIGURATOR)).populateContextForEdit(offline, saved);
    // Offline, the app map holds only the saved id, labelled as unknown, and configError is then
    // set.
    assertEquals(Map.of("gone-app", "gone-app (unknown: the policy server cannot be reached)"), offline.get("clmApps"));
    assertEquals("gone-org (unknown: the policy server cannot be reached)",
        ((Map<?, ?>) offline.get("clmOrgs")).get("gone-org"));
    assertNotNull(offline.get("configError"));
  }
}
