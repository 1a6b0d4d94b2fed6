/*
 * Scans a container image with the NeuVector scanner library and returns the report as
 * pretty-printed JSON. process reads each setting from the session's environment variables, falls
 * back to the host environment and then to defaults, and stores the results in fields.
 * getRegistryImageTag then splits the file path into an optional registry URL, an image and a tag.
 * A registry URL selects a remote registry scan; otherwise a local image is scanned. Both paths
 * build an NVScanner from the stored fields, throw when the report carries an error message, and
 * may drop non-OS modules before serializing.
 */
package com.telralix.insight.scan.file;

import com.google.gson.GsonBuilder;
import com.neuvector.Scanner;
import com.neuvector.model.Image;
import com.neuvector.model.NVScanner;
import com.neuvector.model.Registry;
import com.neuvector.model.ScanModule;
import com.neuvector.model.ScanRepoReportData;

import de.schlichtherle.truezip.file.TFile;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class ContainerFileProcessor {
    public static final String NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE = "NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE";
    public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_URL = "NEXUS_CONTAINER_SCANNING_REGISTRY_URL";
    public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_USER = "NEXUS_CONTAINER_SCANNING_REGISTRY_USER";
    public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD = "NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD";
    public static final String NEXUS_CONTAINER_IMAGE_REGISTRY_USER = "NEXUS_CONTAINER_IMAGE_REGISTRY_USER";
    public static final String NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD = "NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD";
    public static final String NEXUS_CONTAINER_SCANNING_MOUNT_PATH = "NEXUS_CONTAINER_SCANNING_MOUNT_PATH";
    public static final String NEXUS_CONTAINER_SCANNING_RUNTIME = "NEXUS_CONTAINER_SCANNING_RUNTIME";
    public static final String NEXUS_CONTAINER_SOCKET_MAPPING = "NEXUS_CONTAINER_SOCKET_MAPPING";
    public static final String NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS = "NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS";

    public static final String DEFAULT_SCANNER_IMAGE = "scanner:latest";
    public static final String DEFAULT_REGISTRY_URL = "http://registry.hub.docker.com/neuvector";
    public static final String DEFAULT_RUNTIME = "docker";
    public static final String DEFAULT_SOCKET_MAPPING = "/var/run/docker.sock:/var/run/docker.sock";
    
    /**
     * Result of getRegistryImageTag: a null remoteRegistry means the image is scanned locally, and
     * tag is never null after parsing.
     */
    public static class RegistryImageTagDto {
        String remoteRegistry;
        String image;
        String tag;
    }

    private final ScanSession scanSession;
    private final Logger log;
    /**
     * Each module source is lowercased before it is matched against this list, so the entries must
     * be lowercase.
     */
    private static final List<String> NON_OS_SOURCES = Arrays.asList(".net", "golang", "maven", "npm", "php", "pip", "ruby", "jar", "python");

    /**
     * process overwrites these on every call, and the scan methods read them when they build the
     * scanner and registry objects.
     */
    private String nvScannerImage;
    private String nvRegistryURL;
    private String nvRegistryUser;
    private String nvRegistryPassword;
    private String imageRegistryUserName;
    private String imageRegistryUserPassword;
    private String runtime;
    private String socketMapping;

    public ContainerFileProcessor(Logger log, ScanSession scanSession) {
        this.log = log;
        this.scanSession = scanSession;
    }

    public String process(TFile file) {
        String scannerImage =  getValue(NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE);
        String registryUrl =  getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_URL);

        // A null means the variable was found in neither place; an empty string is kept as it is
        // and is not replaced by the default.
        nvScannerImage = (scannerImage == null) ? DEFAULT_SCANNER_IMAGE : scannerImage;
        nvRegistryURL = (registryUrl == null) ? DEFAULT_REGISTRY_URL : registryUrl;
        nvRegistryUser = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_USER);
        nvRegistryPassword = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD);
        imageRegistryUserName = getValue(NEXUS_CONTAINER_IMAGE_REGISTRY_USER);
        imageRegistryUserPassword = getValue(NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD);

        // These locals shadow the fields of the same name; the scan methods read the
        // this-qualified assignments below.
        String runtime =  getValue(NEXUS_CONTAINER_SCANNING_RUNTIME);
        String socketMapping =  getValue(NEXUS_CONTAINER_SOCKET_MAPPING);
        this.runtime = (runtime == null) ? DEFAULT_RUNTIME : runtime;
        this.socketMapping = (socketMapping == null) ? DEFAULT_SOCKET_MAPPING : socketMapping;
        log.info("Using runtime: {}", this.runtime);
        log.info("Using socketMapping: {}", this.socketMapping);

        // The mount path is checked only so that a warning can be logged; its value is not used.
        if (scanSession.getEnvVar(NEXUS_CONTAINER_SCANNING_MOUNT_PATH) != null || System.getenv(NEXUS_CONTAINER_SCANNING_MOUNT_PATH) != null) {
            log.warn("{} is deprecated and should not be provided.", NEXUS_CONTAINER_SCANNING_MOUNT_PATH);
        }

        return getNeuVectorContainerScanReport(file);
    }

    /**
     * Session variables take precedence over host environment variables. Each lookup logs only the
     * key, never the value, and returns null when neither source has the key.
     */
    private String getValue(String key) {
        if (scanSession.getEnvVar(key) != null) {
            log.info("{} found in provided environmental variables.", key);
            return scanSession.getEnvVar(key);
        } else if (System.getenv(key) != null) {
            log.info("{} found in host machine environmental variables.", key);
            return System.getenv(key);
        }

        log.info("{} missing.", key);
        return null;
    }

    private String getNeuVectorContainerScanReport(TFile file) {
        // Backslashes become forward slashes so that Windows-style paths split on '/' in the same
        // way.
        String scanTarget = file.getPath().replace('\\', '/');

        RegistryImageTagDto registryImageTagDto = getRegistryImageTag(scanTarget);
        String image = registryImageTagDto.image;
        String tag = registryImageTagDto.tag;
        String remoteRegistry = registryImageTagDto.remoteRegistry;

        String scanReport;
        if (remoteRegistry != null) {
            log.info("Invoking remote registry scanning for: {}", file.getPath());
            scanReport = getNeuVectorContainerScanReportFromRegistry(image, tag, remoteRegistry);
        } else {
            log.info("Invoking local scan for: {}", file.getPath());
            scanReport = getNeuVectorContainerScanReportFromLocal(image, tag);
        }
        return scanReport;
    }

    RegistryImageTagDto getRegistryImageTag(String scanTarget) {
        log.info("Extracting registry, image and tag from: {}", scanTarget);

        // Remove any scheme such as "container:"
        scanTarget = scanTarget.replace("container:", "");

        // Remove leading "/"
        scanTarget = scanTarget.startsWith("/") ? scanTarget.substring(1) : scanTarget;

        RegistryImageTagDto registryImageTagDto = new RegistryImageTagDto();

        // remoteRegistry is the URL at the start of scanTarget, if any
        String imageTagAndVersion;

        if (scanTarget.startsWith("http")) {
            String registryImageTag = scanTarget.replace("//", "/").substring(scanTarget.indexOf("/") + 1);
            // Only the http or https scheme is rebuilt here; everything after the host becomes the
            // image path.
            registryImageTagDto.remoteRegistry = "http" + (scanTarget.startsWith("https") ? "s" : "") + "://" + registryImageTag.substring(0, registryImageTag.indexOf("/"));
            imageTagAndVersion = registryImageTag.substring(registryImageTag.indexOf("/") + 1);
        } else {
            imageTagAndVersion = scanTarget;
        }

        // Extract tag after the last ":" that follows the last "/"
        int tagSeparator = imageTagAndVersion.lastIndexOf(":");
        // Requiring the colon to come after the last '/' keeps a registry port, as in
        // 'localhost:5000/app', out of the tag. With no colon the index is -1, which is never
        // greater, so the tag falls back to 'latest'.
        if (tagSeparator > imageTagAndVersion.lastIndexOf("/")) {
            registryImageTagDto.image = imageTagAndVersion.substring(0, tagSeparator);
            registryImageTagDto.tag = imageTagAndVersion.substring(tagSeparator + 1);
        } else {
            registryImageTagDto.image = imageTagAndVersion;
            registryImageTagDto.tag = "latest";
        }

        log.info("Extracted registry:{}, image:{}, tag:{}", registryImageTagDto.remoteRegistry, registryImageTagDto.image, registryImageTagDto.tag);

        return registryImageTagDto;
    }

    /**
     * Relies on the settings that process stored in fields. A non-empty error message in the
     * report becomes a RuntimeException, so the caller gets either a report or an exception.
     */
    private String getNeuVectorContainerScanReportFromLocal(String imageName, String imageTag) {
        Image image = new Image(imageName, imageTag);
        NVScanner scanner = new NVScanner(nvScannerImage, nvRegistryURL, nvRegistryUser, nvRegistryPassword, log, runtime, socketMapping);

        ScanRepoReportData scanReportData = Scanner.scanLocalImage(image, scanner, "");

        if (StringUtils.isNotEmpty(scanReportData.getError_message())) {
            throw new RuntimeException(scanReportData.getError_message());
        }

        filterNonOsSources(scanReportData);
        return new GsonBuilder().setPrettyPrinting().create().toJson(scanReportData);
    }

    private String getNeuVectorContainerScanReportFromRegistry(String repository, String repositoryTag, String registryURL) {
        // The image registry credentials are used for the registry being scanned; the
        // NEXUS_CONTAINER_SCANNING_REGISTRY values go only to the scanner.
        String regUser = imageRegistryUserName;
        String regPassword = imageRegistryUserPassword;

        Registry registry = new Registry(registryURL, regUser, regPassword, repository, repositoryTag);
        NVScanner scanner = new NVScanner(nvScannerImage, nvRegistryURL, nvRegistryUser, nvRegistryPassword, log, runtime, socketMapping);

        ScanRepoReportData scanReportData = Scanner.scanRegistry(registry, scanner, "", true);

        if (StringUtils.isNotEmpty(scanReportData.getError_message())) {
            throw new RuntimeException(scanReportData.getError_message());
        }

        filterNonOsSources(scanReportData);
        return new GsonBuilder().setPrettyPrinting().create().toJson(scanReportData);
    }

    /**
     * The flag is read again on each call, and equals is case-sensitive, so only an exact
     * lowercase 'true' turns filtering on. The null checks stop at the first missing level and
     * leave the report unchanged.
     */
    void filterNonOsSources(ScanRepoReportData scanReportData) {
        // Only filter out non-OS sources when NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS is "true"
        if (!"true".equals(getValue(NEXUS_CONTAINER_INCLUDE_ONLY_OS_COMPONENTS))) return;

        if (scanReportData == null) return;
        if (scanReportData.getReport() == null) return;
        if (scanReportData.getReport().getModules() == null) return;

        // Sources are lowercased with Locale.ROOT so that 'Maven' matches 'maven' under any
        // default locale; the remaining modules keep their order.
        scanReportData.getReport().setModules(
                Arrays.stream(scanReportData.getReport().getModules())
                        .filter(scanModule -> !NON_OS_SOURCES.contains(scanModule.getSource().toLowerCase(Locale.ROOT)))
                        .toArray(ScanModule[]::new)
        );
    }
}
