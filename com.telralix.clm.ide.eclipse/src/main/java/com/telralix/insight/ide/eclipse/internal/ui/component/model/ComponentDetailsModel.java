/*
 * Holds everything shown for one component: its coordinates, declared, observed and effective
 * licenses, policy and security summaries, integrity and hygiene ratings, identification data and
 * status flags, plus lists of policy-violation, license-analysis and security-issue rows. Most
 * setters return the instance so a caller can chain them while filling the model. The in-use,
 * transitive and list setters return nothing and must be called as separate statements. Equality
 * and hash code depend only on the component identifier, so two instances for the same identifier
 * count as one in sets and map keys whatever their other fields hold.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.HygieneRating;
import com.telralix.clm.dto.model.component.IntegrityRating;

import java.util.List;

public class ComponentDetailsModel
{
  /**
   * The only field read by equals and hashCode. It has no setter, so it is fixed at construction,
   * and the no-argument constructor leaves it null.
   */
  private ComponentIdentifier componentIdentifier;
  private String type;
  private String group;
  private String artifact;
  private String version;
  /**
   * The isManual and isUnknown flags use setters named like their getters: isManual(true) sets the
   * flag and returns this, while isManual() reads it.
   */
  private boolean isManual;
  private String declaredLicense;
  private String observedLicense;
  private String effectiveLicense;
  private String highestPolicyThreat;
  /**
   * The two counts are ints and read 0 until set. The highest CVSS score and the highest policy
   * threat are kept as text.
   */
  private int policyCount;
  private String highestCvssScore;
  private int securityIssuesCount;
  private IntegrityRating integrityRating;
  private HygieneRating hygieneRating;
  private String cataloged;
  private String matchState;
  private String identificationSource;
  private String category;
  private String website;
  private String identificationComment;
  private boolean isUnknown;
  /**
   * Starts false. Its setter returns void, unlike the chained setters above.
   */
  private boolean inUse = false;
  private boolean isTransitive = false;

  /**
   * The three lists are null until their setters run. Each setter stores the caller's list
   * reference, so later changes to that list show through the getter.
   */
  private List<PolicyViolationsModel> policyViolations;
  private List<LicenseAnalysisModel> licenseAnalysis;
  private List<SecurityIssuesModel> securityIssues;

  public ComponentDetailsModel() {
  }

  public ComponentDetailsModel(final ComponentIdentifier identifier) {
    this.componentIdentifier = identifier;
  }

  public ComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public String getType() {
    return type;
  }

  public ComponentDetailsModel setType(final String type) {
    this.type = type;
    return this;
  }

  public String getGroup() {
    return group;
  }

  public ComponentDetailsModel setGroup(final String group) {
    this.group = group;
    return this;
  }

  public String getArtifact() {
    return artifact;
  }

  public ComponentDetailsModel setArtifact(final String artifact) {
    this.artifact = artifact;
    return this;
  }

  public String getVersion() {
    return version;
  }

  public ComponentDetailsModel setVersion(final String version) {
    this.version = version;
    return this;
  }

  public boolean isManual() {
    return isManual;
  }

  /**
   * This is a setter despite its getter-style name. It returns this so it can sit in a chain of
   * the other setters.
   */
  public ComponentDetailsModel isManual(final boolean isManual) {
    this.isManual = isManual;
    return this;
  }

  public String getDeclaredLicense() {
    return declaredLicense;
  }

  public ComponentDetailsModel setDeclaredLicense(final String declaredLicense) {
    this.declaredLicense = declaredLicense;
    return this;
  }

  public String getObservedLicense() {
    return observedLicense;
  }

  public ComponentDetailsModel setObservedLicense(final String observedLicense) {
    this.observedLicense = observedLicense;
    return this;
  }

  public String getEffectiveLicense() {
    return effectiveLicense;
  }

  public ComponentDetailsModel setEffectiveLicense(final String effectiveLicense) {
    this.effectiveLicense = effectiveLicense;
    return this;
  }

  public String getHighestPolicyThreat() {
    return highestPolicyThreat;
  }

  public ComponentDetailsModel setHighestPolicyThreat(final String highestPolicyThreat) {
    this.highestPolicyThreat = highestPolicyThreat;
    return this;
  }

  public int getPolicyCount() {
    return policyCount;
  }

  public ComponentDetailsModel setPolicyCount(final int policyCount) {
    this.policyCount = policyCount;
    return this;
  }

  public String getHighestCvssScore() {
    return highestCvssScore;
  }

  public ComponentDetailsModel setHighestCvssScore(final String highestCvssScore) {
    this.highestCvssScore = highestCvssScore;
    return this;
  }

  public int getSecurityIssuesCount() {
    return securityIssuesCount;
  }

  public ComponentDetailsModel setSecurityIssuesCount(final int securityIssuesCount) {
    this.securityIssuesCount = securityIssuesCount;
    return this;
  }

  public IntegrityRating getIntegrityRating() {
    return integrityRating;
  }

  public ComponentDetailsModel setIntegrityRating(final IntegrityRating integrityRating) {
    this.integrityRating = integrityRating;
    return this;
  }

  public HygieneRating getHygieneRating() {
    return hygieneRating;
  }

  public ComponentDetailsModel setHygieneRating(final HygieneRating hygieneRating) {
    this.hygieneRating = hygieneRating;
    return this;
  }

  public String getCataloged() {
    return cataloged;
  }

  public ComponentDetailsModel setCataloged(final String cataloged) {
    this.cataloged = cataloged;
    return this;
  }

  public String getMatchState() {
    return matchState;
  }

  public ComponentDetailsModel setMatchState(final String matchState) {
    this.matchState = matchState;
    return this;
  }

  public String getIdentificationSource() {
    return identificationSource;
  }

  public ComponentDetailsModel setIdentificationSource(final String identificationSource) {
    this.identificationSource = identificationSource;
    return this;
  }

  public String getCategory() {
    return category;
  }

  public ComponentDetailsModel setCategory(final String category) {
    this.category = category;
    return this;
  }

  public String getWebsite() {
    return website;
  }

  public ComponentDetailsModel setWebsite(final String website) {
    this.website = website;
    return this;
  }

  public String getIdentificationComment() {
    return identificationComment;
  }

  public ComponentDetailsModel setIdentificationComment(final String identificationComment) {
    this.identificationComment = identificationComment;
    return this;
  }

  public boolean isUnknown() {
    return isUnknown;
  }

  /**
   * This is a setter overload that returns this, paired with the no-argument isUnknown() reader
   * above.
   */
  public ComponentDetailsModel isUnknown(final boolean isUnknown) {
    this.isUnknown = isUnknown;
    return this;
  }

  public boolean isInUse() {
    return inUse;
  }

  public void setInUse(final boolean inUse) {
    this.inUse = inUse;
  }

  public boolean isTransitive() {
    return isTransitive;
  }

  /**
   * Writes the isTransitive field that isTransitive() returns.
   */
  public void setIsTransitive(final boolean inTransitive) {
    isTransitive = inTransitive;
  }

  public List<PolicyViolationsModel> getPolicyViolations() {
    return policyViolations;
  }

  public void setPolicyViolations(final List<PolicyViolationsModel> policyViolation) {
    this.policyViolations = policyViolation;
  }

  public List<LicenseAnalysisModel> getLicenseAnalysis() {
    return licenseAnalysis;
  }

  public void setLicenseAnalysis(final List<LicenseAnalysisModel> licenseAnalysis) {
    this.licenseAnalysis = licenseAnalysis;
  }

  public List<SecurityIssuesModel> getSecurityIssues() {
    return securityIssues;
  }

  public void setSecurityIssues(final List<SecurityIssuesModel> sucurityIssues) {
    this.securityIssues = sucurityIssues;
  }

  @Override
  public int hashCode() {
    // Delegates to the identifier so that hashCode stays consistent with equals, which compares
    // only identifiers.
    return componentIdentifier.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // A null or any object of another type is never equal. Subclass instances pass the instanceof
    // check and are compared by identifier alone.
    if (obj instanceof ComponentDetailsModel) {
      final ComponentDetailsModel other = (ComponentDetailsModel) obj;
      return componentIdentifier.equals(other.getComponentIdentifier());
    }
    return false;
  }

}
