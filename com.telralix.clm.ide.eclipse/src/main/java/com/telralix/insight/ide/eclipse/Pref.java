/*
 * Reads the view's project-filter preferences through Activator's instance-scope helpers,
 * returning SHOW_ALL when no filter mode is stored and null when no project or working set has
 * been selected.
 */
package com.telralix.insight.ide.eclipse;

@SuppressWarnings({"nls"})
public class Pref
{
    public static String getShowProjects()
    {
        return Activator.getStringPreference( IDependencyConstants.PROP_SHOW_PROJECTS, IDependencyConstants.SHOW_ALL );
    }

    public static String getProjectSelection()
    {
        return Activator.getStringPreference( IDependencyConstants.PROP_PRJ_SELECTION, null );
    }
    
    public static String getWorkingSetSelection()
    {
        return Activator.getStringPreference( IDependencyConstants.PROP_WORKSET_SELECTION, null );
    }
}
