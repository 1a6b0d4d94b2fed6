/*
 * Modal dialog for choosing a server and its authentication, loading that server's applications,
 * and assigning workspace projects to application IDs, each with a set of additional scopes.
 * createDialogArea builds the widgets and queues doLoad. doLoad runs getRunnable's task off the UI
 * thread; the task fetches the application list and passes it to updateApplicationList. On its
 * first run, updateApplicationList calls buildModel, which scans the workspace and records each
 * project's stored configuration. Add and remove actions move projects between workspaceContent
 * (unassigned) and each ProjectAssociation's assigned set. okPressed calls persistState, which
 * writes only the configurations that differ from that recorded state and then saves the server
 * settings.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.application.ApplicationSummaryList;
import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.AdditionalScope;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ProjectConfigurationDTO;
import com.telralix.insight.ide.eclipse.internal.helpers.ConfigHelper;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;
import com.telralix.insight.ide.eclipse.internal.rest.UrlBuilder;
import com.telralix.insight.ide.eclipse.internal.ui.elements.ProjectAssociation;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.viewsupport.AppearanceAwareLabelProvider;
import org.eclipse.jdt.internal.ui.viewsupport.DecoratingJavaLabelProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Fields are touched both on the UI thread and from the background load task. Widget work from the
 * task is always posted with Display.asyncExec and first checks that the widgets are not disposed.
 */
public class ProjectAssociationDialog extends TitleAreaDialog {

  private ComboViewer applicationIdCombo;

  private Text serverURLText;
  
  private Text serverUsernameText;

  private Text serverPasswordText;

  private Button basicAuthenticationRadio;

  private Button pkiAuthenticationRadio;

  private Button persistCredentials;

  private TableViewer workspaceProjects;

  private TableViewer appIdProjects;

  private Button addButton;

  private Button addAllButton;

  private Button removeButton;

  private Button removeAllButton;

  private Button refreshButton;

  private Button providedCheckbox;

  private Button testCheckbox;

  private Button systemCheckbox;

  /**
   * Projects per application ID, taken from stored project configuration at first load. Keys are
   * compared case-insensitively, so IDs that differ only in case share one set.
   */
  private Map<String, Set<IProject>> appIdContent = new TreeMap<String, Set<IProject>>(String.CASE_INSENSITIVE_ORDER);

  /**
   * Scope sets per application ID, filled lazily by getAdditionalScopes and replaced by the
   * checkbox adapters. persistState applies them to every project assigned to that ID. Unlike the
   * other maps, keys here are case-sensitive.
   */
  private Map<String, Set<AdditionalScope>> appIdAdditionalScopes = new HashMap<String, Set<AdditionalScope>>();

  /**
   * Unassigned projects, and the live input of the left table, so that table must be refreshed
   * after this set changes. It can hold one null entry for a workspace resource that getProject
   * cannot map; buildModel and persistState test for null.
   */
  private Set<IProject> workspaceContent = new HashSet<IProject>();

  /**
   * Null until buildModel runs. After that it is a read-only view of the configurations of
   * projects that had an application ID at load. Used to skip unchanged writes and to find
   * projects whose association must be cleared.
   */
  private Map<IProject, ProjectConfigurationDTO> initialState;

  /**
   * Associations shown in the combo, keyed case-insensitively by application ID.
   * updateApplicationList replaces the whole map on each load.
   */
  private Map<String, ProjectAssociation> projects = new TreeMap<String, ProjectAssociation>(String.CASE_INSENSITIVE_ORDER);

  private Controller controller;

  /**
   * Shown while the server list loads, and also serves as the progress monitor for persistState.
   */
  private ProgressMonitorPart progressMonitorPart;

  public ProjectAssociationDialog(Shell parentShell, Controller controller)
  {
    super(parentShell);
    this.controller = controller;
  }

  /**
   * Runs its body once and returns true only on that first call. It collects every Java project
   * and non-Java resource of the workspace root into workspaceContent. Each one with a stored
   * application ID is then moved into appIdContent and its configuration recorded.
   */
  private boolean buildModel(IProgressMonitor parentMonitor)
  {
    if (initialState != null) {
      return false;
    }

    Map<IProject, ProjectConfigurationDTO> initial = new HashMap<IProject, ProjectConfigurationDTO>(workspaceContent.size());
    // Assigned before the scan so that a later call returns false even if the scan fails. Because
    // the view wraps initial, the puts below are visible through initialState.
    initialState = Collections.unmodifiableMap(initial);

    try {
      IJavaModel model = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());

      for (Object candidate : model.getJavaProjects()) {
        workspaceContent.add(getProject(candidate));
      }

      // Resources that are not projects map to null, and the set keeps at most one such null.
      for (Object candidate : model.getNonJavaResources()) {
        workspaceContent.add(getProject(candidate));
      }
    }
    catch (JavaModelException e) {
      // This runs on the background thread, so the title-area error is posted to the UI thread,
      // and dropped if the dialog has already closed.
      StatusManager.getManager().handle(e.getStatus());
      Display.getDefault().asyncExec(new Runnable() {
        public void run()
        {
          if (applicationIdCombo.getControl().isDisposed()) {
            return;
          }
          setErrorMessage(Messages.ProjectAssociationDialog_errorLoadingWorkspace);
        }
      });
    }

