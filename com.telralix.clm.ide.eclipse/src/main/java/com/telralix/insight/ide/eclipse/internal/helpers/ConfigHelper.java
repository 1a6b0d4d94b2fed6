/*
 * Reads and writes a per-project Properties file stored in the project's folder on disk, holding
 * an application id and a comma-separated list of additional scopes. getProjectConfiguration loads
 * the file and maps it into a ProjectConfigurationDTO; a missing file yields empty properties.
 * setProjectConfiguration first reloads the current file so unrelated keys survive. It then sets
 * or removes the two keys, saves, and refreshes the workspace resource so Eclipse notices the
 * change on disk. Load, save and refresh failures are reported through StatusManager instead of
 * being thrown.
 */
package com.telralix.insight.ide.eclipse.internal.helpers;

import com.telralix.insight.ide.eclipse.internal.AdditionalScope;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ProjectConfigurationDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

import org.codehaus.plexus.util.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Helper for the Sonatype project configuration file.
 */
public class ConfigHelper
{

    /**
     * Resolved against the project's filesystem location, directly in its root folder.
     */
    public static final String FILENAME = ".sonatype";
    
    private static final String KEY_APP_ID = "application.id";
    private static final String KEY_ADDITIONAL_SCOPES = "additionalScopes";

    private ConfigHelper()
    {
        super();
    }

    /**
     * Never returns null. A missing or unreadable file gives a configuration with a null
     * application id and an empty scope set.
     */
    public static ProjectConfigurationDTO getProjectConfiguration(final IProject project)
    {
        File file = getConfigFile(project);
        Properties props = load(file);

        ProjectConfigurationDTO configuration = new ProjectConfigurationDTO();
        // Null when the key is absent, which ClasspathHelper treats as a project with no
        // association.
        configuration.applicationId = getApplicationId(props);
        configuration.additionalScopes = getAdditionalScopes(props, project);

        return configuration;
    }

    public static void setProjectConfiguration(final IProject project, final ProjectConfigurationDTO configuration)
    {
        File file = getConfigFile(project);
        Properties props = load(file);

        setApplicationId(props, configuration.applicationId);
        setAdditionalScopes(props, configuration.additionalScopes);

        save(file, props);
        refresh(project, file.getName());
    }

    private static String getApplicationId(final Properties props)
    {
        return props.getProperty(KEY_APP_ID);
    }

    /**
     * A null or empty id removes the key, so an empty value is never written to the file.
     */
    private static void setApplicationId(final Properties props, final String appId)
    {
        if (appId != null && !appId.isEmpty())
        {
            props.setProperty(KEY_APP_ID, appId);
        }
        else
        {
            props.remove(KEY_APP_ID);
        }
    }

    /**
     * Always returns a mutable EnumSet, which is empty when the key is missing or blank. A value
     * such as "X, Y" splits into "X" and " Y", and each part is trimmed before parsing.
     */
    private static Set<AdditionalScope> getAdditionalScopes(final Properties props, final IProject project)
    {
        String scopesString = props.getProperty(KEY_ADDITIONAL_SCOPES);
        Set<AdditionalScope> result = EnumSet.noneOf(AdditionalScope.class);
        if (!StringUtils.isBlank(scopesString))
        {
            String[] scopes = scopesString.split(",");
            result = EnumSet.noneOf(AdditionalScope.class);
            for (String scope : scopes)
            {
                try
                {
                    result.add(AdditionalScope.fromString(scope.trim()));
                }
                catch (Exception e)
                {
                    String errorMessage =
                        NLS.bind(Messages.ProjectAssociationDialog_errorParsingAdditionalScopes, scope,
                                 project.getName());
                    StatusManager.getManager().handle(
                        new Status(Status.ERROR, "com.telralix.clm.ide.eclipse", errorMessage, e));
                }
            }
        }
        return result;
    }

    /**
     * Writes each scope's toString() joined by commas without spaces, so two scopes become "A,B".
     * Reading back relies on AdditionalScope.fromString accepting the same text.
     */
    private static void setAdditionalScopes(final Properties props, final Set<AdditionalScope> scopes)
    {
        if (scopes != null && !scopes.isEmpty())
        {
            StringBuilder scopesString = new StringBuilder();
            String delimiter = "";
            for (AdditionalScope scope : scopes)
            {
                scopesString.append(delimiter).append(scope.toString());
                delimiter = ",";
            }
            props.setProperty(KEY_ADDITIONAL_SCOPES, scopesString.toString());
        }
        else
        {
            props.remove(KEY_ADDITIONAL_SCOPES);
        }
    }

    private static File getConfigFile(final IProject project)
    {
        return new File(project.getLocation().toFile(), FILENAME);
    }

    /**
     * Returns empty properties when the file does not exist or cannot be read, so callers never
     * have to handle a null.
     */
    private static Properties load(final File file)
    {
        Properties props = new Properties();
        try
        {
            if (file.exists())
            {
                try (FileInputStream fis = new FileInputStream(file))
                {
                    props.load(fis);
                }
            }
        }
        catch (Exception e)
        {
            Status status =
                new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", "Failed to load configuration from "
                    + file, e);
            StatusManager.getManager().handle(status);
        }
        return props;
    }

    private static void save(final File file, final Properties props)
    {
        try
        {
            // When both keys have been removed and nothing else is left, the file is deleted
            // rather than written out empty; the result of delete is not checked.
            if (props.isEmpty())
            {
                file.delete();
            }
            else
            {
                // Overwrites the whole file; because the properties were loaded first, keys this
                // class does not manage are kept.
                try (FileOutputStream fos = new FileOutputStream(file))
                {
                    props.store(fos, "Sonatype CLM");
                }
            }
        }
        catch (Exception e)
        {
            Status status =
                new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", "Failed to save configuration to "
                    + file, e);
            StatusManager.getManager().handle(status);
        }
    }

    /**
     * A refresh at DEPTH_ZERO touches only this one resource, which is enough for the workspace to
     * see the file being created, changed or deleted. A failure is only a warning because the disk
     * write has already happened.
     */
    private static void refresh(final IProject project, final String filename)
    {
        IFile file = project.getFile(filename);
        try
        {
            file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
        }
        catch (Exception e)
        {
            Status status =
                new Status(IStatus.WARNING, "com.telralix.clm.ide.eclipse", "Failed to refresh file "
                    + file.getFullPath(), e);
            StatusManager.getManager().handle(status);
        }

    }
}
