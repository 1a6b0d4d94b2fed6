package com.telralix.insight.brain.ltg.updater;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.telralix.insight.brain.client.AbstractRequestClient;
import com.telralix.insight.brain.ltg.updater.model.License;
import com.telralix.insight.brain.ltg.updater.model.LicenseThreatGroup;
import com.telralix.insight.brain.ltg.updater.model.Organization;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;

import java.io.IOException;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.entity.StringEntity;

/**
 * A client that uses the IQ rest api to retrieve and update License Threat Groups in IQ.
 */
@Singleton
public class LicenseThreatGroupClient extends AbstractRequestClient
{
  private static final String LICENSE_RESOURCE_PATH = "/rest/license";
  private static final String ORGANIZATIONS_RESOURCE_PATH = "/api/v2/organizations";
  private static final String ORGANIZATION_LTG_RESOURCE_PATH = "/rest/licenseThreatGroup/organization";
  private static final String ORGANIZATION_LTG_LICENSES_RESOURCE_PATH = "/rest/licenseThreatGroupLicense/organization";
  private static final String CONTENT_TYPE = "application/json;charset=utf-8";

  private final ObjectMapper json;

  @Inject
  public LicenseThreatGroupClient(HttpClientUtils.Configuration config,
                                  ObjectMapper json)
  {
    super(config);
    this.json = json;
  }

  /**
   * Retrieves all organizations in IQ including the Root Organization.
   * @throws IOException failed due to an IOException.
   */
  public Set<Organization> getOrganizations() throws IOException {
    Result result = path(ORGANIZATIONS_RESOURCE_PATH).get();

    CollectionType setOfOrganizationType = json.getTypeFactory()
        .constructCollectionType(Set.class, Organization.class);

    // The organizations endpoint wraps its list in an "organizations" field, so that field is
    // unwrapped before it is bound to a set.
    return json.readValue(
        json.treeAsTokens(json.readTree(result.text()).get("organizations")),
            setOfOrganizationType);
  }

  /**
   * Retrieves a single organization using its id from all the organizations available.
   * @param ownerId An id for an organization in IQ.
   * @throws IOException failed due to an IOException.
   */
  public Organization getOrganization(String ownerId) throws IOException {
    // This fetches every organization on each call. It returns null when no id matches, and throws
    // NullPointerException if ownerId is null.
    return getOrganizations().stream()
        .filter(org -> ownerId.equals(org.getId()))
        .findFirst().orElse(null);
  }

  /**
   * Retrieves all the License Threat Groups associated with the provided organization.
   * @param ownerId The owning organization id.
   * @throws IOException failed due to an IOException.
   */
  public Set<LicenseThreatGroup> getLicenseThreatGroups(String ownerId) throws IOException {
    Result iqResult = path(ORGANIZATION_LTG_RESOURCE_PATH, ownerId).get();

    CollectionType setOfLtgsType = json.getTypeFactory()
        .constructCollectionType(Set.class, LicenseThreatGroup.class);

    // The response body is bound directly as a set of groups, unlike the organizations response.
    return json.readValue(iqResult.text(), setOfLtgsType);
  }

  /**
   * Retrieves all licenses in IQ.
   * @throws IOException failed due to an IOException.
   */
  public Set<License> getLicenses() throws IOException {
    Result iqResult = path(LICENSE_RESOURCE_PATH).get();

    CollectionType setOfLicensesType = json.getTypeFactory()
        .constructCollectionType(Set.class, License.class);

    return json.readValue(iqResult.text(), setOfLicensesType);
  }

  /**
   * Retrieves all licenses assigned to the provided license threat group.
   * @throws IOException failed due to an IOException.
   */
  public Set<License> getLicensesByThreatGroup(LicenseThreatGroup ltg) throws IOException {
    Result iqResult = path(ORGANIZATION_LTG_LICENSES_RESOURCE_PATH, ltg.getOwnerId(), ltg.getId()).get();

    CollectionType setOfLicensesType = json.getTypeFactory()
        .constructCollectionType(Set.class, License.class);

    return json.readValue(iqResult.text(), setOfLicensesType);
  }

  /**
   * Updates the license assignments for the provided license threat group.
   * @param ownerId the id for the owning organization.
   * @param ltgId the id for the license threat group.
   * @param licenseIds a set of license ids to assign to the threat group.
   * @throws IOException failed due to an IOException.
   */
  public void updateLicenseThreatGroup(String ownerId, String ltgId, Set<String> licenseIds) throws IOException {
    // The body is a JSON array of license ids that becomes the group's full assignment list. An
    // empty set sends [], which the updater uses to clear a group.
    StringEntity licenseList = new StringEntity(json.valueToTree(licenseIds).toString(), "UTF-8");
    // The header marks the body as JSON; the constructor above does not set it.
    licenseList.setContentType(CONTENT_TYPE);

    path(ORGANIZATION_LTG_LICENSES_RESOURCE_PATH,
        ownerId,
        ltgId).put(licenseList);
  }

  /**
   * Adds a single new license threat group.
   * @param ltg a new license threat group to add to IQ.
   * @return the newly added {@link LicenseThreatGroup} object.
   * @throws IOException failed due to an IOException.
   */
  public LicenseThreatGroup addLicenseThreatGroup(LicenseThreatGroup ltg) throws IOException {

    StringEntity ltgEntity = new StringEntity(json.valueToTree(ltg).toString(), "UTF-8");
    ltgEntity.setContentType(CONTENT_TYPE);

    // The group returned by the server is what callers use, not the argument passed in.
    return json.readValue(path(ORGANIZATION_LTG_RESOURCE_PATH, ltg.getOwnerId())
        .post(ltgEntity)
        .text(), LicenseThreatGroup.class);
  }
}
