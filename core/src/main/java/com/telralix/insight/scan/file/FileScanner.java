package com.telralix.insight.scan.file;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.archive.PathSelector;
import com.telralix.insight.scan.archive.RegexSelector;
import com.telralix.insight.scan.archive.TFileUtils;
import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;
import com.telralix.insight.scan.model.ProjectScanItem;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanItem;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;

/**
 * Scans files and folders, and records modules, into the scan of a session. What is scanned is set
 * by the scan configuration: {@code dirIncludes}, {@code dirExcludes}, {@code fileIncludes},
 * {@code fileExcludes} (Ant patterns on paths relative to the base folder), {@code proprietaryPackages}
 * (comma separated) and {@code proprietaryRegexes} (separated by {@code :::}), {@code anonymize}, and
 * extra archive suffixes per driver ({@code zip}, {@code jar}, {@code tar}, {@code tgz}, {@code tbz},
 * {@code txz}).
 */
public class FileScanner
{
  /** The content hash and the class-level Java hashes. */
  private static final Set<HashType> HASH_TYPES = EnumSet.of(HashType.CONTENT, HashType.BYTECODE, HashType.SIGNATURE,
      HashType.NOPKG_BYTECODE, HashType.NOPKG_SIGNATURE);

  private final Digester digester;

  private final Anonymizer anonymizer;

  private final Logger log;

  public FileScanner(final Digester digester, final Anonymizer anonymizer, final Logger log) {
    this.digester = digester;
    this.anonymizer = anonymizer;
    this.log = log;
  }

  /**
   * Walks each target (a file, folder, or container reference); a target that fails is counted as an
   * error and the others are still scanned.
   */
  public void scan(final FileScanRequest request) {
    final ScanSession session = request.getScanSession();
    final ScanConfiguration config = session.getScan().getConfiguration();
    final FileVisitor.Settings settings = new FileVisitor.Settings();
    settings.scanSession = session;
    settings.digester = digester;
    settings.hashTypes = HASH_TYPES;
    settings.anonymizer = config.getBoolean("anonymize", false) ? anonymizer : null;
    settings.manifestContentProcessor = new ManifestContentProcessor(new Config(config));
    settings.dirSelector = new PathSelector(config.getList("dirIncludes"), config.getList("dirExcludes"));
    settings.fileSelector = new PathSelector(config.getList("fileIncludes"), config.getList("fileExcludes"));
    settings.proprietaryPackages = PathSelector.forProprietaryPackages(config.getList("proprietaryPackages"));
    settings.proprietaryRegexes =
        RegexSelector.forProprietaryRegexes(Arrays.asList(config.getString("proprietaryRegexes", "").split(":::")));
    settings.basedir = request.getBasedir();

    final TArchiveDetector detector = archiveDetector(config);
    for (final File target : request.getTargets()) {
      final boolean reference = !target.exists();
      final String prefix = reference ? target.getPath() : FileVisitor.relativePath(request.getBasedir(), target);
      log.debug("Scanning {}", prefix);
      try {
        new FileWalker().walk(reference ? target : new TFile(target, detector), new FileVisitor(log, settings, prefix));
      }
      catch (IOException | RuntimeException e) {
        log.warn("Could not scan {}: {}", prefix, e.toString());
        session.getScan().getSummary().setErrorCount(session.getScan().getSummary().getErrorCount() + 1);
      }
    }
  }

  /**
   * Records a module as a project item with its dependency graph and the files it consumes, each
   * with its artifact id and content hash.
   */
  public void scan(final ModuleScanRequest request) {
    final ScanSession session = request.getScanSession();
    final ProjectScanItem project = new ProjectScanItem(request.getModuleIdKind(), request.getModuleId());
    if (request.getModulePathname() != null) {
      project.setPath(FileVisitor.relativePath(request.getBasedir(), new File(request.getModulePathname())));
    }
    request.getDependencies().forEach(project::addDependency);
    for (final Map.Entry<File, String> consumed : request.getConsumedFiles().entrySet()) {
      final File file = consumed.getKey();
      final ScanItem item = new ScanItem();
      item.setPath(FileVisitor.relativePath(request.getBasedir(), file));
      item.setKind(request.getModuleIdKind());
      item.setId(consumed.getValue());
      try (InputStream is = Files.newInputStream(file.toPath())) {
        item.setSize(file.length());
        final Map<HashType, IMatchable> hashes = digester.digest(is, file.getName(), EnumSet.of(HashType.CONTENT));
        item.setSha1(hashes.get(HashType.CONTENT).getHashes().get(0).toHexString());
      }
      catch (IOException e) {
        log.warn("Could not scan {}: {}", file, e.toString());
        item.setHasError();
        session.getScan().getSummary().setErrorCount(session.getScan().getSummary().getErrorCount() + 1);
      }
      project.addItem(item);
    }
    if (session.getScan().getConfiguration().getBoolean("anonymize", false)) {
      project.getItems().forEach(anonymizer::anonymize);
      anonymizer.anonymize(project);
    }
    session.getScanWriter().writeItem(project);
  }

  private TArchiveDetector archiveDetector(final ScanConfiguration config) {
    final Map<TFileUtils.Driver, String> mappings = new EnumMap<>(TFileUtils.Driver.class);
    for (final TFileUtils.Driver driver : TFileUtils.Driver.values()) {
      final String suffixes = config.getString(driver.name().toLowerCase(Locale.ENGLISH), null);
      if (suffixes != null) {
        mappings.put(driver, suffixes);
      }
    }
    final Set<String> badExtensions = new TreeSet<>();
    final TArchiveDetector detector = TFileUtils.getArchiveDetector(mappings, badExtensions);
    if (!badExtensions.isEmpty()) {
      log.warn("Ignored invalid archive suffixes {}", badExtensions);
    }
    return detector;
  }
}
