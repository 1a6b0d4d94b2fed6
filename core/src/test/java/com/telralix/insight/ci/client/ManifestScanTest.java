/*
 * Copies the manifests resource tree into a workspace under "manifests/", scans that directory
 * with proprietary package and regex settings, and returns the items keyed by path with the
 * "manifests/" part removed. The table test checks every EXPECTED row for its content type, a
 * fragment the content keeps and a fragment it drops. The other tests write single files straight
 * into the workspace to cover malformed input, bower versions, and manifests left without content.
 * The scan helper also stores the error count and the scan type in fields, which the tests read
 * after the call.
 */
package com.telralix.insight.ci.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import static com.telralix.insight.scan.file.Workspace.items;
import static com.telralix.insight.scan.file.Workspace.readScan;
import static com.telralix.insight.scan.file.Workspace.text;
import static com.telralix.insight.scan.file.Workspace.write;
import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The manifests of each ecosystem found in a workspace scan, recorded with their content type and
 * content filtered of what may not be sent (proprietary names, version ranges, the files' other
 * parts). The workspace is src/test/resources/manifests; com.acme and acme names are proprietary.
 */
class ManifestScanTest
{
  private static final Logger log = LoggerFactory.getLogger(ManifestScanTest.class);

  /** Path, content type, a part the content keeps, a part it drops. */
  private static final String[][] EXPECTED = {
      { "alpine.txt", "ALPINE_FILE", "musl-1.2.4-r2", "acme-lib" },
      { "bower.json", "BOWER_FILE", "\"jquery\": \"3.6.0\"", "lodash" },
      { "Cargo.lock", "CARGO", "name = \"serde\"", "acme-core" },
      { "clair-scanner-output.json", "CLAIR_SCANNER", "openssl", "acme-tool" },
      { "Podfile.lock", "COCOA_PODS", "  - Alamofire (5.4.0)", "AcmeKit" },
      { "conanfile.txt", "CONAN_FILE", "openssl/1.1.1k@conan/stable", "cmake" },
      { "py/conanfile.py", "CONAN_FILE", "[build_requires]\ncmake/3.20.0\nninja/1.10.2", "acme/2.0" },
      { "py/conanfile.py", "CONAN_FILE", "fmt/8.0.1\nboost/1.80.0\n", null },
      { "conda.txt", "CONDA_FILE", "numpy=1.21.2\npandas=1.3.3", "acme" },
      { "conda-explicit/conda.txt", "CONDA_FILE", "scikit-learn=1.0", "@EXPLICIT" },
      { "cran-installed.packages", "CRAN_PACKAGES_FILE", "\"ggplot2\"\t\"3.3.5\"", "LibPath" },
      { "debian-packages.txt", "DEBIAN_FILE", "libc6", "acme-tools" },
      { "drupal-components.csv", "DRUPAL_FILE", "Views (views),7.x-3.1", "Acme" },
      { "go.sum", "GO_MODULE", "github.com/pkg/errors v0.9.1\ngolang.org/x/text v0.3.7", "h1:" },
      { "dep/Gopkg.lock", "GO_MODULE", "github.com/pkg/errors v0.8.1\ngithub.com/x/y deadbeef", "digest" },
      { "package.json", "JAVASCRIPT_PACKAGE_JSON", "\"lodash\":\"^4.17.21\"", "scripts" },
      { "lock/package-lock.json", "NPM_FILE", "{\"lodash\":{\"version\":\"4.17.21\"}}", "integrity" },
      { "yarn/yarn.lock", "NPM_FILE", "{\"lodash\":{\"version\":\"4.17.21\"}}", "resolved" },
      { "pnpm/pnpm-lock.yaml", "NPM_FILE", "{\"lodash\":{\"version\":\"4.17.21\"}}", "specifiers" },
      { "pom.xml", "MAVEN_POM_FILE", "<name>junit</name>", "com.acme" },
      { "build.gradle", "GRADLE_BUILD_FILE", "<version>31.0-jre</version>", "junit" },
      { "composer.lock", "PHP_COMPOSER", "monolog/monolog", "acme/tool" },
      { "requirements.txt", "PYTHON_REQUIREMENTS", "requests==2.26.0\nflask[async]==2.0.1", "acme-internal" },
      { "Gemfile.lock", "RUBY_GEMS", "GEM\n  specs:\n    rack (2.2.3)\n    rails (6.1.4)\n", "PLATFORMS" },
      { "yum-packages.txt", "YUM_PACKAGE_FILE", "bash.x86_64", "acme-agent" },
      { "packages.config", "NUGET_PACKAGES_CONFIG_FILE", "<package id=\"Newtonsoft.Json\" version=\"13.0.1\"/>", "Acme.Core" },
      { "Package.resolved", "SWIFT_PACKAGE_FILE", "github.com/Alamofire/Alamofire", "AcmeKit" },
      { "app.csproj", "NUGET_CSPROJ_FILE", "<name>MSXML2</name>", "Floating" },
      { "bom.xml", "SBOM", "cyclonedx.org/schema/bom/1.4", null },
  };

