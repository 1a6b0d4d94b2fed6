/*
 * Runs an external callflow command over the workspace to find which vulnerable method signatures
 * are reachable, and turns its JSON report into a VulnerableMethodAnalysis.
 * getVulnerableMethodAnalysis writes a newline-separated batch script to a temp file, hands it to
 * bomxrayCli, copies and unmarshals the report, adds disk-space and runtime metrics, then sends
 * telemetry. analyzeVulnerableMethods passes the resulting DTO to a caller-supplied import
 * function. Failures on the way are logged and yield null rather than an exception. The one
 * exception is an empty signature list, which throws.
 */
package com.telralix.clm.ci.bamboo.callflow;

import com.google.common.base.Preconditions;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.clm.dto.model.signature.ComponentWithSignatures;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.insight.brain.client.ConfigurationClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;

/**
 * A thin wrapper around the callflow command that invoke analysis and parse the
 * output.
 */
public class CallflowAnalyzer {

    private final Logger log;

    /**
     * Used to resolve include patterns, to measure free disk space around the run and to hold the
     * temporary copy of the report.
     */
    private final File workspace;

    /**
     * Supplies the method signatures written into the script and is passed on unchanged to the
     * analysis result.
     */
    private final List<ComponentWithSignatures> componentWithSignatures;

    private final CallflowConfig config;

    private final BomxrayCli bomxrayCli;

    private final ConfigurationClient configurationClient;

    public CallflowAnalyzer(
        Logger log,
        File workspace,
        List<ComponentWithSignatures> componentWithSignatures,
        CallflowConfig config,
        BomxrayCli bomxrayCli,
        ConfigurationClient configurationClient
    ) {
        this.log = log;
        this.workspace = workspace;
        this.componentWithSignatures = componentWithSignatures;
        this.config = config;
        this.bomxrayCli = bomxrayCli;
        this.configurationClient = configurationClient;
    }

    /**
     * Returns null whenever the analysis step fails; otherwise returns whatever the callback
     * produces for the analysis DTO.
     */
    public PolicyEvaluationResult analyzeVulnerableMethods(
        Function<VulnerabilitySignatureAnalysisDTO, PolicyEvaluationResult> importReachabilityAnalysis,
        File reportFile

    ) {

        VulnerableMethodAnalysis vulnerableMethodAnalysis = getVulnerableMethodAnalysis(reportFile);
        if (vulnerableMethodAnalysis == null) {
            return null;
        }
        return importReachabilityAnalysis.apply(vulnerableMethodAnalysis.getDto());
    }

    public VulnerableMethodAnalysis getVulnerableMethodAnalysis(File reportFile) {
        log.info("Starting Callflow analysis");
        if (reportFile == null) {
            log.error("Report file must not be null");
            return null;
        }
        log.debug("Report file: {} exists? {}", reportFile.getAbsolutePath(), reportFile.exists());

        // The report path is written into the script as the json-export target, so the command
        // writes its result to reportFile.
        File inputFile = getInputFile(reportFile);

        // Usable space is sampled before and after execution so both figures can go into the
        // metrics.
        long usableSpaceBeforeExecution = workspace.getUsableSpace();
        try {
            bomxrayCli.execute(getCallflowArgs(), inputFile);
        } catch (IOException | BomxrayExecutionException e) {
            log.error("Failed to execute callflow", e);
            return null;
        } finally {
            // The script file is removed whether the run succeeded or threw. A failed delete is
            // only logged.
            if (inputFile != null && !inputFile.delete()) {
                log.debug("Failed to delete input file: {}", inputFile.getAbsolutePath());
            }
        }
        long usableSpaceAfterExecution = workspace.getUsableSpace();

        ReachableMethodSignatures report = null;
        try {
            report = fetchReport(reportFile, workspace);
        } catch (IOException e) {
            log.error("Failed to fetch report", e);
            return null;
        }

        VulnerableMethodAnalysis vulnerableMethodAnalysis = new VulnerableMethodAnalysis(
            componentWithSignatures,
            report,
            getMetrics(report, usableSpaceBeforeExecution, usableSpaceAfterExecution),
            bomxrayCli.getEmbeddedVersion()
        );

        // Telemetry failures are caught inside sendReachabilityTelemetry, so they never affect the
        // returned analysis.
        sendReachabilityTelemetry(vulnerableMethodAnalysis.getDto());

        return vulnerableMethodAnalysis;
    }

    /**
     * Builds the batch script with one token per line, in this order: scan, resolve-files and the
     * resolved paths, workspace2-resolve, the entrypoint strategy and namespaces, callflow-analyze
     * with an optional algorithm, callflow-reachable-methods and the signatures, then json-export
     * and the report path. For one file a.jar and one namespace x, the script contains
     * "resolve-files", "a.jar", then later "--namespace=x".
     */
    private File getInputFile(File reportFile) {
        List<CharSequence> batch = new ArrayList<>();
        batch.add("scan");
        batch.add("resolve-files");

        List<String> filePaths = new IncludeFileNamesResolver(log, workspace, config.includes).resolve();
        batch.addAll(filePaths);

        batch.add("workspace2-resolve");
        addNamespaces(batch);

        batch.add("callflow-analyze");
        if (config.algorithm != null) {
            batch.add(String.format("--algorithm=%s", config.algorithm.name()));
        }

        // reachable-methods
        batch.add("callflow-reachable-methods");
        List<String> signatures = extractComponentMethodSignatures(componentWithSignatures);
        // Throws IllegalStateException when no descriptor survives the JVM check. The caller does
        // not catch it, so it escapes getVulnerableMethodAnalysis.
        Preconditions.checkState(!signatures.isEmpty(), "One or more method signatures is required");
        batch.addAll(signatures);
        batch.add("json-export");
        batch.add(reportFile.getAbsolutePath());

        Path inputPath;
        try {
            String join = String.join("\n", batch);
            // The script goes to the default temp directory, not the workspace.
            inputPath = Files.createTempFile("myTempFile", ".txt");
            Files.writeString(inputPath, join, StandardOpenOption.WRITE);
        } catch (IOException e) {
            log.error("Failed to map ", e);
            // The null returned here reaches bomxrayCli.execute, and the caller's finally block
            // skips deletion for null.
            return null;
        }
        log.debug("Created input file: {}", inputPath.toAbsolutePath());

        return inputPath.toFile();
    }

