/*
 * Pairs an application id and a possibly null name with the projects assigned to it. It sorts
 * associations for display and builds their list label.
 */
package com.telralix.insight.ide.eclipse.internal.ui.elements;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class ProjectAssociation implements Comparable<ProjectAssociation>{
    private String appId;

    private String appName;

    private Set<IProject> assignedProjects;

    public ProjectAssociation(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
        this.assignedProjects = new HashSet<IProject>();
    }

    public int compareTo(ProjectAssociation o) {
        // Sorts associations with projects before those without, then by name ignoring case, with
        // a null name before any real name. So "beta" with one project comes before "Alpha" with
        // none.
        if (assignedProjects.isEmpty() != o.assignedProjects.isEmpty()) {
            return assignedProjects.isEmpty() ? 1 : -1;
        } else if (appName != null && o.appName != null ) {
            return appName.compareToIgnoreCase(o.getAppName());
        } else
            return appName == null ?
                    ( o.appName == null ? 0 : -1)
                    : 1;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public Set<IProject> getAssignedProjects() {
        // Returns the live set, so callers assign and unassign projects by changing it directly.
        return assignedProjects;
    }

    public void setApplicationName(String appName) {
        this.appName = appName;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder( 128 );

        if ( appName == null )
        {
            buffer.append( appId );
        }
        else
        {
            buffer.append( appName );
        }

        if ( !assignedProjects.isEmpty() )
        {
            buffer.append( " (" ).append( assignedProjects.size() );
            buffer.append( assignedProjects.size() == 1 ? " project" : " projects" ).append( " assigned)" );
        }

        // A null name shows the id and gets a " [Removed]" suffix, for example "app1 (2 projects
        // assigned) [Removed]".
        if ( appName == null )
        {
            buffer.append( " [Removed]");
        }

        return buffer.toString();
    }
}
