/*
 * Runs the bundled BOM-Xray command-line jar as a separate Java process and reports how it ended.
 * execute first makes sure the jar and its two configuration files are in a cache directory beside
 * the workspace. Each is copied from the classpath only when it is absent or its SHA-256 differs.
 * execute then builds the java command line and hands it to a Commons Exec executor. The executor
 * runs in the workspace, feeds the input file to the process's standard input, logs its output
 * line by line and stops it after ten minutes. The elapsed time of the last run is kept for
 * getElapsedTimeInMillis.
 */
package com.telralix.clm.ci.bamboo.callflow;

import com.google.common.io.Resources;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public class BomxrayCli
{
  public static final String UNKNOWN_STRING = "UNKNOWN";

  public static final String JAR_RESOURCE = "bomxray-cli.jar";

  /**
   * Watchdog limit for one CLI run; the process is stopped once it runs longer than this.
   */
  private static final Duration DEFAULT_TIMEOUT_IN_MIN = Duration.of(10, ChronoUnit.MINUTES);

  private final Logger log;

  private final File workspace;

  /**
   * Starts at 0 and is set only after a run returns, so a run that ends in an IOException leaves
   * the previous value in place.
   */
  private long elapsedTime;

  public BomxrayCli(final Logger log, final File workspace)
  {
    this.log = log;
    this.workspace = Objects.requireNonNull(workspace);
  }

  /**
   * A non-zero exit code from the child process becomes a BomxrayExecutionException, so a normal
   * return means the CLI exited with 0.
   */
  public void execute(final List<String> bomxrayCliargs, final File bomxrayCliInput)
      throws IOException, BomxrayExecutionException
  {
    CommandLine cmd = new CommandLine(JavaConfig.getJavaExecutable());
    // Points the child JVM's temp directory at the workspace, so its temporary files are written
    // there. Paths are passed unquoted: a quoted one would reach the JVM with its quotes.
    cmd.addArgument("-Djava.io.tmpdir=" + workspace, false);
    // Both configuration files are installed into the cache first, so the child reads them from
    // disk by path rather than from inside the plugin.
    cmd.addArgument("-Dspring.config.location=" + installOrUpdate("bomxray-cli.yml").file, false);
    cmd.addArgument("-Dlogging.config=" + installOrUpdate("bomxray-logback.xml").file, false);
    // The JVM options must stay before -jar and the jar path, because every argument after the jar
    // path is passed to the CLI itself.
    cmd.addArgument("-jar");
    cmd.addArgument(getExecutableJar().toString(), false);
    // Caller arguments use the default addArgument, which quotes an argument that contains spaces,
    // unlike the unquoted paths above.
    bomxrayCliargs.forEach(cmd::addArgument);
    int exitCode = executeProcess(cmd, bomxrayCliInput);
    if (exitCode != 0) {
      throw new BomxrayExecutionException("BOM-Xray CLI execution failed; exit-code: " + exitCode);
    }
  }

  /**
   * Blocks until the process ends or the watchdog stops it, then records wall-clock milliseconds
   * and returns the process's exit code.
   */
  int executeProcess(final CommandLine cmd, final File bomxrayCliInput) throws IOException {
    long startTime = System.currentTimeMillis();
    log.info("Executing Bomxray process with a timeout of {} minutes", DEFAULT_TIMEOUT_IN_MIN.toMinutes());
    int exitCode = getExecutor(bomxrayCliInput).execute(cmd);
    elapsedTime = System.currentTimeMillis() - startTime;
    log.info("Process finished in: {} with exit code {}", elapsedTime, exitCode);
    return exitCode;
  }

  DefaultExecutor getExecutor(final File bomxrayCliInput) throws FileNotFoundException {
    DefaultExecutor executor = DefaultExecutor.builder().setWorkingDirectory(workspace).get();
    // A null set of exit values turns off Commons Exec's own exit-code check, so execute returns
    // any code instead of throwing and the caller decides.
    executor.setExitValues(null);
    executor.setWatchdog(ExecuteWatchdog.builder().setTimeout(DEFAULT_TIMEOUT_IN_MIN).get());
    LogStream logStream = new LogStream();

    try {
      final FileInputStream input = new FileInputStream(bomxrayCliInput);
      // Stdout and stderr share one LogStream, so both end up as info log lines. stop is
      // overridden so the input file opened here is closed once pumping stops, even when stopping
      // fails.
      PumpStreamHandler streamHandler = new PumpStreamHandler(logStream, logStream, input) {
        @Override
        public void stop() throws IOException {
          try {
            super.stop();
          } finally {
            input.close();
          }
        }
      };
      executor.setStreamHandler(streamHandler);
    } finally {
      logStream.close();
    }

    return executor;
  }

  /**
   * Collects the child's output bytes in memory. On flush or close it decodes them as UTF-8, logs
   * each line at info level and empties the buffer. A line split across two flushes is logged as
   * two pieces.
   */
  class LogStream
      extends OutputStream
  {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    @Override
    public void write(final int b) {
      buffer.write(b);
    }

    @Override
    public void write(final byte @NotNull [] b, final int off, final int len) {
      buffer.write(b, off, len);
    }

    @Override
    public void flush() {
      try {
        if (buffer.size() == 0) {
          return;
        }
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(new ByteArrayInputStream(buffer.toByteArray()), StandardCharsets.UTF_8))) {
          String line;
          while ((line = reader.readLine()) != null) {
            log.info(line);
          }
        } finally {
          // The reset runs even when reading fails, so the same bytes are never logged twice.
          buffer.reset();
        }
      } catch (IOException e) {
        log.error("Failed to process log stream from Bomxray cli execution", e);
      }
    }

    @Override
    public void close() {
      flush();
    }
  }

  /**
   * Also logs the embedded version and how the jar got into the cache, for example "v1.0 (UNKNOWN;
   * UNKNOWN) UNKNOWN;CACHED".
   */
  private File getExecutableJar() throws IOException
  {
    InstallResult result = installOrUpdate("bomxray-cli.jar");
    log.debug("BOM-Xray CLI version: v{};{}", getEmbeddedVersion(), result.state);
    return result.file;
  }

  /**
   * Returns the elapsed time of the last #execute(List, File) call that ran the CLI, whatever its exit code, in
   * milliseconds. If there was no execution, then always '0' is returned;
   *
   * @return CLI execution time in ms
   */
  public long getElapsedTimeInMillis() {
    return elapsedTime;
  }

  /**
   * Pairs the cached file with how it got there: INSTALLED, UPDATED or CACHED.
   */
  static class InstallResult {
    File file;

    String state;

    public InstallResult(final File file, final String state) {
      this.file = file;
      this.state = state;
    }

    @Override
    public String toString() {
      return "InstallResult{" + "file=" + file + ", state='" + state + '\'' + '}';
    }
  }

  /**
   * Install, update or keep the existing cached copy of the given resource.
   */
  private InstallResult installOrUpdate(String resourceName) throws IOException {
    // Guava looks the name up relative to this class and throws IllegalArgumentException when it
    // is missing.
    URL resource = Resources.getResource(BomxrayCli.class, resourceName);

    // The cache sits under the workspace's parent, so workspaces with the same parent share one
    // copy of each resource.
    File cacheDirectory = getCacheDirectory();
    File destinationFile = new File(cacheDirectory, resourceName);
    boolean exists = destinationFile.exists();
    boolean upload = true;

    // Hashes the whole bundled resource and the whole cached file; any difference marks the cached
    // copy for replacement.
    if (exists) {
      String resourceChecksum = ComputeFileChecksum.hashUrl(resource);
      String remoteChecksum = new ComputeFileChecksum(destinationFile).run();
      upload = !Objects.equals(remoteChecksum, resourceChecksum);
    }

    if (upload) {
      File parentDir = destinationFile.getParentFile();
      if (parentDir != null && !parentDir.exists()) {
        boolean mkdirs = parentDir.mkdirs();
        log.debug("Parent directories created: {}", mkdirs);
      }
      try (InputStream in = resource.openStream()) {
        // REPLACE_EXISTING overwrites a stale copy. A failed copy is logged and rethrown, so
        // execute stops instead of running with a bad file.
        Files.copy(in, destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        log.debug("File downloaded to: {}", destinationFile.getAbsolutePath());
      } catch (IOException e) {
        log.error("Failed to download file: {}", e.getMessage());
        throw e;
      }
    }

    // Absent file gives INSTALLED, present with a different hash gives UPDATED, present and equal
    // gives CACHED.
    String state;
    if (exists) {
      state = upload ? "UPDATED" : "CACHED";
    } else {
      state = "INSTALLED";
    }

    InstallResult result = new InstallResult(destinationFile, state);
    log.debug("Install result: {}", result);
    return result;
  }

  private File getCacheDirectory() {
    return new File(workspace.getParentFile(), "caches/clm-bamboo-plugin");
  }

  /**
   * Reads version.properties out of the bundled jar without extracting it and returns "version
   * (timestamp; tag) notes", with each missing key shown as UNKNOWN. For example, a file with only
   * version=1.0 gives "1.0 (UNKNOWN; UNKNOWN) UNKNOWN". The result stays UNKNOWN if the entry is
   * absent or reading fails.
   */
  public String getEmbeddedVersion() {
    String version = UNKNOWN_STRING;

    URL resource = Resources.getResource(BomxrayCli.class, JAR_RESOURCE);

    try (JarInputStream jar = new JarInputStream(resource.openStream())) {
      JarEntry entry;
      while ((entry = jar.getNextJarEntry()) != null) {
        if ("BOOT-INF/classes/com/telralix/cat/bomxray/cli/version.properties".equals(entry.getName())) {
          // Load properties from the JarInputStream
          Properties props = new Properties();
          // Reads from a JarInputStream stop at the end of the current entry, so load sees only
          // this file's bytes.
          props.load(jar);

          // Extract properties
          String v = props.getProperty("version", UNKNOWN_STRING);
          String timestamp = props.getProperty("timestamp", UNKNOWN_STRING);
          String tag = props.getProperty("tag", UNKNOWN_STRING);
          String notes = props.getProperty("notes", UNKNOWN_STRING);

          version = String.format("%s (%s; %s) %s", v, timestamp, tag, notes);

          break;
        }
      }
    } catch (IOException e) {
      // Errors are logged, not thrown, so an unreadable jar only costs the version text.
      log.error("Failed to read version.properties: {}", e.getMessage());
    }

    return version;
  }
}
