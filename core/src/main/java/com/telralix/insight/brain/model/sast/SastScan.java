/*
 * Maps one SAST scan of an application to the sast_scan table, keyed by a string id, with an
 * optional sastScmScanContextId and a creation timestamp. Like its sibling entity, it implements
 * OpenJPA's PersistenceCapable contract by hand. Every public accessor and toString goes through
 * private static pc accessors, which touch the field directly when no StateManager is attached and
 * otherwise notify the manager. The three string fields use String-specific manager calls, and the
 * Date field uses Object calls. Local indices follow pcFieldNames order: applicationId 0,
 * createdAt 1, id 2, sastScmScanContextId 3.
 */
package com.telralix.insight.brain.model.sast;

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

@Entity
@Table(name = "sast_scan")
public class SastScan
    implements HasStringId, PersistenceCapable
{

  @Id
  @Column(name = "sast_scan_id")
  private java.lang.String id;

  @Column(name = "application_id")
  private java.lang.String applicationId;

  @Column(name = "sast_scm_scan_context_id")
  private java.lang.String sastScmScanContextId;

  @Column(name = "created_at")
  private java.util.Date createdAt;

  @Override
  public java.lang.String getId() {
    return pcGetid(this);
  }

  @Override
  public void setId(final java.lang.String id) {
    pcSetid(this, id);
  }

  public java.lang.String getApplicationId() {
    return pcGetapplicationId(this);
  }

  public void setApplicationId(final java.lang.String applicationId) {
    pcSetapplicationId(this, applicationId);
  }

  public java.util.Date getCreatedAt() {
    return pcGetcreatedAt(this);
  }

  public void setCreatedAt(final java.util.Date createdAt) {
    pcSetcreatedAt(this, createdAt);
  }

  /**
   * Stamps createdAt with the current time at construction, while id stays null until set
   * elsewhere; the manager is null here, so both setters assign directly.
   */
  public SastScan(final java.lang.String applicationId) {
    pcSetapplicationId(this, applicationId);
    pcSetcreatedAt(this, new Date());
  }

  public SastScan(final java.lang.String applicationId, final java.lang.String sastScmScanContextId) {
    // Chains to the one-argument constructor first, so createdAt is stamped before the context id
    // is set.
    this(applicationId);
    pcSetsastScmScanContextId(this, sastScmScanContextId);
  }

  public java.lang.String getSastScmScanContextId() {
    return pcGetsastScmScanContextId(this);
  }

  public void setSastScmScanContextId(java.lang.String sastScmScanContextId) {
    pcSetsastScmScanContextId(this, sastScmScanContextId);
  }

  @Override
  public java.lang.String toString() {
    // Reads through the pc getters, so on a managed instance it can trigger loading of all four
    // fields; createdAt is appended without quotes, unlike the strings.
    return "SastScan{" + "id='" + pcGetid(this) + '\'' + ", applicationId='" + pcGetapplicationId(this) + '\'' + ", sastScmScanContextId='" + pcGetsastScmScanContextId(this) + '\'' + ", createdAt=" + pcGetcreatedAt(this) + '}';
  }

  @Override
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  public SastScan() {}

  /**
   * Nulls all four managed fields, createdAt included, so a cleared instance carries no timestamp.
   */
  protected void pcClearFields() {
    applicationId = null;
    createdAt = null;
    id = null;
    sastScmScanContextId = null;
  }

  @Override
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
    SastScan copyObj = new SastScan();
    if (clearFields) {
      copyObj.pcClearFields();
    }
    copyObj.pcStateManager = stateManager;
    copyObj.pcCopyKeyFieldsFromObjectId(objectId);
    return copyObj;
  }

  @Override
  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
    SastScan copyObj = new SastScan();
    if (clearFields) {
      copyObj.pcClearFields();
    }
    copyObj.pcStateManager = stateManager;
    return copyObj;
  }

  protected static int pcGetManagedFieldCount() {
    // Must match the four entries in each metadata array and the four switch cases.
    return 4;
  }

  @Override
  public void pcReplaceField(int field) {
    field -= pcInheritedFieldCount;
    if (field < 0) {
      throw new IllegalArgumentException();
    } else {
      switch (field) {
        case 0: {
          applicationId = (java.lang.String)
              pcStateManager.replaceStringField(this, field + pcInheritedFieldCount);
          return;
        }
        case 1: {
          createdAt = (java.util.Date)
              pcStateManager.replaceObjectField(this, field + pcInheritedFieldCount);
          return;
        }
        case 2: {
          id = (java.lang.String)
              pcStateManager.replaceStringField(this, field + pcInheritedFieldCount);
          return;
        }
        case 3: {
          sastScmScanContextId = (java.lang.String)
              pcStateManager.replaceStringField(this, field + pcInheritedFieldCount);
          return;
        }
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  @Override
  public void pcReplaceFields(int[] fields) {
    // Processes indices in array order; an invalid one throws after earlier fields were already
    // replaced.
    for (int i = 0; i < fields.length; i++) {
      pcReplaceField(fields[i]);
    }
  }

  @Override
  public void pcProvideField(int field) {
    field -= pcInheritedFieldCount;
    if (field < 0) {
      throw new IllegalArgumentException();
    } else {
      switch (field) {
        case 0: {
          pcStateManager.providedStringField(this, field + pcInheritedFieldCount, applicationId);
          return;
        }
        case 1: {
          pcStateManager.providedObjectField(this, field + pcInheritedFieldCount, createdAt);
          return;
        }
        case 2: {
          pcStateManager.providedStringField(this, field + pcInheritedFieldCount, id);
          return;
        }
        case 3: {
          pcStateManager.providedStringField(this, field + pcInheritedFieldCount, sastScmScanContextId);
          return;
        }
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  @Override
  public void pcProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      pcProvideField(fields[i]);
    }
  }

  /**
   * Assigns fields straight from other with no manager calls; createdAt ends up referring to the
   * same Date object as other's.
   */
  protected void pcCopyField(SastScan other, int field) {
    field -= pcInheritedFieldCount;
    if (field < 0) {
      throw new IllegalArgumentException();
    } else {
      switch (field) {
        case 0: {
          applicationId = other.applicationId;
          return;
        }
        case 1: {
          createdAt = other.createdAt;
          return;
        }
        case 2: {
          id = other.id;
          return;
        }
        case 3: {
          sastScmScanContextId = other.sastScmScanContextId;
          return;
        }
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  @Override
  public void pcCopyFields(Object source, int[] fields) {
    SastScan arg = (SastScan) source;
    if (arg.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    } else if (this.pcStateManager == null) {
      throw new IllegalStateException();
    } else {
      for (int i = 0; i < fields.length; i++) {
        this.pcCopyField(arg, fields[i]);
      }
    }
  }

  @Override
  public Object pcGetGenericContext() {
    if (this.pcStateManager == null) {
      return null;
    } else {
      return this.pcStateManager.getGenericContext();
    }
  }

  @Override
  public Object pcFetchObjectId() {
    if (this.pcStateManager == null) {
      return null;
    } else {
      return this.pcStateManager.fetchObjectId();
    }
  }

  @Override
  public boolean pcIsDeleted() {
    if (this.pcStateManager == null) {
      return false;
    } else {
      return this.pcStateManager.isDeleted();
    }
  }

  @Override
  public boolean pcIsDirty() {
    if (this.pcStateManager == null) {
      return false;
    } else {
      StateManager stateManager = this.pcStateManager;
      RedefinitionHelper.dirtyCheck(stateManager);
      return this.pcStateManager.isDirty();
    }
  }

  @Override
  public boolean pcIsNew() {
    if (this.pcStateManager == null) {
      return false;
    } else {
      return this.pcStateManager.isNew();
    }
  }

  @Override
  public boolean pcIsPersistent() {
    if (this.pcStateManager == null) {
      return false;
    } else {
      return this.pcStateManager.isPersistent();
    }
  }

  @Override
  public boolean pcIsTransactional() {
    if (this.pcStateManager == null) {
      return false;
    } else {
      return this.pcStateManager.isTransactional();
    }
  }

  public boolean pcSerializing() {
    if (this.pcStateManager == null) {
      return false;
    } else {
      return this.pcStateManager.serializing();
    }
  }

  @Override
  public void pcDirty(java.lang.String fieldName) {
    if (this.pcStateManager == null) {
      return;
    } else {
      this.pcStateManager.dirty(fieldName);
    }
  }

  @Override
  public StateManager pcGetStateManager() {
    return this.pcStateManager;
  }

  @Override
  public Object pcGetVersion() {
    if (this.pcStateManager == null) {
      return null;
    } else {
      return this.pcStateManager.getVersion();
    }
  }

  @Override
  public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
    if (this.pcStateManager != null) {
      this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
      return;
    } else {
      this.pcStateManager = stateManager;
    }
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
    throw new InternalException();
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(Object objectId) {
    throw new InternalException();
  }

  @Override
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
    // Index 2 + pcInheritedFieldCount is id, matching case 2 of pcReplaceField.
    StringId stringId = (StringId) objectId;
    consumer.storeStringField(2 + pcInheritedFieldCount, stringId.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    StringId stringId = (StringId) objectId;
    id = stringId.getId();
  }

  @Override
  public Object pcNewObjectIdInstance(Object key) {
    // Any non-String key throws ClassCastException.
    return new StringId(SastScan.class, (java.lang.String) key);
  }

  @Override
  public Object pcNewObjectIdInstance() {
    // Uses the raw id field, so the manager gets no accessingField call.
    return new StringId(SastScan.class, id);
  }

  /**
   * Unmanaged reads return the field directly; managed ones first report index 0 +
   * pcInheritedFieldCount so the manager can load applicationId.
   */
  private static final java.lang.String pcGetapplicationId(SastScan scan) {
    if (scan.pcStateManager == null) {
      return scan.applicationId;
    } else {
      int field = pcInheritedFieldCount + 0;
      scan.pcStateManager.accessingField(field);
      return scan.applicationId;
    }
  }

  private static final void pcSetapplicationId(SastScan scan, java.lang.String value) {
    if (scan.pcStateManager == null) {
      scan.applicationId = value;
    } else {
      // The manager gets the old and new values; this branch does not assign the field itself.
      scan.pcStateManager.settingStringField(scan, pcInheritedFieldCount + 0, scan.applicationId, value, 0);
    }
  }

  private static final java.util.Date pcGetcreatedAt(SastScan scan) {
    if (scan.pcStateManager == null) {
      return scan.createdAt;
    } else {
      int field = pcInheritedFieldCount + 1;
      scan.pcStateManager.accessingField(field);
      return scan.createdAt;
    }
  }

  private static final void pcSetcreatedAt(SastScan scan, java.util.Date value) {
    if (scan.pcStateManager == null) {
      scan.createdAt = value;
    } else {
      // The Date field goes through settingObjectField rather than the String variant used for the
      // other three fields.
      scan.pcStateManager.settingObjectField(scan, pcInheritedFieldCount + 1, scan.createdAt, value, 0);
    }
  }

  private static final java.lang.String pcGetid(SastScan scan) {
    if (scan.pcStateManager == null) {
      return scan.id;
    } else {
      int field = pcInheritedFieldCount + 2;
      scan.pcStateManager.accessingField(field);
      return scan.id;
    }
  }

  private static final void pcSetid(SastScan scan, java.lang.String value) {
    if (scan.pcStateManager == null) {
      scan.id = value;
    } else {
      scan.pcStateManager.settingStringField(scan, pcInheritedFieldCount + 2, scan.id, value, 0);
    }
  }

  private static final java.lang.String pcGetsastScmScanContextId(SastScan scan) {
    if (scan.pcStateManager == null) {
      return scan.sastScmScanContextId;
    } else {
      int field = pcInheritedFieldCount + 3;
      scan.pcStateManager.accessingField(field);
      return scan.sastScmScanContextId;
    }
  }

  private static final void pcSetsastScmScanContextId(SastScan scan, java.lang.String value) {
    if (scan.pcStateManager == null) {
      scan.sastScmScanContextId = value;
    } else {
      scan.pcStateManager.settingStringField(scan, pcInheritedFieldCount + 3, scan.sastScmScanContextId, value, 0);
    }
  }

  @Override
  public Boolean pcIsDetached() {
    if (pcStateManager != null) {
      return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
    }
    if (pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED) {
      return pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
    }
    return Boolean.TRUE;
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  @Override
  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  @Override
  public void pcSetDetachedState(Object detachedState) {
    this.pcDetachedState = detachedState;
  }

  // Persistence Capable
  private static int pcInheritedFieldCount = 0;

  /**
   * No persistent superclass; with pcInheritedFieldCount at 0, absolute and local indices
   * coincide.
   */
  private static Class pcPCSuperclass = null;

  /**
   * Array order defines the local index every switch and pc accessor relies on, so reordering it
   * means changing all of them together.
   */
  private static String[] pcFieldNames = new String[]{
      "applicationId",
      "createdAt",
      "id",
      "sastScmScanContextId"
  };

  /**
   * Parallel to pcFieldNames; createdAt is the only non-String entry, matching the Object-field
   * manager calls at index 1.
   */
  private static Class[] pcFieldTypes = new Class[]{
      java.lang.String.class,
      java.util.Date.class,
      java.lang.String.class,
      java.lang.String.class
  };

  private static byte[] pcFieldFlags = new byte[]{
      (byte) 26,
      (byte) 26,
      (byte) 26,
      (byte) 26
  };

  /**
   * Null while unmanaged; each pc method checks it before delegating.
   */
  protected transient StateManager pcStateManager;

  /**
   * Holds the detached state that pcIsDetached examines when no manager is attached.
   */
  private transient Object pcDetachedState;

  static {
    // Runs at class initialization, registering the metadata and a prototype instance built by the
    // no-arg constructor.
    PCRegistry.register(SastScan.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SastScan", new SastScan());
  }

}
