/*
 * Builds the inputs that the container scan tests need, by running Debian's tools and by writing
 * archives in memory. `run` starts a process, reads its merged output and throws if it fails.
 * `goBinary` and `rpmSqlite` build once into `WORK` and return the cached file on later calls, and
 * they are synchronized so parallel tests never build at the same time. `files` and `layer` turn
 * path/content pairs into layer tars, which `savedImage` wraps into a docker-save tar.
 * `LocalRegistry` starts a registry, receives those tars through skopeo and reads or writes raw
 * manifests; each instance must be closed to stop its process.
 */
package com.telralix.insight.scan.container.image;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Test fixtures built on the spot with Debian's tools: Go binaries (golang-go), an rpm database
 * (rpmbuild, rpm), hand-made images in docker-save form, and a registry (docker-registry) on
 * 127.0.0.1 that skopeo pushes them to.
 */
public final class ContainerFixtures {
  /**
   * Made absolute so that it still points to the same folder when `run` starts a process in
   * another directory; outputs cached here stay across test runs until the folder is deleted.
   */
  static final Path WORK = Paths.get("target", "container-fixtures").toAbsolutePath();

  private ContainerFixtures() {
  }

  public static String run(Path dir, Map<String, String> env, String... cmd) throws Exception {
    // Stderr is merged into stdout, so a single stream has to be drained and the error text ends
    // up in the exception message.
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
    // These entries are added on top of the inherited environment and replace any variable of the
    // same name.
    pb.environment().putAll(env);
    Process p = pb.start();
    // `readAllBytes` blocks until the process closes its output, so the five-minute wait below
    // only starts after that.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // If the wait times out, `||` stops before `exitValue`, which would throw on a process that is
    // still running.
    if (!p.waitFor(5, TimeUnit.MINUTES) || p.exitValue() != 0) {
      throw new IOException(String.join(" ", cmd) + " failed: " + out);
    }
    return out;
  }

  /**
   * A Go program, module example.com/app, whose dependency example.com/dep is replaced by the local
   * directory ./dep; built for linux or windows on amd64.
   */
  public static synchronized Path goBinary(String goos) throws Exception {
    // Output is `app-linux` or `app-windows.exe`; an existing file is returned as is, so the
    // source below is written and built at most once per `WORK` folder.
    Path src = WORK.resolve("gosrc");
    Path out = WORK.resolve("app-" + goos + (goos.equals("windows") ? ".exe" : ""));
    if (Files.exists(out)) {
      return out;
    }
    Files.createDirectories(src.resolve("dep"));
    // The `replace` to `./dep` makes the binary's build info record `example.com/dep` v0.1.0
    // replaced by `./dep` at `(devel)`, which is what `GolangTest` checks.
    Files.writeString(src.resolve("go.mod"), "module example.com/app\n\ngo 1.19\n\n"
        + "require example.com/dep v0.1.0\n\nreplace example.com/dep => ./dep\n");
    Files.writeString(src.resolve("main.go"), "package main\n\nimport \"example.com/dep\"\n\n"
        + "func main() { println(dep.Hello()) }\n");
    Files.writeString(src.resolve("dep/go.mod"), "module example.com/dep\n\ngo 1.19\n");
    Files.writeString(src.resolve("dep/dep.go"), "package dep\n\nfunc Hello() string { return \"hello\" }\n");
    Map<String, String> env = new HashMap<>();
    env.put("GOOS", goos);
    env.put("GOARCH", "amd64");
    // No cgo and no module proxy, so cross-building for windows needs no C toolchain and no
    // network; this works because the only dependency is the local `./dep`.
    env.put("CGO_ENABLED", "0");
    env.put("GOFLAGS", "-mod=mod");
    env.put("GOPROXY", "off");
    // Build cache and module path are kept under `WORK`, so nothing is written to the user's home
    // folders.
    env.put("GOCACHE", WORK.resolve("gocache").toString());
    env.put("GOPATH", WORK.resolve("gopath").toString());
    // `-s -w` strips the symbol and debug tables, but the embedded build info stays, so readers
    // must find it without symbols.
    run(src, env, "go", "build", "-ldflags=-s -w", "-o", out.toString(), ".");
    return out;
  }

