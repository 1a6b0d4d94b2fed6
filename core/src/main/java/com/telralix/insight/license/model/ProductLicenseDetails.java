/*
 * Holds the limits and entitlements of a product license as a mutable bean, along with the
 * property keys, licensing model names and product names used to describe a license. The two set
 * fields start as empty sets, and every assignment to them turns null into an empty set, so
 * getLicensingModels and getProducts never return null. The enforcement point array and the
 * Integer limits stay null until set. Getters hand back the stored set and array objects
 * themselves, so a caller that changes them changes this instance.
 */
package com.telralix.insight.license.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Product license details.
 */
public class ProductLicenseDetails
{
  public static final String PROPERTY_LICENSING_MODEL = "licensingModel";

  public static final String PROPERTY_SALESFORCE_ACCOUNT_ID = "salesforceAccountId";

  /**
   * Prefix shared by the license property keys below; for example PROPERTY_VERSION is
   * "clm.licenseVersion", while the two keys above carry no prefix.
   */
  private static final String PROPERTY_PREFIX = "clm.";

  public static final String PROPERTY_VERSION = PROPERTY_PREFIX + "licenseVersion";

  public static final String PROPERTY_APPLICATION_LIMIT = PROPERTY_PREFIX + "maxActiveApplications";

  public static final String PROPERTY_ENFORCEMENT_POINTS = PROPERTY_PREFIX + "allowedClmStages";

  public static final String PROPERTY_PRODUCTS = PROPERTY_PREFIX + "products";

  public static final String PROPERTY_MAX_USERS = PROPERTY_PREFIX + "maxUsers";

  public static final String PROPERTY_MAX_FIREWALL_USERS = PROPERTY_PREFIX + "maxFirewallUsers";

  public static final String PROPERTY_MAX_SBOMS = PROPERTY_PREFIX + "maxSboms";
  
  public static final String PROPERTY_MAX_SMD_USERS = PROPERTY_PREFIX + "maxSMDUsers";

  public static final String LICENSING_APP_BASED = "app-based";

  public static final String LICENSING_USER_BASED = "user-based";

  public static final String LICENSING_SBOM_BASED = "sbom-based";

