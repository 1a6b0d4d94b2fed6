/*
 * Keeps the dependency view's rows in a map keyed by dependency file and application id. The map
 * is kept current from Java model deltas, Maven project changes and controller project add/remove
 * events, and each new row is queued on a four-thread scanner pool for a server lookup. An init
 * job first fetches the server's application ids and proprietary rules, then opens a latch that
 * shouldRun blocks on, so a lookup that asks it cannot go ahead before the ids are known. Lookup
 * callbacks record results or failures; a server-wide error or an invalid application id marks
 * matching unloaded rows as loaded with that error instead of scanning them. Batches of changes
 * reach the controller as removed, then added, then updated, and a background thread sends one
 * telemetry count once every row has an outcome.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.application.ApplicationSummaryList;
import com.telralix.insight.ide.eclipse.internal.AdditionalScope;
import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ProjectConfigurationDTO;
import com.telralix.insight.ide.eclipse.internal.helpers.ClasspathHelper;
import com.telralix.insight.ide.eclipse.internal.helpers.ConfigHelper;
import com.telralix.insight.ide.eclipse.internal.helpers.MavenHelper;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;
import com.telralix.insight.ide.eclipse.internal.rest.UrlBuilder;
import com.telralix.insight.ide.eclipse.internal.scan.InsightLookupCallable;
import com.telralix.insight.ide.eclipse.internal.ui.elements.ComponentKey;
import com.telralix.insight.ide.eclipse.internal.ui.elements.JavaDependencyElement;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;
import com.telralix.insight.ide.scan.ProprietaryComponentDetector;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectChangedListener;
import org.eclipse.m2e.core.project.MavenProjectChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the viewer's content provider, the JDT element-change listener, the target of lookup
 * callbacks, the m2e project listener and the runner of JavaDependencyElement transitivity work.
 */
