/*
 * Exercises the policy-server settings actions through the host's runAction: showing the empty
 * form, saving with a connection check, deleting, and refusing blank fields. Each test starts a
 * fresh fixture without saving a server, so settings begin empty.
 */
package com.telralix.clm.ci.bamboo;

import com.telralix.clm.ci.bamboo.web.admin.ConfigureIqServer;
import com.telralix.stubs.bamboo.BambooHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The policy-server settings page: its actions as the descriptor's xwork module declares them.
 */
class ConfigureIqServerTest
{
  @TempDir
  Path dir;

  private PluginFixture fixture;

  @BeforeEach
  void start() throws Exception {
    fixture = new PluginFixture(dir, null);
  }

  @AfterEach
  void stop() {
    fixture.stop();
  }

  @Test
  void savesTheSettingsAndTestsTheConnection() throws Exception {
    // With nothing saved and no parameters the action returns "input", the form view.
    assertEquals("input", fixture.host.runAction("configureIqServer", java.util.Map.of()).result);

    // The URL is given with a trailing slash and stored without it, as asserted below.
    BambooHost.ActionOutcome saved = fixture.saveServer(fixture.server.url() + "/", "admin", "admin123");

    ConfigureIqServer page = (ConfigureIqServer) saved.action;
    assertEquals("success", saved.result);
    assertEquals(fixture.server.url(), page.getClmConfiguration().getServerUrl());
    assertEquals("admin", page.getUsername());
    assertTrue(page.getActionErrors().isEmpty(), page.getActionErrors().toString());
    // A successful save verifies the connection and lists the server's apps on the page.
    assertTrue(saved.page.contains("The connection to the policy server was verified."), saved.page);
    assertTrue(saved.page.contains("Sample App (sample-app)"), saved.page);

    BambooHost.ActionOutcome deleted = fixture.host.runAction("deleteIqServer", java.util.Map.of());
    assertEquals("input", deleted.result);
    // After delete no configuration remains and the action falls back to the form.
    assertNull(((ConfigureIqServer) deleted.action).getClmConfiguration());
  }

  @Test
  void refusesAMissingUrlOrPassword() throws Exception {
    BambooHost.ActionOutcome noUrl = fixture.saveServer("", "admin", "admin123");
    assertEquals("input", noUrl.result);
    assertTrue(noUrl.page.contains("Enter the URL of the policy server."), noUrl.page);

    BambooHost.ActionOutcome noPassword = fixture.saveServer(fixture.server.url(), "admin", "");
    assertEquals("input", noPassword.result);
    assertTrue(noPassword.page.contains("Enter the password."), noPassword.page);
    // A refused save stores no configuration.
    assertNull(((ConfigureIqServer) noPassword.action).getClmConfiguration());

    // Once a password is stored, a blank one keeps it.
    fixture.saveServer();
    // The blank password is accepted here only because the save just before stored one.
    BambooHost.ActionOutcome kept = fixture.saveServer(fixture.server.url(), "admin", "");
    assertEquals("success", kept.result);
    assertTrue(((ConfigureIqServer) kept.action).getActionErrors().isEmpty());
  }

  @Test
  void showsAConnectionThatFails() throws Exception {
    BambooHost.ActionOutcome wrong = fixture.saveServer(fixture.server.url(), "admin", "wrong");

    // A wrong password still saves; the failed connection shows up as action errors rendered with
    // the error class.
    assertEquals("success", wrong.result);
    assertTrue(((ConfigureIqServer) wrong.action).hasActionErrors());
    assertTrue(wrong.page.contains("class=\"error\""), wrong.page);
  }
}
