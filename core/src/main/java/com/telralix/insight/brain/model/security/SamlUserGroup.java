package com.telralix.insight.brain.model.security;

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

/**
 * Hand-written OpenJPA persistence hooks follow the mapped fields. The arrays, switches and index
 * constants below must agree, so adding a column means updating all of them together.
 */
@Entity
@Table(name = "saml_user_group")
public class SamlUserGroup implements HasStringId, PersistenceCapable {

  @Id
  @Column(name = "saml_user_group_id")
  private String id;

  @Column(name = "saml_user_id")
  private String samlUserId;

  @Column(name = "saml_group_id")
  private String samlGroupId;

  public SamlUserGroup() {}

  /**
   * A new instance has no state manager yet, so assigning the fields directly matches what the
   * setters would do. The id is left null.
   */
  public SamlUserGroup(String samlUserId, String samlGroupId) {
    this.samlUserId = samlUserId;
    this.samlGroupId = samlGroupId;
  }

  public String getId() {
    // Public accessors go through the pcGet and pcSet helpers so a managed instance reports reads
    // and writes to its state manager. Assigning the fields directly from elsewhere would skip
    // change tracking.
    return pcGetid(this);
  }

  public void setId(String id) {
    pcSetid(this, id);
  }

  public String getSamlUserId() {
    return pcGetsamlUserId(this);
  }

  public void setSamlUserId(String samlUserId) {
    pcSetsamlUserId(this, samlUserId);
  }

  public String getSamlGroupId() {
    return pcGetsamlGroupId(this);
  }

