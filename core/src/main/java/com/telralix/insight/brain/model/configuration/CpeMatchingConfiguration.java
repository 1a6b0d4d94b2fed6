/*
 * A persisted per-owner setting with two boolean switches, mapped to a table through JPA and made
 * persistence-capable for OpenJPA. Public getters, setters and constructors all go through private
 * static accessors. While pcStateManager is null those accessors read and write the fields
 * directly. Once a state manager is attached, every read and write is reported to it by field
 * index. The static tables of names, types and flags fix those indices, and the switch statements,
 * key-copy methods and accessors all rely on the same ordering.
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
@Table(name="cpe_matching_configuration")
public class CpeMatchingConfiguration
    implements HasStringId, PersistenceCapable
{

  /**
   * Fields a constructor does not set stay at their defaults: null for strings and false for
   * booleans. When these run, pcStateManager is still null, so the accessors assign the fields
   * directly.
   */
  public CpeMatchingConfiguration(String ownerId) {
    pcSetownerId(this, ownerId);
  }
  public CpeMatchingConfiguration(String ownerId, boolean cpeEnabled) {
    pcSetownerId(this, ownerId);
    pcSetcpeEnabled(this, cpeEnabled);
  }
  public CpeMatchingConfiguration(String ownerId, boolean cpeEnabled, boolean allowOverride) {
    pcSetownerId(this, ownerId);
    pcSetcpeEnabled(this, cpeEnabled);
    pcSetallowOverride(this, allowOverride);
  }
  public String getId() {
    return pcGetid(this);
  }
  public void setId(String id) {
    pcSetid(this, id);
  }
  public String getOwnerId() {
    return pcGetownerId(this);
  }
  public void setOwnerId(String ownerId) {
    pcSetownerId(this, ownerId);
  }
  public boolean isCpeEnabled() {
    return pcGetcpeEnabled(this);
  }
  public void setCpeEnabled(boolean cpeEnabled) {
    pcSetcpeEnabled(this, cpeEnabled);
  }
  public boolean isAllowOverride() {
    return pcGetallowOverride(this);
  }
  public void setAllowOverride(boolean allowOverride) {
    pcSetallowOverride(this, allowOverride);
  }

  /**
   * The string primary key, compared through StringId in the object-id methods below.
   */
  @Id
  @Column(name="cpe_matching_configuration_id")
  private String id;

  @Column(name="owner_id")
  private String ownerId;

  @Column(name="cpe_enabled")
  private boolean cpeEnabled;

  @Column(name="allow_override")
  private boolean allowOverride;
  /**
   * Zero because pcPCSuperclass is never assigned. Each absolute field index therefore equals the
   * local switch index, for example index 2 is id.
   */
  private static int pcInheritedFieldCount = 0;
  /**
   * The position in this array is the field index used everywhere in the class: 0 allowOverride, 1
   * cpeEnabled, 2 id, 3 ownerId. pcFieldTypes, pcFieldFlags, every switch and the accessors'
   * offsets must keep this same order.
   */
  private static String [] pcFieldNames = new String[] {
    "allowOverride",
    "cpeEnabled",
    "id",
    "ownerId",
  };
  private static Class [] pcFieldTypes = new Class[] {
    Boolean.TYPE,
    Boolean.TYPE,
    java.lang.String.class,
    java.lang.String.class,
  };
  private static byte [] pcFieldFlags = new byte[] {
    26,
    26,
    26,
    26,
  };
  private static Class pcPCSuperclass;
  /**
   * Null means the instance is unmanaged, and most pc* queries then return null or false without
   * delegating.
   */
  protected transient StateManager pcStateManager;

  /**
   * Holds whatever the persistence runtime sets through pcSetDetachedState, and is read by
   * pcIsDetached.
   */
  private transient Object pcDetachedState;
  static {
    // Registers the metadata arrays together with a prototype built by the no-argument
    // constructor, whose pcNewInstance methods can then produce further instances.
    PCRegistry.register(com.telralix.insight.brain.model.configuration.CpeMatchingConfiguration.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "CpeMatchingConfiguration", new CpeMatchingConfiguration());
  }
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }
  public CpeMatchingConfiguration() {
    pcStateManager = null;
  }
  /**
   * Resets all four managed fields to Java defaults. The pcNewInstance methods call this only when
   * forInit is true.
   */
  protected void pcClearFields() {
    allowOverride = false;
    cpeEnabled = false;
    id = null;
    ownerId = null;
  }
  protected static int pcGetManagedFieldCount() {
    return 4;
  }
  /**
   * Besides attaching sm, this copies the key out of oid. oid must be a StringId, or the cast in
   * pcCopyKeyFieldsFromObjectId throws ClassCastException.
   */
  public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean forInit) {
    CpeMatchingConfiguration result = null;
    if (forInit) {
      result = new CpeMatchingConfiguration();
      result.pcClearFields();
    } else {
      result = new CpeMatchingConfiguration();
    }
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }
  public PersistenceCapable pcNewInstance(StateManager sm, boolean forInit) {
    CpeMatchingConfiguration result = null;
    if (forInit) {
      result = new CpeMatchingConfiguration();
      result.pcClearFields();
    } else {
      result = new CpeMatchingConfiguration();
    }
    result.pcStateManager = sm;
    return result;
  }
  /**
   * Pulls one field's value from the state manager. For example, index 2 gives i = 2 - 0 = 2, and
   * id takes the result of replaceStringField. Needs a non-null pcStateManager.
   */
  public void pcReplaceField(int index) {
    int i = index - pcInheritedFieldCount;
    // A negative local index would point into a superclass, and this class has none.
    if (i < 0) throw new IllegalArgumentException();
    switch (i) {
      case 0:
        allowOverride = pcStateManager.replaceBooleanField(this, index);
        return;
      case 1:
        cpeEnabled = pcStateManager.replaceBooleanField(this, index);
        return;
      case 2:
        id = (java.lang.String) pcStateManager.replaceStringField(this, index);
        return;
      case 3:
        ownerId = (java.lang.String) pcStateManager.replaceStringField(this, index);
        return;
    }
    // Any index above 3 is not a field of this class.
    throw new IllegalArgumentException();
  }
  public void pcReplaceFields(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      pcReplaceField(indices[i]);
    }
  }
  /**
   * The reverse of pcReplaceField: it hands the current raw field value to the state manager under
   * the same index.
   */
  public void pcProvideField(int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) throw new IllegalArgumentException();
    switch (i) {
      case 0:
        pcStateManager.providedBooleanField(this, index, allowOverride);
        return;
      case 1:
        pcStateManager.providedBooleanField(this, index, cpeEnabled);
        return;
      case 2:
        pcStateManager.providedStringField(this, index, id);
        return;
      case 3:
        pcStateManager.providedStringField(this, index, ownerId);
        return;
    }
    throw new IllegalArgumentException();
  }
  public void pcProvideFields(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      pcProvideField(indices[i]);
    }
  }
  /**
   * Reads the other instance's fields directly, skipping its accessors, so the other instance's
   * state manager is not notified.
   */
  protected void pcCopyField(CpeMatchingConfiguration sm, int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) throw new IllegalArgumentException();
    switch (i) {
      case 0:
        allowOverride = sm.allowOverride;
        return;
      case 1:
        cpeEnabled = sm.cpeEnabled;
        return;
      case 2:
        id = sm.id;
        return;
      case 3:
        ownerId = sm.ownerId;
        return;
    }
    throw new IllegalArgumentException();
  }
  /**
   * Both instances must share one state manager, and it must be non-null. If both are null, the
   * equality check passes and IllegalStateException is thrown.
   */
  public void pcCopyFields(Object obj, int[] indices) {
    CpeMatchingConfiguration sm = (CpeMatchingConfiguration) obj;
    if (sm.pcStateManager != pcStateManager)
      throw new IllegalArgumentException();
    if (pcStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < indices.length; i++) {
      pcCopyField(sm, indices[i]);
    }
  }
  public Object pcGetGenericContext() {
    if (pcStateManager == null)
      return null;
    return pcStateManager.getGenericContext();
  }
  public Object pcFetchObjectId() {
    if (pcStateManager == null)
      return null;
    return pcStateManager.fetchObjectId();
  }
  public boolean pcIsDeleted() {
    if (pcStateManager == null)
      return false;
    return pcStateManager.isDeleted();
  }
  /**
   * dirtyCheck runs before isDirty, so the answer reflects changes the state manager may not yet
   * have seen.
   */
  public boolean pcIsDirty() {
    if (pcStateManager == null)
      return false;
    RedefinitionHelper.dirtyCheck(pcStateManager);
    return pcStateManager.isDirty();
  }
  public boolean pcIsNew() {
    if (pcStateManager == null)
      return false;
    return pcStateManager.isNew();
  }
  public boolean pcIsPersistent() {
    if (pcStateManager == null)
      return false;
    return pcStateManager.isPersistent();
  }
  public boolean pcIsTransactional() {
    if (pcStateManager == null)
      return false;
    return pcStateManager.isTransactional();
  }
  public boolean pcSerializing() {
    if (pcStateManager == null)
      return false;
    return pcStateManager.serializing();
  }
  public void pcDirty(String fieldName) {
    if (pcStateManager == null)
      return;
    pcStateManager.dirty(fieldName);
  }
  public StateManager pcGetStateManager() {
    return pcStateManager;
  }
  public Object pcGetVersion() {
    if (pcStateManager == null)
      return null;
    return pcStateManager.getVersion();
  }
  /**
   * An existing manager decides what replaces it. Only an unmanaged instance takes sm directly.
   */
  public void pcReplaceStateManager(StateManager sm)
    throws SecurityException
  {
    if (pcStateManager != null) {
      pcStateManager = pcStateManager.replaceStateManager(sm);
    } else {
      pcStateManager = sm;
    }
  }
  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object o) {
    throw new InternalException();
  }
  public void pcCopyKeyFieldsToObjectId(Object o) {
    throw new InternalException();
  }
  /**
   * The key is stored at absolute index 2, the position of id, so it must move if the field order
   * changes.
   */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object o) {
    StringId sub = (StringId) o;
    consumer.storeStringField(2 + pcInheritedFieldCount, sub.getId());
  }
  public void pcCopyKeyFieldsFromObjectId(Object o) {
    StringId sub = (StringId) o;
    id = sub.getId();
  }
  /**
   * Wraps the given string as this class's identity. The no-argument form below uses the current
   * id instead.
   */
  public Object pcNewObjectIdInstance(Object o) {
    return new StringId(CpeMatchingConfiguration.class, (String)o);
  }
  public Object pcNewObjectIdInstance() {
    return new StringId(CpeMatchingConfiguration.class, id);
  }
  /**
   * The manager is told of the read first, so it can act on field 0 before the raw value is
   * returned.
   */
  private static final boolean pcGetallowOverride(CpeMatchingConfiguration that) {
    if (that.pcStateManager == null) return that.allowOverride;
    int field = pcInheritedFieldCount + 0;
    that.pcStateManager.accessingField(field);
    return that.allowOverride;
  }
  /**
   * With a manager attached, this method does not assign the field. It passes the index, the old
   * value and the new value to settingBooleanField.
   */
  private static final void pcSetallowOverride(CpeMatchingConfiguration that, boolean value) {
    if (that.pcStateManager == null) {
      that.allowOverride = value;
      return;
    }
    that.pcStateManager.settingBooleanField(that, CpeMatchingConfiguration.pcInheritedFieldCount + 0, that.allowOverride, value, 0);
  }
  private static final boolean pcGetcpeEnabled(CpeMatchingConfiguration that) {
    if (that.pcStateManager == null) return that.cpeEnabled;
    int field = pcInheritedFieldCount + 1;
    that.pcStateManager.accessingField(field);
    return that.cpeEnabled;
  }
  private static final void pcSetcpeEnabled(CpeMatchingConfiguration that, boolean value) {
    if (that.pcStateManager == null) {
      that.cpeEnabled = value;
      return;
    }
    that.pcStateManager.settingBooleanField(that, CpeMatchingConfiguration.pcInheritedFieldCount + 1, that.cpeEnabled, value, 0);
  }
  private static final String pcGetid(CpeMatchingConfiguration that) {
    if (that.pcStateManager == null) return that.id;
    int field = pcInheritedFieldCount + 2;
    that.pcStateManager.accessingField(field);
    return that.id;
  }
  private static final void pcSetid(CpeMatchingConfiguration that, String value) {
    if (that.pcStateManager == null) {
      that.id = value;
      return;
    }
    that.pcStateManager.settingStringField(that, CpeMatchingConfiguration.pcInheritedFieldCount + 2, that.id, value, 0);
  }
  private static final String pcGetownerId(CpeMatchingConfiguration that) {
    if (that.pcStateManager == null) return that.ownerId;
    int field = pcInheritedFieldCount + 3;
    that.pcStateManager.accessingField(field);
    return that.ownerId;
  }
  private static final void pcSetownerId(CpeMatchingConfiguration that, String value) {
    if (that.pcStateManager == null) {
      that.ownerId = value;
      return;
    }
    that.pcStateManager.settingStringField(that, CpeMatchingConfiguration.pcInheritedFieldCount + 3, that.ownerId, value, 0);
  }

  /**
   * Returns one of three answers. With a manager present, the manager decides. Without one, a
   * detached state other than null or DESERIALIZED means TRUE. Otherwise the result is null,
   * because pcisDetachedStateDefinitive returns false, and the final FALSE is not reached.
   */
  @Override
  public Boolean pcIsDetached() {
    if (pcStateManager != null) {
      if (pcStateManager.isDetached()) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    }
    if (!pcisDetachedStateDefinitive()) {
      return null;
    }
    return Boolean.FALSE;
  }
  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  @Override
  public Object pcGetDetachedState() {
    return pcDetachedState;
  }

  /**
   * Stores the value as given, which changes what pcIsDetached reports while no state manager is
   * attached.
   */
  @Override
  public void pcSetDetachedState(Object state) {
    pcDetachedState = state;
  }
}
