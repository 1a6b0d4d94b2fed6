/*
 * Maps source control settings (clone directory, git implementation and executable, timeout,
 * commit identity, purge windows, monitoring schedule) to the source_control_configuration table,
 * keyed by a string id. Each public getter and setter calls a static pc accessor. With no OpenJPA
 * state manager attached, that accessor touches the field directly. With one attached, it reports
 * the read or write to the manager first, so fields can be loaded on demand and changes tracked.
 * The other pc methods fulfil the PersistenceCapable contract: a static block registers per-field
 * metadata with PCRegistry, and the manager moves values in and out by field index. The
 * branch-monitoring start time is stored only as a string, mirrored in a transient LocalTime.
 */
package com.telralix.insight.brain.model.sourcecontrol;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Entity for global source control configuration settings.
 */
@Entity
@Table(name = "source_control_configuration")
public class SourceControlConfiguration
    implements HasStringId, PersistenceCapable
{
  public static final String DEFAULT_SOURCE_CONTROL_CLONE_DIR = "source-control";

  public static final String DEFAULT_BRANCH_MONITORING_START_TIME = "00:00";

  public static final int DEFAULT_BRANCH_MONITORING_INTERVAL_HOURS = 24;

  /**
   * Hour without zero padding and two-digit minutes. Parsing accepts "00:00" as midnight, but
   * formatting midnight gives "0:00", and 9:05 gives "9:05".
   */
  public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("H:mm");

  public static final int DEFAULT_PULL_REQUEST_MONITORING_INTERVAL_SECONDS = 60;

  /**
   * Sole key column; it becomes the single value of the StringId identity built in
   * pcNewObjectIdInstance and read back in pcCopyKeyFieldsFromObjectId.
   */
  @Id
  @Column(name = "source_control_configuration_id")
  private String id;

  /**
   * The initializer applies only on plain construction; pcClearFields resets this to null when the
   * runtime asks for a cleared instance.
   */
  @Column(name = "clone_directory")
  private String cloneDirectory = DEFAULT_SOURCE_CONTROL_CLONE_DIR;

  @Column(name = "git_implementation")
  @Enumerated(EnumType.STRING)
  private GitImplementation gitImplementation;

  /**
   * Boxed types here and on the next field allow a null column, unlike the primitive int fields,
   * which read as 0 when unset.
   */
  @Column(name = "pr_comment_purge_window")
  private Integer prCommentPurgeWindow;

  @Column(name = "pr_event_purge_window")
  private Integer prEventPurgeWindow;

  @Column(name = "git_executable")
  private String gitExecutable;

  @Column(name = "git_timeout_seconds")
  private int gitTimeoutSeconds;

  @Column(name = "commit_username")
  private String commitUsername;

  @Column(name = "commit_email")
  private String commitEmail;

  @Column(name = "use_username_in_repository_clone_url")
  private boolean useUsernameInRepositoryCloneUrl;

  /**
   * Persisted form of the start time, in the H:mm pattern of DATE_TIME_FORMATTER; the LocalTime
   * field below is derived from it.
   */
  @Column(name = "default_branch_monitoring_start_time")
  private String defaultBranchMonitoringStartTimeString;

  /**
   * Defaults to 24 on construction, but becomes 0 after pcClearFields.
   */
  @Column(name = "default_branch_monitoring_interval_hours")
  private int defaultBranchMonitoringIntervalHours = DEFAULT_BRANCH_MONITORING_INTERVAL_HOURS;

  @Column(name = "pull_request_monitoring_interval_seconds")
  private int pullRequestMonitoringIntervalSeconds = DEFAULT_PULL_REQUEST_MONITORING_INTERVAL_SECONDS;

  /**
   * Not persisted and has no slot in pcFieldNames, so the runtime never fills it; after a load it
   * stays null until the getter parses the string.
   */
  @Transient
  private LocalTime defaultBranchMonitoringStartTime;

  /**
   * Every public accessor delegates to its static pc counterpart, never the raw field, so a
   * managed instance can load the value first and record writes as changes.
   */
  public String getId() {
    return pcGetid(this);
  }

  public void setId(final String id) {
    pcSetid(this, id);
  }

  public String getCloneDirectory() {
    return pcGetcloneDirectory(this);
  }

  public void setCloneDirectory(final String cloneDirectory) {
    pcSetcloneDirectory(this, cloneDirectory);
  }

  public GitImplementation getGitImplementation() {
    return pcGetgitImplementation(this);
  }

  public void setGitImplementation(final GitImplementation gitImplementation) {
    pcSetgitImplementation(this, gitImplementation);
  }

  public Integer getPrCommentPurgeWindow() {
    return pcGetprCommentPurgeWindow(this);
  }

  public void setPrCommentPurgeWindow(final Integer prCommentPurgeWindow) {
    pcSetprCommentPurgeWindow(this, prCommentPurgeWindow);
  }

  public Integer getPrEventPurgeWindow() {
    return pcGetprEventPurgeWindow(this);
  }

  public void setPrEventPurgeWindow(final Integer prEventPurgeWindow) {
    pcSetprEventPurgeWindow(this, prEventPurgeWindow);
  }

  public String getGitExecutable() {
    return pcGetgitExecutable(this);
  }

  public void setGitExecutable(final String gitExecutable) {
    pcSetgitExecutable(this, gitExecutable);
  }

  public int getGitTimeoutSeconds() {
    return pcGetgitTimeoutSeconds(this);
  }

  public void setGitTimeoutSeconds(final int gitTimeoutSeconds) {
    pcSetgitTimeoutSeconds(this, gitTimeoutSeconds);
  }

  public String getCommitUsername() {
    return pcGetcommitUsername(this);
  }

  public void setCommitUsername(final String commitUsername) {
    pcSetcommitUsername(this, commitUsername);
  }

  public String getCommitEmail() {
    return pcGetcommitEmail(this);
  }

  public void setCommitEmail(final String commitEmail) {
    pcSetcommitEmail(this, commitEmail);
  }

  public boolean isUseUsernameInRepositoryCloneUrl() {
    return pcGetuseUsernameInRepositoryCloneUrl(this);
  }

  public void setUseUsernameInRepositoryCloneUrl(final boolean useUsernameInRepositoryCloneUrl) {
    pcSetuseUsernameInRepositoryCloneUrl(this, useUsernameInRepositoryCloneUrl);
  }

  public String getDefaultBranchMonitoringStartTimeString() {
    return pcGetdefaultBranchMonitoringStartTimeString(this);
  }

  /**
   * The string is stored through the tracked setter first, so the change is persisted; the cached
   * LocalTime is then rebuilt from the value just stored.
   */
  public void setDefaultBranchMonitoringStartTimeString(final String defaultBranchMonitoringStartTimeString) {
    pcSetdefaultBranchMonitoringStartTimeString(this, defaultBranchMonitoringStartTimeString);

    if (pcGetdefaultBranchMonitoringStartTimeString(this) == null) {
      this.defaultBranchMonitoringStartTime = null;
    }
    else {
      // Throws DateTimeParseException for text not matching H:mm, e.g. "7.30"; "7:30" yields
      // 07:30.
      this.defaultBranchMonitoringStartTime = LocalTime.parse(pcGetdefaultBranchMonitoringStartTimeString(this),
          DATE_TIME_FORMATTER);
    }
  }

  public int getDefaultBranchMonitoringIntervalHours() {
    return pcGetdefaultBranchMonitoringIntervalHours(this);
  }

  public void setDefaultBranchMonitoringIntervalHours(final int defaultBranchMonitoringIntervalHours) {
    pcSetdefaultBranchMonitoringIntervalHours(this, defaultBranchMonitoringIntervalHours);
  }

  /**
   * Returns null whenever the persisted string is null, whatever the cache holds; otherwise parses
   * the string only on first use and reuses the cached result.
   */
  public LocalTime getDefaultBranchMonitoringStartTime() {
    if (pcGetdefaultBranchMonitoringStartTimeString(this) == null) {
      return null;
    }
    else if (this.defaultBranchMonitoringStartTime == null) {
      this.defaultBranchMonitoringStartTime = LocalTime.parse(pcGetdefaultBranchMonitoringStartTimeString(this),
          DATE_TIME_FORMATTER);
    }
    return defaultBranchMonitoringStartTime;
  }

  /**
   * Keeps the transient LocalTime and the persisted string in step; assigning only the transient
   * field would never reach the database.
   */
  public void setDefaultBranchMonitoringStartTime(final LocalTime defaultBranchMonitoringStartTime) {
    this.defaultBranchMonitoringStartTime = defaultBranchMonitoringStartTime;
    if (this.defaultBranchMonitoringStartTime == null) {
      pcSetdefaultBranchMonitoringStartTimeString(this, null);
    }
    else {
      // Formats with H:mm, so LocalTime 09:05 is stored as "9:05".
      pcSetdefaultBranchMonitoringStartTimeString(this,
          DATE_TIME_FORMATTER.format(this.defaultBranchMonitoringStartTime));
    }
  }

  public int getPullRequestMonitoringIntervalSeconds() {
    return pcGetpullRequestMonitoringIntervalSeconds(this);
  }

  public void setPullRequestMonitoringIntervalSeconds(final int pullRequestMonitoringIntervalSeconds) {
    pcSetpullRequestMonitoringIntervalSeconds(this, pullRequestMonitoringIntervalSeconds);
  }


  //
  // OpenJPA support
  //

  private static int pcInheritedFieldCount = 0;

  /**
   * Field indices 0 to 12 follow this alphabetical order, and the types, flags, switch cases and
   * the hard-coded offsets in the static accessors must all use the same order.
   */
  private static String[] pcFieldNames = new String[]{
      "cloneDirectory",
      "commitEmail",
      "commitUsername",
      "defaultBranchMonitoringIntervalHours",
      "defaultBranchMonitoringStartTimeString",
      "gitExecutable",
      "gitImplementation",
      "gitTimeoutSeconds",
      "id",
      "prCommentPurgeWindow",
      "prEventPurgeWindow",
      "pullRequestMonitoringIntervalSeconds",
      "useUsernameInRepositoryCloneUrl"};

  /**
   * Integer.TYPE and Boolean.TYPE mark the primitive int and boolean fields, while
   * java.lang.Integer marks the two nullable purge windows.
   */
  private static Class[] pcFieldTypes = new Class[]{
      java.lang.String.class,
      java.lang.String.class,
      java.lang.String.class,
      Integer.TYPE,
      java.lang.String.class,
      java.lang.String.class,
      com.telralix.insight.brain.model.sourcecontrol.GitImplementation.class,
      Integer.TYPE,
      java.lang.String.class,
      java.lang.Integer.class,
      java.lang.Integer.class,
      Integer.TYPE,
      Boolean.TYPE};

  /**
   * Every field gets the same three flags: reads and writes are mediated through the state
   * manager, and the field takes part in serialization.
   */
  private static byte[] pcFieldFlags = new byte[]{
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,
      PersistenceCapable.MEDIATE_READ
          | PersistenceCapable.MEDIATE_WRITE | PersistenceCapable.SERIALIZABLE,};

  /**
   * No persistent superclass, which is why pcInheritedFieldCount is 0 and absolute field indices
   * equal local ones.
   */
  private static Class pcPCSuperclass = null;

  static {
    // Runs once at class load, giving the runtime the field metadata plus a prototype instance on
    // which it later calls pcNewInstance.
    PCRegistry.register(SourceControlConfiguration.class,
        pcFieldNames,
        pcFieldTypes,
        pcFieldFlags,
        pcPCSuperclass,
        "SourceControlConfiguration",
        new SourceControlConfiguration());
  }

  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /**
   * Sets each persistent field to its Java default, overriding the declared initializers; the
   * transient LocalTime cache is left untouched.
   */
  protected void pcClearFields() {
    this.cloneDirectory = null;
    this.commitEmail = null;
    this.commitUsername = null;
    this.defaultBranchMonitoringIntervalHours = 0;
    this.defaultBranchMonitoringStartTimeString = null;
    this.gitExecutable = null;
    this.gitImplementation = null;
    this.gitTimeoutSeconds = 0;
    this.id = null;
    this.prCommentPurgeWindow = null;
    this.prEventPurgeWindow = null;
    this.pullRequestMonitoringIntervalSeconds = 0;
    this.useUsernameInRepositoryCloneUrl = false;
  }

  /**
   * Builds a fresh instance bound to the given manager and copies the key from the object id into
   * it, so the id is set before any other field is loaded.
   */
  public PersistenceCapable pcNewInstance(final StateManager sm, final Object oid, final boolean clear) {
    SourceControlConfiguration o = new SourceControlConfiguration();
    // When clear is true, cloneDirectory becomes null and the interval fields become 0 instead of
    // their declared defaults.
    if (clear) {
      o.pcClearFields();
    }
    // Assigned directly rather than through pcReplaceStateManager, because the new instance has no
    // previous manager to hand over from.
    o.pcStateManager = sm;
    o.pcCopyKeyFieldsFromObjectId(oid);
    return o;
  }

  /**
   * Same as the overload above but leaves the id unset.
   */
  public PersistenceCapable pcNewInstance(final StateManager sm, final boolean clear) {
    SourceControlConfiguration o = new SourceControlConfiguration();
    if (clear) {
      o.pcClearFields();
    }
    o.pcStateManager = sm;
    return o;
  }

  /**
   * Must equal the length of the three metadata arrays.
   */
  protected static int pcGetManagedFieldCount() {
    return 13;
  }

  /**
   * The state manager calls this to push a value into one field, passing the absolute index; the
   * matching replace method on the manager supplies the value.
   */
  public void pcReplaceField(final int index) {
    // Subtracting the inherited count, here 0, gives the local slot; index 4 maps to the
    // start-time string, index 8 to the id.
    int i = index - pcInheritedFieldCount;
    // Negative local indices belong to a superclass, and none exists here, so they are rejected.
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
      case 0:
        this.cloneDirectory = (String) this.pcStateManager.replaceStringField(this, index);
        return;
      case 1:
        this.commitEmail = (String) this.pcStateManager.replaceStringField(this, index);
        return;
      case 2:
        this.commitUsername = (String) this.pcStateManager.replaceStringField(this, index);
        return;
      case 3:
        this.defaultBranchMonitoringIntervalHours = this.pcStateManager.replaceIntField(this, index);
        return;
      case 4:
        this.defaultBranchMonitoringStartTimeString = (String) this.pcStateManager.replaceStringField(this, index);
        return;
      case 5:
        this.gitExecutable = (String) this.pcStateManager.replaceStringField(this, index);
        return;
      case 6:
        this.gitImplementation = (GitImplementation) this.pcStateManager.replaceObjectField(this, index);
        return;
      case 7:
        this.gitTimeoutSeconds = this.pcStateManager.replaceIntField(this, index);
        return;
      case 8:
        this.id = (String) this.pcStateManager.replaceStringField(this, index);
        return;
      case 9:
        this.prCommentPurgeWindow = (Integer) this.pcStateManager.replaceObjectField(this, index);
        return;
      case 10:
        this.prEventPurgeWindow = (Integer) this.pcStateManager.replaceObjectField(this, index);
        return;
      case 11:
        this.pullRequestMonitoringIntervalSeconds = this.pcStateManager.replaceIntField(this, index);
        return;
      case 12:
        this.useUsernameInRepositoryCloneUrl = this.pcStateManager.replaceBooleanField(this, index);
        return;
      // Any index past 12 has no field and is rejected the same way.
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Applies indices in array order; a bad index throws after the earlier ones have already been
   * replaced.
   */
  public void pcReplaceFields(final int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      pcReplaceField(indices[i]);
    }
  }

  /**
   * The reverse of pcReplaceField: hands the current raw field value to the manager, bypassing the
   * mediated accessors so no further access is reported.
   */
  public void pcProvideField(final int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
      case 0:
        this.pcStateManager.providedStringField(this, index, this.cloneDirectory);
        return;
      case 1:
        this.pcStateManager.providedStringField(this, index, this.commitEmail);
        return;
      case 2:
        this.pcStateManager.providedStringField(this, index, this.commitUsername);
        return;
      case 3:
        this.pcStateManager.providedIntField(this, index, this.defaultBranchMonitoringIntervalHours);
        return;
      case 4:
        this.pcStateManager.providedStringField(this, index, this.defaultBranchMonitoringStartTimeString);
        return;
      case 5:
        this.pcStateManager.providedStringField(this, index, this.gitExecutable);
        return;
      case 6:
        this.pcStateManager.providedObjectField(this, index, this.gitImplementation);
        return;
      case 7:
        this.pcStateManager.providedIntField(this, index, this.gitTimeoutSeconds);
        return;
      case 8:
        this.pcStateManager.providedStringField(this, index, this.id);
        return;
      case 9:
        this.pcStateManager.providedObjectField(this, index, this.prCommentPurgeWindow);
        return;
      case 10:
        this.pcStateManager.providedObjectField(this, index, this.prEventPurgeWindow);
        return;
      case 11:
        this.pcStateManager.providedIntField(this, index, this.pullRequestMonitoringIntervalSeconds);
        return;
      case 12:
        this.pcStateManager.providedBooleanField(this, index, this.useUsernameInRepositoryCloneUrl);
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Provides each listed field in turn; a bad index stops the loop with an exception.
   */
  public void pcProvideFields(final int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      pcProvideField(indices[i]);
    }
  }

  /**
   * Copies one raw field from another instance by local index, without notifying any state
   * manager.
   */
  protected void pcCopyField(final SourceControlConfiguration objPC, final int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
      case 0:
        this.cloneDirectory = objPC.cloneDirectory;
        return;
      case 1:
        this.commitEmail = objPC.commitEmail;
        return;
      case 2:
        this.commitUsername = objPC.commitUsername;
        return;
      case 3:
        this.defaultBranchMonitoringIntervalHours = objPC.defaultBranchMonitoringIntervalHours;
        return;
      case 4:
        this.defaultBranchMonitoringStartTimeString = objPC.defaultBranchMonitoringStartTimeString;
        return;
      case 5:
        this.gitExecutable = objPC.gitExecutable;
        return;
      case 6:
        this.gitImplementation = objPC.gitImplementation;
        return;
      case 7:
        this.gitTimeoutSeconds = objPC.gitTimeoutSeconds;
        return;
      case 8:
        this.id = objPC.id;
        return;
      case 9:
        this.prCommentPurgeWindow = objPC.prCommentPurgeWindow;
        return;
      case 10:
        this.prEventPurgeWindow = objPC.prEventPurgeWindow;
        return;
      case 11:
        this.pullRequestMonitoringIntervalSeconds = objPC.pullRequestMonitoringIntervalSeconds;
        return;
      case 12:
        this.useUsernameInRepositoryCloneUrl = objPC.useUsernameInRepositoryCloneUrl;
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Throws ClassCastException if obj is not this entity type.
   */
  public void pcCopyFields(final Object obj, final int[] indices) {
    SourceControlConfiguration objPC = (SourceControlConfiguration) obj;
    // Both instances must share the same manager; if both have none this check passes, and the
    // next one rejects the call.
    if (objPC.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    // Copying is only allowed on a managed instance, so two unmanaged instances fail here with
    // IllegalStateException.
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < indices.length; i++) {
      pcCopyField(objPC, indices[i]);
    }
  }

  /**
   * This and the status queries below answer null or false for an unmanaged instance and otherwise
   * forward to the state manager.
   */
  public Object pcGetGenericContext() {
    return (this.pcStateManager == null) ? null : this.pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId() {
    return (this.pcStateManager == null) ? null : this.pcStateManager.fetchObjectId();
  }

  public boolean pcIsDeleted() {
    return (this.pcStateManager == null) ? false : this.pcStateManager.isDeleted();
  }

  /**
   * Returns false when unmanaged; otherwise runs the redefinition dirty check against the manager
   * before asking whether it is dirty.
   */
  public boolean pcIsDirty() {
    if (this.pcStateManager == null) {
      return false;
    }
    StateManager sm = this.pcStateManager;
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
  }

  public boolean pcIsNew() {
    return (this.pcStateManager == null) ? false : this.pcStateManager.isNew();
  }

  public boolean pcIsPersistent() {
    return (this.pcStateManager == null) ? false : this.pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional() {
    return (this.pcStateManager == null) ? false : this.pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    return (this.pcStateManager == null) ? false : this.pcStateManager.serializing();
  }

  /**
   * Marking a field dirty is silently ignored when no manager is attached.
   */
  public void pcDirty(final String fieldName) {
    if (this.pcStateManager == null) {
      return;
    }
    this.pcStateManager.dirty(fieldName);
  }

  public StateManager pcGetStateManager() {
    return this.pcStateManager;
  }

  public Object pcGetVersion() {
    return (this.pcStateManager == null) ? null : this.pcStateManager.getVersion();
  }

  /**
   * If a manager is already attached, it decides which manager to keep and its return value is
   * stored; otherwise the given one is simply attached.
   */
  public void pcReplaceStateManager(final StateManager sm)
      throws SecurityException
  {
    if (this.pcStateManager != null) {
      this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
      return;
    }
    this.pcStateManager = sm;
  }

  /**
   * Both key-to-id copy methods always throw InternalException; ids are built from the id field by
   * pcNewObjectIdInstance.
   */
  public void pcCopyKeyFieldsToObjectId(final FieldSupplier fs, final Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(final Object oid) {
    throw new InternalException();
  }

  /**
   * Casts oid to StringId, throwing ClassCastException for any other id type, and stores its
   * string into the consumer at absolute slot 8, the id field.
   */
  public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fc, final Object oid) {
    StringId o = (StringId) oid;
    fc.storeStringField(pcInheritedFieldCount + 8, o.getId());
  }

  /**
   * Writes the key straight into the field without telling any state manager; pcNewInstance relies
   * on this while building an instance.
   */
  public void pcCopyKeyFieldsFromObjectId(final Object oid) {
    StringId o = (StringId) oid;
    this.id = o.getId();
  }

  /**
   * Expects the raw key as a String; a non-String argument throws ClassCastException.
   */
  public Object pcNewObjectIdInstance(final Object oid) {
    return new StringId(SourceControlConfiguration.class, (String) oid);
  }

  /**
   * Wraps the current id, which may be null on a fresh instance.
   */
  public Object pcNewObjectIdInstance() {
    return new StringId(SourceControlConfiguration.class, this.id);
  }

  /**
   * Same pattern in each static getter below: unmanaged reads return the field, managed reads
   * first report the absolute index so the manager can load it.
   */
  private static final String pcGetcloneDirectory(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.cloneDirectory;
    }
    // Each getter hard-codes its position in pcFieldNames, here 0; reordering that array without
    // these offsets would make the manager load the wrong field.
    int f = pcInheritedFieldCount + 0;
    objPC.pcStateManager.accessingField(f);
    return objPC.cloneDirectory;
  }

  /**
   * Same pattern in each static setter below: unmanaged writes assign directly, managed writes
   * leave the field alone and pass old and new values to the manager.
   */
  private static final void pcSetcloneDirectory(final SourceControlConfiguration objPC, final String val) {
    if (objPC.pcStateManager == null) {
      objPC.cloneDirectory = val;
      return;
    }
    // The manager receives the old value, the new value and the absolute index, and applies the
    // change itself by calling back into pcReplaceField.
    objPC.pcStateManager.settingStringField(objPC, pcInheritedFieldCount + 0, objPC.cloneDirectory, val, 0);
  }

  private static final String pcGetcommitEmail(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.commitEmail;
    }
    int f = pcInheritedFieldCount + 1;
    objPC.pcStateManager.accessingField(f);
    return objPC.commitEmail;
  }

  private static final void pcSetcommitEmail(final SourceControlConfiguration objPC, final String val) {
    if (objPC.pcStateManager == null) {
      objPC.commitEmail = val;
      return;
    }
    objPC.pcStateManager.settingStringField(objPC, pcInheritedFieldCount + 1, objPC.commitEmail, val, 0);
  }

  private static final String pcGetcommitUsername(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.commitUsername;
    }
    int f = pcInheritedFieldCount + 2;
    objPC.pcStateManager.accessingField(f);
    return objPC.commitUsername;
  }

  private static final void pcSetcommitUsername(final SourceControlConfiguration objPC, final String val) {
    if (objPC.pcStateManager == null) {
      objPC.commitUsername = val;
      return;
    }
    objPC.pcStateManager.settingStringField(objPC, pcInheritedFieldCount + 2, objPC.commitUsername, val, 0);
  }

  private static final int pcGetdefaultBranchMonitoringIntervalHours(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.defaultBranchMonitoringIntervalHours;
    }
    int f = pcInheritedFieldCount + 3;
    objPC.pcStateManager.accessingField(f);
    return objPC.defaultBranchMonitoringIntervalHours;
  }

  private static final void pcSetdefaultBranchMonitoringIntervalHours(final SourceControlConfiguration objPC,
                                                                      final int val)
  {
    if (objPC.pcStateManager == null) {
      objPC.defaultBranchMonitoringIntervalHours = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 3,
        objPC.defaultBranchMonitoringIntervalHours,
        val,
        0);
  }

  private static final String pcGetdefaultBranchMonitoringStartTimeString(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.defaultBranchMonitoringStartTimeString;
    }
    int f = pcInheritedFieldCount + 4;
    objPC.pcStateManager.accessingField(f);
    return objPC.defaultBranchMonitoringStartTimeString;
  }

  private static final void pcSetdefaultBranchMonitoringStartTimeString(final SourceControlConfiguration objPC,
                                                                        final String val)
  {
    if (objPC.pcStateManager == null) {
      objPC.defaultBranchMonitoringStartTimeString = val;
      return;
    }
    objPC.pcStateManager.settingStringField(objPC,
        pcInheritedFieldCount + 4,
        objPC.defaultBranchMonitoringStartTimeString,
        val,
        0);
  }

  private static final String pcGetgitExecutable(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.gitExecutable;
    }
    int f = pcInheritedFieldCount + 5;
    objPC.pcStateManager.accessingField(f);
    return objPC.gitExecutable;
  }

  private static final void pcSetgitExecutable(final SourceControlConfiguration objPC, final String val) {
    if (objPC.pcStateManager == null) {
      objPC.gitExecutable = val;
      return;
    }
    objPC.pcStateManager.settingStringField(objPC, pcInheritedFieldCount + 5, objPC.gitExecutable, val, 0);
  }

  private static final GitImplementation pcGetgitImplementation(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.gitImplementation;
    }
    int f = pcInheritedFieldCount + 6;
    objPC.pcStateManager.accessingField(f);
    return objPC.gitImplementation;
  }

  private static final void pcSetgitImplementation(final SourceControlConfiguration objPC, final GitImplementation val) {
    if (objPC.pcStateManager == null) {
      objPC.gitImplementation = val;
      return;
    }
    objPC.pcStateManager.settingObjectField(objPC, pcInheritedFieldCount + 6, objPC.gitImplementation, val, 0);
  }

  private static final int pcGetgitTimeoutSeconds(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.gitTimeoutSeconds;
    }
    int f = pcInheritedFieldCount + 7;
    objPC.pcStateManager.accessingField(f);
    return objPC.gitTimeoutSeconds;
  }

  private static final void pcSetgitTimeoutSeconds(final SourceControlConfiguration objPC, final int val) {
    if (objPC.pcStateManager == null) {
      objPC.gitTimeoutSeconds = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC, pcInheritedFieldCount + 7, objPC.gitTimeoutSeconds, val, 0);
  }

  private static final String pcGetid(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.id;
    }
    int f = pcInheritedFieldCount + 8;
    objPC.pcStateManager.accessingField(f);
    return objPC.id;
  }

  private static final void pcSetid(final SourceControlConfiguration objPC, final String val) {
    if (objPC.pcStateManager == null) {
      objPC.id = val;
      return;
    }
    objPC.pcStateManager.settingStringField(objPC, pcInheritedFieldCount + 8, objPC.id, val, 0);
  }

  private static final Integer pcGetprCommentPurgeWindow(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.prCommentPurgeWindow;
    }
    int f = pcInheritedFieldCount + 9;
    objPC.pcStateManager.accessingField(f);
    return objPC.prCommentPurgeWindow;
  }

  private static final void pcSetprCommentPurgeWindow(final SourceControlConfiguration objPC, final Integer val) {
    if (objPC.pcStateManager == null) {
      objPC.prCommentPurgeWindow = val;
      return;
    }
    objPC.pcStateManager.settingObjectField(objPC, pcInheritedFieldCount + 9, objPC.prCommentPurgeWindow, val, 0);
  }

  private static final Integer pcGetprEventPurgeWindow(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.prEventPurgeWindow;
    }
    int f = pcInheritedFieldCount + 10;
    objPC.pcStateManager.accessingField(f);
    return objPC.prEventPurgeWindow;
  }

  private static final void pcSetprEventPurgeWindow(final SourceControlConfiguration objPC, final Integer val) {
    if (objPC.pcStateManager == null) {
      objPC.prEventPurgeWindow = val;
      return;
    }
    objPC.pcStateManager.settingObjectField(objPC, pcInheritedFieldCount + 10, objPC.prEventPurgeWindow, val, 0);
  }

  private static final int pcGetpullRequestMonitoringIntervalSeconds(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.pullRequestMonitoringIntervalSeconds;
    }
    int f = pcInheritedFieldCount + 11;
    objPC.pcStateManager.accessingField(f);
    return objPC.pullRequestMonitoringIntervalSeconds;
  }

  private static final void pcSetpullRequestMonitoringIntervalSeconds(final SourceControlConfiguration objPC,
                                                                      final int val)
  {
    if (objPC.pcStateManager == null) {
      objPC.pullRequestMonitoringIntervalSeconds = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 11,
        objPC.pullRequestMonitoringIntervalSeconds,
        val,
        0);
  }

  private static final boolean pcGetuseUsernameInRepositoryCloneUrl(final SourceControlConfiguration objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.useUsernameInRepositoryCloneUrl;
    }
    int f = pcInheritedFieldCount + 12;
    objPC.pcStateManager.accessingField(f);
    return objPC.useUsernameInRepositoryCloneUrl;
  }

  private static final void pcSetuseUsernameInRepositoryCloneUrl(final SourceControlConfiguration objPC,
                                                                 final boolean val)
  {
    if (objPC.pcStateManager == null) {
      objPC.useUsernameInRepositoryCloneUrl = val;
      return;
    }
    objPC.pcStateManager.settingBooleanField(objPC,
        pcInheritedFieldCount + 12,
        objPC.useUsernameInRepositoryCloneUrl,
        val,
        0);
  }

  /**
   * Returns a three-way answer: a manager's own verdict when one is attached, TRUE when non-null
   * detached state other than DESERIALIZED is held, otherwise null for undecided.
   */
  public Boolean pcIsDetached() {
    if (this.pcStateManager != null) {
      return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
    }
    // The getter is called on each side of the check; any non-null state except the DESERIALIZED
    // marker counts as detached.
    if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    }
    // pcisDetachedStateDefinitive returns false, so an unmanaged instance with no detached state
    // gets null, not FALSE.
    if (this.pcisDetachedStateDefinitive()) {
      return Boolean.FALSE;
    }
    return null;
  }

  /**
   * Fixed false, so missing detached state is never read as proof of not being detached.
   */
  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  public void pcSetDetachedState(Object state) {
    this.pcDetachedState = state;
  }

  /**
   * Null means the instance is unmanaged, and every pc accessor then falls back to plain field
   * access; transient, so it is not serialized.
   */
  protected transient StateManager pcStateManager;

  /**
   * Set and read only through pcSetDetachedState and pcGetDetachedState, and consulted by
   * pcIsDetached when no manager is attached.
   */
  private transient Object pcDetachedState;
}
