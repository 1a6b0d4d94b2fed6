/*
 * Registers the plugin's extension classes with SonarQube: the two CLM clients, the ClmSettings
 * holder that both clients take in their constructors, a summary widget and two pages.
 */
package com.telralix.clm.sonarqube;

import com.google.common.collect.ImmutableList;
import com.telralix.clm.sonarqube.clients.ClmConfigurationClient;
import com.telralix.clm.sonarqube.clients.ClmPolicyClient;
import com.telralix.clm.sonarqube.pages.ClmConfigurationPage;
import com.telralix.clm.sonarqube.pages.ClmResourceConfigurationPage;
import com.telralix.clm.sonarqube.widgets.ClmSummaryWidget;

import java.util.List;

import org.sonar.api.SonarPlugin;

public class ClmPlugin
    extends SonarPlugin
{

  @Override
  public List getExtensions()
  {
    // The returned list is immutable, and its order follows the add calls.
    return ImmutableList.builder()
        .add(ClmConfigurationClient.class)
        .add(ClmPolicyClient.class)
        .add(ClmSettings.class)
        .add(ClmSummaryWidget.class)
        .add(ClmResourceConfigurationPage.class)
        .add(ClmConfigurationPage.class)
        .build();
  }

}
