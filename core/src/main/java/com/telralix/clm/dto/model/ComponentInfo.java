/*
 * A read-only view of one component as the server reports it: its identifier and hash, its match
 * state as a string, catalog date, popularity, vulnerabilities, licence ids, categories, ratings
 * and AI-related markers. The type has only getters, so nothing can change a component through it.
 */
package com.telralix.clm.dto.model;

import com.telralix.clm.dto.model.component.AiModelContentType;
import com.telralix.clm.dto.model.component.ComponentCategory;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.HygieneRating;
import com.telralix.clm.dto.model.component.IntegrityRating;

import java.util.List;
import java.util.Set;

/**
 * What the server reports about one component, as the IDE match and the component details both
 * carry it.
 */
public interface ComponentInfo
{
  ComponentIdentifier getComponentIdentifier();

  /**
   * The group, artifact and version getters are marked deprecated; getComponentIdentifier is the
   * getter here that names the component without a deprecation mark.
   */
  @Deprecated
  String getGroupId();

  @Deprecated
  String getArtifactId();

  @Deprecated
  String getVersion();

  String getHash();

  String getMatchState();

  Long getCatalogDate();

  Integer getRelativePopularity();

  List<SecurityVulnerability> getSecurityVulnerabilities();

  Set<String> getDeclaredLicenseIds();

  Set<String> getObservedLicenseIds();

  String getIdentificationSource();

  List<ComponentCategory> getComponentCategories();

  HygieneRating getHygieneRating();

  IntegrityRating getIntegrityRating();

  /**
   * Both ComponentEndOfLifeStatus and DerivedFromAiModel declare no members and ignore unknown
   * JSON properties, so the only thing these two getters carry is whether a value is present.
   */
  ComponentEndOfLifeStatus getEndOfLife();

  DerivedFromAiModel getDerivedFromAiModel();

  Set<AiModelContentType> getAiModelContentTypes();
}
