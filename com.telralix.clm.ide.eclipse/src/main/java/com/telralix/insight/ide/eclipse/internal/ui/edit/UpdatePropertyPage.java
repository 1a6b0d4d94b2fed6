/*
 * Builds a refactoring wizard page that lists the dependencies in elementsNotUpdated, shows for
 * each whether the upgrade version is available, and lets the user choose between updating the
 * shared property or writing the version directly. The constructor only stores its inputs.
 * createControl first picks the default choice and writes it into the shared
 * MultiPropertyRefContext, then builds a label, a two-column table and a radio group. The radio
 * listener keeps the context's writeAsProperty flag in step with the buttons. Availability always
 * comes from the versionAvailable map.
 */
package com.telralix.insight.ide.eclipse.internal.ui.edit;

import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.DependencyLabelProvider;
import com.telralix.insight.ide.eclipse.internal.ui.elements.ComparableVersion;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The page displayed when a version property shared by several dependencies
 * is about to be upgraded, letting the user choose between updating the
 * property and writing the version directly.
 */
public class UpdatePropertyPage extends UserInputWizardPage {
    private Table table;
    /**
     * Holds the default radio choice, and is only read while createControl builds the buttons.
     */
    private boolean addDependencyManagement;
    private Collection<UIDependencyElement> elementsNotUpdated;
    private String property;
    private ComparableVersion upgradeVersion;
    private Collection<UIDependencyElement> elementsUpdated;
    private MultiPropertyRefContext context;
    private Map<UIDependencyElement, Boolean> versionAvailable;

    public UpdatePropertyPage(MultiPropertyRefContext context, Collection<UIDependencyElement> elementsNotUpdated,
            Collection<UIDependencyElement> elementsUpdated, Map<UIDependencyElement, Boolean> versionAvailable) {
        // The page name is "versionProperty:" followed by the context's toString.
        super("versionProperty:" + context);
        setTitle(Messages.UpdatePropertyPage_title);
        setDescription(Messages.UpdatePropertyPage_description);
        // With assertions disabled, an empty collection instead fails two steps later, when next()
        // throws NoSuchElementException.
        assert !elementsUpdated.isEmpty();
        this.context = context;
        this.elementsNotUpdated = elementsNotUpdated;

        property = context.getProperty();
        this.elementsUpdated = elementsUpdated;
        // Only the first element's update version is read, in the collection's iteration order,
        // and it is the version shown in the long description.
        upgradeVersion = elementsUpdated.iterator().next().getUpdateVersion();
        this.versionAvailable = versionAvailable;
        // createControl overwrites this, so the value here only matters before the control is
        // built.
        addDependencyManagement = false; // default to updating property
    }

    public void createControl(Composite parent) {
        // The flag is reset before the scan, so building the control again starts from the
        // property choice.
        context.setWriteAsProperty(true);

        // A single unavailable element is enough to switch the default. For example, with {a:
        // true, b: false}, or with b missing from the map, the loop stops at b, selects writing
        // the version and clears writeAsProperty.
        for (UIDependencyElement element : elementsNotUpdated) {
            if (!isUpgradeVersionAvailable(element)) {
                addDependencyManagement = true;
                context.setWriteAsProperty(false);
                break;
            }
        }

        Composite container = new Composite(parent, SWT.NULL);
        setControl(container);
        container.setLayout(new GridLayout(1, false));

        Label lblVersionDefinedIn = new Label(container, SWT.NONE);
        // Placeholder {0} gets the comma-joined names of the updated elements, {1} the upgrade
        // version and {2} the property name.
        lblVersionDefinedIn.setText(
                NLS.bind(Messages.UpdatePropertyPage_longDesc,
                        new Object[] { getElementsUpdated(), upgradeVersion.toString(), property }));

        TableViewer tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
        table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumn.setLabelProvider(new DependencyLabelProvider());
        TableColumn tblclmnDependency = tableViewerColumn.getColumn();
        tblclmnDependency.setWidth(172);
        tblclmnDependency.setText(Messages.UpdatePropertyPage_colComponent);

        TableViewerColumn tableViewerColumnAvailable = new TableViewerColumn(tableViewer, SWT.NONE);
        // Rows that are not UIDependencyElement get empty text and no image. Both methods use the
        // same availability test, so the icon and the text always agree.
        tableViewerColumnAvailable.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                if (element instanceof UIDependencyElement)
                    // display whether the upgrade version is available for
                    // this dependency
                    return isUpgradeVersionAvailable((UIDependencyElement) element)
                            ? Messages.UpdatePropertyPage_versionAvailable
                            : Messages.UpdatePropertyPage_versionNotAvailable;
                return "";
            }

            public Image getImage(Object element) {

                if (element instanceof UIDependencyElement)
                    return isUpgradeVersionAvailable((UIDependencyElement) element)
                            ? Images.getImage("obj16/passed.png")
                            : Images.getImage("obj16/error_st_obj.gif");
                return null;
            }
        });

        TableColumn tblclmnVersionAvailable = tableViewerColumnAvailable.getColumn();
        tblclmnVersionAvailable.setWidth(135);
        tblclmnVersionAvailable.setText(Messages.UpdatePropertyPage_colVersionAvailable);

        Group group = new Group(container, SWT.NONE);
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        group.setText(Messages.UpdatePropertyPage_updateText);

        Button btnUpdateProperty = new Button(group, SWT.RADIO);
        btnUpdateProperty.setText(Messages.UpdatePropertyPage_btnProperty);
        // The two radio states mirror addDependencyManagement, so the visible selection matches
        // the flag already written to the context.
        btnUpdateProperty.setSelection(!addDependencyManagement);

        Button btnAddDependencyManagement = new Button(group, SWT.RADIO);
        btnAddDependencyManagement.setText(Messages.UpdatePropertyPage_btnVersion);
        btnAddDependencyManagement.setSelection(addDependencyManagement);

        // The listener reads the property button's current state instead of the event source, so
        // it gets the same answer whichever radio fires first when the selection moves.
        SelectionAdapter selection = new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both radio buttons share this listener. The flag follows the selection state of
                // the update-property button.
                context.setWriteAsProperty(btnUpdateProperty.getSelection());
            }

        };
        btnUpdateProperty.addSelectionListener(selection);
        btnAddDependencyManagement.addSelectionListener(selection);

        // Any Collection input becomes an array of rows. Any other input gives an empty table.
        tableViewer.setContentProvider(new IStructuredContentProvider() {

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

            }

            @Override
            public void dispose() {

            }

            @Override
            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof Collection) {
                    return ((Collection<?>) inputElement).toArray();
                }
                return new Object[0];
            }
        });
        // The input is set after the content provider, because JFace needs a content provider
        // before setInput.
        tableViewer.setInput(elementsNotUpdated);
    }

    /**
     * Returns the property name read from the context at construction.
     */
    public String getProperty() {
        return property;
    }

    /**
     * A missing key and Boolean.FALSE both count as not available.
     */
    private boolean isUpgradeVersionAvailable(UIDependencyElement element) {
        return Boolean.TRUE.equals(versionAvailable.get(element));
    }

    /**
     * Joins the names of the updated elements with ", ", so "a" and "b" give "a, b" and an empty
     * collection gives "".
     */
    private String getElementsUpdated() {
        StringBuilder sb = new StringBuilder();
        for (UIDependencyElement element : elementsUpdated) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(element.getName());
        }
        return sb.toString();
    }
}
