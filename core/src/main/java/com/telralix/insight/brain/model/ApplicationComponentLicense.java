/*
 * Maps one row of the application_component_license table to an entity with a string key and two
 * string columns, and implements OpenJPA's PersistenceCapable contract by hand. The public getters
 * and setters call static pc accessors. When a StateManager is attached, these accessors report
 * each read and write to it; otherwise they touch the fields directly. The StateManager reads
 * values out through pcProvideField and writes them in through pcReplaceField, using indices 0 to
 * 2 in the order of pcFieldNames. A static block registers this metadata and a prototype instance
 * with PCRegistry.
 */
package com.telralix.insight.brain.model;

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
@Table(name = "application_component_license")
public class ApplicationComponentLicense
    implements HasStringId, PersistenceCapable
{

  // constructors
  public ApplicationComponentLicense() {
    super();
  }

  /**
   * Assigns the fields directly rather than through the setters, because a new instance has no
   * StateManager to notify. id stays null until setId is called.
   */
  public ApplicationComponentLicense( final String applicationComponentId, final String effectiveLicenseId ) {
    this();
    this.applicationComponentId = applicationComponentId;
    this.effectiveLicenseId = effectiveLicenseId;
  }

  // properties

  @Id
  @Column(name = "application_component_license_id")
  private String id;

  /**
   * Reads through pcGetid so that an attached StateManager sees the access before the value is
   * returned.
   */
  public String getId() {
    return pcGetid(this);
  }

  public void setId(final String id) {
    pcSetid(this, id);
  }

  @Column(name = "application_component_id")
  private String applicationComponentId;

  public String getApplicationComponentId() {
    return pcGetapplicationComponentId(this);
  }

  public void setApplicationComponentId(final String applicationComponentId) {
    pcSetapplicationComponentId(this, applicationComponentId);
  }

  @Column(name = "effective_license_id")
  private String effectiveLicenseId;

  public String getEffectiveLicenseId() {
    return pcGeteffectiveLicenseId(this);
  }

  public void setEffectiveLicenseId(final String effectiveLicenseId) {
    pcSeteffectiveLicenseId(this, effectiveLicenseId);
  }

  // methods

  public String toString() {
    // Uses the pc getters, so printing a managed instance counts as reading both fields. id is not
    // printed.
    return "ApplicationComponentLicense [applicationComponentId=" + pcGetapplicationComponentId(this)
        + ", effectiveLicenseId=" + pcGeteffectiveLicenseId(this) + "]";
  }

  // PersistenceCapable implementation

  public int pcGetEnhancementContractVersion()
  {
    return 117245485;
  }
  
  /**
   * Nulls all three managed fields. pcNewInstance calls this when its clear flag is true.
   */
  protected void pcClearFields()
  {
    applicationComponentId = null;
    effectiveLicenseId = null;
    id = null;
  }
  
  public PersistenceCapable pcNewInstance( final StateManager sm,
                                           final Object oid,
                                           final boolean clear )
  {
    // Builds a fresh instance and attaches sm to it. The key is then copied from oid, which must
    // be a StringId or the cast fails. For example, a StringId holding "abc" leaves the new
    // instance with id "abc" and the other two fields null.
    var result = new ApplicationComponentLicense();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }
  
  public PersistenceCapable pcNewInstance( final StateManager sm,
                                           final boolean clear )
  {
    // Same as the other overload, but no key is copied, so id keeps whatever the no-arg
    // constructor left, which is null.
    var result = new ApplicationComponentLicense();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;
  }

  protected static int pcGetManagedFieldCount()
  {
    // Must equal the length of pcFieldNames and the number of cases in the switches below.
    return 3;
  }

  /**
   * Null means the instance is unmanaged, and every pc method checks for that. It is transient, so
   * it is never serialized.
   */
  protected transient StateManager pcStateManager;

  public void pcReplaceField(final int fieldIndex)
  {
    // pcInheritedFieldCount is never assigned, so it stays 0 and the absolute index equals the
    // local one. Any index outside 0 to 2 ends in an IllegalArgumentException.
    var field = fieldIndex - pcInheritedFieldCount;

    if (field < 0) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case 0:
        // For example, pcReplaceField(0) stores the StateManager's replaceStringField(this, 0)
        // result into applicationComponentId.
        applicationComponentId = (String) pcStateManager.replaceStringField(this, fieldIndex);
        return;

      case 1:
        effectiveLicenseId = (String) pcStateManager.replaceStringField(this, fieldIndex);
        return;

      case 2:
        id = (String) pcStateManager.replaceStringField(this, fieldIndex);
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcReplaceFields(final int[] fields)
  {
    // Handles the indices in array order. An invalid index throws partway through, leaving the
    // earlier fields already replaced.
    for (var i = 0; i < fields.length; i++) {
      pcReplaceField(fields[i]);
    }
  }

  public void pcProvideField(final int fieldIndex)
  {
    var field = fieldIndex - pcInheritedFieldCount;

    if (field < 0) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case 0:
        // Hands the raw field value to the StateManager without calling accessingField.
        pcStateManager.providedStringField(this, fieldIndex, applicationComponentId);
        return;

      case 1:
        pcStateManager.providedStringField(this, fieldIndex, effectiveLicenseId);
        return;

      case 2:
        pcStateManager.providedStringField(this, fieldIndex, id);
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcProvideFields(final int[] fields)
  {
    for (var i = 0; i < fields.length; i++) {
      pcProvideField(fields[i]);
    }
  }

  /**
   * Copies raw values from another instance of this class, going around both StateManagers.
   */
  protected void pcCopyField(final ApplicationComponentLicense objectToCopyFrom, final int field)
  {
    var fieldIndex = field - pcInheritedFieldCount;

    if (fieldIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (fieldIndex) {
      case 0:
        this.applicationComponentId = objectToCopyFrom.applicationComponentId;
        return;

      case 1:
        this.effectiveLicenseId = objectToCopyFrom.effectiveLicenseId;
        return;

      case 2:
        this.id = objectToCopyFrom.id;
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcCopyFields(final Object objectToCopyFrom, final int[] fields)
  {
    var applicationComponentLicense = (ApplicationComponentLicense)objectToCopyFrom;

    // The two instances must share the same StateManager by reference. If both have none, this
    // check passes and the next one throws IllegalStateException.
    if (applicationComponentLicense.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (var i = 0; i < fields.length; i++) {
      pcCopyField(applicationComponentLicense, fields[i]);
    }
  }

  public Object pcGetGenericContext()
  {
    // This and the queries below return null or false for an unmanaged instance instead of calling
    // a StateManager.
    return (this.pcStateManager == null) ? null : this.pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId()
  {
    return (this.pcStateManager == null) ? null : this.pcStateManager.fetchObjectId();
  }

  public boolean pcIsDeleted()
  {
    return (this.pcStateManager == null) ? false : this.pcStateManager.isDeleted();
  }

  public boolean pcIsDirty()
  {
    if (this.pcStateManager == null)
      return false;
    RedefinitionHelper.dirtyCheck(this.pcStateManager);
    return this.pcStateManager.isDirty();
  }

  public boolean pcIsNew()
  {
    return (this.pcStateManager == null) ? false : this.pcStateManager.isNew();
  }

  public boolean pcIsPersistent()
  {
    return (this.pcStateManager == null) ? false : this.pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional()
  {
    return (this.pcStateManager == null) ? false : this.pcStateManager.isTransactional();
  }

  public boolean pcSerializing()
  {
    return (this.pcStateManager == null) ? false : this.pcStateManager.serializing();
  }

  public void pcDirty(final String fieldName)
  {
    // Marking a field dirty does nothing when no StateManager is attached.
    if (this.pcStateManager == null)
      return;
    this.pcStateManager.dirty(fieldName);
  }

  public StateManager pcGetStateManager()
  {
    return this.pcStateManager;
  }

  public Object pcGetVersion()
  {
    return (this.pcStateManager == null) ? null : this.pcStateManager.getVersion();
  }

  /**
   * Set and read only through pcSetDetachedState and pcGetDetachedState, and examined by
   * pcIsDetached. It is transient like pcStateManager.
   */
  private transient Object pcDetachedState;

  public void pcReplaceStateManager(final StateManager sm)
    throws SecurityException
  {
    // A StateManager that is already attached decides what replaces it. The argument is stored
    // directly only when none is attached.
    if (this.pcStateManager != null)
      this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
    else
      this.pcStateManager = sm;
  }

  public void pcCopyKeyFieldsToObjectId(final FieldSupplier fs, final Object oid)
  {
    throw new InternalException();
  }
  
  public void pcCopyKeyFieldsToObjectId(final Object oid)
  {
    throw new InternalException();
  }
  
  public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fc, final Object oid)
  {
    // oid must be a StringId. Its string goes to field index 2, which is id.
    var oc = (StringId)oid;
    fc.storeStringField(2 + pcInheritedFieldCount, oc.getId());
  }
  
  public void pcCopyKeyFieldsFromObjectId(final Object oid)
  {
    var oc = (StringId)oid;
    // Writes id directly, with no StateManager notification.
    id = oc.getId();
  }
  
  public Object pcNewObjectIdInstance(final Object oid)
  {
    // Wraps a raw key string in a StringId for this class. A non-String argument fails the cast.
    return new StringId(ApplicationComponentLicense.class, (String)oid);
  }
  
  public Object pcNewObjectIdInstance()
  {
    // Built from the current id, which may still be null on an instance that has not been given a
    // key.
    return new StringId(ApplicationComponentLicense.class, id);
  }

  /**
   * Unmanaged reads return the field at once. Managed reads first call accessingField with the
   * field's index, here 0, so the StateManager can act before the value is returned.
   */
  private static final String pcGetapplicationComponentId(ApplicationComponentLicense objectId) {
    if (objectId.pcStateManager == null)
      return objectId.applicationComponentId;
    objectId.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return objectId.applicationComponentId;
  }
  
  private static final void pcSetapplicationComponentId(ApplicationComponentLicense objectId, String val) {
    if (objectId.pcStateManager == null) {
      objectId.applicationComponentId = val;
      return;
    }
    // The field is not assigned here. The new value reaches it only through the StateManager's
    // settingStringField call, which receives both the old and the new value.
    objectId.pcStateManager.settingStringField(objectId, pcInheritedFieldCount + 0, objectId.applicationComponentId, val, 0);
  }
  
  private static final String pcGeteffectiveLicenseId(ApplicationComponentLicense objectId) {
    if (objectId.pcStateManager == null)
      return objectId.effectiveLicenseId;
    objectId.pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return objectId.effectiveLicenseId;
  }
  
  private static final void pcSeteffectiveLicenseId(ApplicationComponentLicense objectId, String val) {
    if (objectId.pcStateManager == null) {
      objectId.effectiveLicenseId = val;
      return;
    }
    objectId.pcStateManager.settingStringField(objectId, pcInheritedFieldCount + 1, objectId.effectiveLicenseId, val, 0);
  }
  
  private static final String pcGetid(ApplicationComponentLicense objectId) {
    if (objectId.pcStateManager == null)
      return objectId.id;
    objectId.pcStateManager.accessingField(pcInheritedFieldCount + 2);
    return objectId.id;
  }
  
  private static final void pcSetid(ApplicationComponentLicense objectId, String val) {
    if (objectId.pcStateManager == null) {
      objectId.id = val;
      return;
    }
    objectId.pcStateManager.settingStringField(objectId, pcInheritedFieldCount + 2, objectId.id, val, 0);
  }
  
  /**
   * PersistenceCapable implementation methods.
   */ 
        
  public Boolean pcIsDetached() {
		// A managed instance takes the StateManager's answer. An unmanaged one with no detached
		// state, or with DESERIALIZED, gets null, because pcisDetachedStateDefinitive is false.
		// Any other detached state gives TRUE.
		if (pcStateManager != null) {			
			if (pcStateManager.isDetached()) {
				return Boolean.TRUE;				
			}			
			return Boolean.FALSE;
		}
		if (pcGetDetachedState() == null || pcGetDetachedState() == DESERIALIZED) {
			if (pcisDetachedStateDefinitive()) {
				return Boolean.FALSE;
			}
			return null;
		}
		return Boolean.TRUE;
	}
  
  private boolean pcisDetachedStateDefinitive() {
	// Because this always returns false, pcIsDetached never returns FALSE for an unmanaged
	// instance.
	return false;
  }
  
  public Object pcGetDetachedState() {
	  return pcDetachedState;
  }
  	
  public void pcSetDetachedState(Object state) {
	  pcDetachedState = state;
  }
  
  /**
   * The order of these names fixes the indices 0, 1 and 2 used by every switch and accessor. The
   * three arrays must stay aligned.
   */
  private static String[] pcFieldNames = { "applicationComponentId", "effectiveLicenseId", "id" };
  private static Class[]  pcFieldTypes = { String.class, String.class, String.class };
  private static byte[]   pcFieldFlags = { 26, 26, 26 }; 
  /**
   * Neither field is assigned, so a null superclass is registered and the inherited field count
   * stays 0.
   */
  private static Class    pcPCSuperclass;
  private static int      pcInheritedFieldCount;
    
  static {
	  // Runs when the class is initialized. It registers the field metadata, the alias and a
	  // prototype with no StateManager.
	  PCRegistry.register(ApplicationComponentLicense.class, 
	      pcFieldNames, 
	      pcFieldTypes, 
	      pcFieldFlags,
	      pcPCSuperclass,
          "ApplicationComponentLicense", 
          new ApplicationComponentLicense());
  }

}
