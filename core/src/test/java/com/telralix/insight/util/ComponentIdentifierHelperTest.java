/*
 * Checks that parseId reads Maven coordinates and package URLs into equal identifiers, and that
 * getCompleteComponentIdentifier refuses inputs that lack a version.
 */
package com.telralix.insight.util;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.error.exception.BadRequestException;
import com.telralix.insight.purl.InvalidPackageURLException;
import com.telralix.insight.purl.PackageUrlIdentifier;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Component identifiers read from Maven coordinates and package URLs, and the checks a complete
 * identifier must pass.
 */
class ComponentIdentifierHelperTest
{
  @Test
  void mavenCoordinatesAndPackageUrlsGiveTheSameIdentifier() {
    ComponentIdentifier fromCoordinates = ComponentIdentifierHelper.parseId("org.acme:lib:war:1.0");
    ComponentIdentifier fromPurl = ComponentIdentifierHelper.parseId("pkg:maven/org.acme/lib@1.0?type=war");
    // Four-part coordinates read as group:artifact:type:version, so war becomes the type and the
    // classifier is empty; the purl carries the type as a qualifier and prints back unchanged.
    assertEquals(ComponentIdentifier.createMavenCoordinates("org.acme", "lib", "1.0", "", "war"), fromCoordinates);
    assertEquals(fromCoordinates, fromPurl);
    assertEquals("pkg:maven/org.acme/lib@1.0?type=war", PackageUrlIdentifier.toPackageUrl(fromPurl));

    // The %40 in the purl namespace is read as @.
    ComponentIdentifier npm = ComponentIdentifierHelper.parseId("pkg:npm/%40scope/left-pad@1.3.0");
    assertEquals("npm", npm.getFormat());
    assertEquals("@scope", npm.get("namespace"));
    assertEquals("left-pad", npm.get("name"));
    assertNull(ComponentIdentifierHelper.parseId("not an id"));
  }

  @Test
  void incompleteIdentifiersAreRefused() {
    // A purl without a version fails as an invalid package URL, while a Maven identifier with an
    // empty version, or no input at all, is a bad request.
    assertThrows(InvalidPackageURLException.class,
        () -> ComponentIdentifierHelper.getCompleteComponentIdentifier(null, "pkg:npm/left-pad"));
    assertThrows(BadRequestException.class, () -> ComponentIdentifierHelper.getCompleteComponentIdentifier(
        ComponentIdentifier.createMavenCoordinates("org.acme", "lib", ""), null));
    assertThrows(BadRequestException.class, () -> ComponentIdentifierHelper.getCompleteComponentIdentifier(null, null));
    assertEquals("1.0", ComponentIdentifierHelper.getCompleteComponentIdentifier(null, "pkg:pypi/six@1.0").get("version"));
  }
}
