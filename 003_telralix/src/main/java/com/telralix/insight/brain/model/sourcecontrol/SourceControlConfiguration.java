/*
 * Holds the persisted source-control settings as a JPA entity: clone directory, git implementation
 * and executable, timeout, commit identity, purge windows and monitoring schedule. It also
 * implements OpenJPA's PersistenceCapable contract in its own code. Every public getter and setter
 * goes through a private static pcGet or pcSet helper. Once a StateManager is attached, that
 * helper reports the access or change to it under a numeric field index; with no StateManager the
 * helper reads or writes the field directly. A field's index is its position in pcFieldNames plus
 * pcInheritedFieldCount, and the switches in pcReplaceField, pcProvideField and pcCopyField follow
 * that same order. The branch monitoring start time is stored as an H:mm string and mirrored in a
 * transient LocalTime that the time getters and setters keep in step.
 */
package com.telralix.insight.brain.model.sourcecontrol;

import com.telralix.insight.model.HasStringId;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Mapped to the source_control_configuration table; its primary key is the String id, which the
 * object-id methods wrap in an OpenJPA StringId.
 */
@Entity
@Table(name = "source_control_configuration")
public class SourceControlConfiguration
  implements HasStringId, PersistenceCapable
{
  /**
   * Starting value of cloneDirectory for instances built with the constructor; pcClearFields
   * replaces it with null when a cleared instance is requested.
   */
  public static final String DEFAULT_SOURCE_CONTROL_CLONE_DIR = "source-control";

  /**
   * Written in the same style that DATE_TIME_FORMATTER reads: "00:00" parses to midnight, but
   * formatting midnight back gives "0:00".
   */
  public static final String DEFAULT_BRANCH_MONITORING_START_TIME = "00:00";

  /**
   * Starting value of defaultBranchMonitoringIntervalHours, applied only by the field initializer,
   * so pcClearFields resets the field to 0 rather than 24.
   */
  public static final int DEFAULT_BRANCH_MONITORING_INTERVAL_HOURS = 24;
  
  /**
   * Both parses and formats the start-time string: "9:05" and "09:05" both parse to 09:05, and
   * 14:30 formats as "14:30". The single H prints no leading zero, so 9:05 formats as "9:05". The
   * two-digit mm makes "9:5" fail with DateTimeParseException.
   */
  public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("H:mm");

  /**
   * Starting value of pullRequestMonitoringIntervalSeconds; like the other defaults it comes from
   * the field initializer, so pcClearFields writes 0 instead.
   */
  public static final int DEFAULT_PULL_REQUEST_MONITORING_INTERVAL_SECONDS = 60;
  /**
   * Primary key at position 8 in pcFieldNames, the same slot the object-id copy methods read and
   * write.
   */
  @Id
  @Column(name = "source_control_configuration_id")
  private String id;

  @Column(name = "clone_directory")
  private String cloneDirectory = DEFAULT_SOURCE_CONTROL_CLONE_DIR;

  /**
   * Stored as the enum constant's name, so rows written before a constant is renamed no longer
   * match any constant.
   */
  @Column(name = "git_implementation")
  @Enumerated(EnumType.STRING)
  private GitImplementation gitImplementation;
  
  /**
   * Boxed so the column can hold null; the StateManager handles it, like prEventPurgeWindow,
   * through the object-field calls rather than the int ones.
   */
  @Column(name = "pr_comment_purge_window")
  private Integer prCommentPurgeWindow;
  
  @Column(name = "pr_event_purge_window")
  private Integer prEventPurgeWindow;

  @Column(name = "git_executable")
  private String gitExecutable;

  /**
   * Primitive with no initializer, so a new instance starts at 0 and pcClearFields also writes 0.
   */
  @Column(name = "git_timeout_seconds")
  private int gitTimeoutSeconds;

  @Column(name = "commit_username")
  private String commitUsername;

  @Column(name = "commit_email")
  private String commitEmail;

  @Column(name = "use_username_in_repository_clone_url")
  private boolean useUsernameInRepositoryCloneUrl;

  /**
   * Persisted H:mm form of the start time; defaultBranchMonitoringStartTime below holds its parsed
   * copy.
   */
  @Column(name = "default_branch_monitoring_start_time")
  private String defaultBranchMonitoringStartTimeString;

  @Column(name = "default_branch_monitoring_interval_hours")
  private int defaultBranchMonitoringIntervalHours = DEFAULT_BRANCH_MONITORING_INTERVAL_HOURS;

  @Column(name = "pull_request_monitoring_interval_seconds")
  private int pullRequestMonitoringIntervalSeconds = DEFAULT_PULL_REQUEST_MONITORING_INTERVAL_SECONDS;

  /**
   * Not persisted and not among the thirteen managed fields, so the StateManager never loads or
   * clears it; getDefaultBranchMonitoringStartTime parses the string into it when it is null.
   */
  @Transient
  private LocalTime defaultBranchMonitoringStartTime;

  /**
   * Count of managed fields that would come before this class's own; nothing in this class assigns
   * it and pcPCSuperclass stays null, so it holds 0 and field numbers equal positions in
   * pcFieldNames.
   */
  private static int pcInheritedFieldCount;

  /**
   * Managed field names in alphabetical order. A name's position is its field index in every
   * switch and in every pcGet/pcSet helper. Adding a field therefore means renumbering all of
   * those, plus pcFieldTypes, pcFieldFlags and pcGetManagedFieldCount.
   */
  private static String[] pcFieldNames = {"cloneDirectory", "commitEmail", "commitUsername",
      "defaultBranchMonitoringIntervalHours", "defaultBranchMonitoringStartTimeString", "gitExecutable",
      "gitImplementation", "gitTimeoutSeconds", "id", "prCommentPurgeWindow", "prEventPurgeWindow",
      "pullRequestMonitoringIntervalSeconds", "useUsernameInRepositoryCloneUrl"};

  /**
   * Class caches filled on first use: the first ternary that sees null loads the class by name and
   * later ones reuse the stored value.
   */
  static Class stringClass;

  static Class gitImplementationClass;

  static Class integerClass;

  /**
   * Declared type of each managed field, in the same order as pcFieldNames; primitives use
   * int.class and boolean.class, while String, enum and Integer types are loaded through
   * classForName.
   */
  private static Class[] pcFieldTypes = {
      stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
      stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
      stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
      int.class,
      stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
      stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
      gitImplementationClass != null ? gitImplementationClass : (gitImplementationClass = classForName("com.telralix.insight.brain.model.sourcecontrol.GitImplementation")),
      int.class,
      stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
      integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")),
      integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")),
      int.class,
      boolean.class};

  /**
   * One flag byte per managed field in pcFieldNames order, handed to the registry together with
   * the names and types.
   */
  private static byte[] pcFieldFlags = {26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26};

  private static Class pcPCSuperclass;

  /**
   * Null while the entity is unmanaged; every pcGet/pcSet helper and pc query method checks it and
   * falls back to plain field access or a default answer.
   */
  protected transient StateManager pcStateManager;

  /**
   * Cache of this class's Class object, filled by the static block or by pcNewObjectIdInstance,
   * whichever runs first.
   */
  static Class configurationClass;

  /**
   * Detached state supplied by the persistence layer; pcIsDetached compares it with
   * PersistenceCapable.DESERIALIZED.
   */
  private transient Object pcDetachedState;

  // registers this class's persistent field metadata with OpenJPA
  static {
    // Static initializers run in text order, so pcFieldNames, pcFieldTypes and pcFieldFlags are
    // already filled when handed to PCRegistry; the instance built here runs the field
    // initializers, so it carries the constructor defaults.
    PCRegistry.register(configurationClass != null ? configurationClass : (configurationClass = classForName("com.telralix.insight.brain.model.sourcecontrol.SourceControlConfiguration")),
        pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SourceControlConfiguration",
        new SourceControlConfiguration());
  }

  /**
   * Like every public getter here, it routes through its pcGet helper so an attached StateManager
   * hears of the read before the field is returned.
   */
  public String getId() {
    return pcGetid(this);
  }

  /**
   * Like every public setter here, it routes through its pcSet helper: with a StateManager
   * attached the manager receives the old and new values, otherwise the field is written directly.
   */
  public void setId(String id) {
    pcSetid(this, id);
  }

  public String getCloneDirectory() {
    return pcGetcloneDirectory(this);
  }

  public void setCloneDirectory(String cloneDirectory) {
    pcSetcloneDirectory(this, cloneDirectory);
  }

  public GitImplementation getGitImplementation() {
    return pcGetgitImplementation(this);
  }

  public void setGitImplementation(GitImplementation gitImplementation) {
    pcSetgitImplementation(this, gitImplementation);
  }

  public Integer getPrCommentPurgeWindow() {
    return pcGetprCommentPurgeWindow(this);
  }

  public void setPrCommentPurgeWindow(Integer prCommentPurgeWindow) {
    pcSetprCommentPurgeWindow(this, prCommentPurgeWindow);
  }
  
  public Integer getPrEventPurgeWindow() {
    return pcGetprEventPurgeWindow(this);
  }
  
  public void setPrEventPurgeWindow(Integer prEventPurgeWindow) {
    pcSetprEventPurgeWindow(this, prEventPurgeWindow);
  }

  public String getGitExecutable() {
    return pcGetgitExecutable(this);
  }

  public void setGitExecutable(String gitExecutable) {
    pcSetgitExecutable(this, gitExecutable);
  }

  public int getGitTimeoutSeconds() {
    return pcGetgitTimeoutSeconds(this);
  }

  public void setGitTimeoutSeconds(int gitTimeoutSeconds) {
    pcSetgitTimeoutSeconds(this, gitTimeoutSeconds);
  }

  public String getCommitUsername() {
    return pcGetcommitUsername(this);
  }

  public void setCommitUsername(String commitUsername) {
    pcSetcommitUsername(this, commitUsername);
  }

  public String getCommitEmail() {
    return pcGetcommitEmail(this);
  }

  public void setCommitEmail(String commitEmail) {
    pcSetcommitEmail(this, commitEmail);
  }

  public boolean isUseUsernameInRepositoryCloneUrl() {
    return pcGetuseUsernameInRepositoryCloneUrl(this);
  }

  public void setUseUsernameInRepositoryCloneUrl(boolean useUsernameInRepositoryCloneUrl) {
    pcSetuseUsernameInRepositoryCloneUrl(this, useUsernameInRepositoryCloneUrl);
  }

  public String getDefaultBranchMonitoringStartTimeString() {
    return pcGetdefaultBranchMonitoringStartTimeString(this);
  }

  /**
   * Writes the string first and then rebuilds the cached LocalTime from the stored value. A null
   * value clears the cache, and "7:45" caches 07:45. A value not matching H:mm throws
   * DateTimeParseException after the string has already been passed to the pcSet helper.
   */
  public void setDefaultBranchMonitoringStartTimeString(String defaultBranchMonitoringStartTimeString) {
    pcSetdefaultBranchMonitoringStartTimeString(this, defaultBranchMonitoringStartTimeString);
    if(pcGetdefaultBranchMonitoringStartTimeString(this) == null) {
      this.defaultBranchMonitoringStartTime = null;
    }
    else {
      this.defaultBranchMonitoringStartTime = LocalTime.parse(pcGetdefaultBranchMonitoringStartTimeString(this), DATE_TIME_FORMATTER);
    }
  }

  public int getDefaultBranchMonitoringIntervalHours() {
    return pcGetdefaultBranchMonitoringIntervalHours(this);
  }

  public void setDefaultBranchMonitoringIntervalHours(int defaultBranchMonitoringIntervalHours) {
    pcSetdefaultBranchMonitoringIntervalHours(this, defaultBranchMonitoringIntervalHours);
  }

  /**
   * Returns null whenever the string is null, even if a LocalTime is still cached. Otherwise it
   * parses the string on the first call and returns the cached value on later calls.
   */
  public LocalTime getDefaultBranchMonitoringStartTime() {
    if(pcGetdefaultBranchMonitoringStartTimeString(this) == null) {
      return null;
    }
    if(this.defaultBranchMonitoringStartTime == null) {
      this.defaultBranchMonitoringStartTime = LocalTime.parse(pcGetdefaultBranchMonitoringStartTimeString(this), DATE_TIME_FORMATTER);
    }
    return this.defaultBranchMonitoringStartTime;
  }

  /**
   * Sets the cache first and then stores its H:mm form, so 09:05 is stored as "9:05". Seconds and
   * nanoseconds are left out of the string but stay in the cached LocalTime that the getter
   * returns.
   */
  public void setDefaultBranchMonitoringStartTime(LocalTime defaultBranchMonitoringStartTime) {
    this.defaultBranchMonitoringStartTime = defaultBranchMonitoringStartTime;
    if(this.defaultBranchMonitoringStartTime == null) {
      pcSetdefaultBranchMonitoringStartTimeString(this, null);
    }
    else {
      pcSetdefaultBranchMonitoringStartTimeString(this, DATE_TIME_FORMATTER.format(this.defaultBranchMonitoringStartTime));
    }
  }

  public int getPullRequestMonitoringIntervalSeconds() {
    return pcGetpullRequestMonitoringIntervalSeconds(this);
  }

  public void setPullRequestMonitoringIntervalSeconds(int pullRequestMonitoringIntervalSeconds) {
    pcSetpullRequestMonitoringIntervalSeconds(this, pullRequestMonitoringIntervalSeconds);
  }

  /**
   * Reported to the OpenJPA runtime as the enhancement contract version this class implements.
   */
  public int pcGetEnhancementContractVersion() {
    return 196634845;
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so it can be used
   * in static field initializers and the static block, where checked exceptions cannot be thrown.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Resets every managed field to its Java default, discarding constructor defaults such as
   * "source-control" and 24; the transient start-time cache is left unchanged.
   */
  protected void pcClearFields()
  {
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
   * Builds a fresh instance, clears it if asked, attaches the given StateManager and then sets id
   * from the object id. The object id must be a StringId, or the cast in
   * pcCopyKeyFieldsFromObjectId throws ClassCastException.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clear) {
    SourceControlConfiguration bean = new SourceControlConfiguration();
    if(clear) {
      bean.pcClearFields();
    }
    bean.pcStateManager = stateManager;
    bean.pcCopyKeyFieldsFromObjectId(oid);
    return bean;
  }

  /**
   * Like the overload above but leaves id alone; with clear false the instance keeps constructor
   * defaults such as cloneDirectory "source-control", with clear true those become null or 0.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clear) {
    SourceControlConfiguration toSet = new SourceControlConfiguration();
    if(clear) {
      toSet.pcClearFields();
    }
    toSet.pcStateManager = stateManager;
    return toSet;
  }

  /**
   * Equals the length of pcFieldNames and the number of cases in each switch below.
   */
  protected static int pcGetManagedFieldCount() {
    return 13;
  }

  /**
   * Pulls one field's value from the StateManager. The field number minus pcInheritedFieldCount
   * picks the case, so with no inherited fields, number 6 sets gitImplementation. A negative or
   * unknown number throws IllegalArgumentException.
   */
  public void pcReplaceField(int fieldNumber) {
    int code = fieldNumber - pcInheritedFieldCount;
    if(code < 0) {
      throw new IllegalArgumentException();
    }
    switch(code) {
      case 0: {
        this.cloneDirectory = ((String)this.pcStateManager.replaceStringField(this, fieldNumber));
        return;
      }
  
      case 1: {
        this.commitEmail = ((String)this.pcStateManager.replaceStringField(this, fieldNumber));
        return;
      }
  
      case 2: {
        this.commitUsername = ((String)this.pcStateManager.replaceStringField(this, fieldNumber));
        return;
      }
  
      case 3: {
        this.defaultBranchMonitoringIntervalHours = this.pcStateManager.replaceIntField(this, fieldNumber);
        return;
      }
  
      case 4: {
        // Only the string is replaced here; the transient LocalTime is not touched.
        this.defaultBranchMonitoringStartTimeString = ((String)this.pcStateManager.replaceStringField(this, fieldNumber));
        return;
      }
  
      case 5: {
        this.gitExecutable = ((String)this.pcStateManager.replaceStringField(this, fieldNumber));
        return;
      }
  
      case 6: {
        // Enum and Integer fields come back through replaceObjectField as Object and are cast to
        // their declared types.
        this.gitImplementation = ((GitImplementation)this.pcStateManager.replaceObjectField(this, fieldNumber));
        return;
      }
  
      case 7: {
        this.gitTimeoutSeconds = this.pcStateManager.replaceIntField(this, fieldNumber);
        return;
      }
  
      case 8: {
        this.id = ((String)this.pcStateManager.replaceStringField(this, fieldNumber));
        return;
      }
      
      case 9: {
        this.prCommentPurgeWindow = ((Integer)this.pcStateManager.replaceObjectField(this, fieldNumber));
        return;
      }
      
      case 10: {
        this.prEventPurgeWindow = ((Integer)this.pcStateManager.replaceObjectField(this, fieldNumber));
        return;
      }
      
      case 11: {
        this.pullRequestMonitoringIntervalSeconds = this.pcStateManager.replaceIntField(this, fieldNumber);
        return;
      }
  
      case 12: {
        this.useUsernameInRepositoryCloneUrl = this.pcStateManager.replaceBooleanField(this, fieldNumber);
        return;
      }
    }
    
    throw new IllegalArgumentException();
  }

  /**
   * Replaces fields in array order; an empty array does nothing, and a bad number throws partway
   * with the earlier fields already replaced.
   */
  public void pcReplaceFields(int[] fieldNumbers) {
    for(int i = 0; i < fieldNumbers.length; i++)
      pcReplaceField(fieldNumbers[i]);
  }

  /**
   * Counterpart of pcReplaceField: hands one field's current value to the StateManager through the
   * provided call for its type, using the same number-to-field mapping.
   */
  public void pcProvideField(int fieldNumber)
  {
    int code = fieldNumber - pcInheritedFieldCount;
    if(code < 0) {
      throw new IllegalArgumentException();
    }
    switch(code) {
      case 0: {
        this.pcStateManager.providedStringField(this, fieldNumber, this.cloneDirectory);
        return;
      }
      case 1: {
        this.pcStateManager.providedStringField(this, fieldNumber, this.commitEmail);
        return;
      }
      case 2: {
        this.pcStateManager.providedStringField(this, fieldNumber, this.commitUsername);
        return;
      }
      case 3: {
        this.pcStateManager.providedIntField(this, fieldNumber, this.defaultBranchMonitoringIntervalHours);
        return;
      }
      case 4: {
        this.pcStateManager.providedStringField(this, fieldNumber, this.defaultBranchMonitoringStartTimeString);
        return;
      }
      case 5: {
        this.pcStateManager.providedStringField(this, fieldNumber, this.gitExecutable);
        return;
      }
      case 6: {
        this.pcStateManager.providedObjectField(this, fieldNumber, this.gitImplementation);
        return;
      }
      case 7: {
        this.pcStateManager.providedIntField(this, fieldNumber, this.gitTimeoutSeconds);
        return;
      }
      case 8: {
        this.pcStateManager.providedStringField(this, fieldNumber, this.id);
        return;
      }
      
      case 9: {
        this.pcStateManager.providedObjectField(this, fieldNumber, this.prCommentPurgeWindow);
        return;
      }
      
      case 10: {
        this.pcStateManager.providedObjectField(this, fieldNumber, this.prEventPurgeWindow);
        return;
      }

      case 11: {
        this.pcStateManager.providedIntField(this, fieldNumber, this.pullRequestMonitoringIntervalSeconds);
        return;
      }

      case 12: {
        this.pcStateManager.providedBooleanField(this, fieldNumber, this.useUsernameInRepositoryCloneUrl);
        return;
      }
    }
    
    throw new IllegalArgumentException();
  }

  /**
   * Provides each listed field in array order; an empty array does nothing.
   */
  public void pcProvideFields(int[] fieldNumbers)
  {
    for(int i = 0; i < fieldNumbers.length; i++)
      pcProvideField(fieldNumbers[i]);
  }

  /**
   * Copies one field straight from the other instance's Java field without telling either
   * StateManager; field numbers map as in pcReplaceField.
   */
  protected void pcCopyField(SourceControlConfiguration toBeCopied, int fieldNumber)
  {
    int code = fieldNumber - pcInheritedFieldCount;
    if(code < 0) {
      throw new IllegalArgumentException();
    }
    switch(code) {
      case 0: {
        this.cloneDirectory = toBeCopied.cloneDirectory;
        return;
      }
  
      case 1: {
        this.commitEmail = toBeCopied.commitEmail;
        return;
      }
  
      case 2: {
        this.commitUsername = toBeCopied.commitUsername;
        return;
      }
  
      case 3: {
        this.defaultBranchMonitoringIntervalHours = toBeCopied.defaultBranchMonitoringIntervalHours;
        return;
      }
  
      case 4: {
        this.defaultBranchMonitoringStartTimeString = toBeCopied.defaultBranchMonitoringStartTimeString;
        return;
      }
  
      case 5: {
        this.gitExecutable = toBeCopied.gitExecutable;
        return;
      }
  
      case 6: {
        this.gitImplementation = toBeCopied.gitImplementation;
        return;
      }
  
      case 7: {
        this.gitTimeoutSeconds = toBeCopied.gitTimeoutSeconds;
        return;
      }
  
      case 8: {
        this.id = toBeCopied.id;
        return;
      }
      
      case 9: {
        this.prCommentPurgeWindow = toBeCopied.prCommentPurgeWindow;
        return;
      }
      
      case 10: {
        this.prEventPurgeWindow = toBeCopied.prEventPurgeWindow;
        return;
      }
      
      case 11: {
        this.pullRequestMonitoringIntervalSeconds = toBeCopied.pullRequestMonitoringIntervalSeconds;
        return;
      }
  
      case 12: {
        this.useUsernameInRepositoryCloneUrl = toBeCopied.useUsernameInRepositoryCloneUrl;
        return;
      }
    }
    
    throw new IllegalArgumentException();
  }

  /**
   * The cast throws ClassCastException for any other type. Both instances must share one
   * StateManager, else IllegalArgumentException, and that manager must be non-null, else
   * IllegalStateException. Only after both checks are the listed fields copied in order.
   */
  public void pcCopyFields(Object other, int[] fieldNumbers)
  {
    SourceControlConfiguration toBeCopied = (SourceControlConfiguration)other;
    if(toBeCopied.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    if(this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for(int i = 0; i < fieldNumbers.length; i++)
      pcCopyField(toBeCopied, fieldNumbers[i]);
  }

  /**
   * This and the query methods below answer null or false while no StateManager is attached, and
   * otherwise forward to it.
   */
  public Object pcGetGenericContext()
  {
    return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId()
  {
    return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
  }

  public boolean pcIsDeleted() {
    return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
  }

  public boolean pcIsDirty() {
    if(this.pcStateManager == null) {
      return false;
    }
    StateManager sm = this.pcStateManager;
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
  }

  public boolean pcIsNew() {
    return this.pcStateManager == null ? false : this.pcStateManager.isNew();
  }

  public boolean pcIsPersistent() {
    return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional() {
    return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    return this.pcStateManager == null ? false : this.pcStateManager.serializing();
  }

  /**
   * Marks a field dirty by name; does nothing while unmanaged.
   */
  public void pcDirty(String fieldName) {
    if(this.pcStateManager == null) {
      return;
    }
    this.pcStateManager.dirty(fieldName);
  }

  public StateManager pcGetStateManager() {
    return this.pcStateManager;
  }

  public Object pcGetVersion() {
    return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
  }

  /**
   * When a manager is already attached, its replaceStateManager decides which manager to keep;
   * only an unmanaged instance takes the argument directly.
   */
  public void pcReplaceStateManager(StateManager stateManager)
    throws SecurityException
  {
    if(this.pcStateManager != null) {
      this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
    }
    else
      this.pcStateManager = stateManager;
  }

  /**
   * Both overloads that copy key fields into an object id throw InternalException, so the id can
   * move from an object id into the entity but not the other way.
   */
  public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object oid) {
    throw new InternalException();
  }

  /**
   * Reads the String from the StringId and stores it through the consumer under id's field number,
   * 8 plus pcInheritedFieldCount; any other object-id type fails the cast.
   */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object oid) {
    StringId o = (StringId)oid;
    fieldConsumer.storeStringField(8 + pcInheritedFieldCount, o.getId());
  }

  /**
   * Writes id directly rather than through pcSetid, so no StateManager is told; pcNewInstance
   * calls this right after attaching the manager.
   */
  public void pcCopyKeyFieldsFromObjectId(Object oid) {
    StringId o = (StringId)oid;
    this.id = o.getId();
  }

  /**
   * Wraps a raw String key together with this entity's class; a non-String argument fails the cast
   * with ClassCastException.
   */
  public Object pcNewObjectIdInstance(Object oid) {
    return new StringId(configurationClass != null ? configurationClass : (configurationClass = classForName("com.telralix.insight.brain.model.sourcecontrol.SourceControlConfiguration")), (String)oid);
  }

  /**
   * Reads the id field directly rather than through pcGetid, so the StateManager is not notified
   * of the access.
   */
  public Object pcNewObjectIdInstance() {
    return new StringId(configurationClass != null ? configurationClass : (configurationClass = classForName("com.telralix.insight.brain.model.sourcecontrol.SourceControlConfiguration")), this.id);
  }

  /**
   * Shared by every pcGet helper below: an unmanaged instance returns the field as is, while a
   * managed one first calls accessingField with the field's index, here 0 for cloneDirectory.
   */
  private static final String pcGetcloneDirectory(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.cloneDirectory;
    }
    int fieldIndex = pcInheritedFieldCount + 0;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.cloneDirectory;
  }

  /**
   * Shared by every pcSet helper below: an unmanaged instance writes the field directly, while a
   * managed one passes the index, current value and new value to the typed setting call and does
   * not write the field itself.
   */
  private static final void pcSetcloneDirectory(SourceControlConfiguration configuration, String value) {
    if(configuration.pcStateManager == null) {
      configuration.cloneDirectory = value;
      return;
    }
    configuration.pcStateManager.settingStringField(configuration, pcInheritedFieldCount + 0, configuration.cloneDirectory, value, 0);
  }

  private static final String pcGetcommitEmail(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.commitEmail;
    }
    int fieldIndex = pcInheritedFieldCount + 1;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.commitEmail;
  }

  private static final void pcSetcommitEmail(SourceControlConfiguration configuration, String value) {
    if(configuration.pcStateManager == null) {
      configuration.commitEmail = value;
      return;
    }
    configuration.pcStateManager.settingStringField(configuration, pcInheritedFieldCount + 1, configuration.commitEmail, value, 0);
  }

  private static final String pcGetcommitUsername(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.commitUsername;
    }
    int fieldIndex = pcInheritedFieldCount + 2;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.commitUsername;
  }

  private static final void pcSetcommitUsername(SourceControlConfiguration configuration, String value) {
    if(configuration.pcStateManager == null) {
      configuration.commitUsername = value;
      return;
    }
    configuration.pcStateManager.settingStringField(configuration, pcInheritedFieldCount + 2, configuration.commitUsername, value, 0);
  }

  /**
   * Index 3 because defaultBranchMonitoringIntervalHours is fourth in pcFieldNames; its setter
   * uses settingIntField to match the int type.
   */
  private static final int pcGetdefaultBranchMonitoringIntervalHours(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.defaultBranchMonitoringIntervalHours;
    }
    int fieldIndex = pcInheritedFieldCount + 3;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.defaultBranchMonitoringIntervalHours;
  }

  private static final void pcSetdefaultBranchMonitoringIntervalHours(SourceControlConfiguration configuration, int value) {
    if(configuration.pcStateManager == null) {
      configuration.defaultBranchMonitoringIntervalHours = value;
      return;
    }
    configuration.pcStateManager.settingIntField(configuration, pcInheritedFieldCount + 3, configuration.defaultBranchMonitoringIntervalHours, value, 0);
  }

  private static final String pcGetdefaultBranchMonitoringStartTimeString(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.defaultBranchMonitoringStartTimeString;
    }
    int fieldIndex = pcInheritedFieldCount + 4;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.defaultBranchMonitoringStartTimeString;
  }

  private static final void pcSetdefaultBranchMonitoringStartTimeString(SourceControlConfiguration configuration, String value) {
    if(configuration.pcStateManager == null) {
      configuration.defaultBranchMonitoringStartTimeString = value;
      return;
    }
    configuration.pcStateManager.settingStringField(configuration, pcInheritedFieldCount + 4, configuration.defaultBranchMonitoringStartTimeString, value, 0);
  }

  private static final String pcGetgitExecutable(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.gitExecutable;
    }
    int fieldIndex = pcInheritedFieldCount + 5;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.gitExecutable;
  }

  private static final void pcSetgitExecutable(SourceControlConfiguration configuration, String value) {
    if(configuration.pcStateManager == null) {
      configuration.gitExecutable = value;
      return;
    }
    configuration.pcStateManager.settingStringField(configuration, pcInheritedFieldCount + 5, configuration.gitExecutable, value, 0);
  }

  private static final GitImplementation pcGetgitImplementation(SourceControlConfiguration configuration)
  {
    if(configuration.pcStateManager == null) {
      return configuration.gitImplementation;
    }
    int fieldIndex = pcInheritedFieldCount + 6;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.gitImplementation;
  }

  /**
   * Enum and Integer fields use settingObjectField, strings settingStringField, ints
   * settingIntField and the boolean settingBooleanField, matching the type at the same position in
   * pcFieldTypes.
   */
  private static final void pcSetgitImplementation(SourceControlConfiguration configuration, GitImplementation value) {
    if(configuration.pcStateManager == null) {
      configuration.gitImplementation = value;
      return;
    }
    configuration.pcStateManager.settingObjectField(configuration, pcInheritedFieldCount + 6, configuration.gitImplementation, value, 0);
  }

  private static final int pcGetgitTimeoutSeconds(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.gitTimeoutSeconds;
    }
    int fieldIndex = pcInheritedFieldCount + 7;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.gitTimeoutSeconds;
  }

  private static final void pcSetgitTimeoutSeconds(SourceControlConfiguration configuration, int value) {
    if(configuration.pcStateManager == null) {
      configuration.gitTimeoutSeconds = value;
      return;
    }
    configuration.pcStateManager.settingIntField(configuration, pcInheritedFieldCount + 7, configuration.gitTimeoutSeconds, value, 0);
  }

  private static final String pcGetid(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.id;
    }
    int fieldIndex = pcInheritedFieldCount + 8;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.id;
  }

  /**
   * Changing id on a managed instance goes to the StateManager like any other field; this helper
   * does not build a new object id.
   */
  private static final void pcSetid(SourceControlConfiguration configuration, String value) {
    if(configuration.pcStateManager == null) {
      configuration.id = value;
      return;
    }
    configuration.pcStateManager.settingStringField(configuration, pcInheritedFieldCount + 8, configuration.id, value, 0);
  }

  private static final Integer pcGetprCommentPurgeWindow(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.prCommentPurgeWindow;
    }
    int fieldIndex = pcInheritedFieldCount + 9;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.prCommentPurgeWindow;
  }

  private static final void pcSetprCommentPurgeWindow(SourceControlConfiguration configuration, Integer value) {
    if(configuration.pcStateManager == null) {
      configuration.prCommentPurgeWindow = value;
      return;
    }
    configuration.pcStateManager.settingObjectField(configuration, pcInheritedFieldCount + 9, configuration.prCommentPurgeWindow, value, 0);
  }

  private static final Integer pcGetprEventPurgeWindow(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.prEventPurgeWindow;
    }
    int fieldIndex = pcInheritedFieldCount + 10;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.prEventPurgeWindow;
  }

  private static final void pcSetprEventPurgeWindow(SourceControlConfiguration configuration, Integer value) {
    if(configuration.pcStateManager == null) {
      configuration.prEventPurgeWindow = value;
      return;
    }
    configuration.pcStateManager.settingObjectField(configuration, pcInheritedFieldCount + 10, configuration.prEventPurgeWindow, value, 0);
  }

  private static final int pcGetpullRequestMonitoringIntervalSeconds(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.pullRequestMonitoringIntervalSeconds;
    }
    int fieldIndex = pcInheritedFieldCount + 11;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.pullRequestMonitoringIntervalSeconds;
  }

  private static final void pcSetpullRequestMonitoringIntervalSeconds(SourceControlConfiguration configuration, int value) {
    if(configuration.pcStateManager == null) {
      configuration.pullRequestMonitoringIntervalSeconds = value;
      return;
    }
    configuration.pcStateManager.settingIntField(configuration, pcInheritedFieldCount + 11, configuration.pullRequestMonitoringIntervalSeconds, value, 0);
  }

  private static final boolean pcGetuseUsernameInRepositoryCloneUrl(SourceControlConfiguration configuration) {
    if(configuration.pcStateManager == null) {
      return configuration.useUsernameInRepositoryCloneUrl;
    }
    int fieldIndex = pcInheritedFieldCount + 12;
    configuration.pcStateManager.accessingField(fieldIndex);
    return configuration.useUsernameInRepositoryCloneUrl;
  }

  private static final void pcSetuseUsernameInRepositoryCloneUrl(SourceControlConfiguration configuration, boolean value) {
    if(configuration.pcStateManager == null) {
      configuration.useUsernameInRepositoryCloneUrl = value;
      return;
    }
    configuration.pcStateManager.settingBooleanField(configuration, pcInheritedFieldCount + 12, configuration.useUsernameInRepositoryCloneUrl, value, 0);
  }

  /**
   * Gives a three-way answer. With a StateManager, its isDetached gives TRUE or FALSE. Without
   * one, a stored detached state other than null or DESERIALIZED gives TRUE. Otherwise it returns
   * null, meaning unknown, because pcisDetachedStateDefinitive returns false.
   */
  public Boolean pcIsDetached()
  {
    if(this.pcStateManager != null) {
      if(this.pcStateManager.isDetached())
        return Boolean.TRUE;
      return Boolean.FALSE;
    }if((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
      return Boolean.TRUE;
    if(!pcisDetachedStateDefinitive()) {
      return null;
    }
    return Boolean.FALSE;
  }

  /**
   * Returning false makes pcIsDetached answer null rather than FALSE for an unmanaged instance
   * with no detached state.
   */
  private boolean pcisDetachedStateDefinitive()
  {
    return false;
  }

  public Object pcGetDetachedState()
  {
    return this.pcDetachedState;
  }

  /**
   * Stores whatever the persistence layer supplies, including null or
   * PersistenceCapable.DESERIALIZED, both of which pcIsDetached treats as not detached.
   */
  public void pcSetDetachedState(Object item)
  {
    this.pcDetachedState = item;
  }
}
