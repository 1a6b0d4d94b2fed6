/*
 * Pushes one two-layer image into a local registry once for the whole class, then each test scans
 * a container: target through Scanner and reads back the single item written to scan.xml.gz. The
 * registry is opened in the @BeforeAll method and closed in the @AfterAll method, so every test
 * shares it and the image. The scan helper keeps the ScanResult in a field, so a test can check
 * the error count and scan type after it has read the item.
 */
package com.telralix.insight.ci.client;

import com.telralix.insight.scan.container.image.ContainerFixtures;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import static com.telralix.insight.scan.container.image.ContainerFixtures.files;
import static com.telralix.insight.scan.container.image.ContainerFixtures.layer;
import static com.telralix.insight.scan.file.Workspace.items;
import static com.telralix.insight.scan.file.Workspace.readScan;
import static com.telralix.insight.scan.file.Workspace.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A container: scan target, scanned through Scanner: the image (made here and pushed to Debian's
 * docker-registry on 127.0.0.1) is scanned by the built-in image scanner, or by the NeuVector route
 * run through the stand-in runtime stubs/neuvector/nv-runtime, and its modules are recorded as the
 * target's content.
 */
class ContainerScanTest
{
  private static final Logger log = LoggerFactory.getLogger(ContainerScanTest.class);

  @TempDir
  static Path dir;

  /**
   * Shared by all tests; its address is the host part of every container: target URI built below.
   */
  private static ContainerFixtures.LocalRegistry registry;

  @BeforeAll
  static void pushImage() throws Exception {
    registry = new ContainerFixtures.LocalRegistry(dir.resolve("registry"));
    // The first layer pairs an os-release naming debian 12 with a dpkg status listing zlib1g,
    // which the first test expects to see as source "debian:12". The second layer adds a Go
    // binary, expected to show up as the module example.com/app.
    final Path tar = ContainerFixtures.savedImage(dir.resolve("app.tar"), "test/app:1", "amd64", List.of(
        layer(files("etc/os-release", "ID=debian\nVERSION_ID=\"12\"\n",
            "var/lib/dpkg/status", "Package: zlib1g\nStatus: install ok installed\nVersion: 1:1.2.13.dfsg-1\n")),
        layer(files("usr/local/bin/app", Files.readAllBytes(ContainerFixtures.goBinary("linux"))))),
        List.of(), Map.of());
    // The third test pushes this same tar again under a second repository name.
    registry.push(tar, "test/app:1");
  }

  @AfterAll
  static void stop() {
    registry.close();
  }

  /**
   * Set by every call to scan, so after that call it holds the result of the latest scan.
   */
  private Scanner.ScanResult result;

  /**
   * Properties come as key/value pairs, e.g. ("containerScannerMode", "NEUVECTOR") sets one
   * property; an odd count fails at properties[i + 1].
   */
  private Element scan(final String target, final Map<String, String> envVars, final String... properties)
      throws Exception
  {
    final Properties props = new Properties();
    props.setProperty("scanTargets", target);
    for (int i = 0; i < properties.length; i += 2) {
      props.setProperty(properties[i], properties[i + 1]);
    }
    // A fresh output directory for each call, so one scan's scan.xml.gz never overwrites
    // another's.
    final Path out = Files.createTempDirectory(dir, "out");
    result = new Scanner().scan(log, dir.toFile(), new ScanRequest(props, "i", "b"), out.toFile(), Set.of(), envVars);
    final Map<String, Element> items = items(readScan(out.resolve("scan.xml.gz")));
    // A container target must yield exactly one item; on failure the message lists the paths that
    // were found.
    assertEquals(1, items.size(), items.keySet().toString());
    return items.values().iterator().next();
  }

  @Test
  void containerTargetRecordsTheImageModules() throws Exception {
    // The target is the scheme prefix "container:" followed by the registry URL, repository and
    // tag.
    final Element item = scan("container:http://" + registry.address + "/test/app:1", Map.of());

    assertEquals("CONTAINER_URI_SONATYPE", text(item, "contentType"));
    final String content = text(item, "content");
    // The built-in scanner writes compact JSON with no space after the colon; the NeuVector route
    // checked below writes "name": "zlib1g" with a space.
    assertTrue(content.contains("\"name\":\"zlib1g\",\"version\":\"1:1.2.13.dfsg-1\",\"source\":\"debian:12\""), content);
    assertTrue(content.contains("\"name\":\"example.com/app\""), content);
    assertEquals("SONATYPE_THIRD_PARTY", result.clientScanResult.getClientScanType().name());
    assertEquals(0, result.errorCount);
  }

  @Test
  void neuVectorRouteRunsTheConfiguredRuntime() throws Exception {
    // Resolved against the working directory, one level up, and normalized, so the environment
    // variable gets an absolute path.
    final String runtime = Paths.get("../stubs/neuvector/nv-runtime").toAbsolutePath().normalize().toString();
    final Element item = scan("container:http://" + registry.address + "/test/app:1",
        Map.of("NEXUS_CONTAINER_SCANNING_RUNTIME", runtime,
            "NEXUS_CONTAINER_SCANNING_REGISTRY_URL", "",
            "NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS", "true"),
        "containerScannerMode", "NEUVECTOR");

    // The NeuVector route records CONTAINER_URI, not the CONTAINER_URI_SONATYPE of the built-in
    // scanner.
    assertEquals("CONTAINER_URI", text(item, "contentType"));
    final String content = text(item, "content");
    assertTrue(content.contains("\"name\": \"zlib1g\""), content);
    // Go modules are not OS components, so the setting filters them out.
    assertFalse(content.contains("example.com/app"), content);
  }

  @Test
  void plainHttpRegistryStaysPlainWhenTheImagePathHoldsHttps() throws Exception {
    registry.push(dir.resolve("app.tar"), "httpsmirror/app:1");
    final Element item = scan("container:http://" + registry.address + "/httpsmirror/app:1", Map.of());

    assertEquals(0, result.errorCount);
    assertTrue(text(item, "content").contains("\"name\":\"zlib1g\""), text(item, "content"));
  }

  @Test
  void missingImageIsCountedAsAnError() throws Exception {
    // An absent image still yields one item, but with no content, and the failure is counted in
    // errorCount rather than thrown.
    final Element item = scan("container:http://" + registry.address + "/test/absent:1", Map.of());

    assertNull(text(item, "content"));
    assertEquals(1, result.errorCount);
  }
}