  public void setSamlGroupId(String samlGroupId) {
    pcSetsamlGroupId(this, samlGroupId);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  // PersistenceCapable

  /** OpenJPA internal field access */
  protected transient StateManager pcStateManager; //NOSONAR

  /** OpenJPA internal object state indicator */
  private transient Object pcDetachedState; //NOSONAR

  /** OpenJPA internal field offset helper */
  private static int pcInheritedFieldCount = 0; //NOSONAR

  /** OpenJPA name mappings */
  private static String[] pcFieldNames = //NOSONAR
      new String[] {
          "id",
          "samlGroupId",
          "samlUserId"
      };

  /** OpenJPA type mappings */
  private static Class<?>[] pcFieldTypes = //NOSONAR
      new Class<?>[] {
          String.class,
          String.class,
          String.class
      };

  /** OpenJPA state indicators */
  private static byte[] pcFieldFlags = //NOSONAR
      new byte[] {
          26,
          26,
          26
      };

  /** OpenJPA inheritance control information */
  private static Class<?> pcPCSuperclass = null; //NOSONAR

  /** OpenJPA static enhancement and register helper */
  static {
    //NOSONAR
    PCRegistry.register(
        SamlUserGroup.class,
        pcFieldNames,
        pcFieldTypes,
        pcFieldFlags,
        pcPCSuperclass,
        "SamlUserGroup",
        new SamlUserGroup()
    );
  }

  /** Clears all fields within this instance to zero/null */
  protected void pcClearFields() {
    id = null;
    samlGroupId = null;
    samlUserId = null;
  }

  /** Instantiates a new instance of this type bound to the given state manager, optionally clearing its fields */
  public PersistenceCapable pcNewInstance( //NOSONAR
                                           final StateManager sm,
                                           final Object oid,
                                           final boolean clear
  ) {
    // The state manager is bound before the key is copied. The oid must be a StringId, and any
    // other type fails with ClassCastException.
    SamlUserGroup instance = new SamlUserGroup();

    if (clear) {
      instance.pcClearFields();
    }
    instance.pcStateManager = sm;
    instance.pcCopyKeyFieldsFromObjectId(oid);
    return instance;
  }

  /** Instantiates a new instance of this type bound to the given state manager, optionally clearing its fields */
  public PersistenceCapable pcNewInstance( //NOSONAR
                                           final StateManager sm,
                                           final boolean clear
  ) {
    SamlUserGroup val = new SamlUserGroup();
    if (clear) {
      val.pcClearFields();
    }
    val.pcStateManager = sm;
    return val;
  }

  /** Returns number of persistent fields within this instance */
  protected static int pcGetManagedFieldCount() {
    // This must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags.
    return 3;
  }

  /**
   * Local index 0 is id, 1 is samlGroupId and 2 is samlUserId, following the alphabetical order of
   * pcFieldNames rather than declaration order. Every switch and accessor helper here must keep
   * that mapping. With pcInheritedFieldCount at 0, samlUserId is absolute index 2.
   */
  public void pcReplaceField(int fieldIndex) { //NOSONAR
    // Indexes arrive as absolute values and are made local by subtracting the inherited count.
    // Below zero or past 2 is rejected with IllegalArgumentException.
    fieldIndex = fieldIndex - SamlUserGroup.pcInheritedFieldCount;
    if (fieldIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (fieldIndex) {
      case 0:
        this.id = ((String) this.pcStateManager.replaceStringField(this, fieldIndex + SamlUserGroup.pcInheritedFieldCount));
        return;
      case 1:
        this.samlGroupId = ((String) this.pcStateManager.replaceStringField(this, fieldIndex + SamlUserGroup.pcInheritedFieldCount));
        return;
      case 2:
        this.samlUserId = ((String) this.pcStateManager.replaceStringField(this, fieldIndex + SamlUserGroup.pcInheritedFieldCount));
        return;
    }
    throw new IllegalArgumentException(); //NOSONAR
  }

  /** Replaces all named fields in this instance with the given values */
  public void pcReplaceFields(final int[] fields) {
    // An empty array replaces nothing.
    for (int i = 0; i < fields.length; i++) {
      pcReplaceField(fields[i]);
    }
  }

  /** Provides the named fields to the state manager */
  public void pcProvideFields(int[] fields) {
    // An empty array provides nothing.
    for (int i = 0; i < fields.length; i++) {
      pcProvideField(fields[i]);
    }
  }

  /** Provides the indexed field value to the state manager */
  public void pcProvideField(int index) {
    index = index - SamlUserGroup.pcInheritedFieldCount;
    if (index < 0) {
      throw new IllegalArgumentException();
    }
    switch (index) {
      case 0:
        this.pcStateManager.providedStringField(this, index + SamlUserGroup.pcInheritedFieldCount, this.id);
        return;
      case 1:
        this.pcStateManager.providedStringField(this, index + SamlUserGroup.pcInheritedFieldCount, this.samlGroupId);
        return;
      case 2:
        this.pcStateManager.providedStringField(this, index + SamlUserGroup.pcInheritedFieldCount, this.samlUserId);
        return;
    }
    throw new IllegalArgumentException(); //NOSONAR
  }

  /** Implements OpenJPA field copying operation */
  protected void pcCopyField(final SamlUserGroup val, int index) {
    // This copies the raw field with no state manager notification. Callers are expected to handle
    // tracking.
    index = index - SamlUserGroup.pcInheritedFieldCount;
    if (index < 0) {
      throw new IllegalArgumentException();
    }
    switch (index) {
      case 0:
        this.id = val.id;
        return;
      case 1:
        this.samlGroupId = val.samlGroupId;
        return;
      case 2:
        this.samlUserId = val.samlUserId;
        return;
    }
    throw new IllegalArgumentException(); //NOSONAR
  }

  /** Copies the indicated field values from the supplied type */
  public void pcCopyFields(final Object val, final int[] fields) {
    final SamlUserGroup other = (SamlUserGroup) val;
    // Copying is allowed only between instances sharing the same state manager. Two unmanaged
    // instances pass this check but then fail with IllegalStateException.
    if (other.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++) {
      pcCopyField(other, fields[i]);
    }
  }

  /** Returns the generic backing store context */
  public Object pcGetGenericContext() {
    // With no state manager the instance is unmanaged, so context, identity and version are null
    // and every status flag is false.
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.getGenericContext();
  }

  /** Returns the object identity of this instance */
  public Object pcFetchObjectId() {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.fetchObjectId();
  }

  /** Indicates whether this instance has been deleted */
  public boolean pcIsDeleted() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isDeleted();
  }

  /** Indicates whether this instance has been made dirty */
  public boolean pcIsDirty() {
    if (this.pcStateManager == null) {
      return false;
    }
    StateManager sm = this.pcStateManager;
    RedefinitionHelper.dirtyCheck(sm); //NOSONAR
    return sm.isDirty();
  }

  /** Indicates whether this instance is new */
  public boolean pcIsNew() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isNew();
  }