public class DependencyContentProvider
    implements IStructuredContentProvider, IElementChangedListener, InsightLookupCallable.Listener,
    IMavenProjectChangedListener, JavaDependencyElement.TransitivityProcessor
{
    private static final Logger LOG = LoggerFactory.getLogger( DependencyContentProvider.class );

  /**
   * Placeholder row returned only by the first getElements call, before the init job and listeners
   * have produced any rows.
   */
  public static final Object LOADING = new Object();

  /**
   * One row per ComponentKey, that is per dependency file and application id; jobs, listeners and
   * callbacks lock on this map before reading or changing it.
   */
  private final Map<ComponentKey, UIDependencyElement> fInput = new HashMap<ComponentKey, UIDependencyElement>();

  private final Controller controller;

  /**
   * Cleared by the first getElements call, which is where the init job, the controller listener
   * and both change listeners are started.
   */
  private boolean firstRun = true;

  /**
   * Kept so dispose can detach the same listener instance from the controller.
   */
  private Controller.Listener listener;

  /**
   * Four scanner threads; because the queue is unbounded, DiscardPolicy only drops tasks that
   * arrive after shutdownNow, such as lookups queued after a server error.
   */
  private final ScheduledThreadPoolExecutor executor;

  /**
   * A single thread, so transitivity Runnables run one at a time in submission order.
   */
  private final ExecutorService transitivityExecutor;

  /**
   * First server-wide failure; it is only set through compareAndSet from null, and once set every
   * unloaded row gets this error instead of a lookup.
   */
  private final AtomicReference<Error> serverError = new AtomicReference<Error>();

  /**
   * Maps each application id found invalid to the message shown on its rows.
   */
  private final Map<String, String> invalidAppIds = new ConcurrentHashMap<String, String>();

  /**
   * Case-insensitive, so an element id of "app1" matches a server id of "App1" in shouldRun;
   * filled only by the init job.
   */
  private final Set<String> applicationIds = new TreeSet<String>( String.CASE_INSENSITIVE_ORDER );

  /**
   * Counted down once in the init job's finally block, whether loading succeeded or failed.
   */
  private final CountDownLatch applicationIdsLoaded = new CountDownLatch( 1 );

  /**
   * Stays null until the init job has read the proprietary configuration.
   */
  private ProprietaryComponentDetector proprietaryDetector;

  /**
   * Project add/remove events from the controller; the update job drains one per run.
   */
  private final Queue<Controller.ListenerEvent> updateEvents;

  private final UpdateJob updateJob;
  
  /**
   * Incremented by each lookup outcome callback; the telemetry thread compares it with the number
   * of rows.
   */
  private final AtomicInteger analyzedComponentCount = new AtomicInteger();
  
  /**
   * Application id of the first row whose lookup completed or failed; telemetry waits until it is
   * set.
   */
  private String applicationId;
  
  private Thread telemetryMonitorThread;

  public DependencyContentProvider( Controller controller )
  {
    this.controller = controller;

    this.executor =
        new ScheduledThreadPoolExecutor( 4, new WorkerThreadFactory( "CLM-Scanner-" ),
                                         new ThreadPoolExecutor.DiscardPolicy() );

    this.transitivityExecutor = Executors.newSingleThreadExecutor( new WorkerThreadFactory( "CLM-Transitivie-" ) );
    this.updateEvents = new ConcurrentLinkedQueue<Controller.ListenerEvent>();
    this.updateJob = new UpdateJob();
    
    // The telemetry thread starts with the provider, so its ten-minute window is counted from
    // construction, not from the first getElements call.
    this.telemetryMonitorThread = new Thread( new TelemetryMonitor() );
    this.telemetryMonitorThread.start();
  }

  /**
   * Reverses the registrations made by getElements and stops all background work; shutdownNow
   * interrupts running lookups and drops queued ones.
   */
  public void dispose()
  {
    controller.removeListener( listener );

    updateJob.cancel();
    JavaCore.removeElementChangedListener( this );

    executor.shutdownNow();
    transitivityExecutor.shutdownNow();

    MavenPlugin.getMavenProjectRegistry().removeMavenProjectChangedListener( this );
    if ( telemetryMonitorThread != null && telemetryMonitorThread.isAlive() ) {
      telemetryMonitorThread.interrupt();
    }
  }
  
  // A separate thread that sends the telemetry after all components are scanned by the account or 10 minutes which ever come first
  private class TelemetryMonitor implements Runnable {
    /**
     * Sleep between checks, in milliseconds; sixty of these give the 600 second upper bound of the
     * loop.
     */
    private long TEN_SECONDS = 10000L;
    private int maxCount = 60; //ten minutes
    
    @Override
    public void run()
    {
      LOG.debug("TelemetryMonitor started.");
      Map<String, Integer> map = null;
      // Checks once per sleep; for example, with 40 rows and the counter reaching 40 before the
      // third check, telemetry goes out after about 30 seconds and the loop ends.
      for (int loopCount = 0; loopCount < maxCount; loopCount++) {
        try {
          Thread.sleep(TEN_SECONDS);
          // An empty view never sends, because applicationId is only set by a lookup callback.
          if (applicationId != null && analyzedComponentCount.intValue() == fInput.size() ) {
            map = new HashMap<String, Integer>();
            // The count is reported under the single key "maven".
            map.put("maven", analyzedComponentCount.intValue());
            InsightClientManager.getInstance().getClient().sendTelemetry(map, applicationId, controller.isDarkThemeInUse());
            break;
          }
        } catch (InterruptedException e) {
          // Exit loop.
          Thread.currentThread().interrupt();
          // The interrupt comes from dispose; the flag is restored and the thread ends without
          // sending.
          break;
        }
      }
      // map is only assigned in the branch that sends, so it tells which message to log.
      if (map != null) {
        LOG.info("IQ telemetry sent - analyzed component count: " + analyzedComponentCount);
      }
      else {
        LOG.info("IQ telemetry not sent after waiting for 10 minutes.");
      }
    }
  }

  /**
   * Viewer input is not used; rows come only from fInput.
   */
  public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
  {
  }

  /**
   * Later calls copy fInput into an array under its lock, so the viewer gets a snapshot that other
   * threads can't change while it iterates.
   */
  public Object[] getElements( Object inputElement )
  {
    if ( firstRun )
    {
      firstRun = false;
      new InitJob().schedule();

      controller.addListener( listener = new Controller.Listener()
      {
        public void elementChanged( Controller.ListenerEvent event )
        {
          // Only project add and remove events are queued; other controller events are ignored
          // here.
          if ( event.type == Controller.Type.PROJECTS_ADDED || event.type == Controller.Type.PROJECTS_REMOVED )
          {
            updateEvents.add( event );
            // Scheduling a job that is already waiting does nothing, so UpdateJob reschedules
            // itself while events remain queued.
            updateJob.schedule();
          }
        }
      } );

      // POST_CHANGE events arrive after the Java model has applied the change.
      JavaCore.addElementChangedListener( this, ElementChangedEvent.POST_CHANGE );
      MavenPlugin.getMavenProjectRegistry().addMavenProjectChangedListener( this );

      return new Object[] { LOADING };
    }
    else
    {
      synchronized ( fInput )
      {
        return fInput.values().toArray( new UIDependencyElement[fInput.size()] );
      }
    }
  }

  /**
   * Total number of rows held, whatever their loading state.
   */
  int getRawInputCount()
  {
    synchronized ( fInput )
    {
      return fInput.size();
    }
  }

  /**
   * Only CHANGED root deltas are walked; one ChangeSet collects the rows touched anywhere in the
   * delta tree and is reported once at the end.
   */
  public void elementChanged( ElementChangedEvent event )
  {
    IJavaElementDelta delta = event.getDelta();

    if ( delta.getKind() == IJavaElementDelta.CHANGED )
    {
      ChangeSet changes = new ChangeSet();
      process( changes, delta );
      changes.process();
    }
  }

  /**
   * Handles one delta node, then recurses into its changed or added children. An entry added to
   * the classpath, or a newly added jar root, goes through add; an entry removed from the
   * classpath drops this project from its row at once; a resolved classpath change with no child
   * deltas revisits the whole project classpath.
   */
  private void process( ChangeSet changes, IJavaElementDelta delta )
  {
    try
    {
      // Since && binds tighter than ||, the jar check applies only to ADDED deltas, while the
      // added-to-classpath flag counts for any kind.
      if ( ( delta.getFlags() & IJavaElementDelta.F_ADDED_TO_CLASSPATH ) != 0
          || delta.getKind() == IJavaElementDelta.ADDED && delta.getElement() instanceof JarPackageFragmentRoot )
      {
        IPackageFragmentRoot pfRoot = (IPackageFragmentRoot) delta.getElement();

        add( changes, pfRoot.getResolvedClasspathEntry(), delta.getElement().getJavaProject().getProject() );
      }
      else if ( ( delta.getFlags() & IJavaElementDelta.F_REMOVED_FROM_CLASSPATH ) > 0 )
      {
        IPackageFragmentRoot pfRoot = (IPackageFragmentRoot) delta.getElement();
        // Removal notifies the controller directly instead of going through the ChangeSet.
        remove( pfRoot.getPath(), delta.getElement().getJavaProject().getProject() );
      }
      else if ( ( delta.getFlags() & IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED ) != 0
          && delta.getAffectedChildren().length <= 0 )
      {
        // With no child deltas the changed roots are unknown, so every entry of the project is
        // visited again through add.
        IProject project = delta.getElement().getJavaProject().getProject();
        ClasspathHelper.visitClasspath( project, new ClasspathAdder(changes), new NullProgressMonitor() );
      }
    }
    catch ( JavaModelException e )
    {
      // Model errors are reported to the status manager, and the children below are still
      // processed.
      StatusManager.getManager().handle(
          new Status( IStatus.ERROR, "com.telralix.clm.ide.eclipse",
              Messages.DependencyContentProvider_errorLoadingClasspath, e ) );
    }

    for ( IJavaElementDelta cDelta : delta.getAffectedChildren() )
    {
      if ( cDelta.getKind() == IJavaElementDelta.CHANGED || cDelta.getKind() == IJavaElementDelta.ADDED )
      {
        process( changes, cDelta );
      }
    }
  }

  /**
   * Skips projects without an application id, then loads the project's optional Maven dependency
   * files for this single entry.
   */
  private void add( ChangeSet changes, IClasspathEntry entry, IProject project )
  {
    ProjectConfigurationDTO projectConfiguration = ConfigHelper.getProjectConfiguration( project );
    
    if ( projectConfiguration.applicationId == null )
    {
      return;
    }

    add( changes, entry, project, projectConfiguration,
        MavenHelper.getOptionalDependencies( project, new NullProgressMonitor() ) );
  }

  /**
   * Only library and project entries that resolve to an existing file count. An ignored entry
   * (excluded scope or optional dependency) detaches this project from an existing row and drops
   * the row when no project is left; any other entry creates the row or attaches the project to
   * it. Each outcome is recorded in the ChangeSet.
   */
  private void add( ChangeSet changes, IClasspathEntry entry, IProject project,
                    ProjectConfigurationDTO projectConfiguration, Set<File> optionalDependencies )
  {
    if ( entry.getEntryKind() != IClasspathEntry.CPE_LIBRARY && entry.getEntryKind() != IClasspathEntry.CPE_PROJECT )
    {
      return;
    }

    // A null key means the path is not an existing regular file, such as a folder or a missing
    // jar, so it never becomes a row.
    ComponentKey key = getComponentKey( entry, projectConfiguration.applicationId );
    if ( key == null )
    {
      return;
    }

    Map<String, String> attribs = getExtraAttributes( entry );

    // For example, maven.scope "test" in a project whose additional scopes lack TEST is ignored;
    // an optional dependency is ignored whatever its scope.
    boolean ignored = isIgnoredScope( attribs.get( "maven.scope" ), projectConfiguration.additionalScopes )
        || optionalDependencies.contains( key.getFile() );

    synchronized ( fInput )
    {
      UIDependencyElement element = fInput.get( key );

      if ( ignored )
      {
        // Something is recorded only when remove reports a change; an ignored entry with no row
        // changes nothing.
        if ( element != null && element.remove( project ) )
        {
          if ( element.getProjects().isEmpty() )
          {
            fInput.remove( key );
            changes.removed.add( element );
          }
          else
          {
            changes.updated.add( element );
          }
        }
      }
      else
      {
        if ( element == null )
        {
          ArtifactKey gav = getArtifactKey( attribs, key );
          // gav is null when the entry lacks full Maven coordinates; the row is created anyway.
          element = new JavaDependencyElement( key, project, gav, this );
          fInput.put( key, element );
          changes.added.add( element );
        }
        else
        {
          ArtifactKey gav = null;

          // A row first created without coordinates takes them from the first entry that supplies
          // them; gav is non-null only when they were found just now, and that alone counts as an
          // update.
          if ( element.getMavenArtifactKey() == null )
          {
            element.setMavenArtifactKey( gav = getArtifactKey( attribs, key ) );
          }

          if ( element.add( project ) || gav != null )
          {
            changes.updated.add( element );
          }
          else
          {
            // Unchanged rows are used by mavenProjectChanged to reset transitivity.
            changes.unchanged.add( element );
          }
        }
      }
    }
  }

  /**
   * Flattens the entry's extra attributes into a name to value map, with the last value winning
   * for a repeated name; without attributes it returns an immutable empty map, which callers only
   * read.
   */
  private Map<String, String> getExtraAttributes( IClasspathEntry entry )
  {
    Map<String, String> extraAttribs;
    IClasspathAttribute[] attribs = entry.getExtraAttributes();
    if ( attribs != null && attribs.length > 0 )
    {
      extraAttribs = new HashMap<String, String>();
      for ( IClasspathAttribute attrib : attribs )
      {
        extraAttribs.put( attrib.getName(), attrib.getValue() );
      }
    }
    else
    {
      extraAttribs = Collections.emptyMap();
    }
    return extraAttribs;
  }

  /**
   * Returns true if the scoped of the specified component should be ignored in UI.
   */
  private boolean isIgnoredScope( String componentScope, Set<AdditionalScope> additionalScopes )
  {
    // ignored if the component scope is test, provided or system and the project doesn't include that scope.
    return !additionalScopes.contains( AdditionalScope.TEST ) && "test".equals( componentScope )
            || !additionalScopes.contains( AdditionalScope.PROVIDED ) && "provided".equals( componentScope )
            || !additionalScopes.contains( AdditionalScope.SYSTEM ) && "system".equals( componentScope );
  }

  /**
   * Returns coordinates only when groupId, artifactId and version are all present, with classifier
   * allowed to be null; an entry carrying only maven.scope yields null.
   */
  private ArtifactKey getArtifactKey( Map<String, String> attribs, ComponentKey key )
  {
    ArtifactKey gav = null;

    if ( !attribs.isEmpty() )
    {
      String groupId = attribs.get( "maven.groupId" );
      String artifactId = attribs.get( "maven.artifactId" );
      String version = attribs.get( "maven.version" );
      String classifier = attribs.get( "maven.classifier" );
      if ( groupId != null && artifactId != null && version != null )
      {
        gav = new ArtifactKey( groupId, artifactId, version, classifier, key.getFile() );
      }
    }
    return gav;
  }

        
  /**
   * Unlike add, this handles a single row and notifies the controller straight away.
   */
  private void remove( IPath path, IProject project )
  {
    String appId = ConfigHelper.getProjectConfiguration( project ).applicationId;
    if ( appId == null )
    {
      return;
    }

    // A null key, for a jar already gone from disk, finds no row because add never stores a null
    // key.
    ComponentKey key = getComponentKey( path, appId );
    UIDependencyElement element;
    synchronized ( fInput )
    {
      element = fInput.get( key );
    }

    if ( element != null )
    {
      element.remove( project );

      if ( element.getProjects().isEmpty() )
      {
        synchronized ( fInput )
        {
          fInput.remove( key );
        }

        controller.notifyElementRemoved( Collections.singletonList( element ) );
      }
      else
      {
        controller.notifyElementUpdated( Collections.singletonList( element ) );
      }
    }
  }

  /**
   * For each row not yet loaded: with a known server error it is marked with that error; with a
   * known invalid application id it is marked with code 402 and the stored message; otherwise an
   * InsightLookupCallable is queued on the scanner pool. All marked rows are reported in one
   * update.
   */
  private void updateDependencyElements( Collection<UIDependencyElement> elements )
  {
    Set<UIDependencyElement> updated = new HashSet<UIDependencyElement>();

    for ( UIDependencyElement element : elements )
    {
      if ( !element.isLoaded() )
      {
        Error err = serverError.get();
        if ( err != null )
        {
          markLoaded( element, err.code, err.message );
          updated.add( element );
        }
        else if ( invalidAppIds.containsKey( element.getApplicationId() ) )
        {
          markLoaded( element, 402, invalidAppIds.get( element.getApplicationId() ) );
          updated.add( element );
        }
        else
        {
          // After a server error has shut the pool down, this call is silently dropped by
          // DiscardPolicy.
          executor.execute( new InsightLookupCallable( element, this, executor ) );
        }
      }
    }

    if ( !updated.isEmpty() )
    {
      controller.notifyElementUpdated( updated );
    }
  }

  /**
   * Returns a copy made under the lock, so callers iterate without holding it.
   */
  public Iterable<UIDependencyElement> getDependencyElements()
  {
    synchronized ( fInput )
    {
      return new LinkedList<UIDependencyElement>( fInput.values() );
    }
  }

  public static ComponentKey getComponentKey( IClasspathEntry entry, String appId )
  {
    return getComponentKey( entry.getPath(), appId );
  }

  /**
   * Workspace paths, such as a jar inside a project, are turned into file-system locations through
   * the workspace root; paths outside the workspace are used as they are. Returns null unless the
   * result is an existing regular file.
   */
  private static ComponentKey getComponentKey( IPath path, String appId )
  {
    File file;
    IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember( path );
    if ( resource != null )
    {
      file = resource.getLocation().toFile();
    }
    else
    {
      file = path.toFile();
    }

    return file != null && file.isFile() ? new ComponentKey( file, appId ) : null;
  }

  /**
   * Visitor handed to ClasspathHelper; it reloads the optional dependency set only when the
   * project changes between consecutive entries, so a project whose entries are contiguous is read
   * once.
   */
  private class ClasspathAdder
      implements ClasspathHelper.IClasspathEntryVisitor
  {
    private final ChangeSet changes;

    private IProject lastProject;

    private Set<File> optionalDependencies;

    public ClasspathAdder()
    {
      this( null );
    }

    public ClasspathAdder( ChangeSet changes )
    {
      // The no-argument form makes its own ChangeSet, which callers read through the changes field
      // once the visit is done.
      this.changes = changes != null ? changes : new ChangeSet();
    }

    public void visit( IClasspathEntry entry, IProject project, IClasspathContainer container,
                       ProjectConfigurationDTO projectConfiguration, IProgressMonitor monitor )
    {
      // lastProject starts as null, so the first entry always loads the optional dependencies.
      if ( !project.equals( lastProject ) )
      {
        lastProject = project;
        optionalDependencies = MavenHelper.getOptionalDependencies( project, monitor );
      }

      add( changes, entry, project, projectConfiguration, optionalDependencies );
    }
  }

  /**
   * Collects the rows touched by one batch of classpath events so the controller gets at most one
   * notification per kind.
   */
  class ChangeSet
  {
    final Set<UIDependencyElement> added = new HashSet<UIDependencyElement>( 256 );

    final Set<UIDependencyElement> removed = new HashSet<UIDependencyElement>( 256 );

    final Set<UIDependencyElement> updated = new HashSet<UIDependencyElement>( 256 );

    final Set<UIDependencyElement> unchanged = new HashSet<UIDependencyElement>( 256 );

    /**
     * Reports removed, then added, then updated; only added rows are sent for lookup, and
     * unchanged rows are not reported.
     */
    public void process()
    {
      if ( !removed.isEmpty() )
      {
        controller.notifyElementRemoved( removed );
      }
      
      if ( !added.isEmpty() )
      {
        controller.notifyElementAdded( added );
        updateDependencyElements( added );
      }

      if ( !updated.isEmpty() )
      {
        controller.notifyElementUpdated( updated );
      }
    }
  }

  /**
   * True while a scanner thread is running or the update job is running or waiting; lookups still
   * queued and the init job are not counted.
   */
  boolean testHasActiveJobs()
  {
    return executor.getActiveCount() > 0 || updateJob.getState() == Job.RUNNING || updateJob.getState() == Job.WAITING;
  }

  /**
   * Returns a copy, so later invalid ids don't appear in it.
   */
  public Collection<String> getInvalidApplicationIds()
  {
    return new HashSet<String>( invalidAppIds.keySet() );
  }

  public boolean hasServerError()
  {
    return serverError.get() != null;
  }

  /**
   * Blocks until the init job has opened the latch, then treats an application id missing from the
   * server list as invalid with a 404 message. Returns false on interrupt, after a server error,
   * or for an invalid id.
   */
  public boolean shouldRun( UIDependencyElement element )
  {
    try
    {
      applicationIdsLoaded.await();
    }
    catch ( InterruptedException e )
    {
      Thread.currentThread().interrupt();
      return false;
    }
    if ( !applicationIds.contains( element.getApplicationId() ) )
    {
      // Only the first report for an id marks its rows; later calls just raise the analyzed count.
      appIdInvalid( element.getApplicationId(), 404, NLS.bind( Messages.InsightLookupCallable_Invalid_App_token, element.getApplicationId() ), null );
    }
    
    return serverError.get() == null && !invalidAppIds.containsKey( element.getApplicationId() );
  }

  public void lookupCompleted( UIDependencyElement element )
  {
    controller.notifyElementUpdated( Collections.singleton( element ) );
    analyzedComponentCount.incrementAndGet();
    // Telemetry uses the first application id seen; later ones are ignored.
    if (applicationId == null) {
      applicationId = element.getApplicationId();
    }
  }

  /**
   * The row is updated and the error reported only if it was not loaded yet, but every call is
   * counted.
   */
  public void lookupFailed( UIDependencyElement element, int code, String message, Throwable cause )
  {
    if ( markLoaded( element, code, message ) )
    {
      controller.notifyElementUpdated( Collections.singleton( element ) );
      StatusManager.getManager().handle(
          new Status( IStatus.ERROR, "com.telralix.clm.ide.eclipse", code, message, cause ) );
    }
    analyzedComponentCount.incrementAndGet();
    if (applicationId == null) {
      applicationId = element.getApplicationId();
    }
  }

  /**
   * Both server-wide failures take the same path with log-only status handling, so no dialog is
   * shown.
   */
  public void serverUnreachable( int code, String message, Throwable cause )
  {
    serverMisconfigured( code, message, cause, StatusManager.LOG );    
    analyzedComponentCount.incrementAndGet();
  }

  public void credentialsInvalid( int code, String message, Throwable cause )
  {
    serverMisconfigured( code, message, cause, StatusManager.LOG );
    analyzedComponentCount.incrementAndGet();
  }

  /**
   * Only the caller that wins compareAndSet acts: it stops the scanner pool, marks every unloaded
   * row with the error and notifies the controller. The plain get skips the allocation once an
   * error exists.
   */
  private void serverMisconfigured( int code, String message, Throwable cause, int style )
  {
    if ( serverError.get() == null )
    {
      if ( serverError.compareAndSet( null, new Error( code, message ) ) )
      {
        executor.shutdownNow();
        markLoaded( null, code, message, cause );
        controller.notifyServerFailed( code, message );
        StatusManager.getManager().handle(
            new Status( IStatus.ERROR, "com.telralix.clm.ide.eclipse", code, message, cause ), style );
      }
    }
  }

  /**
   * Ignored while a server error exists; the first report per id marks that id's rows and notifies
   * the controller, while repeats only raise the analyzed count.
   */
  public void appIdInvalid( String appId, int code, String message, Throwable cause )
  {
    if ( serverError.get() == null )
    {
      if ( invalidAppIds.put( appId, message ) == null )
      {
        markLoaded( appId, code, message, cause );
        controller.notifyInvalidApplicationId( appId );
        StatusManager.getManager().handle(
            new Status( Status.ERROR, "com.telralix.clm.ide.eclipse", 402, message, null ),
            StatusManager.LOG );
      }
    }
    analyzedComponentCount.incrementAndGet();
  }

  /**
   * A null appId matches every row; it walks a snapshot, marks rows not yet loaded and notifies
   * the controller even when none changed.
   */
  private void markLoaded( String appId, int code, String message, Throwable cause )
  {
    Set<UIDependencyElement> elements = new HashSet<UIDependencyElement>();

    for ( UIDependencyElement el : getDependencyElements() )
    {
      if ( ( appId == null || appId.equals( el.getApplicationId() ) ) && markLoaded( el, code, message ) )
      {
        elements.add( el );
      }
    }

    controller.notifyElementUpdated( elements );
  }

  /**
   * Returns true only when the row changes state, so callers notify once per row.
   */
  private boolean markLoaded( UIDependencyElement element, int code, String message )
  {
    if ( !element.isLoaded() )
    {
      element.setError( code, message );
      element.markAsLoaded();

      return true;
    }

    return false;
  }

  /**
   * Null until the init job has read the proprietary configuration.
   */
  public ProprietaryComponentDetector getProprietaryDetector()
  {
    return proprietaryDetector;
  }

  /**
   * Runs once, from the first getElements call. It loads the application ids available for the
   * EVALUATE_COMPONENT goal and the proprietary rules, starts the controller cache, and any
   * failure goes to serverUnreachable.
   */
  private class InitJob
      extends Job
  {
    public InitJob()
    {
      super( "Gathering monitored projects" );
    }

    @Override
    protected IStatus run( IProgressMonitor monitor )
    {
      monitor.beginTask( "", 100 );
      try
      {
        String serverUrl = InsightClientManager.getInstance().getServerUrl();
        if ( serverUrl.isEmpty() ) // an empty URL is reported as an incorrect address
        {
          // Handled by the URISyntaxException branch below, the same as a malformed address.
          throw new URISyntaxException( serverUrl, "Empty URL" );
        }
        UrlBuilder url = new UrlBuilder( serverUrl );
        url.appendPath( "rest/integration/applications" );
        url.appendQueryParam( "goal", "EVALUATE_COMPONENT" );

        ApplicationSummaryList applicationSummaryList =
            InsightClientManager.getInstance().getClient().get( url.build(), ApplicationSummaryList.class );
        for ( ApplicationSummary applicationSummary : applicationSummaryList.getApplicationSummaries() )
        {
          applicationIds.add( applicationSummary.getPublicId() );
        }

        ProprietaryConfig proprietaryConfig = getProprietaryConfig();
        proprietaryDetector =
            new ProprietaryComponentDetector( proprietaryConfig.getPackages(), proprietaryConfig.getRegexes() );

        controller.getCache().startCache();
        controller.notifyElementRemoved( null );
      }
      catch ( HttpResponseException e )
      {
        // A 404 gets the incorrect-address message with the configured URL; any other status gets
        // the generic message, and the status code is passed on in both cases.
        String msg;
        if ( e.getStatusCode() == 404 )
        {
          msg = NLS.bind( Messages.DependencyContentProvider_IncorrectAddress, InsightClientManager.getInstance().getServerUrl() );
        }
        else
        {
          msg = Messages.DependencyContentProvider_genericError;
        }
        serverUnreachable( e.getStatusCode(), msg, e );
      }
      catch ( HttpHostConnectException e )
      {
        // Caught before IOException, of which it is a subclass, so a refused connection gets its
        // own message.
        serverUnreachable( 0, Messages.DependencyContentProvider_hostError, e );
      }
      catch ( IOException e )
      {
        serverUnreachable( 0, Messages.DependencyContentProvider_unknownError, e );
      }
      catch ( URISyntaxException e )
      {
        serverUnreachable( 0, NLS.bind( Messages.DependencyContentProvider_IncorrectAddress, InsightClientManager.getInstance().getServerUrl() ), e );
      }
      finally
      {
        monitor.done();
        // Counted down in finally so threads waiting in shouldRun are released even after a
        // failure.
        applicationIdsLoaded.countDown();
      }

      // Always OK, because failures were already reported through serverUnreachable.
      return Status.OK_STATUS;
    }

    private ProprietaryConfig getProprietaryConfig()
        throws IOException, URISyntaxException
    {
      UrlBuilder url = new UrlBuilder( InsightClientManager.getInstance().getServerUrl() );
      url.appendPath( "rest/config/proprietary" );

      return InsightClientManager.getInstance().getClient().get( url.build(), ProprietaryConfig.class );
    }
  }

  /**
   * Handles at most one queued project event per run and reschedules itself while more remain, so
   * events are applied in queue order.
   */
  private class UpdateJob
      extends Job
  {
    public UpdateJob()
    {
      super( "Updating component list" );
    }

    @Override
    protected IStatus run( IProgressMonitor monitor )
    {
      try
      {
        Controller.ListenerEvent event = updateEvents.poll();
        if ( event != null )
        {
          if ( event.type == Controller.Type.PROJECTS_ADDED )
          {
            added( event.getElements( IProject.class ), monitor );
          }
          else if ( event.type == Controller.Type.PROJECTS_REMOVED )
          {
            removed( event.getElements( IProject.class ), monitor );
          }
          else
          {
            // Not reached while the controller listener only queues add and remove events.
            throw new IllegalStateException( "unexpected event type " + event.type );
          }
        }

        if ( !updateEvents.isEmpty() )
        {
          // more events are queued, handle them in another run
          schedule();
        }

        return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
      }
      finally
      {
        monitor.done();
      }
    }

    /**
     * Visits every project's classpath with one visitor so all new rows land in one ChangeSet; a
     * cancel returns before the batch is reported.
     */
    private void added( Collection<IProject> projects, IProgressMonitor monitor )
    {
      SubMonitor pm = SubMonitor.convert( monitor, projects.size() + 1 );
      ClasspathAdder visitor = new ClasspathAdder();
      for ( IProject project : projects )
      {
        pm.subTask( "Processing build path of " + project.getName() );
        ClasspathHelper.visitClasspath( project, visitor, pm.newChild( 1 ) );
        if ( pm.isCanceled() )
        {
          return;
        }
      }
      visitor.changes.process();
    }

    /**
     * For each project, detaches it from every row under the map lock; rows left without projects
     * are dropped and reported as removed, and the rest that changed are reported as updated.
     * Iterating over an array copy allows removing from the map inside the loop.
     */
    private void removed( Collection<IProject> projects, IProgressMonitor monitor )
    {
      SubMonitor pm = SubMonitor.convert( monitor, projects.size() + 1 );
      for ( IProject project : projects )
      {
        pm.subTask( "Processing build path of " + project.getName() );
        synchronized ( fInput )
        {
          List<UIDependencyElement> rem = new ArrayList<UIDependencyElement>();
          List<UIDependencyElement> upd = new ArrayList<UIDependencyElement>();
          for ( UIDependencyElement element : fInput.values().toArray( new UIDependencyElement[fInput.size()] ) )
          {
            boolean removed = element.remove( project );
            if ( element.getProjects().isEmpty() )
            {
              fInput.remove( element.getComponentKey() );
              rem.add( element );
              upd.remove( element );
            }
            else if ( removed )
            {
              upd.add( element );
            }
          }

          if ( !rem.isEmpty() )
          {
            controller.notifyElementRemoved( rem );
          }
          if ( !upd.isEmpty() )
          {
            controller.notifyElementUpdated( upd );
          }
        }
        // Projects already handled keep their changes; cancelling stops before the next project.
        if ( pm.isCanceled() )
        {
          break;
        }
        pm.worked( 1 );
      }
    }
  }

  /**
   * Code and message of a server-wide failure, copied onto each row that would otherwise be looked
   * up. Inside this class the name means this type, not java.lang.Error.
   */
  private static class Error
  {
    public final int code;

    public final String message;

    public Error( int code, String message )
    {
      this.code = code;
      this.message = message;
    }
  }

  /**
   * Revisits the classpath of added or changed Maven projects with one visitor; other kinds only
   * advance the monitor.
   */
  public void mavenProjectChanged( List<MavenProjectChangedEvent> events, IProgressMonitor monitor )
  {

    SubMonitor mon = SubMonitor.convert( monitor, events.size() );

    try
    {
      ClasspathAdder visitor = new ClasspathAdder();

      for ( MavenProjectChangedEvent event : events )
      {
        if ( event.getKind() == MavenProjectChangedEvent.KIND_ADDED
            || event.getKind() == MavenProjectChangedEvent.KIND_CHANGED )
        {
          IProject project = event.getMavenProject().getProject();
          ClasspathHelper.visitClasspath( project, visitor, mon.newChild( 1 ) );
        }
        else
        {
          mon.worked( 1 );
        }
      }

      // Rows that neither changed nor were newly added get their transitivity reset so it is
      // worked out again after the Maven change.
      for ( UIDependencyElement element : visitor.changes.unchanged )
      {
        element.resetTransitivity();
      }

      visitor.changes.process();
    }
    finally
    {
      mon.done();
    }
  }

  /**
   * JavaDependencyElement hands transitivity work here; the single-thread executor runs it in
   * order.
   */
  public void process( Runnable element )
  {
    transitivityExecutor.execute( element );
  }

  public void update( UIDependencyElement element )
  {
    controller.notifyElementUpdated( Collections.singleton( element ) );
  }

  /**
   * A read-only view of the live set, not a copy; it is filled by the init job before the latch
   * opens.
   */
  public Set<String> getApplicationIds()
  {
    return Collections.unmodifiableSet( applicationIds );
  }
}
