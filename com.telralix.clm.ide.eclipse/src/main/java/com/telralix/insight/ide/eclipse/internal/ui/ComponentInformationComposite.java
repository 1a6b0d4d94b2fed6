/*
 * Hosts an embedded browser that loads a page from the configured server and keeps it in step with
 * the dependency selected in the controller. Controller events arrive in elementChanged, which
 * hands browser work to the display thread. There setGAV or clearGAV push the selection's state
 * into the page as script calls, and onLoad replays that state once the page has loaded. The page
 * calls back through three named Java functions to open the upgrade wizard, a dialog or a details
 * editor. ErrorJob polls every half second for a failure status and swaps in a local error page
 * when the server cannot be reached or loading stalls.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.ide.browser.api.Browser;
import com.telralix.clm.ide.browser.api.IJavascriptCallback;
import com.telralix.clm.ide.browser.api.IStateListener;
import com.telralix.clm.ide.eclipse.internal.ui.browser.BrowserFactory;
import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.IDependencyConstants;
import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;
import com.telralix.insight.ide.eclipse.internal.rest.JsonUtils;
import com.telralix.insight.ide.eclipse.internal.rest.UrlBuilder;
import com.telralix.insight.ide.eclipse.internal.ui.browse.BrowserEditorPart;
import com.telralix.insight.ide.eclipse.internal.ui.browse.BrowserUtils;
import com.telralix.insight.ide.eclipse.internal.ui.edit.DependencyUpdateWizard;
import com.telralix.insight.ide.eclipse.internal.ui.elements.ComparableVersion;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.Bundle;

/**
 * Shows information about an element
 */
