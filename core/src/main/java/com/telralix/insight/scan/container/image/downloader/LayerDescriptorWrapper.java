package com.telralix.insight.scan.container.image.downloader;

/**
 * Wrapper interface for layer descriptor, to avoid direct dependency on layer descriptor types.
 */
public interface LayerDescriptorWrapper {

    /**
     * Returns the digest of the layer.
     */
    String getDigest();

    /**
     * Returns the size of the layer in bytes.
     */
    long getSize();

}
