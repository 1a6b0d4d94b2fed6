/*
 * Resolves a container image in a registry through one Jib RegistryClient and pulls its blobs. The
 * constructor parses the reference, builds the client for its registry and repository, and
 * authenticates once, so later calls reuse that authenticated client. getImageInfo pulls the
 * manifest, follows a Docker manifest list or OCI index to one platform entry, and wraps the
 * result. Digests read from that result can then be passed to downloadLayerBlob, which streams a
 * layer to disk, or to downloadImageConfigSpec, which parses the config JSON. Registry, reference
 * and digest failures are translated into scan error codes.
 */
package com.telralix.insight.scan.container.image.downloader.jib;

import com.google.cloud.tools.jib.api.Credential;
import com.google.cloud.tools.jib.api.DescriptorDigest;
import com.google.cloud.tools.jib.api.ImageReference;
import com.google.cloud.tools.jib.api.InvalidImageReferenceException;
import com.google.cloud.tools.jib.api.LogEvent;
import com.google.cloud.tools.jib.api.RegistryAuthenticationFailedException;
import com.google.cloud.tools.jib.api.RegistryException;
import com.google.cloud.tools.jib.event.EventHandlers;
import com.google.cloud.tools.jib.http.FailoverHttpClient;
import com.google.cloud.tools.jib.image.json.BuildableManifestTemplate;
import com.google.cloud.tools.jib.image.json.ManifestTemplate;
import com.google.cloud.tools.jib.image.json.OciIndexTemplate;
import com.google.cloud.tools.jib.image.json.V21ManifestTemplate;
import com.google.cloud.tools.jib.image.json.V22ManifestListTemplate;
import com.google.cloud.tools.jib.registry.RegistryClient;
import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.LayerDownloadMetrics;
import com.telralix.insight.scan.container.image.downloader.ContainerImageDownloader;
import com.telralix.insight.scan.container.image.downloader.ImageManifestInfo;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry.ManifestInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestException;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JibContainerImageDownloader implements ContainerImageDownloader {
    private static final Logger log = LoggerFactory.getLogger(JibContainerImageDownloader.class);
    /**
     * Passed to FailoverHttpClient so that its log events are dropped instead of logged.
     */
    private static final Consumer<LogEvent> NOOP_LOG_EVENT_CONSUMER = ignored -> {
    };

    /**
     * Bound at construction to the reference's registry and repository; every manifest and blob
     * pull goes through it.
     */
    private final RegistryClient registryClient;
    private final ImageReference imageReference;

    public JibContainerImageDownloader(String registry, String imageReferenceName, String username, String password, boolean isInvokedByIntegrations) throws ContainerImageScanException {
        try {
            // concat to a complete required format like: docker.io/nginx:latest
            String reference = StringUtils.isNotBlank(registry)
                    ? registry.replaceFirst("(?i)^https?://", "") + "/" + imageReferenceName
                    : imageReferenceName;
            this.imageReference = ImageReference.parse(reference);
            // plain HTTP is only used when the registry is explicitly given with an http:// scheme
            boolean httpRegistry = StringUtils.isNotBlank(registry) && registry.trim().regionMatches(true, 0, "http://", 0, 7);
            this.registryClient = RegistryClient.factory(
                            EventHandlers.NONE,
                            imageReference.getRegistry(),
                            imageReference.getRepository(),
                            new FailoverHttpClient(httpRegistry, httpRegistry, NOOP_LOG_EVENT_CONSUMER))
                    .setCredential(StringUtils.isNotBlank(username) ? Credential.from(username, password) : null)
                    .newRegistryClient();
            // Basic auth is set up only for integration calls that supply a username. Every other
            // case fetches a pull bearer token here, so authentication and network failures appear
            // during construction rather than on the first pull.
            if (isInvokedByIntegrations && StringUtils.isNotBlank(username)) {
                this.registryClient.configureBasicAuth();
                log.info("Using basic auth with the provided credentials.");
            } else {
                this.registryClient.doPullBearerAuth();
            }
            log.debug("Initialized Jib registry client for {} -> {}", reference, imageReference.getRegistry());
        } catch (InvalidImageReferenceException invalidImageReferenceException) {
            // A bad reference maps to an argument error and rejected credentials map to an
            // authentication error. This branch comes before the general RegistryException catch
            // so that authentication failures keep their own code; other I/O and registry failures
            // count as network errors.
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_ARGUMENT, invalidImageReferenceException);
        } catch (RegistryAuthenticationFailedException registryAuthenticationFailedException) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_AUTHENTICATION, registryAuthenticationFailedException);
        } catch (IOException | RegistryException exception) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NETWORK, exception);
        }
    }

    /**
     * Takes an already prepared client and reference. It performs no parsing, credential setup or
     * authentication, so the caller must supply a client that is ready to pull.
     */
    JibContainerImageDownloader(RegistryClient registryClient, ImageReference imageReference) {
        this.registryClient = registryClient;
        this.imageReference = imageReference;
    }

    @Override
    public ImageManifestInfo getImageInfo() throws ContainerImageScanException {
        try {
            // A reference with a digest is pulled by that digest, any other by its tag (parsing
            // gives a reference without tag or digest the tag "latest").
            ManifestTemplate imageManifest = this.registryClient.pullManifest(this.imageReference.getDigest().orElse(this.imageReference.getTag().orElse("latest"))).getManifest();
            if (imageManifest instanceof V22ManifestListTemplate) {
                log.debug("manifest request result is manifest list, name: {}, tag: {}", this.imageReference.getRepository(), this.imageReference.getTag());
                V22ManifestListTemplate v22ManifestListTemplate = (V22ManifestListTemplate) imageManifest;
                List<V22ManifestListTemplate.ManifestDescriptorTemplate> manifests = v22ManifestListTemplate.getManifests();
                // Sort manifests by architecture and OS for selecting the best fit
                manifests.sort(new ManifestComparatorByOSAndArch());

                // Throws image-not-found when the list is empty or none of its entries has a
                // digest.
                V22ManifestListTemplate.ManifestDescriptorTemplate manifest = manifests.stream()
                        .filter(subManifest -> subManifest.getDigest() != null)
                        .findFirst()
                        .orElseThrow(() -> new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND));
                // requireNonNull cannot fail here because the stream kept only entries with a
                // digest. fromDigest throws DigestException for malformed text, and that exception
                // is caught below.
                DescriptorDigest manifestDigest = DescriptorDigest.fromDigest(Objects.requireNonNull(manifest.getDigest()));
                // Get the image manifest with the best fit
                ManifestTemplate subManifest = this.registryClient.pullManifest(manifestDigest.toString()).getManifest();
                // subManifest should be a V22ManifestTemplate or OciManifestTemplate; other types fall through to the unsupported error below.
                if (subManifest instanceof BuildableManifestTemplate) {
                    return new ImageManifestInfo(new JibManifestWrapper((BuildableManifestTemplate) subManifest), new JibDigestWrapper(manifestDigest));
                }
            } else if (imageManifest instanceof OciIndexTemplate) {
                log.debug("manifest request result is OCI manifest list, name: {}, tag: {}", this.imageReference.getRepository(), this.imageReference.getTag());
                // If it is OCI manifest list, we will get the first manifest and pull it
                OciIndexTemplate ociIndexTemplate = (OciIndexTemplate) imageManifest;
                List<OciIndexTemplate.ManifestDescriptorTemplate> manifests = ociIndexTemplate.getManifests();
                // Sort manifests by architecture and OS for selecting the best fit
                manifests.sort(new ManifestComparatorByOSAndArch());

                // Same selection as the manifest-list branch: the first entry with a digest after
                // sorting, or image-not-found.
                OciIndexTemplate.ManifestDescriptorTemplate manifest = manifests.stream()
                        .filter(subManifest -> subManifest.getDigest() != null)
                        .findFirst()
                        .orElseThrow(() -> new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND));
                // String.valueOf turns the non-null digest into text so that fromDigest can
                // validate and parse it.
                DescriptorDigest manifestDigest = DescriptorDigest.fromDigest(String.valueOf(manifest.getDigest()));
                // Get the image manifest with the best fit
                ManifestTemplate subManifest = this.registryClient.pullManifest(manifestDigest.toString()).getManifest();
                // subManifest should be a V22ManifestTemplate or OciManifestTemplate; other types fall through to the unsupported error below.
                if (subManifest instanceof BuildableManifestTemplate) {
                    return new ImageManifestInfo(new JibManifestWrapper((BuildableManifestTemplate) subManifest), new JibDigestWrapper(manifestDigest));
                }
            } else if (imageManifest instanceof BuildableManifestTemplate) {
                log.debug("manifest request result is {} manifest, name: {}, tag: {}", imageManifest.getManifestMediaType(), this.imageReference.getRepository(), this.imageReference.getTag());
                BuildableManifestTemplate buildableManifestTemplate = (BuildableManifestTemplate) imageManifest;
                // A manifest without a container configuration fails here with a
                // NullPointerException, which none of the catch clauses below handle.
                BuildableManifestTemplate.ContentDescriptorTemplate containerConfiguration = Objects.requireNonNull(buildableManifestTemplate.getContainerConfiguration());
                // Unlike the list branches, the digest paired with the manifest here is the
                // container config digest, not a manifest digest.
                DescriptorDigest manifestDigest = DescriptorDigest.fromDigest(String.valueOf(containerConfiguration.getDigest()));
                return new ImageManifestInfo(new JibManifestWrapper((BuildableManifestTemplate) imageManifest), new JibDigestWrapper(manifestDigest));
            } else if (imageManifest instanceof V21ManifestTemplate) {
                log.debug("manifest request result is V2.1 manifest, name: {}, tag: {}", this.imageReference.getRepository(), this.imageReference.getTag());
                log.error("Unsupported single manifest: {}", imageManifest.getManifestMediaType());
                // Schema 2.1 manifests have no container configuration descriptor, so they are
                // reported as unsupported.
                throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NOT_SUPPORT);
            }
            // Reached for unrecognised manifest types and for list entries whose pulled
            // sub-manifest is not buildable.
            log.error("Unsupported manifest type: {}", imageManifest.getManifestMediaType());
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NOT_SUPPORT);
        } catch (RegistryException registryException) {
            // Errors reported by the registry API, transport failures and bad digests each map to
            // their own scan error code.
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_REGISTRY_API, registryException);
        } catch (IOException ioException) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_NETWORK, ioException);
        } catch (DigestException digestException) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND, digestException);
        }
    }

    /**
     * The digest must be non-blank; a malformed one raises DigestException from fromDigest and is
     * passed to the caller. The layerPath directory must already exist.
     */
    @Override
    public File downloadLayerBlob(String layerDigest, Path layerPath) throws IOException, DigestException {
        if (StringUtils.isBlank(layerDigest)) {
            throw new IllegalArgumentException("Layer digest cannot be null or empty");
        }
        // Every call writes to the same name, layer.tar, and Files.newOutputStream truncates an
        // existing file. Each layer therefore needs its own directory, or an earlier layer is
        // overwritten.
        File tarFile = layerPath.resolve("layer.tar").toFile();
        try (OutputStream outputStream = Files.newOutputStream(tarFile.toPath())) {
            // The listeners from the IMAGE metrics instance receive the blob size and the byte
            // counts as the blob streams into the file.
            LayerDownloadMetrics imageLayerDownloadMetrics = LayerDownloadMetrics.getLayerDownloadMetricsInstance(LayerDownloadMetrics.LoggingProps.IMAGE);
            this.registryClient.pullBlob(
                            DescriptorDigest.fromDigest(layerDigest),
                            imageLayerDownloadMetrics.blobSizeListener(),
                            imageLayerDownloadMetrics.writtenByteCountListener())
                    .writeTo(outputStream);
        }
        return tarFile;
    }

    @Override
    public ManifestInfo.ImageConfigSpec downloadImageConfigSpec(String configDigest) throws IOException {
        if (StringUtils.isBlank(configDigest)) {
            throw new IllegalArgumentException("Config digest cannot be null or empty");
        }
        byte[] imageConfigSpecBytes;
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // Config downloads report through the MANIFEST metrics instance, which keeps them
            // apart from layer downloads.
            LayerDownloadMetrics manifestLayerDownloadMetrics = LayerDownloadMetrics.getLayerDownloadMetricsInstance(LayerDownloadMetrics.LoggingProps.MANIFEST);
            this.registryClient.pullBlob(
                            DescriptorDigest.fromDigest(configDigest),
                            manifestLayerDownloadMetrics.blobSizeListener(),
                            manifestLayerDownloadMetrics.writtenByteCountListener())
                    .writeTo(outputStream);
            imageConfigSpecBytes = outputStream.toByteArray();
        } catch (DigestException e) {
            throw new IllegalArgumentException("Invalid config digest: " + configDigest, e);
        }
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(imageConfigSpecBytes)) {
            return CustomUtils.readJsonValue(inputStream, ManifestInfo.ImageConfigSpec.class);
        }
    }

    @Override
    public String getRegistry() {
        return imageReference.getRegistry();
    }

    /**
     * Returns only the repository path, without registry or tag: for my.reg:5000/team/app:1.2 this
     * is team/app.
     */
    @Override
    public String getImageFullName() {
        return imageReference.getRepository();
    }

    @Override
    public String getTag() {
        // Null when the reference has a digest and no tag.
        return imageReference.getTag().orElse(null);
    }
}
