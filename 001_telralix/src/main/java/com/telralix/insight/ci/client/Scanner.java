/*
 * Builds one scan result file from a working directory and returns it with a flag for third-party
 * content. The public scan opens a writer and hands it to the private scan, which resolves
 * configuration, records client info, scans the pattern-matched targets, then loads module
 * descriptor files and scans each module's consumed artifacts and dependencies. Every scan request
 * shares one ScanSession bound to that writer, so all output lands in the same file. After the
 * scan, the summary, configuration and metadata are written in that order between openScan and
 * closeScan.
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
import com.telralix.insight.scan.model.ScanSummary;
import com.telralix.insight.scan.model.io.ScanWriter;
import com.telralix.insight.scan.module.model.Artifact;
import com.telralix.insight.scan.module.model.Dependency;
import com.telralix.insight.scan.module.model.Module;
import com.telralix.insight.scan.module.model.io.ModuleIoManager;
import com.telralix.nexus.git.utils.commit.CommitHashFinderBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.codehaus.plexus.util.DirectoryScanner;
import org.codehaus.plexus.util.StringUtils;
import org.slf4j.Logger;

/**
 * Encapsulates scanning work.
 *
 */
public class Scanner
    implements Serializable {
    private static final long serialVersionUID = -8686003725717571473L;

    /**
     * Resolves to a resource beside this class, e.g.
     * "com/telralix/insight/ci/client/configuration.properties"; the dots become slashes and the
     * simple name "Scanner" is replaced by the file name.
     */
    private static final String CONFIGURATION_RESOURCE =
        Scanner.class.getName().replace('.', '/').replace("Scanner", "configuration.properties");

    /**
     * Format version of a freshly built Module; getModules compares each loaded descriptor against
     * it and only warns on a mismatch.
     */
    private static final String MODULE_XML_FORMAT = new Module().getFormatVersion();

    /**
     * Runs the scan and writes the results to a scan file.
     *
     * @param log Log for logging
     * @param workDir work dir, base directory used
     * @param request scanning request
     * @param scanDir target directory for scan results
     */
    public ClientScanResult scan(final Logger log, final File workDir, final ScanRequest request, final File scanDir)
        throws IOException
    {
        // The output name is fixed, so callers should take the path from the returned result
        // rather than rebuild it.
        final File scanFile = new File(scanDir, "scan.xml.gz");

        log.info("Starting IQ analysis");
        final Scan scan = new Scan();
        // Try-with-resources closes the writer even when a step throws, but closeScan is reached
        // only after every section was written.
        try (final ScanWriter writer = Bindings.scanWriterFactory(log).newWriter(scanFile)) {
            writer.openScan(scan);
            scan(log, workDir, request, scan, writer);
            // Written after the private scan returns, so the summary already carries the end time
            // set at its last step.
            writer.writeSummary(scan.getSummary());
            writer.writeConfiguration(scan.getConfiguration());
            writer.writeMetadata(populateMetadata(workDir, log));
            writer.closeScan();
        }
        log.info("Completed IQ analysis");

        return new ClientScanResult(scanFile, scan.hasThirdPartyScanContent());
    }

    /**
     * Do the actual scan work.
     */
    private void scan(final Logger log, final File workDir, final ScanRequest request, final Scan scan,
                      final ScanWriter writer) throws IOException {
        // An empty target list only logs a warning; the run continues, so module descriptors are
        // still scanned.
        final List<File> scanTargets = getScanTargets(workDir, request.getScanTargets());
        if (scanTargets.isEmpty()) {
            log.warn("No scan targets found in workspace, misconfiguration?");
        }

        // Attached before the start time is taken and before the Scan object is handed to any
        // scanner through the session.
        scan.setConfiguration(getConfiguration(log, request));

        scan.getSummary().setStartTime();

        gatherClientInfo(log, request, scan);

        // Start executing the scans, pass away the writer for output

        final ScanSession scanSession = new ScanSession(scan, writer);
        // All pattern-matched targets go out in a single request against workDir, before any
        // module request.
        Bindings.fileScanner(log).scan(new FileScanRequest(scanSession, scanTargets).setBasedir(workDir));

        // Second scan the binary files identified as consumed by modules

        final List<Module> modules = getModules(log, workDir, request.getModuleExcludes());

        // First pass over every module collects the paths of monitored artifacts; the second pass
        // then gives a module any consumed artifact whose path is in this set, even one that
        // module does not mark as monitored. Example: module A monitors lib.jar and module B
        // consumes lib.jar unmonitored, so B's request still gets lib.jar.
        final Set<File> scannedArtifacts = new HashSet<>();
        for (final Module module : modules) {
            for (final Artifact artifact : module.getConsumedArtifacts()) {
                if (artifact.isMonitored()) {
                    // File equality compares path strings, so "lib.jar" and "./lib.jar" count as
                    // different entries.
                    scannedArtifacts.add(new File(artifact.getPathname()));
                }
            }
        }

        for (final Module module : modules) {
            final ModuleScanRequest scanRequest = new ModuleScanRequest(scanSession).setBasedir(workDir);
            scanRequest.setModule(module.getId(),
                    module.getIdKind(),
                    module.getPathname());

            // Hand over only artifacts that are monitored by some module

            for (final Artifact artifact : module.getConsumedArtifacts()) {
                final File file = new File(artifact.getPathname());
                if (scannedArtifacts.contains(file)) {
                    String id = artifact.getId();
                    if (id == null) {
                        // A missing artifact id is replaced by this placeholder, so the file is
                        // still added instead of being dropped.
                        id = "unknown:unknown:unknown";
                    }
                    scanRequest.addConsumedFile(file, id);
                }
            }

            // Only each dependency's direct children are listed, by id; grandchildren are not
            // walked here.
            for (final Dependency dependency : module.getDependencies()) {
                final List<String> children = new ArrayList<>();
                for (final Dependency child : dependency.getDependencies()) {
                    children.add(child.getId());
                }
                scanRequest.addDependency(dependency.getId(), dependency.isDirect(), children);
            }

            // Each module gets its own request, all writing through the shared session.
            Bindings.fileScanner(log).scan(scanRequest);
        }

        // Skipped if any scan throws, since the exception leaves this method before this line.
        scan.getSummary().setEndTime();
    }

    /**
     * Looks for module information files and loads them in memory.
     *
     * @param log Log
     * @param workDir base directory
     * @param excludes file patterns to exclude
     */
    private List<Module> getModules(final Logger log, final File workDir, final String excludes) throws IOException {
        final List<Module> modules = new ArrayList<>();

        final DirectoryScanner scanner = new DirectoryScanner();
        scanner.setBasedir(workDir);
        // Only descriptor files at these two relative locations are loaded.
        scanner.setIncludes(new String[] {
            "**/sonatype-clm/module.xml",
            "**/nexus-iq/module.xml"
        });
        if (StringUtils.isNotBlank(excludes)) {
            scanner.setExcludes(excludes.split("[,\\s]+"));
        }
        scanner.addDefaultExcludes();

        scanner.scan();

        final ModuleIoManager ioManager = Bindings.moduleIoManager(log);

        for (final String filename : scanner.getIncludedFiles()) {
            final File moduleFile = new File(workDir, filename);
            final Module module = ioManager.readModule(moduleFile);
            // A version mismatch only warns; the module is still added and scanned.
            if (!MODULE_XML_FORMAT.equals(module.getFormatVersion())) {
                log.warn("Unexpected file format in " + moduleFile +
                    ", scan might be inaccurate, please ensure the employed IQ client tools are compatible");
            }
            modules.add(module);
        }

        // Picks the plural ending from the count, e.g. 1 gives "file" and 3 give "files".
        log.info("Loaded {} module information file{}", modules.size(), modules.size() == 1 ? "" : "s");

        return modules;
    }

    private List<File> getScanTargets(final File workDir, final String patterns) {
        final List<File> files = new ArrayList<>();

        final DirectoryScanner scanner = new DirectoryScanner();
        scanner.setBasedir(workDir);
        if (StringUtils.isNotBlank(patterns)) {
            scanner.setIncludes(patterns.split("[,\\s]+"));
        } else {
            // Used only when no patterns were given; these defaults select archive files by
            // extension.
            scanner.setIncludes(new String[] {
                "**/*.jar",
                "**/*.war",
                "**/*.ear",
                "**/*.zip",
                "**/*.tar.gz",
            });
        }
        scanner.addDefaultExcludes();

        scanner.scan();

        for (final String file : scanner.getIncludedFiles()) {
            files.add(new File(workDir, file));
        }

        // Directories matched by a pattern are added too, then the whole list is sorted by path,
        // so files and directories end up interleaved.
        for (final String file : scanner.getIncludedDirectories()) {
            files.add(new File(workDir, file));
        }

        // Sort for a stable scan order
        Collections.sort(files);

        return files;
    }

    private ScanConfiguration getConfiguration(final Logger log, final ScanRequest request) throws IOException {
        final Properties properties = request.getScanProperties();
        final ScanPropertiesLoader loader = new ScanPropertiesLoader(log);
        // Aliases are resolved before defaults from the resource beside this class are loaded, and
        // both act on the request's own Properties object.
        loader.resolveAliases(properties);
        loader.loadDefaults(properties, CONFIGURATION_RESOURCE);
        return new ScanConfiguration(properties);
    }

    /**
     * Gather information about the client so we can identify it on the server.
     */
    private void gatherClientInfo(final Logger log, final ScanRequest request, final Scan scan) {
        final ScanSummary summary = scan.getSummary();

        // The instance id is recorded before the client scanner runs on the same Scan.
        summary.putClientInfo("insight.instanceId", request.getInstanceId());

        Bindings.clientScanner(log).scan(new ClientScanRequest(scan));
    }

    /**
     * Populate metadata with commit hash.
     * 
     * @param workingDirectory The working directory
     * @param log Log instance
     */
    private ScanMetadata populateMetadata(File workingDirectory, Logger log) {
        ScanMetadata scanMetadata = new ScanMetadata();

        // Tries the named environment variable and the .git directory under workDir; a null
        // workDir passes a null repository path.
        Optional<String> optional = new CommitHashFinderBuilder()
            .withEnvironmentVariableNamed("bamboo.planRepository.revision")
            .withGitRepoAtPath(workingDirectory != null ? workingDirectory.getAbsolutePath() + "/.git" : null)
            .withLogger(log)
            .build()
            .tryGetCommitHash();

        if (optional.isPresent()) {
            scanMetadata.setCommitHash(optional.get());
        }
        else {
            // A missing hash is logged only at debug level, and the metadata is still returned and
            // written without it.
            log.debug("Commit hash could not be found.");
        }
        return scanMetadata;
    }
}
