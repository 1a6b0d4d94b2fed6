/*
 * Maps a remediation text for one SAST finding to the sast_remediation table, keyed by a string
 * id, and implements OpenJPA's PersistenceCapable contract by hand. The public getters, setters,
 * constructor and toString all go through private static pc accessors. With no StateManager
 * attached, these accessors touch the field directly. Otherwise reads call accessingField first
 * and writes go through settingStringField, so the manager can load fields on demand and track
 * changes. Fields are addressed by absolute index, pcInheritedFieldCount plus a local index set by
 * pcFieldNames order (content 0, id 1, sastFindingId 2), and the static initializer registers this
 * metadata with PCRegistry.
 */
package com.telralix.insight.brain.model.sast;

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
@Table(name = "sast_remediation")
public class SastRemediation
    implements HasStringId, PersistenceCapable
{

  @Id
  @Column(name = "sast_remediation_id")
  private java.lang.String id;

  @Column(name = "sast_finding_id")
  private java.lang.String sastFindingId;

  @Column(name = "content")
  private java.lang.String content;

  @Override
  public java.lang.String getId() {
    return pcGetid(this);
  }

  @Override
  public void setId(final java.lang.String id) {
    pcSetid(this, id);
  }

  public java.lang.String getSastFindingId() {
    return pcGetsastFindingId(this);
  }

  public void setSastFindingId(final java.lang.String sastFindingId) {
    pcSetsastFindingId(this, sastFindingId);
  }

  public java.lang.String getContent() {
    return pcGetcontent(this);
  }

  public void setContent(final java.lang.String content) {
    pcSetcontent(this, content);
  }

  /**
   * Leaves id null, so identity must be set later through setId or by the persistence layer;
   * pcStateManager is still null here, so both calls assign the fields directly.
   */
  public SastRemediation(final java.lang.String sastFindingId, final java.lang.String content) {
    pcSetsastFindingId(this, sastFindingId);
    pcSetcontent(this, content);
  }

  @Override
  public java.lang.String toString() {
    // Reads each field through the pc getters, so on a managed instance building the string can
    // make the state manager load content, id and sastFindingId.
    return "SastRemediation{" + "id='" + pcGetid(this) + '\'' + ", sastFindingId='" + pcGetsastFindingId(this) + '\'' + ", content='" + pcGetcontent(this) + '\'' + '}';
  }

  @Override
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  public SastRemediation() {}

  /**
   * Resets all three managed fields to null; pcNewInstance calls it only when clearFields is true.
   */
  protected void pcClearFields() {
    content = null;
    id = null;
    sastFindingId = null;
  }

  @Override
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
    SastRemediation copyObj = new SastRemediation();
    if (clearFields) {
      copyObj.pcClearFields();
    }
    copyObj.pcStateManager = stateManager;
    copyObj.pcCopyKeyFieldsFromObjectId(objectId);
    return copyObj;
  }

  @Override
  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
    SastRemediation copyObj = new SastRemediation();
    if (clearFields) {
      copyObj.pcClearFields();
    }
    copyObj.pcStateManager = stateManager;
    return copyObj;
  }

  protected static int pcGetManagedFieldCount() {
    // Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags and the number of
    // switch cases below.
    return 3;
  }

  @Override
  public void pcReplaceField(int field) {
    field -= pcInheritedFieldCount;
    if (field < 0) {
      throw new IllegalArgumentException();
    } else {
      switch (field) {
        case 0: {
          content = (java.lang.String)
              pcStateManager.replaceStringField(this, field + pcInheritedFieldCount);
          return;
        }
        case 1: {
          id = (java.lang.String)
              pcStateManager.replaceStringField(this, field + pcInheritedFieldCount);
          return;
        }
        case 2: {
          sastFindingId = (java.lang.String)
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
    // Replaces in array order; a bad index throws part way, leaving the earlier fields already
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
          pcStateManager.providedStringField(this, field + pcInheritedFieldCount, content);
          return;
        }
        case 1: {
          pcStateManager.providedStringField(this, field + pcInheritedFieldCount, id);
          return;
        }
        case 2: {
          pcStateManager.providedStringField(this, field + pcInheritedFieldCount, sastFindingId);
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
   * Copies the raw field from other with no state manager calls; index rules match pcReplaceField.
   */
  protected void pcCopyField(SastRemediation other, int field) {
    field -= pcInheritedFieldCount;
    if (field < 0) {
      throw new IllegalArgumentException();
    } else {
      switch (field) {
        case 0: {
          content = other.content;
          return;
        }
        case 1: {
          id = other.id;
          return;
        }
        case 2: {
          sastFindingId = other.sastFindingId;
          return;
        }
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  @Override
  public void pcCopyFields(Object source, int[] fields) {
    SastRemediation arg = (SastRemediation) source;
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
    // Stores the key at absolute index 1 + pcInheritedFieldCount, the same index pcReplaceField
    // maps to id.
    StringId stringId = (StringId) objectId;
    consumer.storeStringField(1 + pcInheritedFieldCount, stringId.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    StringId stringId = (StringId) objectId;
    id = stringId.getId();
  }

  @Override
  public Object pcNewObjectIdInstance(Object key) {
    // The key must be a String; any other type throws ClassCastException.
    return new StringId(SastRemediation.class, (java.lang.String) key);
  }

  @Override
  public Object pcNewObjectIdInstance() {
    // Reads the raw id field, so no accessingField notification is sent.
    return new StringId(SastRemediation.class, id);
  }

  /**
   * Read pattern shared by every pc getter: unmanaged instances return the field as is, while
   * managed ones first report the absolute index (here 0 + pcInheritedFieldCount) so the manager
   * can load it.
   */
  private static final java.lang.String pcGetcontent(SastRemediation remediation) {
    if (remediation.pcStateManager == null) {
      return remediation.content;
    } else {
      int field = pcInheritedFieldCount + 0;
      remediation.pcStateManager.accessingField(field);
      return remediation.content;
    }
  }

  private static final void pcSetcontent(SastRemediation remediation, java.lang.String value) {
    if (remediation.pcStateManager == null) {
      remediation.content = value;
    } else {
      // This branch never assigns content itself: the manager receives the old and new values, and
      // the field changes only if the manager writes it back.
      remediation.pcStateManager.settingStringField(remediation, pcInheritedFieldCount + 0, remediation.content, value, 0);
    }
  }

  private static final java.lang.String pcGetid(SastRemediation remediation) {
    if (remediation.pcStateManager == null) {
      return remediation.id;
    } else {
      int field = pcInheritedFieldCount + 1;
      remediation.pcStateManager.accessingField(field);
      return remediation.id;
    }
  }

  private static final void pcSetid(SastRemediation remediation, java.lang.String value) {
    if (remediation.pcStateManager == null) {
      remediation.id = value;
    } else {
      remediation.pcStateManager.settingStringField(remediation, pcInheritedFieldCount + 1, remediation.id, value, 0);
    }
  }

  private static final java.lang.String pcGetsastFindingId(SastRemediation remediation) {
    if (remediation.pcStateManager == null) {
      return remediation.sastFindingId;
    } else {
      int field = pcInheritedFieldCount + 2;
      remediation.pcStateManager.accessingField(field);
      return remediation.sastFindingId;
    }
  }

  private static final void pcSetsastFindingId(SastRemediation remediation, java.lang.String value) {
    if (remediation.pcStateManager == null) {
      remediation.sastFindingId = value;
    } else {
      remediation.pcStateManager.settingStringField(remediation, pcInheritedFieldCount + 2, remediation.sastFindingId, value, 0);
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
   * Null means no persistent superclass, consistent with pcInheritedFieldCount of 0.
   */
  private static Class pcPCSuperclass = null;

  /**
   * Position in this array is the local field index used by every switch and pc accessor in the
   * class.
   */
  private static String[] pcFieldNames = new String[]{
      "content",
      "id",
      "sastFindingId"
  };

  private static Class[] pcFieldTypes = new Class[]{
      java.lang.String.class,
      java.lang.String.class,
      java.lang.String.class
  };

  private static byte[] pcFieldFlags = new byte[]{
      (byte) 26,
      (byte) 26,
      (byte) 26
  };

  /**
   * Null while the instance is unmanaged; every pc method checks it before delegating.
   */
  protected transient StateManager pcStateManager;

  /**
   * Set and read only through pcSetDetachedState and pcGetDetachedState; pcIsDetached inspects it
   * when no manager is attached.
   */
  private transient Object pcDetachedState;

  static {
    // Registers the field metadata and a prototype built by the no-arg constructor when the class
    // is initialized.
    PCRegistry.register(SastRemediation.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SastRemediation", new SastRemediation());
  }
}
