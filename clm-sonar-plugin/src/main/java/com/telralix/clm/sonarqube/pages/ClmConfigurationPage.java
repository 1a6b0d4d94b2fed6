/*
 * Adds an admin-only entry to SonarQube's configuration menu that opens the clm_configuration
 * index page, with its title taken from the message bundle.
 */
package com.telralix.clm.sonarqube.pages;

import java.util.Locale;

import org.sonar.api.i18n.I18n;
import org.sonar.api.web.NavigationSection;
import org.sonar.api.web.Page;
import org.sonar.api.web.UserRole;

@NavigationSection(NavigationSection.CONFIGURATION)
@UserRole(UserRole.ADMIN)
public class ClmConfigurationPage
    implements Page
{

  private static final String PAGE_TITLE_PROPERTY = "clm_configuration.page";

  private final I18n i18n;

  public ClmConfigurationPage(final I18n i18n)
  {
    this.i18n = i18n;
  }

  public String getId() {
    return "/clm_configuration/index";
  }

  public String getTitle() {
    // Falls back to "CLM Settings" when the bundle lacks the key; the JVM default locale is used,
    // not the user's.
    return i18n.message(getLocale(), PAGE_TITLE_PROPERTY, "CLM Settings");
  }

  private Locale getLocale()
  {
    return Locale.getDefault();
  }

}
