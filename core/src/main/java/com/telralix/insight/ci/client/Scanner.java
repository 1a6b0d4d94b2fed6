/*
 * Runs a workspace scan and streams it into scan.xml.gz under scanDir. The configuration comes
 * from the request's properties plus a bundled defaults resource, and client info is recorded
 * first. Matching workspace targets are then file-scanned, followed by one module scan per
 * module.xml found. Both passes share one ScanSession wrapping the Scan model and the writer.
 * Summary, configuration and git metadata are written only after scanning, so the end time and
 * error count are in place before closeScan.
 */
package com.telralix.insight.ci.client;

import com.telralix.insight.scan.client.ClientScanRequest;
import com.telralix.insight.scan.config.ScanPropertiesLoader;
import com.telralix.insight.scan.file.FileScanRequest;
import com.telralix.insight.scan.file.ModuleScanRequest;
import com.telralix.insight.scan.file.ScanSession;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanMetadata;
import com.telralix.insight.scan.model.io.ScanWriter;
import com.telralix.insight.scan.module.model.Artifact;
import com.telralix.insight.scan.module.model.Dependency;
import com.telralix.insight.scan.module.model.Module;
import com.telralix.insight.scan.module.model.io.ModuleIoManager;
import com.telralix.nexus.git.utils.branch.BranchNameFinderBuilder;
import com.telralix.nexus.git.utils.commit.CommitHashFinderBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.codehaus.plexus.util.DirectoryScanner;
import org.codehaus.plexus.util.StringUtils;
import org.slf4j.Logger;

import static java.util.Objects.nonNull;

/**
 * Workspace scanner.
 */
