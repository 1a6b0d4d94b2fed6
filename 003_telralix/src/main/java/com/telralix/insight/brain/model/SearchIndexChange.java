/*
 * Maps a row of the search_index_change table with a string id, a change type stored by enum name
 * and a free-form change data string, and carries OpenJPA's PersistenceCapable contract so the
 * runtime can track each instance. The public accessors go through static pcGet and pcSet helpers.
 * With no StateManager attached, these helpers read and write the fields directly. Otherwise they
 * first report each access or write to the StateManager. The static initializer registers field
 * names, types and flags with PCRegistry in one index order (changeData 0, changeType 1, id 2),
 * and every replace, provide and copy switch depends on that order. Identity is the id wrapped in
 * an OpenJPA StringId.
 */
package com.telralix.insight.brain.model;

import com.telralix.insight.model.HasStringId;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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

/**
 * A search index change record.
 */
@Entity
@Table(name="search_index_change")
public class SearchIndexChange
  implements HasStringId, PersistenceCapable {

  /**
   * Persisted by constant name (EnumType.STRING), so renaming a constant stops existing rows from
   * reading back, while reordering constants does not.
   */
  public static enum ChangeType {
    APPLICATION,
    ORGANIZATION,
    POLICY,
    LAST_POLICY_EVALUATION,
    APPLICATION_CATEGORY,
    LABEL,
    SBOM
  }

  /**
   * Neither constructor assigns the key; it stays null until setId or the runtime's pcReplaceField
   * sets it.
   */
  @Id
  @Column(name="search_index_change_id")
  private java.lang.String id;

  @Column(name="change_type")
  @Enumerated(EnumType.STRING)
  private SearchIndexChange.ChangeType changeType;

  @Column(name="change_data")
  private java.lang.String changeData;

  // Constructors

  @SuppressWarnings("unused")
  public SearchIndexChange() {
  }

  /**
   * Uses the setters rather than plain assignment; a new instance has no StateManager yet, so the
   * setters simply store the values.
   */
  public SearchIndexChange(final SearchIndexChange.ChangeType changeType, final java.lang.String changeData) {
    setChangeType(changeType);
    setChangeData(changeData);
  }

  // Accessors

  @Override
  public java.lang.String getId() {
    // Goes through pcGetid so a managed instance reports the read to its StateManager first.
    return pcGetid(this);
  }

  @Override
  public void setId(final java.lang.String id) {
    pcSetid(this, id);
  }

  public SearchIndexChange.ChangeType getChangeType() {
    return pcGetchangeType(this);
  }

  public void setChangeType(final SearchIndexChange.ChangeType changeType) {
    pcSetchangeType(this, changeType);
  }

  public java.lang.String getChangeData() {
    return pcGetchangeData(this);
  }

  public void setChangeData(final java.lang.String changeData) {
    pcSetchangeData(this, changeData);
  }

  // Methods

  @Override
  public java.lang.String toString() {
    // Example: type LABEL with data "x" gives "LABEL/x"; a null type or data prints as "null".
    return getChangeType() + "/" + getChangeData();
  }

  /**
   * Never assigned and pcPCSuperclass is null, so it stays 0 and absolute field indices equal the
   * relative ones used in the switches.
   */
  private static int pcInheritedFieldCount;
  private static String[] pcFieldNames;
  private static Class[] pcFieldTypes;
  private static byte[] pcFieldFlags;
  private static Class pcPCSuperclass;
  static Class stringClass;
  static Class changeTypeClass;
  static Class searchIndexChangeClass;
  static {
    // Array position fixes each field's index; every switch below and each offset in the
    // pcGet/pcSet helpers must follow this same order.
    pcFieldNames = new String[] {"changeData", "changeType", "id"};
    // Entries run parallel to pcFieldNames; each ternary loads a Class once and caches it in the
    // static field for later reuse.
    pcFieldTypes = new Class[] {
      stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
      changeTypeClass != null ? changeTypeClass
          : (changeTypeClass = loadClass("com.telralix.insight.brain.model.SearchIndexChange$ChangeType")),
      stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) };
    pcFieldFlags = new byte[] {26, 26, 26};
    // Registers the field metadata and a prototype instance under the alias "SearchIndexChange" so
    // the runtime can look up this type and create instances from it.
    PCRegistry.register(searchIndexChangeClass != null ? searchIndexChangeClass
        : (searchIndexChangeClass = loadClass("com.telralix.insight.brain.model.SearchIndexChange")), pcFieldNames,
        pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SearchIndexChange", new SearchIndexChange());
  }

  @Override
  public int pcGetEnhancementContractVersion() {
    return 196634845;
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError so static initialization
   * fails outright instead of carrying a null Class.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Nulls all three managed fields; pcNewInstance calls it only when clearFields is true.
   */
  protected void pcClearFields() {
    changeData = null;
    changeType = null;
    id = null;
  }

  /**
   * Returns a new instance bound to stateManager with its id taken from objectId, which must be a
   * StringId or the cast in pcCopyKeyFieldsFromObjectId throws ClassCastException.
   */
  @Override
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
    SearchIndexChange searchIndexChange = new SearchIndexChange();
    if (clearFields) {
      searchIndexChange.pcClearFields();
    }
    searchIndexChange.pcStateManager = stateManager;
    searchIndexChange.pcCopyKeyFieldsFromObjectId(objectId);
    return searchIndexChange;
  }

  /**
   * Same as the other overload but leaves the id untouched.
   */
  @Override
  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
    SearchIndexChange searchIndexChange = new SearchIndexChange();
    if (clearFields) {
      searchIndexChange.pcClearFields();
    }
    searchIndexChange.pcStateManager = stateManager;
    return searchIndexChange;
  }

  protected static int pcGetManagedFieldCount() {
    return 3;
  }

  /**
   * Takes one field's new value from the StateManager. For example, fieldIndex 1 gives
   * relativeIndex 1 and sets changeType from replaceObjectField with a cast. An index below the
   * inherited count or above 2 throws IllegalArgumentException, and pcStateManager must be
   * non-null.
   */
  public void pcReplaceField(int fieldIndex) {
    int relativeIndex = fieldIndex - pcInheritedFieldCount;
    if (relativeIndex < 0)
      throw new IllegalArgumentException();
    switch (relativeIndex) {
    case 0:
      changeData = pcStateManager.replaceStringField(this, fieldIndex);
      break;
    case 1:
      changeType = (SearchIndexChange.ChangeType) pcStateManager.replaceObjectField(this, fieldIndex);
      break;
    case 2:
      id = pcStateManager.replaceStringField(this, fieldIndex);
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Handles indices in array order, so an invalid index throws after the earlier fields were
   * already replaced.
   */
  public void pcReplaceFields(int[] fieldIndices) {
    for (int i = 0; i < fieldIndices.length; i++)
      pcReplaceField(fieldIndices[i]);
  }

  /**
   * Reverse of pcReplaceField: hands one field's current value to the StateManager, using the
   * string callback for changeData and id and the object callback for the enum.
   */
  public void pcProvideField(int fieldIndex) {
    int relativeIndex = fieldIndex - pcInheritedFieldCount;
    if (relativeIndex < 0)
      throw new IllegalArgumentException();
    switch (relativeIndex) {
    case 0:
      pcStateManager.providedStringField(this, fieldIndex, changeData);
      break;
    case 1:
      pcStateManager.providedObjectField(this, fieldIndex, changeType);
      break;
    case 2:
      pcStateManager.providedStringField(this, fieldIndex, id);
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
   * Copies raw field values from other by the same index mapping, with no StateManager callbacks.
   */
  protected void pcCopyField(SearchIndexChange other, int fieldIndex) {
    int i = fieldIndex - pcInheritedFieldCount;
    if (i < 0)
      throw new IllegalArgumentException();
    switch (i) {
    case 0:
      changeData = other.changeData;
      break;
    case 1:
      changeType = other.changeType;
      break;
    case 2:
      id = other.id;
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Both instances must share one StateManager and it must be non-null; the checks run in that
   * order, so two unmanaged instances fail with IllegalStateException, not
   * IllegalArgumentException.
   */
  @Override
  public void pcCopyFields(Object object, int[] fieldIndices) {
    SearchIndexChange searchIndexChange = (SearchIndexChange) object;
    if (searchIndexChange.pcStateManager != pcStateManager)
      throw new IllegalArgumentException();
    if (pcStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < fieldIndices.length; i++)
      pcCopyField(searchIndexChange, fieldIndices[i]);
  }

  /**
   * This query and the ones after it return null or false for an unmanaged instance instead of
   * calling the StateManager.
   */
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

  @Override
  public boolean pcIsDeleted() {
    if (pcStateManager == null)
      return false;
    return pcStateManager.isDeleted();
  }

  /**
   * Runs RedefinitionHelper.dirtyCheck on the state manager before asking isDirty, so the answer
   * reflects that check.
   */
  @Override
  public boolean pcIsDirty() {
    if (pcStateManager == null)
      return false;
    StateManager stateManager = pcStateManager;
    RedefinitionHelper.dirtyCheck(stateManager);
    return stateManager.isDirty();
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
   * Transient, so a deserialized copy starts unmanaged and its accessors touch the fields
   * directly.
   */
  protected transient StateManager pcStateManager;

  /**
   * When already managed, the current StateManager decides the replacement through
   * replaceStateManager and its result is stored; only an unmanaged instance takes the argument as
   * given.
   */
  public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
    if (pcStateManager != null) {
      pcStateManager = pcStateManager.replaceStateManager(stateManager);
      return;
    }
    pcStateManager = stateManager;
  }

  public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object objectId) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object objectId) {
    throw new InternalException();
  }

  /**
   * Index 2 plus the inherited count is id; the StringId's value goes to the consumer, not into
   * this instance.
   */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object objectId) {
    StringId stringId = (StringId) objectId;
    fieldConsumer.storeStringField(2 + pcInheritedFieldCount, stringId.getId());
  }

  /**
   * Assigns id directly, bypassing pcSetid, so no StateManager callback fires.
   */
  public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    StringId stringId = (StringId) objectId;
    id = stringId.getId();
  }

  /**
   * key must be a String, or the cast throws ClassCastException.
   */
  public Object pcNewObjectIdInstance(Object key) {
    return new StringId(searchIndexChangeClass != null ? searchIndexChangeClass
        : (searchIndexChangeClass = loadClass("com.telralix.insight.brain.model.SearchIndexChange")),
        (String) key);
  }

  /**
   * Wraps the current raw id, which may be null, in a StringId for this class.
   */
  public Object pcNewObjectIdInstance() {
    return new StringId(searchIndexChangeClass != null ? searchIndexChangeClass
        : (searchIndexChangeClass = loadClass("com.telralix.insight.brain.model.SearchIndexChange")), id);
  }

  /**
   * Read pattern shared by all three getters: an unmanaged instance returns the field as it is. A
   * managed one first calls accessingField with the absolute index so the StateManager can load
   * the value, and only then reads the field.
   */
  private static final String pcGetchangeData(SearchIndexChange change) {
    if (change.pcStateManager == null)
      return change.changeData;
    int i = pcInheritedFieldCount + 0;
    change.pcStateManager.accessingField(i);
    return change.changeData;
  }

  /**
   * A managed instance does not assign the field here; it passes the old and new values to
   * settingStringField, and the field changes only if the StateManager writes it back.
   */
  private static final void pcSetchangeData(SearchIndexChange change, String changeData) {
    if (change.pcStateManager == null) {
      change.changeData = changeData;
      return;
    }
    change.pcStateManager.settingStringField(change, pcInheritedFieldCount + 0,
        change.changeData, changeData, 0);
  }

  private static final SearchIndexChange.ChangeType pcGetchangeType(SearchIndexChange change) {
    if (change.pcStateManager == null)
      return change.changeType;
    int i = pcInheritedFieldCount + 1;
    change.pcStateManager.accessingField(i);
    return change.changeType;
  }

  /**
   * The enum has no typed callback, so it goes through settingObjectField.
   */
  private static final void pcSetchangeType(SearchIndexChange change, SearchIndexChange.ChangeType changeType) {
    if (change.pcStateManager == null) {
      change.changeType = changeType;
      return;
    }
    change.pcStateManager.settingObjectField(change, pcInheritedFieldCount + 1,
        change.changeType, changeType, 0);
  }

  private static final String pcGetid(SearchIndexChange change) {
    if (change.pcStateManager == null)
      return change.id;
    int i = pcInheritedFieldCount + 2;
    change.pcStateManager.accessingField(i);
    return change.id;
  }

  /**
   * Changing the key of a managed instance goes through the StateManager like any other field.
   */
  private static final void pcSetid(SearchIndexChange change, String id) {
    if (change.pcStateManager == null) {
      change.id = id;
      return;
    }
    change.pcStateManager.settingStringField(change, pcInheritedFieldCount + 2,
        change.id, id, 0);
  }

  /**
   * Transient holder that pcSetDetachedState fills and pcIsDetached reads.
   */
  private transient Object pcDetachedState;

  /**
   * Gives three results. With a StateManager, it returns TRUE or FALSE from isDetached. Without
   * one, it returns TRUE when detached state is set and is not the DESERIALIZED marker. Otherwise
   * it returns null, meaning unknown, because pcisDetachedStateDefinitive returns false.
   */
  public Boolean pcIsDetached() {
    if (pcStateManager != null) {
      if (pcStateManager.isDetached())
        return Boolean.TRUE;
      return Boolean.FALSE;
    }
    if (pcGetDetachedState() != null && pcGetDetachedState() != DESERIALIZED)
      return Boolean.TRUE;
    if (this.pcisDetachedStateDefinitive())
      return Boolean.FALSE;
    return null;
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  public Object pcGetDetachedState() {
    return pcDetachedState;
  }

  /**
   * Stores the value as given; pcIsDetached treats any non-null value other than DESERIALIZED as
   * detached.
   */
  public void pcSetDetachedState(Object detachedState) {
    pcDetachedState = detachedState;
  }
}
