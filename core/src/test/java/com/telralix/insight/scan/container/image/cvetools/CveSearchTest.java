/*
 * Scans images built from `ContainerFixtures` with `CveSearch` along two routes. In the first,
 * images are pushed to one `LocalRegistry` that the whole class shares and are read through its
 * URL. In the second, docker-save tars are put in `saved/`, where a shell script written in
 * `start` hands them out the way a container runtime would. Results are reduced by `modules` to
 * sorted "source name version" strings and compared with the expected packages. The registry
 * starts before any test and is closed after all of them.
 */
package com.telralix.insight.scan.container.image.cvetools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.insight.scan.container.image.ContainerFixtures;
import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.DockerTarUtils;
import com.telralix.insight.scan.container.image.downloader.jib.JibContainerImageDownloader;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.Registry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.insight.scan.container.image.ContainerFixtures.files;
import static com.telralix.insight.scan.container.image.ContainerFixtures.layer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Images made here, pushed with skopeo to Debian's docker-registry on 127.0.0.1, or saved as
 * docker-save tars that a stand-in runtime script hands out, and scanned with CveSearch.
 */
class CveSearchTest {
  /**
   * Two dpkg records, where only zlib1g is installed; the config-files record "gone" must not show
   * up, and zlib1g is expected under its source as zlib/zlib1g.
   */
  static final String DPKG_STATUS = "Package: zlib1g\nStatus: install ok installed\nSource: zlib\nVersion: 1:1.2.13.dfsg-1\n\n"
      + "Package: gone\nStatus: deinstall ok config-files\nVersion: 1.0-1\n";
  static final String APK_INSTALLED = "C:Q1abc=\nP:musl\nV:1.2.4-r2\no:musl\n\n";
  static final String PY_METADATA = "Metadata-Version: 2.1\nName: requests\nVersion: 2.31.0\n\nbody\n";

  /**
   * One folder for the whole class, holding registry storage, saved tars, the runtime script and
   * `CveSearch`'s working files.
   */
  @TempDir
  static Path dir;
  static ContainerFixtures.LocalRegistry registry;
  static Path runtime;

  @BeforeAll
  static void start() throws Exception {
    registry = new ContainerFixtures.LocalRegistry(dir.resolve("registry"));
    // A stand-in container runtime for the local route: "image inspect REF" and "image save REF"
    // over the docker-save tars in the folder saved/, named after the reference.
    Files.createDirectories(dir.resolve("saved"));
    // The reference in `$3` becomes a file name by turning '/' and ':' into '_', so test/local:2
    // reads `saved/test_local_2.tar`. The script exits 1 unless `$1` is "image" and the file
    // exists. `inspect` succeeds with no output, and `save` prints the tar.
    runtime = Files.writeString(dir.resolve("runtime"), "#!/bin/sh\n"
        + "f=\"" + dir.resolve("saved") + "/$(echo \"$3\" | tr '/:' '__').tar\"\n"
        + "[ \"$1\" = image ] && [ -f \"$f\" ] || exit 1\n"
        + "case \"$2\" in inspect) ;; save) cat \"$f\" ;; *) exit 1 ;; esac\n");
    // Made executable so it can be started directly; this needs a POSIX file system.
    Files.setPosixFilePermissions(runtime, PosixFilePermissions.fromString("rwxr-xr-x"));
  }

  @AfterAll
  static void stop() {
    registry.close();
  }

  /**
   * The lower layer holds os-release plus dpkg, apk and rpm databases; the upper one holds a Go
   * binary and a Python dist-info. All three OS package kinds are expected under "debian:12",
   * taken from that os-release.
   */
  static List<byte[]> packagesImage() throws Exception {
    List<byte[]> layers = new ArrayList<>();
    layers.add(layer(files(
        "etc/os-release", "PRETTY_NAME=\"Debian GNU/Linux 12\"\nID=debian\nVERSION_ID=\"12\"\n",
        "var/lib/dpkg/status", DPKG_STATUS,
        "lib/apk/db/installed", APK_INSTALLED,
        "var/lib/rpm/rpmdb.sqlite", Files.readAllBytes(ContainerFixtures.rpmSqlite()))));
    layers.add(layer(files(
        "usr/local/bin/app", Files.readAllBytes(ContainerFixtures.goBinary("linux")),
        "usr/lib/python3/dist-packages/requests-2.31.0.dist-info/METADATA", PY_METADATA)));
    return layers;
  }

  static Set<String> modules(ScanResult result) {
    // A module with an empty source gives a string that starts with a space, as in " only-amd64
    // 1.0"; identical strings collapse into one.
    return result.getModules().stream()
        .map(m -> m.getSource() + " " + m.getName() + " " + m.getVersion())
        .collect(Collectors.toCollection(TreeSet::new));
  }

