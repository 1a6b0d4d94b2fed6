/*
 * Turns a base directory and scan patterns into a list of canonical path strings with no
 * duplicates. Each match from ScanPatternUtil is made canonical. Any module.xml index found in a
 * sonatype-clm or nexus-iq directory is removed and replaced by the artifacts it lists, which
 * ModuleReader reads.
 */
package com.telralix.clm.ci.bamboo.callflow;

import com.google.common.base.Preconditions;
import com.telralix.insight.scan.module.model.Artifact;
import com.telralix.insight.scan.module.model.Module;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class IncludeFileNamesResolver {
    private final Logger log;
    private final File basedir;
    private final String[] patterns;

    public IncludeFileNamesResolver(Logger log, File basedir,
                                    String[] patterns)
    {
        this.log = log;
        this.basedir = Preconditions.checkNotNull(basedir);
        this.patterns = Preconditions.checkNotNull(patterns);
    }

    public List<String> resolve()
    {
        // A file that cannot be made canonical is logged at debug level and dropped, by mapping it
        // to null and then filtering, so one bad path does not stop the whole resolve. This uses
        // Collectors.toList() rather than Stream.toList(), whose result cannot be changed, because
        // the lines below remove and add entries.
        List<File> files = ScanPatternUtil.getScanTargets(basedir, patterns)
                .stream()
                .map(file -> {
                    try {
                        return file.getCanonicalFile();
                    }
                    catch (IOException e) {
                        log.debug("Failed to canonicalize file: {}", file, e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        List<File> moduleIndexes = files.stream().filter(IncludeFileNamesResolver::isModuleXmlFile).toList();

        if (!moduleIndexes.isEmpty()) {
            // The index files themselves are dropped, so only the artifacts they describe remain;
            // e.g. [a.jar, w/nexus-iq/module.xml], where the module produces b.jar, becomes
            // [a.jar, b.jar].
            files.removeAll(moduleIndexes);
            files.addAll(resolveModuleIndexFiles(moduleIndexes));
        }

        // distinct() uses File.equals, so an artifact also matched directly by a pattern is listed
        // once.
        return files.stream().distinct().map(File::getPath).toList();
    }

    /**
     * True only for a file named module.xml directly inside a directory named sonatype-clm or
     * nexus-iq, with either separator and matching case: "/w/nexus-iq/module.xml" is true,
     * "/w/module.xml" is false.
     */
    static boolean isModuleXmlFile(final File file) {
        String file_ = file.getPath();

        if (file_.endsWith("/sonatype-clm/module.xml") || file_.endsWith("/nexus-iq/module.xml") ||
                file_.endsWith("\\sonatype-clm\\module.xml") || file_.endsWith("\\nexus-iq\\module.xml")) {
            return true;
        }

        return false;

    }

    /**
     * Produced artifacts are always added, and consumed ones only when monitored. On IOException
     * the error is logged and the method returns whatever was collected before the failure, which
     * is empty if reading the indexes failed. The reader gets no logger, so format-version
     * warnings are not shown here.
     */
    private List<File> resolveModuleIndexFiles(final List<File> moduleIndexes) {
        List<File> files = new ArrayList<>();
        ModuleReader moduleReader = ModuleReader.Factory.getModuleReader(Optional.empty());

        try {
            List<Module> modules = moduleReader.getModules(moduleIndexes);

            for (Module module : modules) {
                for (Artifact artifact : module.getProducedArtifacts()) {
                    files.add(new File(artifact.getPathname()).getCanonicalFile());
                }

                for (Artifact artifact : module.getConsumedArtifacts()) {
                    if (artifact.isMonitored()) {
                        files.add(new File(artifact.getPathname()).getCanonicalFile());
                    }
                }
            }
        }
        catch (IOException e) {
            log.error("Failed to resolve module index files", e);
        }

        return files;
    }
}