    /**
     * Verbosity follows the logger level, with trace taking precedence over debug; the arguments
     * always end with "batch -".
     */
    private List<String> getCallflowArgs() {
        List<String> args = new ArrayList<>();
        if (log.isTraceEnabled()) {
            args.add("--trace");
        } else if (log.isDebugEnabled()) {
            args.add("--debug");
        }
        args.add("--show-version");
        args.add("batch");
        args.add("-");

        return args;
    }

    private ReachableMethodSignatures fetchReport(File reportFile, File workspace) throws IOException {
        ReachableMethodSignatures report;
        // The copy is created inside the workspace with the report's name as prefix. The finally
        // block deletes it even if unmarshalling throws, and a failed delete propagates as
        // IOException.
        File tmp = File.createTempFile(reportFile.getName() + "-", ".tmp", workspace);
        try {
            log.debug("Report file: {}", tmp);
            Files.copy(reportFile.toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            report = ReachableMethodSignatures.unmarshal(tmp);
        } finally {
            Files.delete(tmp.toPath());
        }

        return report;
    }

    private void addNamespaces(List<CharSequence> args) {
        args.add("callflow-entrypoint-strategy");
        args.add(config.entrypointStrategy.getName());

        // Each configured namespace becomes its own line after the strategy name.
        for (String namespace : config.namespaces) {
            args.add(String.format("--namespace=%s", namespace));
        }
    }

    /**
     * Flattens every component's signatures into their function descriptors in encounter order and
     * drops those that fail the JVM descriptor check. Stream.toList returns an unmodifiable list.
     */
    public static List<String> extractComponentMethodSignatures(List<ComponentWithSignatures> components) {
        return components
            .stream()
            .flatMap(component -> component
                .getSignatures()
                .stream()
                .map(signature -> signature.getFunctionSignature().getFunctionDescriptor())
            )
            .filter(s -> DescriptorValidator.isValidDescriptorForLanguage(s, "jvm"))
            .toList();
    }

    /**
     * Counts come from the report's metrics block, and runtime comes from bomxrayCli's elapsed
     * time for the run just executed.
     */
    private VulnerabilitySignatureAnalysisDTO.MetricsDTO getMetrics(
        ReachableMethodSignatures report,
        long usableSpaceBeforeExecution,
        long usableSpaceAfterExecution
    ) {
        VulnerabilitySignatureAnalysisDTO.MetricsDTO metrics = new VulnerabilitySignatureAnalysisDTO.MetricsDTO();
        metrics.numberOfContainers = report.getMetrics().getContainers();
        metrics.bytesOfContainers = report.getMetrics().getBytes();
        metrics.numberOfClassFiles = report.getMetrics().getClasses();
        metrics.numberOfProcessors = report.getMetrics().getProcessors();
        metrics.bytesOfMaxHeapSize = report.getMetrics().getMemoryMax();
        metrics.bytesOfAvailableDiskSpaceInTempBefore = usableSpaceBeforeExecution;
        metrics.bytesOfAvailableDiskSpaceInTempAfter = usableSpaceAfterExecution;
        metrics.millisecondsOfRuntime = bomxrayCli.getElapsedTimeInMillis();
        return metrics;
    }

    void sendReachabilityTelemetry(VulnerabilitySignatureAnalysisDTO vulnerableMethodAnalysisDto) {
        try {
            // Any exception from the version check, data building or sending is caught below and
            // logged only at debug level.
            configurationClient.validateServerVersion("1.186");
            Map<String, Object> data = getReachabilityTelemetryData(
                vulnerableMethodAnalysisDto.telemetryDto.scannerComponents,
                vulnerableMethodAnalysisDto.telemetryDto.reachableComponents
            );
            configurationClient.sendTelemetry(data);
        } catch (Exception e) {
            log.debug("Reachability telemetry submission failed.", e);
        }
    }

    private Map<String, Object> getReachabilityTelemetryData(
        long scannerComponents,
        long reachableComponents
    ) {
        // For 12 scanner components and 3 reachable ones this yields
        // "analysisType:java;scannerComponents:12;reachableComponents:3".
        String featureData = new StringBuilder()
            .append("analysisType:java;")
            .append("scannerComponents:").append(scannerComponents)
            .append(";")
            .append("reachableComponents:").append(reachableComponents)
            .toString();

        Map<String, Object> data = new HashMap<>();
        data.put("feature", "reachability");
        data.put("telemetry_purpose", "INTEGRATIONS_FEATURE_USAGE_METRICS");
        data.put("feature_data", featureData);
        return data;
    }

}
