/*
 * Builds a workspace with nested archives, manifests, a module.xml and a git repository, scans it
 * through Scanner, and checks the gzipped scan file. That covers entry hashes keyed by nested
 * path, filtered manifest content, the project read from module.xml, and the git commit and
 * branch. The second test checks how module.xml format versions and unreadable module files are
 * handled.
 */
package com.telralix.insight.ci.client;

import com.telralix.insight.scan.file.Workspace;
import com.telralix.insight.scan.model.ClientScanType;
import com.telralix.insight.scan.module.model.Artifact;
import com.telralix.insight.scan.module.model.Dependency;
import com.telralix.insight.scan.module.model.Module;
import com.telralix.insight.scan.module.model.io.ModuleIoManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import static com.telralix.insight.scan.file.Workspace.classBytes;
import static com.telralix.insight.scan.file.Workspace.entries;
import static com.telralix.insight.scan.file.Workspace.items;
import static com.telralix.insight.scan.file.Workspace.readScan;
import static com.telralix.insight.scan.file.Workspace.sha1;
import static com.telralix.insight.scan.file.Workspace.tarGz;
import static com.telralix.insight.scan.file.Workspace.text;
import static com.telralix.insight.scan.file.Workspace.write;
import static com.telralix.insight.scan.file.Workspace.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A workspace scanned the way the hosts do it, through Scanner, and its scan.xml.gz read back.
 */
class ScannerTest
{
  private static final Logger log = LoggerFactory.getLogger(ScannerTest.class);

  @TempDir
  Path dir;

  /**
   * "instance-1" is later found among the scan's string elements.
   */
  private static ScanRequest request(final String scanTargets) {
    final Properties properties = new Properties();
    properties.setProperty("scanTargets", scanTargets);
    return new ScanRequest(properties, "instance-1", "build-7");
  }

  /**
   * Written with ModuleIoManager so that the file carries the formatVersion attribute the second
   * test rewrites.
   */
  private static void writeModule(final Path file, final Module module) throws IOException {
    new ModuleIoManager(log).writeModule(file.toFile(), module);
  }

