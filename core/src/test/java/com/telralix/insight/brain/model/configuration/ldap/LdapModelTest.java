/*
 * Checks two derived LDAP values: the connection URL built from its parts, and a server name
 * normalized for comparison.
 */
package com.telralix.insight.brain.model.configuration.ldap;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LdapModelTest
{
  @Test
  void urlEscapesTheSearchBase() {
    final LdapConnection connection = new LdapConnection();
    connection.setProtocol(LdapProtocol.LDAPS);
    connection.setHostname("ldap.example.com");
    connection.setPort(636);
    connection.setSearchBase("ou=R&D Users?,dc=example,dc=com");

    // The space becomes %20 and ? becomes %3F, while &, = and commas stay as written.
    assertEquals("ldaps://ldap.example.com:636/ou=R&D%20Users%3F,dc=example,dc=com", connection.getUrl());
  }

  @Test
  void serverNameIsAlsoKeptLowercaseWithoutWhitespace() {
    final LdapServer server = new LdapServer("Corporate  LDAP\tEU");

    assertEquals("Corporate  LDAP\tEU", server.getName());
    // Both spaces and the tab are removed, not collapsed into one.
    assertEquals("corporateldapeu", server.getNameLowercaseNoWhitespace());
  }
}
