/*
 * Presents a Jib buildable manifest through ManifestWrapper so that scanning code can read the
 * config descriptor and layer descriptors and check the manifest format without Jib types. The
 * format flags are plain type checks on the wrapped instance.
 */
package com.telralix.insight.scan.container.image.downloader.jib;

import com.google.cloud.tools.jib.image.json.BuildableManifestTemplate;
import com.google.cloud.tools.jib.image.json.OciManifestTemplate;
import com.google.cloud.tools.jib.image.json.V22ManifestTemplate;
import com.telralix.insight.scan.container.image.downloader.LayerDescriptorWrapper;
import com.telralix.insight.scan.container.image.downloader.ManifestWrapper;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Jib implementation of ManifestWrapper.
 */
public class JibManifestWrapper implements ManifestWrapper {

    private final BuildableManifestTemplate manifest;

    public JibManifestWrapper(BuildableManifestTemplate manifest) {
        this.manifest = manifest;
    }

    @Override
    public LayerDescriptorWrapper getContainerConfiguration() {
        return new JibLayerDescriptorWrapper(manifest.getContainerConfiguration());
    }

    @Override
    public List<LayerDescriptorWrapper> getLayers() {
        // Builds a new list of new wrappers on each call, so changing the returned list does not
        // alter the manifest.
        return manifest.getLayers().stream()
                .map(JibLayerDescriptorWrapper::new)
                .collect(Collectors.toList());
    }

    @Override
    public boolean isV22Manifest() {
        // A buildable manifest of any other subtype returns false here and from isOciManifest.
        return manifest instanceof V22ManifestTemplate;
    }

    @Override
    public boolean isOciManifest() {
        return manifest instanceof OciManifestTemplate;
    }

}
