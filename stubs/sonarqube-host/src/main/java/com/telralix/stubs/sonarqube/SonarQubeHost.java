package com.telralix.stubs.sonarqube;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.policy.PolicyEvaluationSummary;
import com.telralix.clm.sonarqube.ClmPlugin;
import com.telralix.clm.sonarqube.clients.ClmConfigurationClient;
import com.telralix.clm.sonarqube.clients.ClmPolicyClient;
import com.telralix.clm.sonarqube.pages.ClmConfigurationPage;
import com.telralix.clm.sonarqube.widgets.ClmSummaryWidget;

import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.MutablePicoContainer;
import org.sonar.api.config.Settings;

/**
 * Stand-in for the SonarQube server, which is not part of this repository and not served: it does
 * the host's part for the CLM plug-in. As SonarQube does, it registers the classes of
 * {@link ClmPlugin#getExtensions()} in a PicoContainer beside the server's Settings and I18n, lets the
 * container create them with their constructor arguments, and then does what the widget and the
 * configuration pages do: prints the server's applications, the policy evaluation summary of an
 * application for a stage, and the widget's template.
 *
 * <pre>java -cp ... com.telralix.stubs.sonarqube.SonarQubeHost serverUrl username password applicationId [stage]</pre>
 */
public final class SonarQubeHost
{
  private final MutablePicoContainer container = new DefaultPicoContainer();

  /**
   * Creates the container holding the plug-in's extensions and the given server settings.
   */
  public SonarQubeHost(final Map<String, String> properties) {
    Settings settings = new Settings();
    settings.addProperties(properties);
    container.addComponent(settings);
    container.addComponent(new BundleI18n());
    for (Object extension : new ClmPlugin().getExtensions()) {
      container.addComponent(extension);
    }
  }

  public <T> T get(final Class<T> type) {
    return container.getComponent(type);
  }

  public static void main(final String[] args) throws Exception {
    if (args.length < 4) {
      System.err.println("usage: SonarQubeHost serverUrl username password appId [stage]");
      System.exit(2);
    }
    SonarQubeHost host = new SonarQubeHost(Map.of(
        "clm.server.uri", args[0],
        "clm.auth.method", "user",
        "clm.username", args[1],
        "clm.credentials", args[2]));
    host.print(args[3], args.length > 4 ? args[4] : "build", System.out);
  }

  /**
   * The configuration page's application list, the validated application, the widget's summary and
   * its template.
   */
  void print(final String appId, final String stage, final PrintStream out) throws Exception {
    out.println(get(ClmConfigurationPage.class).getTitle());
    ClmConfigurationClient configurationClient = get(ClmConfigurationClient.class);
    List<ApplicationSummary> applications = configurationClient.getApplicationSummaries();
    for (ApplicationSummary application : applications) {
      out.println("application " + application.getId() + " " + application.getPublicId() + " (" + application.getName() + ")");
    }
    ApplicationSummary application = configurationClient.validateApplicationId(appId);
    out.println("project application: " + application.getPublicId() + " (" + application.getName() + ")");

    PolicyEvaluationSummary summary = get(ClmPolicyClient.class).getPolicyEvaluationSummary(application.getId(), stage);
    out.println("summary for stage " + stage + ": affected " + summary.getAffectedComponentCount()
        + ", critical " + summary.getCriticalComponentCount() + ", severe " + summary.getSevereComponentCount()
        + ", moderate " + summary.getModerateComponentCount());
    out.println("report: " + summary.getReportUrl());

    ClmSummaryWidget widget = get(ClmSummaryWidget.class);
    out.println("widget " + widget.getId() + " template:");
    out.println(widget.getTemplate());
  }
}
