/*
 * Gathers data on one component: its identifier, hash and match state, license sets, policy and
 * security findings, ratings and analyzer features. Most members are plain accessors. The derived
 * ones are the deprecated Maven getters, which read coordinates out of componentIdentifier, and
 * the license id views, which map License sets to their ids. The no-argument constructor seeds
 * several collections with empty mutable instances, so addSecurityVulnerability works straight
 * away. Setters replace those collections wholesale and store a null as is.
 */
package com.telralix.clm.dto.model.component;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.clm.dto.model.ComponentEndOfLifeStatus;
import com.telralix.clm.dto.model.ComponentInfo;
import com.telralix.clm.dto.model.DerivedFromAiModel;
import com.telralix.clm.dto.model.License;
import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.ide.LicenseStatus;
import com.telralix.clm.dto.model.policy.PolicyAlert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComponentDetails implements ComponentInfo {
	private String hash;
	private String matchState;
	
	private Set<License> declaredLicenses;
	
	/**
	 * Initialised inline rather than in the constructor; either way it starts as an empty
	 * insertion-ordered set on every construction path.
	 */
	private Set<License> observedLicenses = new LinkedHashSet<License>();
	private Set<License> overriddenLicenses;
	/**
	 * Starts as an empty HashMap, so unlike the license sets its iteration order is unspecified.
	 */
	private Map<String, Integer> policyMaxThreatLevelsByCategory;
	private Set<License> effectiveLicenses;
	private LicenseStatus effectiveLicenseStatus;
	private Long catalogDate;
	private Integer relativePopularity;
	private List<SecurityVulnerability> securityVulnerabilities;
	private String website;
	/**
	 * Like licenseThreatGroupNames and componentCategories, this list has no initial value and
	 * stays null until its setter runs.
	 */
	private List<PolicyAlert> policyAlerts;
	private Integer licenseThreatLevel;
	private List<String> licenseThreatGroupNames;
	@Deprecated
	private boolean majorRevisionStep;
	private String identificationSource;
	private String identificationSourceComment;
	
	/**
	 * Null until a constructor or setter supplies it; while null, the deprecated Maven getters all
	 * return null.
	 */
	private ComponentIdentifier componentIdentifier = null;
	
	private List<ComponentCategory> componentCategories;
	private HygieneRating hygieneRating;
	private IntegrityRating integrityRating;
	private Integer breakingChangesCount;
	private AnalyzerFeatures analyzerFeatures;
	private Integer violatedPolicyCount;
	private Float highestSecurityVulnerabilitySeverity;
	private Integer securityVulnerabilityCount;
	private ComponentEndOfLifeStatus endOfLife;
	/**
	 * NON_NULL means an absent model produces no key in JSON output rather than an explicit null.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private DerivedFromAiModel derivedFromAiModel;
	/**
	 * NON_EMPTY drops both a null and an empty set from output; this set has no default and starts
	 * null.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	private Set<AiModelContentType> aiModelContentTypes;
	
	/**
	 * Both other constructors call this() first, so these empty collections exist however the
	 * object is built.
	 */
	public ComponentDetails() {
		this.declaredLicenses = new LinkedHashSet<License>();
		this.overriddenLicenses = new LinkedHashSet<License>();
		this.effectiveLicenses = new LinkedHashSet<License>();
		this.securityVulnerabilities = new ArrayList<SecurityVulnerability>();
		this.policyMaxThreatLevelsByCategory = new HashMap<>();
	}
	
	/**
	 * @deprecated Please use {@link #ComponentDetails(ComponentIdentifier)}
	 * @param groupId
	 * @param artifactId
	 * @param version
	 */
	@Deprecated
	public ComponentDetails(String groupId, String artifactId, String version) {
		// Builds a Maven-style identifier from the three coordinates once the default collections
		// are in place.
		this();
		this.componentIdentifier = ComponentIdentifier.createMavenCoordinates(groupId, artifactId, version);
	}
	
	
	/**
	 * @param componentIdentifier ComponentIdentifier
	 */
	public ComponentDetails(ComponentIdentifier componentIdentifier) {
		this();
		this.componentIdentifier = componentIdentifier;
	}
	
	/**
	 * {@inheritDoc}
	 * @deprecated see ComponentIdentifier
	 */
	@Override
	@Deprecated
	@JsonProperty(access = JsonProperty.Access.READ_ONLY)
	public String getArtifactId() {
		// Yields null for a missing or non-Maven identifier. With access READ_ONLY, Jackson writes
		// this value but ignores it when reading JSON, so coordinates come in only through
		// componentIdentifier.
		return getMavenCoordinate("artifactId");
	}	

	@Override
	public Long getCatalogDate() {
		return catalogDate;
	}
	
	public Set<License> getDeclaredLicenses() {
		return declaredLicenses;
	}
	
	
	
	/**
	 * {@inheritDoc}
	 * @deprecated see ComponentIdentifier
	 */
	@Override
	@Deprecated
	@JsonProperty(access = JsonProperty.Access.READ_ONLY)
	public String getGroupId() {
		// Same lookup as getArtifactId, keyed by groupId.
		return getMavenCoordinate("groupId");
	}


	public Set<License> getObservedLicenses() {
		return observedLicenses;
	}
	
	public Set<License> getOverriddenLicenses() {
		return overriddenLicenses;
	}
	
	public Set<License> getEffectiveLicenses() {
		return effectiveLicenses;
	}
	
	public LicenseStatus getEffectiveLicenseStatus() {
		return effectiveLicenseStatus;
	}
	
	public void setEffectiveLicenses(Set<License> effectiveLicenses) {
		this.effectiveLicenses = effectiveLicenses;
	}
	
	public void setEffectiveLicenseStatus(LicenseStatus effectiveLicenseStatus) {
		this.effectiveLicenseStatus = effectiveLicenseStatus;
	}

	
	public List<PolicyAlert> getPolicyAlerts() {
		return policyAlerts;
	}

	@Override
	public Integer getRelativePopularity() {
		return relativePopularity;
	}

	@Override
	public List<SecurityVulnerability> getSecurityVulnerabilities() {
		return securityVulnerabilities;
	}
	
	public Map<String, Integer> getPolicyMaxThreatLevelsByCategory() {
		return policyMaxThreatLevelsByCategory;
	}
	
	/**
	 * {@inheritDoc}
	 * @deprecated see ComponentIdentifier
	 */
	@Override
	@Deprecated
	@JsonProperty(access = JsonProperty.Access.READ_ONLY)
	public String getVersion() {
		// Same lookup keyed by version; an object built from a non-Maven identifier reports all
		// three coordinates as null.
		return getMavenCoordinate("version");
	}
	
	/**
	 * Returns null unless the identifier is present and isMaven reports true; only then is the key
	 * passed to the identifier's get.
	 */
	private String getMavenCoordinate(String coordinate) {
		return ((componentIdentifier != null && componentIdentifier.isMaven()) ? componentIdentifier.get(coordinate) : null);
	}
	
	public void setCatalogDate(Long catalogDate) {
		this.catalogDate = catalogDate;
	}
	
	/**
	 * Passing null here also makes getDeclaredLicenseIds return null, since toLicenseIds passes a
	 * null set through.
	 */
	public void setDeclaredLicenses(Set<License> declaredLicenses) {
		this.declaredLicenses = declaredLicenses;
	}
	
	/**
	 * The same null pass-through applies to getObservedLicenseIds.
	 */
	public void setObservedLicenses(Set<License> observedLicenses) {
		this.observedLicenses = observedLicenses;
	}
	
	public void setOverriddenLicenses(Set<License> overriddenLicenses) {
		this.overriddenLicenses = overriddenLicenses;
	}
	
	public void setPolicyAlerts(List<PolicyAlert> policyAlerts) {
		this.policyAlerts = policyAlerts;
	}
	
	public void setRelativePopularity(Integer relativePopularity) {
		this.relativePopularity = relativePopularity;
	}
	
	/**
	 * If this list is replaced with null or an unmodifiable list, a later addSecurityVulnerability
	 * throws when it calls add.
	 */
	public void setSecurityVulnerabilities(List<SecurityVulnerability> securityVulnerabilities) {
		this.securityVulnerabilities = securityVulnerabilities;
	}
	
	public void addSecurityVulnerability(SecurityVulnerability securityVulnerability) {
		// A null vulnerability is ignored rather than stored.
		if(securityVulnerability == null) return;
		// Appends to whatever list is currently held, so a list handed to
		// setSecurityVulnerabilities is changed as well.
		securityVulnerabilities.add(securityVulnerability);
	}
	
	public void setPolicyMaxThreatLevelsByCategory(Map<String, Integer> policyMaxThreatLevelsByCategory) {
		this.policyMaxThreatLevelsByCategory = policyMaxThreatLevelsByCategory;
	}
	
    public Integer getLicenseThreatLevel() {
        return licenseThreatLevel;
    }

    public void setLicenseThreatLevel(Integer licenseThreatLevel) {
        this.licenseThreatLevel = licenseThreatLevel;
    }

    public List<String> getLicenseThreatGroupNames() {
        return licenseThreatGroupNames;
    }

    public void setLicenseThreatGroupNames(List<String> licenseThreatGroupNames) {
        this.licenseThreatGroupNames = licenseThreatGroupNames;
    }

	@Override
	public String getHash() {
		return hash;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	@Override
	public String getMatchState() {
		return matchState;
	}
	
	public void setMatchState(String matchState) {
		this.matchState = matchState;
	}
	
	@Override
	public Set<String> getDeclaredLicenseIds() {
		// Computed on every call rather than stored, so changes to the declared set show up in the
		// next call.
		return toLicenseIds(getDeclaredLicenses());
	}
	
	@Override
	public Set<String> getObservedLicenseIds() {
		return toLicenseIds(getObservedLicenses());
	}
	
	/**
	 * Copies ids in the set's iteration order into a new LinkedHashSet, so duplicate ids collapse:
	 * two licenses both reporting id X give a one-element result. A null set yields null and an
	 * empty set yields an empty set.
	 */
	private Set<String> toLicenseIds(Set<License> licenses) {
		if(licenses == null) return null;
		
		Set<String> licenseIds = new LinkedHashSet<String>();
		for(License license : licenses) {
			licenseIds.add(license.getLicenseId());
		}
		
		return licenseIds;
	}

	
	/**
	 * Primitive boolean, so it reads false unless set.
	 */
	public boolean isMajorRevisionStep() {
		return majorRevisionStep;
	}

	public void setMajorRevisionStep(boolean majorRevisionStep) {
		this.majorRevisionStep = majorRevisionStep;
	}

	@Override
	public String getIdentificationSource() {
		return identificationSource;
	}

	public void setIdentificationSource(String identificationSource) {
		this.identificationSource = identificationSource;
	}

	public String getIdentificationSourceComment() {
		return identificationSourceComment;
	}

	public void setIdentificationSourceComment(String identificationSourceComment) {
		this.identificationSourceComment = identificationSourceComment;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	@Override
	public ComponentIdentifier getComponentIdentifier() {
		return componentIdentifier;
	}

	public void setComponentIdentifier(ComponentIdentifier componentIdentifier) {
		this.componentIdentifier = componentIdentifier;
	}

	@Override
	public List<ComponentCategory> getComponentCategories() {
		return componentCategories;
	}

	public void setComponentCategories(List<ComponentCategory> componentCategories) {
		this.componentCategories = componentCategories;
	}

	@Override
	public HygieneRating getHygieneRating() {
		return hygieneRating;
	}

	public void setHygieneRating(HygieneRating hygieneRating) {
		this.hygieneRating = hygieneRating;
	}

	@Override
	public IntegrityRating getIntegrityRating() {
		return integrityRating;
	}

	public void setEndOfLife(ComponentEndOfLifeStatus endOfLife) {
		this.endOfLife = endOfLife;
	}

	@Override
	public ComponentEndOfLifeStatus getEndOfLife() {
		return endOfLife;
	}

	public void setDerivedFromAiModel(DerivedFromAiModel derivedFromAiModel) {
		this.derivedFromAiModel = derivedFromAiModel;
	}

	@Override
	public DerivedFromAiModel getDerivedFromAiModel() {
		return derivedFromAiModel;
	}

	public void setIntegrityRating(IntegrityRating integrityRating) {
		this.integrityRating = integrityRating;
	}

	public Integer getBreakingChangesCount() {
	    return breakingChangesCount;
	}

	public void setBreakingChangesCount(Integer breakingChangesCount) {
	    this.breakingChangesCount = breakingChangesCount;
	}

	public AnalyzerFeatures getAnalyzerFeatures() {
		return analyzerFeatures;
	}

	public void setAnalyzerFeatures(AnalyzerFeatures analyzerFeatures) {
		this.analyzerFeatures = analyzerFeatures;
	}

	/**
	 * Stored separately from policyAlerts rather than counted from it.
	 */
	public Integer getViolatedPolicyCount() {
		return violatedPolicyCount;
	}

	public void setViolatedPolicyCount(Integer violatedPolicyCount) {
		this.violatedPolicyCount = violatedPolicyCount;
	}

	/**
	 * Not derived from the vulnerability list; it holds whatever was last set, and is null by
	 * default.
	 */
	public Float getHighestSecurityVulnerabilitySeverity() {
		return highestSecurityVulnerabilitySeverity;
	}

	public void setHighestSecurityVulnerabilitySeverity(Float highestSecurityVulnerabilitySeverity) {
		this.highestSecurityVulnerabilitySeverity = highestSecurityVulnerabilitySeverity;
	}

	/**
	 * Independent of securityVulnerabilities.size(), so the two can disagree unless callers keep
	 * them in step.
	 */
	public Integer getSecurityVulnerabilityCount() {
		return securityVulnerabilityCount;
	}

	public void setSecurityVulnerabilityCount(Integer securityVulnerabilityCount) {
		this.securityVulnerabilityCount = securityVulnerabilityCount;
	}

	/**
	 * May return null, since this set has no default.
	 */
	@Override
	public Set<AiModelContentType> getAiModelContentTypes() {
		return this.aiModelContentTypes;
	}

	public void setAiModelContentTypes(Set<AiModelContentType> aiModelContentTypes) {
		this.aiModelContentTypes = aiModelContentTypes;
	}
}
