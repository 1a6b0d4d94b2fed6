/*
 * Sets the contract for dependency rows in the UI: identity through ComponentKey, Maven
 * coordinates and versions, the projects using the component, scan results such as match state,
 * errors, alerts and hash, and transitivity. It also nests two enums for license threat and match
 * state.
 */
package com.telralix.insight.ide.eclipse.internal.ui.elements;

import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.insight.ide.eclipse.internal.ArtifactKey;

import java.io.File;
import java.util.Collection;
import java.util.Locale;

import org.eclipse.core.resources.IProject;

public interface UIDependencyElement
{

  String getApplicationId();

  boolean add( IProject project );

  ComponentKey getComponentKey();

  ComparableVersion getCurrentVersion();

  ArtifactKey getDeclaredArtifactKey();

  int getErrorCode();

  String getErrorMessage();

  File getFileLocation();

  MatchState getMatchState();

  ArtifactKey getMavenArtifactKey();

  String getName();

  Collection<PolicyAlert> getPolicyAlerts();

  /**
   * Derived from the policy alerts rather than stored separately.
   */
  Integer getPolicyThreatLevel();

  String getHash();

  Collection<IProject> getProjects();

  ComparableVersion getUpdateVersion();

  boolean isLoaded();

  boolean isTransitive();

  void markAsLoaded();

  boolean remove( IProject project );

  void setError( int code, String message );

  void setMatchState( MatchState matchState );

  void setHash( String hash );

  void setMavenArtifactKey( ArtifactKey key );

  void setPolicyAlerts( Collection<PolicyAlert> alerts );

  void setUpdateVersion( ComparableVersion version );

  void resetTransitivity();

  boolean isProprietary();

  void setProprietary( boolean proprietary );

  public enum LicenseThreat
  {
    UNKNOWN, LIBERAL, WEAKCOPYLEFT, NOT_PROVIDED, NON_STANDARD, COPYLEFT
  }

  public enum MatchState
  {
    UNKNOWN, EXACT, SIMILAR;

    @Override
    public String toString() 
    {
      // Returns the lowercase name under a fixed English locale, so SIMILAR gives "similar"
      // whatever the default locale is.
      return name().toLowerCase(Locale.ENGLISH);
    }
  }
}
