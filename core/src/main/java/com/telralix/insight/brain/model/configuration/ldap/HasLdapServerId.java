package com.telralix.insight.brain.model.configuration.ldap;

/**
 * Belongs to one LDAP server configuration.
 */
public interface HasLdapServerId
{
  String getServerId();

  void setServerId(String serverId);
}
