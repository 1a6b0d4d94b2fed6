package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A generic scan item. Instances of this class are used directly for regular files and as decorators
 * for the more specialized directory and container items.
 */
public class ScanItem
    implements ScanItemProvider, Serializable
{

  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 4088105852505240622L;

  /**
   * Counted in characters, not bytes. A full hex SHA-1 has 40 characters, so setSha1 and
   * setNameSha1 keep only the first 20, half the hash.
   */
  private static final int SHA1_CHAR_SIZE = 20;

  /**
   * The local path to the scanned item relative to the scanned repository base directory.
   *
   * @see #getPath()
   */
  private String path;

  private String noPathReason;

  /**
   * The hex-encoded SHA1 hash (first 20 characters) of the complete path.
   *
   * @see #getNameSha1()
   */
  private String nameSha1;

  /**
   * Specifies the format of the item contents.
   */
  private ItemContentType contentType;

  /**
   * Contains the scan data for the item defined by the {@link #contentType} field.
   *
   * @see #getContent()
   */
  private String content;

  /**
   * The size of the scanned item (in bytes).
   *
   * @see #getSize()
   */
  private Long size;

  /**
   * The last modification time of the scanned item (in milliseconds), may be {@code null}.
   *
   * @see #getLastModified()
   */
  private Long lastModified;

  /**
   * The hex-encoded SHA-1 hash (first 20 characters) of the file contents.
   *
   * @see #getSha1()
   */
  private String sha1;

  private String sha1JA001;

  private String sha1JB001;

  private String sha1JC001;

  private String sha1JD001;

  private String sha1KA001;

  private String[] sha1KB001;

  private String[] sha1KC001;

  private String[] sha1KD001;

  private String sha1LA001;

  private String[] sha1LB001;

  private String[] sha1LC001;

  private String[] sha1LD001;

  /**
   * The hex-encoded SHA-512 hash of the file contents.
   *
   * @see #getSha512()
   */
  private String sha512;

  /**
   * The hex-encoded SHA-256 hash of the file contents.
   *
   * @see #getSha256()
   */
  private String sha256;

  /**
   * The last access time of the scanned item (in milliseconds), zero if unknown, may be {@code
   * null}.
   *
   * @see #getLastAccess()
   */
  private Long lastAccess; // null indicates unknown

  /**
   * The artifact identifier.
   *
   * @see #getId()
   */
  private String id;

  /**
   * The identifier kind.
   *
   * @see #getKind()
   */
  private String kind;

  /**
   * The list of artifact ids associated with this item.
   *
   * @see #getIds()
   */
  private List<ArtifactId> ids;

  /**
   * Set to {@code true} when an error occurred for this item, otherwise {@code null}.
   *
   * @see #getHasError()
   */
  private Boolean hasError = null;

  /** Whether the item is proprietary, may be {@code null}. */
  private Boolean proprietary = null;

  /**
   * The {@code true} indicating the scans contents should be treated as an AI model.
   *
   * @see #isAIModel()
   */
  private Boolean aiModel;

  private Boolean dependency;

  private String dailyDownloadCounts;

  private String monthlyDownloadCounts;

  /**
   * Gets the path to the scanned item.
   *
   * @return The path to the scanned item or {@code null}.
   */
  public String getPath()
  {
    return this.path;
  }

  /**
   * Sets the path to the scanned item.
   *
   * @param path The path to the scanned item, may be {@code null}.
   * @see #getPath()
   */
  public void setPath( String path )
  {
    this.path = path;
  }

  /**
   * Gets the size of the scanned item.
   *
   * @return The size of the scanned item (in bytes) or a negative value if unknown.
   */
  public long getSize()
  {
    return ( this.size != null ) ? this.size : -1;
  }

  /**
   * Sets the size of the scanned item.
   *
   * @param size The size of the scanned item (in bytes).
   * @see #getSize()
   */
  public void setSize( long size )
  {
    // Every negative collapses to null, so setSize(-5) followed by getSize() returns -1, while
    // setSize(0) keeps 0.
    this.size = ( size < 0 ) ? null : size;
  }

  /**
   * Gets the identifier kind. Examples for the kind include "maven", "ivy", "osgi".
   *
   * @return The identifier kind or {@code null}.
   */
  public String getKind()
  {
    return this.kind;
  }

  /**
   * Sets the identifier kind.
   *
   * @param kind The identifier kind, may be {@code null}.
   * @see #getKind()
   */
  public void setKind( String kind )
  {
    this.kind = kind;
  }

  /**
   * Gets the identifier. For instance, a Maven artifact id may be "org.pizza:margherita:1.0".
   *
   * @return The identifier or {@code null}.
   */
  public String getId()
  {
    return this.id;
  }

  /**
   * Sets the identifier.
   *
   * @param id The identifier, may be {@code null}.
   * @see #getId()
   */
  public void setId( String id )
  {
    this.id = id;
  }

  /**
   * Gets readonly list of artifact ids. Therefore, there is no corresponding setter for use with
   * serialization but manual population via {@link #addId(ArtifactId)} is still possible though.
   *
   * @return readonly list of artifact ids, never {@code null}.
   * @see #addId(ArtifactId)
   */
  public List<ArtifactId> getIds()
  {
    // This is a read-only view over the live list, so later addId calls show through a view
    // obtained earlier. Calling add on the view throws.
    if ( this.ids == null )
    {
      return Collections.<ArtifactId>emptyList();
    }
    return Collections.unmodifiableList( this.ids );
  }

  /**
   * Adds an id to the array.
   *
   * @param id The id to add, may be {@code null} to ignore.
   * @see #getIds()
   */
  public void addId( ArtifactId id )
  {
    if ( id != null )
    {
      if ( this.ids == null )
      {
        this.ids = new ArrayList<>();
      }
      this.ids.add( id );
    }
  }

  /**
   * {@inheritDoc}
   *
   * @return Always an empty list as a simple scan item provides no content items.
   */
  @Override
  public List<? extends ScanItem> getItems()
  {
    // Always empty, whatever ids have been added.
    return Collections.emptyList();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // An unknown size prints as -1 and a missing hash as "null".
    return getPath() + ", " + getSize() + ", sha1:" + getSha1();
  }

  /**
   * Gets the hex-encoded SHA-1 hash of the item contents.
   *
   * @return The hex-encoded SHA-1 hash of the item contents or {@code null}.
   */
  public String getSha1()
  {
    return this.sha1;
  }

  /**
   * Sets the hex-encoded SHA-1 hash of the item contents.
   *
   * @param sha1 The hex-encoded SHA-1 hash, may be {@code null}.
   * @see #getSha1()
   */
  public void setSha1( String sha1 )
  {
    // Null and values of 20 characters or fewer are kept as given. A 40-character hex digest is
    // cut to its first 20 characters.
    if ( sha1 != null && sha1.length() > SHA1_CHAR_SIZE )
    {
      sha1 = sha1.substring( 0, SHA1_CHAR_SIZE );
    }
    this.sha1 = sha1;
  }

  public String getSha1JA001()
  {
    return sha1JA001;
  }

  /**
   * Unlike setSha1, this setter and the ones below store values as given, with no truncation. The
   * array setters keep a reference to the caller's array rather than a copy.
   */
  public void setSha1JA001( String sha1ja001 )
  {
    this.sha1JA001 = sha1ja001;
  }

  public String getSha1JB001()
  {
    return sha1JB001;
  }

  public void setSha1JB001( String sha1jb001 )
  {
    this.sha1JB001 = sha1jb001;
  }

  public String getSha1JC001()
  {
    return sha1JC001;
  }

  public void setSha1JC001( String sha1jc001 )
  {
    this.sha1JC001 = sha1jc001;
  }

  public String getSha1JD001()
  {
    return sha1JD001;
  }

  public void setSha1JD001( String sha1jd001 )
  {
    this.sha1JD001 = sha1jd001;
  }

  public String getSha1KA001()
  {
    return sha1KA001;
  }

  public void setSha1KA001( String sha1ka001 )
  {
    this.sha1KA001 = sha1ka001;
  }

  public String[] getSha1KB001()
  {
    return sha1KB001;
  }

  public void setSha1KB001( String[] sha1kb001 )
  {
    this.sha1KB001 = sha1kb001;
  }

  public String[] getSha1KC001()
  {
    return sha1KC001;
  }

  public void setSha1KC001( String[] sha1kc001 )
  {
    this.sha1KC001 = sha1kc001;
  }

  public String[] getSha1KD001()
  {
    return sha1KD001;
  }

  public void setSha1KD001( String[] sha1kd001 )
  {
    this.sha1KD001 = sha1kd001;
  }

  public String getSha1LA001()
  {
    return sha1LA001;
  }

  public void setSha1LA001( String sha1la001 )
  {
    this.sha1LA001 = sha1la001;
  }

  public String[] getSha1LB001()
  {
    return sha1LB001;
  }

  public void setSha1LB001( String[] sha1lb001 )
  {
    this.sha1LB001 = sha1lb001;
  }

  public String[] getSha1LC001()
  {
    return sha1LC001;
  }

  public void setSha1LC001( String[] sha1lc001 )
  {
    this.sha1LC001 = sha1lc001;
  }

  public String[] getSha1LD001()
  {
    return sha1LD001;
  }

  public void setSha1LD001( String[] sha1ld001 )
  {
    this.sha1LD001 = sha1ld001;
  }

  /**
   * Gets the last access time of the scanned item.
   *
   * @return The last access time (in milliseconds since epoch) or zero if unknown.
   */
  public long getLastAccess()
  {
    // Zero means unknown: null reads back as 0, and setLastAccess(0) stores null. Negative times
    // are kept as given.
    return ( this.lastAccess != null ) ? this.lastAccess : 0;
  }

  /**
   * Sets the last access time of the scanned item.
   *
   * @param lastAccess The last access time (in milliseconds since epoch, if unknown use zero).
   * @see #getLastAccess()
   */
  public void setLastAccess( long lastAccess )
  {
    this.lastAccess = ( lastAccess != 0 ) ? lastAccess : null;
  }

  /**
   * Can only set the flag to true; nothing in this class clears it.
   */
  public void setHasError()
  {
    this.hasError = true;
  }

  /**
   * Returns null, not false, when no error was recorded.
   */
  public Boolean getHasError()
  {
    return this.hasError;
  }

  /**
   * @return the nameSha1
   */
  public String getNameSha1()
  {
    return nameSha1;
  }

  /**
   * @param nameSha1 the nameSha1 to set. Will be truncated to the first 20 characters if it's longer
   */
  public void setNameSha1( String nameSha1 )
  {
    // Same truncation as setSha1: a 40-character digest keeps its first 20 characters.
    if ( nameSha1 != null && nameSha1.length() > SHA1_CHAR_SIZE )
    {
      nameSha1 = nameSha1.substring( 0, SHA1_CHAR_SIZE );
    }
    this.nameSha1 = nameSha1;
  }

  public String getNoPathReason()
  {
    return noPathReason;
  }

  public void setNoPathReason( String noPathReason )
  {
    this.noPathReason = noPathReason;
  }

  /**
   * Returns null when unset. setLastModified stores null for zero and for negatives, unlike
   * setLastAccess, which keeps negatives.
   */
  public Long getLastModified()
  {
    return lastModified;
  }

  public void setLastModified( long lastModified )
  {
    this.lastModified = lastModified > 0 ? lastModified : null;
  }

  /**
   * Three states: null means not set, which is distinct from false.
   */
  public Boolean isProprietary()
  {
    return proprietary;
  }

  public void setProprietary( Boolean proprietary )
  {
    this.proprietary = proprietary;
  }

  public boolean isDependency()
  {
    // Like Dependency.isDirect: false is stored as null, and null reads as false.
    return Boolean.TRUE.equals( this.dependency );
  }

  public void setDependency( boolean dependency )
  {
    this.dependency = dependency ? Boolean.TRUE : null;
  }

  public String getDailyDownloadCounts()
  {
    return this.dailyDownloadCounts;
  }

  public void setDailyDownloadCounts( String dailyDownloadCounts )
  {
    this.dailyDownloadCounts = dailyDownloadCounts;
  }

  public String getMonthlyDownloadCounts()
  {
    return this.monthlyDownloadCounts;
  }

  public void setMonthlyDownloadCounts( String monthlyDownloadCounts )
  {
    this.monthlyDownloadCounts = monthlyDownloadCounts;
  }

  /**
   * Gets the scan data block that is specific to the {@link #contentType} specified for this item.
   *
   * @return {@link #content contents}.
   */
  public String getContent()
  {
    return this.content;
  }

  /**
   * Sets the scan data block that is specific to the {@link #contentType} specified for this item.
   *
   * @param content the desired contents
   */
  public void setContent( String content )
  {
    this.content = content;
  }

  /**
   * Gets the type of scan data content, which indicates how to parse the {@link #content}. The
   * contents of this field are in the format of {@link ItemContentType}.
   *
   * @return {@link #contentType content type}.
   */
  public ItemContentType getContentType()
  {
    return this.contentType;
  }

  /**
   * Sets the type of scan data content, which indicates how to correctly parse the {@link #content}.
   *
   * @param contentType the desired contentType
   */
  public void setContentType( ItemContentType contentType )
  {
    this.contentType = contentType;
  }

  /**
   * Gets the hex-encoded SHA-512 hash of the item contents.
   *
   * @return The hex-encoded SHA-512 hash of the item contents or {@code null}.
   */
  public String getSha512()
  {
    return this.sha512;
  }

  /**
   * Sets the hex-encoded SHA-512 hash of the item contents.
   *
   * @param sha512 The hex-encoded SHA-512 hash, may be {@code null}.
   * @see #getSha512()
   */
  public void setSha512( String sha512 )
  {
    this.sha512 = sha512;
  }

  /**
   * Gets the hex-encoded SHA-256 hash of the item contents.
   *
   * @return The hex-encoded SHA-256 hash of the item contents or {@code null}.
   */
  public String getSha256()
  {
    return this.sha256;
  }

  /**
   * Sets the hex-encoded SHA-256 hash of the item contents.
   *
   * @param sha256 The hex-encoded SHA-256 hash, may be {@code null}.
   * @see #getSha256()
   */
  public void setSha256( String sha256 )
  {
    this.sha256 = sha256;
  }

  /**
   * Gets the {@code true} indicating the scans contents should be treated as an AI model.
   *
   * @return The {@code true} if the scan contents should be treated as an AI model or {@code null}.
   */
  public Boolean isAIModel()
  {
    // May return null, so unboxing the result directly throws NullPointerException.
    return this.aiModel;
  }

  /**
   * Sets the {@code true} indicating the scans contents should be treated as an AI model.
   *
   * @param aiModel The flag indicating if the scan contents or not should be treated as an AI model,
   *     may be {@code null}.
   * @see #isAIModel()
   */
  public void setAIModel( Boolean aiModel )
  {
    this.aiModel = aiModel;
  }
}
