package com.telralix.insight.ide.eclipse.internal;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * A project's association with a server application, as ConfigHelper keeps it in the project's
 * configuration file: the application id (null when the project is not associated) and the
 * dependency scopes scanned beside compile and runtime.
 */
public class ProjectConfigurationDTO
{
    public String applicationId;

    public Set<AdditionalScope> additionalScopes;

    public ProjectConfigurationDTO()
    {
        this( null, EnumSet.noneOf( AdditionalScope.class ) );
    }

    public ProjectConfigurationDTO( final String applicationId, final Set<AdditionalScope> additionalScopes )
    {
        this.applicationId = applicationId;
        this.additionalScopes = additionalScopes;
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( !( o instanceof ProjectConfigurationDTO ) )
        {
            return false;
        }
        final ProjectConfigurationDTO other = (ProjectConfigurationDTO) o;
        return Objects.equals( applicationId, other.applicationId )
            && Objects.equals( additionalScopes, other.additionalScopes );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( applicationId, additionalScopes );
    }
}
