/*
 * Sorts version-table rows for a JFace viewer using four fixed comparators, one per column. Each
 * comparator orders by its own column first and breaks ties with the other three. setSort picks a
 * comparator by column index and reverses it for descending order, and compare uses it for model
 * rows. The position of each comparator in COMPARATORS must equal its column index in
 * VersionHistoryTableViewer.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.versions.table;

import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsModel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorter for the version history table. A column can be sorted ascending or descending. Descending sort just reverses
 * the column's comparison.
 * 
 */
public class VersionHistoryTableComparator
    extends ViewerComparator
{

    /**
     * Versions are compared as Maven artifact versions rather than as strings, so 1.10 sorts after
     * 1.9; ties then fall to threat level, breaking changes and popularity.
     */
    private static final Comparator<ComponentVersionDetailsModel> VERSION_COMPARATOR =
        Comparator.comparing( ( ComponentVersionDetailsModel x ) -> new DefaultArtifactVersion( x.getVersion() ) )
                        .thenComparing( x -> x.getThreatLevel().getValue() )
                        .thenComparing( x -> x.getBreakingChanges().getValue() )
                        .thenComparing( x -> x.getPopularity() );

    private static final Comparator<ComponentVersionDetailsModel> THREAT_LEVEL_COMPARATOR =
        Comparator.comparing( ( ComponentVersionDetailsModel x ) -> x.getThreatLevel().getValue() )
                        .thenComparing( x -> new DefaultArtifactVersion( x.getVersion() ) )
                        .thenComparing( x -> x.getBreakingChanges().getValue() )
                        .thenComparing( x -> x.getPopularity() );

    private static final Comparator<ComponentVersionDetailsModel> BREAKING_CHANGES_COMPARATOR =
        Comparator.comparing( ( ComponentVersionDetailsModel x ) -> x.getBreakingChanges().getValue() )
                        .thenComparing( x -> new DefaultArtifactVersion( x.getVersion() ) )
                        .thenComparing( x -> x.getThreatLevel().getValue() )
                        .thenComparing( x -> x.getPopularity() );

    private static final Comparator<ComponentVersionDetailsModel> POPULARITY_COMPARATOR =
        Comparator.comparing( ( ComponentVersionDetailsModel x ) -> x.getPopularity() )
                        .thenComparing( x -> new DefaultArtifactVersion( x.getVersion() ) )
                        .thenComparing( x -> x.getThreatLevel().getValue() )
                        .thenComparing( x -> x.getBreakingChanges().getValue() );

    /**
     * Indexed by column number 0 to 3, and any other index makes setSort throw from List.get.
     */
    private static final List<Comparator<ComponentVersionDetailsModel>> COMPARATORS =
        Arrays.asList( VERSION_COMPARATOR, THREAT_LEVEL_COMPARATOR, BREAKING_CHANGES_COMPARATOR, POPULARITY_COMPARATOR );

    /**
     * The initial state is version ascending, matching the column and ascending defaults below.
     */
    private Comparator<ComponentVersionDetailsModel> comparator = VERSION_COMPARATOR;

    private int column = VersionHistoryTableViewer.VERSION_COLUMN;

    private boolean ascending = true;

    public void setSort( final int column, final boolean ascending )
    {
        this.column = column;
        this.ascending = ascending;
        // reversed() flips the whole chain, tie-breakers included, so a descending threat sort
        // puts the highest threat first and, among equal threats, the highest version first.
        comparator = this.ascending ? COMPARATORS.get( this.column ) : COMPARATORS.get( column ).reversed();
    }

    public int getColumn()
    {
        return column;
    }

    public boolean isAscending()
    {
        return ascending;
    }

    @Override
    public boolean isSorterProperty( final Object element, final String property )
    {
        // Returning true means an update to any property of a row triggers a re-sort.
        return true;
    }

    @Override
    public int compare( final Viewer viewer, final Object e1, final Object e2 )
    {

        // Rows that are not version models fall back to the default label-based comparison.
        if ( e1 instanceof ComponentVersionDetailsModel &&
                        e2 instanceof ComponentVersionDetailsModel )
        {
            return comparator.compare( (ComponentVersionDetailsModel) e1, (ComponentVersionDetailsModel) e2 );
        }
        return super.compare( viewer, e1, e2 );
    }
}
