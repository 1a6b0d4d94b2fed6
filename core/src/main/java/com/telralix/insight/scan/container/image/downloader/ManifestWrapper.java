package com.telralix.insight.scan.container.image.downloader;

import java.util.List;

/**
 * Wrapper interface for manifest template, to avoid direct dependency on library-specific types.
 */
public interface ManifestWrapper {

    /**
     * Returns the container configuration descriptor.
     */
    LayerDescriptorWrapper getContainerConfiguration();

    /**
     * Returns the list of layer descriptors.
     */
    List<LayerDescriptorWrapper> getLayers();

    /**
     * Returns true if this is a v2.2 manifest.
     */
    boolean isV22Manifest();

    /**
     * Returns true if this is an OCI manifest.
     */
    boolean isOciManifest();

}
