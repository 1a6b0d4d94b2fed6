package com.telralix.insight.brain.model.configuration.ldap;

public enum LdapAuthenticationMethod
{
  /**
   * Persisted by constant name, so renaming a constant orphans stored rows; getMethod returns the
   * parenthesized string instead.
   */
  NONE( "none" ), SIMPLE( "simple" ), DIGESTMD5( "DIGEST-MD5" ), CRAMMD5( "CRAM-MD5" );

  /**
   * The method of how to authenticate to the LDAP server.
   */
  private String method;

  LdapAuthenticationMethod( String method )
  {
    this.method = method;
  }

  /**
   * Returns the method of how to authenticate to the LDAP server.
   * 
   * @return The method of how to authenticate to the LDAP server.
   */
  public String getMethod()
  {
    return method;
  }
}