  /** Indicates whether this instance is made persistent */
  public boolean pcIsPersistent() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isPersistent();
  }

  /** Indicates whether this instance is transactional */
  public boolean pcIsTransactional() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isTransactional();
  }

  /** Indicates whether values are currently being serialized */
  public boolean pcSerializing() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.serializing();
  }

  /** Indicates that a particular field in this instance has been made dirty */
  public void pcDirty(final String fieldName) {
    if (this.pcStateManager == null) {
      return;
    }
    this.pcStateManager.dirty(fieldName);
  }

  /** Returns the state manager for this instance */
  public StateManager pcGetStateManager() {
    return this.pcStateManager;
  }

  /** Returns the version of this instance */
  public Object pcGetVersion() {
    if (this.pcStateManager == null) {
      return null;
    }
    return pcStateManager.getVersion();
  }

  /** Replaces the existing state manager of this instance with the supplied one */
  public void pcReplaceStateManager(final StateManager sm) throws SecurityException {
    if (this.pcStateManager != null) {
      // An attached manager decides the replacement and returns the manager to keep, which may not
      // be sm.
      this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
      return;
    }
    this.pcStateManager = sm;
  }

  /** Copies identity fields into the supplied object identity */
  public void pcCopyKeyFieldsToObjectId(final FieldSupplier fs, final Object oid) {
    throw new InternalException();
  }

  /** Copies identity fields into the supplied object identity */
  public void pcCopyKeyFieldsToObjectId(final Object oid) {
    throw new InternalException();
  }

  /** Copies identity fields from the supplied object identity */
  public void pcCopyKeyFieldsFromObjectId(final FieldConsumer consumer, final Object val) {
    // The identity must be a StringId. Only field 0 (id) is a key field.
    final StringId id = (StringId) val;
    consumer.storeStringField(0 + SamlUserGroup.pcInheritedFieldCount, id.getId());
  }

  /** Copies identity fields from the supplied object identity */
  public void pcCopyKeyFieldsFromObjectId(final Object val) {
    final StringId id = (StringId) val;
    this.id = id.getId();
  }

  /** Returns a new object identity instance initialized with the supplied value */
  public Object pcNewObjectIdInstance(Object val) {
    return new StringId(SamlUserGroup.class, (String) val);
  }

  /** Returns a new object identity instance initialized with the values from this instance */
  public Object pcNewObjectIdInstance() {
    // This reads the field directly rather than through pcGetid, so no access is reported. A null
    // id is passed to StringId unchanged.
    return new StringId(SamlUserGroup.class, this.id);
  }

  /** Helper method to access field while checking access privileges */
  private static final String pcGetid(final SamlUserGroup val) {
    if (val.pcStateManager == null) {
      return val.id;
    }
    // Reads are reported before the value is returned, which gives the manager a chance to load
    // the field first.
    val.pcStateManager.accessingField(0 + SamlUserGroup.pcInheritedFieldCount);
    return val.id;
  }

  /** Helper method to access field while checking access privileges */
  private static final void pcSetid(final SamlUserGroup entity, final String val) {
    if (entity.pcStateManager == null) {
      entity.id = val;
      return;
    }
    // The old and new values are both passed, and the manager performs the assignment. The field
    // is not written here when managed.
    entity.pcStateManager.settingStringField(entity, 0 + SamlUserGroup.pcInheritedFieldCount, entity.id, val, 0);
  }

  /** Helper method to access field while checking access privileges */
  private static final String pcGetsamlGroupId(final SamlUserGroup val) {
    if (val.pcStateManager == null) {
      return val.samlGroupId;
    }
    val.pcStateManager.accessingField(1 + SamlUserGroup.pcInheritedFieldCount);
    return val.samlGroupId;
  }

  /** Helper method to access field while checking access privileges */
  private static final void pcSetsamlGroupId(final SamlUserGroup entity, final String val) {
    if (entity.pcStateManager == null) {
      entity.samlGroupId = val;
      return;
    }
    entity.pcStateManager.settingStringField(entity, 1 + SamlUserGroup.pcInheritedFieldCount, entity.samlGroupId, val, 0);
  }

  /** Helper method to access field while checking access privileges */
  private static final String pcGetsamlUserId(final SamlUserGroup val) {
    if (val.pcStateManager == null) {
      return val.samlUserId;
    }
    val.pcStateManager.accessingField(2 + SamlUserGroup.pcInheritedFieldCount);
    return val.samlUserId;
  }

  /** Helper method to access field while checking access privileges */
  private static final void pcSetsamlUserId(final SamlUserGroup entity, final String val) {
    if (entity.pcStateManager == null) {
      entity.samlUserId = val;
      return;
    }
    entity.pcStateManager.settingStringField(entity, 2 + SamlUserGroup.pcInheritedFieldCount, entity.samlUserId, val, 0);
  }

  /** Version required by OpenJPA runtime */
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /** Indicates whether this instance is detached, or null if that cannot be determined */
  public Boolean pcIsDetached() {
    // A managed instance always gets a definite answer from its manager.
    if (this.pcStateManager != null) {
      if (this.pcStateManager.isDetached()) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    // Without a manager, any detached state other than the DESERIALIZED marker means detached.
    if (this.pcGetDetachedState() != null
        && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    }
    // pcisDetachedStateDefinitive returns false, so an unmanaged instance with no usable detached
    // state yields null.
    if (!pcisDetachedStateDefinitive()) {
      return null;
    }
    return Boolean.FALSE;
  }

  /** Indicates whether the detached state alone is definitive */
  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  /** Returns the detached state of this instance */
  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  /** Sets the detached state value for this instance */
  public void pcSetDetachedState(Object val) {
    this.pcDetachedState = val;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
}