  /**
   * The Go stdlib module is left out because its version depends on the installed Go;
   * `assertPackages` checks it separately.
   */
  static final Set<String> EXPECTED = new TreeSet<>(List.of(
      "debian:12 zlib/zlib1g 1:1.2.13.dfsg-1",
      "debian:12 musl 1.2.4-r2",
      "debian:12 hello 2:1.2.3-4",
      "golang example.com/app (devel)",
      "golang ./dep (devel)",
      "python requests 2.31.0"));

  static void assertPackages(ScanResult result) {
    Set<String> found = modules(result);
    for (String expected : EXPECTED) {
      assertTrue(found.contains(expected), expected + " in " + found);
    }
    assertTrue(found.stream().anyMatch(m -> m.startsWith("golang stdlib 1.")), found.toString());
    // Six expected modules plus exactly one stdlib makes seven, so any extra module found fails
    // the test.
    assertEquals(EXPECTED.size() + 1, found.size(), found.toString());
  }

  CveSearch local(String ref) throws Exception {
    // Differs from the registry scans in the last three arguments: false, the runtime script path
    // and true. With these the image comes through the script and is never pulled from the
    // registry.
    return new CveSearch("http://" + registry.address, ref, null, null, dir, null, false, runtime.toString(), true);
  }

  @Test
  void scansImageFromRegistry() throws Exception {
    Path tar = ContainerFixtures.savedImage(dir.resolve("img.tar"), "test/img:1", "amd64", packagesImage(),
        List.of("PATH=/usr/bin"), Map.of("team", "blue"));
    registry.push(tar, "test/img:1");

    CveSearch search = new CveSearch("http://" + registry.address, "test/img:1", null, null, dir, null, true, null, false);
    ScanResult result = search.scanImage();

    assertEquals(ScanResult.ScanErrorCode.SCAN_ERR_NONE, result.getError());
    assertEquals(registry.address, result.getRegistry());
    assertEquals("test/img", result.getRepository());
    assertEquals("1", result.getTag());
    assertEquals(List.of("PATH=/usr/bin"), result.getEnvs());
    // History comes back newest first, with `/bin/sh -c` turned into RUN and the `#(nop)` prefix
    // dropped.
    assertEquals(List.of("ENV A=1", "RUN echo layer 1", "RUN echo layer 0"), result.getCmds());
    // Compared as instants, so any offset or precision in the result's date string passes.
    assertEquals(Instant.parse("2024-05-06T07:08:09Z"), OffsetDateTime.parse(result.getCreated()).toInstant());
    assertTrue(result.getDigest().startsWith("sha256:"));
    assertEquals(64, result.getImageID().length());
    assertTrue(result.getSize() > 0);
    assertPackages(result);
    // Labels are read with a separate downloader through `Registry.getImageInfo`, not from the
    // scan result.
    assertEquals(Map.of("team", "blue"), Registry.getImageInfo(
        new JibContainerImageDownloader("http://" + registry.address, "test/img:1", null, null, false)).getLabels());
    // The Go module's file is the path inside the image, with no leading slash.
    assertEquals("usr/local/bin/app", result.getModules().stream()
        .filter(m -> m.getName().equals("example.com/app")).findFirst().get().getFile());
  }

  @Test
  void scansEveryLayerOfImageWithoutHistory() throws Exception {
    // The config has no history at all, and every layer must still be scanned to find the same
    // seven modules.
    Path tar = ContainerFixtures.savedImage(dir.resolve("nohistory.tar"), "test/nohistory:1", "amd64", packagesImage(),
        List.of(), Map.of(), false);
    registry.push(tar, "test/nohistory:1");

    assertPackages(new CveSearch("http://" + registry.address, "test/nohistory:1", null, null, dir, null, true, null, false).scanImage());
  }

  @Test
  void scansSavedImage() throws Exception {
    // Written straight into `saved/` under the name the script derives from test/local:2, and
    // never pushed.
    Path tar = ContainerFixtures.savedImage(dir.resolve("saved/test_local_2.tar"), "test/local:2", "amd64",
        packagesImage(), List.of("PATH=/usr/bin"), Map.of());

    ScanResult result = local("test/local:2").scanImage();

    assertEquals(List.of("ENV A=1", "RUN echo layer 1", "RUN echo layer 0"), result.getCmds());
    // The expected digest is the sha256 of the config file that `manifest.json` names in this tar.
    String config = new ObjectMapper().readTree(DockerTarUtils.readTarEntry(tar, "manifest.json")).get(0).get("Config").asText();
    assertEquals("sha256:" + DockerTarUtils.sha256Hex(DockerTarUtils.readTarEntry(tar, config)), result.getDigest());
    assertPackages(result);
  }

