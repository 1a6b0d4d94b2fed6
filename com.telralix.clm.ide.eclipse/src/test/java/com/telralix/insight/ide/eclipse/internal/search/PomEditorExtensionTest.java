/*
 * Builds a standalone extension registry and loads the bundle's plugin.xml from the classpath root
 * into it, under the bundle's name as contributor. The test then asks the registry for the
 * configuration elements of the pom-editor extension point. It expects exactly one, whose "class"
 * attribute creates an IPomEditorHelper.
 */
package com.telralix.insight.ide.eclipse.internal.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.telralix.clm.ide.eclipse.m2e.api.IPomEditorHelper;

import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.junit.jupiter.api.Test;

/**
 * Opening a located declaration: the helper DependencyOpenAndLinkWithEditorHelper asks for under the
 * extension point's full id is the one the bundle's plugin.xml contributes, read by Eclipse's own registry.
 */
class PomEditorExtensionTest
{
    @Test
    void pluginXmlContributesThePomEditorHelperToItsOwnPoint()
        throws Exception
    {
        // The same token is given to createRegistry and later to addContribution, which needs it
        // to accept the contribution.
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry( new RegistryStrategy( null, null ), token, null );
        try ( InputStream xml = getClass().getResourceAsStream( "/plugin.xml" ) )
        {
            // Not persisted; the contributor name is the bundle id, so the ids in plugin.xml are
            // read under that bundle.
            registry.addContribution( xml, ContributorFactorySimple.createContributor( "com.telralix.clm.ide.eclipse" ),
                                      false, "plugin.xml", null, token );
        }

        IConfigurationElement[] helpers =
            registry.getConfigurationElementsFor( "com.telralix.clm.ide.eclipse.maven.pomeditor" );

        assertEquals( 1, helpers.length );
        // createExecutableExtension instantiates the class named in the element's "class"
        // attribute, so the named class must exist and load.
        assertInstanceOf( IPomEditorHelper.class, helpers[0].createExecutableExtension( "class" ) );
    }
}
