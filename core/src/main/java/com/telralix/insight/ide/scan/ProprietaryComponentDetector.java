/*
 * Wraps a package-path selector and a regex selector in one compound selector labelled
 * "proprietary" and answers from that selector's verdict whether entry paths count as proprietary.
 * The varargs overload checks each path in order and returns true at the first one the single-path
 * check accepts, so an empty argument list gives false.
 */
package com.telralix.insight.ide.scan;

import com.telralix.insight.scan.archive.CompoundSelector;
import com.telralix.insight.scan.archive.PathSelector;
import com.telralix.insight.scan.archive.RegexSelector;
import com.telralix.insight.scan.archive.Selector;

import java.util.Collection;

/**
 * Detects proprietary components based on their entry paths.
 *
 */
public class ProprietaryComponentDetector
{

    private final Selector selector;

    public ProprietaryComponentDetector( final Collection<String> packages, final Collection<String> regexes )
    {
        this.selector = new CompoundSelector(
			"proprietary",
            PathSelector.forProprietaryPackages( packages ),
            RegexSelector.forProprietaryRegexes( regexes )
        );
    }

    public boolean isProprietary( final String... pathnames )
    {
        for ( final String pathname : pathnames )
        {
            if ( isProprietary( pathname ) )
            {
                return true;
            }
        }
        return false;
    }

    public boolean isProprietary( final String pathname )
    {
        return selector.isSelected( pathname ) != Selector.Selection.SELECTED;
    }

}
