package com.telralix.insight.brain.model.configuration.ldap;

public enum LdapProtocol
{
  LDAP( "ldap" ), LDAPS( "ldaps" );

  /**
   * The protocol to be used for communication with the LDAP server.
   */
  private String protocol;

  private LdapProtocol( String protocol )
  {
    this.protocol = protocol;
  }

  /**
   * Returns the protocol to be used for communication with the LDAP server.
   * 
   * @return The protocol to be used for communication with the LDAP server.
   */
  public String getProtocol()
  {
    return protocol;
  }
}
