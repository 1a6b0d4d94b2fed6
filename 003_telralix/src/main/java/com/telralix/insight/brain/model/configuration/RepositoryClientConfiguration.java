/*
 * Holds connection and socket timeout settings keyed by a string id, persisted as a row of the
 * repository_client_configuration table, and implements OpenJPA's PersistenceCapable contract
 * directly. Public getters and setters route through private static pcGet/pcSet helpers. With no
 * StateManager attached, these helpers touch the fields directly; otherwise they notify the
 * manager so it can load or track the field. The manager moves values in and out by absolute field
 * index through pcReplaceField and pcProvideField, where index 0 is connectionTimeout, 1 is id and
 * 2 is socketTimeout, matching pcFieldNames. Object ids are StringId instances wrapping the id
 * field.
 */
package com.telralix.insight.brain.model.configuration;

import com.telralix.insight.model.HasStringId;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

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

  /**
   * Never assigned in this class, so it stays 0 and absolute field indices 0 to 2 map directly
   * onto the switch cases below.
   */
  private static int pcInheritedFieldCount;

  /**
   * Position in this array is the field index used by the switch methods and pcGet/pcSet helpers;
   * the types and flags arrays follow the same order.
   */
  private static String[] pcFieldNames = {"connectionTimeout", "id", "socketTimeout"};

  private static Class[] pcFieldTypes = {int.class, class$("java.lang.String"), int.class};

  private static byte[] pcFieldFlags = {26, 26, 26};

  /**
   * Left null, so the class is registered with no persistent superclass.
   */
  private static Class pcPCSuperclass;

  /**
   * Null while the object is unmanaged; every pc accessor branches on it.
   */
  protected transient StateManager pcStateManager;

  private transient Object pcDetachedState;

  static
  {
    // Registers the field metadata once at class load, together with a prototype instance whose
    // pcNewInstance methods can create further instances.
    PCRegistry.register(class$("com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration"), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RepositoryClientConfiguration", new RepositoryClientConfiguration());
  }

  public String getId() {
    return pcGetid(this);
  }

  public void setId(String id) {
    pcSetid(this, id);
  }

  public int getConnectionTimeout()
  {
    return pcGetconnectionTimeout(this);
  }

  public void setConnectionTimeout(int connectionTimeout) {
    pcSetconnectionTimeout(this, connectionTimeout);
  }

  public int getSocketTimeout()
  {
    return pcGetsocketTimeout(this);
  }

  public void setSocketTimeout(int socketTimeout) {
    pcSetsocketTimeout(this, socketTimeout);
  }

  public int pcGetEnhancementContractVersion()
  {
    return 196634845;
  }

  /**
   * Converts the checked ClassNotFoundException into NoClassDefFoundError, so the method can be
   * called from static and field initializers.
   */
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Resets every field to its Java default, so instances created with clearFields true lose the 30
   * and 120 timeout defaults.
   */
  protected void pcClearFields()
  {
    this.connectionTimeout = 0;
    this.id = null;
    this.socketTimeout = 0;
  }

  public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields)
  {
    // The constructor applies the default timeouts before the optional clear.
    RepositoryClientConfiguration configuration = new RepositoryClientConfiguration();
    if (clearFields)
      configuration.pcClearFields();
    configuration.pcStateManager = stateManager;
    // The objectId must be a StringId, because this call casts it to take the id.
    configuration.pcCopyKeyFieldsFromObjectId(objectId);
    return configuration;
  }

  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields)
  {
    RepositoryClientConfiguration configuration = new RepositoryClientConfiguration();
    if (clearFields)
      configuration.pcClearFields();
    configuration.pcStateManager = stateManager;
    return configuration;
  }

  protected static int pcGetManagedFieldCount()
  {
    return 3;
  }

  public void pcReplaceField(int field)
  {
    // Converts an absolute index to this class's own; for example, field 2 with zero inherited
    // fields selects socketTimeout.
    int relativeField = field - pcInheritedFieldCount;
    if (relativeField < 0)
      throw new IllegalArgumentException();
    switch (relativeField)
    {
    case 0:
      // Pulls the new value from the manager, which is how values written through the pcSet
      // helpers reach the field.
      this.connectionTimeout = this.pcStateManager.replaceIntField(this, field);
      return;
    case 1:
      this.id = ((String)this.pcStateManager.replaceStringField(this, field));
      return;
    case 2:
      this.socketTimeout = this.pcStateManager.replaceIntField(this, field);
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  public void pcReplaceFields(int[] fields)
  {
    for (int i = 0; i < fields.length; ++i)
      pcReplaceField(fields[i]);
  }

  public void pcProvideField(int field)
  {
    int relativeField = field - pcInheritedFieldCount;
    if (relativeField < 0)
      throw new IllegalArgumentException();
    switch (relativeField)
    {
    case 0:
      this.pcStateManager.providedIntField(this, field, this.connectionTimeout);
      return;
    case 1:
      this.pcStateManager.providedStringField(this, field, this.id);
      return;
    case 2:
      this.pcStateManager.providedIntField(this, field, this.socketTimeout);
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  public void pcProvideFields(int[] fields)
  {
    for (int i = 0; i < fields.length; ++i)
      pcProvideField(fields[i]);
  }

  /**
   * Copies one field straight from another instance without notifying any StateManager.
   */
  protected void pcCopyField(RepositoryClientConfiguration configuration, int field)
  {
    int relativeField = field - pcInheritedFieldCount;
    if (relativeField < 0)
      throw new IllegalArgumentException();
    switch (relativeField)
    {
    case 0:
      this.connectionTimeout = configuration.connectionTimeout;
      return;
    case 1:
      this.id = configuration.id;
      return;
    case 2:
      this.socketTimeout = configuration.socketTimeout;
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  public void pcCopyFields(Object other, int[] fields)
  {
    RepositoryClientConfiguration configuration = (RepositoryClientConfiguration)other;
    // Both instances must share one manager; the mismatch check runs first, so two unmanaged
    // instances pass it and reach the IllegalStateException below.
    if (configuration.pcStateManager != this.pcStateManager)
      throw new IllegalArgumentException();
    if (this.pcStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < fields.length; ++i)
      pcCopyField(configuration, fields[i]);
  }

  public Object pcGetGenericContext()
  {
    if (this.pcStateManager == null)
      return null;
    return this.pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId()
  {
    if (this.pcStateManager == null)
      return null;
    return this.pcStateManager.fetchObjectId(); }

  public boolean pcIsDeleted() {
    if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.isDeleted();
  }

  public boolean pcIsDirty() {
    if (this.pcStateManager == null)
      return false;
    StateManager stateManager = this.pcStateManager;
    // Lets RedefinitionHelper run its dirty check on the manager before isDirty is read.
    RedefinitionHelper.dirtyCheck(stateManager);
    return stateManager.isDirty();
  }

  public boolean pcIsNew()
  {
    if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.isNew();
  }

  public boolean pcIsPersistent()
  {
    if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional()
  {
    if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.isTransactional();
  }

  public boolean pcSerializing()
  {
    if (this.pcStateManager == null)
      return false;
    return this.pcStateManager.serializing();
  }

  public void pcDirty(String fieldName)
  {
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
    if (this.pcStateManager == null)
      return null;
    return this.pcStateManager.getVersion();
  }

  public void pcReplaceStateManager(StateManager stateManager)
    throws SecurityException
  {
    if (this.pcStateManager != null) {
      // An attached manager decides what replaces it; only an unmanaged instance takes the new
      // manager directly.
      this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
      return;
    }

    this.pcStateManager = stateManager;
  }

  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId)
  {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object objectId)
  {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId)
  {
    StringId stringId = (StringId)objectId;
    // Hands the id to the consumer at index 1, the id slot, offset by the inherited field count.
    consumer.storeStringField(1 + pcInheritedFieldCount, stringId.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    this.id = ((StringId)objectId).getId();
  }

  public Object pcNewObjectIdInstance(Object key) {
    // Builds a StringId for this class from an explicit key, which must be a String or null.
    return new StringId(class$("com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration"), (String)key);
  }

  public Object pcNewObjectIdInstance() {
    return new StringId(class$("com.telralix.insight.brain.model.configuration.RepositoryClientConfiguration"), this.id);
  }

  private static final int pcGetconnectionTimeout(RepositoryClientConfiguration configuration)
  {
    if (configuration.pcStateManager == null)
      return configuration.connectionTimeout;
    // Tells the manager that field 0 is being read, so it can load the field before the value is
    // returned.
    int field = pcInheritedFieldCount + 0;
    configuration.pcStateManager.accessingField(field);
    return configuration.connectionTimeout;
  }

  private static final void pcSetconnectionTimeout(RepositoryClientConfiguration configuration, int connectionTimeout)
  {
    if (configuration.pcStateManager == null) {
      configuration.connectionTimeout = connectionTimeout;
      return;
    }
    // The field is not written here; the manager receives the old and new values and sets the
    // field only through a pcReplaceField callback.
    configuration.pcStateManager.settingIntField(configuration, pcInheritedFieldCount + 0, configuration.connectionTimeout, connectionTimeout, 0);
  }

  private static final String pcGetid(RepositoryClientConfiguration configuration) {
    if (configuration.pcStateManager == null)
      return configuration.id;
    int field = pcInheritedFieldCount + 1;
    configuration.pcStateManager.accessingField(field);
    return configuration.id;
  }

  private static final void pcSetid(RepositoryClientConfiguration configuration, String id)
  {
    if (configuration.pcStateManager == null) {
      configuration.id = id;
      return;
    }
    configuration.pcStateManager.settingStringField(configuration, pcInheritedFieldCount + 1, configuration.id, id, 0);
  }

  private static final int pcGetsocketTimeout(RepositoryClientConfiguration configuration) {
    if (configuration.pcStateManager == null)
      return configuration.socketTimeout;
    int field = pcInheritedFieldCount + 2;
    configuration.pcStateManager.accessingField(field);
    return configuration.socketTimeout;
  }

  private static final void pcSetsocketTimeout(RepositoryClientConfiguration configuration, int socketTimeout)
  {
    if (configuration.pcStateManager == null) {
      configuration.socketTimeout = socketTimeout;
      return;
    }
    configuration.pcStateManager.settingIntField(configuration, pcInheritedFieldCount + 2, configuration.socketTimeout, socketTimeout, 0);
  }

  public Boolean pcIsDetached()
  {
    if (this.pcStateManager != null) {
      if (this.pcStateManager.isDetached()) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    // Without a manager, any detached state other than the DESERIALIZED marker counts as detached.
    if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) {
      return Boolean.TRUE;
    }
    // pcisDetachedStateDefinitive always returns false, so an unmanaged instance with no detached
    // state yields null, meaning unknown; the FALSE return below is never reached.
    if (!pcisDetachedStateDefinitive())
      return null;
    return Boolean.FALSE;
  }

  private boolean pcisDetachedStateDefinitive()
  {
    return false;
  }

  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  public void pcSetDetachedState(Object detachedState) {
    this.pcDetachedState = detachedState;
  }
}
