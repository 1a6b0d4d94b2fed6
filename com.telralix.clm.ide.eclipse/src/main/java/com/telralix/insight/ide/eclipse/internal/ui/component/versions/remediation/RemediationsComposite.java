/*
 * Shows the remediation options as one wrapping SWT Link with a line per option. Options whose
 * recommended version is not in use get an anchor reading "Select <version>". On a click, the
 * listener recovers the version from the clicked text with VERSION_PATTERN, adds one to the
 * recommended-link click counter, and asks the controller to select that version in the table.
 * Each setRemediations call replaces the whole text.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.versions.remediation;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;
import com.telralix.insight.ide.eclipse.internal.rest.UserInteraction;
import com.telralix.insight.ide.eclipse.internal.ui.component.BaseComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.RemediationOptionModel;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Composite to display remediation options for a component.
 * 
 */
public class RemediationsComposite
    extends BaseComposite
{

    /**
     * For an anchor without an href, SWT puts the anchor text in event.text, so a click on "Select
     * 2.1.0" yields group(1) "2.1.0"; the greedy group takes everything after "Select ".
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile( "Select (.+)", Pattern.CASE_INSENSITIVE );

    private Link link;

    public RemediationsComposite( final Composite parent, final int style )
    {
        super( parent, style );
        createRemediationMessage();
    }

    private void createRemediationMessage()
    {
        link = new Link( this, SWT.WRAP );
        link.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, true, false, 1, 1 ) );
    }

    public void setRemediations( final List<RemediationOptionModel> options )
    {
        checkWidget();
        // The list must not be null; an empty list shows the fixed no-remediations message
        // instead.
        if ( options.isEmpty() )
        {
            addNoRemediationsMessage();
            return;
        }
        addRemediationsMessage( options );
    }

    private void addNoRemediationsMessage()
    {
        link.setText( Messages.RemediationsComposite_noRemediationsMessage );
    }

    private void addRemediationsMessage( final List<RemediationOptionModel> options )
    {
        final StringBuilder text = new StringBuilder();
        for ( final RemediationOptionModel option : options )
        {
            // If the recommended version is already in use, the line gets no anchor, so there is
            // nothing to click.
            if ( option.isRecommendedVersionInUse() )
            {
                text.append( String.format( "- %s", option.getRemediationTypeText() ) );
            }
            else
            {
                // For a recommended version 1.4.2 this gives "- <a>Select 1.4.2</a>: " followed by
                // the type text; the anchor wording must stay in step with VERSION_PATTERN.
                text.append( String.format( "- <a>Select %s</a>: %s",
                                            option.getRecommendedVersion(),
                                            option.getRemediationTypeText() ) );
            }
            // Every line, including the last, ends with a newline, so each option sits on its own
            // line.
            text.append( "\n" ); //$NON-NLS-1$
        }

        link.setText( text.toString() );
    }

    public void registerListeners( final ComponentInformationController controller )
    {
        checkWidget();

        link.addListener( SWT.Selection, event -> {
            final Matcher matcher = VERSION_PATTERN.matcher( event.text );
            // find() rather than matches(), and clicks whose text does not match are ignored.
            if ( matcher.find() )
            {
                InsightClientManager insightClientManager = InsightClientManager.getInstance();
                // This relies on the shared map already holding a counter for this interaction,
                // and the AtomicInteger makes the increment atomic.
                AtomicInteger count =
                    insightClientManager.getUserInteractionCountMap().get( UserInteraction.RECOMMENDED_LINK_CLICKED );
                count.incrementAndGet();
                final String version = matcher.group( 1 );
                // The version string is passed exactly as it appeared in the link.
                controller.selectVersionOnTable( version );
            }

        } );

    }
}