  /**
   * An rpm database in SQLite form (rpmdb.sqlite) holding the one package hello-2:1.2.3-4.noarch.
   */
  public static synchronized Path rpmSqlite() throws Exception {
    Path dir = WORK.resolve("rpm");
    // The returned path is also the cache test: once the database exists, no rpm tool runs again.
    Path db = dir.resolve("db/rpmdb.sqlite");
    if (Files.exists(db)) {
      return db;
    }
    Files.createDirectories(dir.resolve("top/SPECS"));
    Files.writeString(dir.resolve("top/SPECS/hello.spec"), "Name: hello\nVersion: 1.2.3\nRelease: 4\nEpoch: 2\n"
        + "Summary: test package\nLicense: MIT\nBuildArch: noarch\n%description\ntest package\n%files\n");
    // An empty map leaves the inherited environment unchanged.
    Map<String, String> env = Map.of();
    run(dir, env, "rpmbuild", "-bb", "--define", "_topdir " + dir.resolve("top"), "top/SPECS/hello.spec");
    // The database is created first and then filled with `--justdb`, which records the package
    // without unpacking anything; `--nodeps` and `--noscripts` skip dependency checks and
    // scriptlets.
    run(dir, env, "rpm", "--dbpath", dir.resolve("db").toString(), "--initdb");
    run(dir, env, "rpm", "--dbpath", dir.resolve("db").toString(), "-i", "--justdb", "--nodeps", "--noscripts",
        dir.resolve("top/RPMS/noarch/hello-1.2.3-4.noarch.rpm").toString());
    return db;
  }

