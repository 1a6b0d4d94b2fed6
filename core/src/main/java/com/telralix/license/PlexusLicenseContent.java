/*
 * Creates a CustomLicenseContent subclass, either with no arguments or from an existing
 * LicenseContent handed to the superclass.
 */
package com.telralix.license;

import de.schlichtherle.license.LicenseContent;

import org.sonatype.licensing.CustomLicenseContent;

public class PlexusLicenseContent
    extends CustomLicenseContent
{
  public PlexusLicenseContent() {

  }
  public PlexusLicenseContent(LicenseContent content) {
    super(content);
  }
}
