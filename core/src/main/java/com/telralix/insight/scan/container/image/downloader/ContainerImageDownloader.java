package com.telralix.insight.scan.container.image.downloader;

import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry.ManifestInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.security.DigestException;

/**
 * Source of one image's manifest, config blob and layer blobs in a registry. The Jib
 * implementation resolves a multi-platform list to a single platform manifest in getImageInfo, so
 * layer and config digests come from that manifest.
 */
public interface ContainerImageDownloader {

    /**
     * Download image manifest info.
     *
     * @return The image manifest info.
     */
    ImageManifestInfo getImageInfo() throws ContainerImageScanException;

    /**
     * Download layer blob and write to layerPath.
     *
     * @param layerDigest The layer digest.
     * @param layerPath   The layer path.
     * @return The layer blob file.
     */
    File downloadLayerBlob(String layerDigest, Path layerPath) throws IOException, DigestException;

    /**
     * Download image config spec.
     *
     * @param configDigest The config digest.
     * @return The image config spec.
     * @throws IOException If an I/O error occurs.
     */
    ManifestInfo.ImageConfigSpec downloadImageConfigSpec(String configDigest) throws IOException;

    /**
     * @return The image registry.
     */
    String getRegistry();

    /**
     * @return The image full name.
     */
    String getImageFullName();

    /**
     * @return The image tag.
     */
    String getTag();

}
