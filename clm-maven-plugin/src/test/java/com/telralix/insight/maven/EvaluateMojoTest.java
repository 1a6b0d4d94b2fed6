/*
 * Builds EvaluateMojo the way Maven would inject it, setting its private fields by reflection:
 * server URL, application id, credentials, an empty reactor, a bare session and a plug-in
 * descriptor. Each test then runs execute against an IqServer and compares the
 * MojoExecutionException message. One test reseeds the server from its packaged data with an older
 * version; the other leaves the application id null.
 */
package com.telralix.insight.maven;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.stubs.iq.IqServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.DefaultMavenExecutionResult;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The evaluate goal's preconditions, with the mojo configured as Maven would and the policy-server
 * stand-in: each refusal stops the goal before anything is scanned.
 */
class EvaluateMojoTest
{
  @Test
  void refusesServerOlderThanMinimalVersion(@TempDir final Path dir) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    ObjectNode data;
    try (InputStream seed = IqServer.class.getResourceAsStream("/com/telralix/stubs/iq/iq-server-data.json")) {
      data = (ObjectNode) mapper.readTree(seed);
    }
    // One patch below 1.69.0, the lowest version the expected message names, so the version check
    // must refuse it.
    data.put("serverVersion", "1.68.9");
    Path dataFile = dir.resolve("data.json");
    mapper.writeValue(dataFile.toFile(), data);
    // try-with-resources stops the server even when the assertion fails.
    try (IqServer server = IqServer.start(0, dataFile)) {
      MojoExecutionException e = assertThrows(MojoExecutionException.class, mojo(server, "sample-app")::execute);
      assertEquals("IQ Server version 1.68.9 is not supported, version 1.69.0 or later is required.", e.getMessage());
    }
  }

  @Test
  void refusesMissingApplicationId() throws Exception {
    try (IqServer server = IqServer.start(0)) {
      // With a null application id, the message spells out "null" as the ID.
      MojoExecutionException e = assertThrows(MojoExecutionException.class, mojo(server, null)::execute);
      assertEquals("Could not find or create an application with ID null. Please check your application ID and permissions.",
          e.getMessage());
    }
  }

  private static EvaluateMojo mojo(final IqServer server, final String applicationId) throws Exception {
    EvaluateMojo mojo = new EvaluateMojo();
    set(mojo, EvaluateMojo.class, "serverUrl", server.url());
    set(mojo, EvaluateMojo.class, "applicationId", applicationId);
    set(mojo, EvaluateMojo.class, "username", "admin");
    set(mojo, EvaluateMojo.class, "password", "admin123");
    set(mojo, EvaluateMojo.class, "reactorProjects", List.of());
    // The stage is set through the mojo's setter rather than by reflection.
    mojo.setStage("build");
    set(mojo, AbstractClmScanMojo.class, "mvnSession",
        new MavenSession(null, null, new DefaultMavenExecutionRequest(), new DefaultMavenExecutionResult()));
    PluginDescriptor plugin = new PluginDescriptor();
    // Any version works here; the descriptor only has to answer getPluginVersion.
    plugin.setVersion("1.0.1");
    set(mojo, AbstractClmScanMojo.class, "pluginDescriptor", plugin);
    return mojo;
  }

  private static void set(final Object target, final Class<?> type, final String name, final Object value) throws Exception {
    // getDeclaredField sees only fields declared by that exact class, so callers pass
    // AbstractClmScanMojo for the inherited mvnSession and pluginDescriptor; setAccessible lets
    // the private fields be written.
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }
}
