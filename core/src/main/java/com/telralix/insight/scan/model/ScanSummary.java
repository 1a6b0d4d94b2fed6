/*
 * A mutable, serializable record of one scan's metrics. The start and end times are not passed in:
 * they are stamped from the system clock in milliseconds when their setters are called. The
 * counters are plain values set from outside, and the client information is kept in insertion
 * order.
 */
package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The metrics of a scan: times, counts of what was read, errors, and the client that took it.
 */
public class ScanSummary
    implements Serializable
{
  private static final long serialVersionUID = 5127463920334911807L;

  private long startTime;

  private long endTime;

  private int archives;

  private int directories;

  private int files;

  private int classFiles;

  private int errorCount;

  /**
   * Insertion-ordered, so putting an existing key again keeps its first position.
   */
  private final Map<String, String> clientInfo = new LinkedHashMap<>();

  public void setStartTime()
  {
    // Stores wall-clock milliseconds since the epoch at the moment of the call.
    this.startTime = System.currentTimeMillis();
  }

  public void setEndTime()
  {
    this.endTime = System.currentTimeMillis();
  }

  public int getArchives()
  {
    return archives;
  }

  public void setArchives( int archives )
  {
    this.archives = archives;
  }

  public int getDirectories()
  {
    return directories;
  }

  public void setDirectories( int directories )
  {
    this.directories = directories;
  }

  public int getFiles()
  {
    return files;
  }

  public void setFiles( int files )
  {
    this.files = files;
  }

  public int getClassFiles()
  {
    return classFiles;
  }

  public void setClassFiles( int classFiles )
  {
    this.classFiles = classFiles;
  }

  public int getErrorCount()
  {
    return errorCount;
  }

  public void setErrorCount( int errorCount )
  {
    this.errorCount = errorCount;
  }

  /**
   * A null value removes the key.
   */
  public void putClientInfo( String key, String value )
  {
    // Removing the key on null keeps null values out of the map.
    if ( value == null )
    {
      clientInfo.remove( key );
    }
    else
    {
      clientInfo.put( key, value );
    }
  }

  public Map<String, String> getClientInfo()
  {
    // Returns the live map, so changes made through it change the summary.
    return clientInfo;
  }
}
