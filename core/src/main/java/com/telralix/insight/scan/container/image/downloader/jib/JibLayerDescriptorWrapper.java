/*
 * Exposes a Jib content descriptor, either a layer or a container config, through the
 * library-neutral LayerDescriptorWrapper interface.
 */
package com.telralix.insight.scan.container.image.downloader.jib;

import com.google.cloud.tools.jib.image.json.BuildableManifestTemplate;
import com.telralix.insight.scan.container.image.downloader.LayerDescriptorWrapper;

/**
 * Jib implementation of LayerDescriptorWrapper.
 */
public class JibLayerDescriptorWrapper implements LayerDescriptorWrapper {

    private final BuildableManifestTemplate.ContentDescriptorTemplate descriptor;

    public JibLayerDescriptorWrapper(BuildableManifestTemplate.ContentDescriptorTemplate descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String getDigest() {
        // A descriptor without a digest yields null instead of throwing. Both download methods
        // reject a null digest with IllegalArgumentException.
        return descriptor.getDigest() != null ? descriptor.getDigest().toString() : null;
    }

    @Override
    public long getSize() {
        return descriptor.getSize();
    }
}
