/*
 * Runs file scans by building a TrueZIP archive detector from the scan configuration and walking
 * each target with a fresh ScanWalker. For a project scan it walks each dependency root and scan
 * file instead. Every FileVisitor in one call shares one ScanCounters. Any exception in a call is
 * logged and counted as a single error, and the counters are then added to the scan's summary
 * whether or not the walk finished. A failure set with setFailure makes every later call record
 * that error instead of walking.
 */
package com.telralix.insight.ci;

import com.telralix.insight.scan.model.Dependency;
import com.telralix.insight.scan.model.ProjectScanItem;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanSummary;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.fs.FsScheme;

import java.io.File;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class ScanExecutor
{
  private final Logger logger;

  private final ArtifactHasher artifactHasher;

  private final ScanServices scanServices;

  @Inject
  public ScanExecutor(final ScanServices scanServices, final ArtifactHasher artifactHasher) {
    this(scanServices, artifactHasher, LoggerFactory.getLogger(ScanExecutor.class));
  }

  /**
   * The logger given here serves this class and is also passed to every FileVisitor it creates.
   */
  public ScanExecutor(
      final ScanServices scanServices,
      final ArtifactHasher artifactHasher,
      final Logger logger)
  {
    this.scanServices = scanServices;
    this.artifactHasher = artifactHasher;
    this.logger = logger;
  }

  public void scan(final ScanRequestBuilder request) {
    Scan scan = request.getEnvironment().getScan();

    // New counters per call, so each call adds only its own totals to the summary.
    final ScanCounters counters = new ScanCounters();
    try {
      // Thrown inside the try, so a preset failure is logged and counted by the catch below rather
      // than leaving this method; nothing clears it, so it affects every later call.
      if (failure != null) {
        throw failure;
      }
      TArchiveDetector archiveDetector = createDetector(scan.getConfiguration());
      logger.debug("Using archive detector {}", archiveDetector);

      logConfiguration(request);

      ScanWalker walker = new ScanWalker();
      // try-with-resources cancels the progress timer both when all targets are done and when a
      // walk throws.
      try (ProgressTimer timer = new ProgressTimer(walker)) {
        for (ScanRequestBuilder.ScanTarget target : request.getTargets()) {
          logger.info("{} Starting scanning target: {}", timestamp(), target.file.getAbsoluteFile());

          File targetFile = target.file.getAbsoluteFile();
          // A target with no explicit name is named by its path relative to the output file, or by
          // its file name when that path cannot be found.
          FileVisitor visitor = new FileVisitor(request.getEnvironment(), request.getContainer(),
              target.name != null ? target.name : relativePath(targetFile, request.getOutputFile()), target.label,
              false, counters, scanServices, artifactHasher, logger);
          // Wrapping the file in a TFile with the detector lets the walker enter recognised
          // archives as directories.
          walker.walk(new TFile(targetFile, archiveDetector), visitor);

          logger.info("{} Finished scanning target: {}", timestamp(), target.file.getAbsoluteFile());
        }

        logger.info("{} Scanned {} total files", timestamp(), walker.getFileCount());
      }
    }
    catch (Exception e) {
      logger.error(e.getMessage());
      logger.error("Error details:", e);
      counters.errorCount.incrementAndGet();
    }

    // Runs after the catch, so counts gathered before an error are still added.
    updateSummary(scan.getSummary(), counters);
  }

  private String timestamp() {
    return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        .format(ZonedDateTime.now());
  }

  private void logConfiguration(ScanRequestBuilder request) {
    for (ScanRequestBuilder.ScanTarget target : request.getTargets()) {
      logger.info("Scan target: {}", target.file.getAbsoluteFile());
    }

    Properties info = request.getEnvironment().getScan().getConfiguration().getProperties();

    logger.info("Scan configuration properties:");
    logger.info("   dirExcludes={}", info.getProperty("dirExcludes"));
    logger.info("   dirIncludes={}", info.getProperty("dirIncludes"));
    logger.info("   fileExcludes={}", info.getProperty("fileExcludes"));
    logger.info("   fileIncludes={}", info.getProperty("fileIncludes"));
  }

  /**
   * Logs the walker's file count every 5 seconds, first after 5 seconds; the timer thread is a
   * daemon, so it does not keep the JVM running.
   */
  private class ProgressTimer
      implements AutoCloseable
  {
    private final Timer timer = new Timer(getClass().getSimpleName(), true);

    ProgressTimer(final ScanWalker walker) {
      timer.scheduleAtFixedRate(new TimerTask()
      {
        @Override
        public void run() {
          logger.info("{} Scanned {} files so far", timestamp(), walker.getFileCount());
        }
      }, 5000L, 5000L);
    }

    @Override
    public void close() throws Exception {
      timer.cancel();
    }
  }

  /**
   * Records one project item with its module dependency tree, then walks the project's dependency
   * roots and scan files into that item.
   */
  public void scanProject(final ProjectScanRequest request) {
    Scan scan = request.getEnvironment().getScan();

    final ScanCounters counters = new ScanCounters();
    try {
      if (failure != null) {
        throw failure;
      }
      TArchiveDetector archiveDetector = createDetector(scan.getConfiguration());
      logger.debug("Using archive detector {}", archiveDetector);

      ProjectListener projectListener = request.getEnvironment().getProjectListener();

      ProjectScanItem projectData = new ProjectScanItem(request.getProjectId(), request.getProjectName());
      String relativePath = PathUtils.getRelativePath(request.getProjectDir(), request.getBaseDir());
      // When the project directory has no path relative to the base directory, its own name is
      // used; a null project directory leaves the path null.
      if (relativePath == null && request.getProjectDir() != null) {
        relativePath = request.getProjectDir().getName();
      }
      projectData.setPath(relativePath);

      for (Map.Entry<String, List<String>> entry : request.getModuleDependencies().entrySet()) {
        String id = entry.getKey();
        // A module is marked direct only when its id also appears in the direct dependency set.
        boolean direct = request.getDirectDependencies().contains(id);
        Dependency dep = new Dependency();
        dep.setId(id);
        dep.setDirect(direct);

        List<String> moduleDeps = entry.getValue();
        // Only one level is built: each module's dependencies become child Dependency objects that
        // hold just an id.
        if (moduleDeps != null && !moduleDeps.isEmpty()) {
          for (String moduleDep : moduleDeps) {
            Dependency moduleDepItem = new Dependency();
            moduleDepItem.setId(moduleDep);
            dep.addDependency(moduleDepItem);
          }
        }

        projectData.addDependency(dep);
      }

      // Without a listener the item goes straight into the scan. With one, the listener gets it
      // now and projectFinished at the end, which is skipped if an exception comes first.
      if (projectListener == null) {
        scan.addItem(projectData);
      }
      else {
        projectListener.projectStarted(projectData, request.getProjectDir());
      }

      for (Map.Entry<File, String> entry : request.getDependencyRoots().entrySet()) {
        File dependencyRoot = entry.getKey();
        String moduleId = entry.getValue();

        // Each dependency root is named by its file name and labelled with its module id.
        FileVisitor visitor = new FileVisitor(
            request.getEnvironment(),
            projectData,
            dependencyRoot.getName(),
            moduleId,
            true,
            counters,
            scanServices,
            artifactHasher,
            logger);
        new ScanWalker().walk(new TFile(dependencyRoot, archiveDetector), visitor);
      }

      for (Map.Entry<File, String> entry : request.getScanFiles().entrySet()) {
        File fileToScan = entry.getKey();
        String relativeBasePath = entry.getValue();

        // Scan files are named by their path relative to the base directory, or by the file name,
        // and carry their relative base path.
        FileVisitor visitor = new FileVisitor(request.getEnvironment(), projectData,
            relativePath(fileToScan, request.getBaseDir()), relativeBasePath,
            counters, scanServices, artifactHasher, logger);
        new ScanWalker().walk(new TFile(fileToScan, archiveDetector), visitor);
      }

      if (projectListener != null) {
        projectListener.projectFinished(request.getProjectDir());
      }
    }
    catch (Exception e) {
      logger.error(e.getMessage());
      logger.error("Error details:", e);
      counters.errorCount.incrementAndGet();
    }

    updateSummary(scan.getSummary(), counters);
  }

  /**
   * Adds to the summary's existing totals, so repeated calls accumulate.
   */
  private void updateSummary(final ScanSummary summary, final ScanCounters counters) {
    summary.setArchives(summary.getArchives() + counters.archives.get());
    summary.setDirectories(summary.getDirectories() + counters.directories.get());
    summary.setFiles(summary.getFiles() + counters.files.get());
    summary.setClassFiles(summary.getClassFiles() + counters.classFiles.get());
    summary.setInaccessibleFiles(summary.getInaccessibleFiles() + counters.inaccessibleFiles.get());
    summary.setErrorCount(summary.getErrorCount() + counters.errorCount.get());
  }

  private TArchiveDetector createDetector(final ScanConfiguration config) {
    Map<ArchiveDetectorFactory.ArchiveType, String> defaultArchiveTypes = new HashMap<>();
    for (ArchiveDetectorFactory.ArchiveType type : ArchiveDetectorFactory.ArchiveType.values()) {
      // Each archive type is looked up under its lower-cased enum name, with null as the default.
      String name = config.getString(null, type.name().toLowerCase(Locale.ENGLISH));
      defaultArchiveTypes.put(type, name);
    }

    Set<String> invalidExtensions = new TreeSet<>();
    TArchiveDetector detector = ArchiveDetectorFactory.create(defaultArchiveTypes, invalidExtensions);
    // Any entries create leaves in invalidExtensions are only logged as a warning; the detector is
    // still returned.
    if (!invalidExtensions.isEmpty()) {
      logger.warn("Ignored invalid file extensions {}", invalidExtensions);
    }
    return detector;
  }

  /**
   * A null target gives null; with no base directory or no relative path, the file name is used.
   */
  static String relativePath(final File targetFile, final File baseDir) {
    if (targetFile == null) {
      return null;
    }

    String targetPath = null;
    if (baseDir != null) {
      targetPath = PathUtils.getRelativePath(targetFile, baseDir);
    }
    if (targetPath == null) {
      targetPath = targetFile.getName();
    }
    return targetPath;
  }

  /**
   * Returns the detector's scheme names sorted, with "file" and "exe" removed.
   */
  public Set<String> listSchemes(final ScanConfiguration config) {
    TArchiveDetector archiveDetector = createDetector(config);
    Set<String> schemes = new TreeSet<>();
    for (FsScheme scheme : archiveDetector.get().keySet()) {
      schemes.add(scheme.toString());
    }
    schemes.remove("file");
    schemes.remove("exe");
    return schemes;
  }

  private Exception failure = null;

  public void setFailure(final Exception failure) {
    this.failure = failure;
  }
}