  @Test
  void whiteoutsRemoveFilesOfLowerLayers() throws Exception {
    // The upper layer deletes `app` with `.wh.app` and hides the lower dist-packages with the
    // opaque marker, while `six`, added in that same layer, stays. So only six remains, with no Go
    // modules and no OS packages.
    List<byte[]> layers = List.of(
        layer(files(
            "usr/local/bin/app", Files.readAllBytes(ContainerFixtures.goBinary("linux")),
            "usr/lib/python3/dist-packages/requests-2.31.0.dist-info/METADATA", PY_METADATA)),
        layer(files(
            "usr/local/bin/.wh.app", "",
            "usr/lib/python3/dist-packages/.wh..wh..opq", "",
            "usr/lib/python3/dist-packages/six-1.16.0.dist-info/METADATA", "Name: six\nVersion: 1.16.0\n")));
    ContainerFixtures.savedImage(dir.resolve("saved/test_wh_1.tar"), "test/wh:1", "amd64", layers, List.of(), Map.of());

    assertEquals(Set.of("python six 1.16.0"), modules(local("test/wh:1").scanImage()));
  }

  @Test
  void manifestListChoosesLinuxAmd64() throws Exception {
    String v2 = "application/vnd.docker.distribution.manifest.v2+json";
    List<Map<String, Object>> entries = new ArrayList<>();
    // arm64 is pushed and listed first, so choosing amd64 cannot come from taking the first entry.
    for (String arch : List.of("arm64", "amd64")) {
      Path tar = ContainerFixtures.savedImage(dir.resolve("multi-" + arch + ".tar"), "test/multi:" + arch, arch,
          List.of(layer(files("var/lib/dpkg/status", "Package: only-" + arch + "\nStatus: install ok installed\nVersion: 1.0\n"))),
          List.of(), Map.of());
      registry.push(tar, "test/multi:" + arch);
      // Each entry's size and digest are computed from the exact manifest bytes the registry
      // serves for that tag.
      byte[] manifest = registry.manifest("test/multi", arch, v2);
      entries.add(Map.of("mediaType", v2, "size", manifest.length, "digest", "sha256:" + DockerTarUtils.sha256Hex(manifest),
          "platform", Map.of("architecture", arch, "os", "linux")));
    }
    String listType = "application/vnd.docker.distribution.manifest.list.v2+json";
    byte[] list = new ObjectMapper().writeValueAsBytes(Map.of("schemaVersion", 2, "mediaType", listType, "manifests", entries));
    // The list is stored under tag 1 and refers to the two per-arch manifests by digest.
    assertEquals(201, registry.putManifest("test/multi", "1", listType, list));

    ScanResult result = new CveSearch("http://" + registry.address, "test/multi:1", null, null, dir, null, true, null, false).scanImage();

    // The image has no os-release, so the source is empty and the string starts with a space.
    assertEquals(Set.of(" only-amd64 1.0"), modules(result));
  }

  @Test
  void imagePinnedByDigestIsPulledByThatDigest() throws Exception {
    Path tar = ContainerFixtures.savedImage(dir.resolve("pinned.tar"), "test/pinned:1", "amd64",
        List.of(layer(files("var/lib/dpkg/status", "Package: pinned\nStatus: install ok installed\nVersion: 1.0\n"))),
        List.of(), Map.of());
    registry.push(tar, "test/pinned:1");
    // The digest covers the bytes served for the v2 media type, which are the bytes the registry
    // stores under that digest.
    String digest = "sha256:" + DockerTarUtils.sha256Hex(
        registry.manifest("test/pinned", "1", "application/vnd.docker.distribution.manifest.v2+json"));

    ScanResult result = new CveSearch("http://" + registry.address, "test/pinned@" + digest, null, null, dir, null, true, null, false).scanImage();

    assertEquals(Set.of(" pinned 1.0"), modules(result));
  }

  @Test
  void missingImageGivesItsErrorCode() throws Exception {
    // A tar missing from `saved/` makes the script exit 1, which is reported as image not found;
    // the same name on the registry gives a registry API error.
    ContainerImageScanException local = assertThrows(ContainerImageScanException.class, () -> local("test/absent:1").scanImage());
    assertEquals(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND, local.getErrorCode());

    ContainerImageScanException remote = assertThrows(ContainerImageScanException.class, () ->
        new CveSearch("http://" + registry.address, "test/absent:1", null, null, dir, null, true, null, false).scanImage());
    assertEquals(ScanResult.ScanErrorCode.SCAN_ERR_REGISTRY_API, remote.getErrorCode());
  }
}
