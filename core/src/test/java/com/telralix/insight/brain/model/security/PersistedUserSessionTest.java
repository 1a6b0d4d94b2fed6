/*
 * Round-trips Shiro sessions through PersistedUserSession's JSON form and checks what survives.
 * That covers core session fields, principals per realm, a SAML session with its principal
 * attributes, and the current SAML action. It also checks that changing the id rewrites the stored
 * JSON, and that an unrecognized action name makes reading fail.
 */
package com.telralix.insight.brain.model.security;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.SimpleSession;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.junit.jupiter.api.Test;
import org.keycloak.adapters.saml.SamlPrincipal;
import org.keycloak.adapters.saml.SamlSession;
import org.keycloak.adapters.saml.SamlSessionStore;
import org.keycloak.common.util.MultivaluedHashMap;
import org.keycloak.dom.saml.v2.assertion.AssertionType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PersistedUserSessionTest
{
  @Test
  void sessionWithSamlPrincipalSurvivesTheJsonColumn() throws Exception {
    final SimpleSession session = new SimpleSession("127.0.0.1");
    session.setId("session-1");
    // A non-default timeout, plus the start timestamp set at construction, gives the restore
    // values to compare beyond the defaults.
    session.setTimeout(1_800_000L);
    final SimplePrincipalCollection principals = new SimplePrincipalCollection();
    // The same user name under two realms, so restoring must keep each principal tied to its own
    // realm rather than merge them.
    principals.add(new UserPrincipal("alice", "saml"), "saml");
    principals.add(new UserPrincipal("alice", "internal"), "internal");
    session.setAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY, principals);

    final MultivaluedHashMap<String, String> attributes = new MultivaluedHashMap<>();
    attributes.add("groups", "developers");
    attributes.add("groups", "admins");
    // A UTC calendar at a fixed millisecond count gives an exact value to compare after the round
    // trip.
    final GregorianCalendar notOnOrAfter = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    notOnOrAfter.setTime(new Date(1_700_000_000_000L));
    final XMLGregorianCalendar sessionNotOnOrAfter = DatatypeFactory.newInstance().newXMLGregorianCalendar(notOnOrAfter);
    // The assertion passed here is dropped on write, so only the principal's name and attributes
    // are checked afterwards.
    final SamlPrincipal samlPrincipal = new SamlPrincipal(new AssertionType("assertion-1", sessionNotOnOrAfter), "alice", "alice",
        "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified", attributes, new MultivaluedHashMap<>());
    session.setAttribute(SamlSession.class.getName(),
        new SamlSession(samlPrincipal, Set.of("developer"), "index-7", sessionNotOnOrAfter));
    // Stored as the enum constant; it must come back as that constant, not as its name string.
    session.setAttribute("SAML_CURRENT_ACTION", SamlSessionStore.CurrentAction.LOGGING_IN);

    final PersistedUserSession persisted = new PersistedUserSession(session);
    assertEquals("session-1", persisted.getId());

    final SimpleSession restored = persisted.getSession();
    assertEquals("session-1", restored.getId());
    assertEquals("127.0.0.1", restored.getHost());
    assertEquals(1_800_000L, restored.getTimeout());
    assertEquals(session.getStartTimestamp(), restored.getStartTimestamp());

    final PrincipalCollection restoredPrincipals =
        (PrincipalCollection) restored.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);
    assertEquals(Set.of("saml", "internal"), restoredPrincipals.getRealmNames());
    // fromRealm returns only the principal added under saml, copied into a list for comparison.
    assertEquals(List.of(new UserPrincipal("alice", "saml")), List.copyOf(restoredPrincipals.fromRealm("saml")));

    final SamlSession samlSession = (SamlSession) restored.getAttribute(SamlSession.class.getName());
    assertEquals("alice", samlSession.getPrincipal().getName());
    // A multi-valued attribute keeps both values in insertion order.
    assertEquals(List.of("developers", "admins"), samlSession.getPrincipal().getAttributes("groups"));
    assertNull(samlSession.getPrincipal().getAssertion(), "the assertion is not written");
    assertEquals(Set.of("developer"), samlSession.getRoles());
    assertEquals("index-7", samlSession.getSessionIndex());
    // The not-on-or-after time comes back to the exact millisecond it was built from.
    assertEquals(1_700_000_000_000L, samlSession.getSessionNotOnOrAfter().toGregorianCalendar().getTimeInMillis());
    assertEquals(SamlSessionStore.CurrentAction.LOGGING_IN, restored.getAttribute("SAML_CURRENT_ACTION"));
  }

  @Test
  void newIdIsWrittenIntoTheStoredSession() {
    final SimpleSession session = new SimpleSession();
    session.setId("old");
    final PersistedUserSession persisted = new PersistedUserSession(session);

    // setId must change the id inside the serialized session as well, not only what getId returns.
    persisted.setId("new");

    assertEquals("new", persisted.getId());
    assertEquals("new", PersistedUserSession.simpleSessionFromJson(persisted.getSessionJson()).getId());
  }

  @Test
  void unknownSamlActionIsAnUnknownSession() {
    final SimpleSession session = new SimpleSession();
    session.setId("s");
    // The action is a plain string naming no constant, and it is serialized as is. Reading it back
    // throws UnknownSessionException rather than returning a session.
    session.setAttribute("SAML_CURRENT_ACTION", "NOT_AN_ACTION");
    final String json = PersistedUserSession.simpleSessionToJson(session);

    assertThrows(UnknownSessionException.class, () -> PersistedUserSession.simpleSessionFromJson(json));
  }
}