  /**
   * The malformed, bower and switched-off tests write into dir/ws without calling workspace(), so
   * their scans see only the files they write.
   */
  @TempDir
  Path dir;

  /**
   * Copies every regular file of the resource directory to ws/manifests/<relative path>. The
   * resource must resolve to a directory path for Paths.get and Files.walk to work.
   */
  private Path workspace() throws Exception {
    final Path source = Paths.get(ManifestScanTest.class.getResource("/manifests").toURI());
    final Path ws = dir.resolve("ws");
    try (Stream<Path> files = Files.walk(source)) {
      // The stream is turned into an Iterable with a method reference so a plain for loop can call
      // write, which throws checked exceptions that a forEach lambda could not. Backslashes are
      // replaced so that a Windows path such as py\conanfile.py becomes manifests/py/conanfile.py.
      for (final Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        write(ws, "manifests/" + source.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
      }
    }
    return ws;
  }

  /**
   * Extra properties come as key/value pairs. Output always goes to dir/out, so each test runs one
   * scan.
   */
  private Map<String, Element> scan(final Path ws, final Set<String> licensedFeatures, final String... extraProperties)
      throws Exception
  {
    final Properties properties = new Properties();
    properties.setProperty("scanTargets", "manifests");
    properties.setProperty("proprietaryPackages", "com.acme");
    // Three patterns joined by ":::". ^acme.* catches names such as acme-lib, .*Acme.* catches
    // AcmeKit, and ^"acme" catches a quoted acme name.
    properties.setProperty("proprietaryRegexes", "^acme.*:::.*Acme.*:::^\"acme\"");
    for (int i = 0; i < extraProperties.length; i += 2) {
      properties.setProperty(extraProperties[i], extraProperties[i + 1]);
    }
    final Scanner.ScanResult result = new Scanner().scan(log, ws.toFile(), new ScanRequest(properties, "i", "b"),
        dir.resolve("out").toFile(), licensedFeatures, Map.of());
    errorCount = result.errorCount;
    thirdParty = result.clientScanResult.getClientScanType().name();
    final Map<String, Element> items = new LinkedHashMap<>();
    // A LinkedHashMap keeps the scan's order; "manifests/py/conanfile.py" is stored as
    // "py/conanfile.py".
    items(readScan(dir.resolve("out/scan.xml.gz"))).forEach((path, item) -> items.put(path.replace("manifests/", ""), item));
    return items;
  }

  /**
   * Filled in by scan so that tests can assert on it after reading items.
   */
  private int errorCount;

  /**
   * Name of the scan type from the latest scan. With no licensed features it is
   * SONATYPE_THIRD_PARTY; it is SONATYPE in the switched-off test.
   */
  private String thirdParty;

  @Test
  void everyEcosystemIsRecordedWithItsTypeAndFilteredContent() throws Exception {
    final Map<String, Element> items = scan(workspace(), Set.of());

    // assertAll runs every row and reports all failures together instead of stopping at the first.
    // A row with a null drop fragment checks only the kept fragment; py/conanfile.py has two rows,
    // one for each kept fragment.
    assertAll(Stream.of(EXPECTED).map(expected -> () -> {
      final Element item = items.get(expected[0]);
      final String content = text(item, "content");
      assertEquals(expected[1], text(item, "contentType"), expected[0]);
      assertTrue(content.contains(expected[2]), expected[0] + ": " + content);
      if (expected[3] != null) {
        assertFalse(content.contains(expected[3]), expected[0] + ": " + content);
      }
    }));
    assertEquals(0, errorCount);
    assertEquals("SONATYPE_THIRD_PARTY", thirdParty);
  }

  @Test
  void malformedManifestIsAnErrorOfThatFileOnly() throws Exception {
    final Path ws = dir.resolve("ws");
    // Three truncated inputs: an unclosed JSON array, an unfinished XML attribute and an unclosed
    // Gradle brace. Next to them is one valid requirements.txt.
    write(ws, "manifests/composer.lock", "{\"packages\": [");
    write(ws, "manifests/packages.config", "<packages><package id=");
    write(ws, "manifests/build.gradle", "dependencies { implementation 'a:b:1' ");
    write(ws, "manifests/requirements.txt", "requests==2.26.0\n");

    final Map<String, Element> items = scan(ws, Set.of());

    // One error for each broken file; each of them gets hasError and no content, while the valid
    // file still gets its content.
    assertEquals(3, errorCount);
    for (final String path : new String[] { "composer.lock", "packages.config", "build.gradle" }) {
      assertEquals("true", text(items.get(path), "hasError"), path);
      assertNull(text(items.get(path), "content"), path);
    }
    // Content is exactly the requirement line, with the trailing newline of the written file gone.
    assertEquals("requests==2.26.0", text(items.get("requirements.txt"), "content"));
  }

  @Test
  void bowerVersionKeepsAnEqualsSignAfterItsStart() throws Exception {
    final Path ws = dir.resolve("ws");
    // widget's version is a URL with an equals sign inside it ("?ref=1.2"); jquery's version
    // begins with one ("=3.6.0"). Both must come through unchanged.
    write(ws, "manifests/bower.json",
        "{\"dependencies\":{\"widget\":\"https://example.com/widget.tar.gz?ref=1.2\",\"jquery\":\"=3.6.0\"}}");

    final String content = text(scan(ws, Set.of()).get("bower.json"), "content");

    assertTrue(content.contains("\"widget\": \"https://example.com/widget.tar.gz?ref=1.2\""), content);
    assertTrue(content.contains("\"jquery\": \"=3.6.0\""), content);
  }

  @Test
  void switchedOffOrUnlicensedManifestsAreScannedWithoutContent() throws Exception {
    final Path ws = dir.resolve("ws");
    write(ws, "manifests/plan.tfplan", "{\"format_version\":\"1.0\",\"resource_changes\":[]}");
    write(ws, "manifests/bower.json", "{\"dependencies\":{\"jquery\":\"3.6.0\"}}");

    // Licensed features hold only "firewall", and bower scanning is switched off by property.
    final Map<String, Element> items = scan(ws, Set.of("firewall"), "bowerScanningEnabled", "false");

    // Neither file gets a content type, yet the tfplan item is still recorded with its sha1.
    assertNull(text(items.get("plan.tfplan"), "contentType"));
    assertNull(text(items.get("bower.json"), "contentType"));
    assertEquals("SONATYPE", thirdParty);
    assertNotNull(text(items.get("plan.tfplan"), "sha1"));
  }
}
