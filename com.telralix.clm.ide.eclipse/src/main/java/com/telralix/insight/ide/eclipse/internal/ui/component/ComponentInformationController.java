/*
 * Reacts to controller events and drives the component panel. Selecting a dependency fetches its
 * version list from the server and loads it into the composite, and choosing a version fetches
 * that version's details. Project and server changes reset the panel to a message. Work is queued
 * with the display's asyncExec, so each server call runs on the UI thread after the loading
 * message queued just before it. Failures show the error panel, notify the controller and are
 * logged.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo;
import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;
import com.telralix.insight.ide.eclipse.internal.rest.UrlBuilder;
import com.telralix.insight.ide.eclipse.internal.rest.UserInteraction;
import com.telralix.insight.ide.eclipse.internal.ui.Controller;
import com.telralix.insight.ide.eclipse.internal.ui.Controller.Listener;
import com.telralix.insight.ide.eclipse.internal.ui.Controller.ListenerEvent;
import com.telralix.insight.ide.eclipse.internal.ui.Controller.Type;
import com.telralix.insight.ide.eclipse.internal.ui.ProjectAssociationDialog;
import com.telralix.insight.ide.eclipse.internal.ui.component.details.ComponentDetailsEditorPart;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsLoader;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsLoader;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.edit.DependencyUpdateWizard;
import com.telralix.insight.ide.eclipse.internal.ui.elements.ComparableVersion;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of the component information panel
 */
public class ComponentInformationController implements Listener {
  private static final Logger LOG = LoggerFactory.getLogger(ComponentInformationController.class);

  /**
   * Link keys compared in handleLink: CONFIG opens the project association dialog and SUPPORT
   * opens the support page.
   */
  public static final String CONFIG_LINK = "CONFIG";
  public static final String SUPPORT_LINK = "SUPPORT";

  private ComponentVersionDetailsLoader componentVersionLoader;
  private ComponentDetailsLoader componentDetailsLoader;

  /**
   * The dependency whose versions are shown. It is null after clearComponentInfo, so selecting the
   * same element again afterwards reloads it.
   */
  private volatile UIDependencyElement selectedComponent;
  /**
   * Details of the version the dependency itself declares. They are stored only when that exact
   * version has been loaded in the details pane.
   */
  private ComponentDetailsModel selectedComponentVersion;
  /**
   * Details of the version last shown in the details pane. They are used to skip reloading the
   * same version and as the target version for migration.
   */
  private ComponentDetailsModel selectedVersion;

  private Controller controller;
  private SWTComponentInformationComposite componentInformation;

  public ComponentInformationController(Controller controller, SWTComponentInformationComposite componentInformation) {
    this.controller = controller;
    this.componentInformation = componentInformation;
  }

  public void elementChanged(ListenerEvent event) {
    if (event == null) {
      return;
    }
    if (event.getType() == Type.SELECTED) {
      UIDependencyElement elem = getDependencyElement(event);
      // Reselecting the element already shown is ignored, so repeated selection events cause no
      // server call.
      if (elem != null && !elem.equals(selectedComponent)) {
        loadComponentVersions(elem);
      }
    }
    else if (event.getType() == Type.UPDATED) {
      UIDependencyElement elem = getDependencyElement(event);
      // The panel is reset only when the update changed the version of the component currently
      // shown.
      if (isComponentVersionUpdated(elem)) {
        runOnUIThread(this::clearComponentInfo);
      }
    }
    else if (event.getType() == Type.SERVER_CHANGED || event.getType() == Type.NEW_PROVIDER) {
      runOnUIThread(this::clearComponentInfo);
    }
    else if (event.getType() == Type.PROJECTS_ADDED || event.getType() == Type.PROJECTS_REMOVED
        || event.getType() == Type.ACTIVE_PROJECTS_CHANGED) {
      runOnUIThread(() -> {
        // A visible server error is kept on screen instead of being replaced by a project message.
        if (componentInformation.isErrorMessageVisible()) {
          return;
        }
        clearComponentInfo();
      });
    }
    else if (event.getType() == Type.SERVER_FAILED) {
      runOnUIThread(componentInformation::showErrorMessage);
    }
  }

  /**
   * Returns true only for the same group and artifact with a different version. For example, with
   * 1.0 selected, an update to 1.1 gives true, while a different artifactId gives false. If the
   * keys pass isSameGav, the method returns false before the versions are compared.
   */
  private boolean isComponentVersionUpdated(UIDependencyElement updated) {
    if (updated == null || selectedComponent == null) {
      return false;
    }

    ArtifactKey artifactKey = updated.getMavenArtifactKey();
    ArtifactKey selectedComponentArtifactKey = selectedComponent.getMavenArtifactKey();
    if (artifactKey.isSameGav(selectedComponentArtifactKey)) {
      return false;
    }

    if (areSameComponent(artifactKey, selectedComponentArtifactKey)) {
      return !artifactKey.getVersion().equals(selectedComponentArtifactKey.getVersion());
    }

    return false;
  }

