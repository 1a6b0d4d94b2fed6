/*
 * Holds the UI state of one Java dependency: Maven coordinates, current and update versions, the
 * projects using it, and scan results such as match state, error, policy alerts and hash. Equality
 * and hashCode use only the ComponentKey, so the mutable state can change while the element sits
 * in a set. Transitivity is computed lazily through a TransitivityProcessor. resetTransitivity
 * raises a dirty flag and hands over a runnable. The runnable clears the flag, asks MavenHelper,
 * stores the result and calls update on the processor. Resets made while a run is pending collapse
 * into that one run.
 */
package com.telralix.insight.ide.eclipse.internal.ui.elements;

import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.helpers.MavenHelper;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class JavaDependencyElement implements UIDependencyElement
{

  /**
   * The processor decides where process runs the work. update is called after the new transitive
   * value is stored.
   */
  public interface TransitivityProcessor
  {
    void process( Runnable runnable );

    void update( UIDependencyElement element );
  }

  private class TransitivityRunnable
      implements Runnable
  {
    @Override
    public void run()
    {
      // Clearing the flag before computing means that a reset arriving during MavenHelper's call
      // schedules another run instead of being lost.
      if ( transitiveDirty.compareAndSet( true, false ) )
      {
        boolean t = MavenHelper.isTransitive( JavaDependencyElement.this );
        transitive = t;
        transitivityExecutor.update( JavaDependencyElement.this );
      }
    }
  }

  /**
   * The set is backed by ConcurrentHashMap, so add, remove and the copy in getProjects need no
   * external lock. That map rejects null, so projects must be non-null.
   */
  private Set<IProject> projects = Collections.newSetFromMap( new ConcurrentHashMap<IProject, Boolean>() );

  private ArtifactKey artifactKey;

  /**
   * Records the key in place before the first change to a different key, and is never overwritten
   * afterwards.
   */
  private ArtifactKey declaredArtifactKey;
  
  private ComparableVersion version;

  private ComparableVersion updateVersion;

  private final ComponentKey key;

  /**
   * Volatile because the runnable may write it on another thread while the UI reads it.
   */
  private volatile boolean transitive;

  private final AtomicBoolean transitiveDirty = new AtomicBoolean();

  private volatile boolean loaded;

  private MatchState matchState;

  private int errorCode;

  private String errorMessage;

  private Collection<PolicyAlert> alerts;

  private String hash;

  private boolean proprietary;

  private final TransitivityProcessor transitivityExecutor;

  public JavaDependencyElement( ComponentKey key, IProject project, ArtifactKey gav,
      TransitivityProcessor transitivityExecutor )
  {
    if ( key == null )
    {
      throw new IllegalArgumentException( "component key missing" );
    }
    this.key = key;
    this.transitivityExecutor = transitivityExecutor;
    // artifactKey is still null here, so declaredArtifactKey stays null. Adding the first project
    // then always schedules the first transitivity run.
    setMavenArtifactKey( gav );
    add( project );
  }

  @Override
  public String getName()
  {
    // Falls back to the file name while no Maven coordinates are known.
    return artifactKey == null ? key.getFile().getName() : artifactKey.getArtifactId();
  }

  @Override
  public ComponentKey getComponentKey()
  {
    return key;
  }

  @Override
  public int hashCode()
  {
    return key.hashCode();
  }

  @Override
  public boolean equals( Object other )
  {
    if ( this == other )
    {
      return true;
    }
    else if ( !( other instanceof JavaDependencyElement ) )
    {
      return false;
    }

    JavaDependencyElement that = (JavaDependencyElement) other;
    return this.key.equals( that.key );
  }

  @Override
  public ArtifactKey getMavenArtifactKey()
  {
    return artifactKey;
  }

  @Override
  public void setMavenArtifactKey( ArtifactKey key )
  {
    // Example: created with g:a:1.0, then set to g:a:2.0, so declaredArtifactKey becomes g:a:1.0
    // and later sets leave it alone. Setting an equal key leaves it null. Passing null also counts
    // as a change.
    if ( artifactKey != null && declaredArtifactKey == null && !artifactKey.equals( key ) )
    {
      declaredArtifactKey = artifactKey;
    }

    this.artifactKey = key;

    // A null key leaves version at its previous value.
    if ( key != null )
    {
      this.version = new ComparableVersion( key.getVersion() );
    }
  }
 
  @Override
  public ArtifactKey getDeclaredArtifactKey()
  {
    return declaredArtifactKey != null ? declaredArtifactKey : artifactKey;
  }

  @Override
  public ComparableVersion getCurrentVersion()
  {
    return version;
  }

  public Image getImage()
  {
    ImageDescriptor base = Images.DESC_JAR;
    // Order matters. A loaded element with no match state gets the error overlay before the
    // UNKNOWN and SIMILAR checks. EXACT, and anything not yet loaded, gets the plain jar image.
    if ( isLoaded() && getMatchState() == null )
    {
      return Images.getImageWithErrorOverlay( base, "obj16/jar_obj.gif" );
    }
    else if ( getMatchState() == MatchState.UNKNOWN )
    {
      return Images.getImageWithNotFoundOverlay( base, "obj16/jar_obj.gif" );
    }
    else if ( getMatchState() == MatchState.SIMILAR )
    {
      return Images.getImageWithPartialMatchOverlay( base, "obj16/jar_obj.gif" );
    }
    return Images.getImage( base );
  }

  @Override
  public ComparableVersion getUpdateVersion()
  {
    return updateVersion;
  }

  @Override
  public void setUpdateVersion( ComparableVersion version )
  {
    updateVersion = version;
  }

  @Override
  public Collection<IProject> getProjects()
  {
    // Returns a copy, so callers cannot change the element's project set.
    return new HashSet<IProject>( projects );
  }

  @Override
  public boolean remove( IProject project )
  {
    boolean removed = projects.remove( project );
    if ( removed )
    {
      resetTransitivity();
    }
    return removed;
  }

  @Override
  public boolean add( IProject project )
  {
    boolean firstProject = projects.isEmpty();
    boolean added = projects.add( project );
    // Recomputes only if the element is currently transitive or this is its first project. Adding
    // a project to an element already known as direct schedules nothing.
    if ( added && ( transitive || firstProject ) )
    {
      resetTransitivity();
    }
    return added;
  }

  @Override
  public String toString()
  {
    return key.getFile().toString();
  }

  @Override
  public boolean isTransitive()
  {
    return transitive;
  }

  @Override
  public boolean isLoaded()
  {
    return this.loaded;
  }

  @Override
  public void markAsLoaded()
  {
    this.loaded = true;
  }

  @Override
  public void setMatchState( MatchState matchState )
  {
    this.matchState = matchState;
  }

  @Override
  public MatchState getMatchState()
  {
    return this.matchState;
  }

  @Override
  public String getApplicationId()
  {
    return key.getAppId();
  }

  @Override
  public File getFileLocation()
  {
    return key.getFile();
  }

  @Override
  public void setError( int code, String message )
  {
    this.errorCode = code;
    this.errorMessage = message;
  }

  @Override
  public int getErrorCode()
  {
    return this.errorCode;
  }

  @Override
  public String getErrorMessage()
  {
    return this.errorMessage;
  }

  @Override
  public Collection<PolicyAlert> getPolicyAlerts()
  {
    return this.alerts;
  }

  @Override
  public Integer getPolicyThreatLevel()
  {
    if ( this.alerts == null )
    {
      return null;
    }
    // Returns null when alerts were never set and -1 for an empty collection. Alerts with threat
    // levels 3 and 7 give 7.
    int threatLevel = -1;
    for ( PolicyAlert alert : alerts )
    {
      threatLevel = Math.max( threatLevel, alert.getTrigger().getThreatLevel() );
    }
    return threatLevel;
  }

  @Override
  public void setPolicyAlerts( Collection<PolicyAlert> alerts )
  {
    this.alerts = alerts;
  }

  @Override
  public String getHash()
  {
    return this.hash;
  }
  
  @Override  
  public void setHash( String hash )
  {
    this.hash = hash;
  }

  @Override
  public void resetTransitivity()
  {
    // Only the false-to-true change schedules a runnable. While the flag is already raised,
    // further calls do nothing.
    if ( transitiveDirty.compareAndSet( false, true ) )
    {
      transitivityExecutor.process( new TransitivityRunnable() );
    }
  }

  @Override
  public boolean isProprietary()
  {
    return proprietary;
  }

  @Override
  public void setProprietary( boolean proprietary )
  {
    this.proprietary = proprietary;
  }

}
