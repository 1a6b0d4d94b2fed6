/*
 * Lets the user pick which projects the plugin's views cover: all open projects, the project or
 * working set of the current selection, one chosen project, or one chosen working set. The
 * constructor loads the saved scope and names from Pref, and createDialogArea builds a radio group
 * with two read-only combos filled from open workspace projects and working sets, then restores
 * that saved state. okPressed turns the active radio back into a scope keyword and writes through
 * Activator only the values that differ from those loaded at construction. The dialog's size and
 * position are kept in the "filter" section of the plugin's dialog settings.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.Pref;
import com.telralix.insight.ide.eclipse.internal.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;

public class FiltersDialog extends Dialog {

    /**
     * Scope keyword read at construction, one of "all", "currentProject", "currentWorkset",
     * "project" or "workset", or null, which selects the all-projects radio; okPressed also uses
     * it as the old value so an unchanged scope is not written again.
     */
    private String showProjectScope;
    /**
     * Saved project and working set names; each preselects its combo item and is the old value
     * compared against in okPressed.
     */
    private String projectSelection;
    private String worksetSelection;
    private Button btnAllOpenedProjects;
    private Button btnCurrentSelectionProject;
    private Button btnCurrentSelectionWorkset;
    private Button btnProject;
    private Button btnWorkingSet;
    private Combo comProject;
    private Combo comWorkingSet;

    public FiltersDialog(Shell parentShell) {
        super(parentShell);
        // Runs in the constructor so the saved values are in place before the dialog contents are
        // created.
        init();
    }

    private void init() {
        showProjectScope = Pref.getShowProjects();
        projectSelection = Pref.getProjectSelection();
        worksetSelection = Pref.getWorkingSetSelection();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // JFace's base dialog area is a Composite with a GridLayout, which the cast and the
        // GridData below rely on.
        Composite container = (Composite) super.createDialogArea(parent);

        Group scopeGroup = new Group(container, SWT.NONE);
        scopeGroup.setText(Messages.FiltersDialog_lblProjectScope_text);
        scopeGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Two columns: the first three radios span both via their 2x1 GridData, while the project
        // and working set radios take column one with their combo beside them in column two.
        scopeGroup.setLayout(new GridLayout(2, false));

        btnAllOpenedProjects = new Button(scopeGroup, SWT.RADIO);
        btnAllOpenedProjects.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        btnAllOpenedProjects.setText(Messages.FiltersDialog_btnAllOpenedProjects_text);

        btnCurrentSelectionProject = new Button(scopeGroup, SWT.RADIO);
        btnCurrentSelectionProject.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        btnCurrentSelectionProject.setText(Messages.FiltersDialog_btnCurrentSelectionProject_text);

        btnCurrentSelectionWorkset = new Button(scopeGroup, SWT.RADIO);
        btnCurrentSelectionWorkset.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        btnCurrentSelectionWorkset.setText(Messages.FiltersDialog_btnCurrentSelectionWorkset_text);

        btnProject = new Button(scopeGroup, SWT.RADIO);
        btnProject.setText(Messages.FiltersDialog_btnProject_text);
        btnProject.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT sends a selection event to the radio being deselected as well as the one
                // being selected, so the combo is also disabled when another radio is chosen.
                comProject.setEnabled(btnProject.getSelection());
            }
        });

        comProject = new Combo(scopeGroup, SWT.READ_ONLY | SWT.BORDER);
        GridData gd_comProject = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        // Preferred width in pixels, so the combo keeps a usable size even when it is empty or its
        // names are short.
        gd_comProject.widthHint = 250;
        comProject.setLayoutData(gd_comProject);

        btnWorkingSet = new Button(scopeGroup, SWT.RADIO);
        btnWorkingSet.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                comWorkingSet.setEnabled(btnWorkingSet.getSelection());
            }
        });
        btnWorkingSet.setText(Messages.FiltersDialog_btnRadioButton_text);

        comWorkingSet = new Combo(scopeGroup, SWT.READ_ONLY | SWT.BORDER);
        GridData gd_comWorkingSet = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_comWorkingSet.widthHint = 250;
        comWorkingSet.setLayoutData(gd_comWorkingSet);

        // put projects and working sets into combos
        List<String> prjNames = new ArrayList<String>();

        // Closed projects are left out. The list order matches the combo item order, which lets
        // indexOf below turn a saved name into a combo index.
        for (IProject prj : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (prj.isOpen()) {
                prjNames.add(prj.getName());
            }
        }

        comProject.setItems(prjNames.toArray(new String[0]));

        List<String> wsNames = new ArrayList<String>();
        for (IWorkingSet set : PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSets()) {
            wsNames.add(set.getName());
        }
        comWorkingSet.setItems(wsNames.toArray(new String[0]));

        // activate selections
        if (showProjectScope != null) {
            // A keyword matching none of these leaves every radio unselected; pressing OK then
            // saves "workset", because that is the last branch of the scope expression in
            // okPressed.
            if ("all".equals(showProjectScope)) { //$NON-NLS-1$
                btnAllOpenedProjects.setSelection(true);
            } else if ("currentProject".equals(showProjectScope)) { //$NON-NLS-1$
                btnCurrentSelectionProject.setSelection(true);
            } else if ("currentWorkset".equals(showProjectScope)) { //$NON-NLS-1$
                btnCurrentSelectionWorkset.setSelection(true);
            } else if ("project".equals(showProjectScope)) { //$NON-NLS-1$
                btnProject.setSelection(true);
            } else if ("workset".equals(showProjectScope)) { //$NON-NLS-1$
                btnWorkingSet.setSelection(true);
            }
        } else {
            btnAllOpenedProjects.setSelection(true);
        }

        // Listeners fire only on user clicks, so the initial enabled state is set here; for a
        // saved scope of "project" only the project combo is enabled.
        comWorkingSet.setEnabled(btnWorkingSet.getSelection());
        comProject.setEnabled(btnProject.getSelection());

        // A saved name that is no longer listed, for example a project since closed, leaves the
        // combo with no selection.
        if (projectSelection != null && prjNames.contains(projectSelection)) {
            comProject.select(prjNames.indexOf(projectSelection));
        }

        if (worksetSelection != null && wsNames.contains(worksetSelection)) {
            comWorkingSet.select(wsNames.indexOf(worksetSelection));
        }

        return container;
    }

    @Override
    protected void configureShell(Shell shell) {
        shell.setText(Messages.FiltersDialog_title);
        super.configureShell(shell);
    }

    @Override
    protected void okPressed() {

        // Radios are tested in dialog order; "workset" is reached whenever none of the first four
        // is selected.
        String scope =
            btnAllOpenedProjects.getSelection() ? "all" : btnCurrentSelectionProject.getSelection() ? "currentProject" : btnCurrentSelectionWorkset.getSelection() ? "currentWorkset" : btnProject.getSelection() ? "project" : "workset"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

        setString("showProjects", scope, showProjectScope); //$NON-NLS-1$

        // A project name is saved only when the project radio is active and an item is chosen;
        // otherwise the stored selectedProject value is left as it was.
        if (btnProject.getSelection() && comProject.getSelectionIndex() != -1) {
            setString("selectedProject", comProject.getItem(comProject.getSelectionIndex()), projectSelection); //$NON-NLS-1$
        }

        if (btnWorkingSet.getSelection() && comWorkingSet.getSelectionIndex() != -1) {
            setString("selectedWorkset", comWorkingSet.getItem(comWorkingSet.getSelectionIndex()), worksetSelection); //$NON-NLS-1$
        }

        // The superclass sets the OK return code and closes the dialog, so the preferences are
        // written first.
        super.okPressed();
    }

    private void setString(String pref, String newValue, String oldValue) {
        // Writes when exactly one side is null or the two strings differ; two nulls or equal
        // strings skip the write, so reopening and pressing OK without changes stores nothing.
        if ((newValue != null && !newValue.equals(oldValue)) || (oldValue != null && !oldValue.equals(newValue))) {
            Activator.setStringPreference(pref, newValue);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only OK and Cancel are offered, with OK as the default button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        // The section is created on first use, giving JFace a place to keep the dialog bounds
        // between openings.
        IDialogSettings sett = Activator.getDefault().getDialogSettings().getSection("filter"); //$NON-NLS-1$
        if (sett == null) {
            sett = Activator.getDefault().getDialogSettings().addNewSection("filter"); //$NON-NLS-1$
        }
        return sett;

    }
}
