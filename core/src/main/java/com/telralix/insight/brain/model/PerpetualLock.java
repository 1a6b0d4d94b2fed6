package com.telralix.insight.brain.model;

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
 * Locks aimed to grant exclusive permissions over long periods of time.
 */
@Entity
@Table(name = "perpetual_lock")
public class PerpetualLock
    implements HasStringId, PersistenceCapable
{

  /**
   * ID
   */
  @Id
  @Column(name = "perpetual_lock_id")
  private String id;

  /**
   * the category of the lock
   */
  @Column(name = "category")
  private String category;

  /**
   * The owner.
   */
  @Column(name = "owner")
  private String owner;

  /**
   * The expiration time.
   */
  @Column(name = "expiration_time")
  private Date expirationTime;

  /**
   * Leaves every field null; both pcNewInstance overloads and the static registration create
   * instances through this constructor.
   */
  @SuppressWarnings("unused")
  public PerpetualLock() {
  }

  /**
   * Assigns the fields directly instead of through the pcSet helpers; a newly built object has no
   * StateManager, so the helpers would take the same direct path. Owner and expiration time stay
   * null.
   */
  public PerpetualLock(final String category, final String id) {
    this.category = category;
    this.id = id;
  }

  public String getId() {
    return pcGetid(this);
  }

  public void setId(final String id) {
    pcSetid(this, id);
  }

  public String getCategory() {
    return pcGetcategory(this);
  }

  public void setCategory(final String category) {
    pcSetcategory(this, category);
  }

  public Date getExpirationTime() {
    return pcGetexpirationTime(this);
  }

  /**
   * The Date reference is passed through as is; when the object is managed, the StateManager
   * receives it as an object field rather than a string field.
   */
  public PerpetualLock setExpirationTime(final Date expirationTime) {
    pcSetexpirationTime(this, expirationTime);
    return this;
  }

  public String getOwner() {
    return pcGetowner(this);
  }

  /**
   * Returns this so calls can be chained, e.g. new PerpetualLock(category,
   * id).setOwner(owner).setExpirationTime(time).
   */
  public PerpetualLock setOwner(final String owner) {
    pcSetowner(this, owner);
    return this;
  }

  /**
   * Enhanced Methods
   */
  private boolean pcisDetachedStateDefinitive() {
    // Always false, so pcIsDetached never reads an absent detached state as proof of attachment
    // and returns null instead.
    return false;
  }

  //@formatter:off
  // CHECKSTYLE:OFF
  private static int pcInheritedFieldCount;
  /**
   * Null while no StateManager is attached; every pc helper checks it before choosing between
   * direct field access and delegation.
   */
  protected transient StateManager pcStateManager;
  /**
   * Holds whatever pcSetDetachedState stored; pcIsDetached compares it against the
   * PersistenceCapable.DESERIALIZED marker.
   */
  private transient Object pcDetachedState;

  /**
   * A field's index is its position here: category 0, expirationTime 1, id 2, owner 3.
   * pcFieldTypes and pcFieldFlags must keep the same order, and every switch below relies on these
   * numbers.
   */
  private static String[] pcFieldNames = { "category", "expirationTime", "id", "owner" };

  private static Class[] pcFieldTypes = { String.class, Date.class, String.class, String.class };

  private static byte[] pcFieldFlags = { 26, 26, 26, 26 };

  private static Class pcPCSuperclass;
  static  {
    // Runs after the array initializers above because static initializers execute in source order;
    // placing this block higher would register null arrays. pcPCSuperclass is never assigned, so
    // null is passed as the superclass.
    PCRegistry.register(PerpetualLock.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
        "PerpetualLock", new PerpetualLock());
  }

  /**
   * Gives a three-way answer: the StateManager's view when one is attached; TRUE when a detached
   * state other than the DESERIALIZED marker is held; otherwise null, meaning undetermined.
   */
  public Boolean pcIsDetached() {
    if (pcStateManager != null) {
      return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
    }
    else if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    }
    else if (pcisDetachedStateDefinitive()) {
      return Boolean.FALSE;
    }

    return null;
  }

  public int pcGetEnhancementContractVersion()
  {
    return 117245485;
  }

  /**
   * Nulls all four fields without notifying any StateManager, which is why pcNewInstance calls it
   * before attaching one.
   */
  protected void pcClearFields()
  {
    this.category = null;
    this.expirationTime = null;
    this.id = null;
    this.owner = null;
  }

  /**
   * Clears fields if asked, attaches the given StateManager, then takes the key from oid. oid must
   * be a StringId or the cast in pcCopyKeyFieldsFromObjectId throws ClassCastException.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields)
  {
    PerpetualLock lock = new PerpetualLock();
    if (clearFields)
      lock.pcClearFields();
    lock.pcStateManager = stateManager;
    lock.pcCopyKeyFieldsFromObjectId(oid);
    return lock;
  }

  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
    PerpetualLock lock = new PerpetualLock();
    if (clearFields)
      lock.pcClearFields();
    lock.pcStateManager = stateManager;
    return lock;
  }

  protected static int pcGetManagedFieldCount() {
    // pcInheritedFieldCount is never assigned in this class, so it stays 0 and the count is 4.
    return 4 + pcInheritedFieldCount;
  }

  public void pcReplaceField(int field) {
    // Converts the absolute index to a local one. With no inherited fields, field 3 gives index 3
    // and replaces owner; a negative index or one above 3 throws IllegalArgumentException.
    int index = field - pcInheritedFieldCount;
    if (index < 0) {
      throw new IllegalArgumentException();
    }
    switch (index) {
      case 0:
        // The new value comes from the StateManager, so pcStateManager must be non-null here or
        // the call throws NullPointerException.
        this.category = ((String)this.pcStateManager.replaceStringField(this, field));
        return;
      case 1:
        this.expirationTime = ((Date)this.pcStateManager.replaceObjectField(this, field));
        return;
      case 2:
        this.id = ((String)this.pcStateManager.replaceStringField(this, field));
        return;
      case 3:
        this.owner = ((String)this.pcStateManager.replaceStringField(this, field));
        return;
    }

    throw new IllegalArgumentException();
  }

  public void pcReplaceFields(int[] fields)
  {
    // Processes indices in array order and stops at the first invalid one; fields handled before
    // it stay replaced.
    for (int i = 0; i < fields.length; i++)
      pcReplaceField(fields[i]);
  }

  /**
   * Works in the opposite direction to pcReplaceField: it pushes the current value to the
   * StateManager, using the same index mapping.
   */
  public void pcProvideField(int field)
  {
    int index = field - pcInheritedFieldCount;
    if (index < 0) {
      throw new IllegalArgumentException();
    }
    switch (index) {
      case 0:
        this.pcStateManager.providedStringField(this, field, this.category);
        return;
      case 1:
        this.pcStateManager.providedObjectField(this, field, this.expirationTime);
        return;
      case 2:
        this.pcStateManager.providedStringField(this, field, this.id);
        return;
      case 3:
        this.pcStateManager.providedStringField(this, field, this.owner);
        return;
    }

    throw new IllegalArgumentException();
  }

  public void pcProvideFields(int[] fields)
  {
    for (int i = 0; i < fields.length; i++)
      pcProvideField(fields[i]);
  }

  /**
   * Copies raw field values from another instance without notifying any StateManager.
   */
  protected void pcCopyField(PerpetualLock other, int field) {
    int index = field - pcInheritedFieldCount;
    if (index < 0) {
      throw new IllegalArgumentException();
    }
    switch (index) {
      case 0:
        this.category = other.category;
        return;
      case 1:
        this.expirationTime = other.expirationTime;
        return;
      case 2:
        this.id = other.id;
        return;
      case 3:
        this.owner = other.owner;
        return;
    }

    throw new IllegalArgumentException();
  }

  public void pcCopyFields(Object source, int[] fields) {
    PerpetualLock other = (PerpetualLock)source;
    // Both instances must share one StateManager, and it must be non-null. The mismatch check runs
    // first, so two unmanaged instances get past it and reach IllegalStateException.
    if (other.pcStateManager != this.pcStateManager)
      throw new IllegalArgumentException();
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++)
      pcCopyField(other, fields[i]);
  }

  /**
   * This and the state queries below return null or false for an unmanaged object instead of
   * throwing.
   */
  public Object pcGetGenericContext()
  {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId()
  {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.fetchObjectId();
  }

  public boolean pcIsDeleted()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isDeleted();
  }

  public boolean pcIsDirty()
  {
    if (this.pcStateManager == null) {
      return false;
    }

    StateManager sm = this.pcStateManager;
    // Gives RedefinitionHelper a chance to update the manager's dirty state before isDirty is
    // read.
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
  }

  public boolean pcIsNew()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isNew();
  }

  public boolean pcIsPersistent()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isTransactional();
  }

  public boolean pcSerializing()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.serializing();
  }

  public void pcDirty(String fieldName)
  {
    if (this.pcStateManager == null) {
      return;
    }
    this.pcStateManager.dirty(fieldName);
  }

  public StateManager pcGetStateManager()
  {
    return this.pcStateManager;
  }

  public Object pcGetVersion()
  {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.getVersion();
  }

  public void pcReplaceStateManager(StateManager stateManager)
          throws SecurityException {
    // An existing manager decides what replaces it, and its return value is kept; only an
    // unmanaged object takes the argument directly.
    if (this.pcStateManager != null) {
      this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
      return;
    }
    this.pcStateManager = stateManager;
  }

  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid)
  {
    // Copying the key into an object id is not supported by this class; both overloads throw
    // InternalException.
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
    StringId stringId = (StringId)oid;
    // Hands the id to the consumer at absolute index 2, the id slot, instead of setting this.id.
    consumer.storeStringField(2 + pcInheritedFieldCount, stringId.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid) {
    StringId stringId = (StringId)oid;
    this.id = stringId.getId();
  }

  /**
   * Wraps a String key in a StringId for this class; a key of any other type fails the cast.
   */
  public Object pcNewObjectIdInstance(Object key) {
    return new StringId(PerpetualLock.class, (String)key);
  }

  /**
   * Reads this.id directly, without notifying the StateManager.
   */
  public Object pcNewObjectIdInstance() {
    return new StringId(PerpetualLock.class, this.id);
  }

  private static final String pcGetcategory(PerpetualLock lock) {
    if (lock.pcStateManager == null) {
      return lock.category;
    }
    // Reports the read first, so the StateManager can load the value before the field is returned.
    lock.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return lock.category; }

  private static final void pcSetcategory(PerpetualLock lock, String value) {
    if (lock.pcStateManager == null) {
      lock.category = value;
      return;
    }
    // The field is not written here; the StateManager receives the old and new values and the
    // write is left to it.
    lock.pcStateManager.settingStringField(lock, pcInheritedFieldCount + 0, lock.category, value, 0);
  }

  private static final Date pcGetexpirationTime(PerpetualLock lock)
  {
    if (lock.pcStateManager == null) {
      return lock.expirationTime;
    }
    lock.pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return lock.expirationTime; }

  private static final void pcSetexpirationTime(PerpetualLock lock, Date value) {
    if (lock.pcStateManager == null) {
      lock.expirationTime = value;
      return;
    }
    lock.pcStateManager.settingObjectField(lock, pcInheritedFieldCount + 1, lock.expirationTime, value, 0);
  }

  private static final String pcGetid(PerpetualLock lock)
  {
    if (lock.pcStateManager == null) {
      return lock.id;
    }
    lock.pcStateManager.accessingField(pcInheritedFieldCount + 2);
    return lock.id; }

  private static final void pcSetid(PerpetualLock lock, String value) {
    if (lock.pcStateManager == null) {
      lock.id = value;
      return;
    }
    lock.pcStateManager.settingStringField(lock, pcInheritedFieldCount + 2, lock.id, value, 0);
  }

  private static final String pcGetowner(PerpetualLock lock) {
    if (lock.pcStateManager == null) {
      return lock.owner;
    }
    lock.pcStateManager.accessingField(pcInheritedFieldCount + 3);
    return lock.owner; }

  private static final void pcSetowner(PerpetualLock lock, String value) {
    if (lock.pcStateManager == null) {
      lock.owner = value;
      return;
    }
    lock.pcStateManager.settingStringField(lock, pcInheritedFieldCount + 3, lock.owner, value, 0);
  }

  public Object pcGetDetachedState()
  {
    return this.pcDetachedState;
  }

  public void pcSetDetachedState(Object detachedState)
  {
    this.pcDetachedState = detachedState;
  }

}
