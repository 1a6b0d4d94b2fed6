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
            boolean m1LinuxAmd64 = m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())
                    && "amd64".equals(m1.getPlatform().getArchitecture());
            boolean m2LinuxAmd64 = m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs())
                    && "amd64".equals(m2.getPlatform().getArchitecture());
            if (m1LinuxAmd64 != m2LinuxAmd64) {
                // The linux/amd64 entry goes first.
                return m1LinuxAmd64 ? -1 : 1;
            }
            // Both or neither are linux/amd64; a linux entry goes before a non-linux one.
            boolean m1Linux = m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs());
            boolean m2Linux = m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs());
            return Boolean.compare(m2Linux, m1Linux);
        } else if (j1 instanceof OciIndexTemplate.ManifestDescriptorTemplate && j2 instanceof OciIndexTemplate.ManifestDescriptorTemplate) {
            OciIndexTemplate.ManifestDescriptorTemplate m1 = (OciIndexTemplate.ManifestDescriptorTemplate) j1;
            OciIndexTemplate.ManifestDescriptorTemplate m2 = (OciIndexTemplate.ManifestDescriptorTemplate) j2;
            boolean m1LinuxAmd64 = m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())
                    && "amd64".equals(m1.getPlatform().getArchitecture());
            boolean m2LinuxAmd64 = m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs())
                    && "amd64".equals(m2.getPlatform().getArchitecture());
            if (m1LinuxAmd64 != m2LinuxAmd64) {
                return m1LinuxAmd64 ? -1 : 1;
            }
            boolean m1Linux = m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs());
            boolean m2Linux = m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs());
            return Boolean.compare(m2Linux, m1Linux);
        }
        return 1;
    }

}