    // One tick per collected entry.
    IProgressMonitor monitor = SubMonitor.convert(parentMonitor, workspaceContent.size());

    try {
      Iterator<IProject> iter = workspaceContent.iterator();
      while (iter.hasNext()) {
        IProject project = iter.next();
        // The null entry gets a fresh DTO instead of a configuration lookup.
        ProjectConfigurationDTO projectConfig = project == null ? new ProjectConfigurationDTO() : ConfigHelper.getProjectConfiguration(project);
        if (projectConfig.applicationId != null) {
          // Removes through the iterator, because removing from the set directly while looping
          // would throw ConcurrentModificationException.
          iter.remove();
          getAppIdContent(projectConfig.applicationId).add(project);
          initial.put(project, projectConfig);
        }

        monitor.worked(1);
      }
    }
    finally {
      monitor.done();
    }

    return true;
  }

  /**
   * Get-or-create of a project set. It locks on the dialog, the same lock as
   * updateApplicationList, because it is reached from both the background task and UI handlers.
   */
  private synchronized Set<IProject> getAppIdContent(String appId)
  {
    Set<IProject> content = appIdContent.get(appId);
    if (content == null) {
      content = new HashSet<IProject>();
      appIdContent.put(appId, content);
    }
    return content;
  }

  /**
   * Writes the configuration of each assigned project, built from its association's ID and scopes,
   * but only where it differs from initialState. For a project not assigned at load, the recorded
   * value is null, so equals fails and the write happens. Projects back in the unassigned set that
   * had an ID at load get an empty configuration. Finally the server settings are stored, and the
   * controller's provider is reset if they changed or a newly used server application ID is not
   * yet known to it.
   */
  private void persistState()
  {
    IProgressMonitor monitor = progressMonitorPart;
    try {
      monitor.beginTask(Messages.ProjectAssociationDialog_saving, workspaceContent.size());

      Set<String> knownAppIds = controller.getProvider().getApplicationIds();
      boolean newAppId = false;

      for (ProjectAssociation assoc : projects.values()) {
        for (IProject project : assoc.getAssignedProjects()) {
          ProjectConfigurationDTO current = new ProjectConfigurationDTO(assoc.getAppId(), getAdditionalScopes(assoc.getAppId()));
          ProjectConfigurationDTO initial = initialState.get(project);
          if (!current.equals(initial)) {
            ConfigHelper.setProjectConfiguration(project, current);
          }

          monitor.worked(1);
        }

        // Marks an association that the server named, that has projects, and that the provider's
        // known IDs lack.
        if (assoc.getAppName() != null && !assoc.getAssignedProjects().isEmpty() && !knownAppIds.contains(assoc.getAppId())) {
          newAppId = true;
        }
      }

      for (IProject project : workspaceContent) {
        if (initialState.get(project) != null) {// this means project has association
          if (project != null) {
            ProjectConfigurationDTO unassignedConfiguration = new ProjectConfigurationDTO(null, null);
            ConfigHelper.setProjectConfiguration(project, unassignedConfiguration);
          }
          monitor.worked(1);
        }
      }

      // changed is the store call's result, and decides whether the controller is told of a server
      // change below.
      boolean changed;
      if (pkiAuthenticationRadio.getSelection()) {
        changed = InsightClientManager.getInstance().setServerWithPkiAuthentication(this.serverURLText.getText());
      }
      else {
        changed = InsightClientManager.getInstance().setServerWithBasicAuthentication(
            this.serverURLText.getText(), this.serverUsernameText.getText(), this.serverPasswordText.getText(), persistCredentials.getSelection());
      }
      if (changed) {
        controller.notifyServerChanged(this.serverURLText.getText());
        controller.resetProvider();
      }
      else if (newAppId) {
        controller.resetProvider();
      }
    }
    finally {
      monitor.done();
    }
  }

  /**
   * Persists first, because super.okPressed closes the dialog and disposes the widgets
   * persistState reads.
   */
  @Override
  protected void okPressed()
  {
    persistState();
    super.okPressed();
  }

  /**
   * Maps a Java project to its underlying IProject, passes an IProject through, and returns null
   * for anything else.
   */
  private IProject getProject(Object candidate)
  {
    if (candidate instanceof IJavaProject) {
      return ((IJavaProject) candidate).getProject();
    }
    else if (candidate instanceof IProject) {
      return (IProject) candidate;
    }
    else {
      return null;
    }
  }

  /**
   * Layout is a top section followed by three columns: unassigned projects, the move buttons, and
   * the selected application's projects. A hidden progress bar sits at the bottom.
   */
  @Override
  protected Control createDialogArea(Composite parent)
  {
    setTitle(Messages.ProjectAssociationDialog_title);
    setHelpAvailable(false);
    parent.getShell().setImage(Images.getImage("configure.gif"));
    parent.getShell().setText(Messages.ProjectAssociationDialog_message);
    // Minimum size is 75 average characters wide and 30 lines tall.
    parent.getShell().setMinimumSize(convertWidthInCharsToPixels(75), convertHeightInCharsToPixels(30));
    Composite area = (Composite) super.createDialogArea(parent);

    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new GridLayout());
    container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    createTopSection(container);

    Composite columnComposite = new Composite(container, SWT.NONE);
    GridLayout layout = new GridLayout(3, false); // three columns, not equal width
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    columnComposite.setLayout(layout);
    GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
    columnComposite.setLayoutData(gd);

    Composite leftComposite = new Composite(columnComposite, SWT.NONE);
    GridData left_gd = new GridData(GridData.FILL, GridData.FILL, true, true);
    left_gd.widthHint = convertWidthInCharsToPixels(10);
    left_gd.heightHint = convertHeightInCharsToPixels(15);
    leftComposite.setLayoutData(left_gd);
    leftComposite.setLayout(new GridLayout(1, false));
    Label label = new Label(leftComposite, SWT.NONE);
    label.setText(Messages.ProjectAssociationDialog_unassignedContentButton);
    createWorkspaceTree(leftComposite);

    Composite centerComposite = new Composite(columnComposite, SWT.NONE);
    centerComposite.setLayout(new GridLayout(1, false));
    centerComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
    label = new Label(centerComposite, SWT.NONE); // filler
    addButton = new Button(centerComposite, SWT.NONE);
    addButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    addButton.setText(Messages.ProjectAssociationDialog_addBtn);
    addButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        addSelected();
        updateButtons();
      }
    });
    addAllButton = new Button(centerComposite, SWT.NONE);
    addAllButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
    addAllButton.setText(Messages.ProjectAssociationDialog_addAllBtn);
    addAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Selects every unassigned project, then reuses addSelected, which reads the table
        // selection.
        workspaceProjects.setSelection(new StructuredSelection(workspaceContent.toArray()));
        addSelected();
        updateButtons();
      }
    });
    removeButton = new Button(centerComposite, SWT.NONE);
    removeButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
    removeButton.setText(Messages.ProjectAssociationDialog_remove);
    removeButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        removeSelected();
        updateButtons();
      }
    });
    removeAllButton = new Button(centerComposite, SWT.NONE);
    removeAllButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
    removeAllButton.setText(Messages.ProjectAssociationDialog_removeAll);
    removeAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        IStructuredSelection selection = (IStructuredSelection) applicationIdCombo.getSelection();
        if (!selection.isEmpty()) {
          // Selects every project of the current association so removeSelected moves them all. The
          // button is enabled only while an association is selected.
          appIdProjects.setSelection(new StructuredSelection(((ProjectAssociation) selection.getFirstElement()).getAssignedProjects().toArray()));
        }
        removeSelected();
        updateButtons();
      }
    });

    Composite rightComposite = new Composite(columnComposite, SWT.NONE);
    GridData right_gd = new GridData(GridData.FILL, GridData.FILL, true, true);
    right_gd.widthHint = convertWidthInCharsToPixels(10);
    rightComposite.setLayoutData(right_gd);
    rightComposite.setLayout(new GridLayout(1, false));
    label = new Label(rightComposite, SWT.NONE);
    label.setText(Messages.ProjectAssociationDialog_applicationIdContentButton);
    createAppIdTree(rightComposite);

    // Hidden until a load starts; getRunnable shows it and the task's finally block hides it
    // again.
    progressMonitorPart = new ProgressMonitorPart(container, new GridLayout());
    progressMonitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    progressMonitorPart.setVisible(false);

    // load the application list from the server
    getShell().getDisplay().asyncExec(new Runnable() {
      // Posted rather than called directly, so the first server request starts after the dialog's
      // widgets are built and the dialog is on screen.
      public void run()
      {
        doLoad();
      }
    });

    // With nothing selected yet, this disables all four move buttons.
    updateButtons();

    return area;
  }

  /**
   * Three-column grid: a label, a field, and a third cell that holds either a filler label or the
   * refresh button.
   */
  private void createTopSection(Composite parent)
  {
    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(new GridLayout(3, false));
    container.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));

    // Shared by the server, username and password fields, so that editing any of them clears a
    // stale error.
    ModifyListener messageResetter = new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        setErrorMessage(null);
      }
    };

    Label serverURLLabel = new Label(container, SWT.NONE);
    serverURLLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    serverURLLabel.setText(Messages.ProjectAssociationDialog_serverURL);
    serverURLText = new Text(container, SWT.BORDER);
    serverURLText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    serverURLText.setText(InsightClientManager.getInstance().getServerUrl());
    serverURLText.addModifyListener(messageResetter);
    // Empty third cell keeps the next row aligned.
    new Label(container, SWT.NONE);

    createAuthGroup(container, messageResetter);

    Label lblApplicationId = new Label(container, SWT.NONE);
    lblApplicationId.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblApplicationId.setText(Messages.ProjectAssociationDialog_applicationName);
    applicationIdCombo = new ComboViewer(container, SWT.BORDER);
    applicationIdCombo.getControl().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    // Orders associations by their own compareTo; any other pair compares as equal.
    applicationIdCombo.setComparator(new ViewerComparator() {
      @Override
      public int compare(Viewer viewer, Object o1, Object o2)
      {
        if (o1 instanceof ProjectAssociation && o2 instanceof ProjectAssociation) {
          return ((ProjectAssociation) o1).compareTo((ProjectAssociation) o2);
        }
        else {
          return 0;
        }
      }

    });

    applicationIdCombo.setContentProvider(ArrayContentProvider.getInstance());
    // Fires for typed text and for selection changes. The right table gets the association's own
    // assigned set as input, so add and remove edit that set directly; with no selection the table
    // is emptied.
    applicationIdCombo.getCombo().addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e)
      {
        IStructuredSelection selection = (IStructuredSelection) applicationIdCombo.getSelection();
        if (!selection.isEmpty()) {
          appIdProjects.setInput(((ProjectAssociation) selection.getFirstElement()).getAssignedProjects());
        }
        else {
          appIdProjects.setInput(new Object[0]);
        }
        updateButtons();
        updateAdditionalScopeCheckboxes();
      }
    });

    // Typing shows associations whose name or ID contains the text, ignoring case. Accepting one
    // does not insert text; setControlContents selects the association found by the proposal's ID
    // in the case-insensitive map.
    ContentProposalAdapter adapter = new ContentProposalAdapter(
        applicationIdCombo.getControl(),
        new ComboContentAdapter() {
          @Override
          public void setControlContents(Control control, String text, int cursorPosition)
          {
            applicationIdCombo.setSelection(new StructuredSelection(projects.get(text)));
          }
        },
        new IContentProposalProvider() {
          public IContentProposal[] getProposals(String contents, int position)
          {
            // A fixed locale keeps lower-casing the same whatever the default locale, for example
            // under Turkish dotted and dotless i rules.
            contents = contents.toLowerCase(Locale.ENGLISH);
            List<ProjectAssociation> matches = new ArrayList<ProjectAssociation>();
            for (Iterator i = projects.values().iterator(); i.hasNext();) {
              ProjectAssociation assoc = (ProjectAssociation) i.next();
              // && binds tighter than ||. A name match counts only when the name is non-null, and
              // an ID match always counts.
              if (assoc.getAppName() != null && assoc.getAppName().toLowerCase(Locale.ENGLISH).contains(contents)
                  || assoc.getAppId().toLowerCase(Locale.ENGLISH).contains(contents)) {
                matches.add(assoc);
              }
            }
            IContentProposal[] proposals = new IContentProposal[matches.size()];
            for (int i = 0; i < matches.size(); i++) {
              final ProjectAssociation proposal = matches.get(i);
              proposals[i] = new IContentProposal() {
                public String getContent()
                {
                  return proposal.getAppId();
                }

                public int getCursorPosition()
                {
                  return proposal.getAppId().length();
                }

                public String getDescription()
                {
                  return null;
                }

                public String getLabel()
                {
                  return proposal.toString();
                }
              };
            }
            return proposals;
          }
        }, null, null);
    // Keystrokes still reach the combo while the proposal popup is open.
    adapter.setPropagateKeys(true);
    // An accepted proposal replaces the whole contents instead of being inserted at the cursor.
    adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);

    refreshButton = new Button(container, SWT.NONE);
    refreshButton.setText(Messages.ProjectAssociationDialog_refreshBtn);
    refreshButton.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 1, 1));
    // Reloads the application list with the URL and credentials currently typed.
    refreshButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // reload the application list from the server
        doLoad();
      }
    });

    Label additionalScopesLabel = new Label(container, SWT.NONE);
    additionalScopesLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    additionalScopesLabel.setText(Messages.ProjectAssociationDialog_additionalScopes);
    additionalScopesLabel.setToolTipText(Messages.ProjectAssociationDialog_additionalScopesToolTip);

    Composite checkboxesComposite = new Composite(container, SWT.NONE);
    checkboxesComposite.setLayout(new GridLayout(3, false));
    checkboxesComposite.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 1, 1));
    checkboxesComposite.setToolTipText(Messages.ProjectAssociationDialog_additionalScopesToolTip);

    // The scope checkboxes stay disabled until an association is selected;
    // updateAdditionalScopeCheckboxes enables and ticks them.
    providedCheckbox = new Button(checkboxesComposite, SWT.CHECK);
    providedCheckbox.setEnabled(false);
    providedCheckbox.setText(Messages.ProjectAssociationDialog_providedCheckbox);
    providedCheckbox.addSelectionListener(new AdditionalScopeSelectionAdapter(AdditionalScope.PROVIDED));
    providedCheckbox.setToolTipText(Messages.ProjectAssociationDialog_additionalScopesToolTip);

    testCheckbox = new Button(checkboxesComposite, SWT.CHECK);
    testCheckbox.setEnabled(false);
    testCheckbox.setText(Messages.ProjectAssociationDialog_testCheckbox);
    testCheckbox.addSelectionListener(new AdditionalScopeSelectionAdapter(AdditionalScope.TEST));
    testCheckbox.setToolTipText(Messages.ProjectAssociationDialog_additionalScopesToolTip);

    systemCheckbox = new Button(checkboxesComposite, SWT.CHECK);
    systemCheckbox.setEnabled(false);
    systemCheckbox.setText(Messages.ProjectAssociationDialog_systemCheckbox);
    systemCheckbox.addSelectionListener(new AdditionalScopeSelectionAdapter(AdditionalScope.SYSTEM));
    systemCheckbox.setToolTipText(Messages.ProjectAssociationDialog_additionalScopesToolTip);
  }

  /**
   * The radio pair starts from the stored authentication mode. Username, password and the persist
   * option are enabled only while basic authentication is chosen.
   */
  private void createAuthGroup(Composite parent, ModifyListener messageResetter)
  {
    Group group = new Group(parent, SWT.NONE);
    group.setLayout(new GridLayout(2, false));
    group.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 3, 1));

    boolean pkiAuthentication = InsightClientManager.getInstance().isPkiAuthentication();

    pkiAuthenticationRadio = new Button(group, SWT.RADIO);
    pkiAuthenticationRadio.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));
    pkiAuthenticationRadio.setText(Messages.ProjectAssociationDialog_pkiAuthentication);
    pkiAuthenticationRadio.setSelection(pkiAuthentication);
    basicAuthenticationRadio = new Button(group, SWT.RADIO);
    basicAuthenticationRadio.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));
    basicAuthenticationRadio.setText(Messages.ProjectAssociationDialog_basicAuthentication);
    basicAuthenticationRadio.setSelection(!pkiAuthentication);

    // labels are kept so that the listener below can toggle their enabled state
    Label serverUsernameLabel = new Label(group, SWT.NONE);
    // The indent of 20 pixels places the credential rows under the radio buttons.
    GridData data = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
    data.horizontalIndent = 20;
    serverUsernameLabel.setLayoutData(data);
    serverUsernameLabel.setText(Messages.ProjectAssociationDialog_serverUsername);
    serverUsernameText = new Text(group, SWT.BORDER);
    serverUsernameText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    serverUsernameText.setText(InsightClientManager.getInstance().getUsername());
    serverUsernameText.addModifyListener(messageResetter);

    // focus is set to username only if the serverURL is set and username is empty
    if (!serverURLText.getText().isEmpty() && serverUsernameText.getText().isEmpty()) {
      // Runs after serverURLText has been created and filled by createTopSection, which calls this
      // method only after doing so.
      serverUsernameText.setFocus();
    }

    Label serverPasswordLabel = new Label(group, SWT.NONE);
    data = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
    data.horizontalIndent = 20;
    serverPasswordLabel.setLayoutData(data);
    serverPasswordLabel.setText(Messages.ProjectAssociationDialog_serverPassword);
    serverPasswordText = new Text(group, SWT.BORDER | SWT.PASSWORD);
    serverPasswordText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    serverPasswordText.setText(InsightClientManager.getInstance().getPassword());
    serverPasswordText.addModifyListener(messageResetter);

    persistCredentials = new Button(group, SWT.CHECK);
    data = new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1);
    data.horizontalIndent = 20;
    persistCredentials.setLayoutData(data);
    persistCredentials.setText(Messages.ProjectAssociationDialog_persistCredentials);
    persistCredentials.setSelection(InsightClientManager.getInstance().isPersistCredentials());

    SelectionListener authSelectionListener = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        boolean basicAuthEnabled = !pkiAuthenticationRadio.getSelection();
        serverUsernameText.setEnabled(basicAuthEnabled);
        serverUsernameLabel.setEnabled(basicAuthEnabled);
        serverPasswordText.setEnabled(basicAuthEnabled);
        serverPasswordLabel.setEnabled(basicAuthEnabled);
        persistCredentials.setEnabled(basicAuthEnabled);

      }
    };
    // Called once by hand to set the initial enabled state; the listener never reads its event, so
    // null is accepted.
    authSelectionListener.widgetSelected(null);
    basicAuthenticationRadio.addSelectionListener(authSelectionListener);
    pkiAuthenticationRadio.addSelectionListener(authSelectionListener);
  }

  /**
   * Replaces the default buttons, so OK is labelled Finish.
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.FINISH_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  /**
   * Moves the table-selected unassigned projects into the current association's set. Callers
   * enable it only while an association is selected. The right table is given the set again after
   * the change so it shows the new contents.
   */
  private void addSelected()
  {
    Set<IProject> projects = getSelected() == null ? null : getSelected().getAssignedProjects();
    appIdProjects.setInput(projects);
    Table table = workspaceProjects.getTable();
    // Selection indices map to table items, whose data is the project element.
    for (int selectedIndex : table.getSelectionIndices()) {
      Object data = table.getItem(selectedIndex).getData();
      workspaceContent.remove(data);
      projects.add((IProject) data);
    }
    workspaceProjects.refresh();
    applicationIdCombo.refresh();
    appIdProjects.setInput(projects);
  }

  /**
   * Moves selected projects back to the unassigned set. An association left empty and unknown to
   * the server (no name) is dropped from the map, and with it the warning about invalid IDs is
   * cleared.
   */
  private void removeSelected()
  {
    ProjectAssociation assoc = getSelected();
    Set<IProject> content = assoc.getAssignedProjects();
    Table table = appIdProjects.getTable();
    for (int selectedIndex : table.getSelectionIndices()) {
      Object data = table.getItem(selectedIndex).getData();
      workspaceContent.add((IProject) data);
      content.remove(data);
    }
    if (content.isEmpty() && assoc.getAppName() == null) {
      projects.remove(assoc.getAppId());
      setMessage("");
    }
    appIdProjects.refresh();
    applicationIdCombo.refresh();
    workspaceProjects.refresh();
  }

  /**
   * Scopes of the selected association, or a new empty set when nothing is selected.
   */
  private Set<AdditionalScope> getAdditionalScopes()
  {
    ProjectAssociation selection = getSelected();
    return selection != null ? getAdditionalScopes(selection.getAppId()) : EnumSet.noneOf(AdditionalScope.class);
  }

  /**
   * Returns the cached set when present, and callers such as the checkbox adapter change that set
   * in place. Otherwise the set is derived from the recorded configurations of the ID's projects
   * and cached. Example: projects with {TEST} then {TEST, PROVIDED} give {TEST} plus an error
   * naming both. With {} first and then {TEST}, the result is {TEST} with no error, because an
   * empty result just takes the next set.
   */
  private Set<AdditionalScope> getAdditionalScopes(String appId)
  {

    Set<AdditionalScope> result = EnumSet.noneOf(AdditionalScope.class);
    if (appId != null) {

      if (appIdAdditionalScopes.containsKey(appId)) {
        return appIdAdditionalScopes.get(appId);
      }

      // obtain scopes from projects
      Set<IProject> projects = getAppIdContent(appId);
      for (IProject project : projects) {
        Set<AdditionalScope> scopes = initialState.get(project).additionalScopes;
        if (result.isEmpty()) {
          result.addAll(scopes);
        }
        else {
          if (!result.equals(scopes)) {
            String errorMessage = NLS.bind(Messages.ProjectAssociationDialog_unexpectedAdditionalScopes, result.toString(), scopes != null ? scopes.toString() : "null");
            setErrorMessage(errorMessage);
          }
        }
      }
      appIdAdditionalScopes.put(appId, result);
    }
    return result;
  }

  /**
   * First element of the combo selection, or null when the selection is empty.
   */
  private ProjectAssociation getSelected()
  {
    IStructuredSelection selection = (IStructuredSelection) applicationIdCombo.getSelection();
    if (selection.isEmpty()) {
      return null;
    }
    return (ProjectAssociation) selection.getFirstElement();
  }

  /**
   * Adding needs an association with a server name, so projects cannot be added to IDs missing
   * from the server. Removing needs only a selected association plus selected or present rows.
   */
  private void updateButtons()
  {
    ProjectAssociation assoc = getSelected();
    boolean appIdSelected = assoc != null;

    addButton.setEnabled(appIdSelected && assoc.getAppName() != null && workspaceProjects.getTable().getSelectionCount() > 0);
    addAllButton.setEnabled(appIdSelected && assoc.getAppName() != null && workspaceProjects.getTable().getItemCount() > 0);
    removeButton.setEnabled(appIdSelected && appIdProjects.getTable().getSelectionCount() > 0);
    removeAllButton.setEnabled(appIdSelected && appIdProjects.getTable().getItemCount() > 0);
  }

  /**
   * Clears all three boxes first, so a switch to an association without a scope does not leave a
   * stale tick.
   */
  private void updateAdditionalScopeCheckboxes()
  {
    providedCheckbox.setSelection(false);
    testCheckbox.setSelection(false);
    systemCheckbox.setSelection(false);
    if (getSelected() == null) {
      providedCheckbox.setEnabled(false);
      testCheckbox.setEnabled(false);
      systemCheckbox.setEnabled(false);
    }
    else {
      providedCheckbox.setEnabled(true);
      testCheckbox.setEnabled(true);
      systemCheckbox.setEnabled(true);

      Set<AdditionalScope> scopes = getAdditionalScopes();
      for (AdditionalScope scope : scopes) {
        switch (scope) {
          case PROVIDED:
            providedCheckbox.setSelection(true);
            break;
          case TEST:
            testCheckbox.setSelection(true);
            break;
          case SYSTEM:
            systemCheckbox.setSelection(true);
            break;
        }
      }
    }
  }

  @Override
  protected boolean isResizable()
  {
    return true;
  }

  /**
   * JFace stores the dialog's size and position in this section, created on first use, so the
   * bounds are kept from one opening to the next.
   */
  @Override
  protected IDialogSettings getDialogBoundsSettings()
  {
    IDialogSettings sett = Activator.getDefault().getDialogSettings().getSection("appid");
    if (sett == null) {
      sett = Activator.getDefault().getDialogSettings().addNewSection("appid");
    }
    return sett;
  }

  /**
   * Multi-select table for the selected association's projects. Its input is set by the combo
   * listener and by addSelected. The default comparator sorts rows by label.
   */
  private void createAppIdTree(Composite parent)
  {
    appIdProjects = new TableViewer(parent, SWT.MULTI | SWT.BORDER);
    appIdProjects.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
    appIdProjects.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event)
      {
        updateButtons();
      }
    });

    AppearanceAwareLabelProvider javaElementLabelProvider = new AppearanceAwareLabelProvider(36421324767273L, 3);
    appIdProjects.setLabelProvider(new DecoratingJavaLabelProvider(javaElementLabelProvider));
    appIdProjects.setContentProvider(ArrayContentProvider.getInstance());
    appIdProjects.setUseHashlookup(true);
    appIdProjects.setComparator(new ViewerComparator());
    // Double-click removes only when remove-all is enabled, that is, while an association is
    // selected and the table has rows.
    appIdProjects.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event)
      {
        if (removeAllButton.isEnabled()) {
          removeSelected();
        }
      }
    });
  }

  /**
   * Its input is the live workspaceContent set, so callers refresh it after changing that set
   * rather than giving it new input.
   */
  private void createWorkspaceTree(Composite parent)
  {
    workspaceProjects = new TableViewer(parent, SWT.MULTI | SWT.BORDER);
    workspaceProjects.setContentProvider(ArrayContentProvider.getInstance());
    AppearanceAwareLabelProvider javaElementLabelProvider = new AppearanceAwareLabelProvider(36421324767273L, 3);
    workspaceProjects.setLabelProvider(new DecoratingJavaLabelProvider(javaElementLabelProvider));
    workspaceProjects.setUseHashlookup(true);
    workspaceProjects.setInput(workspaceContent);
    workspaceProjects.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event)
      {
        updateButtons();
      }
    });
    // Double-click adds the selection only when add-all is enabled, which requires a named
    // association and at least one unassigned project.
    workspaceProjects.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event)
      {
        if (addAllButton.isEnabled()) {
          addSelected();
        }
      }
    });

    workspaceProjects.setComparator(new ViewerComparator());
    workspaceProjects.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
  }

  /**
   * Runs on the background load thread. Server applications reuse their existing association and
   * keep its projects; new ones are seeded from appIdContent. Returns true when an ID with
   * projects is not on the server. Example: the server lists A and B and the workspace had A and
   * C. On first load, A and B come from the server, A with its projects, and C is added without a
   * name, so the call returns true.
   */
  private synchronized boolean updateApplicationList(ApplicationSummaryList applicationSummaryList, IProgressMonitor parentMonitor)
  {
    boolean invalidAppIds = false;

    // Nothing is changed when the dialog is gone or no list arrived.
    if (getShell().isDisposed() || applicationSummaryList == null) {
      return false;
    }

    boolean firstLoad = buildModel(parentMonitor);
    Map<String, ProjectAssociation> updatedProjects = new TreeMap<String, ProjectAssociation>(String.CASE_INSENSITIVE_ORDER);

    for (ApplicationSummary applicationSummary : applicationSummaryList.getApplicationSummaries()) {
      String appId = applicationSummary.getPublicId();
      String appName = applicationSummary.getName();
      ProjectAssociation assoc = projects.get(appId);
      if (assoc == null) {
        assoc = new ProjectAssociation(appId, appName);
        assoc.getAssignedProjects().addAll(getAppIdContent(assoc.getAppId()));
      }
      else {
        // Removed from the old map so that, after the loop, what remains is exactly the IDs the
        // server no longer lists.
        projects.remove(appId);
        assoc.setApplicationName(appName);
      }
      updatedProjects.put(appId, assoc);
    }

    if (!projects.isEmpty()) {// entries not found on server are kept as ProjectAssociation with name = null
      for (Map.Entry<String, ProjectAssociation> entry : projects.entrySet()) {
        ProjectAssociation assoc = entry.getValue();
        assoc.setApplicationName(null);
        Iterator<IProject> it = assoc.getAssignedProjects().iterator();
        while (it.hasNext()) {
          IProject project = it.next();
          // Projects assigned during this session, not at load, return to the unassigned set.
          // Projects configured at load stay with the ID.
          if (!initialState.containsKey(project)) {
            workspaceContent.add(project);
            it.remove();
          }
        }
        if (!assoc.getAssignedProjects().isEmpty()) {
          updatedProjects.put(entry.getKey(), assoc);
          invalidAppIds = true;
        }
      }
    }

    // Only the first load turns stored IDs absent from the server into nameless associations.
    // Later loads keep such associations only through the leftover handling above.
    if (firstLoad) {
      // add Application IDs not on this server
      for (Map.Entry<String, Set<IProject>> appIdEntry : appIdContent.entrySet()) {
        if (!updatedProjects.containsKey(appIdEntry.getKey())) {
          ProjectAssociation assoc = new ProjectAssociation(appIdEntry.getKey(), null);
          updatedProjects.put(assoc.getAppId(), assoc);
          assoc.getAssignedProjects().addAll(appIdEntry.getValue());
          invalidAppIds = true;
        }
      }
    }

    // Swapped before the UI update is posted; the posted task reads the field when it runs.
    projects = updatedProjects;

    Display.getDefault().asyncExec(new Runnable() {
      public void run()
      {
        if (applicationIdCombo.getControl().isDisposed()) {
          return;
        }
        applicationIdCombo.setInput(projects.values());
        workspaceProjects.refresh();
      }
    });
    return invalidAppIds;
  }

  /**
   * Clears the combo, then runs the task in a forked thread while the UI event loop keeps turning.
   * The task wraps failures in InvocationTargetException with a message for the user, which is
   * shown and logged. On interrupt a generic message is shown and the thread's interrupt flag is
   * set again.
   */
  private void doLoad()
  {
    try {
      setErrorMessage(null);
      // clear input while loading
      applicationIdCombo.setInput(Collections.EMPTY_LIST);

      ModalContext.run(getRunnable(), true, progressMonitorPart, getShell().getDisplay());
    }
    catch (InvocationTargetException e) {
      if (applicationIdCombo.getControl().isDisposed()) {
        return;
      }
      setErrorMessage(e.getMessage());
      StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", e.getMessage(), e));
    }
    catch (InterruptedException e) {
      setErrorMessage(Messages.ProjectAssociationDialog_unexpectedError);
      StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", Messages.ProjectAssociationDialog_unexpectedError, e));
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Runs on the UI thread. It shows progress and disables the controls, and captures field values
   * now, because the task runs off the UI thread and must not read widgets. The task's ten ticks
   * are 1 for the URL check, 8 for the request and 1 for the model update.
   */
  private IRunnableWithProgress getRunnable()
  {
    progressMonitorPart.setVisible(true);
    applicationIdCombo.getControl().setEnabled(false);
    refreshButton.setEnabled(false);
    addButton.setEnabled(false);
    addAllButton.setEnabled(false);
    removeButton.setEnabled(false);
    removeAllButton.setEnabled(false);

    final String serverUrl = serverURLText.getText();

    final String username = serverUsernameText.getText();
    final String password = serverPasswordText.getText();
    final boolean uiPkiAuthentication = pkiAuthenticationRadio.getSelection();

    return new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
      {
        monitor.beginTask(Messages.ProjectAssociationDialog_contactingServer, 10); //$NON-NLS-1$
        try {
          if (serverUrl.isEmpty()) {
            // An empty URL is raised as a URISyntaxException so it gets the same wrong-URL message
            // as a malformed one.
            throw new URISyntaxException(serverUrl, "Empty URL"); //$NON-NLS-1$
          }
          monitor.worked(1);
          UrlBuilder url = new UrlBuilder(serverUrl);
          url.appendPath("rest/integration/applications"); //$NON-NLS-1$
          url.appendQueryParam("goal", "EVALUATE_COMPONENT"); //$NON-NLS-1$ //$NON-NLS-2$

          final ApplicationSummaryList applicationSummaryList;
          if (uiPkiAuthentication) {
            // The request goes to the chosen mode's client call: the PKI variant takes no username
            // or password.
            applicationSummaryList = InsightClientManager.getInstance().getClient().getPki(url.build(), ApplicationSummaryList.class);
          }
          else {
            applicationSummaryList = InsightClientManager.getInstance().getClient().get(url.build(), username, password, ApplicationSummaryList.class);
          }
          monitor.worked(8);
          final boolean invalidAppIds = updateApplicationList(applicationSummaryList, SubMonitor.convert(monitor, 1));
          Display.getDefault().asyncExec(new Runnable() {
            public void run()
            {
              if (applicationIdCombo.getControl().isDisposed()) {
                return;
              }
              // The combo is re-enabled only here, after a successful load; a failed load leaves
              // it disabled until a later load succeeds.
              applicationIdCombo.getControl().setEnabled(true);
              if (invalidAppIds) {
                setMessage(Messages.ProjectAssociationDialog_invalidApps, IMessageProvider.WARNING);
              }
              else {
                setMessage(""); //$NON-NLS-1$
              }
            }
          });
        }
        catch (HttpResponseException e) {
          String message;
          // 401, 503 and 404 get specific messages. Any other status is reported with its code and
          // the exception message.
          if (e.getStatusCode() == 401) {
            message = Messages.ProjectAssociationDialog_invalidCredentials;
          }
          else if (e.getStatusCode() == 503) {
            message = Messages.ProjectAssociationDialog_server_down_maintainance;
          }
          else if (e.getStatusCode() == 404) {
            message = Messages.ProjectAssociationDialog_server_url_wrong;
          }
          else {
            message = NLS.bind(Messages.ProjectAssociationDialog_error, Integer.valueOf(e.getStatusCode()), e.getMessage());
          }
          throw new InvocationTargetException(e, message);
        }
        catch (HttpHostConnectException e) {
          throw new InvocationTargetException(e, NLS.bind(Messages.ProjectAssociationDialog_hostError, e.getHost()));
        }
        catch (UnknownHostException e) {
          throw new InvocationTargetException(e, NLS.bind(Messages.ProjectAssociationDialog_hostError, e.getMessage()));
        }
        catch (IOException e) {
          throw new InvocationTargetException(e, Messages.ProjectAssociationDialog_unexpectedError);
        }
        catch (URISyntaxException e) {
          throw new InvocationTargetException(e, Messages.ProjectAssociationDialog_server_url_wrong);
        }
        finally {
          // Runs after success and failure alike, hiding progress, re-enabling refresh and
          // recomputing the move buttons on the UI thread.
          monitor.done();
          Display.getDefault().asyncExec(new Runnable() {
            public void run()
            {
              if (progressMonitorPart.isDisposed()) {
                return;
              }
              progressMonitorPart.setVisible(false);
              refreshButton.setEnabled(true);
              updateButtons();
            }
          });
        }
      }
    };
  }

  /**
   * One instance per scope checkbox. It adds or removes its scope in the selected association's
   * scope set, then stores that set under the association's ID.
   */
  private class AdditionalScopeSelectionAdapter extends SelectionAdapter {

    private AdditionalScope additionalScope;

    public AdditionalScopeSelectionAdapter(AdditionalScope additionalScope)
    {
      this.additionalScope = additionalScope;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
      // This is usually the cached set, so it changes in place. With no association selected it is
      // a new set and is discarded, though the boxes are disabled in that case.
      Set<AdditionalScope> scopes = getAdditionalScopes();
      if (((Button) e.widget).getSelection()) {
        scopes.add(additionalScope);
      }
      else {
        scopes.remove(additionalScope);
      }
      setAdditionalScopes(scopes);
    }

    private void setAdditionalScopes(Set<AdditionalScope> scopes)
    {
      ProjectAssociation selection = getSelected();
      if (selection != null) {
        String appId = selection.getAppId();
        appIdAdditionalScopes.put(appId, scopes);
      }
    }
  }

}
