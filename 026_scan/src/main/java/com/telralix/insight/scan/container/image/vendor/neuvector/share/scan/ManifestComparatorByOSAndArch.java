package com.telralix.insight.scan.container.image.vendor.neuvector.share.scan;

import com.google.cloud.tools.jib.image.json.OciIndexTemplate;
import com.google.cloud.tools.jib.image.json.V22ManifestListTemplate;
import com.google.cloud.tools.jib.json.JsonTemplate;

import java.util.Comparator;

/**
 * Orders linux/amd64 descriptors first, then other linux descriptors, and everything else after.
 * Descriptors of mixed template types compare as 1.
 */
public class ManifestComparatorByOSAndArch implements Comparator<JsonTemplate> {
  @Override
  public int compare(JsonTemplate j1, JsonTemplate j2) {
    if (j1 instanceof V22ManifestListTemplate.ManifestDescriptorTemplate && j2 instanceof V22ManifestListTemplate.ManifestDescriptorTemplate) {
      V22ManifestListTemplate.ManifestDescriptorTemplate m1 = (V22ManifestListTemplate.ManifestDescriptorTemplate)j1;
      V22ManifestListTemplate.ManifestDescriptorTemplate m2 = (V22ManifestListTemplate.ManifestDescriptorTemplate)j2;
      // Only m1 is checked for linux alone, so two non-linux entries always return 1.
      if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs()) && "amd64".equals(m1.getPlatform().getArchitecture())) {
        return -1;
      } else if (m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs()) && "amd64".equals(m2.getPlatform().getArchitecture())) {
        return 1;
      } else if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())) {
        return -1;
      } else {
        return 1;
      }
    } else if (j1 instanceof OciIndexTemplate.ManifestDescriptorTemplate && j2 instanceof OciIndexTemplate.ManifestDescriptorTemplate) {
      OciIndexTemplate.ManifestDescriptorTemplate m1 = (OciIndexTemplate.ManifestDescriptorTemplate)j1;
      OciIndexTemplate.ManifestDescriptorTemplate m2 = (OciIndexTemplate.ManifestDescriptorTemplate)j2;
      if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs()) && "amd64".equals(m1.getPlatform().getArchitecture())) {
        return -1;
      } else if (m2.getPlatform() != null && "linux".equals(m2.getPlatform().getOs()) && "amd64".equals(m2.getPlatform().getArchitecture())) {
        return 1;
      } else if (m1.getPlatform() != null && "linux".equals(m1.getPlatform().getOs())) {
        return -1;
      } else {
        return 1;
      }
    }
    return 1;
  }
}
