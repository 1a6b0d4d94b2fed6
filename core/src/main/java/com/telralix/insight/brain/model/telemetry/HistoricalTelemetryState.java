/*
 * Maps one row of the historical_telemetry_state table, holding the status, timing, batch size,
 * free-memory floor and last-record position of historical telemetry processing, and implements
 * OpenJPA's PersistenceCapable contract. Each public getter and setter goes through a static pc
 * helper. That helper reads or writes the field directly while no StateManager is attached, and
 * otherwise reports the access or change to that manager. The manager moves values in and out
 * through pcReplaceField and pcProvideField, which address the ten persistent fields by a fixed
 * index shared with pcFieldNames, pcFieldTypes and the helpers. The identity is a StringId built
 * from id, and the class registers itself with PCRegistry when loaded.
 */
package com.telralix.insight.brain.model.telemetry;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Date;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Persisted progress state of historical telemetry processing.
 */
@Entity
@Table(name = "historical_telemetry_state")
public class HistoricalTelemetryState
    implements HasStringId, PersistenceCapable
{

    /**
     * Primary key and the only field copied from a StringId object id, at managed index 3.
     */
    @Id
    @Column(name = "historical_telemetry_state_id")
    private String id;

    @Column(name = "status")
    private String status;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "last_updated")
    private Date lastUpdated;

    @Column(name = "cutoff_date")
    private Date cutoffDate;

    /**
     * The default of 1000 applies only to instances built with the constructor; pcClearFields sets
     * this field to 0.
     */
    @Column(name = "batch_size")
    private int batchSize = 1000;

    @Column(name = "last_record_time")
    private Date lastRecordTime;

    @Column(name = "last_record_key")
    private String lastRecordKey;

    /**
     * The default of 10 applies only to constructor-built instances; pcClearFields sets this field
     * to 0.
     */
    @Column(name = "min_free_memory_mb")
    private int minFreeMemoryMb = 10;

    @Column(name = "created")
    private Date created;

    @Override
    public String getId() {
      // Routes through pcGetid so an attached StateManager is told of the read before the value is
      // returned; every public accessor below follows the same pattern.
      return pcGetid(this);
    }

    @Override
    public void setId(final String id) {
      // With a StateManager attached, the field is not written here; the new value is handed to
      // the manager together with the old one.
      pcSetid(this, id);
    }

    public Date getCutoffDate() {
      return pcGetcutoffDate(this);
    }

    public void setCutoffDate(final Date cutoffDate) {
      pcSetcutoffDate(this, cutoffDate);
    }

    public int getBatchSize() {
      return pcGetbatchSize(this);
    }

    public void setBatchSize(final int batchSize) {
      pcSetbatchSize(this, batchSize);
    }

    public Date getLastRecordTime() {
      return pcGetlastRecordTime(this);
    }

    public void setLastRecordTime(final Date lastRecordTime) {
      pcSetlastRecordTime(this, lastRecordTime);
    }

    public String getLastRecordKey() {
      return pcGetlastRecordKey(this);
    }

    public void setLastRecordKey(final String lastRecordKey) {
      pcSetlastRecordKey(this, lastRecordKey);
    }

    public int getMinFreeMemoryMb() {
      return pcGetminFreeMemoryMb(this);
    }

    public void setMinFreeMemoryMb(final int minFreeMemoryMb) {
      pcSetminFreeMemoryMb(this, minFreeMemoryMb);
    }

    public Date getCreated() {
      return pcGetcreated(this);
    }

    public void setCreated(final Date created) {
      pcSetcreated(this, created);
    }

    public Date getStartTime() {
        return pcGetstartTime(this);
    }

    public void setStartTime(final Date startTime) {
        pcSetstartTime(this, startTime);
    }

    public Date getLastUpdated() {
        return pcGetlastUpdated(this);
    }

    public void setLastUpdated(final Date lastUpdated) {
        pcSetlastUpdated(this, lastUpdated);
    }

    public String getStatus() {
        return pcGetstatus(this);
    }

    public void setStatus(final String status) {
        pcSetstatus(this, status);
    }

  @Override
  public int pcGetEnhancementContractVersion() {
    // Returned as is; the value is not derived from anything in this class.
    return 117245485;
  }

  /**
   * Resets every managed field to the Java default, so batchSize and minFreeMemoryMb become 0
   * rather than their declared 1000 and 10; pcDetachedState and pcStateManager are left untouched.
   */
  protected void pcClearFields() {
    this.batchSize = 0;
    this.created = null;
    this.cutoffDate = null;
    this.id = null;
    this.lastRecordKey = null;
    this.lastRecordTime = null;
    this.lastUpdated = null;
    this.minFreeMemoryMb = 0;
    this.startTime = null;
    this.status = null;
  }

  @Override
  public PersistenceCapable pcNewInstance(final StateManager stateManager, final Object oid, final boolean clear) {
    // A fresh instance keeps the declared defaults unless clear is true, e.g. clear=false leaves
    // batchSize at 1000 while clear=true gives 0.
    HistoricalTelemetryState result = new HistoricalTelemetryState();
    if (clear) {
      result.pcClearFields();
    }
    // The manager is attached before the key copy, but pcCopyKeyFieldsFromObjectId assigns id
    // directly, so the copy is not reported to it.
    result.pcStateManager = stateManager;
    // oid must be a StringId, otherwise the cast in pcCopyKeyFieldsFromObjectId throws
    // ClassCastException.
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  @Override
  public PersistenceCapable pcNewInstance(final StateManager stateManager, final boolean clear) {
    HistoricalTelemetryState result = new HistoricalTelemetryState();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = stateManager;
    return result;
  }

  /**
   * Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags and the number of cases
   * in each switch below.
   */
  protected static int pcGetManagedFieldCount() {
    return 10;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcReplaceField(final int index) {
    // Converts the absolute index to a local one; with pcInheritedFieldCount 0 they are equal,
    // e.g. index 3 maps to id. Negative offsets and offsets above 9 both throw
    // IllegalArgumentException.
    final int offset = index - pcInheritedFieldCount;
    if (offset < 0) {
      throw new IllegalArgumentException();
    }

    switch (offset) {
      case 0:
        // Pulls the value from the manager; this is how a change made through a setter while
        // attached reaches the field.
        batchSize = pcStateManager.replaceIntField(this, index);
        break;
      case 1:
        created = (Date) pcStateManager.replaceObjectField(this, index);
        break;
      case 2:
        cutoffDate = (Date) pcStateManager.replaceObjectField(this, index);
        break;
      case 3:
        id = pcStateManager.replaceStringField(this, index);
        break;
      case 4:
        lastRecordKey = pcStateManager.replaceStringField(this, index);
        break;
      case 5:
        lastRecordTime = (Date) pcStateManager.replaceObjectField(this, index);
        break;
      case 6:
        lastUpdated = (Date) pcStateManager.replaceObjectField(this, index);
        break;
      case 7:
        minFreeMemoryMb = pcStateManager.replaceIntField(this, index);
        break;
      case 8:
        startTime = (Date) pcStateManager.replaceObjectField(this, index);
        break;
      case 9:
        status = pcStateManager.replaceStringField(this, index);
        break;
      default:
        throw new IllegalArgumentException();
      }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcReplaceFields(final int[] indices) {
    // Indices are applied in array order; an invalid one throws midway and leaves the earlier
    // fields already replaced.
    for (int i = 0; i < indices.length; i++) {
      pcReplaceField(indices[i]);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcProvideField(final int index) {
    // Same index mapping as pcReplaceField, but here the current value is pushed to the manager
    // instead of being overwritten.
    final int offset = index - pcInheritedFieldCount;
    if (offset < 0) {
      throw new IllegalArgumentException();
    }

    switch (offset) {
      case 0:
        pcStateManager.providedIntField(this, index, batchSize);
        break;
      case 1:
        pcStateManager.providedObjectField(this, index, created);
        break;
      case 2:
        pcStateManager.providedObjectField(this, index, cutoffDate);
        break;
      case 3:
        pcStateManager.providedStringField(this, index, id);
        break;
      case 4:
        pcStateManager.providedStringField(this, index, lastRecordKey);
        break;
      case 5:
        pcStateManager.providedObjectField(this, index, lastRecordTime);
        break;
      case 6:
        pcStateManager.providedObjectField(this, index, lastUpdated);
        break;
      case 7:
        pcStateManager.providedIntField(this, index, minFreeMemoryMb);
        break;
      case 8:
        pcStateManager.providedObjectField(this, index, startTime);
        break;
      case 9:
        pcStateManager.providedStringField(this, index, status);
        break;
      default:
        throw new IllegalArgumentException();
      }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcProvideFields(final int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      pcProvideField(indices[i]);
    }
  }

  /**
   * Copies raw values from another instance without notifying any StateManager; Date fields end up
   * sharing the same object references.
   */
  protected void pcCopyField(final HistoricalTelemetryState from, final int index) {
    final int offset = index - pcInheritedFieldCount;
    if (offset < 0) {
      throw new IllegalArgumentException();
    }

    switch (offset) {
      case 0:
        batchSize = from.batchSize;
        break;
      case 1:
        created = from.created;
        break;
      case 2:
        cutoffDate = from.cutoffDate;
        break;
      case 3:
        id = from.id;
        break;
      case 4:
        lastRecordKey = from.lastRecordKey;
        break;
      case 5:
        lastRecordTime = from.lastRecordTime;
        break;
      case 6:
        lastUpdated = from.lastUpdated;
        break;
      case 7:
        minFreeMemoryMb = from.minFreeMemoryMb;
        break;
      case 8:
        startTime = from.startTime;
        break;
      case 9:
        status = from.status;
        break;
      default:
        throw new IllegalArgumentException();
      }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcCopyFields(final Object from, final int[] indices) {
    // Any other type fails this cast with ClassCastException before the managers are compared.
    final HistoricalTelemetryState other = (HistoricalTelemetryState) from;
    // Both instances must share the same manager; if both have none, this check passes and the
    // next one throws IllegalStateException instead.
    if (other.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < indices.length; i++) {
      pcCopyField(other, indices[i]);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object pcGetGenericContext() {
    // Like the status queries below, this answers from the manager when one is attached and falls
    // back to null or false otherwise, so a plain new instance reports not new, not persistent and
    // not dirty.
    return null == pcStateManager ? null : pcStateManager.getGenericContext();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object pcFetchObjectId() {
    return null == pcStateManager ? null : pcStateManager.fetchObjectId();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean pcIsDeleted() {
    return null == pcStateManager ? false : pcStateManager.isDeleted();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean pcIsDirty() {
    // With no manager the result is false and the dirty check is skipped; otherwise the dirty
    // check runs before isDirty is read.
    if (null == pcStateManager) {
        return false;
    }
    RedefinitionHelper.dirtyCheck(pcStateManager);
    return pcStateManager.isDirty();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean pcIsNew() {
    return null == pcStateManager ? false : pcStateManager.isNew();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean pcIsPersistent() {
    return null == pcStateManager ? false : pcStateManager.isPersistent();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean pcIsTransactional() {
    return null == pcStateManager ? false : pcStateManager.isTransactional();
  }

  /**
   * Same null-manager rule as the overrides: false when no manager is attached.
   */
  public boolean pcSerializing() {
    return null == pcStateManager ? false : pcStateManager.serializing();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcDirty(final String fieldName) {
    if (null == pcStateManager) {
      return;
    }
    // The field name is not validated here; the manager receives it as given.
    pcStateManager.dirty(fieldName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StateManager pcGetStateManager() {
    return pcStateManager;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object pcGetVersion() {
    return null == pcStateManager ? null : pcStateManager.getVersion();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcReplaceStateManager(final StateManager sm) throws SecurityException {
    if (pcStateManager != null) {
      // The existing manager decides the replacement: whatever its replaceStateManager returns
      // becomes the new manager, which may differ from sm.
      pcStateManager = pcStateManager.replaceStateManager(sm);
    }  else {
      // Without a current manager, sm is taken as is, including null.
      pcStateManager = sm;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcCopyKeyFieldsToObjectId(final FieldSupplier fs, final Object oid) {
    // Every call throws InternalException; key fields are copied only from an object id into an
    // instance, never back.
    throw new InternalException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcCopyKeyFieldsToObjectId(final Object oid) {
    // Like the overload above, any call throws.
    throw new InternalException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fc, final Object oid) {
    final StringId o = (StringId) oid;
    // Index 3 plus the inherited count addresses id, matching case 3 in pcReplaceField; the
    // consumer receives the value, not this instance.
    fc.storeStringField(3 + pcInheritedFieldCount, o.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(final Object oid) {
    final StringId o = (StringId) oid;
    // Writes id directly, bypassing pcSetid, so no manager is notified of the change.
    this.id = o.getId();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object pcNewObjectIdInstance(final Object oid) {
    // oid is cast to String, so a value of another type throws ClassCastException.
    return new StringId(HistoricalTelemetryState.class, (String) oid);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object pcNewObjectIdInstance() {
    // Builds the id from the raw field, without reporting the read to the manager.
    return new StringId(HistoricalTelemetryState.class, this.id);
  }

  /**
   * Shape shared by every pcGet helper: read the field directly when there is no manager;
   * otherwise call accessingField with the absolute index first, then read the field, which the
   * manager may have loaded by then.
   */
  private static final int pcGetbatchSize(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.batchSize;
    }
    int i = pcInheritedFieldCount + 0;
    x.pcStateManager.accessingField(i);
    return x.batchSize;
  }

  private static final void pcSetbatchSize(final HistoricalTelemetryState x, final int v) {
    if (x.pcStateManager == null) {
      x.batchSize = v;
      return;
    }
    // With a manager attached the field is not assigned here; the index and the old and new values
    // go to settingIntField, and the field changes only if the manager writes it back, e.g.
    // through pcReplaceField.
    x.pcStateManager.settingIntField(x, pcInheritedFieldCount + 0, x.batchSize, v, 0);
  }

  private static final Date pcGetcreated(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.created;
    }
    int i = pcInheritedFieldCount + 1;
    x.pcStateManager.accessingField(i);
    return x.created;
  }

  private static final void pcSetcreated(final HistoricalTelemetryState x, final Date v) {
    if (x.pcStateManager == null) {
      x.created = v;
      return;
    }
    x.pcStateManager.settingObjectField(x, pcInheritedFieldCount + 1, x.created, v, 0);
  }

  private static final Date pcGetcutoffDate(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.cutoffDate;
    }
    int i = pcInheritedFieldCount + 2;
    x.pcStateManager.accessingField(i);
    return x.cutoffDate;
  }

  private static final void pcSetcutoffDate(final HistoricalTelemetryState x, final Date v) {
    if (x.pcStateManager == null) {
      x.cutoffDate = v;
      return;
    }
    x.pcStateManager.settingObjectField(x, pcInheritedFieldCount + 2, x.cutoffDate, v, 0);
  }

  private static final String pcGetid(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.id;
    }
    int i = pcInheritedFieldCount + 3;
    x.pcStateManager.accessingField(i);
    return x.id;
  }

  private static final void pcSetid(final HistoricalTelemetryState x, final String v) {
    if (x.pcStateManager == null) {
      x.id = v;
      return;
    }
    // Changing id while managed follows the same path as any other field; nothing here rebuilds
    // the object id from the new value.
    x.pcStateManager.settingStringField(x, pcInheritedFieldCount + 3, x.id, v, 0);
  }

  private static final String pcGetlastRecordKey(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.lastRecordKey;
    }
    int i = pcInheritedFieldCount + 4;
    x.pcStateManager.accessingField(i);
    return x.lastRecordKey;
  }

  private static final void pcSetlastRecordKey(final HistoricalTelemetryState x, final String v) {
    if (x.pcStateManager == null) {
      x.lastRecordKey = v;
      return;
    }
    x.pcStateManager.settingStringField(x, pcInheritedFieldCount + 4, x.lastRecordKey, v, 0);
  }

  private static final Date pcGetlastRecordTime(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.lastRecordTime;
    }
    int i = pcInheritedFieldCount + 5;
    x.pcStateManager.accessingField(i);
    return x.lastRecordTime;
  }

  private static final void pcSetlastRecordTime(final HistoricalTelemetryState x, final Date v) {
    if (x.pcStateManager == null) {
      x.lastRecordTime = v;
      return;
    }
    x.pcStateManager.settingObjectField(x, pcInheritedFieldCount + 5, x.lastRecordTime, v, 0);
  }

  private static final Date pcGetlastUpdated(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.lastUpdated;
    }
    int i = pcInheritedFieldCount + 6;
    x.pcStateManager.accessingField(i);
    return x.lastUpdated;
  }

  private static final void pcSetlastUpdated(final HistoricalTelemetryState x, final Date v) {
    if (x.pcStateManager == null) {
      x.lastUpdated = v;
      return;
    }
    x.pcStateManager.settingObjectField(x, pcInheritedFieldCount + 6, x.lastUpdated, v, 0);
  }

  private static final int pcGetminFreeMemoryMb(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.minFreeMemoryMb;
    }
    int i = pcInheritedFieldCount + 7;
    x.pcStateManager.accessingField(i);
    return x.minFreeMemoryMb;
  }

  private static final void pcSetminFreeMemoryMb(final HistoricalTelemetryState x, final int v) {
    if (x.pcStateManager == null) {
      x.minFreeMemoryMb = v;
      return;
    }
    // No range check is made, so zero or negative amounts are passed on as given.
    x.pcStateManager.settingIntField(x, pcInheritedFieldCount + 7, x.minFreeMemoryMb, v, 0);
  }

  private static final Date pcGetstartTime(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.startTime;
    }
    int i = pcInheritedFieldCount + 8;
    x.pcStateManager.accessingField(i);
    return x.startTime;
  }

  private static final void pcSetstartTime(final HistoricalTelemetryState x, final Date v) {
    if (x.pcStateManager == null) {
      x.startTime = v;
      return;
    }
    x.pcStateManager.settingObjectField(x, pcInheritedFieldCount + 8, x.startTime, v, 0);
  }

  private static final String pcGetstatus(final HistoricalTelemetryState x) {
    if (x.pcStateManager == null) {
      return x.status;
    }
    int i = pcInheritedFieldCount + 9;
    x.pcStateManager.accessingField(i);
    return x.status;
  }

  private static final void pcSetstatus(final HistoricalTelemetryState x, final String v) {
    if (x.pcStateManager == null) {
      x.status = v;
      return;
    }
    // Any string is accepted; no set of allowed status values is enforced here.
    x.pcStateManager.settingStringField(x, pcInheritedFieldCount + 9, x.status, v, 0);
  }

  /**
   * There is no persistent superclass, which matches pcInheritedFieldCount being 0.
   */
  private static Class pcPCSuperclass(){
    return null;
  }

  /**
   * OpenJPA internal.
   *
   * @return null if detached state not yet set or indicates whether the current spec is detached or not.
   */
  public Boolean pcIsDetached() {
    // The answer is three-valued: an attached manager decides outright; otherwise a detached state
    // other than DESERIALIZED means detached; otherwise the result is null because
    // pcisDetachedStateDefinitive is false.
    if (this.pcStateManager != null) {
      if (this.pcStateManager.isDetached()) {
        return Boolean.TRUE;
      } else {
        return Boolean.FALSE;
      }
    } else if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    } else if (pcisDetachedStateDefinitive()) {
      return Boolean.FALSE;
    } else {
      return null;
    }
  }

  private boolean pcisDetachedStateDefinitive() {
    // Always false, so without a manager pcIsDetached never returns FALSE.
    return false;
  }

  /**
   * OpenJPA internal.
   */
  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  /**
   * OpenJPA internal.
   */
  public void pcSetDetachedState(Object o) {
    this.pcDetachedState = o;
  }

  /**
   * Names are in index order: position n here is the field handled by case n in each switch and by
   * the pc helper using offset n, so reordering one without the others misroutes values.
   */
  private static String[] pcFieldNames = new String[] { "batchSize", "created", "cutoffDate", "id", "lastRecordKey", "lastRecordTime", "lastUpdated", "minFreeMemoryMb", "startTime", "status" };

  /**
   * Types parallel pcFieldNames, with Integer.TYPE for the two int fields.
   */
  private static Class[] pcFieldTypes = new Class[] { Integer.TYPE, java.util.Date.class, java.util.Date.class, java.lang.String.class, java.lang.String.class, java.util.Date.class, java.util.Date.class, Integer.TYPE, java.util.Date.class, java.lang.String.class };

  /**
   * One flag per field, all equal; the length must match the two arrays above.
   */
  private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26, 26, 26, 26, 26 };

  /**
   * Transient, so Java serialization skips it; it is read and written only through
   * pcGetDetachedState and pcSetDetachedState.
   */
  private transient Object pcDetachedState;

  /**
   * Null while the instance is unmanaged, which switches every helper to direct field access.
   */
  protected transient StateManager pcStateManager;

  /**
   * Added to each local index to form the absolute field index; it is 0 here, so index 5 is
   * lastRecordTime.
   */
  private static int pcInheritedFieldCount = 0;

  static {
    // Static initializers run in textual order, so this block must stay after the field arrays;
    // placed above them, it would register null arrays. Registration also builds one instance
    // through the constructor.
    PCRegistry.register(HistoricalTelemetryState.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass(),
      "HistoricalTelemetryState", new HistoricalTelemetryState());
  }
}
