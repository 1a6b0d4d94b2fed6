/*
 * Each public method builds a request from a fixed server path with path(), sends it, and then
 * either checks its status with verifyStatusCode() or parses a 2xx body through one of two parse
 * overloads: the Class one it inherits and the TypeReference one here for generic lists.
 * verifyOrCreateApplication() chains two calls: it lists the evaluable applications and, only when
 * the public id is absent and an organization is named, posts a new application. The version check
 * reads the version from a JSON body and compares it part by part as numbers.
 */
package com.telralix.insight.brain.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.application.ApplicationSummaryList;
import com.telralix.clm.dto.model.organization.OrganizationSummary;
import com.telralix.clm.dto.model.organization.OrganizationSummaryList;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.insight.json.store.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's configuration as an integration sees it: its version and licence, the applications
 * and organizations the user may evaluate, the proprietary configuration and the stages.
 */
public class ConfigurationClient
    extends AbstractRequestClient
{
  private static final String VERSION_PATH = "rest/product/version/";

  private static final String FEATURES_PATH = "rest/product/features";

  private static final String STAGES_PATH = "rest/integration/stages";

  private static final String APPLICATIONS_PATH = "rest/integration/applications";

  /**
   * Creating an application uses this path, while listing applications uses APPLICATIONS_PATH.
   */
  private static final String NEW_APPLICATION_PATH = "api/v2/applications";

  private static final String ORGANIZATIONS_PATH = "api/v2/organizations";

  private static final String PROPRIETARY_PATH = "rest/config/proprietary";

  private static final String TELEMETRY_PATH = "api/v2/telemetry";

  /**
   * The integration asking, which decides the stages it may evaluate at.
   */
  public enum Context
  {
    /**
     * The only constant; its name() is sent as the "context" query value when fetching stages.
     */
    CI
  }

  public ConfigurationClient(final HttpClientUtils.Configuration config) {
    super(config);
  }

  /**
   * Throws UnsupportedServerVersionException when the server's version is below minimalVersion.
   * Versions compare by their numeric parts, so 1.190.0 is above 1.69.0.
   */
  public void validateServerVersion(final String minimalVersion)
      throws IOException, UnsupportedServerVersionException
  {
    // A missing "version" field reads as null here, which fails the check with "null" in the
    // message instead of throwing a parse error.
    String serverVersion = getJson(path(VERSION_PATH).get()).path("version").asText(null);
    if (serverVersion == null || compareVersions(serverVersion, minimalVersion) < 0) {
      throw new UnsupportedServerVersionException(String.format(
          "IQ Server version %s is not supported, version %s or later is required.", serverVersion, minimalVersion));
    }
  }

  /**
   * Splits on dots and hyphens, and missing parts count as 0. For example, "1.190.0" against
   * "1.69.0" ties at 1 and then gives 190 > 69, so the result is positive; "1.2" equals "1.2.0",
   * and "1.2.0-SNAPSHOT" equals "1.2.0" because "SNAPSHOT" reads as 0.
   */
  static int compareVersions(final String left, final String right) {
    String[] leftParts = left.split("[.\\-]");
    String[] rightParts = right.split("[.\\-]");
    for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
      long leftPart = i < leftParts.length ? toNumber(leftParts[i]) : 0;
      long rightPart = i < rightParts.length ? toNumber(rightParts[i]) : 0;
      if (leftPart != rightPart) {
        return Long.compare(leftPart, rightPart);
      }
    }
    return 0;
  }

  private static long toNumber(final String part) {
    // Keeps only the leading digits, so "3rc1" gives 3 and "rc1" gives 0; a run of digits too long
    // for a long throws NumberFormatException.
    String digits = part.replaceAll("\\D.*$", "");
    return digits.isEmpty() ? 0 : Long.parseLong(digits);
  }

  /**
   * True when the application exists and, if an organization is named, belongs to it. An
   * application that does not exist is created in the named organization; without an
   * organization it is not created and the answer is false.
   */
  public boolean verifyOrCreateApplication(final String applicationId, final String organizationId)
      throws IOException
  {
    // Searches every application the user may evaluate, across all organizations; the first public
    // id that matches decides the answer.
    for (ApplicationSummary application : getApplicationsForApplicationEvaluation().getApplicationSummaries()) {
      if (application.getPublicId().equals(applicationId)) {
        // An existing application in another organization yields false and is never moved or
        // created again.
        return organizationId == null || organizationId.equals(application.getOrganizationId());
      }
    }
    if (organizationId == null) {
      return false;
    }
    ApplicationSummary application = new ApplicationSummary();
    application.setPublicId(applicationId);
    application.setName(applicationId);
    application.setOrganizationId(organizationId);
    Result result = path(NEW_APPLICATION_PATH).post(json(application));
    // A refusal or missing organization comes back as false; any other non-2xx status throws from
    // verifyStatusCode().
    if (result.status() == 403 || result.status() == 404) {
      return false;
    }
    verifyStatusCode(result);
    return true;
  }

  public Set<String> getLicensedFeatures() throws IOException {
    // Copying into a LinkedHashSet drops duplicate feature names and keeps the server's order.
    return new LinkedHashSet<>(parse(path(FEATURES_PATH).get(), new TypeReference<List<String>>() { }));
  }

  public List<Stage> getLicensedStages(final Context context) throws IOException {
    return parse(path(STAGES_PATH).query("context", context.name()).get(), new TypeReference<List<Stage>>() { });
  }

  public ProprietaryConfig getProprietaryConfigForApplicationEvaluation(final String applicationId)
      throws IOException
  {
    return parse(path(PROPRIETARY_PATH).query("applicationId", applicationId).get(), ProprietaryConfig.class);
  }

  public ProprietaryConfig getProprietaryConfiguration() throws IOException {
    return parse(path(PROPRIETARY_PATH).get(), ProprietaryConfig.class);
  }

  public ApplicationSummaryList getApplicationsForApplicationEvaluation() throws IOException {
    // Asks with no organization id.
    return getApplicationsForApplicationEvaluation(null);
  }

  /**
   * The applications the user may evaluate; with an organization id, only that organization's.
   */
  public ApplicationSummaryList getApplicationsForApplicationEvaluation(final String organizationId)
      throws IOException
  {
    return getApplications("EVALUATE_APPLICATION", organizationId);
  }

  public ApplicationSummaryList getApplicationsForEvaluationSummary() throws IOException {
    return getApplications("VIEW_EVALUATION_SUMMARY", null);
  }

  private ApplicationSummaryList getApplications(final String goal, final String organizationId) throws IOException {
    return parse(path(APPLICATIONS_PATH).query("goal", goal, "organizationId", organizationId).get(),
        ApplicationSummaryList.class);
  }

  public OrganizationSummaryList getOrganizationsForApplicationEvaluation() throws IOException {
    List<OrganizationSummary> organizations = new ArrayList<>();
    // A body without "organizations" iterates as empty and gives an empty list; each element is
    // written back to text and parsed on its own.
    for (JsonNode organization : getJson(path(ORGANIZATIONS_PATH).get()).path("organizations")) {
      organizations.add(JsonUtils.parse(organization.toString(), OrganizationSummary.class));
    }
    OrganizationSummaryList organizationSummaryList = new OrganizationSummaryList();
    organizationSummaryList.setOrganizationSummaries(organizations);
    return organizationSummaryList;
  }

  /**
   * Checks the server URL and the credentials with a request that needs both; a refusal comes
   * back as an HttpResponseException with the server's status and message.
   */
  public void validateConfiguration() throws IOException {
    // The body is discarded; only the status matters, so this succeeds exactly when listing
    // evaluable applications succeeds.
    verifyStatusCode(path(APPLICATIONS_PATH).query("goal", "EVALUATE_APPLICATION").get());
  }

  public void sendTelemetry(final Map<String, Object> data) throws IOException {
    verifyStatusCode(path(TELEMETRY_PATH).post(json(data)));
  }

  private JsonNode getJson(final Result result) throws IOException {
    return parse(result, JsonNode.class);
  }

  /**
   * Needed because a Class cannot express types like List<Stage>; it checks the status first, just
   * as the inherited parse does.
   */
  private <T> T parse(final Result result, final TypeReference<T> type) throws IOException {
    verifyStatusCode(result);
    return JsonUtils.asType(result.text(), type);
  }
}