  /**
   * Unmodifiable and backed by a LinkedHashSet, so iteration keeps the order app-based,
   * user-based, sbom-based; a new licensing model constant is only part of this set if it is added
   * to this list.
   */
  public static final Set<String> LICENSING_MODELS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(LICENSING_APP_BASED, LICENSING_USER_BASED, LICENSING_SBOM_BASED)));

  public static final String PRODUCT_NEXUS = "Nexus";

  public static final String PRODUCT_RISK = "Risk";

  public static final String PRODUCT_RISK_AND_REMEDIATION = "RiskAndRemediation";

  public static final String PRODUCT_FIREWALL = "Firewall";

  public static final String PRODUCT_FIREWALL_V2 = "FirewallV2";
  public static final String PRODUCT_FOUNDATION = "Foundation";

  public static final String PRODUCT_FIREWALL_FOR_ARTIFACTORY = "FirewallForArtifactory";

  public static final String PRODUCT_FIREWALL_FOR_ARTIFACTORY_V2 = "FirewallForArtifactoryV2";

  public static final String PRODUCT_COMPONENT_ANALYSIS_SERVICE = "ComponentAnalysisService";

  public static final String PRODUCT_ADVANCED_DEVELOPMENT_PACK = "AdvancedDevelopmentPack";

  public static final String PRODUCT_ADVANCED_LEGAL_PACK = "AdvancedLegalPack";

  public static final String PRODUCT_SONATYPE_LIFT_PREMIUM = "SonatypeLiftPremium";

  public static final String PRODUCT_INFRASTRUCTURE_AS_CODE_PACK = "InfrastructureAsCodePack";

  public static final String PRODUCT_LIFECYCLE_CLOUD = "LifecycleCloud";

  public static final String PRODUCT_LIFECYCLE_FIREWALL_CLOUD = "LifecycleFirewallCloud";

  public static final String PRODUCT_LIFECYCLE_SAAS = "LifecycleSaas";

  /**
   * Deprecated yet still listed in PRODUCTS, so this name remains part of the known product set.
   */
  @Deprecated
  public static final String PRODUCT_LIFECYCLE_FIREWALL_SAAS = "LifecycleFirewallSaas";

  public static final String PRODUCT_REPOSITORY_FIREWALL_SAAS = "RepositoryFirewallSaas";

  public static final String PRODUCT_LIFECYCLE_FOUNDATION_SAAS = "LifecycleFoundationSaas";

  public static final String PRODUCT_AUDITOR_SAAS = "AuditorSaas";

  public static final String PRODUCT_SBOM_MANAGER = "SbomManager";

  public static final String PRODUCT_SBOM_MANAGER_SAAS = "SbomManagerSaas";

  public static final String PRODUCT_SONATYPE_DEVELOPMENT = "Development";

  public static final String PRODUCT_TEAMS_EDITION = "TeamsEdition";
  
  /**
   * The stored value is the short form "Smd", not the spelled-out constant name, so compare
   * against the constant rather than the name.
   */
  public static final String PRODUCT_MALWARE_DEFENSE = "Smd";

  public static final String PRODUCT_MALWARE_DEFENSE_SAAS = "SmdSaas";

  public static final String PRODUCT_MALWARE_DEFENSE_CLOUD = "SmdCloud";
  
  /**
   * Unmodifiable set of every product constant declared above, iterated in this listing order
   * rather than declaration order (FirewallV2 comes after InfrastructureAsCodePack); a new product
   * constant must be added here to belong to the set.
   */
  public static final Set<String> PRODUCTS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
      PRODUCT_NEXUS, PRODUCT_RISK, PRODUCT_RISK_AND_REMEDIATION, PRODUCT_FIREWALL, PRODUCT_FOUNDATION,
      PRODUCT_FIREWALL_FOR_ARTIFACTORY, PRODUCT_COMPONENT_ANALYSIS_SERVICE, PRODUCT_ADVANCED_DEVELOPMENT_PACK,
      PRODUCT_ADVANCED_LEGAL_PACK, PRODUCT_SONATYPE_LIFT_PREMIUM, PRODUCT_INFRASTRUCTURE_AS_CODE_PACK,
      PRODUCT_FIREWALL_V2, PRODUCT_FIREWALL_FOR_ARTIFACTORY_V2, PRODUCT_LIFECYCLE_CLOUD, PRODUCT_LIFECYCLE_FIREWALL_CLOUD,
      PRODUCT_LIFECYCLE_SAAS, PRODUCT_LIFECYCLE_FIREWALL_SAAS, PRODUCT_REPOSITORY_FIREWALL_SAAS, PRODUCT_LIFECYCLE_FOUNDATION_SAAS,
      PRODUCT_AUDITOR_SAAS, PRODUCT_SBOM_MANAGER, PRODUCT_SBOM_MANAGER_SAAS, PRODUCT_SONATYPE_DEVELOPMENT, PRODUCT_TEAMS_EDITION,
	  PRODUCT_MALWARE_DEFENSE, PRODUCT_MALWARE_DEFENSE_SAAS, PRODUCT_MALWARE_DEFENSE_CLOUD
  )));

  /**
   * A primitive, so it reads 0 until setVersion is called.
   */
  private int version;

  /**
   * Starts empty rather than null; setLicensingModels and setLicensingModel both keep it non-null.
   */
  private Set<String> licensingModels = Collections.emptySet();

  /**
   * Starts empty rather than null; setProducts keeps it non-null.
   */
  private Set<String> products = Collections.emptySet();

  /**
   * Null until set; unlike the set fields, its setter stores null as given, so callers must check
   * for it.
   */
  private CLMEnforcementPoint[] enforcementPoints;

  /**
   * Limits are boxed Integers, so an unset limit is null and stays distinct from an explicit 0.
   */
  private Integer applicationLimit;

  private Integer maxFirewallUsers;

  private Integer maxUsers;

  private Integer maxSboms;

  private Integer maxSMDUsers;
  
  /**
   * Returns the version number of this license.
   */
  public int getVersion() {
    return version;
  }

  public void setVersion(final int version) {
    this.version = version;
  }

  /**
   * Returns the licensingModels of this license.
   */
  public Set<String> getLicensingModels() {
    return licensingModels;
  }

  public void setLicensingModels(final Set<String> licensingModels) {
    // Null becomes an immutable empty set; any other set is stored by reference, so later changes
    // to the caller's set show through this object.
    this.licensingModels = licensingModels == null ? Collections.emptySet() : licensingModels;
  }

  /**
   * Accepts a single licensing model and stores it as a one-element set.
   */
  @SuppressWarnings("unused")
  private void setLicensingModel(final String licensingModel) {
    // Private with no caller in this class, so it is reached only by reflection. A non-null value
    // becomes an immutable one-element set that replaces any earlier set, so adding to the set
    // returned by getLicensingModels then throws.
    this.licensingModels = licensingModel == null ? Collections.emptySet() : Collections.singleton(licensingModel);
  }

  /**
   * Returns list of products supported by this license.
   */
  public Set<String> getProducts() {
    return products;
  }

  /**
   * Set list of products supported by this license.
   */
  public void setProducts(final Set<String> products) {
    // Same null rule as setLicensingModels: the given set is kept by reference, and null becomes
    // an immutable empty set.
    this.products = products != null ? products : Collections.emptySet();
  }

  /**
   * Returns the Enforcement Points of this license.
   */
  public CLMEnforcementPoint[] getEnforcementPoints() {
    // Returns the stored array itself, possibly null; writing into it changes this license.
    return enforcementPoints;
  }

  /**
   * Set the Enforcement Points of this license.
   */
  public void setEnforcementPoints(final CLMEnforcementPoint[] enforcementPoints) {
    // Keeps the caller's array by reference, null included.
    this.enforcementPoints = enforcementPoints;
  }

  /**
   * Returns the Application Limit of this license.
   */
  public Integer getApplicationLimit() { return applicationLimit; }

  /**
   * Set the Application Limit on this license.
   */
  public void setApplicationLimit(final Integer applicationLimit) {
    // No range check: null, zero or negative values are stored as given, and the same holds for
    // the other limit setters.
    this.applicationLimit = applicationLimit;
  }

  /**
   * Returns the MaxFirewallUsers of this license.
   */
  public Integer getMaxFirewallUsers() { return maxFirewallUsers; }

  /**
   * Set the MaxFirewallUsers Limit on this license.
   */
  public void setMaxFirewallUsers(final Integer maxFirewallUsers) {
    this.maxFirewallUsers = maxFirewallUsers;
  }

  /**
   * Returns the MaxUsers of this license.
   */
  public Integer getMaxUsers() { return maxUsers; }

  /**
   * Set the MaxUsers Limit on this license.
   */
  public void setMaxUsers(final Integer maxUsers) {
    this.maxUsers = maxUsers;
  }


  /**
   * Returns the MaxSboms of this license.
   */
  public Integer getMaxSboms() { return maxSboms; }

  /**
   * Set the MaxSboms Limit on this license.
   */
  public void setMaxSboms(final Integer maxSboms) {
    this.maxSboms = maxSboms;
  }

  /**
   * Returns the MaxSMDUsers of this license.
   */
  public Integer getMaxSMDUsers() { return maxSMDUsers; }

  /**
   * Set the MaxSMDUsers Limit on this license.
   */
  public void setMaxSMDUsers(final Integer maxSMDUsers) {
    // Passing null clears this limit back to the unset state.
    this.maxSMDUsers = maxSMDUsers;
  }

}
