/*
 * Shows one component's details in a workbench editor, with a ComponentDetailsComposite wrapped in
 * a ScrolledComposite. open builds a ComponentDetailsInput, then either activates an editor
 * already showing an equal input or opens a new one. init accepts only that input type.
 * createPartControl reads the model and controller from the input, builds the scroll and details
 * panels, loads the data and wires the listeners. The scroll minimum size is recomputed on every
 * resize, so content wraps to the visible width and scrolls vertically. Saving is not supported.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details;

import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * The editor for a Component details.
 */
@SuppressWarnings("restriction")
public class ComponentDetailsEditorPart
    extends EditorPart
{
  /**
   * The fully qualified class name is the id passed to openEditor, so the editor must be
   * registered with the workbench under this same id.
   */
  private static final String ID = ComponentDetailsEditorPart.class.getName();

  private ScrolledComposite scrolledDetails;

  private ComponentDetailsComposite componentDetailsComposite;

  private ComponentDetailsModel details;
  
  private ComponentInformationController controller;

  /**
   * Does nothing when there is no active window or page. findEditor matches by input equality,
   * which ComponentDetailsInput bases only on the details model. Opening an equal model again
   * therefore activates the existing editor, even when a different controller is passed.
   */
  public static void open(final ComponentDetailsModel componentDetails,
                          final ComponentInformationController controller)
  {
    IWorkbench wb = PlatformUI.getWorkbench();
    IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
    if (window != null) {
      IWorkbenchPage page = window.getActivePage();
      if (page != null) {
        try {
          ComponentDetailsInput input = new ComponentDetailsInput(componentDetails, controller);
          IEditorPart editor = page.findEditor(input);
          if (editor != null) {
            page.activate(editor);
          }
          else {
            page.openEditor(input, ID);
          }
        }
        catch (PartInitException ex) {
          // The checked PartInitException is rethrown unchecked, so callers of open need not
          // declare it.
          throw new RuntimeException(ex);
        }
      }
    }
  }

  @Override
  public void createPartControl(final Composite parent) {
    // The cast holds because init rejects every other input type.
    ComponentDetailsInput input = (ComponentDetailsInput) getEditorInput();
    this.details = input.getDetails();
    this.controller = input.getController();
    setPartName(input.getName());
    parent.setLayout(new GridLayout(1, true));

    // The order matters. The scroll panel must exist before the details panel is parented to it.
    // The content must also be set before updateScrollSize reads it through getContent.
    createScrollPanel(parent);
    createComponentDetailsPanel();
    addScrollBarToDetailsPanel();
    addDisposeListener(parent);

    updateScrollSize();
    componentDetailsComposite.layout();
    parent.layout();
  }

  private void createScrollPanel(final Composite parent) {
    this.scrolledDetails = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
    this.scrolledDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
  }

  private void createComponentDetailsPanel() {
    this.componentDetailsComposite = new ComponentDetailsComposite(scrolledDetails, SWT.NONE);
    this.componentDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    this.componentDetailsComposite.loadComponentDetails(this.details);
    this.componentDetailsComposite.registerListeners(controller);
  }

  /**
   * With both expand flags set, the content fills the viewport. Scroll bars appear only when the
   * viewport is smaller than the minimum size computed in updateScrollSize.
   */
  private void addScrollBarToDetailsPanel() {
    this.scrolledDetails.setContent(componentDetailsComposite);
    this.scrolledDetails.setExpandHorizontal(true);
    this.scrolledDetails.setExpandVertical(true);

    this.scrolledDetails.addControlListener(new ControlAdapter()
    {
      @Override
      public void controlResized(final ControlEvent e) {
        updateScrollSize();
      }
    });
  }

  /**
   * Subtracting the vertical bar width keeps room for that bar. For example, a 600-pixel client
   * area with a 15-pixel bar gives a 585-pixel width hint. computeSize then returns the height the
   * content needs at that width, and this width and height become the minimum size. As a result,
   * text wraps instead of scrolling horizontally.
   */
  private void updateScrollSize() {
    Rectangle clientArea = this.scrolledDetails.getClientArea();
    clientArea.width -= this.scrolledDetails.getVerticalBar().getSize().x;
    Point minSize = this.scrolledDetails.getContent().computeSize(clientArea.width, SWT.DEFAULT);
    this.scrolledDetails.setMinSize(minSize);
  }

  /**
   * The isDisposed check skips disposal if the scroll panel has already gone, for example as a
   * child disposed along with its parent.
   */
  private void addDisposeListener(final Composite parent) {
    parent.addDisposeListener(new DisposeListener()
    {
      @Override
      public void widgetDisposed(final DisposeEvent e) {
        if (!ComponentDetailsEditorPart.this.scrolledDetails.isDisposed()) {
          ComponentDetailsEditorPart.this.scrolledDetails.dispose();
        }
      }
    });
  }

  @Override
  public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
    // Only this input type is accepted; site and input are stored only after the check passes.
    if (input instanceof ComponentDetailsInput) {
      setSite(site);
      setInput(input);
    }
    else {
      throw new PartInitException("Wrong editor input:" + input.getClass());
    }
  }

  @Override
  public void doSave(final IProgressMonitor monitor) {
  }

  @Override
  public void doSaveAs() {
  }

  /**
   * Returns false in every case, so the workbench never marks this editor as needing a save, and
   * doSave and doSaveAs are left empty.
   */
  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  @Override
  public void setFocus() {
  }
}
