/*
 * Holds the settings for one container image scan: image location, optional registry login, the
 * runtime to call, whether the scan is remote, where temporary files go, whether integrations
 * started it, and which downloader to use. The constructor is private, so a request can only be
 * created through builder(). Each Builder fills in one request object step by step, and build()
 * hands back that same object. The getters only read, so a request gets its values solely through
 * its Builder.
 */
package com.telralix.insight.scan.container.image;

import com.telralix.insight.scan.container.image.downloader.ContainerImageDownloader;

import java.nio.file.Path;

public class ContainerImageScanRequest {
    private String registry;
    private String imageReferenceName;
    private String registryUsername;
    private String registryPassword;
    private String runtime;
    /**
     * Defaults to true, so a request counts as remote unless the builder passes false; the other
     * booleans start as false.
     */
    private boolean isRemoteScanRequest = true;
    private Path storageDirectory;
    private boolean isInvokedByIntegrations;
    private ContainerImageDownloader containerImageDownloader;

    /**
     * Private, which leaves builder() as the only way to obtain a request.
     */
    private ContainerImageScanRequest() {}

    public String getRegistry() {
        return registry;
    }

    public String getImageReferenceName() {
        return imageReferenceName;
    }

    public String getRegistryUsername() {
        return registryUsername;
    }

    public String getRegistryPassword() {
        return registryPassword;
    }

    public String getRuntime() {
        return runtime;
    }

    public boolean isRemoteScanRequest() {
        return isRemoteScanRequest;
    }

    public Path getStorageDirectory() {
        return storageDirectory;
    }

    public boolean isInvokedByIntegrations() {
        return isInvokedByIntegrations;
    }

    public ContainerImageDownloader getContainerImageDownloader() {
        return containerImageDownloader;
    }

    public static Builder builder() {
        return new ContainerImageScanRequest.Builder();
    }

    public static class Builder {

        /**
         * Created once per Builder; every setter writes straight into it and build() returns it
         * without copying, so calls made on the same Builder after build() still change the
         * request already returned.
         */
        private final ContainerImageScanRequest instance = new ContainerImageScanRequest();

        public Builder registry(String registry) {
            instance.registry = registry;
            return this;
        }

        public Builder imageReference(String imageReferenceName) {
            instance.imageReferenceName = imageReferenceName;
            return this;
        }

        public Builder registryUsername(String registryUsername) {
            instance.registryUsername = registryUsername;
            return this;
        }

        public Builder registryPassword(String registryPassword) {
            instance.registryPassword = registryPassword;
            return this;
        }

        public Builder runtime(String runtime) {
            instance.runtime = runtime;
            return this;
        }

        public Builder isRemoteScanRequest(boolean isRemoteScanRequest) {
            instance.isRemoteScanRequest = isRemoteScanRequest;
            return this;
        }

        public Builder storagePath(Path storagePath) {
            instance.storageDirectory = storagePath;
            return this;
        }

        public Builder isInvokedByIntegrations(boolean isInvokedByIntegrations) {
            instance.isInvokedByIntegrations = isInvokedByIntegrations;
            return this;
        }

        public Builder containerImageDownloader(ContainerImageDownloader containerImageDownloader) {
            instance.containerImageDownloader = containerImageDownloader;
            return this;
        }

        public ContainerImageScanRequest build() {
            return instance;
        }
    }
}
