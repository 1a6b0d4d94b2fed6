/*
 * Persists two integer timeouts (connection 30 and socket 120 by default) keyed by a string id, as
 * a JPA entity that also implements OpenJPA's PersistenceCapable contract itself. Public getters
 * and setters route through static helpers that touch the field directly when no state manager is
 * attached, and otherwise notify the attached StateManager first. The state manager drives loading
 * and flushing through index-based replace, provide and copy callbacks that share one numbering:
 * connectionTimeout 0, id 1, socketTimeout 2. Object ids are StringId values built from the id
 * field, and detachment is tracked either through the state manager or through a separate
 * detached-state object.
 */
package com.telralix.insight.brain.model.configuration;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

@Entity
@Table(name = "repository_client_configuration")
public class RepositoryClientConfiguration
    implements HasStringId, PersistenceCapable
{
  
  @Id
  @Column(name = "repository_client_configuration_id")
  private String id;
  
  @Column(name = "connection_timeout")
  private int connectionTimeout = 30;

  @Column(name = "socket_timeout")
  private int socketTimeout = 120;

  // OpenJPA enhancement metadata; field indexes follow the order of pcFieldNames
  private static int pcInheritedFieldCount = 0;
  /**
   * This order fixes the field numbers used by every switch and static accessor below. Reordering
   * the names means renumbering the cases and the + offsets to match.
   */
  private static String [] pcFieldNames = new String [] { "connectionTimeout", "id", "socketTimeout" };
  private static Class [] pcFieldTypes = new Class [] { java.lang.Integer.TYPE, java.lang.String.class, java.lang.Integer.TYPE };
  private static byte [] pcFieldFlags = new byte [] { 26, 26, 26 };
  private static Class pcPCSuperclass;
  static {
    // Runs once at class initialisation and registers the field metadata and a template instance
    // with PCRegistry. pcPCSuperclass is never assigned, so null is passed for it.
    org.apache.openjpa.enhance.PCRegistry.register(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RepositoryClientConfiguration", new com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration());
  
    }
  
  
  public String getId() {
    // Reads through pcGetid so an attached state manager learns of the access before the value is
    // returned.
    return this.pcGetid(this);
  }
  
  public void setId(String id) {
    // Writes through pcSetid, so an attached state manager sees both the old and the new id.
    this.pcSetid(this, id);
  }
  
  public int getConnectionTimeout() {
    return this.pcGetconnectionTimeout(this);
  }

  public void setConnectionTimeout(int connectionTimeout) {
    this.pcSetconnectionTimeout(this, connectionTimeout);
  }
  
  public int getSocketTimeout() {
    return this.pcGetsocketTimeout(this);
  }

  public void setSocketTimeout(int socketTimeout) {
    this.pcSetsocketTimeout(this, socketTimeout);
  }
  public int pcGetEnhancementContractVersion()
  {
    return 117245485;
  }
  
  /**
   * Resets every managed field to its Java zero value, overriding the 30 and 120 defaults.
   */
  protected void pcClearFields()
  {
    this.connectionTimeout = 0;
    this.id = null;
    this.socketTimeout = 0;
  }
  
  /**
   * Returns a fresh instance bound to pcStateManager, with id filled from oid. oid must be a
   * StringId, or the cast in pcCopyKeyFieldsFromObjectId throws ClassCastException. Without
   * replaceVersionField, the timeouts keep their constructor defaults.
   */
  public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager pcStateManager, Object oid, boolean replaceVersionField)
  {
    com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration result = new com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration();
    if (replaceVersionField)
      result.pcClearFields();
    result.pcStateManager = pcStateManager;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }
  
  /**
   * Same as the overload above, but no key is copied, so id stays null.
   */
  public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager pcStateManager, boolean replaceVersionField)
  {
    com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration result = new com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration();
    if (replaceVersionField)
      result.pcClearFields();
    result.pcStateManager = pcStateManager;
    return result;
  }
  protected static int pcGetManagedFieldCount()
  {
    return 3;
  }
  
  /**
   * Pulls one field's value from the state manager into this instance. The index is shifted by
   * pcInheritedFieldCount (0 here) and passed back unshifted. For example, field 2 stays 2, so
   * socketTimeout gets replaceIntField(this, 2). A negative index or one above 2 throws
   * IllegalArgumentException. pcStateManager must already be set.
   */
  public void pcReplaceField(int field)
  {
    field -= pcInheritedFieldCount;
    if (field < 0)
      throw new IllegalArgumentException();
    switch (field) {
    case 0:
      this.connectionTimeout = this.pcStateManager.replaceIntField(this, field + pcInheritedFieldCount);
      break;
    case 1:
      this.id = (String)this.pcStateManager.replaceStringField(this, field + pcInheritedFieldCount);
      break;
    case 2:
      this.socketTimeout = this.pcStateManager.replaceIntField(this, field + pcInheritedFieldCount);
      break;
    default:
      throw new IllegalArgumentException();
    }
  }
  
   /**
    * Handles indexes in array order. An invalid index throws midway, and fields replaced before it
    * stay replaced.
    */
   public void pcReplaceFields(int[] fields) {
    for (int i = 0; i < fields.length; i++)
      pcReplaceField(fields[i]); 
  }
  
  /**
   * Works in the opposite direction to pcReplaceField: it hands the current value to the state
   * manager, using the same index shift and the same range checks.
   */
  public void pcProvideField(int field)
  {
    field -= pcInheritedFieldCount;
    if (field < 0)
      throw new IllegalArgumentException();
    switch (field) {
    case 0:
      this.pcStateManager.providedIntField(this, field + pcInheritedFieldCount, this.connectionTimeout);
      break;
    case 1:
      this.pcStateManager.providedStringField(this, field + pcInheritedFieldCount, this.id);
      break;
    case 2:
      this.pcStateManager.providedIntField(this, field + pcInheritedFieldCount, this.socketTimeout);
      break;
    default:
      throw new IllegalArgumentException();
    }
  }
  
   public void pcProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; i++)
      pcProvideField(fields[i]); 
  }
  
  /**
   * Assigns the raw field from another instance without notifying any state manager.
   */
  protected void pcCopyField(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration from, int field) {
    field -= pcInheritedFieldCount;
    if (field < 0)
      throw new IllegalArgumentException();
    switch (field) {
    case 0:
      this.connectionTimeout = from.connectionTimeout;
      break;
    case 1:
      this.id = from.id;
      break;
    case 2:
      this.socketTimeout = from.socketTimeout;
      break;
    default:
      throw new IllegalArgumentException();
    }
  }
  
   /**
    * The cast runs first, so a wrong type throws ClassCastException. Both instances must share one
    * state manager, and if both have none, the second check throws IllegalStateException.
    */
   public void pcCopyFields(Object from, int[] fields)
  {
    com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration f = (com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration)from;
    if (f.pcStateManager != this.pcStateManager)
      throw new IllegalArgumentException();
    if (this.pcStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < fields.length; i++)
      pcCopyField(f, fields[i]); 
  }
  
   public Object pcGetGenericContext() {
    if (this.pcStateManager == null)
      return null; 
    return this.pcStateManager.getGenericContext();
  }
  
   public Object pcFetchObjectId() {
    if (this.pcStateManager == null)
      return null; 
    return this.pcStateManager.fetchObjectId();
  }
  
   public boolean pcIsDeleted() {
    if (this.pcStateManager == null)
      return false; 
    return this.pcStateManager.isDeleted();
  }
  
   /**
    * dirtyCheck runs before isDirty so that changes made outside the setters can be detected
    * before the answer is read.
    */
   public boolean pcIsDirty() {
    if (this.pcStateManager == null)
      return false; 
    StateManager sm = this.pcStateManager;
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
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
  
   public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
    return this.pcStateManager;
  }
  
   public Object pcGetVersion() {
    if (this.pcStateManager == null)
      return null; 
    return this.pcStateManager.getVersion();
  }
  
   /**
    * An attached manager decides its own replacement, and its return value becomes the new
    * manager. With none attached, sm is installed directly.
    */
   public void pcReplaceStateManager(org.apache.openjpa.enhance.StateManager sm) throws SecurityException
  {
    if (this.pcStateManager != null) this.pcStateManager = this.pcStateManager.replaceStateManager(sm); else
      this.pcStateManager = sm;
  }
  
  /**
   * Declared transient, so default Java serialization skips the manager binding.
   */
  protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
  
   public void pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier fs, Object o)
  {
    throw new org.apache.openjpa.util.InternalException();
  }
  
  public void pcCopyKeyFieldsToObjectId(Object o)
  {
    throw new org.apache.openjpa.util.InternalException();
  }
  
   /**
    * Sends the StringId's value to the consumer under absolute index 1, the id field.
    */
   public void pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer fc, Object o)
  {
    org.apache.openjpa.util.StringId oid = (org.apache.openjpa.util.StringId)o;
    fc.storeStringField(1 + pcInheritedFieldCount, oid.getId());
  }
  /**
   * oid must be a StringId. The id is assigned directly, with no state manager notification.
   */
  public void pcCopyKeyFieldsFromObjectId(Object o) {
    org.apache.openjpa.util.StringId oid = (org.apache.openjpa.util.StringId)o;
    this.id = oid.getId();
  }
  
   /**
    * o must be a String or null, otherwise the cast throws ClassCastException.
    */
   public Object pcNewObjectIdInstance(Object o) {
    return new org.apache.openjpa.util.StringId(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration.class, (String)o); }
  
  public Object pcNewObjectIdInstance() { return new org.apache.openjpa.util.StringId(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration.class, this.id); }
  
  /**
   * With a manager attached, accessingField is called before the read so the field can be loaded
   * first. Without one, the stored value is returned as is.
   */
  private static final int pcGetconnectionTimeout(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration objReject) {
    if (objReject.pcStateManager == null) {
      return objReject.connectionTimeout;
    }
    int f = pcInheritedFieldCount + 0;
    objReject.pcStateManager.accessingField(f);
    return objReject.connectionTimeout;
  }
  
  /**
   * When managed, this method never writes the field itself. It passes the current value, the new
   * value and 0 to settingIntField, and leaves the assignment to the manager.
   */
  private static final void pcSetconnectionTimeout(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration objReject, int val) {
    if (objReject.pcStateManager == null) {
      objReject.connectionTimeout = val;
    } else {
      objReject.pcStateManager.settingIntField(objReject, pcInheritedFieldCount + 0, objReject.connectionTimeout, val, 0);
    }
  }
  /**
   * Same pattern as pcGetconnectionTimeout, using absolute index 1.
   */
  private static final java.lang.String pcGetid(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration objReject) {
    if (objReject.pcStateManager == null) {
      return objReject.id;
    }
    int f = pcInheritedFieldCount + 1;
    objReject.pcStateManager.accessingField(f);
    return objReject.id;
  }
  
  /**
   * Same pattern as pcSetconnectionTimeout, routed through settingStringField at index 1.
   */
  private static final void pcSetid(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration objReject, java.lang.String val) {
    if (objReject.pcStateManager == null) {
      objReject.id = val;
    } else {
      objReject.pcStateManager.settingStringField(objReject, pcInheritedFieldCount + 1, objReject.id, val, 0);
    }
  }
  /**
   * Same pattern, using index 2.
   */
  private static final int pcGetsocketTimeout(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration objReject) {
    if (objReject.pcStateManager == null) {
      return objReject.socketTimeout;
    }
    int f = pcInheritedFieldCount + 2;
    objReject.pcStateManager.accessingField(f);
    return objReject.socketTimeout;
  }
  
  /**
   * Same pattern, using index 2.
   */
  private static final void pcSetsocketTimeout(com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration objReject, int val) {
    if (objReject.pcStateManager == null) {
      objReject.socketTimeout = val;
    } else {
      objReject.pcStateManager.settingIntField(objReject, pcInheritedFieldCount + 2, objReject.socketTimeout, val, 0);
    }
  }
  
  /**
   * Transient, so default serialization does not carry it.
   */
  private transient Object pcDetachedState;
  
   /**
    * Returns three values. With a manager, the answer is its verdict. Without one, any detached
    * state other than DESERIALIZED means TRUE. Otherwise the result is null, because
    * pcisDetachedStateDefinitive returns false.
    */
   public Boolean pcIsDetached() {
    if (this.pcStateManager != null) {
      if (this.pcStateManager.isDetached()) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    }if (!pcisDetachedStateDefinitive()) {
      return null;
    }
    return Boolean.FALSE;
  }
  
  /**
   * Because this returns false, pcIsDetached can never reach its final FALSE branch.
   */
  private boolean pcisDetachedStateDefinitive() {
    return false;
  }
  
   /**
    * Returns whatever was last stored by pcSetDetachedState, or null if nothing was stored.
    */
   public Object pcGetDetachedState()
  {
    return this.pcDetachedState;
  }
  
   /**
    * Stores the object as given. pcIsDetached treats any value other than null or DESERIALIZED as
    * detached.
    */
   public void pcSetDetachedState(Object state) {
    this.pcDetachedState = state;
  }
}
