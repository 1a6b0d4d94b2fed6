package com.telralix.insight.scan.file;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.archive.PathSelector;
import com.telralix.insight.scan.archive.RegexSelector;
import com.telralix.insight.scan.archive.Selector;
import com.telralix.insight.scan.archive.TFileUtils;
import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.ContainerImageScanRequest;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.cvetools.CveSearch;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.hash.Hash;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ItemContentType;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.ScanItemContainer;
import com.telralix.insight.scan.model.ScanSummary;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.FsSyncException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;

/**
 * Turns what FileWalker walks into scan items: each file is hashed (content, and the Java hashes of
 * class files), its manifest content is recorded, and each archive becomes an item holding its
 * entries. Items are written to the scan as soon as they are complete. A file that cannot be read
 * is recorded with an error, counted in the summary, and the scan goes on.
 */
public class FileVisitor
{
  /**
   * What every visitor of one scan shares.
   */
  static class Settings
  {
    ScanSession scanSession;

    Digester digester;

    Set<HashType> hashTypes;

    /** Null unless paths are anonymized. */
    Anonymizer anonymizer;

    ManifestContentProcessor manifestContentProcessor;

    Selector dirSelector;

    Selector fileSelector;

    PathSelector proprietaryPackages;

    RegexSelector proprietaryRegexes;

    File basedir;
  }

  final Logger log;

  private final Settings settings;

  /** The path of the walked target relative to the base folder. */
  private final String prefix;

  /** The archive whose entries are visited; null at the top level. */
  private final ScanItemContainer container;

  /** The archives entered by this visitor and not left yet, by their walk path. */
  private final Map<String, DirectoryScanItem> openArchives = new HashMap<>();

  FileVisitor(final Logger log, final Settings settings, final String prefix) {
    this(log, settings, prefix, null);
  }

  private FileVisitor(final Logger log, final Settings settings, final String prefix,
                      final ScanItemContainer container)
  {
    this.log = log;
    this.settings = settings;
    this.prefix = prefix;
    this.container = container;
  }

  /**
   * A visitor that emits where the given one does (for visitors that decorate another).
   */
  protected FileVisitor(final FileVisitor visitor) {
    this(visitor.log, visitor.settings, visitor.prefix, visitor.container);
  }

  public ScanSession getScanSession() {
    return settings.scanSession;
  }

  /**
   * Whether a component name found in a manifest (a package, group or module name) may be sent: the
   * names of proprietary packages and those matching a proprietary regex are kept back.
   */
  public boolean includeResourceName(final String name) {
    if (name == null) {
      return true;
    }
    return settings.proprietaryPackages.isSelected(name.replace('.', '/')) == Selector.Selection.SELECTED
        && settings.proprietaryRegexes.isSelected(name) == Selector.Selection.SELECTED;
  }

  /**
   * Whether the file includes and excludes of the scan let a file be scanned.
   */
  public boolean shouldScanFile(final File file) {
    return settings.fileSelector.isSelected(relativePath(settings.basedir, file)) == Selector.Selection.SELECTED;
  }

  /**
   * Returns the visitor of the directory's children, or null to skip it. An archive becomes an item
   * with its own hash that its entries are added to.
   */
  public FileVisitor enterDirectory(final File dir, final String path) {
    final String itemPath = itemPath(path);
    final ScanSummary summary = summary();
    if (isArchive(dir)) {
      if (!isSelected(itemPath)) {
        return null;
      }
      final DirectoryScanItem archive = new DirectoryScanItem();
      archive.setPath(itemPath);
      try {
        hash(archive, (TFile) dir);
      }
      catch (IOException | RuntimeException e) {
        error(archive, itemPath, e);
      }
      summary.setArchives(summary.getArchives() + 1);
      openArchives.put(path, archive);
      return new FileVisitor(log, settings, prefix, archive);
    }
    if (!path.isEmpty() && settings.dirSelector.isSelected(itemPath) != Selector.Selection.SELECTED) {
      log.debug("Skipping excluded directory {}", itemPath);
      return null;
    }
    summary.setDirectories(summary.getDirectories() + 1);
    return this;
  }

  public void leaveDirectory(final File dir, final String path) {
    final DirectoryScanItem archive = openArchives.remove(path);
    if (archive == null) {
      return;
    }
    emit(archive);
    if (container == null) {
      try {
        TVFS.umount((TFile) dir);
      }
      catch (FsSyncException e) {
        log.debug("Could not release {}", dir, e);
      }
    }
  }

