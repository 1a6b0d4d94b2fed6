/*
 * Builds the component's versions panel as a bold remediations header, the remediations panel, a
 * fixed-height blank spacer, a bold versions header and the version table, in that order. The
 * controller, passed once to registerListeners, wires both children to itself, and the two load
 * methods then push data into them. Every public method first calls checkWidget, which in SWT
 * throws when the widget is disposed or is used off its UI thread. Each load method ends with
 * layout(), because new content can change the children's preferred sizes.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.versions;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.BaseComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsLoader;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.RemediationOptionModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.versions.remediation.RemediationsComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.VersionHistoryTableViewer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Composite showing the remediation options and the version history table of a component.
 * 
 */
public class VersionHistoryComposite
    extends BaseComposite
{

    /**
     * Height hint, in pixels, for the empty label that spaces the remediations panel from the
     * versions table.
     */
    private static final int SEPARATOR_HEIGHT = 10;

    private RemediationsComposite remediationsComposite;

    private VersionHistoryTableViewer versionHistoryTable;

    public VersionHistoryComposite( final Composite parent, final int style )
    {
        super( parent, style );
        // The three calls must stay in this order, because SWT children are laid out in the order
        // they are created, so this order is the on-screen order.
        createRemediatonsPanel();
        createEmptySeparator();
        createVersionHistoryTable();
    }

    private void createRemediatonsPanel()
    {
        createHeader( Messages.SWTComponentInformationComposite_remediationsHeader );

        remediationsComposite = new RemediationsComposite( this, SWT.NONE );
        // Fills the width but takes no extra height, so spare vertical space goes to the table.
        remediationsComposite.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false, 1, 1 ) );
    }

    private void createVersionHistoryTable()
    {
        createHeader( Messages.SWTComponentInformationComposite_versionsTableHeader );

        versionHistoryTable = new VersionHistoryTableViewer( this, SWT.FULL_SELECTION | SWT.V_SCROLL );
        // Grabs space in both directions, so the table absorbs all leftover height and scrolls
        // vertically within it.
        versionHistoryTable.getControl().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 ) );
    }

    private void createHeader( final String text )
    {
        final Label header = new Label( this, SWT.NONE );
        header.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, true, false, 1, 1 ) );
        header.setText( text );
        StylesUtils.makeBold( header );
    }

    private void createEmptySeparator()
    {
        final Label header = new Label( this, SWT.NONE );
        // A text-less label with no grab; only its height hint matters, giving a fixed gap.
        final GridData gl_data = new GridData( SWT.LEFT, SWT.TOP, false, false, 1, 1 );
        gl_data.heightHint = SEPARATOR_HEIGHT;
        header.setLayoutData( gl_data );

    }

    public void loadRemediations( final List<RemediationOptionModel> remediationOptions )
    {
        checkWidget();
        remediationsComposite.setRemediations( remediationOptions );
        // Re-lays out because the wrapped link text may now need more or fewer lines.
        layout();
    }

    public void loadComponentVersions( final ComponentVersionDetailsLoader dataProvider )
    {
        checkWidget();

        versionHistoryTable.setInput( dataProvider );
        // After the rows are set, the version the loader reports as in use becomes the selected
        // row.
        setSelectVersion( dataProvider.getComponentVersionInUse() );
        layout();
    }

    public void setSelectVersion( final ComponentVersionDetailsModel componentVersion )
    {
        checkWidget();
        versionHistoryTable.setSelectVersion( componentVersion );
    }

    public void registerListeners( final ComponentInformationController controller )
    {
        checkWidget();
        // Each call adds new listeners, so calling this twice would notify the controller twice
        // per event.
        remediationsComposite.registerListeners( controller );
        versionHistoryTable.registerListeners( controller );
    }

}
