/*
 * Maps one row of the quarantined_component_access table (a string key, a repository id, a
 * repository component id and a generation time) as a JPA entity that also implements OpenJPA's
 * PersistenceCapable contract itself. Public getters and setters go through private static
 * pcGet/pcSet helpers. These read or write the field directly while no StateManager is attached,
 * and otherwise report each access or change to it. An attached StateManager moves values in and
 * out by field index through pcReplaceField and pcProvideField, using the order given in
 * pcFieldNames. The static initializer registers this field metadata and a prototype instance with
 * PCRegistry when the class is initialized.
 */
package com.telralix.insight.brain.model.repository;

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
@Table(name="quarantined_component_access")
public class QuarantinedComponentAccess
  implements HasStringId, PersistenceCapable
{
 
  /**
   * Key wrapped by the StringId object id; pcNewObjectIdInstance and pcCopyKeyFieldsFromObjectId
   * convert between the two forms.
   */
  @Id
  @Column(name="quarantined_component_access_id")
  private String id;

  @Column(name="repository_id")
  private String repositoryId;

  @Column(name="repository_component_id")
  private String repositoryComponentId;

  /**
   * The only non-String managed field, so it travels through the object-typed StateManager calls
   * (replaceObjectField, providedObjectField, settingObjectField) rather than the string ones.
   */
  @Column(name="generate_time")
  private Date generateTime;

  public QuarantinedComponentAccess()
  {
    super();
  }

  /**
   * Leaves id null, so the key must come from setId or from a StateManager before the row can be
   * identified.
   */
  public QuarantinedComponentAccess(String repositoryId, String repositoryComponentId, Date generateTime) {
    super();

    this.repositoryId = repositoryId;
    this.generateTime = generateTime;
    this.repositoryComponentId = repositoryComponentId;
  }

  /**
   * Accessors never touch fields directly; routing through the pc helpers lets an attached
   * StateManager see every read and write.
   */
  public String getId() { return pcGetid(this); } 
  public void setId(String id) { pcSetid(this, id); }

  public String getRepositoryId() { return pcGetrepositoryId(this); }

  public void setRepositoryId(String repositoryId) { pcSetrepositoryId(this, repositoryId); }

  public String getRepositoryComponentId() { return pcGetrepositoryComponentId(this); }

  public void setRepositoryComponentId(String repositoryComponentId) { pcSetrepositoryComponentId(this, repositoryComponentId); }

  public Date getGenerateTime() { return pcGetgenerateTime(this); }

  public void setGenerateTime(Date generateTime) { pcSetgenerateTime(this, generateTime); }

  /**
   * No persistent superclass, so absolute and local field indices are equal; each index method
   * subtracts this before its switch and adds it back when calling the StateManager.
   */
  private static int pcInheritedFieldCount = 0;
  /**
   * Array order fixes the field indices: generateTime 0, id 1, repositoryComponentId 2,
   * repositoryId 3. pcFieldTypes and pcFieldFlags are parallel to it, and every switch and helper
   * uses the same numbering, so reordering one without the rest would pair values with the wrong
   * fields.
   */
  private static String[] pcFieldNames = { "generateTime", "id", "repositoryComponentId", "repositoryId" };

  private static Class[] pcFieldTypes = { 
    Date.class, String.class, String.class, String.class };

  private static byte[] pcFieldFlags = { 26, 26, 26, 26 };

  private static Class pcPCSuperclass = null;

  // Registers the entity's managed fields with OpenJPA
  static { PCRegistry.register(QuarantinedComponentAccess.class, 
      pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, 
      "QuarantinedComponentAccess", new QuarantinedComponentAccess());
   }

  public int pcGetEnhancementContractVersion()
  {
    return 117245485;
  }

  /**
   * Nulls all four fields directly, with no StateManager notification; pcNewInstance calls it only
   * when clearFields is true.
   */
  protected void pcClearFields() { this.generateTime = null;

    this.id = null;

    this.repositoryComponentId = null;

    this.repositoryId = null; }

  /**
   * objectId must be a StringId, otherwise the cast in pcCopyKeyFieldsFromObjectId throws
   * ClassCastException; the id field is filled after the manager is set.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
    QuarantinedComponentAccess instance = new QuarantinedComponentAccess();
    if (clearFields)
      instance.pcClearFields();
    instance.pcStateManager = stateManager;
    instance.pcCopyKeyFieldsFromObjectId(objectId);
    return instance;
  }

  /**
   * Same as the overload above but sets no key, so id stays null.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) { QuarantinedComponentAccess instance = new QuarantinedComponentAccess();
    if (clearFields)
      instance.pcClearFields();
    instance.pcStateManager = stateManager;
    return instance; }

  /**
   * Must equal the length of pcFieldNames (four entries).
   */
  protected static int pcGetManagedFieldCount() {
    return 4;
  }

  /**
   * Pulls a fresh value for one field from the StateManager; for example, index 2 becomes
   * repositoryComponentId = replaceStringField(this, 2). Indices below 0 or above 3 throw
   * IllegalArgumentException.
   */
  public void pcReplaceField(int fieldIndex) {
    fieldIndex -= pcInheritedFieldCount;
    if (fieldIndex < 0)
      throw new IllegalArgumentException();
    switch (fieldIndex) {
    case 0:
      this.generateTime = ((Date)this.pcStateManager.replaceObjectField(this, fieldIndex + pcInheritedFieldCount));
      break;
    case 1:
      this.id = this.pcStateManager.replaceStringField(this, fieldIndex + pcInheritedFieldCount);
      break;
    case 2:
      this.repositoryComponentId = this.pcStateManager.replaceStringField(this, fieldIndex + pcInheritedFieldCount);
      break;
    case 3:
      this.repositoryId = this.pcStateManager.replaceStringField(this, fieldIndex + pcInheritedFieldCount);
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Works in array order, so an invalid index throws midway and leaves the earlier fields already
   * replaced.
   */
  public void pcReplaceFields(int[] fieldIndices) {
    for (int i = 0; i < fieldIndices.length; i++)
      pcReplaceField(fieldIndices[i]);
  }

  /**
   * Hands the current raw value to the StateManager, bypassing the getters, so no accessingField
   * callback fires.
   */
  public void pcProvideField(int fieldIndex) {
    fieldIndex -= pcInheritedFieldCount;
    if (fieldIndex < 0)
      throw new IllegalArgumentException();
    switch (fieldIndex) {
    case 0:
      this.pcStateManager.providedObjectField(this, fieldIndex + pcInheritedFieldCount, this.generateTime);
      break;
    case 1:
      this.pcStateManager.providedStringField(this, fieldIndex + pcInheritedFieldCount, this.id);
      break;
    case 2:
      this.pcStateManager.providedStringField(this, fieldIndex + pcInheritedFieldCount, this.repositoryComponentId);
      break;
    case 3:
      this.pcStateManager.providedStringField(this, fieldIndex + pcInheritedFieldCount, this.repositoryId);
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  public void pcProvideFields(int[] fieldIndices) {
    for (int i = 0; i < fieldIndices.length; i++)
      pcProvideField(fieldIndices[i]);
  }

  /**
   * Copies the raw value from other without notifying any StateManager.
   */
  protected void pcCopyField(QuarantinedComponentAccess other, int fieldIndex)
  {
    fieldIndex -= pcInheritedFieldCount;
    if (fieldIndex < 0)
      throw new IllegalArgumentException();
    switch (fieldIndex) {
    case 0:
      this.generateTime = other.generateTime;
      break;
    case 1:
      this.id = other.id;
      break;
    case 2:
      this.repositoryComponentId = other.repositoryComponentId;
      break;
    case 3:
      this.repositoryId = other.repositoryId;
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * source must be this class, or the cast throws ClassCastException. Both instances must share
   * one StateManager, otherwise IllegalArgumentException; if that shared manager is null,
   * IllegalStateException.
   */
  public void pcCopyFields(Object source, int[] fieldIndices) {
    QuarantinedComponentAccess other = (QuarantinedComponentAccess)source;
    if (other.pcStateManager != this.pcStateManager)
      throw new IllegalArgumentException();
    if (this.pcStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < fieldIndices.length; i++)
      pcCopyField(other, fieldIndices[i]);
  }

  /**
   * Like the state queries below, returns null or false when no StateManager is attached and
   * otherwise delegates to it.
   */
  public Object pcGetGenericContext() {
    if (this.pcStateManager == null)
      return null;
    return this.pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId() { if (this.pcStateManager == null)
      return null;
    return this.pcStateManager.fetchObjectId();
  }

  public boolean pcIsDeleted() { if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.isDeleted(); }

  /**
   * Calls RedefinitionHelper.dirtyCheck on the manager before asking isDirty.
   */
  public boolean pcIsDirty() {
    if (this.pcStateManager == null)
      return false;
    StateManager stateManager = this.pcStateManager;
    RedefinitionHelper.dirtyCheck(stateManager);
    return stateManager.isDirty();
  }

  public boolean pcIsNew() {
    if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.isNew();
  }

  public boolean pcIsPersistent() {
    if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional() {
    if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.serializing();
  }

  public void pcDirty(String fieldName) {
    if (this.pcStateManager == null)
      return;
    this.pcStateManager.dirty(fieldName);
  }

  public StateManager pcGetStateManager() {
    return this.pcStateManager;
  }

  public Object pcGetVersion() {
    if (this.pcStateManager == null)
      return null;
    return this.pcStateManager.getVersion();
  }

  /**
   * If a manager is already attached, that manager picks the replacement through
   * replaceStateManager and its return value is kept; only an unmanaged instance takes the
   * argument as is.
   */
  public void pcReplaceStateManager(StateManager stateManager)
    throws SecurityException
  {
    if (this.pcStateManager != null) {
      this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);

      return;
    }

    this.pcStateManager = stateManager;
  }

  /**
   * Both overloads always throw InternalException; pcNewObjectIdInstance builds a StringId from id
   * instead.
   */
  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object objectId) {
    throw new InternalException();
  }

  /**
   * Hands the key to consumer as field index 1, the id slot in pcFieldNames.
   */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
    StringId stringId = (StringId)objectId;
    consumer.storeStringField(pcInheritedFieldCount + 1, stringId.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    StringId stringId = (StringId)objectId;
    this.id = stringId.getId();
  }

  /**
   * key must be a String or the cast throws ClassCastException; the id is bound to this class.
   */
  public Object pcNewObjectIdInstance(Object key)
  {
    return new StringId(QuarantinedComponentAccess.class, (String)key);
  }

  public Object pcNewObjectIdInstance() {
    return new StringId(QuarantinedComponentAccess.class, this.id);
  }

  /**
   * Pattern shared by every getter helper: when unmanaged, return the field as is; when managed,
   * call accessingField with the index first so the StateManager can load the value before it is
   * read.
   */
  private static final Date pcGetgenerateTime(QuarantinedComponentAccess entity)
  {
    if (entity.pcStateManager == null)
      return entity.generateTime;
    entity.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return entity.generateTime;
  }

  /**
   * When managed, the field is not assigned here; old and new values go to the StateManager with
   * index 0, and storing the value is left to it.
   */
  private static final void pcSetgenerateTime(QuarantinedComponentAccess entity, Date generateTime)
  {
    if (entity.pcStateManager == null) {
      entity.generateTime = generateTime;
      return;
    }
    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.generateTime, generateTime, 0); } 
  /**
   * Field index 1; the same pattern as the generateTime helpers.
   */
  private static final String pcGetid(QuarantinedComponentAccess entity) { if (entity.pcStateManager == null)
      return entity.id;
    entity.pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return entity.id;
  }

  private static final void pcSetid(QuarantinedComponentAccess entity, String id) {
    if (entity.pcStateManager == null) {
      entity.id = id;
      return;
    }
    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 1, entity.id, id, 0); } 
  /**
   * Field index 2.
   */
  private static final String pcGetrepositoryComponentId(QuarantinedComponentAccess entity) { if (entity.pcStateManager == null)
      return entity.repositoryComponentId;
    entity.pcStateManager.accessingField(pcInheritedFieldCount + 2);
    return entity.repositoryComponentId;
  }

  private static final void pcSetrepositoryComponentId(QuarantinedComponentAccess entity, String repositoryComponentId) {
    if (entity.pcStateManager == null) {
      entity.repositoryComponentId = repositoryComponentId;
      return;
    }
    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 2, entity.repositoryComponentId, repositoryComponentId, 0); } 
  /**
   * Field index 3.
   */
  private static final String pcGetrepositoryId(QuarantinedComponentAccess entity) { if (entity.pcStateManager == null)
      return entity.repositoryId;
    entity.pcStateManager.accessingField(pcInheritedFieldCount + 3);
    return entity.repositoryId;
  }

  private static final void pcSetrepositoryId(QuarantinedComponentAccess entity, String repositoryId) {
    if (entity.pcStateManager == null) {
      entity.repositoryId = repositoryId;
      return;
    }
    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 3, entity.repositoryId, repositoryId, 0); }

  /**
   * With a manager, answers from isDetached. Without one, returns TRUE if a detached-state object
   * is set and is not the DESERIALIZED marker. Otherwise pcisDetachedStateDefinitive returns
   * false, so the result is null, meaning unknown.
   */
  public Boolean pcIsDetached() {
    if (this.pcStateManager != null)
      if (this.pcStateManager.isDetached())
        return Boolean.TRUE;
      else
        return Boolean.FALSE;
    if ((pcGetDetachedState() != null) && 
      (pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) return Boolean.TRUE;
    if (!pcisDetachedStateDefinitive()) return null;
    return Boolean.FALSE;
  }

  /**
   * Constant false, which makes pcIsDetached return null when it cannot tell.
   */
  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  public void pcSetDetachedState(Object detachedState) {
    this.pcDetachedState = detachedState;
  }

  /**
   * transient, so Java serialization skips it.
   */
  private transient Object pcDetachedState;
  /**
   * Null while the instance is unmanaged; every pc method checks it before delegating.
   */
  protected transient StateManager pcStateManager;
}
