package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The properties a scan was taken with (targets, includes and excludes, proprietary packages,
 * archive suffixes, ...).
 */
public class ScanConfiguration
    implements Serializable
{
  private static final long serialVersionUID = -6624046434012871373L;

  private final Properties properties;

  public ScanConfiguration()
  {
    this( new Properties() );
  }

  public ScanConfiguration( Properties properties )
  {
    this.properties = properties;
  }

  public Properties getProperties()
  {
    return properties;
  }

  /**
   * A missing or blank value gives the default.
   */
  public String getString( String key, String defaultValue )
  {
    String value = properties.getProperty( key );
    return ( value == null || value.trim().isEmpty() ) ? defaultValue : value.trim();
  }

  public boolean getBoolean( String key, boolean defaultValue )
  {
    return Boolean.parseBoolean( getString( key, Boolean.toString( defaultValue ) ) );
  }

  /**
   * The value split at commas and white space, e.g. "a, b c" gives a, b and c.
   */
  public List<String> getList( String key )
  {
    List<String> values = new ArrayList<>();
    for ( String value : getString( key, "" ).split( "[,\\s]+" ) )
    {
      if ( !value.isEmpty() )
      {
        values.add( value );
      }
    }
    return values;
  }
}
