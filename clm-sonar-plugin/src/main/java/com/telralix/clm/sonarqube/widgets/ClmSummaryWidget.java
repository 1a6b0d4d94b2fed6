/*
 * Declares a dashboard widget for signed-in users that shows the latest Sonatype CLM summary for
 * one selected policy stage. Its content comes from an ERB template, while this class supplies
 * only the id, title and template path.
 */
package com.telralix.clm.sonarqube.widgets;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.Description;
import org.sonar.api.web.RubyRailsWidget;
import org.sonar.api.web.UserRole;
import org.sonar.api.web.WidgetCategory;
import org.sonar.api.web.WidgetProperties;
import org.sonar.api.web.WidgetProperty;
import org.sonar.api.web.WidgetPropertyType;

@UserRole(UserRole.USER)
@Description("Display the last Sonatype CLM summary report.")
@WidgetCategory("Global")
@WidgetProperties({ @WidgetProperty(key = "widgetTitle"), @WidgetProperty(key = "clmStage", type = WidgetPropertyType.SINGLE_SELECT_LIST, defaultValue = "build", optional = false,
    options = { "build", "stage-release", "release", "operate" })
})
public class ClmSummaryWidget extends AbstractRubyTemplate implements RubyRailsWidget
{
  public String getId() {
    return "clm-summary";
  }

  public String getTitle() {
    return "Sonatype CLM Summary";
  }

  @Override
  protected String getTemplatePath() {
    return "/templates/clm_summary_widget.html.erb";
  }
}
