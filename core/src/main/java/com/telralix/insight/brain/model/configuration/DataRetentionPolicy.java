/*
 * Persists one retention policy per instance, holding an owner ID, a context ID, a purging flag
 * and optional count and age limits, and lets the OpenJPA runtime track its state. The public
 * getters and setters go through static pc accessors. With no state manager attached, these
 * accessors read and write the fields directly; otherwise they notify the StateManager so it can
 * load, track and apply values. The runtime addresses fields by index 0 to 5 in alphabetical name
 * order, and the registered metadata arrays and the replace, provide and copy switches all share
 * that numbering. A StringId built from the id field identifies each instance.
 */
package com.telralix.insight.brain.model.configuration;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity
@Table(name = "data_retention_policy")
public class DataRetentionPolicy
    implements HasStringId, PersistenceCapable
{
  public static final String CONTEXT_ID_CONTINUOUS_MONITORING = "continuous-monitoring";

  public static final String CONTEXT_ID_SUCCESS_METRICS = "success-metrics";

  /**
   * ID.
   */
  @Id
  @Column(name = "data_retention_policy_id")
  private String id;

  /**
   * Owner ID.
   */
  @Column(name = "owner_id")
  private String ownerId;

  /**
   * Context ID.
   */
  @Column(name = "context_id")
  private String contextId;

  /**
   * Purging enabled flag.
   */
  @Column(name = "purging_enabled")
  private boolean purgingEnabled;

  /**
   * Maximum count.
   */
  @Column(name = "max_count")
  private Integer maxCount;

  /**
   * Maximum age in days.
   */
  @Column(name = "max_age_in_days")
  private Integer maxAgeInDays;

  /**
   * Simple constructor.
   */
  public DataRetentionPolicy() {
    // Leaves every field at its default: null strings and limits, purging disabled. The static
    // block also calls this constructor to build the instance it registers.
    super();
  }

  /**
   * Convenience constructor. Creates instance with given owner and context IDs.
   *
   * @param ownerId   owner ID.
   * @param contextId context ID.
   */
  public DataRetentionPolicy(final String ownerId, final String contextId) {
    // Runs through the setters, which assign fields directly because a new object has no state
    // manager, so id stays null and purging stays false.
    setOwnerId(ownerId);
    setContextId(contextId);
  }

  /**
   * Convenience constructor. Fills all values of this instance.
   *
   * @param ownerId        owner ID.
   * @param contextId      context ID.
   * @param purgingEnabled purging enabled.
   * @param maxCount       max count.
   * @param maxAgeInDays   max age in days.
   */
  public DataRetentionPolicy(final String ownerId,
                             final String contextId,
                             final boolean purgingEnabled,
                             final Integer maxCount,
                             final Integer maxAgeInDays)
  {
    // Either limit may be passed as null. Nothing here checks ranges or how the values combine.
    setOwnerId(ownerId);
    setContextId(contextId);
    setPurgingEnabled(purgingEnabled);
    setMaxCount(maxCount);
    setMaxAgeInDays(maxAgeInDays);
  }

  /**
   * Reads through pcGetid so an attached state manager sees the access before the value is
   * returned.
   */
  public String getId() {
    return pcGetid(this);
  }

  /**
   * On a managed instance, the change reaches the state manager as a change to field 1, the
   * primary key.
   */
  public void setId(String id) {
    pcSetid(this, id);
  }

  public String getOwnerId() {
    return pcGetownerId(this);
  }

  /**
   * Sets the owner ID.
   *
   * @param ownerId Owner ID.
   */
  public void setOwnerId(String ownerId) {
    pcSetownerId(this, ownerId);
  }

  public String getContextId() {
    return pcGetcontextId(this);
  }

  public void setContextId(String contextId) {
    pcSetcontextId(this, contextId);
  }

  public boolean isPurgingEnabled() {
    return pcGetpurgingEnabled(this);
  }

  public void setPurgingEnabled(boolean purgingEnabled) {
    pcSetpurgingEnabled(this, purgingEnabled);
  }

  public Integer getMaxCount() {
    return pcGetmaxCount(this);
  }

  public void setMaxCount(Integer maxCount) {
    pcSetmaxCount(this, maxCount);
  }

  public Integer getMaxAgeInDays() {
    return pcGetmaxAgeInDays(this);
  }

  public void setMaxAgeInDays(Integer maxAgeInDays) {
    pcSetmaxAgeInDays(this, maxAgeInDays);
  }

  /**
   * Never assigned in this class, so it stays 0 and each absolute field index equals the case
   * number used in the switches below.
   */
  private static int pcInheritedFieldCount;

  private static Class[] pcFieldTypes;

  private static String[] pcFieldNames;

  private static byte[] pcFieldFlags;

  private static Class pcPCSuperclass;

  /**
   * Null while the instance is new or unmanaged. Every pc accessor branches on this to choose
   * between direct field access and state manager calls.
   */
  protected transient StateManager pcStateManager;

  /**
   * Kept for the runtime. pcIsDetached inspects it only when no state manager is attached.
   */
  private transient Object pcDetachedState;

  // OpenJPA enhancement metadata, registered with the persistence runtime
  static {
    // This order must match the case numbers in pcReplaceField, pcProvideField and pcCopyField and
    // the offsets in the accessors. Reordering one without the others would route values to the
    // wrong fields.
    pcFieldNames = new String[]{"contextId", "id", "maxAgeInDays", "maxCount",
                                "ownerId", "purgingEnabled"};
    pcFieldTypes = new Class[]{String.class, String.class, Integer.class,
                               Integer.class, String.class, boolean.class
    };
    pcFieldFlags = new byte[]{26, 26, 26, 26, 26, 26};
    pcPCSuperclass = null;
    // Runs once when the class initializes, and the fresh instance passed in has no state manager
    // attached.
    PCRegistry.register(DataRetentionPolicy.class, pcFieldNames, pcFieldTypes,
        pcFieldFlags, pcPCSuperclass, "DataRetentionPolicy", new DataRetentionPolicy());
  }

  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /**
   * Resets to the same values a plain Java field starts with, so a cleared instance matches the
   * no-argument constructor's state.
   */
  protected void pcClearFields() {
    contextId = null;
    id = null;
    maxAgeInDays = null;
    maxCount = null;
    ownerId = null;
    purgingEnabled = false;
  }

  public PersistenceCapable pcNewInstance(StateManager sm, Object objectId, boolean clearFields) {
    // Attaches the given manager and fills id from objectId, which must be a StringId or the cast
    // in pcCopyKeyFieldsFromObjectId fails.
    DataRetentionPolicy result = new DataRetentionPolicy();
    if (clearFields) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(objectId);
    return result;
  }

  public PersistenceCapable pcNewInstance(StateManager sm, boolean clearFields) {
    DataRetentionPolicy result = new DataRetentionPolicy();
    if (clearFields) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;

  }

  /**
   * Must equal the length of pcFieldNames and the number of cases in each switch.
   */
  protected static int pcGetManagedFieldCount() {
    return 6;
  }

  public void pcReplaceField(int index) {
    // Example: index 3 gives i = 3, so maxCount takes the manager's replacement value. A negative
    // index or one above 5 throws IllegalArgumentException.
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
      case 0:
        contextId = ((String) pcStateManager.replaceStringField(this, index));

        return;

      case 1:
        id = ((String) pcStateManager.replaceStringField(this, index));

        return;

      case 2:
        maxAgeInDays = ((Integer) pcStateManager.replaceObjectField(this, index));

        return;

      case 3:
        maxCount = ((Integer) pcStateManager.replaceObjectField(this, index));

        return;

      case 4:
        ownerId = ((String) pcStateManager.replaceStringField(this, index));

        return;

      case 5:
        purgingEnabled = pcStateManager.replaceBooleanField(this, index);

        return;
    }
    throw new IllegalArgumentException();

  }

  /**
   * Applies indexes in array order. An invalid index throws partway through, leaving the earlier
   * fields already replaced.
   */
  public void pcReplaceFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      pcReplaceField(fields[i]);
    }

  }

  /**
   * The reverse of pcReplaceField: hands the current value of the indexed field to the state
   * manager instead of taking a new one.
   */
  public void pcProvideField(int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
      case 0:
        pcStateManager.providedStringField(this, index, contextId);
        return;

      case 1:
        pcStateManager.providedStringField(this, index, id);

        return;

      case 2:
        pcStateManager.providedObjectField(this, index, maxAgeInDays);

        return;

      case 3:
        pcStateManager.providedObjectField(this, index, maxCount);

        return;

      case 4:
        pcStateManager.providedStringField(this, index, ownerId);

        return;

      case 5:
        pcStateManager.providedBooleanField(this, index, purgingEnabled);

        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      pcProvideField(fields[i]);
    }

  }

  /**
   * Copies the raw field from instance without going through either state manager, so no access or
   * change is reported.
   */
  protected void pcCopyField(DataRetentionPolicy instance, int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
      case 0:
        this.contextId = instance.contextId;

        return;

      case 1:
        this.id = instance.id;

        return;

      case 2:
        this.maxAgeInDays = instance.maxAgeInDays;

        return;

      case 3:
        this.maxCount = instance.maxCount;

        return;

      case 4:
        this.ownerId = instance.ownerId;

        return;

      case 5:
        this.purgingEnabled = instance.purgingEnabled;

        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcCopyFields(Object instance, int[] fields) {
    DataRetentionPolicy temp = (DataRetentionPolicy) instance;
    // Both objects must share one manager. Two unmanaged instances pass this test because both are
    // null, and the next check then rejects them.
    if (temp.pcStateManager != pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++) {
      pcCopyField(temp, fields[i]);
    }
  }

  public Object pcGetGenericContext() {
    return pcStateManager == null ? null : pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId() {
    return pcStateManager == null ? null : pcStateManager.fetchObjectId();

  }

  public boolean pcIsDeleted() {
    return pcStateManager == null ? false : pcStateManager.isDeleted();
  }

  public boolean pcIsDirty() {
    if (pcStateManager == null) {
      return false;
    }
    StateManager sm = pcStateManager;
    // Lets the redefinition helper run its dirty check on the manager before the dirty flag is
    // read.
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
  }

  public boolean pcIsNew() {
    return pcStateManager == null ? false : pcStateManager.isNew();
  }

  public boolean pcIsPersistent() {
    return pcStateManager == null ? false : pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional() {
    return pcStateManager == null ? false : pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    return pcStateManager == null ? false : pcStateManager.serializing();
  }

  public void pcDirty(String fieldName) {
    if (pcStateManager == null) {
      return;
    }
    pcStateManager.dirty(fieldName);
  }

  public StateManager pcGetStateManager() {
    return pcStateManager;
  }

  public Object pcGetVersion() {
    return pcStateManager == null ? null : pcStateManager.getVersion();

  }

  public void pcReplaceStateManager(StateManager sm)
      throws SecurityException {
    if (pcStateManager != null) {
      // The current manager decides which manager to keep, so its return value is stored rather
      // than sm.
      this.pcStateManager = pcStateManager.replaceStateManager(sm);
      return;
    }
    pcStateManager = sm;

  }

  /**
   * Both overloads of this method throw InternalException on every call.
   */
  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object objectId) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
    // Casts the object ID to StringId and passes its string to the consumer as field 1, the id.
    StringId oid = (StringId) objectId;
    consumer.storeStringField(1 + pcInheritedFieldCount, oid.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    // Writes id straight into the field without notifying any state manager.
    this.id = ((StringId) objectId).getId();
  }

  public Object pcNewObjectIdInstance(Object key) {
    return new StringId(DataRetentionPolicy.class, (String) key);
  }

  public Object pcNewObjectIdInstance() {
    // Uses the current id value, which is null on an instance that has not been assigned one.
    return new StringId(DataRetentionPolicy.class, id);
  }

  /**
   * On a managed instance, the read first calls accessingField with the field's absolute index,
   * giving the manager a chance to load the value before it is returned.
   */
  private static final String pcGetcontextId(DataRetentionPolicy instance) {
    if (instance.pcStateManager == null) {
      return instance.contextId;
    }
    int field = pcInheritedFieldCount + 0;
    instance.pcStateManager.accessingField(field);
    return instance.contextId;

  }

  private static final void pcSetcontextId(DataRetentionPolicy instance,
                                           String val) {
    if (instance.pcStateManager == null) {
      instance.contextId = val;
      return;
    }
    // Passes the old and new values to the manager and never assigns the field here; applying the
    // new value is left to the manager.
    instance.pcStateManager.settingStringField(instance,
        pcInheritedFieldCount + 0, instance.contextId,
        val, 0);
  }

  private static final String pcGetid(DataRetentionPolicy instance) {
    if (instance.pcStateManager == null) {
      return instance.id;
    }
    int field = pcInheritedFieldCount + 1;
    instance.pcStateManager.accessingField(field);
    return instance.id;
  }

  private static final void pcSetid(DataRetentionPolicy instance, String val) {
    if (instance.pcStateManager == null) {
      instance.id = val;
      return;
    }
    // Same pattern as the context ID setter, at offset 1, so a key change is reported with the
    // current and proposed IDs.
    instance.pcStateManager.settingStringField(instance,
        pcInheritedFieldCount + 1, instance.id,
        val, 0);
  }

  private static final Integer pcGetmaxAgeInDays(DataRetentionPolicy instance) {
    if (instance.pcStateManager == null) {
      return instance.maxAgeInDays;
    }
    int field = pcInheritedFieldCount + 2;
    instance.pcStateManager.accessingField(field);
    return instance.maxAgeInDays;
  }

  /**
   * Null is passed on unchanged, so the age limit can be cleared on both managed and unmanaged
   * instances.
   */
  private static final void pcSetmaxAgeInDays(DataRetentionPolicy instance,
                                              Integer val) {
    if (instance.pcStateManager == null) {
      instance.maxAgeInDays = val;
      return;
    }
    instance.pcStateManager.settingObjectField(instance,
        pcInheritedFieldCount + 2, instance.maxAgeInDays,
        val, 0);
  }

  private static final Integer pcGetmaxCount(DataRetentionPolicy instance) {
    if (instance.pcStateManager == null) {
      return instance.maxCount;
    }
    int field = pcInheritedFieldCount + 3;
    instance.pcStateManager.accessingField(field);
    return instance.maxCount;
  }

  /**
   * Like the age setter, at offset 3. The Integer goes to the object variant because the field is
   * not primitive.
   */
  private static final void pcSetmaxCount(DataRetentionPolicy instance,
                                          Integer val) {
    if (instance.pcStateManager == null) {
      instance.maxCount = val;
      return;
    }
    instance.pcStateManager.settingObjectField(instance,
        pcInheritedFieldCount + 3, instance.maxCount,
        val, 0);
  }

  private static final String pcGetownerId(DataRetentionPolicy instance) {
    if (instance.pcStateManager == null) {
      return instance.ownerId;
    }
    int field = pcInheritedFieldCount + 4;
    instance.pcStateManager.accessingField(field);
    return instance.ownerId;
  }

  private static final void pcSetownerId(DataRetentionPolicy instance,
                                         String val) {
    if (instance.pcStateManager == null) {
      instance.ownerId = val;
      return;
    }
    instance.pcStateManager.settingStringField(instance,
        pcInheritedFieldCount + 4, instance.ownerId,
        val, 0);
  }

  private static final boolean pcGetpurgingEnabled(DataRetentionPolicy instance) {
    if (instance.pcStateManager == null) {
      return instance.purgingEnabled;
    }
    int field = pcInheritedFieldCount + 5;
    instance.pcStateManager.accessingField(field);
    return instance.purgingEnabled;
  }

  private static final void pcSetpurgingEnabled(DataRetentionPolicy instance,
                                                boolean val) {
    if (instance.pcStateManager == null) {
      instance.purgingEnabled = val;
      return;
    }
    // Uses the boolean variant so the primitive value reaches the manager without boxing.
    instance.pcStateManager.settingBooleanField(instance,
        pcInheritedFieldCount + 5, instance.purgingEnabled,
        val, 0);
  }

  /**
   * An attached manager answers directly. Without one, a null or DESERIALIZED detached state gives
   * null, meaning undecided, because pcisDetachedStateDefinitive returns false; any other detached
   * state gives TRUE.
   */
  public Boolean pcIsDetached() {
    if (pcStateManager != null) {
      if (pcStateManager.isDetached()) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }

    if (pcGetDetachedState() == null ||
        pcGetDetachedState() == (PersistenceCapable.DESERIALIZED)) {
      if (!pcisDetachedStateDefinitive()) {
        return null;
      }
      return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }

  /**
   * Always false, so pcIsDetached reports null rather than FALSE for an unmanaged instance that
   * lacks detached state.
   */
  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  public Object pcGetDetachedState() {
    return pcDetachedState;
  }

  /**
   * Stores the value as given, with no checks. pcIsDetached treats any non-null value other than
   * DESERIALIZED as meaning detached.
   */
  public void pcSetDetachedState(Object detachedState) {
    pcDetachedState = detachedState;
  }

}