  public void visitFile(final File file, final String path) {
    if (!file.exists() && (AbstractContainerFileProcessor.isContainerFile(file) || FileUtils.isIacFile(file))) {
      // a reference to an image or IaC source, not a file: recorded by its name
      final ScanItem item = new ScanItem();
      item.setPath(file.getPath());
      if (AbstractContainerFileProcessor.isContainerFile(file)) {
        processContainer(item, new TFile(file));
      }
      emit(item);
      return;
    }
    final String itemPath = itemPath(path);
    if (!isSelected(itemPath)) {
      return;
    }
    final ScanSummary summary = summary();
    summary.setFiles(summary.getFiles() + 1);
    final ScanItem item = new ScanItem();
    item.setPath(itemPath);
    final TFile tfile = file instanceof TFile ? (TFile) file : new TFile(file);
    try {
      hash(item, tfile);
      if (file.getName().endsWith(".class")) {
        summary.setClassFiles(summary.getClassFiles() + 1);
      }
      if (tfile.isArchive()) {
        // an archive the drivers could not open is walked as a plain file
        throw new IOException("Corrupt or unsupported archive");
      }
      if (isProprietary(itemPath)) {
        item.setProprietary(true);
      }
      settings.manifestContentProcessor.setScanItemContent(item, tfile, this);
    }
    catch (IOException | RuntimeException e) {
      error(item, itemPath, e);
    }
    emit(item);
  }

  /**
   * Scans the image a container reference names, with the scanner the scan configuration picks, and
   * records the report as the item's content. A failed scan is recorded as the item's error.
   */
  private void processContainer(final ScanItem item, final TFile file) {
    try {
      final boolean neuVector = new Config(getScanSession().getScan().getConfiguration()).containerScannerMode
          == Config.ContainerScannerMode.NEUVECTOR;
      final String content = neuVector ? processContainerWithNeuVectorScannerFile(file)
          : processContainerWithSonatypeScannerFile(file);
      item.setContentType(neuVector ? ItemContentType.CONTAINER_URI : ItemContentType.CONTAINER_URI_SONATYPE);
      item.setContent(content);
      item.setSha1(DigestUtils.sha1Hex(content));
      getScanSession().getScan().setHasThirdPartyScanContent(true);
    }
    catch (RuntimeException e) {
      error(item, file.getPath(), e);
    }
  }

  /**
   * Scans a container reference ({@code container:[http(s)://registry/]image[:tag]}) with the
   * built-in image scanner and returns its result as JSON. A reference with a registry is pulled from
   * it; one without names an image of the local container runtime. Image registry credentials and
   * the runtime come from the NEXUS_CONTAINER_* variables of the scan session or the host.
   */
  public String processContainerWithSonatypeScannerFile(final TFile file) {
    final ContainerFileProcessor.RegistryImageTagDto reference =
        new ContainerFileProcessor(log, getScanSession()).getRegistryImageTag(file.getPath().replace('\\', '/'));
    final String runtime = containerSetting(ContainerFileProcessor.NEXUS_CONTAINER_SCANNING_RUNTIME);
    final ContainerImageScanRequest request = ContainerImageScanRequest.builder()
        .registry(reference.remoteRegistry)
        .imageReference(reference.image + ":" + reference.tag)
        .registryUsername(containerSetting(ContainerFileProcessor.NEXUS_CONTAINER_IMAGE_REGISTRY_USER))
        .registryPassword(containerSetting(ContainerFileProcessor.NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD))
        .runtime(runtime == null ? ContainerFileProcessor.DEFAULT_RUNTIME : runtime)
        .isRemoteScanRequest(reference.remoteRegistry != null)
        .isInvokedByIntegrations(true)
        .build();
    try {
      final ScanResult result = new CveSearch(request.getRegistry(), request.getImageReferenceName(),
          request.getRegistryUsername(), request.getRegistryPassword(), request.getStorageDirectory(),
          request.getContainerImageDownloader(), request.isRemoteScanRequest(), request.getRuntime(),
          request.isInvokedByIntegrations()).scanImage();
      return CustomUtils.writeValueAsString(result);
    }
    catch (ContainerImageScanException | JsonProcessingException e) {
      throw new IllegalStateException("Container image scan failed: " + e.getMessage(), e);
    }
  }

