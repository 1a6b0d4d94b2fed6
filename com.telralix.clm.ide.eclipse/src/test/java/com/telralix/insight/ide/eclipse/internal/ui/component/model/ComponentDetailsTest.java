/*
 * Starts an IqServer on a free port and connects one InsightClient to it for the whole class. Each
 * test loads component details or version history through that client and passes the result
 * through ComponentDetailsMapper's static getters, the same values the editor and the version
 * table show. The version-history test first adds components and an evaluation rule to the
 * server's data. That data belongs to the shared server, so the added entries remain for the rest
 * of the class.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo;
import com.telralix.clm.dto.model.remediation.RemediationChangeOption;
import com.telralix.insight.ide.eclipse.internal.EclipseHost;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClient;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.IqServer;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A component's details and version history loaded from the policy-server stand-in and mapped to
 * what the details editor and the version table show (the UI models themselves carry the
 * workbench's images, so they are followed here up to the mapper).
 */
class ComponentDetailsTest
{
    static IqServer server;

    static InsightClient client;

    @BeforeAll
    static void start()
        throws IOException
    {
        server = IqServer.start( 0 );
        // connect returns the client that all tests use.
        client = EclipseHost.connect( server.url(), "admin", "admin123" );
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    @Test
    void detailsOfAVulnerableComponentAreMappedForTheEditor()
        throws Exception
    {
        // These coordinates are never registered here, so the test expects the server to hold them
        // from startup.
        ComponentIdentifier log4j =
            ComponentIdentifier.createMavenCoordinates( "org.apache.logging.log4j", "log4j-core", "2.14.1", "", "jar" );

        NamedComponentDetails details = client.getComponentDetails( "sample-app", log4j, null, null, false );

        assertEquals( "org.apache.logging.log4j", ComponentDetailsMapper.getGroup( details ) );
        assertEquals( "log4j-core", ComponentDetailsMapper.getArtifact( details ) );
        assertEquals( "2.14.1", ComponentDetailsMapper.getVersion( details ) );
        assertEquals( 1, ComponentDetailsMapper.getPolicyCount( details ) );
        // The highest threat is the int 9, and the CVSS score comes back as the string "10.0", not
        // as a number.
        assertEquals( 9, ComponentDetailsMapper.getHighestPolicyThreatNumber( details ) );
        assertEquals( 1, ComponentDetailsMapper.getSecurityIssuesCount( details ) );
        assertEquals( "10.0", ComponentDetailsMapper.getHighestCvssScore( details ) );
        assertTrue( ComponentDetailsMapper.getDeclaredLicenses( details ).contains( "Apache" ) );
        assertEquals( "Security-High", details.getPolicyAlerts().get( 0 ).getTrigger().getPolicyName() );
        assertEquals( "CVE-2021-44228", ComponentDetailsMapper.getVulnerabilityName( details.getSecurityVulnerabilities().get( 0 ) ) );
    }

    @Test
    void componentTheServerDoesNotKnowIsUnknown()
        throws Exception
    {
        // Coordinates the server doesn't hold, so the details are marked unknown and carry no
        // policy alerts.
        ComponentIdentifier mine = ComponentIdentifier.createMavenCoordinates( "org.example", "mine", "1.0", "", "jar" );

        NamedComponentDetails details = client.getComponentDetails( "sample-app", mine, null, "0123", false );

        assertTrue( ComponentDetailsMapper.isUnknown( details ) );
        assertEquals( 0, ComponentDetailsMapper.getPolicyCount( details ) );
    }

    @Test
    void versionHistoryOffersTheNextVersionWithoutViolations()
        throws Exception
    {
        // Three versions of org.example:lib, each with its own hash.
        component( "1.0" );
        component( "1.1" );
        component( "2.0" );
        ObjectNode rule = server.data().add( "evaluationRules", IqData.MAPPER.createObjectNode() );
        // The dots are escaped, so the pattern matches only org.example:lib:1.0, and only that
        // version fails with threat 7.
        rule.put( "policyName", "Outdated" ).put( "componentPattern", "org\\.example:lib:1\\.0" ).put( "action", "fail" )
            .put( "threatLevel", 7 );
        ComponentIdentifier inUse = ComponentIdentifier.createMavenCoordinates( "org.example", "lib", "1.0", "", "jar" );

        ComponentVersionInfo versions = client.getComponentVersionInfo( "sample-app", inUse );

        // The versions are sorted before the comparison because the test does not rely on the
        // order the server returns them in.
        assertEquals( List.of( "1.0", "1.1", "2.0" ),
                      versions.getAllVersions().stream().map( ComponentDetailsMapper::getVersion ).sorted()
                              .collect( Collectors.toList() ) );
        assertEquals( 1, ComponentDetailsMapper.getPolicyCount( versions.getAllVersions().stream()
            .filter( v -> "1.0".equals( ComponentDetailsMapper.getVersion( v ) ) ).findFirst().get() ) );
        // Since only 1.0 violates the rule, the first version change offered is 1.1, as the next
        // version without violations.
        RemediationChangeOption option = versions.getRemediation().getVersionChanges().get( 0 );
        assertEquals( RemediationTypeModel.NEXT_NO_VIOLATIONS, RemediationTypeModel.get( option.getType() ) );
        // The version is read by key from the identifier's coordinate map.
        assertEquals( "1.1", option.getData().getComponent().getComponentIdentifier().get( "version" ) );
    }

    private static void component( final String version )
    {
        ObjectNode component = IqData.MAPPER.createObjectNode();
        // The version's dots are removed, so "1.1" adds "11" to the fixed prefix, keeping each
        // version's hash distinct.
        component.put( "hash", "00000000000000000" + version.replace( ".", "" ) );
        ObjectNode identifier = component.putObject( "componentIdentifier" );
        identifier.put( "format", "maven" );
        identifier.putObject( "coordinates" ).put( "groupId", "org.example" ).put( "artifactId", "lib" )
                  .put( "version", version ).put( "classifier", "" ).put( "extension", "jar" );
        // Every added version declares the MIT licence.
        component.putArray( "declaredLicenses" ).add( "MIT" );
        server.data().add( "components", component );
    }
}
