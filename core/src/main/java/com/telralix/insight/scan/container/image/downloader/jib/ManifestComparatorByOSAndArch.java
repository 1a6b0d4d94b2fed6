/*
 * Orders Docker manifest-list or OCI-index descriptors by the rank of each one's platform.
 * Linux/amd64 comes first, then other linux platforms, then non-linux or platform-less entries.
 * Both arguments must be descriptors of the same template type to be compared by rank.
 */
package com.telralix.insight.scan.container.image.downloader.jib;

import com.google.cloud.tools.jib.image.json.OciIndexTemplate;
import com.google.cloud.tools.jib.image.json.V22ManifestListTemplate;
import com.google.cloud.tools.jib.json.JsonTemplate;

import java.util.Comparator;

/**
 * Comparator for Jib JsonTemplate with default values amd64 and Linux.
 */
public class ManifestComparatorByOSAndArch implements Comparator<JsonTemplate> {

    @Override
    public int compare(JsonTemplate j1, JsonTemplate j2) {
        if (j1 instanceof V22ManifestListTemplate.ManifestDescriptorTemplate && j2 instanceof V22ManifestListTemplate.ManifestDescriptorTemplate) {
            V22ManifestListTemplate.ManifestDescriptorTemplate m1 = (V22ManifestListTemplate.ManifestDescriptorTemplate) j1;
            V22ManifestListTemplate.ManifestDescriptorTemplate m2 = (V22ManifestListTemplate.ManifestDescriptorTemplate) j2;
            // linux/amd64 goes first, then other linux entries, then the rest; equal ranks compare as 0.
            int r1 = m1.getPlatform() == null ? 2 : rank(m1.getPlatform().getOs(), m1.getPlatform().getArchitecture());
            int r2 = m2.getPlatform() == null ? 2 : rank(m2.getPlatform().getOs(), m2.getPlatform().getArchitecture());
            return Integer.compare(r1, r2);
        } else if (j1 instanceof OciIndexTemplate.ManifestDescriptorTemplate && j2 instanceof OciIndexTemplate.ManifestDescriptorTemplate) {
            OciIndexTemplate.ManifestDescriptorTemplate m1 = (OciIndexTemplate.ManifestDescriptorTemplate) j1;
            OciIndexTemplate.ManifestDescriptorTemplate m2 = (OciIndexTemplate.ManifestDescriptorTemplate) j2;
            int r1 = m1.getPlatform() == null ? 2 : rank(m1.getPlatform().getOs(), m1.getPlatform().getArchitecture());
            int r2 = m2.getPlatform() == null ? 2 : rank(m2.getPlatform().getOs(), m2.getPlatform().getArchitecture());
            return Integer.compare(r1, r2);
        }
        // Any other pairing, including one descriptor of each type, returns 1 whatever the
        // argument order.
        return 1;
    }

    /**
     * Returns 0 for linux/amd64 and 1 for linux on any other architecture, including a null one.
     * Anything else returns 2, and a null os also returns 2 because the test is
     * "linux".equals(os). For example, linux/arm64 ranks 1 and windows/amd64 ranks 2.
     */
    private static int rank(String os, String arch) {
        if (!"linux".equals(os)) {
            return 2;
        }
        return "amd64".equals(arch) ? 0 : 1;
    }
}
