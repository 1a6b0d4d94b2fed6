/*
 * Sorts two mocked rows that have the same name, apart from letter case, and differ only in
 * whether they have a version. The test checks the order in both directions: the versioned row
 * comes first, and the comparator must answer with opposite signs when the arguments are swapped.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.telralix.insight.ide.eclipse.internal.ui.elements.ComparableVersion;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import org.junit.jupiter.api.Test;

/**
 * The Component Info view's sort of its rows, as the view sets it up: by policy threat, then by
 * name and version.
 */
class ComponentTableComparatorTest
{
    @Test
    void componentWithoutVersionSortsAfterTheSameNameWithOne()
    {
        final UIDependencyElement versioned = element( "commons-io", "2.11.0" );
        // The name differs only in case; a case-sensitive compare would put "Commons-IO" first,
        // since 'C' (67) sorts before 'c' (99), so the expected order requires the names to tie.
        final UIDependencyElement unversioned = element( "Commons-IO", null );
        final ArtifactTableViewer.ComponentTableComparator comparator = new ArtifactTableViewer.ComponentTableComparator();
        comparator.setSort( 1, true );

        assertTrue( comparator.compare( null, versioned, unversioned ) < 0 );
        assertTrue( comparator.compare( null, unversioned, versioned ) > 0 );
    }

    private static UIDependencyElement element( final String name, final String version )
    {
        // Unstubbed getters of a Mockito mock return null, 0 or false, so both rows are equal on
        // everything except name and version.
        final UIDependencyElement element = mock( UIDependencyElement.class );
        when( element.getName() ).thenReturn( name );
        when( element.getCurrentVersion() ).thenReturn( version == null ? null : new ComparableVersion( version ) );
        return element;
    }
}
