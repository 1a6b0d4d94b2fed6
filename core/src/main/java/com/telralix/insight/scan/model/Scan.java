package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The metadata and content of a repository scan.
 */
public class Scan
    implements ScanItemContainer, Serializable
{
  private static final long serialVersionUID = 9000345559488066082L;

  /**
   * The file format version, default is {@code 2.24}.
   *
   * @see #getVersion()
   */
  private String version = "2.24";

  /** @see #getRepository() */
  private Repository repository;

  /** @see #getSummary() */
  private ScanSummary summary;

  /** @see #getConfiguration() */
  private ScanConfiguration configuration;

  /** @see #getMetadata() */
  private ScanMetadata metadata;

  /** @see #hasThirdPartyScanContent() */
  private boolean hasThirdPartyScanContent;

  /** @see #getItems() */
  private List<ScanItem> items;

  /**
   * Gets the file format version.
   *
   * @return The file format version or {@code null}.
   */
  public String getVersion()
  {
    // Defaults to "2.24" on a new Scan. After setVersion(null) this returns null.
    return this.version;
  }

  /**
   * Sets the file format version.
   *
   * @param version The file format version, may be {@code null}.
   * @see #getVersion()
   */
  public void setVersion( String version )
  {
    this.version = version;
  }

  /**
   * Gets the repository that was scanned.
   *
   * @return The repository or {@code null}.
   */
  public Repository getRepository()
  {
    return this.repository;
  }

  /**
   * Sets the repository that was scanned.
   *
   * @param repository The repository, may be {@code null}.
   * @see #getRepository()
   */
  public void setRepository( Repository repository )
  {
    this.repository = repository;
  }

  /**
   * Gets the configuration for this scan.
   *
   * @return The configuration, never {@code null}.
   */
  public ScanConfiguration getConfiguration()
  {
    // Creates and stores a default on first read, so this getter changes state and never returns
    // null, even after setConfiguration(null).
    if ( this.configuration == null )
    {
      this.configuration = new ScanConfiguration();
    }
    return this.configuration;
  }

  /**
   * Sets the configuration for this scan.
   *
   * @param configuration The configuration, may be {@code null}.
   * @see #getConfiguration()
   */
  public void setConfiguration( ScanConfiguration configuration )
  {
    this.configuration = configuration;
  }

  /**
   * Gets the metrics summary for this scan.
   *
   * @return The summary, never {@code null}.
   */
  public ScanSummary getSummary()
  {
    // Same lazy default as getConfiguration: the effect of setSummary(null) only lasts until the
    // next read.
    if ( this.summary == null )
    {
      this.summary = new ScanSummary();
    }
    return this.summary;
  }

  /**
   * Sets the metrics summary for this scan.
   *
   * @param summary The metrics summary, may be {@code null}.
   * @see #getSummary()
   */
  public void setSummary( ScanSummary summary )
  {
    this.summary = summary;
  }

  /**
   * {@inheritDoc}
   *
   * @return The scanned items, never {@code null}.
   */
  @Override
  public List<ScanItem> getItems()
  {
    // Unlike configuration and summary, no list is stored here. The empty list is immutable, so
    // items must go through addItem. Once populated, the live list is returned.
    if ( this.items == null )
    {
      return Collections.<ScanItem>emptyList();
    }
    return this.items;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addItem( ScanItem item )
  {
    // Null is ignored, and the list is created on first add.
    if ( item != null )
    {
      if ( this.items == null )
      {
        this.items = new ArrayList<>();
      }
      this.items.add( item );
    }
  }

  /**
   * Gets the additional metadata for this scan.
   *
   * @return The metadata or {@code null}.
   */
  public ScanMetadata getMetadata()
  {
    // No default is created, so callers have to handle null.
    return this.metadata;
  }

  /**
   * Sets the additional metadata for this scan.
   *
   * @param metadata The metadata, may be {@code null}.
   * @see #getMetadata()
   */
  public void setMetadata( ScanMetadata metadata )
  {
    this.metadata = metadata;
  }

  /**
   * Indicates whether this scan was triggered from ThirdParty client.
   *
   * @return {@code true} ThirdParty scan result, {@code false} otherwise.
   */
  public boolean hasThirdPartyScanContent()
  {
    // This flag is set independently of ClientScanResult's scan type.
    return this.hasThirdPartyScanContent;
  }

  /**
   * Sets whether this scan was triggered from ThirdParty client.
   *
   * @param hasThirdPartyScanContent {@code true} if this scan was triggered from ThirdParty client,
   *     {@code false} otherwise.
   * @see #hasThirdPartyScanContent
   */
  public void setHasThirdPartyScanContent( boolean hasThirdPartyScanContent )
  {
    this.hasThirdPartyScanContent = hasThirdPartyScanContent;
  }
}
