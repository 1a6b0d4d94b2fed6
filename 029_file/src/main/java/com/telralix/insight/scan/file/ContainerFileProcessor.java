/*
 * Runs a NeuVector container vulnerability scan for a target path and returns the scan report as
 * pretty-printed JSON. process reads every setting through getValue, which checks the session's
 * variables before the host's, and stores the results in instance fields. It also resolves the
 * mount path and then hands the file to getNeuVectorContainerScanReport. That method splits the
 * path into registry, image and tag. A target starting with "http" gets a registry scan; any other
 * target gets a local image scan. Both scan methods build an NVScanner from the shared fields,
 * delete Docker images labelled with NEUVECTOR_IMAGE, and throw a RuntimeException when the report
 * carries an error message.
 */
package com.telralix.insight.scan.file;

import com.google.gson.GsonBuilder;
import com.neuvector.Scanner;
import com.neuvector.model.Image;
import com.neuvector.model.NVScanner;
import com.neuvector.model.Registry;
import com.neuvector.model.ScanRepoReportData;

import de.schlichtherle.truezip.file.TFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class ContainerFileProcessor {

  private final ScanSession scanSession;

  private final Logger log;

  public static final String NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE = "NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE";

  public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_URL = "NEXUS_CONTAINER_SCANNING_REGISTRY_URL";

  public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_USER = "NEXUS_CONTAINER_SCANNING_REGISTRY_USER";

  public static final String NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD = "NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD";

  public static final String NEXUS_CONTAINER_IMAGE_REGISTRY_USER = "NEXUS_CONTAINER_IMAGE_REGISTRY_USER";

  public static final String NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD = "NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD";

  public static final String NEXUS_CONTAINER_SCANNING_MOUNT_PATH = "NEXUS_CONTAINER_SCANNING_MOUNT_PATH";

  public static final String NEXUS_CONTAINER_SCANNING_BIND_MOUNT_SHARED = "NEXUS_CONTAINER_SCANNING_BIND_MOUNT_SHARED";

  public static final String DEFAULT_MOUNT_PATH = "/tmp";

  public static final String JENKINS_TMP_WORKSPACE = "WORKSPACE_TMP";

  // neuvector-specific constants
  public static final String NEUVECTOR_IMAGE = "neuvector.image";

  public static final String DEFAULT_SCANNER_IMAGE = "scanner:latest";

  public static final String DEFAULT_REGISTRY_URL = "http://registry.hub.docker.com/neuvector";

  // variables corresponding to constants
  private String nvScannerImage;

  private String nvRegistryURL;

  private String nvRegistryUser;

  private String nvRegistryPassword;

  /**
   * Result of getRegistryImageTag; remoteRegistry stays null for local targets, and that null is
   * what selects the local scan.
   */
  public static class RegistryImageTagDto {
    String remoteRegistry;

    String image;

    String tag;
  }

  /**
   * Starts as /tmp and keeps its last value across calls to process when neither the mount path
   * setting nor WORKSPACE_TMP is set.
   */
  private String nvMountPath = DEFAULT_MOUNT_PATH;

  private String imageRegistryUserName;

  private String imageRegistryUserPassword;

  /**
   * Comes from Boolean.valueOf, so a missing setting or any text other than "true" (in any letter
   * case) gives false.
   */
  private Boolean isBindMountShared;

  public ContainerFileProcessor(final Logger log, final ScanSession scanSession) {
    this.log = log;
    this.scanSession = scanSession;
  }

  public String process(final TFile file) {
    String scannerImage = getValue(NEXUS_CONTAINER_SCANNING_SCANNER_IMAGE);
    String registryUrl = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_URL);
    // A missing scanner image or registry URL falls back to the defaults, while the credentials
    // below stay null when unset.
    nvScannerImage = scannerImage == null ? DEFAULT_SCANNER_IMAGE : scannerImage;
    nvRegistryURL = registryUrl == null ? DEFAULT_REGISTRY_URL : registryUrl;
    nvRegistryUser = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_USER);
    nvRegistryPassword = getValue(NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD);
    imageRegistryUserName = getValue(NEXUS_CONTAINER_IMAGE_REGISTRY_USER);
    imageRegistryUserPassword = getValue(NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD);
    isBindMountShared = Boolean.valueOf(getValue(NEXUS_CONTAINER_SCANNING_BIND_MOUNT_SHARED));

    // resolve mount path: explicit setting first, then the Jenkins temp workspace
    if (getValue(NEXUS_CONTAINER_SCANNING_MOUNT_PATH) != null) {
      // An explicit mount path setting, from the session or the host, wins over the Jenkins temp
      // workspace, which is read from session variables only.
      nvMountPath = getValue(NEXUS_CONTAINER_SCANNING_MOUNT_PATH);
    } else if (scanSession.getEnvVar(JENKINS_TMP_WORKSPACE) != null) {
      nvMountPath = scanSession.getEnvVar(JENKINS_TMP_WORKSPACE);
    }
    log.info("Using mount path: {}", nvMountPath);

    return getNeuVectorContainerScanReport(file);
  }

  /**
   * Session variables win over host environment variables, and an empty string counts as present
   * because only null is tested. The log records where the key was found but never its value.
   */
  private String getValue(final String key) {
    if (scanSession.getEnvVar(key) != null) {
      log.info("{} found in provided environmental variables.", key);
      return scanSession.getEnvVar(key);
    }
    else if (System.getenv(key) != null) {
      log.info("{} found in host machine environmental variables.", key);
      return System.getenv(key);
    }
    log.info("{} missing.", key);
    return null;
  }

  private String getNeuVectorContainerScanReport(final TFile file) {
    // Backslashes become forward slashes so that Windows-style paths split on the same separators
    // as Unix paths.
    String scanTarget = file.getPath().replace('\\', '/');
    RegistryImageTagDto registryImageTagDto = getRegistryImageTag(scanTarget);

    String image = registryImageTagDto.image;
    String tag = registryImageTagDto.tag;
    String remoteRegistry = registryImageTagDto.remoteRegistry;

    // if registry is provided, its remote scanning
    if (remoteRegistry != null) {
      log.info("Invoking remote registry scanning for: {}", file.getPath());
      return getNeuVectorContainerScanReportFromRegistry(image, tag, remoteRegistry);
    }

    // if no registry is provided, its local scanning
    log.info("Invoking local scan for: {}", file.getPath());
    return getNeuVectorContainerScanReportFromLocal(image, tag);
  }

  RegistryImageTagDto getRegistryImageTag(String scanTarget) {
    log.info("Extracting registry, image and tag from: {}", scanTarget);
    scanTarget = scanTarget.replace("container:", "");
    scanTarget = scanTarget.startsWith("/") ? scanTarget.substring(1) : scanTarget;
    RegistryImageTagDto registryImageTagDto = new RegistryImageTagDto();
    String imageTagAndVersion;

    if (scanTarget.startsWith("http")) {
      String registryImageTag = scanTarget.replace("//", "/").substring(scanTarget.indexOf("/") + 1);
      // The first path segment becomes the registry. The scheme is rebuilt as https whenever
      // the target starts with "https".
      registryImageTagDto.remoteRegistry = "http" + (scanTarget.startsWith("https") ? "s" : "") + "://"
          + registryImageTag.substring(0, registryImageTag.indexOf("/"));
      imageTagAndVersion = registryImageTag.substring(registryImageTag.indexOf("/") + 1);
    }
    else {
      imageTagAndVersion = scanTarget;
    }

    // are there any tags present in image name?
    if (imageTagAndVersion.lastIndexOf(":") > imageTagAndVersion.lastIndexOf("/")) {
      registryImageTagDto.image = imageTagAndVersion.substring(0, imageTagAndVersion.lastIndexOf(":"));
      registryImageTagDto.tag = imageTagAndVersion.substring(imageTagAndVersion.lastIndexOf(":") + 1);
    }
    else {
      registryImageTagDto.image = imageTagAndVersion;
      registryImageTagDto.tag = "latest";
    }
    log.info("Extracted registry:{}, image:{}, tag:{}",
        registryImageTagDto.remoteRegistry,
        registryImageTagDto.image,
        registryImageTagDto.tag);

    return registryImageTagDto;
  }

  private String getNeuVectorContainerScanReportFromLocal(final String imageName, final String imageTag) {
    Image image = new Image(imageName, imageTag);
    NVScanner scanner = new NVScanner(nvScannerImage, nvRegistryURL, nvRegistryUser, nvRegistryPassword, nvMountPath,
        log, isBindMountShared);
    ScanRepoReportData scanReportData = Scanner.scanLocalImage(image, scanner, "");
    // Cleanup runs before the error check, so labelled images are removed even when the report
    // carries an error. Cleanup is skipped only if scanLocalImage itself throws.
    deleteDockerImagesByLabelKey();
    if (StringUtils.isNotEmpty(scanReportData.getError_message())) {
      throw new RuntimeException(scanReportData.getError_message());
    }
    return new GsonBuilder().setPrettyPrinting().create().toJson(scanReportData);
  }

  private String getNeuVectorContainerScanReportFromRegistry(
      final String repository,
      final String repositoryTag,
      final String registryURL) {
    String regUser = imageRegistryUserName;
    String regPassword = imageRegistryUserPassword;
    // Credentials for the scanned image's registry come from the image registry settings, which
    // are separate from the nv registry settings given to NVScanner.
    Registry registry = new Registry(registryURL, regUser, regPassword, repository, repositoryTag);
    NVScanner scanner = new NVScanner(nvScannerImage, nvRegistryURL, nvRegistryUser, nvRegistryPassword, nvMountPath,
        log, isBindMountShared);

    ScanRepoReportData scanReportData = Scanner.scanRegistry(registry, scanner, "", true);
    deleteDockerImagesByLabelKey();

    if (StringUtils.isNotEmpty(scanReportData.getError_message())) {
      throw new RuntimeException(scanReportData.getError_message());
    }
    return new GsonBuilder().setPrettyPrinting().create().toJson(scanReportData);
  }

  private void deleteDockerImagesByLabelKey() {
    String errorMessage = Scanner.deleteDockerImagesByLabelKey(NEUVECTOR_IMAGE);

    // A non-empty message from the cleanup is only logged as a warning, so a failed image deletion
    // never fails the scan or discards the report.
    if (errorMessage.length() > 0) {
      log.warn("Failed to delete Docker Image {}", errorMessage);
    }
  }
}