public class Scanner
    implements Serializable
{
  private static final long serialVersionUID = -8686003725717571473L;

  /**
   * Mutable, non-serializable result returned by scan: the scan file reference plus the summary's
   * error count.
   */
  public static class ScanResult
  {
    public ClientScanResult clientScanResult;

    public int errorCount;
  }

  /**
   * Gives com/telralix/insight/ci/client/configuration.properties, a resource next to this class,
   * used as the defaults source.
   */
  private static final String CONFIGURATION_RESOURCE = Scanner.class.getName().replace('.', '/').replace("Scanner", "configuration.properties");

  /**
   * Format version expected in module.xml files; getModules only warns on a mismatch and still
   * uses the module.
   */
  private static final String MODULE_XML_FORMAT = new Module().getFormatVersion();

  /**
   * Scan target patterns starting with this prefix are added verbatim as File entries instead of
   * only being matched against the workspace.
   */
  public static final String CONTAINER_PREFIX = "container:";

  /**
   * Appended to the working directory's absolute path to locate the git repository for metadata.
   */
  static String GIT_FOLDER = "/.git";

  public Scanner()
  {
  }

  public ScanResult scan(final Logger log, final File workDir, final ScanRequest scanRequest, final File scanDir,
                         final Set<String> licensedFeatures, final Map<String, String> effectiveVariables) throws IOException {
    final File scanFile = new File(scanDir, "scan.xml.gz");

    log.info("Starting IQ analysis");

    final Scan scan = new Scan();

    // Try-with-resources closes the writer even if scanning throws; closeScan is only reached on
    // success.
    try (final ScanWriter writer = Bindings.scanWriterFactory(log).newWriter(scanFile)) {
      writer.openScan(scan);
      scan(log, workDir, scanRequest, scan, writer, licensedFeatures, effectiveVariables);
      writer.writeSummary(scan.getSummary());
      writer.writeConfiguration(scan.getConfiguration());
      //populate Metadata
      final ScanMetadata scanMetadata = populateMetadata(workDir, log);
      writer.writeMetadata(scanMetadata);
      writer.closeScan();
    }

    log.info("Completed IQ analysis");

    final ScanResult clientScanResult = new ScanResult();
    clientScanResult.clientScanResult = new ClientScanResult(scanFile, scan.hasThirdPartyScanContent());
    clientScanResult.errorCount = scan.getSummary().getErrorCount();

    return clientScanResult;
  }

  private void scan(final Logger log, final File workDir, final ScanRequest scanRequest, final Scan scan, final ScanWriter writer,
                    final Set<String> licensedFeatures, final Map<String, String> effectiveVariables) throws IOException {
    List<File> scanTargets = getScanTargets(workDir, scanRequest.getScanTargets());
    // An empty target list is only warned about; module scanning still runs.
    if (scanTargets.isEmpty()) {
      log.warn("No scan targets found in workspace, misconfiguration?");
    }

    scan.setConfiguration(getConfiguration(log, scanRequest));

    scan.getSummary().setStartTime();

    gatherClientInfo(log, scanRequest, scan);

    final ScanSession scanSession = new ScanSession(scan, writer);

    scanSession.setLicensedFeatures(licensedFeatures);
    // Each effective variable is handed to the session as an environment variable before any
    // scanner runs.
    effectiveVariables.forEach(scanSession::setEnvVar);

    Bindings.fileScanner(log).scan(
        new FileScanRequest(scanSession, scanTargets).setBasedir(workDir));

    final List<Module> modules = getModules(log, workDir, scanRequest.getModuleExcludes());

    // Only the paths of monitored consumed artifacts are collected, across all modules. A path
    // monitored in one module is therefore attached to every module consuming the same path, and
    // the set drops duplicates.
    final Set<File> scannedArtifacts = new HashSet<>();
    for (final Module module : modules) {
      for (final Artifact artifact : module.getConsumedArtifacts()) {
        if (artifact.isMonitored()) {
          scannedArtifacts.add(new File(artifact.getPathname()));
        }
      }
    }

    for (final Module module : modules) {
      final ModuleScanRequest moduleScanRequest =
          new ModuleScanRequest(scanSession).setBasedir(workDir);

      moduleScanRequest.setModule(module.getId(), module.getIdKind(), module.getPathname());

      for (final Artifact artifact : module.getConsumedArtifacts()) {
        final File file = new File(artifact.getPathname());

        if (scannedArtifacts.contains(file)) {
          String id = artifact.getId();
          if (id == null) {
            // Artifacts without an id still get attached, under a placeholder id.
            id = "unknown:unknown:unknown";
          }

          moduleScanRequest.addConsumedFile(file, id);
        }
      }

      // Each dependency carries its direct flag and the ids of its immediate children only; deeper
      // levels are not flattened here.
      for (final Dependency dependency : module.getDependencies()) {
        final List<String> children = new ArrayList<>();

        for (final Dependency childDependency : dependency.getDependencies()) {
          children.add(childDependency.getId());
        }

        moduleScanRequest.addDependency(dependency.getId(), dependency.isDirect(), children);
      }

      Bindings.fileScanner(log).scan(moduleScanRequest);
    }

    scan.getSummary().setEndTime();
  }

  private List<Module> getModules(final Logger log, final File workDir, final String moduleExcludes) throws IOException {
    List<Module> modules = new ArrayList<>();

    DirectoryScanner scanner = new DirectoryScanner();
    scanner.setBasedir(workDir);
    scanner.setIncludes(new String[]{"**/sonatype-clm/module.xml", "**/nexus-iq/module.xml" });
    if (StringUtils.isNotBlank(moduleExcludes)) {
      scanner.setExcludes(moduleExcludes.split("[,\\s]+"));
    }
    scanner.addDefaultExcludes();

    scanner.scan();

    final ModuleIoManager ioManager = Bindings.moduleIoManager(log);
    for (String moduleXml : scanner.getIncludedFiles()) {
      File moduleFile = new File(workDir, moduleXml);

      Module module = ioManager.readModule(moduleFile);
      if (!MODULE_XML_FORMAT.equals(module.getFormatVersion())) {
        log.warn(
            "Unexpected file format in " + moduleFile + ", scan might be inaccurate" +
                ", please ensure the employed IQ client tools are compatible");
      }

      modules.add(module);
    }

    log.info("Loaded {} module information file{}", modules.size(), modules.size() == 1 ? "" : "s");

    return modules;
  }

  List<File> getScanTargets(final File workDir, final String fileNamePatterns)
  {
    final List<File> files = new ArrayList<>();

    DirectoryScanner scanner = new DirectoryScanner();
    scanner.setBasedir(workDir);
    String[] patterns = new String[] {};
    if (StringUtils.isNotBlank(fileNamePatterns)) {
      patterns = fileNamePatterns.split("[,\\s]+");
      scanner.setIncludes(patterns);
    }
    else {
      scanner.setIncludes(new String[] { "**/*.jar", "**/*.war", "**/*.ear", "**/*.zip", "**/*.tar.gz" });
    }
    scanner.addDefaultExcludes();
    scanner.scan();

    for (final String file : scanner.getIncludedFiles()) {
      files.add(new File(workDir, file));
    }
    for (final String file : scanner.getIncludedDirectories()) {
      files.add(new File(workDir, file));
    }
    for (final String fileNamePattern : patterns) {
      if (isContainerPattern(fileNamePattern)) {
        files.add(new File(fileNamePattern));
      }
    }

    // The list is sorted by abstract path name, so the order does not depend on directory
    // traversal.
    Collections.sort(files);

    return files;
  }

  /**
   * Works on a copy of the request properties: aliases are resolved first, then defaults from
   * CONFIGURATION_RESOURCE are loaded into the same object.
   */
  private ScanConfiguration getConfiguration(final Logger log, final ScanRequest scanRequest)
      throws IOException
  {
    final Properties properties = scanRequest.getScanProperties();
    final ScanPropertiesLoader loader = new ScanPropertiesLoader(log);

    loader.resolveAliases(properties);

    loader.loadDefaults(properties, CONFIGURATION_RESOURCE);

    return new ScanConfiguration(properties);
  }

  private void gatherClientInfo(final Logger log, final ScanRequest scanRequest, final Scan scan)
  {
    final ClientScanRequest request = new ClientScanRequest(scan);

    // The instance id is recorded in the summary before the client scanner runs on the same Scan.
    scan.getSummary().putClientInfo("insight.instanceId", scanRequest.getInstanceId());

    Bindings.clientScanner(log).scan(request);
  }

  /**
   * Commit hash and branch name are each looked up via an environment variable name and the
   * repository at workingDirectory plus GIT_FOLDER. A null directory passes a null repo path.
   * Missing values are logged at debug level and left unset.
   */
  ScanMetadata populateMetadata(final File workingDirectory, final Logger log) {
    ScanMetadata scanMetadata = new ScanMetadata();

    //add commit hash to Metadata
    Optional<String> cHash = new CommitHashFinderBuilder()
        .withEnvironmentVariableNamed("FAKE_ENV_VAR")
        .withGitRepoAtPath(nonNull(workingDirectory) ? workingDirectory.getAbsolutePath() + GIT_FOLDER: null)
        .withLogger(log)
        .build()
        .tryGetCommitHash();
    if(cHash.isPresent()){
      scanMetadata.setCommitHash(cHash.get());
    } else {
      log.debug("Commit hash could not be found.");
    }
    // add branch name to Metadata
    Optional<String> br = new BranchNameFinderBuilder()
        .withEnvironmentVariableNamed("FAKE_ENV_VAR")
        .withGitRepoAtPath(nonNull(workingDirectory) ? workingDirectory.getAbsolutePath() + GIT_FOLDER: null)
        .withLogger(log)
        .build()
        .getBranchName();
    br.ifPresent(scanMetadata::setBranchName);
    // Checked through the getter, so it reports absence whether the Optional was empty or held
    // nothing usable by setBranchName.
    if(scanMetadata.getBranchName() == null){
      log.debug("Branch name could not be found.");
    }
    return scanMetadata;
  }

  private boolean isContainerPattern(final String fileNamePattern)
  {
    // A case-sensitive prefix check; the prefix is kept in the resulting File path.
    return fileNamePattern.startsWith(CONTAINER_PREFIX);
  }

}
