/*
 * Checks that CPE 2.3 formatted strings and 2.2 URIs parse, convert to a package URL and back, and
 * render in either form. It also checks that malformed strings, and a package URL with an unknown
 * part, are refused with InvalidCPEIdentifierException.
 */
package com.telralix.insight.cpe;

import java.util.Map;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.cpe.CPEIdentifier.CpeVersion;
import com.telralix.insight.purl.PackageUrlIdentifier;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CPEIdentifierTest
{
  @Test
  void cpe23StringToPackageUrlAndBack() {
    // Vendor apache, product struts and version 2.5.10; every attribute after the version is "*".
    final CPEIdentifier cpe = CPEIdentifier.fromCpeString("cpe:2.3:a:apache:struts:2.5.10:*:*:*:*:*:*:*");
    assertEquals(CpeVersion.V2_3, cpe.getCpeVersion());
    assertEquals("apache", cpe.getProperty(CPEIdentifier.PROP_VENDOR));

    final PackageUrlIdentifier purl = cpe.toPackageUrlIdentifier();
    // The part becomes the qualifier part=a, and the "*" attributes are left out of the package
    // URL.
    assertEquals("pkg:generic/apache/struts@2.5.10?part=a", purl.toString());

    // attributes the package URL does not name come back as not applicable
    final CPEIdentifier back = CPEIdentifier.fromPackageUrlIdentifier(purl);
    assertEquals(CpeVersion.V2_3, back.getCpeVersion());
    assertEquals("cpe:2.3:a:apache:struts:2.5.10:-:-:-:-:-:-:-", back.toString());

    // a plus in a name stays a plus
    assertEquals("pkg:generic/gnome/gtk%2B@3.24?part=a",
        CPEIdentifier.fromCpeString("cpe:2.3:a:gnome:gtk\\+:3.24:*:*:*:*:*:*:*").toPackageUrlIdentifier().toString());
  }

  @Test
  void cpe22StringToPackageUrlAndBack() {
    // In 2.2 URI form the fifth field, k, is the update.
    final CPEIdentifier cpe = CPEIdentifier.fromCpeString("cpe:/a:openssl:openssl:1.0.2:k");
    assertEquals(CpeVersion.V2_2, cpe.getCpeVersion());
    assertEquals("cpe:/a:openssl:openssl:1.0.2:k", cpe.toString());
    // In 2.3 form the update keeps its place after the version, and the unset attributes become
    // "*".
    assertEquals("cpe:2.3:a:openssl:openssl:1.0.2:k:*:*:*:*:*:*", cpe.toV23String());

    final PackageUrlIdentifier purl = cpe.toPackageUrlIdentifier();
    // The update travels as a qualifier, next to part.
    assertEquals("pkg:generic/openssl/openssl@1.0.2?part=a&update=k", purl.toString());
    assertEquals(new ComponentIdentifier("generic",
            Map.of("namespace", "openssl", "name", "openssl", "version", "1.0.2", "part", "a", "update", "k")),
        cpe.toComponentIdentifier());

    final CPEIdentifier back = CPEIdentifier.fromPackageUrlIdentifier(purl);
    assertEquals("k", back.getProperty(CPEIdentifier.PROP_UPDATE));
    // edition, language and the 2.3 attributes packed into the 2.2 edition come back as not applicable
    assertEquals("cpe:/a:openssl:openssl:1.0.2:k:~-~-~-~-~-:-", back.toV22String());
  }

  @Test
  void invalidCpeStringsAreRefused() {
    assertThrows(InvalidCPEIdentifierException.class, () -> CPEIdentifier.fromCpeString(""));
    assertThrows(InvalidCPEIdentifierException.class, () -> CPEIdentifier.fromCpeString("cpe:2.3:a:apache"));
    assertThrows(InvalidCPEIdentifierException.class, () -> CPEIdentifier.fromCpeString("pkg:maven/org.apache/struts@1"));
    // Besides the empty, short and non-CPE strings, part=x is refused because CPE parts are only
    // a, o or h.
    assertThrows(InvalidCPEIdentifierException.class,
        () -> CPEIdentifier.fromPackageUrlIdentifier(new PackageUrlIdentifier("pkg:generic/apache/struts@1?part=x")));
  }
}
