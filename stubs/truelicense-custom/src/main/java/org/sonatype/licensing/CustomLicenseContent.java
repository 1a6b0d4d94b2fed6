/*
 * Stand-in for CustomLicenseContent of the licensing library that 004's PlexusLicenseContent
 * extends. That library is not served by any registry, so this plain subclass of truelicense's
 * LicenseContent takes its place, with the two constructors PlexusLicenseContent calls. It holds
 * licence content only: it verifies nothing, grants nothing and makes no key.
 */
package org.sonatype.licensing;

import de.schlichtherle.license.LicenseContent;

public class CustomLicenseContent
    extends LicenseContent
{
  public CustomLicenseContent() {
  }

  /**
   * Copies every property of the given content.
   */
  public CustomLicenseContent(final LicenseContent content) {
    setHolder(content.getHolder());
    setIssuer(content.getIssuer());
    setSubject(content.getSubject());
    setIssued(content.getIssued());
    setNotBefore(content.getNotBefore());
    setNotAfter(content.getNotAfter());
    setConsumerType(content.getConsumerType());
    setConsumerAmount(content.getConsumerAmount());
    setInfo(content.getInfo());
    setExtra(content.getExtra());
  }
}
