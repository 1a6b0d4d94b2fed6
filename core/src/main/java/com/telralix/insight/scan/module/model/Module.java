package com.telralix.insight.scan.module.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Model of a build unit.
 */
public class Module
    implements Serializable
{
  private static final long serialVersionUID = 7150534295949385638L;

  /**
   * Builder information key: Name of the tool that created this module descriptor.
   */
  public static final String BI_CLM_TOOL = "clm.tool";

  /**
   * Builder information key: Version of the tool that created this module descriptor.
   */
  public static final String BI_CLM_VERSION = "clm.version";

  /**
   * Default for newly constructed modules. It is written as an attribute of the module element.
   */
  private String formatVersion = "1.0";

  private String parentId;

  private String id;

  private String idKind;

  private String pathname;

  /**
   * Kept as Properties so the registered properties converter controls its XML form. Entries are
   * String to String.
   */
  private Properties builderInfo;

  private List<Artifact> consumedArtifacts;

  private List<Artifact> producedArtifacts;

  private List<Dependency> dependencies;

  /**
   * Constructor.
   */
  public Module() {
    // empty
  }

  /**
   * Return the format version.
   * @return format version.
   */
  public String getFormatVersion() {
    return formatVersion;
  }

  /**
   * Sets the format version.
   * @param formatVersion the formatVersion.
   * @return this instance.
   */
  Module setFormatVersion(final String formatVersion) {
    // Package-private: outside this package the format version can only be read.
    this.formatVersion = formatVersion;
    return this;
  }

  /**
   * Return the module id.
   * @return module id.
   */
  public String getId() {
    return id;
  }

  /**
   * Sets the module id.
   * @param id the module id.
   * @return this instance.
   */
  public Module setId(final String id) {
    this.id = id;
    return this;
  }

  /**
   * Return the parent module id.
   * @return parent module id.
   */
  public String getParentId() {
    return parentId;
  }

  /**
   * Sets the parent module id.  Null if no parent id.
   * @param parentId the parent module id.
   * @return this instance.
   */
  public Module setParentId(final String parentId) {
    this.parentId = parentId;
    return this;
  }

  /**
   * Return the module id kind.  Module id kind describes the "id" format scheme for this module.
   * @return kind of the module id.
   */
  public String getIdKind() {
    return idKind;
  }

  /**
   * Sets the format of "id" for the module.
   * @param idKind kind of the module id.
   * @return this instance.
   */
  public Module setIdKind(final String idKind) {
    this.idKind = idKind;
    return this;
  }

  /**
   * Return the module pathname.
   * @return module pathname.
   */
  public String getPathname() {
    return pathname;
  }

  /**
   * Sets the module pathname.
   * @param pathname the module pathname.
   * @return this instance.
   */
  public Module setPathname(final String pathname) {
    this.pathname = pathname;
    return this;
  }

  /**
   * Sets the module pathname.
   * @param pathname the module pathname file.
   * @return this instance.
   */
  public Module setPathname(final File pathname) {
    // A null File stays null. Otherwise the stored pathname is absolute, resolved against the
    // current working directory.
    return setPathname(pathname != null ? pathname.getAbsolutePath() : null);
  }

  /**
   * Return the consumed artifacts.
   * @return consumed artifacts.
   */
  public List<Artifact> getConsumedArtifacts() {
    // When unset, this returns a shared immutable empty list. Adding to it throws, so use
    // addConsumedArtifact.
    return consumedArtifacts != null ? consumedArtifacts : Collections.<Artifact>emptyList();
  }

  /**
   * Sets the consumed artifacts.
   * @param consumedArtifacts the consumed artifacts.
   * @return this instance.
   */
  public Module setConsumedArtifacts(final List<Artifact> consumedArtifacts) {
    this.consumedArtifacts = consumedArtifacts;
    return this;
  }

  /**
   * Adds a consumed artifact.
   * @param consumedArtifact the consumed artifact to add.
   * @return this instance.
   */
  public Module addConsumedArtifact(final Artifact consumedArtifact) {
    // Null artifacts are silently ignored. The list is created on first add.
    if (consumedArtifact != null) {
      if (consumedArtifacts == null) {
        consumedArtifacts = new ArrayList<>();
      }
      consumedArtifacts.add(consumedArtifact);
    }
    return this;
  }

  /**
   * Return the produced artifacts.
   * @return produced artifacts.
   */
  public List<Artifact> getProducedArtifacts() {
    // When unset, this returns a shared immutable empty list. Adding to it throws, so use
    // addProducedArtifact.
    return producedArtifacts != null ? producedArtifacts : Collections.<Artifact>emptyList();
  }

  /**
   * Sets the produced artifacts.
   * @param producedArtifacts the produced artifacts.
   * @return this instance.
   */
  public Module setProducedArtifacts(final List<Artifact> producedArtifacts) {
    this.producedArtifacts = producedArtifacts;
    return this;
  }

  /**
   * Adds a produced artifact.
   * @param producedArtifact the produced artifact to add.
   * @return this instance.
   */
  public Module addProducedArtifact(final Artifact producedArtifact) {
    // Null artifacts are silently ignored. The list is created on first add.
    if (producedArtifact != null) {
      if (producedArtifacts == null) {
        producedArtifacts = new ArrayList<>();
      }
      producedArtifacts.add(producedArtifact);
    }
    return this;
  }

  /**
   * Return the dependencies.
   * @return dependencies.
   */
  public List<Dependency> getDependencies() {
    // When unset, this returns a shared immutable empty list. Adding to it throws, so use
    // addDependency.
    return dependencies != null ? dependencies : Collections.<Dependency>emptyList();
  }

  /**
   * Sets the dependencies.
   * @param dependencies to set.
   * @return this instance.
   */
  public Module setDependencies(final List<Dependency> dependencies) {
    this.dependencies = dependencies;
    return this;
  }

  /**
   * Adds an additional dependency.
   * @param dependency to add.
   * @return this instance.
   */
  public Module addDependency(final Dependency dependency) {
    // Null dependencies are silently ignored. The list is created on first add.
    if (dependency != null) {
      if (dependencies == null) {
        dependencies = new ArrayList<>();
      }
      dependencies.add(dependency);
    }
    return this;
  }

  /**
   * Return the builder info
   * @return builder info.
   */
  public Map<String, String> getBuilderInfo() {
    // Raw cast of the live Properties to a String map. Writes through this map reach the module.
    // When unset, the immutable empty map is returned instead.
    return builderInfo != null ? (Map)builderInfo : Collections.<String, String>emptyMap();
  }

  /**
   * Return the builder info by key.
   * @param key to return info for.
   * @return builder info by key.
   */
  public String getBuilderInfo(final String key) {
    // Only direct entries are consulted, since the Properties is created with no defaults.
    return builderInfo != null ? builderInfo.getProperty(key) : null;
  }

  /**
   * Sets builder info key to value.  If the value is {@code null} then the key will not be set.
   * @param key the key to set.
   * @param value the value to set or {@code null} to remove key.
   * @return this instance.
   */
  public Module setBuilderInfo(final String key, final String value) {
    // Created even when the call only removes a key. After such a call the map is no longer null,
    // though it may be empty.
    if (builderInfo == null) {
      builderInfo = new Properties();
    }
    if (value == null) {
      builderInfo.remove(key);
    }
    else {
      builderInfo.setProperty(key, value);
    }
    return this;
  }

  @Override
  public String toString() {
    // Either part prints as "null" when unset.
    return getId() + " - " + getPathname();
  }
}