public class ComponentInformationComposite
    extends Composite
    implements Controller.Listener, IStateListener
{

  /**
   * Appended to the server URL in setServerUrl to locate the page shown in the browser.
   */
  private static final String REMOTE_PATH = "assets/version-graph/ide/eclipse/index.html";

  /**
   * Handed to the browser together with the page URL in setServerUrl.
   */
  private static final String INSIGHT_CODE =
      "INSIGHT_CODE_PLACEHOLDER";

  /**
   * Holds the selection that has been pushed, or is waiting to be pushed, into the page; null
   * means nothing is selected. It is written on the display thread and read from controller and
   * page callbacks, hence volatile.
   */
  private volatile UIDependencyElement element;

  private final Controller controller;

  private final ErrorJob errorJob;

  private final Browser browser;

  public ComponentInformationComposite(final Composite parent, final int style,
      final Controller controller)
  {
    super(parent, style);
    setLayout(new FillLayout());
    // Create the browser
    browser = BrowserFactory.getBrowser(this, style);
    // Each function is exposed under the name its getName returns, and the script in onLoad refers
    // to those same names, so renaming one means changing both places.
    browser.setStateListener(this);
    browser.addFunction(new MarkUpgradeListener());
    browser.addFunction(new OpenViewListener());
    browser.addFunction(new ViewDetailsListener());
    browser.setHeaders(InsightClientManager.getInstance().getHeaders());
    this.controller = controller;
    errorJob = new ErrorJob();
    // errorJob must exist before this call, because setServerUrl schedules it.
    setServerUrl(InsightClientManager.getInstance().getServerUrl());
    // Registered last, so no controller event reaches a half-built composite.
    controller.addListener(this);

  }

  /**
   * SWT dialogs must be created on the display thread, so the openers defer to it with asyncExec.
   */
  private void openPluginConfig()
  {
    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
    {
      public void run()
      {
        ProjectAssociationDialog dialog = new ProjectAssociationDialog(
            PlatformUI.getWorkbench().getDisplay().getActiveShell(),
            ComponentInformationComposite.this.controller);
        dialog.open();
      }
    });
  }

  private void openFilter()
  {
    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
    {
      public void run()
      {
        FiltersDialog dialog = new FiltersDialog(
            PlatformUI.getWorkbench().getDisplay().getActiveShell());
        dialog.open();
      }
    });
  }

  private void openSupport()
  {
    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
    {
      public void run()
      {
        Activator.openUrl("http://links.vendor.example/products/clm/eclipse/support",
            true);
      }
    });
  }

  /**
   * Drops the selection and, if the page is loaded, shows one of three empty states. With no
   * active projects and none assigned, setUnassigned is called; with no active projects but some
   * assigned, setFiltered; otherwise clearGav. Before the load only the null is stored, and onLoad
   * later calls back here.
   */
  private void clearGAV()
  {
    element = null;
    if (browser.isLoaded()) {
      if (controller.getCache().getActiveProjects().length <= 0) {
        // Active projects has not been set or is empty
        if (controller.getCache().getAssignedProjectsSize() == 0) {
          browser.executeScript("Insight.setUnassigned();");
        } else {
          browser.executeScript("Insight.setFiltered();");
        }
      } else {
        browser.executeScript("Insight.clearGav();");
      }
    }
  }

  /**
   * The selection is stored first so that onLoad can replay it if the page is still loading; only
   * a loaded page receives the script now.
   */
  private void setGAV(final UIDependencyElement element)
  {
    this.element = element;
    if (browser.isLoaded()) {
      setGav(element);
    }
  }

  /**
   * Builds one script call and runs it; its last argument is a JSON object with appId and
   * instanceId, plus filename and hash when present. An unloaded element gives
   * Insight.setPending(props). A loaded element without a match state gives
   * Insight.setError(props) with errorCode and errorMessage added. Otherwise matchState and
   * proprietary are added, and the call is Insight.setCoordinates('maven', coordinatesJson,
   * props), or Insight.setCoordinates(null, null, props) when there is no Maven key.
   */
  private void setGav(final UIDependencyElement element)
  {
    ArtifactKey key = element.getMavenArtifactKey();
    File file = element.getFileLocation();
    Map<String, String> properties = new HashMap<String, String>();
    properties.put("appId", element.getApplicationId());
    properties.put("instanceId",
        InsightClientManager.getInstance().getID());
    if (file != null) {
      properties.put("filename", file.getName());
    }
    if (element.getHash() != null) {
      properties.put("hash", element.getHash());
    }
    StringBuilder buffer = new StringBuilder(256);
    if (!element.isLoaded()) {
      // still loading
      buffer.append("Insight.setPending( ");
    } else {
      if (element.getMatchState() == null) {
        // error
        properties.put("errorCode", String.valueOf(element.getErrorCode()));
        properties.put("errorMessage", element.getErrorMessage());
        buffer.append("Insight.setError(");
      } else {
        properties.put("matchState", element.getMatchState().toString());
        properties.put("proprietary", String.valueOf(element.isProprietary()));
        if (key != null) {
          buffer.append("Insight.setCoordinates('maven',");
          buffer.append(JsonUtils.toJson(ComponentIdentifier.createMavenCoordinates(key.getGroupId(), key
              .getArtifactId(), key.getVersion(), key.getClassifier(), key
              .getExtension()).getCoordinates()));
          buffer.append(',');
        } else {
          buffer.append("Insight.setCoordinates(null, null, ");
        }
      }
    }
    // Every branch leaves an open call, so the properties object and the closing parenthesis
    // finish it here.
    buffer.append(JsonUtils.toJson(properties));
    buffer.append(");");
    browser.executeScript(buffer.toString());
  }

  /**
   * Receives group, artifact and version strings from the page. It acts only when the group and
   * artifact match the current selection's Maven key; the version is stored as the update target
   * before the wizard opens. A callback with no selection, or for another component, does nothing.
   */
  private class MarkUpgradeListener
      implements IJavascriptCallback
  {

    public String getName() {
      return "Eclipse_markUpgrade";
    }

    public void invoke(final Object[] args) {
      String groupId = (String) args[0];
      String artifactId = (String) args[1];
      String version = (String) args[2];
      if (element != null) {
        ArtifactKey key = element.getMavenArtifactKey();
        if (key != null && key.getGroupId().equals(groupId)
            && key.getArtifactId().equals(artifactId)) {
          element.setUpdateVersion(new ComparableVersion(version));
          DependencyUpdateWizard.open(element, controller);
        }
      }
    }

  }

  /**
   * Dispatches on the first argument; any value other than config, filter or support is ignored.
   */
  private class OpenViewListener
      implements IJavascriptCallback
  {

    public String getName() {
      return "Eclipse_openView";
    }

    public void invoke(final Object[] args) {
      // callback type 'config', 'filter' or 'support'
      if ("config".equals(args[0])) {
        openPluginConfig();
      } else if ("filter".equals(args[0])) {
        openFilter();
      } else if ("support".equals(args[0])) {
        openSupport();
      }
    }

  }

  /**
   * Expects eight positional strings, passed straight to BrowserEditorPart.open, plus an optional
   * ninth for the proprietary flag. Boolean.parseBoolean yields true only for a case-insensitive
   * "true", so a missing or other value gives false.
   */
  private class ViewDetailsListener
      implements IJavascriptCallback
  {

    public String getName() {
      return "Eclipse_viewDetails";
    }

    public void invoke(final Object[] args) {
      boolean proprietary = false;
      if (args.length > 8) {
        proprietary = Boolean.parseBoolean((String) args[8]);
      }
      BrowserEditorPart.open((String) args[0], (String) args[1],
          (String) args[2], (String) args[3], (String) args[4],
          (String) args[5], (String) args[6], (String) args[7], null,
          proprietary);
    }

  }

  /**
   * Schedules errorJob's first check 500 ms from now, then loads the page, or shows the error page
   * at once when no server URL is set.
   */
  private void setServerUrl(final String serverUrl) {
    errorJob.schedule(500);
    if (serverUrl == null || serverUrl.isEmpty()) {
      onError(null);
      return;
    }
    UrlBuilder url = new UrlBuilder(serverUrl);
    url.appendPath(REMOTE_PATH);
    // The current time as a query parameter gives each load a distinct URL.
    url.appendQueryParam("ts", Long.toString(System.currentTimeMillis()));
    browser.setUrl(url.build(), INSIGHT_CODE);
    // let the server know we are here...
    try {
      // Reports the plugin, Java, OS and platform versions and the browser user agent to the
      // server with a GET. Any exception is swallowed, so a failed report cannot affect the page
      // already requested.
      Object ua = browser.getNavigatorUserAgent();
      url = new UrlBuilder(serverUrl);
      url.appendPath("rest/session/environment");
      url.appendQueryParam("p", "eclipse");
      url.appendQueryParam("v", IDependencyConstants.VERSION);
      url.appendQueryParam("java", System.getProperty("java.version", ""));
      url.appendQueryParam("os", System.getProperty("os.name", ""));
      url.appendQueryParam("arch", System.getProperty("os.arch", ""));
      Bundle bundle = Platform.getBundle("org.eclipse.platform");
      if (bundle != null) {
        url.appendQueryParam("version", String.valueOf(bundle.getVersion()));
      }
      url.appendQueryParam("browser", String.valueOf(ua));
      InsightClientManager.getInstance().getClient().get(url.toString(), null);
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Handles controller events and moves all browser work onto the display thread with asyncExec.
   */
  public void elementChanged(final Controller.ListenerEvent event) {
    if (event.type == Controller.Type.SELECTED) {
      // current element
      if (event.elements != null && !event.elements.isEmpty()) {
        // extract the dependency elements
        final UIDependencyElement elem =
            event.getElements(UIDependencyElement.class)
                .toArray(new UIDependencyElement[1])[0];
        // toArray into a one-slot array leaves null in slot zero when the event has no dependency
        // element, so elem is null and the view is cleared below.
        if (elem != null) {
          PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
          {
            public void run() {
              setGAV(elem);
            }
          });
          return;
        }
      }
      PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
      {
        public void run() {
          clearGAV();
        }
      });
    } else if (event.type == Controller.Type.UPDATED) {
      // elements updated, update our current selection if there is one and
      // changed
      if (element != null && event.elements != null
          && event.elements.contains(element)) {
        // The element is captured now and compared again on the display thread, so an update that
        // arrives after the selection has changed does not overwrite the new selection.
        final UIDependencyElement elem = element;
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
        {
          public void run() {
            if (elem.equals(element)) {
              setGAV(elem);
            }
          }
        });
      }
    } else if (event.type == Controller.Type.SERVER_CHANGED
        || event.type == Controller.Type.NEW_PROVIDER) {
      // update our server URL if it changed...
      errorJob.reset();
      // reset has already run on the calling thread, so the job's runs and status are cleared
      // before setServerUrl schedules it again.
      PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
      {
        public void run() {
          setServerUrl(InsightClientManager.getInstance().getServerUrl());
        }
      });
    } else if (event.type == Controller.Type.PROJECTS_ADDED
        || event.type == Controller.Type.PROJECTS_REMOVED
        || event.type == Controller.Type.ACTIVE_PROJECTS_CHANGED) {
      PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
      {
        public void run() {
          // Project changes only matter while nothing is selected, because the empty state
          // (unassigned, filtered or cleared) may have changed.
          if (element == null) {
            clearGAV();
          }
        }
      });
    } else if (event.type == Controller.Type.SERVER_FAILED) {
      // The failure is handed to errorJob, which decides what the page shows.
      errorJob.show(event.status, event.message);
    }
  }

  /**
   * Status is -1 until show reports a failure. Below 100 the error page replaces the view, and 100
   * or more goes to the loaded page through Insight.setError. While waiting for a status or for
   * the load, the job reschedules every 500 ms for at most MAX_RUNS runs, about ten seconds.
   */
  private class ErrorJob
      extends Job
  {

    private static final int MAX_RUNS = 20;

    private volatile int status = -1;

    private volatile String message;

    private volatile int runs;

    public ErrorJob() {
      super("Checking for server errors");
      // System jobs are not shown in the workbench's progress views.
      setSystem(true);
    }

    public void reset() {
      cancel();
      status = -1;
      message = null;
      runs = 0;
    }

    /**
     * If polling has already ended, that is runs at MAX_RUNS, a status below 100 would never be
     * checked again. In that case the error page is shown here, but only while the page is neither
     * loaded nor failed.
     */
    public void show(int status, String message) {
      this.status = status;
      this.message = message;
      if (runs >= MAX_RUNS && status < 100 && !browser.isLoaded()
          && !browser.isFailed()) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
        {
          public void run() {
            onError(null);
          }
        });
      }
    }

    protected IStatus run(IProgressMonitor progress) {
      // we check if we have a status now...
      runs++;
      Runnable runnable = null;
      // Once the browser reports failure, nothing more is done and the job stops.
      if (!browser.isFailed()) {
        if (status < 0) {
          if (runs < MAX_RUNS) {
            // we will check again in half a second
            schedule(500);
          }
        } else if (status < 100) {
          runnable = new Runnable()
          {
            public void run() {
              onError(null);
            }
          };
        } else if (browser.isLoaded()) {
          // A status of 100 or more is shown inside the loaded page; for example, status 401 gives
          // a call beginning Insight.setError( { errorCode : 401, with the message as JSON.
          runnable = new Runnable()
          {
            public void run() {
              String js =
                  new StringBuilder("Insight.setError( { errorCode : ").append(
                      status).append(", errorMessage : ").append(
                      JsonUtils.toJson(message)).append("} );").toString();
              browser.executeScript(js);
            }
          };
        } else {
          // With a status known but the page not loaded, the job keeps waiting for the load and
          // falls back to the error page when the runs are used up.
          if (runs < MAX_RUNS) {
            schedule(500);
          } else {
            runnable = new Runnable()
            {
              public void run() {
                onError(null);
              }
            };
          }
        }
      }
      if (runnable != null) {
        // Browser work from this background job is posted to the display thread.
        PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
      }
      return Status.OK_STATUS;
    }

  }

  /**
   * Logs the browser's initialization status as an info entry in the plugin log.
   */
  public void onInitialized(String status) {
    Activator.getDefault().getLog().log(
        new Status(IStatus.INFO, "com.telralix.clm.ide.eclipse", status));
  }

  public void onLinkClick(String url) {
    Activator.openUrl(url);
  }

  /**
   * Registers the three Java callbacks with the page's Insight object once the document is ready,
   * and gives every jQuery ajax request the client headers. It then replays the stored selection
   * or the empty state, which setGAV and clearGAV skipped while the page was loading.
   */
  public void onLoad() {
    // install hooks
    browser.executeScript(
        "$(document).ready(function(){Insight.registerMarkUpgradeListener(Eclipse_markUpgrade);"
            + "Insight.registerViewDetailsListener(Eclipse_viewDetails);Insight.registerOpenViewListener(Eclipse_openView);});");
    String headers = JsonUtils.toJson(InsightClientManager.getInstance().getHeaders());
    browser.executeSensitiveScript(new StringBuilder(
        "$.ajaxSetup({ headers: ").append(headers).append(" });").toString());
    if (element != null) {
      setGav(element);
    } else {
      clearGAV();
    }
  }

  /**
   * Reports the error through StatusManager, with the browser's current HTML bound into the
   * message, then replaces the page with error.html loaded from this class's resources.
   */
  public void onError(Throwable error) {
    StatusManager.getManager().handle(
        new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", NLS.bind(
            Messages.ComponentInformationComposite_errorLoadingPage,
            browser.getHtml()), error));
    browser.setHtml(BrowserUtils.loadHtml(getClass(), "error.html"));
  }

}
