/*
 * Maps one row of the third_party_unknown_component table to five string properties and implements
 * OpenJPA's PersistenceCapable contract, so an attached StateManager can track reads and writes.
 * Each public getter and setter forwards to a private static accessor. With no state manager
 * attached, the accessor reads or writes the field directly; otherwise it reports the access
 * through accessingField or settingStringField. The state manager moves values in and out through
 * pcReplaceField and pcProvideField, which address fields by the order fixed in __pcFieldNames.
 * Identity is a StringId built from the id field, and the static initializer registers the field
 * metadata with PCRegistry when the class loads.
 */
package com.telralix.insight.brain.model.thirdpartyscans;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;

@Entity
@Table(name = "third_party_unknown_component")
public class ThirdPartyUnknownComponent
    implements HasStringId, PersistenceCapable
{
  /**
   * Primary key, and the only field copied to and from the StringId object id; it sits at managed
   * index 3.
   */
  @Id
  @Column(name = "unknown_component_id")
  private String id;

  @Column(name = "filename")
  private String filename;

  @Column(name = "hash")
  private String hash;

  @Column(name = "dependency_type")
  private String dependencyType;

  @Column(name = "third_party_file_id")
  private String thirdPartyFileId;

  /**
   * Goes through pcGetid, so a managed instance reports the read to its state manager before the
   * value is returned.
   */
  @Override
  public String getId() {
    return pcGetid(this);
  }

  /**
   * With a state manager attached, the change is routed through settingStringField rather than
   * written here, so the state manager sees the old and new key values.
   */
  @Override
  public void setId(final String unknownComponentId) {
    pcSetid(this, unknownComponentId);
  }

  public String getFilename() {
    return pcGetfilename(this);
  }

  public void setFilename(final String filename) {
    pcSetfilename(this, filename);
  }

  public String getHash() {
    return pcGethash(this);
  }

  public void setHash(final String hash) {
    pcSethash(this, hash);
  }

  public String getDependencyType() {
    return pcGetdependencyType(this);
  }

  public void setDependencyType(final String dependencyType) {
    pcSetdependencyType(this, dependencyType);
  }

  public String getThirdPartyFileId() {
    return pcGetthirdPartyFileId(this);
  }

  public void setThirdPartyFileId(final String thirdPartyFileId) {
    pcSetthirdPartyFileId(this, thirdPartyFileId);
  }

  /**
   * Offset added to every local field index. It is never assigned in this class, so it stays 0,
   * and local index 3 is also absolute index 3 for id.
   */
  private static int pcInheritedFieldCount;

  /**
   * Alphabetical order that defines the field indexes used by every switch and accessor below.
   * Reordering this array without changing the case numbers would make the state manager read and
   * write the wrong columns.
   */
  private static final String[] __pcFieldNames = new String[]{
      "dependencyType", "filename", "hash", "id", "thirdPartyFileId"};

  /**
   * One entry per name in __pcFieldNames, in the same order; all five properties are strings.
   */
  private static final Class[] __pcFieldTypes = new Class[]{
      java.lang.String.class, java.lang.String.class, java.lang.String.class,
      java.lang.String.class, java.lang.String.class};

  private static final byte[] __pcFieldFlags = new byte[]{26, 26, 26, 26, 26};

  /**
   * Null because the class has no persistent superclass, which is consistent with
   * pcInheritedFieldCount staying 0.
   */
  private static final java.lang.Class __pcPCSuperclass = null;

  @Override
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /**
   * Pulls a value from the state manager into one field, for example when loading or refreshing.
   * An index below the inherited count, or past the five local fields, throws
   * IllegalArgumentException.
   */
  @Override
  public void pcReplaceField(int __pcfieldIndex) {
    int __pcindex = __pcfieldIndex - pcInheritedFieldCount;
    if (__pcindex < 0) {
      throw new IllegalArgumentException();
    }
    // Example: index 1 minus an inherited count of 0 gives case 1, so the state manager's string
    // value for that index is stored into filename.
    switch (__pcindex) {
      case 0: {
        this.dependencyType = (String) this.pcStateManager.replaceStringField(this, __pcfieldIndex);
        return;
      }
      case 1: {
        this.filename = (String) this.pcStateManager.replaceStringField(this, __pcfieldIndex);
        return;
      }
      case 2: {
        this.hash = (String) this.pcStateManager.replaceStringField(this, __pcfieldIndex);
        return;
      }
      case 3: {
        this.id = (String) this.pcStateManager.replaceStringField(this, __pcfieldIndex);
        return;
      }
      case 4: {
        this.thirdPartyFileId =
            (String) this.pcStateManager.replaceStringField(this, __pcfieldIndex);
        return;
      }
    }
    throw new IllegalArgumentException();
  }

  @Override
  public void pcReplaceFields(int[] fields) {
    int i = 0;
    while (i < fields.length) {
      pcReplaceField(fields[i]);
      i = i + 1;
    }
  }

  /**
   * The reverse of pcReplaceField: hands the current raw value of one field to the state manager
   * without going through the tracked getters.
   */
  @Override
  public void pcProvideField(int __pcfieldIndex) {
    int __pcindex = __pcfieldIndex - pcInheritedFieldCount;
    if (__pcindex < 0) {
      throw new IllegalArgumentException();
    }
    switch (__pcindex) {
      case 0: {
        this.pcStateManager.providedStringField(this, __pcfieldIndex, this.dependencyType);
        return;
      }
      case 1: {
        this.pcStateManager.providedStringField(this, __pcfieldIndex, this.filename);
        return;
      }
      case 2: {
        this.pcStateManager.providedStringField(this, __pcfieldIndex, this.hash);
        return;
      }
      case 3: {
        this.pcStateManager.providedStringField(this, __pcfieldIndex, this.id);
        return;
      }
      case 4: {
        this.pcStateManager.providedStringField(this, __pcfieldIndex, this.thirdPartyFileId);
        return;
      }
    }
    throw new IllegalArgumentException();
  }

  @Override
  public void pcProvideFields(int[] fields) {
    int i = 0;
    while (i < fields.length) {
      pcProvideField(fields[i]);
      i = i + 1;
    }
  }

  /**
   * Copies a raw field from another instance of this class, using the same index mapping and
   * bounds checks as pcReplaceField.
   */
  protected void pcCopyField(ThirdPartyUnknownComponent object, int __pcfieldIndex) {
    int __pcindex = __pcfieldIndex - pcInheritedFieldCount;
    if (__pcindex < 0) {
      throw new IllegalArgumentException();
    }
    switch (__pcindex) {
      case 0: {
        this.dependencyType = object.dependencyType;
        return;
      }
      case 1: {
        this.filename = object.filename;
        return;
      }
      case 2: {
        this.hash = object.hash;
        return;
      }
      case 3: {
        this.id = object.id;
        return;
      }
      case 4: {
        this.thirdPartyFileId = object.thirdPartyFileId;
        return;
      }
    }
    throw new IllegalArgumentException();
  }

  /**
   * Copies the listed field indexes from another instance. Both instances must share the same
   * non-null state manager, or this throws before any field is copied.
   */
  @Override
  public void pcCopyFields(Object __pcobject, int[] fields) {
    ThirdPartyUnknownComponent typedObject = (ThirdPartyUnknownComponent) __pcobject;
    // This check comes first, so two unmanaged instances pass it and then fail the null check
    // below with IllegalStateException.
    if (typedObject.pcStateManager != pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (pcStateManager == null) {
      throw new IllegalStateException();
    }
    int i = 0;
    while (i < fields.length) {
      pcCopyField(typedObject, fields[i]);
      i = i + 1;
    }
  }

  /**
   * Both overloads throw InternalException, so copying key fields into an existing id object is
   * never done through this class.
   */
  @Override
  public void pcCopyKeyFieldsToObjectId(
      org.apache.openjpa.enhance.FieldSupplier supplier,
      Object o)
  {
    throw new org.apache.openjpa.util.InternalException();
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(Object o) {
    throw new org.apache.openjpa.util.InternalException();
  }

  /**
   * Feeds the key from a StringId to the consumer at id's absolute index 3; passing an id object
   * of any other type fails the cast.
   */
  @Override
  public void pcCopyKeyFieldsFromObjectId(
      org.apache.openjpa.enhance.FieldConsumer consumer,
      Object o)
  {
    org.apache.openjpa.util.StringId id = (org.apache.openjpa.util.StringId) o;
    consumer.storeStringField(3 + pcInheritedFieldCount, id.getId());
  }

  /**
   * Writes the key straight into the field with no state manager notification, which pcNewInstance
   * relies on when it builds an instance for a known id.
   */
  public void pcCopyKeyFieldsFromObjectId(Object __pcoid) {
    org.apache.openjpa.util.StringId id = (org.apache.openjpa.util.StringId) __pcoid;
    this.id = (id.getId());
  }

  protected static int pcGetManagedFieldCount() {
    return 5;
  }

  /**
   * Resets all five fields to null by direct assignment, bypassing any state manager.
   */
  protected void pcClearFields() {
    this.dependencyType = null;
    this.filename = null;
    this.hash = null;
    this.id = null;
    this.thirdPartyFileId = null;
  }

  /**
   * Wraps a caller-supplied key string in a StringId tied to this class; the argument must be a
   * String or the cast fails.
   */
  @Override
  public java.lang.Object pcNewObjectIdInstance(Object o) {
    return new org.apache.openjpa.util.StringId(ThirdPartyUnknownComponent.class, (String) o);
  }

  @Override
  public java.lang.Object pcNewObjectIdInstance() {
    return new org.apache.openjpa.util.StringId(ThirdPartyUnknownComponent.class, this.id);
  }

  /**
   * Creates a fresh instance for the state manager, optionally clears it, attaches the state
   * manager, then fills id from the given object id.
   */
  @Override
  public PersistenceCapable pcNewInstance(
      org.apache.openjpa.enhance.StateManager stateManager,
      java.lang.Object __object,
      boolean resetObjectId)
  {
    ThirdPartyUnknownComponent object = new ThirdPartyUnknownComponent();
    if (resetObjectId) {
      object.pcClearFields();
    }
    object.pcStateManager = stateManager;
    // Runs after the state manager is attached, but writes id directly, so setting the key does
    // not count as a tracked change.
    object.pcCopyKeyFieldsFromObjectId(__object);
    return object;
  }

  /**
   * Creates an instance bound to the given state manager, without setting a key.
   */
  @Override
  public PersistenceCapable pcNewInstance(
      org.apache.openjpa.enhance.StateManager stateManager,
      boolean clear)
  {
    ThirdPartyUnknownComponent object = new ThirdPartyUnknownComponent();
    if (clear) {
      object.pcClearFields();
    }
    object.pcStateManager = stateManager;
    return object;
  }

  /**
   * Unmanaged reads return the field as is. A managed read first calls accessingField with
   * absolute index 0, which lets the state manager act before the value is returned.
   */
  private static final String pcGetdependencyType(ThirdPartyUnknownComponent object) {
    if (object.pcStateManager == null) {
      return object.dependencyType;
    }
    org.apache.openjpa.enhance.StateManager stateManager = object.pcStateManager;
    int field = pcInheritedFieldCount + 0;
    stateManager.accessingField(field);
    return object.dependencyType;
  }

  /**
   * Unmanaged writes assign the field directly with no dirty tracking. Managed writes pass the old
   * and new values to settingStringField, which decides how the field gets its new value.
   */
  private static final void pcSetdependencyType(
      ThirdPartyUnknownComponent object,
      String string)
  {
    if (object.pcStateManager == null) {
      object.dependencyType = string;
      return;
    }
    object.pcStateManager.settingStringField(
        object, pcInheritedFieldCount + 0,
        object.dependencyType, string, 0);
  }

  /**
   * Same read pattern as pcGetdependencyType, using index 1 for filename.
   */
  private static final String pcGetfilename(ThirdPartyUnknownComponent object) {
    if (object.pcStateManager == null) {
      return object.filename;
    }
    org.apache.openjpa.enhance.StateManager stateManager = object.pcStateManager;
    int field = pcInheritedFieldCount + 1;
    stateManager.accessingField(field);
    return object.filename;
  }

  private static final void pcSetfilename(ThirdPartyUnknownComponent object, String string) {
    if (object.pcStateManager == null) {
      object.filename = string;
      return;
    }
    object.pcStateManager.settingStringField(object, pcInheritedFieldCount + 1, object.filename,
        string, 0);
  }

  /**
   * Same read pattern, using index 2 for hash.
   */
  private static final String pcGethash(ThirdPartyUnknownComponent object) {
    if (object.pcStateManager == null) {
      return object.hash;
    }
    org.apache.openjpa.enhance.StateManager stateManager = object.pcStateManager;
    int field = pcInheritedFieldCount + 2;
    stateManager.accessingField(field);
    return object.hash;
  }

  private static final void pcSethash(ThirdPartyUnknownComponent object, String string) {
    if (object.pcStateManager == null) {
      object.hash = string;
      return;
    }
    object.pcStateManager.settingStringField(object, pcInheritedFieldCount + 2, object.hash, string,
        0);
  }

  /**
   * Same read pattern, using index 3 for the primary key.
   */
  private static final String pcGetid(ThirdPartyUnknownComponent object) {
    if (object.pcStateManager == null) {
      return object.id;
    }
    org.apache.openjpa.enhance.StateManager stateManager = object.pcStateManager;
    int field = pcInheritedFieldCount + 3;
    stateManager.accessingField(field);
    return object.id;
  }

  private static final void pcSetid(ThirdPartyUnknownComponent object, String string) {
    if (object.pcStateManager == null) {
      object.id = string;
      return;
    }
    object.pcStateManager.settingStringField(object, pcInheritedFieldCount + 3, object.id, string,
        0);
  }

  /**
   * Same read pattern, using index 4 for thirdPartyFileId.
   */
  private static final String pcGetthirdPartyFileId(ThirdPartyUnknownComponent object) {
    if (object.pcStateManager == null) {
      return object.thirdPartyFileId;
    }
    org.apache.openjpa.enhance.StateManager stateManager = object.pcStateManager;
    int field = pcInheritedFieldCount + 4;
    stateManager.accessingField(field);
    return object.thirdPartyFileId;
  }

  private static final void pcSetthirdPartyFileId(
      ThirdPartyUnknownComponent object,
      String string)
  {
    if (object.pcStateManager == null) {
      object.thirdPartyFileId = string;
      return;
    }
    object.pcStateManager.settingStringField(
        object, pcInheritedFieldCount + 4,
        object.thirdPartyFileId, string, 0);
  }

  static {
    // Registers names, types, flags and a prototype instance under the alias
    // ThirdPartyUnknownComponent. The three arrays must keep matching lengths and order.
    PCRegistry.register(
        ThirdPartyUnknownComponent.class, __pcFieldNames, __pcFieldTypes,
        __pcFieldFlags, __pcPCSuperclass, "ThirdPartyUnknownComponent",
        new ThirdPartyUnknownComponent());
  }

  /**
   * Null while the object is unmanaged; every pc query method falls back to a fixed answer in that
   * case. Being transient, it is not written out when the object is serialized.
   */
  protected transient org.apache.openjpa.enhance.StateManager pcStateManager;

  @Override
  public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
    return pcStateManager;
  }

  @Override
  public void pcDirty(java.lang.String fieldName) {
    if (pcStateManager == null) {
      return;
    }
    pcStateManager.dirty(fieldName);
  }

  /**
   * Calls RedefinitionHelper.dirtyCheck before asking isDirty, so the state manager can detect
   * changes before it answers.
   */
  @Override
  public boolean pcIsDirty() {
    if (pcStateManager == null) {
      return false;
    }
    org.apache.openjpa.enhance.StateManager stateManager = pcStateManager;
    RedefinitionHelper.dirtyCheck(stateManager);
    return stateManager.isDirty();
  }

  @Override
  public boolean pcIsTransactional() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.isTransactional();
  }

  @Override
  public boolean pcIsPersistent() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.isPersistent();
  }

  @Override
  public boolean pcIsNew() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.isNew();
  }

  @Override
  public boolean pcIsDeleted() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.isDeleted();
  }

  @Override
  public java.lang.Object pcGetVersion() {
    if (pcStateManager == null) {
      return null;
    }
    return pcStateManager.getVersion();
  }

  /**
   * When a state manager is already attached, it decides the replacement and its return value
   * becomes the new manager. Otherwise the argument is stored directly.
   */
  @Override
  public void pcReplaceStateManager(org.apache.openjpa.enhance.StateManager stateManager)
      throws SecurityException
  {
    if (pcStateManager != null) {
      pcStateManager = pcStateManager.replaceStateManager(stateManager);
      return;
    }
    pcStateManager = stateManager;
  }

  @Override
  public java.lang.Object pcFetchObjectId() {
    if (pcStateManager == null) {
      return null;
    }
    return pcStateManager.fetchObjectId();
  }

  public boolean pcSerializing() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.serializing();
  }

  @Override
  public java.lang.Object pcGetGenericContext() {
    if (pcStateManager == null) {
      return null;
    }
    return pcStateManager.getGenericContext();
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  /**
   * Transient, so Java serialization never writes it out; it is read and set only through the two
   * methods below.
   */
  private transient Object pcDetachedState;

  @Override
  public Object pcGetDetachedState() {
    return pcDetachedState;
  }

  @Override
  public void pcSetDetachedState(Object object) {
    pcDetachedState = object;
  }

  /**
   * Returns a three-way answer. An attached state manager's answer wins.
   */
  @Override
  public Boolean pcIsDetached() {
    if (pcStateManager != null) {
      if (pcStateManager.isDetached()) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    // Without a state manager, detached state that is neither null nor the DESERIALIZED marker
    // means detached.
    if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
    {
      return Boolean.TRUE;
    }
    // pcisDetachedStateDefinitive always returns false, so this returns null, meaning unknown,
    // rather than claiming the object is attached.
    if (!pcisDetachedStateDefinitive()) {
      return null;
    }
    return Boolean.FALSE;
  }
}
