/*
 * Runs the updater CLI through Main.main against an IqServer started on a free port before each
 * test and stopped after it, so each test gets a new server. Server runs write CSV rows of license
 * id and group name to temp files, call Main, and compare assignments() snapshots taken before and
 * after. The offline runs write a reference policy JSON and read back the output file. One test
 * launches the CLI under script(1) so the prompts can be answered over a terminal.
 */
package com.telralix.insight.brain.ltg.updater;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.stubs.iq.IqServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The three jobs of the CLI through Main, against the policy-server stand-in started in-process
 * (silent mode: the test JVM has no terminal), and the rules the updater rests on.
 */
class MainTest
{
  /**
   * The owner id of the root organization's groups in the server data; assignments() keys are
   * "ownerId/group name", so this is their prefix for root groups.
   */
  private static final String ROOT = "ROOT_ORGANIZATION_ID";

  /**
   * The owner id of a child organization's groups in the server data.
   */
  private static final String ENGINEERING = "3f1c2a9b7d6e4c1fa0b2c3d4e5f60718";

  /**
   * JUnit makes a new directory per test and deletes it after, so CSV and policy files never leak
   * between tests.
   */
  @TempDir
  Path dir;

  private IqServer server;

  @BeforeEach
  void startServer() throws Exception {
    // Port 0 picks a free port; every argument list takes its address from server.url().
    server = IqServer.start(0);
  }

  @AfterEach
  void stopServer() {
    server.stop();
  }

