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
            if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())
                    && "amd64".equals(m1.getPlatform().getArchitecture())) {
                // j1 goes first as soon as it is linux/amd64, even if j2 is too.
                return -1;
            }
            if (m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs())
                    && "amd64".equals(m2.getPlatform().getArchitecture())) {
                return 1;
            }
            // Reached only when neither entry is linux/amd64; j1 goes first if it is linux,
            // whatever j2 is.
            if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())) {
                return -1;
            }
            return 1;
        } else if (j1 instanceof OciIndexTemplate.ManifestDescriptorTemplate && j2 instanceof OciIndexTemplate.ManifestDescriptorTemplate) {
            OciIndexTemplate.ManifestDescriptorTemplate m1 = (OciIndexTemplate.ManifestDescriptorTemplate) j1;
            OciIndexTemplate.ManifestDescriptorTemplate m2 = (OciIndexTemplate.ManifestDescriptorTemplate) j2;
            if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())
                    && "amd64".equals(m1.getPlatform().getArchitecture())) {
                return -1;
            }
            if (m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs())
                    && "amd64".equals(m2.getPlatform().getArchitecture())) {
                return 1;
            }
            if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())) {
                return -1;
            }
            return 1;
        }
        return 1;
    }

}
