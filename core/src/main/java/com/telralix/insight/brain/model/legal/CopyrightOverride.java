package com.telralix.insight.brain.model.legal;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Override of a component copyright's content.
 */
@Entity
@Table(name = "copyright_override")
public class CopyrightOverride
    implements HasStringId, PersistenceCapable
{
  /**
   * Primary key, also managed field number 3. Neither constructor sets it, so it stays null until
   * setId is called or the state manager fills it from an object id.
   */
  @Column(name = "copyright_override_id")
  @Id
  private String id;

  /**
   * Set only by the five-argument constructor, since there is no public setter. A blank value
   * makes isUserCreated return true.
   */
  @Column(name = "original_content_hash")
  private String originalContentHash;

  @Column(name = "content_hash")
  private String contentHash;

  @Column(name = "content")
  private String content;

  /**
   * Stored as the enum constant's name (EnumType.STRING), so renaming a ComponentLegalPartStatus
   * constant would stop existing rows from mapping back to it.
   */
  @Column(name = "status")
  @Enumerated(EnumType.STRING)
  private ComponentLegalPartStatus status;

  @Column(name = "component_copyright_id")
  private String componentCopyrightId;

  /**
   * No-argument constructor used by pcNewInstance and by the PCRegistry registration below; all
   * fields start null.
   */
  public CopyrightOverride() {
  }

  /**
   * Assigns the fields directly rather than through the pcSet accessors, because a newly
   * constructed instance has no state manager to notify yet.
   */
  public CopyrightOverride(final String originalContentHash, final String contentHash, final String content,
      final ComponentLegalPartStatus status, final String componentCopyrightId)
  {
    this.originalContentHash = originalContentHash;
    this.contentHash = contentHash;
    this.content = content;
    this.status = status;
    this.componentCopyrightId = componentCopyrightId;
  }

  /**
   * Like every accessor here, this reads through pcGetid, so an attached state manager is told
   * about the access before the value is returned.
   */
  public String getId() {
    return pcGetid(this);
  }

  public void setId(String id) {
    pcSetid(this, id);
  }

  public String getOriginalContentHash() {
    return pcGetoriginalContentHash(this);
  }

  public String getContentHash() {
    return pcGetcontentHash(this);
  }

  /**
   * Through pcSetcontentHash: with a state manager attached, the assignment is handed to it
   * instead of being written here.
   */
  public void setContentHash(String contentHash) {
    pcSetcontentHash(this, contentHash);
  }

  public String getContent() {
    return pcGetcontent(this);
  }

  public void setContent(String content) {
    pcSetcontent(this, content);
  }

  public ComponentLegalPartStatus getStatus() {
    return pcGetstatus(this);
  }

  public void setStatus(ComponentLegalPartStatus status) {
    pcSetstatus(this, status);
  }

  public String getComponentCopyrightId() {
    return pcGetcomponentCopyrightId(this);
  }

  public void setComponentCopyrightId(String componentCopyrightId) {
    pcSetcomponentCopyrightId(this, componentCopyrightId);
  }

  /** An override without an original content hash was created by a user. */
  public boolean isUserCreated() {
    // StringUtils.isBlank treats null, "" and whitespace-only values alike, so an override built
    // with an originalContentHash of "  " also counts as user created.
    return StringUtils.isBlank(pcGetoriginalContentHash(this));
  }

  //
  // OpenJPA enhancement.
  //
  /** Returns the enhancement contract version of this class. */
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /** Clears all managed fields of this instance. */
  protected void pcClearFields() {
    // Each of the six managed fields is reset, matching pcGetManagedFieldCount.
    this.componentCopyrightId = null;
    this.content = null;
    this.contentHash = null;
    this.id = null;
    this.originalContentHash = null;
    this.status = null;
  }

  /** Return a new instance with the given state manager and its key fields copied from the object id. */
  public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
    // Builds a fresh instance rather than reusing this one, which serves as the prototype the
    // state manager creates instances from.
    CopyrightOverride result = new CopyrightOverride();
    if (clear) {
      result.pcClearFields();
    }
    // The state manager is attached before the key is copied, but pcCopyKeyFieldsFromObjectId
    // writes id directly, so the copy is not reported to it as a change.
    result.pcStateManager = sm;
    // oid must be a StringId; any other type makes the cast inside pcCopyKeyFieldsFromObjectId
    // throw ClassCastException.
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  /** Return a new instance with the given state manager. */
  public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
    CopyrightOverride result = new CopyrightOverride();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;
  }

  /** Returns the number of managed fields of this class. */
  protected static int pcGetManagedFieldCount() {
    // Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags, and the number of
    // cases in the field switches.
    return 6;
  }

  /** Replace the value of the field indicated. */
  public void pcReplaceField(int fieldNumber) {
    // Converts an absolute field number to this class's local index. With pcInheritedFieldCount at
    // 0 they are equal, so for example 3 selects id.
    int i = fieldNumber - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    } else {
      // The case numbers must stay in step with the order of pcFieldNames; reordering one without
      // the other would load values into the wrong fields.
      switch (i) {
      case 0:
        this.componentCopyrightId = (String) this.pcStateManager.replaceStringField(this, fieldNumber);
        break;
      case 1:
        this.content = (String) this.pcStateManager.replaceStringField(this, fieldNumber);
        break;
      case 2:
        this.contentHash = (String) this.pcStateManager.replaceStringField(this, fieldNumber);
        break;
      case 3:
        this.id = (String) this.pcStateManager.replaceStringField(this, fieldNumber);
        break;
      case 4:
        this.originalContentHash = (String) this.pcStateManager.replaceStringField(this, fieldNumber);
        break;
      case 5:
        // status is an enum, so it uses the object variant rather than the string one.
        this.status = (ComponentLegalPartStatus) this.pcStateManager.replaceObjectField(this, fieldNumber);
        break;
      default:
        throw new IllegalArgumentException();
      }
    }
  }

  /** Replace the values of the fields in the input array. */
  public void pcReplaceFields(int[] fields) {
    // Replaces fields in array order; the first invalid number throws, leaving earlier fields
    // already replaced.
    for (int i = 0; i < fields.length; ++i) {
      this.pcReplaceField(fields[i]);
    }
  }

  /** Provide the field indicated to the state manager. */
  public void pcProvideField(int fieldNumber) {
    // Same numbering as pcReplaceField, but data flows the other way: current field values are
    // handed to the state manager.
    int i = fieldNumber - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    } else {
      switch (i) {
      case 0:
        this.pcStateManager.providedStringField(this, fieldNumber, this.componentCopyrightId);
        break;
      case 1:
        this.pcStateManager.providedStringField(this, fieldNumber, this.content);
        break;
      case 2:
        this.pcStateManager.providedStringField(this, fieldNumber, this.contentHash);
        break;
      case 3:
        this.pcStateManager.providedStringField(this, fieldNumber, this.id);
        break;
      case 4:
        this.pcStateManager.providedStringField(this, fieldNumber, this.originalContentHash);
        break;
      case 5:
        this.pcStateManager.providedObjectField(this, fieldNumber, this.status);
        break;
      default:
        throw new IllegalArgumentException();
      }
    }
  }

  /** Provide the fields in the input list to the state manager. */
  public void pcProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; ++i) {
      this.pcProvideField(fields[i]);
    }
  }

  /** Copy the fieldNumbered field from the given object. */
  protected void pcCopyField(CopyrightOverride objectToCopy, int fieldNumber) {
    // Copies raw field values without notifying any state manager. pcCopyFields checks the
    // preconditions before calling this.
    int i = fieldNumber - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    } else {
      switch (i) {
      case 0:
        this.componentCopyrightId = objectToCopy.componentCopyrightId;
        break;
      case 1:
        this.content = objectToCopy.content;
        break;
      case 2:
        this.contentHash = objectToCopy.contentHash;
        break;
      case 3:
        this.id = objectToCopy.id;
        break;
      case 4:
        this.originalContentHash = objectToCopy.originalContentHash;
        break;
      case 5:
        this.status = objectToCopy.status;
        break;
      default:
        throw new IllegalArgumentException();
      }
    }
  }

  /** Copy the fields in the input list from the specified object. */
  public void pcCopyFields(Object fromObject, int[] fieldNumbers) {
    CopyrightOverride objectToCopy = (CopyrightOverride) fromObject;
    // Both instances must share the same state manager. Two detached instances pass this check,
    // since both are null, and then fail the next one.
    if (objectToCopy.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    // Copying is allowed only for managed instances, so with no state manager this throws
    // IllegalStateException.
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fieldNumbers.length; ++i) {
      this.pcCopyField(objectToCopy, fieldNumbers[i]);
    }
  }

  /** Return any state manager generic context for this instance. */
  public Object pcGetGenericContext() {
    if (this.pcStateManager == null) {
      return null;
    }

    return this.pcStateManager.getGenericContext();
  }

  /** Return the object id from the state manager, if any. */
  public Object pcFetchObjectId() {
    if (this.pcStateManager == null) {
      return null;
    }

    return this.pcStateManager.fetchObjectId();
  }

  /** Is this instance deleted? */
  public boolean pcIsDeleted() {
    if (pcStateManager == null) {
      return false;
    }

    return pcStateManager.isDeleted();
  }

  /** Is this instance dirty? */
  public boolean pcIsDirty() {
    if (pcStateManager == null) {
      return false;
    }

    // RedefinitionHelper.dirtyCheck runs before isDirty is read, so the answer reflects the
    // check's outcome.
    StateManager sm = pcStateManager;
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
  }

  /** Is this instance new? */
  public boolean pcIsNew() {
    if (pcStateManager == null) {
      return false;
    }

    return pcStateManager.isNew();
  }

  /** Is this instance persistent? */
  public boolean pcIsPersistent() {
    if (pcStateManager == null) {
      return false;
    }

    return pcStateManager.isPersistent();
  }

  /** Is this instance transactional? */
  public boolean pcIsTransactional() {
    if (pcStateManager == null) {
      return false;
    }

    return pcStateManager.isTransactional();
  }

  /** Is this instance being serialized? */
  public boolean pcSerializing() {
    if (pcStateManager == null) {
      return false;
    }

    return pcStateManager.serializing();
  }

  /** Mark this object dirty. */
  public void pcDirty(String fieldName) {
    if (pcStateManager == null) {
      return;
    }

    pcStateManager.dirty(fieldName);
  }

  /** Return the associated state manager instance. */
  public StateManager pcGetStateManager() {
    return pcStateManager;
  }

  /** Return any version object for this instance. */
  public Object pcGetVersion() {
    if (pcStateManager == null) {
      return null;
    }

    return pcStateManager.getVersion();
  }

  public void pcReplaceStateManager(StateManager sm)
      throws SecurityException
  {
    // An existing state manager decides which manager to keep through replaceStateManager; only a
    // fresh instance takes sm as given.
    if (pcStateManager != null) {
      pcStateManager = pcStateManager.replaceStateManager(sm);
    } else {
      pcStateManager = sm;
    }
  }

  /** Not supported for this class. */
  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
    throw new InternalException();
  }

  /** Not supported for this class. */
  public void pcCopyKeyFieldsToObjectId(Object oid) {
    throw new InternalException();
  }

  /** Store the key field of the object id in the given consumer. */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
    StringId o = (StringId) oid;
    // 3 + pcInheritedFieldCount is the absolute number of id, so the consumer receives the key as
    // a string field.
    consumer.storeStringField(3 + pcInheritedFieldCount, o.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid) {
    // Writes id directly from the StringId, skipping pcSetid and thus any state manager
    // notification.
    StringId o = (StringId) oid;
    id = o.getId();
  }

  /** Create a new object id instance from the given key value. */
  public Object pcNewObjectIdInstance(Object oid) {
    // The key value is cast to String, so passing anything else throws ClassCastException.
    return new StringId(CopyrightOverride.class, (String) oid);
  }

  /** Create a new object id instance from the values in the key fields. */
  public Object pcNewObjectIdInstance() {
    // Built from the raw id field; if id is still null, the resulting StringId carries a null key.
    return new StringId(CopyrightOverride.class, id);
  }

  /** An array of the field names of managed fields. */
  private static String[] pcFieldNames = new String[] { "componentCopyrightId", "content", "contentHash", "id",
      "originalContentHash", "status" };

  /** An array of the declared types of managed fields. */
  private static Class[] pcFieldTypes = new Class[] { String.class, String.class, String.class, String.class,
      String.class, ComponentLegalPartStatus.class };

  /** The flags of the managed fields. */
  private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26 };

  /**
   * Left unassigned and therefore null, which is what registration receives as the persistent
   * superclass.
   */
  private static Class pcPCSuperclass;

  /** The number of managed fields inherited from super classes. */
  private static int pcInheritedFieldCount = 0;

  static {
    // Static initializers run in text order, so the pcField arrays declared above are already
    // filled here. Moving them below this block would register nulls. The new instance is the
    // prototype for pcNewInstance.
    PCRegistry.register(CopyrightOverride.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
        "CopyrightOverride", new CopyrightOverride());
  }

  /** The state manager of this instance, if any. */
  protected transient StateManager pcStateManager;

  /** The detached state of this instance, if any. */
  private transient Object pcDetachedState;

  /**
   * Reports the access by absolute field number before reading, so the state manager can act on
   * the access before the value is read.
   */
  private static final String pcGetcomponentCopyrightId(CopyrightOverride instance) {
    if (instance.pcStateManager == null) {
      return (instance.componentCopyrightId);
    } else {
      int field_offset = pcInheritedFieldCount + 0;
      instance.pcStateManager.accessingField(field_offset);
      return (instance.componentCopyrightId);
    }
  }

  private static final void pcSetcomponentCopyrightId(CopyrightOverride instance, String value) {
    if (instance.pcStateManager == null) {
      instance.componentCopyrightId = value;
    } else {
      int field_offset = pcInheritedFieldCount + 0;
      // The field is not assigned in this branch. Old and new values go to settingStringField, and
      // the new value reaches the field only through the state manager.
      instance.pcStateManager.settingStringField(instance, field_offset, instance.componentCopyrightId, value, 0);
    }
  }

  private static final String pcGetcontent(CopyrightOverride instance) {
    if (instance.pcStateManager == null) {
      return (instance.content);
    } else {
      int field_offset = pcInheritedFieldCount + 1;
      instance.pcStateManager.accessingField(field_offset);
      return (instance.content);
    }
  }

  private static final void pcSetcontent(CopyrightOverride instance, String value) {
    if (instance.pcStateManager == null) {
      instance.content = value;
    } else {
      int field_offset = pcInheritedFieldCount + 1;
      instance.pcStateManager.settingStringField(instance, field_offset, instance.content, value, 0);
    }
  }

  private static final String pcGetcontentHash(CopyrightOverride instance) {
    if (instance.pcStateManager == null) {
      return (instance.contentHash);
    } else {
      int field_offset = pcInheritedFieldCount + 2;
      instance.pcStateManager.accessingField(field_offset);
      return (instance.contentHash);
    }
  }

  private static final void pcSetcontentHash(CopyrightOverride instance, String value) {
    if (instance.pcStateManager == null) {
      instance.contentHash = value;
    } else {
      int field_offset = pcInheritedFieldCount + 2;
      instance.pcStateManager.settingStringField(instance, field_offset, instance.contentHash, value, 0);
    }
  }

  private static final String pcGetid(CopyrightOverride instance) {
    if (instance.pcStateManager == null) {
      return (instance.id);
    } else {
      int field_offset = pcInheritedFieldCount + 3;
      instance.pcStateManager.accessingField(field_offset);
      return (instance.id);
    }
  }

  private static final void pcSetid(CopyrightOverride instance, String value) {
    if (instance.pcStateManager == null) {
      instance.id = value;
    } else {
      int field_offset = pcInheritedFieldCount + 3;
      instance.pcStateManager.settingStringField(instance, field_offset, instance.id, value, 0);
    }
  }

  private static final String pcGetoriginalContentHash(CopyrightOverride instance) {
    if (instance.pcStateManager == null) {
      return (instance.originalContentHash);
    } else {
      int field_offset = pcInheritedFieldCount + 4;
      instance.pcStateManager.accessingField(field_offset);
      return (instance.originalContentHash);
    }
  }

  private static final void pcSetoriginalContentHash(CopyrightOverride instance, String value) {
    if (instance.pcStateManager == null) {
      instance.originalContentHash = value;
    } else {
      int field_offset = pcInheritedFieldCount + 4;
      instance.pcStateManager.settingStringField(instance, field_offset, instance.originalContentHash, value, 0);
    }
  }

  private static final ComponentLegalPartStatus pcGetstatus(CopyrightOverride instance) {
    if (instance.pcStateManager == null) {
      return (instance.status);
    } else {
      int field_offset = pcInheritedFieldCount + 5;
      instance.pcStateManager.accessingField(field_offset);
      return (instance.status);
    }
  }

  private static final void pcSetstatus(CopyrightOverride instance, ComponentLegalPartStatus value) {
    if (instance.pcStateManager == null) {
      instance.status = value;
    } else {
      int field_offset = pcInheritedFieldCount + 5;
      instance.pcStateManager.settingObjectField(instance, field_offset, instance.status, value, 0);
    }
  }

  /** Returns whether this instance is detached. */
  public Boolean pcIsDetached() {
    // With a state manager attached, its answer is taken as final, regardless of any stored
    // detached state.
    if (pcStateManager != null) {
      if (pcStateManager.isDetached()) {
        return Boolean.TRUE;
      } else {
        return Boolean.FALSE;
      }
    } else if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    } else if (!this.pcisDetachedStateDefinitive()) {
      return null;
    }

    return Boolean.FALSE;
  }

  /** Is this instance's detached state known independently of its StateManager? */
  private boolean pcisDetachedStateDefinitive() {
    // Always false, so detachment is never decided from the instance's own fields.
    return false;
  }

  /** Return an instance of this class's detached state. */
  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  /** Supply this instance with its detached state. */
  public void pcSetDetachedState(Object state) {
    this.pcDetachedState = state;
  }
}