  @Test
  void helpListsThePublicOptionsOnly() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // System.out is swapped to capture the help text and restored in finally, even if main throws.
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    try {
      // No arguments at all makes Main print its help.
      Main.main(new String[0]);
    }
    finally {
      System.setOut(stdout);
    }
    String help = out.toString(StandardCharsets.UTF_8);
    assertTrue(help.contains("java -jar ltg-updater-1.0.1.jar"), help);
    assertTrue(help.contains("--server"), help);
    // The offline -r option works (see the reference policy tests) but is kept out of the help.
    assertFalse(help.contains("--reference-policy"), help);
  }

  @Test
  void csvRowsRewriteTheGroupsOnTheServer() throws Exception {
    Map<String, Set<String>> before = assignments();

    // Three rows, run with the -e flag that every in-process server run here passes.
    run(csv("MIT,Copyleft", "MPL-2.0,Weak Copyleft", "GPL-3.0-only,Banned"), "-e");

    Map<String, Set<String>> after = assignments();
    // MIT moved away from Liberal, so only the other two licences stay there.
    assertEquals(Set.of("Apache-2.0", "BSD-3-Clause"), after.get(ROOT + "/Liberal"));
    assertEquals(Set.of("MIT"), after.get(ROOT + "/Copyleft"));
    // MPL-2.0 joins the licence the group already held rather than replacing it.
    assertEquals(Set.of("LGPL-2.1-only", "MPL-2.0"), after.get(ROOT + "/Weak Copyleft"));
    // The root has no Banned group: it is created with that name; the child organization declines
    // (the silent default) and keeps its assignment.
    assertEquals(Set.of("GPL-3.0-only"), after.get(ROOT + "/Banned"));
    assertEquals(before.get(ENGINEERING + "/Engineering Copyleft"), after.get(ENGINEERING + "/Engineering Copyleft"));
    // The new Banned group is created with threat level 10.
    assertEquals(10, group(ROOT, "Banned").get("threatLevel").asInt());
  }

  /**
   * The process gets a terminal (script(1)), as users run it: the changes are listed and a "n" to
   * the approval leaves the server as it was.
   */
  @Test
  void inATerminalTheChangesAreShownAndAwaitApproval() throws Exception {
    Map<String, Set<String>> before = assignments();
    // The child runs on the same Java executable as the test, falling back to "java" on the PATH
    // when the command is unknown.
    String javaCommand = ProcessHandle.current().info().command().orElse("java");
    // Paths are single-quoted because script passes the command to a shell; -e is left out so the
    // prompts are read.
    String command = String.join(" ", "'" + javaCommand + "'", "-cp", "'" + System.getProperty("java.class.path") + "'",
        Main.class.getName(), "-s", server.url(), "-u", "admin", "-p", "admin123",
        "-i", "'" + csv("MIT,Copyleft", "EPL-2.0,Weak Copyleft") + "'");
    // script gives the child a terminal: -q drops its banner, -e returns the child's exit status,
    // -c takes the command, and the typescript goes to /dev/null; stderr is merged into the
    // output.
    Process process = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The output is drained on its own thread so the child never blocks on a full pipe while the
    // test waits for it.
    Thread reader = new Thread(() -> {
      try {
        process.getInputStream().transferTo(out);
      }
      catch (IOException e) {
        // the process is gone
      }
    });
    reader.start();
    // Add the unassigned licences, review, then decline.
    process.getOutputStream().write("y\ny\nn\n".getBytes(StandardCharsets.UTF_8));
    process.getOutputStream().flush();
    // Sixty seconds at most; on a timeout the failure message shows what the CLI printed.
    assertTrue(process.waitFor(60, TimeUnit.SECONDS), out.toString(StandardCharsets.UTF_8));
    // Waits briefly for the reader to copy the last output before it is inspected.
    reader.join(5000);
    process.getOutputStream().close();

    String shown = out.toString(StandardCharsets.UTF_8);
    // Declining still ends with exit status 0.
    assertEquals(0, process.exitValue(), shown);
    assertTrue(shown.contains("'Root Organization' : 'Liberal' -> 'Copyleft'"), shown);
    assertTrue(shown.contains("New licenses added to Root Organization:"), shown);
    assertTrue(shown.contains("Approve LTG updates? [Y/n]"), shown);
    // Declining the approval leaves every assignment as it was.
    assertEquals(before, assignments());
  }

  @Test
  void referencePolicyIsRewrittenOffline() throws Exception {
    Path policy = dir.resolve("policy.json");
    // Two groups and one assignment, MIT in g1; no server is involved.
    Files.writeString(policy, "{\"name\":\"reference\",\"licenseThreatGroups\":["
        + "{\"id\":\"g1\",\"ownerId\":\"o\",\"name\":\"Liberal\",\"threatLevel\":0},"
        + "{\"id\":\"g2\",\"ownerId\":\"o\",\"name\":\"Copyleft\",\"threatLevel\":9}],"
        + "\"licenseThreatGroupLicenses\":["
        + "{\"id\":\"l1\",\"ownerId\":\"o\",\"licenseThreatGroupId\":\"g1\",\"licenseId\":\"MIT\"}]}");
    // The "out" subdirectory does not exist yet, so the run must create it.
    Path out = dir.resolve("out/updated.json");

    Main.main(new String[] {"-r", policy.toString(), "-i", csv("MIT,Copyleft", "GPL-3.0-only,Copyleft").toString(),
        "-o", out.toString()});

    JsonNode updated = new ObjectMapper().readTree(out.toFile());
    assertEquals("reference", updated.get("name").asText());
    JsonNode licenses = updated.get("licenseThreatGroupLicenses");
    // One entry added for GPL-3.0-only and the MIT entry kept, so two in all.
    assertEquals(2, licenses.size());
    // The new entry comes first, points at g2 and takes owner id "o", the owner of that group.
    assertEquals("GPL-3.0-only", licenses.get(0).get("licenseId").asText());
    assertEquals("g2", licenses.get(0).get("licenseThreatGroupId").asText());
    assertEquals("o", licenses.get(0).get("ownerId").asText());
    // The existing entry keeps its id l1 and is moved from g1 to g2.
    assertEquals("l1", licenses.get(1).get("id").asText());
    assertEquals("g2", licenses.get(1).get("licenseThreatGroupId").asText());
  }

  @Test
  void referencePolicyRefusesAnUnknownGroup() throws Exception {
    Path policy = dir.resolve("policy.json");
    // The policy has no Copyleft group and its one group has no threatLevel.
    Files.writeString(policy, "{\"licenseThreatGroups\":[{\"id\":\"g1\",\"ownerId\":\"o\",\"name\":\"Liberal\"}],"
        + "\"licenseThreatGroupLicenses\":[]}");
    Path out = dir.resolve("updated.json");

    IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Main.main(new String[] {
        "-r", policy.toString(), "-i", csv("MIT,Copyleft").toString(), "-o", out.toString()}));
    assertEquals("Unable to add license with unknown LTG, 'Copyleft'.", e.getMessage());
    // The exception comes before anything is written, so no output file exists.
    assertFalse(Files.exists(out));
  }

  @Test
  void malformedRowStopsTheRunBeforeAnyChange() throws Exception {
    Map<String, Set<String>> before = assignments();

    // A row without a group column throws before any request changes the server.
    assertThrows(RuntimeException.class, () -> run(csv("MIT,Copyleft", "Apache-2.0"), "-e"));

    assertEquals(before, assignments());
  }

  @Test
  void unknownLicenceIsLeftOut() throws Exception {
    Map<String, Set<String>> before = assignments();

    // An id the updater does not know is skipped without an exception and without changes.
    run(csv("No-Such-License,Copyleft"), "-e");

    assertEquals(before, assignments());
  }

  @Test
  void groupMissingOnTheServerWithAnUnknownNameIsRefused() throws Exception {
    Map<String, Set<String>> before = assignments();

    // Unlike Banned, which is created on the root, a missing group named Forbidden is refused.
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> run(csv("EPL-2.0,Forbidden"), "-e"));

    assertTrue(e.getMessage().endsWith("License Threat Group with name: Forbidden"), e.getMessage());
    assertEquals(before, assignments());
  }

  @Test
  void wrongPasswordIsRejectedAndChangesNothing() throws Exception {
    Map<String, Set<String>> before = assignments();

    // Wrong credentials fail the run; the message must name the server's Unauthorized reply.
    Exception e = assertThrows(Exception.class, () -> Main.main(new String[] {
        "-s", server.url(), "-u", "admin", "-p", "wrong", "-i", csv("MIT,Copyleft").toString(), "-e"}));

    // The 401 body reaches the client instead of the organizations it asked for.
    assertTrue(String.valueOf(e.getMessage()).contains("Unauthorized"), e.getMessage());
    assertEquals(before, assignments());
  }

  /**
   * The server address, fixed credentials and CSV path come first, then the caller's flags.
   */
  private void run(final Path csv, final String... flags) throws Exception {
    String[] args = {"-s", server.url(), "-u", "admin", "-p", "admin123", "-i", csv.toString()};
    String[] all = new String[args.length + flags.length];
    System.arraycopy(args, 0, all, 0, args.length);
    System.arraycopy(flags, 0, all, args.length, flags.length);
    Main.main(all);
  }

  private Path csv(final String... rows) throws Exception {
    Path csv = Files.createTempFile(dir, "update", ".csv");
    // Rows are joined with newlines and end with one, so the last row is a full line.
    Files.writeString(csv, String.join("\n", rows) + "\n");
    return csv;
  }

  /**
   * "ownerId/group name" to the licence ids assigned to that group, as the stand-in holds them.
   */
  private Map<String, Set<String>> assignments() {
    // TreeMap and TreeSet make two snapshots compare by content whatever order the server lists
    // them in, and print sorted in failure messages.
    Map<String, Set<String>> result = new TreeMap<>();
    for (JsonNode group : server.data().list("licenseThreatGroups")) {
      Set<String> licenses = new TreeSet<>();
      for (JsonNode assignment : server.data().filter("licenseThreatGroupLicenses", "licenseThreatGroupId",
          group.get("id").asText())) {
        licenses.add(assignment.get("licenseId").asText());
      }
      // Groups with no licences are still present, with an empty set.
      result.put(group.get("ownerId").asText() + "/" + group.get("name").asText(), licenses);
    }
    return result;
  }

  private JsonNode group(final String ownerId, final String name) {
    // path() yields a missing node whose text is "" for an absent field instead of a null; get(0)
    // throws when no group matches.
    return server.data().filter("licenseThreatGroups", g -> ownerId.equals(g.path("ownerId").asText())
        && name.equals(g.path("name").asText())).get(0);
  }
}
