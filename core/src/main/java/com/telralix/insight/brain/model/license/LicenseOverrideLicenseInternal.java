/*
 * Maps one row of license_override_license, which links a license override id to a license id, as
 * a JPA entity that carries OpenJPA's PersistenceCapable contract. Public getters and setters go
 * through static pcGet/pcSet helpers. These helpers use the field directly while no StateManager
 * is attached, and otherwise report each read or write to that manager. The manager moves values
 * in and out by field index through pcReplaceField and pcProvideField, so the order of the pcField
 * arrays, the switch cases and the helper indices must stay aligned. The static block registers
 * this layout with PCRegistry when the class loads.
 */
package com.telralix.insight.brain.model.license;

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
 * JPA entity representing a LicenseOverride's license.
 */
@Entity
@Table(name = "license_override_license")
public class LicenseOverrideLicenseInternal
    implements HasStringId, PersistenceCapable
{

    /**
     * Sole key column; object ids wrap it in a StringId, as pcNewObjectIdInstance and
     * pcCopyKeyFieldsFromObjectId show.
     */
    @Id
    @Column(name = "license_override_license_id")
    private String id;

    @Column(name = "license_override_id")
    private String licenseOverrideId;
    
    @Column(name = "license_id")
    private String licenseId;

    
    public String getLicenseOverrideId() {
      return pcGetlicenseOverrideId(this);
    }

   
    /**
     * Under a state manager the field is not assigned here: pcSetlicenseOverrideId hands the old
     * and new values to the manager instead.
     */
    public void setLicenseOverrideId(String licenseOverrideId) {
      pcSetlicenseOverrideId(this, licenseOverrideId);
    }

  
    public String getLicenseId() {
      return pcGetlicenseId(this);
    }

    public void setLicenseId(String licenseId) {
      pcSetlicenseId(this, licenseId);
    }

      @Override
  public String getId() {
    return pcGetid(this);
  }

  @Override
  public void setId(final String id) {
    pcSetid(this, id);
  }

  /**
   * There is no persistent superclass, so local and absolute field indices are equal: id is 0,
   * licenseId is 1 and licenseOverrideId is 2.
   */
  private static int pcInheritedFieldCount = 0;

  /**
   * Position i in these three arrays names the field that case i of pcReplaceField, pcProvideField
   * and pcCopyField handles; reordering one without the others would swap column values between
   * fields.
   */
  private static String[] pcFieldNames = {
      "id", "licenseId", "licenseOverrideId"
  };

  private static Class[] pcFieldTypes =
      {String.class, String.class, String.class };

  private static byte[] pcFieldFlags = {26, 26, 26};

  private static Class pcPCSuperclass = null;

  static {
    // Runs after the static arrays above are set, because Java runs static initializers in textual
    // order; moving this block above them would register null metadata. A fresh instance built by
    // the no-arg constructor is passed along with the layout.
    PCRegistry.register(LicenseOverrideLicenseInternal.class,
        pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
        "LicenseOverrideLicenseInternal"
        , new LicenseOverrideLicenseInternal());
  }

  /**
   * Null while the entity is unmanaged; every pc method below checks it and falls back to plain
   * field behaviour or a default answer when it is null.
   */
  protected transient StateManager pcStateManager;

  private transient Object pcDetachedState;

  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  protected void pcClearFields() {
    this.id = null;
    this.licenseId = null;
    this.licenseOverrideId = null;
  }

  /**
   * Clearing happens before the key copy, so the id taken from obj survives; obj must be a
   * StringId or the cast in pcCopyKeyFieldsFromObjectId fails.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager,
      Object obj, boolean clear) {
    LicenseOverrideLicenseInternal result =
        new LicenseOverrideLicenseInternal();
    if(clear) {
      result.pcClearFields();
    }
    result.pcStateManager = stateManager;
    result.pcCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  public PersistenceCapable pcNewInstance(StateManager stateManager,
      boolean clear) {
    LicenseOverrideLicenseInternal result =
        new LicenseOverrideLicenseInternal();
    if(clear) {
      result.pcClearFields();
    }
    result.pcStateManager = stateManager;
    return result;
  }

  protected static int pcGetManagedFieldCount() {
    return 3;
  }

  /**
   * Pulls the manager's current value into the field with that index; for example, index 1 stores
   * the result of replaceStringField in licenseId. Any index outside 0 to 2 throws
   * IllegalArgumentException.
   */
  public void pcReplaceField(int index) {
    switch(index - pcInheritedFieldCount) {
      case 0:
        this.id = ((String) this.pcStateManager
            .replaceStringField(this, index));
        return;
      case 1:
        this.licenseId = ((String) this.pcStateManager
            .replaceStringField(this, index));
        return;
      case 2:
        this.licenseOverrideId = ((String) this.pcStateManager
            .replaceStringField(this, index));
      return;
    }
    throw new IllegalArgumentException(); 
  }

  public void pcReplaceFields(int[] indices) {
    for(int i = 0; i < indices.length; i++) {
      pcReplaceField(indices[i]);
    }
  }

  /**
   * Reverse direction of pcReplaceField: it hands the field's present value to the manager, with
   * the same index mapping and the same exception for unknown indices.
   */
  public void pcProvideField(int index) {
    switch(index - pcInheritedFieldCount) {
      case 0:
        this.pcStateManager.providedStringField(this, index, this.id);
        return;
      case 1:
        this.pcStateManager.providedStringField(this, index,
            this.licenseId);
        return;
      case 2:
        this.pcStateManager.providedStringField(this, index,
            this.licenseOverrideId);
      return;
    }
    throw new IllegalArgumentException(); 
  }

  public void pcProvideFields(int[] indices) {
    for(int i = 0; i < indices.length; i++) {
      pcProvideField(indices[i]);
    }
  }

  protected void pcCopyField(LicenseOverrideLicenseInternal obj, int index) {
    switch(index - pcInheritedFieldCount) {
      case 0:
        this.id = obj.id;
        return;
      case 1:
        this.licenseId = obj.licenseId;
        return;
      case 2:
        this.licenseOverrideId = obj.licenseOverrideId;
      return;
    }
    throw new IllegalArgumentException(); 
  }

  /**
   * Copying is allowed only between two instances held by the same non-null manager: a different
   * manager gives IllegalArgumentException, and none at all gives IllegalStateException.
   */
  public void pcCopyFields(Object obj, int[] indices) {
    LicenseOverrideLicenseInternal other = (LicenseOverrideLicenseInternal) obj;
    if(other.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException(); 
    }
    if(this.pcStateManager == null) {
      throw new IllegalStateException(); 
    }
    for(int i = 0; i < indices.length; i++) {
      pcCopyField(other, indices[i]);
    }
  }

  public Object pcGetGenericContext() {
    return (this.pcStateManager == null
      ? null
      : this.pcStateManager.getGenericContext());
  }

  public Object pcFetchObjectId() {
    return (this.pcStateManager == null
      ? null
      : this.pcStateManager.fetchObjectId());
  }

  public boolean pcIsDeleted() {
    return (this.pcStateManager == null)?false:this.pcStateManager.isDeleted();
  }

  public boolean pcIsDirty() {
    if(this.pcStateManager == null) {
      return false;
    } else {
      RedefinitionHelper.dirtyCheck(this.pcStateManager);
      return this.pcStateManager.isDirty();
    }
  }

  public boolean pcIsNew() {
    return (this.pcStateManager == null)?false:this.pcStateManager.isNew();
  }

  public boolean pcIsPersistent() {
    return (this.pcStateManager == null)
      ?false:this.pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional() {
    return (this.pcStateManager == null)?false:this.pcStateManager
        .isTransactional();
  }

  public boolean pcSerializing() {
    return (this.pcStateManager == null)?false:this.pcStateManager.serializing();
  }

  public void pcDirty(String field) {
    if (this.pcStateManager != null) {
      this.pcStateManager.dirty(field);
    }
  }

  public StateManager pcGetStateManager() {
    return this.pcStateManager;
  }

  public Object pcGetVersion() {
    return (this.pcStateManager == null)
      ?null:this.pcStateManager.getVersion();
  }

  /**
   * An attached manager decides the replacement, and its replaceStateManager result is stored,
   * which may differ from the argument; only an unmanaged instance takes stateManager as given.
   */
  public void pcReplaceStateManager(StateManager stateManager)
      throws java.lang.SecurityException {
    if(this.pcStateManager != null) {
      this.pcStateManager = ((StateManager) this.pcStateManager
          .replaceStateManager(stateManager));
      return;
    }
    this.pcStateManager = stateManager;
  }

  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object obj) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object obj) {
    throw new InternalException();
  }

  /**
   * Writes the key from a StringId to the consumer at absolute index 0 without touching this
   * instance's own fields.
   */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer supplier, Object obj) {
    StringId oid = (StringId) obj;
    supplier.storeStringField(0 + pcInheritedFieldCount, oid.getId());
  }

  /**
   * Sets id from the StringId directly, with no manager notification; pcNewInstance relies on this
   * after attaching the manager.
   */
  public void pcCopyKeyFieldsFromObjectId(Object obj) {
    StringId oid = (StringId) obj;
    this.id = oid.getId();
  }

  public Object pcNewObjectIdInstance(Object obj) {
    return new StringId(LicenseOverrideLicenseInternal.class, (String) obj);
  }

  public Object pcNewObjectIdInstance() {
    return new StringId(LicenseOverrideLicenseInternal.class, this.id);
  }

  /**
   * Getter helpers: unmanaged instances return the field at once, while managed ones first call
   * accessingField with the absolute index so the manager sees the read before the value is
   * returned.
   */
  private final static String pcGetid(LicenseOverrideLicenseInternal o) {
    if(o.pcStateManager == null) {
      return o.id;
    }
    o.pcStateManager.accessingField(0 + pcInheritedFieldCount);
    return o.id;
  }

  /**
   * Setter helpers: only unmanaged instances assign the field here; managed ones pass the old and
   * new values to settingStringField and leave the write to the manager.
   */
  private final static void pcSetid(LicenseOverrideLicenseInternal o, String v) {
    if(o.pcStateManager == null) {
      o.id = v;
      return;
    }
    o.pcStateManager.settingStringField(o, 0 + pcInheritedFieldCount,
        o.id, v, 0);
  }

  private final static String pcGetlicenseId(LicenseOverrideLicenseInternal o) {
    if(o.pcStateManager == null) {
      return o.licenseId;
    }
    o.pcStateManager.accessingField(1 + pcInheritedFieldCount);
    return o.licenseId;
  }

  private final static void pcSetlicenseId(LicenseOverrideLicenseInternal o,
      String v) {
    if(o.pcStateManager == null) {
      o.licenseId = v;
      return;
    }
    o.pcStateManager.settingStringField(o, 1 + pcInheritedFieldCount,
        o.licenseId, v, 0);
  }

  private final static String pcGetlicenseOverrideId(LicenseOverrideLicenseInternal o) {
    if(o.pcStateManager == null) {
      return o.licenseOverrideId;
    }
    o.pcStateManager.accessingField(2 + pcInheritedFieldCount);
    return o.licenseOverrideId;
  }

  private final static void pcSetlicenseOverrideId(LicenseOverrideLicenseInternal o,
      String v) {
    if(o.pcStateManager == null) {
      o.licenseOverrideId = v;
      return;
    }
    o.pcStateManager.settingStringField(o, 2 + pcInheritedFieldCount,
        o.licenseOverrideId, v, 0);
  }

  /**
   * Gives a three-way answer. With a manager, its isDetached decides. Without one, stored detached
   * state other than DESERIALIZED means TRUE. Otherwise the result is null, meaning undetermined,
   * because pcisDetachedStateDefinitive returns false.
   */
  public Boolean pcIsDetached() {
  if((this.pcStateManager != null)) {
    if(this.pcStateManager.isDetached()) {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  if(pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
    return Boolean.TRUE;
  }
  if(!pcisDetachedStateDefinitive()) {
    return null;
  }
  return Boolean.FALSE;
}

private boolean pcisDetachedStateDefinitive() {
  return false;
}

/**
 * pcDetachedState is changed only through pcSetDetachedState; it is transient, so Java
 * serialization skips it, and pcClearFields leaves it alone.
 */
public Object pcGetDetachedState() {
  return pcDetachedState;
}

public void pcSetDetachedState(Object state) {
  pcDetachedState = state;
}
}