  @Test
  void scansWorkspaceWithArchivesManifestsModuleAndGitMetadata() throws Exception {
    final Path ws = dir.resolve("ws");
    // Foo lands one level deep in app.jar; Bar lands two levels deep, in inner.jar inside
    // outer.zip.
    final byte[] foo = classBytes("com/acme/Foo", "name");
    final byte[] bar = classBytes("org/lib/Bar", "value");
    final byte[] appJar = zip(entries("com/acme/Foo.class", foo));
    write(ws, "lib/app.jar", appJar);
    write(ws, "lib/outer.zip", zip(entries("nested/inner.jar", zip(entries("org/lib/Bar.class", bar)))));
    // A tar.gz holding a text file and a Gradle build file; the Gradle file inside the archive
    // still gets a manifest content type.
    write(ws, "dist/bundle.tar.gz", tarGz(entries("docs/readme.txt", "hello",
        "build.gradle", "dependencies { implementation 'com.google.guava:guava:31.0-jre' }")));
    write(ws, "pom.xml", "<project><dependencies><dependency><groupId>junit</groupId><artifactId>junit</artifactId>"
        + "<version>4.13.2</version></dependency></dependencies></project>");
    write(ws, "package.json", "{\"name\":\"app\",\"dependencies\":{\"lodash\":\"4.17.21\"},\"scripts\":{\"t\":\"x\"}}");
    // The module consumes lib/app.jar as a monitored artifact and has junit as a direct
    // dependency.
    final Module module = new Module().setId("g:app:1").setIdKind("maven").setPathname(ws.toFile());
    module.addConsumedArtifact(new Artifact().setId("g:app:1").setPathname(ws.resolve("lib/app.jar").toFile()).setMonitored(true));
    module.addDependency(new Dependency().setId("junit:junit:4.13.2").setDirect(true));
    // This path matches none of the scanTargets patterns, yet the project assertions show the scan
    // reads it.
    writeModule(ws.resolve("target/sonatype-clm/module.xml"), module);
    final RevCommit commit;
    // Only pom.xml is committed, on main; the test then creates and checks out feature/scan, so
    // the branch the scan reports is that one rather than main. Signing is off so the commit does
    // not depend on signing settings in the user's git config.
    try (Git git = Git.init().setDirectory(ws.toFile()).setInitialBranch("main").call()) {
      git.add().addFilepattern("pom.xml").call();
      commit = git.commit().setMessage("first").setAuthor("t", "t@example.invalid").setSign(false).call();
      git.checkout().setCreateBranch(true).setName("feature/scan").call();
    }

    final Scanner.ScanResult result = new Scanner().scan(log, ws.toFile(),
        request("**/*.jar, **/*.zip, **/*.tar.gz, pom.xml, package.json"), dir.resolve("out").toFile(), Set.of(),
        Map.of("BUILD_ID", "7"));

    assertEquals(dir.resolve("out/scan.xml.gz").toFile(), result.clientScanResult.getScanFile());
    assertEquals(ClientScanType.SONATYPE, result.clientScanResult.getClientScanType());
    assertEquals(0, result.errorCount);
    final Element scan = readScan(dir.resolve("out/scan.xml.gz"));
    final Map<String, Element> items = items(scan);
    // Item paths join the archive path and the entry path with "/", e.g.
    // lib/outer.zip/nested/inner.jar/org/lib/Bar.class for the doubly nested class.
    assertEquals(sha1(appJar), text(items.get("lib/app.jar"), "sha1"));
    assertEquals(sha1(foo), text(items.get("lib/app.jar/com/acme/Foo.class"), "sha1"));
    assertNotNull(text(items.get("lib/app.jar/com/acme/Foo.class"), "sha1JA001"));
    assertEquals(sha1(bar), text(items.get("lib/outer.zip/nested/inner.jar/org/lib/Bar.class"), "sha1"));
    assertEquals(sha1("hello".getBytes(StandardCharsets.UTF_8)), text(items.get("dist/bundle.tar.gz/docs/readme.txt"), "sha1"));
    assertEquals("GRADLE_BUILD_FILE", text(items.get("dist/bundle.tar.gz/build.gradle"), "contentType"));
    assertEquals("MAVEN_POM_FILE", text(items.get("pom.xml"), "contentType"));
    assertTrue(text(items.get("pom.xml"), "content").contains("<name>junit</name>"));
    // Exact match: the scripts key is dropped, and name and dependencies keep their order.
    assertEquals("{\"name\":\"app\",\"dependencies\":{\"lodash\":\"4.17.21\"}}", text(items.get("package.json"), "content"));

    final Element project = (Element) scan.getElementsByTagName("project").item(0);
    assertEquals("g:app:1", text(project, "id"));
    // Ids in document order are the module id, the consumed artifact's id and then the
    // dependency's, so index 2 is junit.
    assertEquals("junit:junit:4.13.2", Workspace.texts(project, "id").get(2));
    final Element consumed = (Element) project.getElementsByTagName("item").item(0);
    assertEquals(List.of("lib/app.jar", "g:app:1", sha1(appJar)),
        List.of(text(consumed, "path"), text(consumed, "id"), text(consumed, "sha1")));

    assertEquals(List.of(commit.getName()), Workspace.texts(scan, "commitHash"));
    assertEquals(List.of("feature/scan"), Workspace.texts(scan, "branchName"));
    assertTrue(Workspace.texts(scan, "string").contains("instance-1"));
  }

  @Test
  void moduleOfAnotherFormatIsStillScannedButAnUnreadableOneFailsTheScan() throws Exception {
    final Path ws = dir.resolve("ws");
    final Path moduleXml = ws.resolve("nexus-iq/module.xml");
    writeModule(moduleXml, new Module().setId("g:old:1").setIdKind("maven"));
    // Changing formatVersion from 1.0 to 0.1 leaves the file readable; the project id must still
    // appear.
    Files.writeString(moduleXml, Files.readString(moduleXml).replace("formatVersion=\"1.0\"", "formatVersion=\"0.1\""));

    new Scanner().scan(log, ws.toFile(), request("**/*.jar"), dir.resolve("out").toFile(), Set.of(), Map.of());

    assertEquals("g:old:1", text((Element) readScan(dir.resolve("out/scan.xml.gz")).getElementsByTagName("project").item(0), "id"));

    // An unterminated module document makes scan throw IOException rather than count an error; the
    // scan writes to out2, leaving the first scan's file untouched.
    Files.writeString(moduleXml, "<module formatVersion=\"1.0\"><unknown/>");
    assertThrows(IOException.class,
        () -> new Scanner().scan(log, ws.toFile(), request("**/*.jar"), dir.resolve("out2").toFile(), Set.of(), Map.of()));
  }
}
