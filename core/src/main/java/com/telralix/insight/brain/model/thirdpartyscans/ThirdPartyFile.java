/*
 * Persists a file record with a string key, a filename and a creation time as an OpenJPA-managed
 * entity. The public getters and setters go through private static accessors. When a StateManager
 * is attached, these report each read to it and hand each write to it. Without one, they use the
 * fields directly. The static block registers the field names and types with PCRegistry in a fixed
 * order: created is index 0, filename is 1 and id is 2. The replace, provide and copy methods and
 * the accessors all depend on that order. Object identity is a StringId built from the id field.
 */
package com.telralix.insight.brain.model.thirdpartyscans;

import com.telralix.insight.model.HasStringId;

import java.util.Date;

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

/*
 * JPA entity mapped to a row of the third_party_file table, enhanced for OpenJPA.
 */
@Entity
@Table(name = "third_party_file")
public class ThirdPartyFile implements HasStringId, PersistenceCapable
{
  @Id
  @Column(name = "third_party_file_id")
  private String id;

  @Column(name = "filename")
  private String filename;

  @Column(name = "create_time")
  private Date created;

  public ThirdPartyFile() {
  }

  /**
   * Leaves id null and assigns the fields directly, since a fresh instance has no state manager
   * yet.
   */
  public ThirdPartyFile(String filename, Date created) {
    this.filename = filename;
    this.created = created;
  }

  /**
   * Goes through pcGetid so that a managed instance can load the field before it is returned.
   */
  public String getId() {
    return pcGetid(this);
  }

  public void setId(String id) {
    pcSetid(this, id);
  }

  public String getFilename() {
    return pcGetfilename(this);
  }

  public void setFilename(String filename) {
    pcSetfilename(this, filename);
  }

  public Date getCreated() {
    return pcGetcreated(this);
  }

  public void setCreated(Date created) {
    pcSetcreated(this, created);
  }

// OpenJPA enhancement methods

  private static int pcInheritedFieldCount;

  /**
   * Array position is the field index used by every switch below, so reordering these names would
   * break the mapping.
   */
  private static String[] pcFieldNames;

  private static Class[] pcFieldTypes;

  private static byte[] pcFieldFlags;

  private static Class pcPCSuperclass;

  /**
   * Stays null while the instance is unmanaged, and each pc accessor then falls back to plain
   * field access; transient keeps it out of Java serialization.
   */
  protected transient StateManager pcStateManager;

  public int pcGetEnhancementContractVersion() {
    return 196634845 + 0;
  }

  /**
   * Filled lazily on first use so that repeated lookups reuse the same Class object.
   */
  static Class dateClass;

  static Class stringClass;

  static Class thirdPartyFileClass;

