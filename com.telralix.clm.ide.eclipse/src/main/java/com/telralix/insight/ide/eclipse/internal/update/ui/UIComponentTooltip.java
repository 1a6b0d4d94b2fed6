/*
 * Builds the hover card for one dependency as a two-column grid of captions and values: name,
 * optional version, the projects using it, policy violation counts, a transitive note and a match
 * status line. Violation counts are grouped by severity and drawn as coloured number badges, which
 * look up their colours by Severity.getValue() in two parallel tables. Badge colours are created
 * per tooltip and collected in a list that the dispose listener frees, while label colours come
 * from the display's system colours.
 */
package com.telralix.insight.ide.eclipse.internal.update.ui;

import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.helpers.Severity;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement.MatchState;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UIComponentTooltip
    extends Composite
{
    /**
     * java.awt.Color.decode parses the "#"-prefixed hex code and throws NumberFormatException on
     * malformed input; the tables below call it during static initialisation, so such an error
     * would fail class loading.
     */
    private static RGB createRGBfromColorCode(String hexColorCode)
    {
        final java.awt.Color awtColor = java.awt.Color.decode( hexColorCode );

        return new RGB( awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue() );
    }

    // This probably belongs in a more-shared location
    private static final RGB[] BACKGROUND_COLORS =
        { createRGBfromColorCode("#bc012f") // CRITICAL
               , createRGBfromColorCode("#f4861d") // SEVERE
               , createRGBfromColorCode("#f5c648") // MODERATE
               , createRGBfromColorCode("#006bbf") // LOW
               , createRGBfromColorCode("#97cbee") // NONE
               ,                                                   };

    /**
     * Parallel to the background table: entry i is the text colour drawn on background i, so both
     * tables must keep the same five-entry order as the severity values that index them.
     */
    private static final RGB[] FOREGROUND_COLORS =
        { createRGBfromColorCode("#dddddd") //CRITICAL
               , createRGBfromColorCode("#dddddd") //SEVERE
               , createRGBfromColorCode("#000000") //MODERATE
               , createRGBfromColorCode("#dddddd") //LOW
               , createRGBfromColorCode("#dddddd") //NONE
               ,                                                   };

    /**
     * Holds the badge colours created per tooltip. They are OS resources and are released when the
     * composite is disposed.
     */
    private List<Color> colors = new ArrayList<Color>( 4 );

    public UIComponentTooltip(Composite parent, int style, UIDependencyElement element)
    {
        super( parent, style );
        // The colours are freed when the composite is disposed, also when the tooltip's shell
        // releases it without calling dispose().
        addDisposeListener( e -> colors.forEach( Color::dispose ) );
        // The dispose listener is registered before the content is built, so every badge colour
        // created while building is later freed.
        createLoadedTooltip( element );

    }

    private void createLoadedTooltip(UIDependencyElement element)
    {

        // The outer layout has no margins or spacing, so the inner info-coloured composite fills
        // the whole tooltip.
        GridLayout gl_parent = new GridLayout( 1, false );
        gl_parent.verticalSpacing = 0;
        gl_parent.marginWidth = 0;
        gl_parent.marginHeight = 0;
        gl_parent.horizontalSpacing = 0;
        setLayout( gl_parent );

        Composite composite = new Composite( this, SWT.NONE );
        composite.setBackground( getDisplay().getSystemColor( SWT.COLOR_INFO_BACKGROUND ) );
        composite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        // Two columns: each row is a caption label followed by its value, and full-width rows span
        // both columns.
        GridLayout layout = new GridLayout( 2, false );
        layout.marginHeight = 0;
        composite.setLayout( layout );

        Label lblName = createLabel( composite );
        lblName.setText( Messages.UIComponentTooltip_nameLabel );

        Label lblname = createLabel( composite );
        lblname.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 ) );
        lblname.setText( element.getName() );

        if ( element.getCurrentVersion() != null )
        {
            Label lblVersion = createLabel( composite );
            lblVersion.setText( Messages.UIComponentTooltip_versionLabel );

            Label lblversion = createLabel( composite );
            lblversion.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 ) );
            lblversion.setText( element.getCurrentVersion().toString() );
        }

        Label lblInProjects = createLabel( composite );
        // Anchored to the top so the caption lines up with the first line of a wrapped project
        // list.
        lblInProjects.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, false, false ) );
        lblInProjects.setText( Messages.UIComponentTooltip_projectsLabel );

        String projectList = getProjectList( element );

        Label lblprojectList = createLabel( composite, SWT.WRAP );
        // Measures the unwrapped list width with a GC, which is an OS resource and is therefore
        // disposed straight away.
        GC gc = new GC( lblprojectList );
        int width = gc.textExtent( projectList ).x;
        gc.dispose();
        GridData gd = new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 );
        // The hint is the text width plus 20 px, capped at 600 px; for example, 250 px of text
        // gives 270, while 900 px gives 600 and the SWT.WRAP label breaks onto more lines.
        gd.widthHint = Math.min( width + 20, 600 );
        lblprojectList.setLayoutData( gd );
        lblprojectList.setText( projectList );

        constructPolicyViolation( composite, element );
        if ( element.isTransitive() )
        {
            final Label labelTransitive = createLabel( composite );
            labelTransitive.setText( Messages.UIComponentTooltip_tooltipTransitive );
            labelTransitive.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, false, 2, 1 ) );
        }

        String status = getStatus( element );
        if (status != null){
            Label lblStatus = createLabel(composite);
            lblStatus.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, false, 2, 1 ) );
            lblStatus.setText( status );
        }
    }
    
    /**
     * Returns the text for the final full-width row: matching in progress while unloaded; once
     * loaded, an error for a missing match state, a notice for UNKNOWN or SIMILAR, and null for
     * any other state, which omits the row.
     */
    private static String getStatus(UIDependencyElement element){
        if (element.isLoaded()) {
            if (element.getMatchState() == null){
                return Messages.UIComponentTooltip_tooltipError;
            }else if(element.getMatchState() == MatchState.UNKNOWN){
                return Messages.UIComponentTooltip_tooltipUnknownComponent;
            }else if(element.getMatchState() == MatchState.SIMILAR){
                return Messages.UIComponentTooltip_tooltipPartialMatch;
            }else{
                return null;
            }
        }
        return Messages.UIComponentTooltip_tooltipMatchingInProgress;
    }

    private void constructPolicyViolation(Composite parent, UIDependencyElement element)
    {
        // Unloaded elements get no policy row at all, and the status row then reports that
        // matching is in progress.
        if ( !element.isLoaded() )
        {
            return;
        }

        Label lblPolicyViolations = createLabel( parent );
        lblPolicyViolations.setText( Messages.UIComponentTooltip_policyViolationLabel );
        lblPolicyViolations.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, false, false, 1, 1 ) );

        if ( element.getPolicyAlerts() == null || element.getPolicyAlerts().size() == 0 )
        {
            Label noneLabel = createLabel( parent );
            noneLabel.setText( Messages.UIComponentTooltip_noPolicyAlerts );
            lblPolicyViolations.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, false, false, 1, 1 ) );

            return;
        }

        Composite policyAlertComposite = new Composite( parent, SWT.NONE );
        policyAlertComposite.setBackground( getDisplay().getSystemColor( SWT.COLOR_INFO_BACKGROUND ) );
        policyAlertComposite.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 ) );
        // Badges sit side by side, one for each severity that has alerts; with four columns, a
        // fifth badge starts a second line.
        GridLayout layout = new GridLayout( 4, false );
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        policyAlertComposite.setLayout( layout );

        // One counter per severity, sized from the colour table; each alert's threat level maps to
        // a Severity whose getValue() is the index, so two critical alerts and one low alert give
        // counts of 2 and 1 in those slots.
        int[] buckets = new int[BACKGROUND_COLORS.length];
        for ( PolicyAlert alert : element.getPolicyAlerts() )
        {
            Severity sev = Severity.getValue( alert.getTrigger().getThreatLevel() );
            buckets[sev.getValue()]++;
        }

        // Rows are added from most to least severe, so the badges read left to right in that
        // order.
        constructPolicyAlertRow( policyAlertComposite, Severity.CRITICAL, buckets );
        constructPolicyAlertRow( policyAlertComposite, Severity.SEVERE, buckets );
        constructPolicyAlertRow( policyAlertComposite, Severity.MODERATE, buckets );
        constructPolicyAlertRow( policyAlertComposite, Severity.LOW, buckets );
        constructPolicyAlertRow( policyAlertComposite, Severity.NONE, buckets );

    }

    private void constructPolicyAlertRow(Composite parent, Severity severity, int[] buckets)
    {
        final int index = severity.getValue();

        if ( buckets[index] > 0 )
        {
            Composite composite = new Composite( parent, SWT.NONE );
            composite.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
            GridLayout layout = new GridLayout( 1, true );
            layout.marginHeight = 2;
            layout.marginWidth = 2;
            composite.setLayout( layout );

            Label lblSevereIcon = new Label( composite, SWT.NONE );
            // Colours go through createColor so that they are tracked and freed on dispose.
            lblSevereIcon.setForeground( createColor( FOREGROUND_COLORS[index] ) );
            lblSevereIcon.setBackground( createColor( BACKGROUND_COLORS[index] ) );
            lblSevereIcon.setText( String.valueOf( buckets[index] ) );
            lblSevereIcon.setAlignment( SWT.CENTER );

            GC gc = new GC( lblSevereIcon );
            FontMetrics fontMetrics = gc.getFontMetrics();
            gc.dispose();

            // Note: The 4 is to account for some internal margins, and the 1+ is to account for the border that we
            // are getting with our explicit color settings
            lblSevereIcon.setSize( 19, fontMetrics.getHeight() + 4 );
            // The width is the average character width times one more than the digit count, plus 4
            // px, then truncated to int; for example, an average of 7 px and a count of 12 give 7
            // * 3 + 4 = 25 px.
            Double width =
                fontMetrics.getAverageCharacterWidth() * ( 1 + lblSevereIcon.getText().length() ) + 4.0;
            GridData data = new GridData( width.intValue(), fontMetrics.getHeight() );
            lblSevereIcon.setLayoutData( data );
        }
    }

    /*
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    @Override
    protected void checkSubclass()
    {
    }

    private static String getProjectList(UIDependencyElement element)
    {
        // Joins the project names with ", " and drops the trailing separator; each & is doubled
        // because SWT labels treat a single & as a mnemonic marker, so a project named a&b shows
        // as written.
        StringBuffer prjs = new StringBuffer();
        for ( IProject prj : element.getProjects() )
        {
            prjs.append( prj.getName() ).append( ", " );
        }

        return
            prjs.substring( 0, prjs.length() - 2 ).replace("&", "&&");
    }

    private Label createLabel(Composite parent)
    {
        return createLabel( parent, SWT.NONE );
    }

    private Label createLabel(Composite parent, int style)
    {
        final Label label = new Label( parent, style );
        // The info system colours match the tooltip background; they belong to the Display and are
        // not added to the dispose list.
        label.setBackground( getDisplay().getSystemColor( SWT.COLOR_INFO_BACKGROUND ) );
        label.setForeground( getDisplay().getSystemColor( SWT.COLOR_INFO_FOREGROUND ) );
        return label;
    }

    private Color createColor(RGB rgb)
    {
        // Each call allocates a new Color, even for a repeated RGB value, and records it for the
        // dispose listener.
        final Color color = new Color( getDisplay(), rgb );
        colors.add( color );

        return color;
    }

}
