package com.telralix.clm.sonarqube.pages;

import org.sonar.api.web.NavigationSection;
import org.sonar.api.web.Page;

/**
 * Provide the custom facet associated to the resource configuration page for an application.
 */
@NavigationSection(NavigationSection.RESOURCE_CONFIGURATION)
public class ClmResourceConfigurationPage implements Page
{
  public String getId() {
    return "/project_clm/";
  }

  /**
   * This title is fixed text and is not looked up through I18n.
   */
  public String getTitle() {
    return "Sonatype CLM";
  }
}