  static {
    pcFieldNames = (new String[] {"created", "filename", "id"});
    // Types line up with the names above: Date for created, String for filename and id.
    pcFieldTypes = (new Class[] {(Class)(dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date"))), (Class)(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (Class)(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
    pcFieldFlags = (new byte[] {26, 26, 26});
    // Passes a throwaway instance built with the no-argument constructor, along with the name
    // "ThirdPartyFile".
    PCRegistry.register((Class)(thirdPartyFileClass != null ? thirdPartyFileClass : (thirdPartyFileClass = loadClass("com.telralix.insight.brain.model.thirdpartyscans.ThirdPartyFile"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ThirdPartyFile", new ThirdPartyFile());
  }

  /**
   * Rewraps the checked ClassNotFoundException as NoClassDefFoundError, an Error, so that it can
   * propagate out of the static initializer.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

  protected void pcClearFields() {
    created = null;
    filename = null;
    id = null;
  }

  /**
   * The object id must be a StringId, or pcCopyKeyFieldsFromObjectId throws ClassCastException;
   * the flag only decides whether fields are cleared first.
   */
  public PersistenceCapable pcNewInstance(StateManager statemanager, Object obj, boolean flag) {
    ThirdPartyFile thirdPartyFile = new ThirdPartyFile();
    //noinspection DuplicatedCode
    if(flag)
      thirdPartyFile.pcClearFields();
    thirdPartyFile.pcStateManager = statemanager;
    thirdPartyFile.pcCopyKeyFieldsFromObjectId(obj);
    return thirdPartyFile;
  }

  public PersistenceCapable pcNewInstance(StateManager statemanager, boolean flag) {
    ThirdPartyFile thirdPartyFile = new ThirdPartyFile();
    //noinspection DuplicatedCode
    if(flag)
      thirdPartyFile.pcClearFields();
    thirdPartyFile.pcStateManager = statemanager;
    return thirdPartyFile;
  }

  protected static int pcGetManagedFieldCount() {
    // Must equal the length of pcFieldNames and the number of switch cases.
    return 3;
  }

  /**
   * Takes an absolute index, subtracts the inherited count (zero here, since nothing assigns it)
   * and loads that field from the state manager. For example, i = 1 gives j = 1, so filename is
   * replaced. A negative index or one of 3 or more throws IllegalArgumentException.
   */
  public void pcReplaceField(int i) {
    int j = i - pcInheritedFieldCount;
    if(j < 0)
      throw new IllegalArgumentException();
    //noinspection DuplicatedCode
    switch(j) {
      case 0:
        created = (Date)pcStateManager.replaceObjectField(this, i);
        return;
      case 1:
        filename = pcStateManager.replaceStringField(this, i);
        return;
      case 2:
        id = pcStateManager.replaceStringField(this, i);
        return;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Processes indices in order, so a bad index throws only after the earlier fields have already
   * been replaced.
   */
  public void pcReplaceFields(int[] ai) {
    for(int i = 0; i < ai.length; i++)
      pcReplaceField(ai[i]);

  }

  /**
   * The reverse of pcReplaceField: it pushes the current field value to the state manager under
   * the same index mapping.
   */
  public void pcProvideField(int i) {
    int j = i - pcInheritedFieldCount;
    if(j < 0)
      throw new IllegalArgumentException();
    //noinspection DuplicatedCode
    switch(j) {
      case 0:
        pcStateManager.providedObjectField(this, i, created);
        return;
      case 1:
        pcStateManager.providedStringField(this, i, filename);
        return;
      case 2:
        pcStateManager.providedStringField(this, i, id);
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcProvideFields(int[] ai) {
    for(int i = 0; i < ai.length; i++)
      pcProvideField(ai[i]);

  }

  /**
   * Reads the other instance's fields directly, bypassing its accessors and its state manager.
   */
  protected void pcCopyField(ThirdPartyFile thirdPartyFile, int i) {
    int j = i - pcInheritedFieldCount;
    if(j < 0)
      throw new IllegalArgumentException();
    //noinspection DuplicatedCode
    switch(j) {
      case 0:
        created = thirdPartyFile.created;
        return;
      case 1:
        filename = thirdPartyFile.filename;
        return;
      case 2:
        id = thirdPartyFile.id;
        return;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Both checks run before any copying. If both managers are null, the first check passes and the
   * second throws IllegalStateException.
   */
  public void pcCopyFields(Object obj, int[] ai) {
    ThirdPartyFile thirdPartyFile = (ThirdPartyFile)obj;
    if(thirdPartyFile.pcStateManager != pcStateManager)
      throw new IllegalArgumentException();
    if(pcStateManager == null)
      throw new IllegalStateException();
    for(int i = 0; i < ai.length; i++)
      pcCopyField(thirdPartyFile, ai[i]);

  }

  public Object pcGetGenericContext() {
    return pcStateManager != null ? ((Object) (pcStateManager.getGenericContext())) : null;
  }

  public Object pcFetchObjectId() {
    return pcStateManager != null ? pcStateManager.fetchObjectId() : null;
  }

  public boolean pcIsDeleted() {
    return pcStateManager != null ? pcStateManager.isDeleted() : false;
  }

  /**
   * Runs RedefinitionHelper.dirtyCheck on the state manager before reading its dirty flag; an
   * unmanaged instance always reports clean.
   */
  public boolean pcIsDirty() {
    if(pcStateManager == null)
      return false;
    StateManager statemanager = pcStateManager;
    //noinspection deprecation
    RedefinitionHelper.dirtyCheck(statemanager);
    return statemanager.isDirty();
  }

  public boolean pcIsNew() {
    return pcStateManager != null ? pcStateManager.isNew() : false;
  }

  public boolean pcIsPersistent() {
    return pcStateManager != null ? pcStateManager.isPersistent() : false;
  }

  public boolean pcIsTransactional() {
    return pcStateManager != null ? pcStateManager.isTransactional() : false;
  }

  public boolean pcSerializing() {
    return pcStateManager != null ? pcStateManager.serializing() : false;
  }

  public void pcDirty(String s) {
    if(pcStateManager == null)
      return;
    pcStateManager.dirty(s);
  }

  public StateManager pcGetStateManager() {
    return pcStateManager;
  }

  public Object pcGetVersion() {
    return pcStateManager != null ? pcStateManager.getVersion() : null;
  }

  /**
   * A managed instance lets its current manager decide what replaces it; only an unmanaged one
   * takes the argument as is.
   */
  public void pcReplaceStateManager(StateManager statemanager)
    throws SecurityException
  {
    if(pcStateManager != null)
      pcStateManager = pcStateManager.replaceStateManager(statemanager);
    else
      pcStateManager = statemanager;
  }

  /**
   * Both overloads always throw InternalException, so key values cannot be copied from this
   * instance into an object id.
   */
  public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier, Object obj) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object obj) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldconsumer, Object obj) {
    StringId stringId = (StringId)obj;
    // Index 2 plus the inherited count is the id slot, so the consumer receives the key under the
    // same index pcReplaceField uses.
    fieldconsumer.storeStringField(2 + pcInheritedFieldCount, stringId.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object obj) {
    StringId stringId = (StringId)obj;
    // Sets id directly, skipping the state manager, because it runs while the instance is still
    // being built in pcNewInstance.
    id = stringId.getId();
  }

  /**
   * The argument must be a String, or the cast throws ClassCastException.
   */
  public Object pcNewObjectIdInstance(Object obj) {
    //noinspection deprecation
    return new StringId((thirdPartyFileClass != null ? thirdPartyFileClass : (thirdPartyFileClass = loadClass("com.telralix.insight.brain.model.thirdpartyscans.ThirdPartyFile"))), (String)obj);
  }

  /**
   * Reads the id field directly, so a managed instance whose id has not been loaded yields a
   * StringId with a null key.
   */
  public Object pcNewObjectIdInstance() {
    //noinspection deprecation
    return new StringId((thirdPartyFileClass != null ? thirdPartyFileClass : (thirdPartyFileClass = loadClass("com.telralix.insight.brain.model.thirdpartyscans.ThirdPartyFile"))), id);
  }

  private static final Date pcGetcreated(ThirdPartyFile thirdPartyFile) {
    if(thirdPartyFile.pcStateManager == null)
      return thirdPartyFile.created;
    int i = pcInheritedFieldCount + 0;
    // Reports the access before returning so that a lazily loading manager can fill created first;
    // created is slot 0 plus the inherited count.
    thirdPartyFile.pcStateManager.accessingField(i);
    return thirdPartyFile.created;
  }

  private static final void pcSetcreated(ThirdPartyFile thirdPartyFile, Date date) {
    // When managed, the field is not assigned here; the manager receives the old and new values
    // and is responsible for storing the change.
    if(thirdPartyFile.pcStateManager == null) {
      thirdPartyFile.created = date;
      return;
    } else {
      thirdPartyFile.pcStateManager.settingObjectField(thirdPartyFile, pcInheritedFieldCount + 0, ((Object) (thirdPartyFile.created)), ((Object) (date)), 0);
      return;
    }
  }

  private static final String pcGetfilename(ThirdPartyFile thirdPartyFile) {
    if(thirdPartyFile.pcStateManager == null)
      return thirdPartyFile.filename;
    int i = pcInheritedFieldCount + 1;
    thirdPartyFile.pcStateManager.accessingField(i);
    return thirdPartyFile.filename;
  }

  private static final void pcSetfilename(ThirdPartyFile thirdPartyFile, String s) {
    if(thirdPartyFile.pcStateManager == null) {
      thirdPartyFile.filename = s;
      return;
    } else {
      // Filename uses slot 1 and the String-specific setter; the old value is read straight from
      // the field.
      thirdPartyFile.pcStateManager.settingStringField(thirdPartyFile, pcInheritedFieldCount + 1, thirdPartyFile.filename, s, 0);
      return;
    }
  }

  private static final String pcGetid(ThirdPartyFile thirdPartyFile) {
    if(thirdPartyFile.pcStateManager == null)
      return thirdPartyFile.id;
    int i = pcInheritedFieldCount + 2;
    thirdPartyFile.pcStateManager.accessingField(i);
    return thirdPartyFile.id;
  }

  private static final void pcSetid(ThirdPartyFile thirdPartyFile, String s) {
    if(thirdPartyFile.pcStateManager == null) {
      thirdPartyFile.id = s;
      return;
    } else {
      // Changing the key on a managed instance goes through the same path as any other field; no
      // extra check is made here.
      thirdPartyFile.pcStateManager.settingStringField(thirdPartyFile, pcInheritedFieldCount + 2, thirdPartyFile.id, s, 0);
      return;
    }
  }

  /**
   * Returns one of three values. With a manager attached, it returns TRUE or FALSE as the manager
   * reports. Without one, detached state other than DESERIALIZED gives TRUE; otherwise it returns
   * null, because pcisDetachedStateDefinitive is false, rather than FALSE.
   */
  public Boolean pcIsDetached() {
    if(pcStateManager != null)
      return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
    if(pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
      return Boolean.TRUE;
    else
      return pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  /**
   * Transient, so it is lost on Java serialization unless restored through pcSetDetachedState.
   */
  private transient Object pcDetachedState;

  public Object pcGetDetachedState() {
    return pcDetachedState;
  }

  public void pcSetDetachedState(Object obj) {
    pcDetachedState = obj;
  }
}
