/*
 * Walks the raw classpath of open Java projects whose project configuration has an application id,
 * handing each library entry, and each entry inside a non-system classpath container, to a
 * caller-supplied visitor. visitWorkspaceClasspath gives every project in the scope one unit of
 * progress and delegates to visitClasspath. visitClasspath loads the configuration through
 * ConfigHelper and splits its progress across the raw entries. Cancellation is polled on the
 * caller's monitor between steps and returns CANCEL_STATUS. A CoreException is shown through
 * StatusManager and also returned as an error status.
 */
package com.telralix.insight.ide.eclipse.internal.helpers;

import com.telralix.insight.ide.eclipse.internal.ProjectConfigurationDTO;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.statushandlers.StatusManager;

public class ClasspathHelper
{
    /**
     * The container argument is null for direct library entries and is the enclosing container for
     * entries expanded from one. rootProject is the project whose classpath was being walked.
     */
    public static interface IClasspathEntryVisitor
    {
        void visit(IClasspathEntry entry, IProject rootProject, IClasspathContainer container,
                   ProjectConfigurationDTO projectConfig, IProgressMonitor monitor);
    }

    /**
     * scope must not be null. Projects that are closed, not Java, or have no application id simply
     * consume their progress unit without visiting anything.
     */
    public static IStatus visitWorkspaceClasspath(final IProject[] scope,
                                                  final IClasspathEntryVisitor visitor,
                                                  final IProgressMonitor monitor)
    {
        SubMonitor mon = SubMonitor.convert(monitor, scope.length);
        try
        {
            for (IProject project : scope)
            {
                // Checked before each project, so a cancel takes effect between projects; visits
                // already made are not undone.
                if (monitor.isCanceled())
                {
                    return Status.CANCEL_STATUS;
                }
                visitClasspath(project, visitor, mon.newChild(1));
            }

            return Status.OK_STATUS;
        }
        finally
        {
            mon.done();
        }
    }

    public static IStatus visitClasspath(final IProject project, final IClasspathEntryVisitor visitor,
                                         final IProgressMonitor monitor)
    {
        // 100 units are allotted here and 99 go to the entry loop; the last unit is only consumed
        // by done() in the finally block.
        SubMonitor mon = SubMonitor.convert(monitor, 100);
        try
        {
            if (project.isOpen() && project.hasNature(JavaCore.NATURE_ID))
            {
                ProjectConfigurationDTO projectConfiguration = ConfigHelper.getProjectConfiguration(project);
                // A null application id counts as "not associated", so the project is skipped and
                // OK_STATUS is returned.
                if (projectConfiguration.applicationId != null)
                {
                    IJavaProject javaProject = JavaCore.create(project);
                    IClasspathEntry[] rawEntries = javaProject.getRawClasspath();
                    // The 99 units are spread over the raw entries: with 3 entries each gets 33
                    // units, and with 0 entries the loop does nothing.
                    SubMonitor monLoop = mon.newChild(99).setWorkRemaining(rawEntries.length);
                    for (IClasspathEntry entry : rawEntries)
                    {
                        SubMonitor monEntry = monLoop.newChild(1);
                        // Only container and library entries are handled; source, project and
                        // variable entries are passed over without a visit.
                        if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
                        {
                            // handle indirections through class path containers
                            IClasspathContainer container = JavaCore.getClasspathContainer(entry.getPath(), javaProject);
                            if (container != null)
                            {
                                // skip system and default system containers
                                int kind = container.getKind();
                                // Only containers of a kind below K_SYSTEM are expanded, so
                                // JRE-style system containers never reach the visitor.
                                if (kind < IClasspathContainer.K_SYSTEM)
                                {
                                    IClasspathEntry[] containerEntries = container.getClasspathEntries();
                                    // The per-entry share is split again, one unit per dependency
                                    // inside the container.
                                    monEntry.setWorkRemaining(containerEntries.length);
                                    for (IClasspathEntry dependency : containerEntries)
                                    {
                                        visitor.visit(dependency, project, container, projectConfiguration,
                                                      monEntry.newChild(1));
                                        // Polled after every dependency, so a large container can
                                        // be abandoned part-way through.
                                        if (monitor.isCanceled())
                                        {
                                            return Status.CANCEL_STATUS;
                                        }
                                    }
                                }
                            }
                        }
                        else if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
                        {
                            // A direct library entry receives the whole per-entry monitor and a
                            // null container.
                            visitor.visit(entry, project, null, projectConfiguration, monEntry);
                        }

                        if (monitor.isCanceled())
                        {
                            return Status.CANCEL_STATUS;
                        }
                    }
                }
            }
        }
        catch (final CoreException e)
        {
            // The error is both shown to the user and returned, so the caller also sees the
            // failure.
            StatusManager.getManager().handle(e, "com.telralix.clm.ide.eclipse");
            return new Status(Status.ERROR, "com.telralix.clm.ide.eclipse", e.getMessage(), e);
        }
        finally
        {
            // In finally so the monitor is completed on the OK, cancel and error paths alike.
            mon.done();
        }
        return Status.OK_STATUS;
    }

}