  /**
   * An uncompressed layer tar of the given files (path to content). A path ending in "/" is a
   * directory.
   */
  public static byte[] layer(Map<String, byte[]> files) throws IOException {
    // Entries are written in the map's iteration order, which `files` keeps as given, so a layer's
    // tar bytes and its sha256 follow from the arguments.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(bos)) {
      // Names longer than 100 bytes are written as PAX extended headers, because the default mode
      // of commons-compress would throw.
      tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
      for (Map.Entry<String, byte[]> f : files.entrySet()) {
        TarArchiveEntry e = new TarArchiveEntry(f.getKey());
        // Size and mode must be set before `putArchiveEntry` writes the header; a directory entry
        // keeps size 0 and the default mode and gets no content.
        if (!f.getKey().endsWith("/")) {
          e.setSize(f.getValue().length);
          e.setMode(0755);
        }
        tar.putArchiveEntry(e);
        if (!f.getKey().endsWith("/")) {
          tar.write(f.getValue());
        }
        tar.closeArchiveEntry();
      }
    }
    return bos.toByteArray();
  }

  /**
   * Writes a docker-save tar of an image made of the given layers (lowest first), with one RUN
   * history entry per layer plus an empty ENV entry, and the given env and labels.
   */
  public static Path savedImage(Path out, String repoTag, String arch, List<byte[]> layers,
                                List<String> env, Map<String, String> labels) throws Exception {
    // History is included by default.
    return savedImage(out, repoTag, arch, layers, env, labels, true);
  }

  /**
   * The same, with a config that has no history when withHistory is false.
   */
  public static Path savedImage(Path out, String repoTag, String arch, List<byte[]> layers,
                                List<String> env, Map<String, String> labels, boolean withHistory) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    List<String> diffIds = new ArrayList<>();
    List<Map<String, Object>> history = new ArrayList<>();
    List<String> layerNames = new ArrayList<>();
    for (int i = 0; i < layers.size(); i++) {
      // The digest of the uncompressed tar serves both as the config's diff_id and as the
      // `<hex>/layer.tar` name inside the saved tar.
      String digest = DockerTarUtils.sha256Hex(layers.get(i));
      diffIds.add("sha256:" + digest);
      layerNames.add(digest + "/layer.tar");
      history.add(Map.of("created_by", "/bin/sh -c echo layer " + i));
    }
    // History ends up with one entry more than there are layers: two layers give "echo layer 0",
    // "echo layer 1" and then this empty ENV entry, which scanners read back newest first as ENV
    // A=1, RUN echo layer 1, RUN echo layer 0.
    history.add(Map.of("created_by", "/bin/sh -c #(nop)  ENV A=1", "empty_layer", true));
    // Insertion order keeps the config's top-level keys in a fixed order in the bytes that get
    // hashed for its name.
    Map<String, Object> config = new LinkedHashMap<>();
    config.put("architecture", arch);
    config.put("os", "linux");
    config.put("created", "2024-05-06T07:08:09Z");
    config.put("config", Map.of("Env", env, "Labels", labels));
    config.put("rootfs", Map.of("type", "layers", "diff_ids", diffIds));
    if (withHistory) {
      config.put("history", history);
    }
    byte[] configBytes = mapper.writeValueAsBytes(config);
    // The config is named by the sha256 of its own bytes plus `.json`, and `manifest.json` refers
    // to it by that name, so a reader can check the digest.
    String configName = DockerTarUtils.sha256Hex(configBytes) + ".json";
    // A one-element array of Config, RepoTags and Layers, with layers listed in the same order as
    // diff_ids.
    byte[] manifest = mapper.writeValueAsBytes(List.of(Map.of("Config", configName,
        "RepoTags", List.of(repoTag), "Layers", layerNames)));

    Files.createDirectories(out.getParent());
    try (OutputStream os = Files.newOutputStream(out); TarArchiveOutputStream tar = new TarArchiveOutputStream(os)) {
      tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
      // The manifest comes first, then the config, then the layers from lowest to highest.
      put(tar, "manifest.json", manifest);
      put(tar, configName, configBytes);
      for (int i = 0; i < layers.size(); i++) {
        put(tar, layerNames.get(i), layers.get(i));
      }
    }
    return out;
  }

  private static void put(TarArchiveOutputStream tar, String name, byte[] data) throws IOException {
    // Size is set before the header is written, and the content must match it exactly or closing
    // the entry throws.
    TarArchiveEntry e = new TarArchiveEntry(name);
    e.setSize(data.length);
    tar.putArchiveEntry(e);
    tar.write(data);
    tar.closeArchiveEntry();
  }

  /**
   * Debian's docker-registry serving on 127.0.0.1 with a free port and storage in a temp folder.
   */
  public static final class LocalRegistry implements AutoCloseable {
    /**
     * The registry process, which is stopped by `close`.
     */
    private final Process process;
    public final String address;

    public LocalRegistry(Path dir) throws Exception {
      int port;
      // Binding port 0 on loopback lets the system choose a free port; the socket is closed again
      // at once so the registry can bind that number.
      try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
        port = s.getLocalPort();
      }
      address = "127.0.0.1:" + port;
      Files.createDirectories(dir);
      Path config = dir.resolve("config.yml");
      // Storage goes to `dir/data`, deletion is enabled, and the registry listens only on the
      // chosen loopback address.
      Files.writeString(config, "version: 0.1\nlog:\n  level: warn\nstorage:\n  filesystem:\n    rootdirectory: "
          + dir.resolve("data") + "\n  delete:\n    enabled: true\nhttp:\n  addr: " + address + "\n");
      // All registry output goes to `registry.log` in `dir`, which helps when start-up fails.
      process = new ProcessBuilder("docker-registry", "serve", config.toString())
          .redirectErrorStream(true).redirectOutput(dir.resolve("registry.log").toFile()).start();
      // Polls `/v2/` up to 100 times; a refused connection sleeps 100 ms, so start-up gets about
      // ten seconds before the process is stopped and an exception is thrown.
      for (int i = 0; i < 100; i++) {
        try {
          HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + "/v2/").openConnection();
          if (c.getResponseCode() == 200) {
            return;
          }
        } catch (IOException notYet) {
          Thread.sleep(100);
        }
      }
      close();
      throw new IOException("registry did not start on " + address);
    }

    /**
     * Pushes a docker-save tar to repository:tag with skopeo.
     */
    public void push(Path savedImage, String repoTag) throws Exception {
      // HOME points at `WORK` so skopeo keeps its per-user files there; TLS checks are off because
      // the registry serves plain HTTP.
      run(savedImage.getParent(), Map.of("HOME", WORK.toString()), "skopeo", "copy", "--quiet", "--dest-tls-verify=false",
          "docker-archive:" + savedImage, "docker://" + address + "/" + repoTag);
    }

    /**
     * Returns the manifest bytes exactly as served for the requested media type, so tests can hash
     * them into the digest the registry uses; a 4xx or 5xx status throws from `getInputStream`.
     */
    public byte[] manifest(String repo, String tag, String mediaType) throws IOException {
      HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + "/v2/" + repo + "/manifests/" + tag).openConnection();
      c.setRequestProperty("Accept", mediaType);
      return c.getInputStream().readAllBytes();
    }

    /**
     * Uploads a raw manifest under the tag and returns the HTTP status, for example 201 once the
     * registry has stored it.
     */
    public int putManifest(String repo, String tag, String mediaType, byte[] body) throws IOException {
      HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + "/v2/" + repo + "/manifests/" + tag).openConnection();
      c.setRequestMethod("PUT");
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", mediaType);
      try (OutputStream os = c.getOutputStream()) {
        os.write(body);
      }
      return c.getResponseCode();
    }

    @Override
    public void close() {
      // Asks the process to stop without waiting for it to exit.
      process.destroy();
    }
  }

  /**
   * Takes alternating path and content arguments, where content is a `byte[]` or a String stored
   * as UTF-8. The map keeps the argument order; a repeated path replaces the earlier content but
   * keeps its position. An odd count or any other content type throws.
   */
  public static Map<String, byte[]> files(Object... pathsAndContents) {
    Map<String, byte[]> m = new LinkedHashMap<>();
    for (int i = 0; i < pathsAndContents.length; i += 2) {
      Object c = pathsAndContents[i + 1];
      m.put((String) pathsAndContents[i], c instanceof byte[] ? (byte[]) c : ((String) c).getBytes(StandardCharsets.UTF_8));
    }
    return m;
  }

  static List<String> list(String... s) {
    // The returned list has a fixed size and is backed by the array.
    return Arrays.asList(s);
  }
}
