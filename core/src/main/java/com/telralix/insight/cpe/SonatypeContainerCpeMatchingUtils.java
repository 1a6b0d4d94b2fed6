/*
 * Recognises package URLs whose converted component format is "container", and rebuilds their
 * coordinates in a reduced form through ComponentIdentifier.createContainerCoordinates. Any other
 * input, including null, is returned unchanged.
 */
package com.telralix.insight.cpe;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.purl.PackageUrlIdentifier;

import org.apache.commons.lang3.StringUtils;

public class SonatypeContainerCpeMatchingUtils {

  private SonatypeContainerCpeMatchingUtils() {
    //Empty constructor
  }

  /**
   * True only for a non-null identifier whose ComponentIdentifier has the format "container"; null
   * gives false.
   */
  public static boolean isContainerPackageUrl(PackageUrlIdentifier packageUrlIdentifier) {

    if (packageUrlIdentifier != null) {
      ComponentIdentifier componentIdentifier = packageUrlIdentifier.toComponentIdentifier();

      String componentFormat = componentIdentifier.getFormat();
      if (componentFormat.equals("container")) {
        return true;
      }
    }

    return false;
  }

  public static PackageUrlIdentifier normalizeContainerCoordinates(PackageUrlIdentifier packageUrlIdentifier) {

    if (isContainerPackageUrl(packageUrlIdentifier)) {
      // Keeps the namespace up to its first ":" and the version up to its first "-r": namespace
      // "alpine:3.18" becomes "alpine" and version "1.2.3-r4" becomes "1.2.3". A value without the
      // separator is kept whole.
      String purlNamespace = StringUtils.substringBefore(packageUrlIdentifier.getNamespace(), ":");
      String purlName = packageUrlIdentifier.getName();
      String purlVersion = StringUtils.substringBefore(packageUrlIdentifier.getVersion(), "-r");

      ComponentIdentifier normalizedComponentIdentifier = ComponentIdentifier
        .createContainerCoordinates(purlNamespace, purlName, purlVersion);

      return PackageUrlIdentifier.fromComponentIdentifier(normalizedComponentIdentifier);
    }

    return packageUrlIdentifier;
  }
}