  /**
   * Compares groupId and artifactId with Objects.equals, so null fields match each other; the
   * version is ignored, and a null second key gives false.
   */
  private boolean areSameComponent(ArtifactKey one, ArtifactKey two) {
    return !(two == null || !Objects.equals(one.getGroupId(), two.getGroupId())
        || !Objects.equals(one.getArtifactId(), two.getArtifactId()));
  }

  /**
   * Takes the first element in the iteration order of the event's UIDependencyElement collection.
   * It returns null when that collection is null or empty.
   */
  private UIDependencyElement getDependencyElement(ListenerEvent event) {
    if (event.getElements(UIDependencyElement.class) == null || event.getElements(UIDependencyElement.class).isEmpty()) {
      return null;
    }
    return event.getElements(UIDependencyElement.class).toArray(new UIDependencyElement[1])[0];
  }

  private void loadComponentVersions(UIDependencyElement element) {
    // Both version selections are cleared before the new element is stored, so details from the
    // previous component can't be opened or migrated.
    selectedVersion = null;
    selectedComponentVersion = null;
    selectedComponent = element;

    runOnUIThread(() -> componentInformation.showInformationMesssage(Messages.ComponentInformationController_loadingMessage));
    // Queued after the loading message, so the message runnable runs first; the server fetch
    // itself then runs on the UI thread.
    runOnUIThread(this::loadComponentVersions);
  }

  private void runOnUIThread(Runnable runnable) {
    // Returns at once; runnables run later on the display thread, in the order they were posted.
    PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
  }

  private void loadComponentVersions() {
    try {
      ComponentIdentifier identifier = getIdentifierFromElement();
      ComponentVersionInfo allVersionsInfo = InsightClientManager.getInstance().getClient()
          .getComponentVersionInfo(selectedComponent.getApplicationId(), identifier);
      componentVersionLoader = new ComponentVersionDetailsLoader(allVersionsInfo, identifier);

      componentInformation.loadComponentVersions(componentVersionLoader);
    } catch (HttpResponseException e) {
      // Both HTTP exceptions are IOException subclasses, so their catches must stay ahead of the
      // IOException catch; reordering would not compile. Only HttpResponseException supplies a
      // real status code, and every other failure reports 0.
      serverUnreachable(e.getStatusCode(), Messages.DependencyContentProvider_genericError, e);
    } catch (HttpHostConnectException e) {
      serverUnreachable(0, Messages.DependencyContentProvider_hostError, e);
    } catch (IOException e) {
      serverUnreachable(0, Messages.DependencyContentProvider_unknownError, e);
    } catch (URISyntaxException e) {
      serverUnreachable(
          0,
          NLS.bind(
              Messages.DependencyContentProvider_IncorrectAddress,
              InsightClientManager.getInstance().getServerUrl()), e);
    }
  }

  private ComponentIdentifier getIdentifierFromElement() {
    // Uses the declared artifact key, whereas update checks compare getMavenArtifactKey. Missing
    // coordinates go into the map as null values.
    ArtifactKey key = selectedComponent.getDeclaredArtifactKey();
    Map<String, String> properties = new HashMap<>();
    properties.put("artifactId", key.getArtifactId());
    properties.put("groupId", key.getGroupId());
    properties.put("version", key.getVersion());
    properties.put("classifier", key.getClassifier());
    properties.put("extension", key.getExtension());
    return new ComponentIdentifier("maven", properties);
  }

  private void serverUnreachable(int code, String msg, Throwable e) {
    // Shows the error panel, passes the code and message to the controller, and logs only the
    // exception message, not the stack trace.
    componentInformation.showErrorMessage();
    controller.notifyServerFailed(code, msg);
    LOG.error("Cannot get the component details: {}. Status code: {}. With error: {}", msg, Integer.valueOf(code), e.getMessage());
  }

  private void clearComponentInfo() {
    // Clearing the selection lets the next SELECTED event for the same element reload it.
    selectedComponent = null;

    final int activeProjects = controller.getCache().getActiveProjects().length;
    final int assignedProjects = controller.getCache().getAssignedProjectsSize();

    // Picks a message from the project counts: any active project prompts for a selection. With 0
    // active and, say, 3 assigned, the filtered message appears, and with 0 and 0 the no-projects
    // panel appears.
    if (activeProjects > 0) {
      componentInformation.showInformationMesssage(Messages.ComponentInformationController_selectComponentMessage);
    }
    else if (assignedProjects > 0 && activeProjects <= 0) {
      componentInformation.showInformationMesssage(Messages.ComponentInformationController_projectsFilteredMessage);
    }
    else {
      componentInformation.showNoOpenProjectsMessage();
    }
  }