  /**
   * Scans a container reference with the NeuVector scanner (ContainerFileProcessor) and returns its
   * report as JSON.
   */
  public String processContainerWithNeuVectorScannerFile(final TFile file) {
    return new ContainerFileProcessor(log, getScanSession()).process(file);
  }

  /** Session variables win over host environment variables. */
  private String containerSetting(final String key) {
    final String value = getScanSession().getEnvVar(key);
    return value != null ? value : System.getenv(key);
  }

  private boolean isProprietary(final String itemPath) {
    return settings.proprietaryPackages.isSelected(itemPath) != Selector.Selection.SELECTED
        || settings.proprietaryRegexes.isSelected(itemPath) != Selector.Selection.SELECTED;
  }

  private void hash(final ScanItem item, final TFile file) throws IOException {
    item.setSize(TFileUtils.dataLength(file));
    item.setLastModified(file.lastModified());
    try (InputStream is = TFileUtils.openInputStream(file)) {
      for (final Map.Entry<HashType, IMatchable> entry
          : settings.digester.digest(is, file.getName(), settings.hashTypes).entrySet()) {
        setHash(item, entry.getKey(), entry.getValue().getHashes());
      }
    }
  }

  private static void setHash(final ScanItem item, final HashType type, final List<Hash> hashes) {
    final String hex = hashes.isEmpty() ? null : hashes.get(0).toHexString();
    final String[] hexes = hashes.stream().map(Hash::toHexString).toArray(String[]::new);
    switch (type) {
      case CONTENT: item.setSha1(hex); break;
      case BYTECODE: item.setSha1JA001(hex); break;
      case SIGNATURE: item.setSha1JB001(hex); break;
      case NOPKG_BYTECODE: item.setSha1JC001(hex); break;
      case NOPKG_SIGNATURE: item.setSha1JD001(hex); break;
      case TYPE: item.setSha1KA001(hex); break;
      case FIELD: item.setSha1KB001(hexes); break;
      case METHOD: item.setSha1KC001(hexes); break;
      case METHOD_SIGNATURE: item.setSha1KD001(hexes); break;
      case NOPKG_TYPE: item.setSha1LA001(hex); break;
      case NOPKG_FIELD: item.setSha1LB001(hexes); break;
      case NOPKG_METHOD: item.setSha1LC001(hexes); break;
      default: item.setSha1LD001(hexes); break;
    }
  }

  private void error(final ScanItem item, final String itemPath, final Exception e) {
    log.warn("Could not scan {}: {}", itemPath, e.toString());
    item.setHasError();
    final ScanSummary summary = summary();
    summary.setErrorCount(summary.getErrorCount() + 1);
  }

  private void emit(final ScanItem item) {
    if (settings.anonymizer != null) {
      settings.anonymizer.anonymize(item);
    }
    if (container != null) {
      container.addItem(item);
    }
    else {
      settings.scanSession.getScanWriter().writeItem(item);
    }
  }

  private ScanSummary summary() {
    return settings.scanSession.getScan().getSummary();
  }

  private String itemPath(final String path) {
    if (prefix.isEmpty()) {
      return path;
    }
    return path.isEmpty() ? prefix : prefix + '/' + path;
  }

  /**
   * Whether the file includes and excludes, and the directory ones for the folder that holds it, let
   * a file or archive be scanned: the folder of a scan target is never entered, so it is checked here.
   */
  private boolean isSelected(final String itemPath) {
    final int slash = itemPath.lastIndexOf('/');
    return settings.fileSelector.isSelected(itemPath) == Selector.Selection.SELECTED
        && (slash < 0 || settings.dirSelector.isSelected(itemPath.substring(0, slash)) == Selector.Selection.SELECTED);
  }

  private static boolean isArchive(final File dir) {
    return dir instanceof TFile && ((TFile) dir).isArchive();
  }

  /**
   * The '/'-separated path of a file below the base folder ("." for the folder itself), or its
   * absolute path when it is not below it.
   */
  static String relativePath(final File basedir, final File file) {
    final String path = file.getAbsolutePath();
    if (basedir != null && path.equals(basedir.getAbsolutePath())) {
      return ".";
    }
    final String base = basedir == null ? null : basedir.getAbsolutePath() + File.separator;
    return (base != null && path.startsWith(base) ? path.substring(base.length()) : path).replace('\\', '/');
  }
}
