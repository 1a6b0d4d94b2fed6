/*
 * Pairs a component identifier in DTO form with a package URL, and turns the pair back into one
 * complete ComponentIdentifier through ComponentIdentifierHelper. The ComponentIdentifier
 * constructor fills both fields from the same identifier.
 */
package com.telralix.insight;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.InvalidComponentIdentifierException;
import com.telralix.insight.error.exception.BadRequestException;
import com.telralix.insight.purl.PackageUrlIdentifier;
import com.telralix.insight.util.ComponentIdentifierHelper;

public class ComponentIdentifierData {
  public ComponentIdentifierDTO componentIdentifier;
  public String packageUrl;

  public ComponentIdentifierData() {
  }

  public ComponentIdentifierData(ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = ComponentIdentifierDTO.fromComponentIdentifier(componentIdentifier);
    this.packageUrl = PackageUrlIdentifier.toPackageUrl(componentIdentifier);
  }

  /**
   * Rebuilds a ComponentIdentifier from the DTO's format and coordinates and passes it, with the
   * package URL, to the helper. An identifier the constructor rejects surfaces as
   * BadRequestException. With no DTO the helper receives null and only the package URL.
   */
  public ComponentIdentifier toCompleteComponentIdentifier() {
    if (componentIdentifier != null) {
      ComponentIdentifier compId;
      try {
        compId = new ComponentIdentifier(componentIdentifier.getFormat(), componentIdentifier.getCoordinates());
      } catch (InvalidComponentIdentifierException e) {
        throw new BadRequestException(e.getMessage(), e);
      }
      return ComponentIdentifierHelper.getCompleteComponentIdentifier(compId, packageUrl);
    }
    return ComponentIdentifierHelper.getCompleteComponentIdentifier(null, packageUrl);
  }
}