  public void selectVersionOnTable(String version) {
    // Does nothing until a version list has loaded and contains at least one entry.
    if (componentVersionLoader == null || componentVersionLoader.getComponentVersions().isEmpty()) {
      return;
    }
    componentInformation.selectVersion(componentVersionLoader.getComponentByVersion(version));
  }

  public void loadDetailsForVersion(ComponentVersionDetailsModel data) {
    // The interaction counter is bumped only when a different version replaces one already shown.
    // The first details load after a component selection is not counted, because
    // loadComponentVersions cleared selectedVersion.
    if (selectedVersion != null) {
      if (selectedVersion.getVersion().equals(data.getVersion())) {
        return;
      }
      InsightClientManager.getInstance().getUserInteractionCountMap().get(UserInteraction.VERSION_HISTORY_CLICKED)
          .incrementAndGet();
    }

    runOnUIThread(() -> componentInformation.showInformationMesssageOnDetailsPanel(Messages.ComponentInformationController_loadingMessage));
    runOnUIThread(() -> loadComponentDetails(data));
  }

  private void loadComponentDetails(ComponentVersionDetailsModel data) {
    try {
      ComponentIdentifier identifier = getIdentifierFromElement();
      // Keeps the declared coordinates but swaps in the chosen version.
      identifier = identifier.createAlternativeVersion(data.getVersion());

      NamedComponentDetails namedComponentDetails = InsightClientManager.getInstance().getClient()
          .getComponentDetails(selectedComponent.getApplicationId(), identifier, null, null, false);
      componentDetailsLoader = new ComponentDetailsLoader(namedComponentDetails);
      selectedVersion = componentDetailsLoader.getComponentDetails();
      // The in-use flag comes from the version row, and the transitive flag comes from the
      // selected dependency, not from the server response.
      selectedVersion.setInUse(data.isInUse());
      selectedVersion.setIsTransitive(selectedComponent.isTransitive());

      componentInformation.updateComponentDetails(selectedVersion);
      // Stores a separate copy only when the loaded version is the declared one. For example, with
      // 1.0 declared, viewing 1.2 leaves the stored copy unchanged.
      if (getIdentifierFromElement().equals(selectedVersion.getComponentIdentifier())) {
        selectedComponentVersion = componentDetailsLoader.getComponentDetailsCopy();
      }
    } catch (HttpResponseException e) {
      serverUnreachable(e.getStatusCode(), Messages.DependencyContentProvider_genericError, e);
    } catch (HttpHostConnectException e) {
      serverUnreachable(0, Messages.DependencyContentProvider_hostError, e);
    } catch (IOException e) {
      serverUnreachable(0, Messages.DependencyContentProvider_unknownError, e);
    } catch (URISyntaxException e) {
      serverUnreachable(
          0,
          NLS.bind(
              Messages.DependencyContentProvider_IncorrectAddress,
              InsightClientManager.getInstance().getServerUrl()), e);
    }
  }

  public void openSelectedVersionDetails() {
    ComponentDetailsEditorPart.open(selectedVersion, this);
  }

  public void openSelectedComponetVersionDetails() {
    // Passes null until the declared version's details have been loaded since the last component
    // selection.
    ComponentDetailsEditorPart.open(selectedComponentVersion, this);
  }

  public void migrateToSelectedVersion() {
    // Counts the migration, then sets the update version on the dependency to the version shown in
    // the details pane. Both selections must be non-null here.
    InsightClientManager.getInstance().getUserInteractionCountMap().get(UserInteraction.MIGRATION_PERFORMED)
        .incrementAndGet();
    selectedComponent.setUpdateVersion(new ComparableVersion(selectedVersion.getVersion()));
    DependencyUpdateWizard.open(selectedComponent, controller);
  }

  public void handleLink(String link) {
    // Link values other than the two keys are ignored.
    if (CONFIG_LINK.equals(link)) {
      ProjectAssociationDialog dialog = new ProjectAssociationDialog(
          PlatformUI.getWorkbench().getDisplay().getActiveShell(), controller);
      dialog.open();
    }
    else if (SUPPORT_LINK.equals(link)) {
      Activator.openUrl(Messages.ComponentInformationController_supportLink, true);
    }
  }

  public void handleProblemCodeLink(String code) {
    // Builds the server URL, adds the vulnerabilities route and then the problem code as path
    // parts, and opens the result.
    String serverUrl = InsightClientManager.getInstance().getServerUrl();
    UrlBuilder url = new UrlBuilder(serverUrl);
    url.appendPath("#/vulnerabilities");
    url.appendPath(code);
    Activator.openUrl(url.build(), true);
  }
}
