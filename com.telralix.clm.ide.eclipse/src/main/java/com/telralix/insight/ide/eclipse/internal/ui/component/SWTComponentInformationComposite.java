/*
 * Holds a horizontal sash with version history and version details, plus error, information and
 * no-open-projects panels, all in the single column from BaseComposite. Every part starts hidden
 * and excluded from layout. Each show method hides the others and reveals one, so only one part
 * fills the column, then lays out again. The package methods check that they are called on the UI
 * thread. registerListeners connects the child panels to the controller.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component;

import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.details.SelectedVersionComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.messages.ErrorMessageComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.messages.InformationMessageComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.messages.NoOpenProjectsMessageComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsLoader;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.versions.VersionHistoryComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The component panel
 */
public class SWTComponentInformationComposite extends BaseComposite {

  /**
   * Pixel width of the splitter between version history and details.
   */
  private static final int SASH_SPLITTER_WIDTH = 12;

  private SashForm divSashForm;
  private VersionHistoryComposite versionHistoryComposite;
  private SelectedVersionComposite selectedComponentComposite;
  private ErrorMessageComposite errorMessageComposite;
  private InformationMessageComposite infoMessageComposite;
  private NoOpenProjectsMessageComposite noOpenProjectsMessageComposite;

  public SWTComponentInformationComposite(Composite parent, int style) {
    super(parent, style);

    createComponentInformationPanel();
    createErrorMessage();
    createInformationMessage();
    createNoOpenProjectsMessage();
  }

  private void createComponentInformationPanel() {
    divSashForm = new SashForm(this, SWT.HORIZONTAL);
    divSashForm.setSashWidth(SASH_SPLITTER_WIDTH);

    // The sash starts excluded and hidden, and has GridData as showComposite and hideComposite
    // require.
    GridData layout_data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    layout_data.exclude = true;
    divSashForm.setLayoutData(layout_data);
    divSashForm.setVisible(false);

    // Versions
    createVersionHistoryPanel();

    // Details
    createComponentDetailsPanel();
  }

  private void createVersionHistoryPanel() {
    versionHistoryComposite = new VersionHistoryComposite(divSashForm, SWT.NONE);
    versionHistoryComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
  }

  private void createComponentDetailsPanel() {
    selectedComponentComposite = new SelectedVersionComposite(divSashForm, SWT.NONE);
    selectedComponentComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
  }

  private void createErrorMessage() {
    errorMessageComposite = new ErrorMessageComposite(this, SWT.NONE);
    GridData layout_data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    layout_data.exclude = true;
    errorMessageComposite.setLayoutData(layout_data);
    errorMessageComposite.setVisible(false);
    StylesUtils.updateBackgroundColor(errorMessageComposite);
  }

  private void createInformationMessage() {
    infoMessageComposite = new InformationMessageComposite(this, SWT.NONE);
    GridData layout_data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    layout_data.exclude = true;
    infoMessageComposite.setLayoutData(layout_data);
    infoMessageComposite.setVisible(false);
    StylesUtils.updateBackgroundColor(infoMessageComposite);
  }

  private void createNoOpenProjectsMessage() {
    noOpenProjectsMessageComposite = new NoOpenProjectsMessageComposite(this, SWT.NONE);
    GridData layout_data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    layout_data.exclude = true;
    noOpenProjectsMessageComposite.setLayoutData(layout_data);
    noOpenProjectsMessageComposite.setVisible(false);
    StylesUtils.updateBackgroundColor(noOpenProjectsMessageComposite);
  }

  boolean isErrorMessageVisible() {
    // Lets the controller avoid hiding a server error when projects change.
    return errorMessageComposite.isVisible();
  }

  void loadComponentVersions(ComponentVersionDetailsLoader dataProvider) {
    // checkWidget throws if the panel is disposed or called from a thread other than the UI
    // thread.
    checkWidget();
    hideComposite(errorMessageComposite);
    hideComposite(infoMessageComposite);
    hideComposite(noOpenProjectsMessageComposite);
    showComposite(divSashForm);

    // Remediation options are loaded before the version list.
    versionHistoryComposite.loadRemediations(dataProvider.getRemediationOptions());
    versionHistoryComposite.loadComponentVersions(dataProvider);
    // Exclude flags take effect only when the layout runs again.
    layout();
  }

  void selectVersion(ComponentVersionDetailsModel componentVersion) {
    checkWidget();
    versionHistoryComposite.setSelectVersion(componentVersion);
  }

  void showErrorMessage() {
    checkWidget();
    hideComposite(divSashForm);
    hideComposite(infoMessageComposite);
    hideComposite(noOpenProjectsMessageComposite);
    showComposite(errorMessageComposite);
    layout();
  }

  void showNoOpenProjectsMessage() {
    checkWidget();
    hideComposite(divSashForm);
    hideComposite(infoMessageComposite);
    hideComposite(errorMessageComposite);
    showComposite(noOpenProjectsMessageComposite);
    layout();
  }

  void showInformationMesssage(String message) {
    checkWidget();
    hideComposite(divSashForm);
    hideComposite(errorMessageComposite);
    hideComposite(noOpenProjectsMessageComposite);
    showComposite(infoMessageComposite);
    infoMessageComposite.setInformationMessage(message);
    layout();
  }

  /**
   * Leaves the sash as it is; loadComponentVersions has already made it visible.
   */
  void updateComponentDetails(ComponentDetailsModel componentDetailsModel) {
    checkWidget();
    hideComposite(errorMessageComposite);
    hideComposite(noOpenProjectsMessageComposite);
    hideComposite(infoMessageComposite);
    selectedComponentComposite.setComponentDeatils(componentDetailsModel);
    layout();
  }

  void showInformationMesssageOnDetailsPanel(String message) {
    // Changes only the details pane, so no layout pass is done here.
    checkWidget();
    selectedComponentComposite.showInformationMesssage(message);
  }

  /**
   * Must run after construction. The information panel gets no listeners.
   */
  public void registerListeners(ComponentInformationController controller) {
    checkWidget();
    errorMessageComposite.registerListeners(controller);
    noOpenProjectsMessageComposite.registerListeners(controller);
    versionHistoryComposite.registerListeners(controller);
    selectedComponentComposite.registerListeners(controller);
  }
}
