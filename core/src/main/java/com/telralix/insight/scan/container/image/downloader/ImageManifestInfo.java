/*
 * Holds one manifest together with a digest; the Jib downloader uses the chosen platform
 * manifest's digest for manifest lists and the container config digest for single manifests.
 */
package com.telralix.insight.scan.container.image.downloader;

/**
 * Wrapper class for image manifest information.
 */
public class ImageManifestInfo {

    private final ManifestWrapper manifest;
    private final DigestWrapper digest;

    public ImageManifestInfo(ManifestWrapper manifest, DigestWrapper digest) {
        this.manifest = manifest;
        this.digest = digest;
    }

    public ManifestWrapper getManifest() {
        return manifest;
    }

    public DigestWrapper getDigest() {
        return digest;
    }

}
