/*
 * Describes one matched component as a serializable bean that implements ComponentInfo: identifier
 * and match state, hash, license ids, security vulnerabilities, ratings, end-of-life status and
 * AI-model data. Most members only store and return references. setComponentIdentifier also copies
 * Maven coordinates into the deprecated groupId, artifactId, version and classifier fields, which
 * their own setters can overwrite independently. The vulnerability list and both license-id sets
 * start null and are created on the first add call, while the security threat and issue count are
 * computed from the vulnerability list on each call rather than stored.
 */
package com.telralix.clm.dto.model.ide;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.telralix.clm.dto.model.ComponentEndOfLifeStatus;
import com.telralix.clm.dto.model.ComponentInfo;
import com.telralix.clm.dto.model.DerivedFromAiModel;
import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.component.AiModelContentType;
import com.telralix.clm.dto.model.component.ComponentCategory;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.HygieneRating;
import com.telralix.clm.dto.model.component.IntegrityRating;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MatchedComponent implements Serializable, ComponentInfo {

  /**
   * Fixed serialVersionUID; changing it makes previously serialized instances fail to deserialize
   * with InvalidClassException.
   */
  private static final long serialVersionUID = -5668336799541344660L;

  private Integer waitDelta;

  private boolean simpleMatch;

  private String matchState;

  private ComponentIdentifier componentIdentifier;

  /**
   * These four deprecated coordinates are refreshed from the identifier only by
   * setComponentIdentifier with a Maven identifier; a null or non-Maven identifier leaves their
   * earlier values in place.
   */
  @Deprecated
  private String groupId;

  @Deprecated
  private String artifactId;

  @Deprecated
  private String version;

  @Deprecated
  private String classifier;

  /**
   * Null until set or until the first addSecurityVulnerability call; getSecurityIssues and
   * getSecurityThreat treat null as no vulnerabilities.
   */
  private List<SecurityVulnerability> securityVulnerabilities;

  private String hash;

  private Set<String> observedLicenseIds;

  private Set<String> declaredLicenseIds;

  private Long catalogDate;

  private Integer relativePopularity;

  private String identificationSource;

  private List<ComponentCategory> componentCategories;

  private HygieneRating hygieneRating;

  private IntegrityRating integrityRating;

  private ComponentEndOfLifeStatus endOfLife;

  /**
   * Jackson leaves this property out of the JSON when it is null.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private DerivedFromAiModel derivedFromAiModel;

  /**
   * Jackson leaves this set out of the JSON when it is null or empty.
   */
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  private Set<AiModelContentType> aiModelContentTypes;

  public Integer getWaitDelta() {
    return this.waitDelta;
  }

  public void setWaitDelta(final Integer waitDelta) {
    this.waitDelta = waitDelta;
  }

  public boolean isSimpleMatch() {
    return this.simpleMatch;
  }

  public void setSimpleMatch(final boolean simpleMatch) {
    this.simpleMatch = simpleMatch;
  }

  @Override
  public String getMatchState() {
    return this.matchState;
  }

  public void setMatchState(String matchState) {
    this.matchState = matchState;
  }

  @Override
  public ComponentIdentifier getComponentIdentifier() {
    return this.componentIdentifier;
  }

  /**
   * Stores the identifier, then, only when it is non-null and isMaven is true, overwrites the four
   * deprecated fields from its groupId, artifactId, version and classifier entries, looked up by
   * key.
   */
  public void setComponentIdentifier(final ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = componentIdentifier;

    // keep deprecated attributes up to date
    if (this.componentIdentifier!=null && componentIdentifier.isMaven()) {
      this.groupId = this.componentIdentifier.get("groupId");
      this.artifactId = this.componentIdentifier.get("artifactId");
      this.version = this.componentIdentifier.get("version");
      this.classifier = this.componentIdentifier.get("classifier");
    }
  }

  @Override
  @Deprecated
  public String getGroupId() {
    return this.groupId;
  }

  /**
   * Writes only the deprecated field; componentIdentifier is unchanged, and the next Maven
   * setComponentIdentifier call overwrites this value.
   */
  @Deprecated
  public void setGroupId(final String groupId) {
    this.groupId = groupId;
  }

  @Override
  @Deprecated
  public String getArtifactId() {
    return this.artifactId;
  }

  @Deprecated
  public void setArtifactId(final String artifactId) {
    this.artifactId = artifactId;
  }

  @Override
  @Deprecated
  public String getVersion() {
    return this.version;
  }

  @Deprecated
  public void setVersion(final String version) {
    this.version = version;
  }

  @Deprecated
  public String getClassifier() {
    return this.classifier;
  }

  @Deprecated
  public void setClassifier(final String classifier) {
    this.classifier = classifier;
  }

  /**
   * Returns the highest severity over the vulnerabilities, or null when the list is null, empty or
   * has no non-null severity. While the result is still null any severity, null included, is taken
   * as is; after that, null severities are skipped. Example: severities [null, 5.0, 7.5, null]
   * give null, then 5.0, then 7.5, then stay 7.5.
   */
  public Float getSecurityThreat() {
    Float retVal = null;
    if (this.securityVulnerabilities == null) {
      return retVal;
    }

    for (final SecurityVulnerability issue : this.securityVulnerabilities) {
      if (retVal == null) {
        retVal = issue.getSeverity();
      } else if (issue.getSeverity()!=null) {
        retVal = Math.max(retVal, issue.getSeverity());
      }
    }

    return retVal;
  }

  /**
   * Counts list entries, so vulnerabilities with a null severity still count; a null list gives 0.
   */
  public int getSecurityIssues() {
    return this.securityVulnerabilities == null ? 0 : this.securityVulnerabilities.size();
  }

  /**
   * Discards the value; getSecurityIssues always recomputes from the vulnerability list.
   */
  void setSecurityIssues(final int num) {
    // Not used for anything
  }

  void setSecurityThreat(final Float fl) {
    // Not used for anything
  }

  /**
   * Creates an ArrayList on first use; entries are appended as given, so duplicates are kept.
   */
  public void addSecurityVulnerability(final SecurityVulnerability issue) {
    if (this.securityVulnerabilities == null) {
      this.securityVulnerabilities = new ArrayList<>();
    }

    this.securityVulnerabilities.add(issue);
  }

  @Override
  public List<SecurityVulnerability> getSecurityVulnerabilities() {
    return this.securityVulnerabilities;
  }

  /**
   * Replaces the list reference, so later addSecurityVulnerability calls append to the caller's
   * list, which must then be mutable or the add throws UnsupportedOperationException.
   */
  public void setSecurityVulnerabilities(final List<SecurityVulnerability> securityVulnerabilities) {
    this.securityVulnerabilities = securityVulnerabilities;
  }

  @Override
  public Long getCatalogDate() {
    return this.catalogDate;
  }

  public void setCatalogDate(final Long catalogDate) {
    this.catalogDate = catalogDate;
  }

  @Override
  public Integer getRelativePopularity() {
    return this.relativePopularity;
  }

  public void setRelativePopularity(final Integer relativePopularity) {
    this.relativePopularity = relativePopularity;
  }

  @Override
  public Set<String> getDeclaredLicenseIds() {
    return this.declaredLicenseIds;
  }

  /**
   * Stores the caller's set as is; addDeclaredLicenseId will then add into that set.
   */
  public void setDeclaredLicenseIds(final Set<String> declaredLicenseIds) {
    this.declaredLicenseIds = declaredLicenseIds;
  }

  @Override
  public Set<String> getObservedLicenseIds() {
    return this.observedLicenseIds;
  }

  public void setEndOfLife(final ComponentEndOfLifeStatus endOfLife) {
    this.endOfLife = endOfLife;
  }

  @Override
  public ComponentEndOfLifeStatus getEndOfLife() {
    return this.endOfLife;
  }

  public void setDerivedFromAiModel(final DerivedFromAiModel derivedFromAiModel) {
    this.derivedFromAiModel = derivedFromAiModel;
  }

  @Override
  public DerivedFromAiModel getDerivedFromAiModel() {
    return this.derivedFromAiModel;
  }

  public void setObservedLicenseIds(final Set<String> observedLicenseIds) {
    this.observedLicenseIds = observedLicenseIds;
  }

  /**
   * Creates a HashSet on first use, so a repeated id is stored once and iteration order is
   * unspecified; addDeclaredLicenseId does the same for declared ids.
   */
  public void addObservedLicenseId(final String observedLicenseId) {
    if (this.observedLicenseIds == null) {
      this.observedLicenseIds = new HashSet<>();
    }

    this.observedLicenseIds.add(observedLicenseId);
  }

  public void addDeclaredLicenseId(final String declaredLicenseId) {
    if (this.declaredLicenseIds == null) {
      this.declaredLicenseIds = new HashSet<>();
    }

    this.declaredLicenseIds.add(declaredLicenseId);
  }

  @Override
  public String getHash() {
    return this.hash;
  }

  public void setHash(final String hash) {
    this.hash = hash;
  }

  @Override
  public String getIdentificationSource() {
    return this.identificationSource;
  }

  public void setIdentificationSource(final String identificationSource) {
    this.identificationSource = identificationSource;
  }

  @Override
  public List<ComponentCategory> getComponentCategories() {
    return this.componentCategories;
  }

  public void setComponentCategories(final List<ComponentCategory> componentCategories) {
    this.componentCategories = componentCategories;
  }

  @Override
  public HygieneRating getHygieneRating() {
    return this.hygieneRating;
  }

  public void setHygieneRating(final HygieneRating hygieneRating) {
    this.hygieneRating = hygieneRating;
  }

  @Override
  public IntegrityRating getIntegrityRating() {
    return this.integrityRating;
  }

  public void setIntegrityRating(final IntegrityRating integrityRating) {
    this.integrityRating = integrityRating;
  }

  @Override
  public Set<AiModelContentType> getAiModelContentTypes() {
    return aiModelContentTypes;
  }

  public void setAiModelContentTypes(final Set<AiModelContentType> aiModelContentTypes) {
    this.aiModelContentTypes = aiModelContentTypes;
  }
}
