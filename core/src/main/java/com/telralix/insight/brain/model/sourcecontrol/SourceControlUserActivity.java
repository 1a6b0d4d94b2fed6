/*
 * Maps rows of source_control_user_activity as a JPA entity: a source-control user's id, a commit
 * year-month and a flag for whether the row was sent to telemetry, keyed by a string id exposed
 * through HasStringId. The class implements OpenJPA's PersistenceCapable contract in its own code.
 * Each public getter and setter delegates to a static pcGet/pcSet helper, which touches the field
 * directly when no StateManager is attached and otherwise goes through the manager. The manager
 * addresses the four fields by absolute index: pcInheritedFieldCount plus a local index fixed by
 * the order of pcFieldNames. pcReplaceField, pcProvideField, pcCopyField and the pcGet/pcSet
 * helpers must all keep that numbering, and the static initializer registers the metadata with
 * PCRegistry when the class loads.
 */
package com.telralix.insight.brain.model.sourcecontrol;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity(name = "SourceControlUserActivity")
@Table(name = "source_control_user_activity")
@SuppressWarnings({"rawtypes", "unchecked"})
public class SourceControlUserActivity
    implements HasStringId, PersistenceCapable
{
  // No generator annotation is declared, so the key is assigned through setId or copied from a
  // StringId by pcCopyKeyFieldsFromObjectId.
  @Id
  @Column(name = "source_control_user_activity_id")
  private String id;

  @Column(name = "source_control_user_id")
  private String sourceControlUserId;

  // The Java type is a date while the column is declared TIMESTAMP; converting between them is
  // left to the JPA provider.
  @Column(name = "commit_year_month", columnDefinition = "TIMESTAMP")
  private LocalDate commitYearMonth;

  // A primitive, so a new instance starts as false, and pcClearFields resets it to false rather
  // than null.
  @Column(name = "is_sent_to_telemetry")
  private boolean isSentToTelemetry;

  // JPA needs this no-argument constructor; pcNewInstance and the PCRegistry registration also
  // call it.
  public SourceControlUserActivity() {}

  // Leaves id null and isSentToTelemetry false. It assigns fields directly, which skips the state
  // manager, but a freshly constructed object has none attached.
  public SourceControlUserActivity(final String sourceControlUserId, final LocalDate commitYearMonth) {
    this.sourceControlUserId = sourceControlUserId;
    this.commitYearMonth = commitYearMonth;
  }

  public String getSourceControlUserId() {
    return pcGetsourceControlUserId(this);
  }

  public void setSourceControlUserId(String sourceControlUserId) {
    pcSetsourceControlUserId(this, sourceControlUserId);
  }

  public LocalDate getCommitYearMonth() {
    return pcGetcommitYearMonth(this);
  }

  public void setCommitYearMonth(LocalDate commitYearMonth) {
    pcSetcommitYearMonth(this, commitYearMonth);
  }

  public boolean isSentToTelemetry() {
    return pcGetisSentToTelemetry(this);
  }

  public void setSentToTelemetry(boolean sentToTelemetry) {
    pcSetisSentToTelemetry(this, sentToTelemetry);
  }

  @Override
  public String getId() {
    return pcGetid(this);
  }

  @Override
  public void setId(String id) {
    pcSetid(this, id);
  }

  // OpenJPA enhancement: field reads and writes are routed through the state manager when one is attached
  private static final LocalDate pcGetcommitYearMonth(final SourceControlUserActivity activity) {
    // Without a manager the object is transient or detached, so it reads the plain field.
    // Otherwise accessingField lets the manager load the field before the value is returned.
    if (activity.pcStateManager == null)
      return activity.commitYearMonth;
    activity.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return activity.commitYearMonth;
  }

  private static final void pcSetcommitYearMonth(final SourceControlUserActivity activity, final LocalDate localdate) {
    if (activity.pcStateManager == null) {
      activity.commitYearMonth = localdate;
    }
    else {
      // The field is not assigned here. The manager receives the old and new values, records the
      // change and writes the value back through pcReplaceField.
      activity.pcStateManager.settingObjectField(activity, pcInheritedFieldCount + 0, activity.commitYearMonth, localdate, 0);
    }
  }

  private static final String pcGetid(final SourceControlUserActivity activity) {
    if (activity.pcStateManager == null) {
      return activity.id;
    }
    activity.pcStateManager.accessingField(1 + pcInheritedFieldCount);
    return activity.id;
  }

  private static final void pcSetid(final SourceControlUserActivity activity, final String s) {
    if (activity.pcStateManager == null) {
      activity.id = s;
    }
    else {
      activity.pcStateManager.settingStringField(activity, pcInheritedFieldCount + 1, activity.id, s, 0);
    }
  }

  private static final boolean pcGetisSentToTelemetry(final SourceControlUserActivity activity) {
    if (activity.pcStateManager == null) {
      return activity.isSentToTelemetry;
    }
    activity.pcStateManager.accessingField(2 + pcInheritedFieldCount);
    return activity.isSentToTelemetry;
  }

  private static final void pcSetisSentToTelemetry(final SourceControlUserActivity activity, final boolean isSentToTelemetry) {
    if (activity.pcStateManager == null) {
      activity.isSentToTelemetry = isSentToTelemetry;
    }
    else {
      activity.pcStateManager.settingBooleanField(activity, pcInheritedFieldCount + 2, activity.isSentToTelemetry, isSentToTelemetry, 0);
    }
  }

  private static final String pcGetsourceControlUserId(final SourceControlUserActivity activity) {
    if (activity.pcStateManager == null) {
      return activity.sourceControlUserId;
    }
    activity.pcStateManager.accessingField(3 + pcInheritedFieldCount);
    return activity.sourceControlUserId;
  }

  private static final void pcSetsourceControlUserId(final SourceControlUserActivity activity, final String s) {
    if (activity.pcStateManager == null) {
      activity.sourceControlUserId = s;
    }
    else {
      activity.pcStateManager.settingStringField(activity, pcInheritedFieldCount + 3, activity.sourceControlUserId, s, 0);
    }
  }

  @Override
  public int pcGetEnhancementContractVersion() {
    // A fixed contract number that OpenJPA compares against its own expected value.
    return 117245485;
  }

  @Override
  public Boolean pcIsDetached() {
    // A manager, when present, is authoritative about detachment.
    if (pcStateManager != null) {
      if (((StateManager)pcStateManager).isDetached())
        return Boolean.TRUE;
      else
        return Boolean.FALSE;
    }
    // Without a manager, any stored detached state other than the DESERIALIZED marker means
    // detached. Otherwise pcisDetachedStateDefinitive is false, so the result is null, meaning
    // unknown, and never FALSE.
    if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
      return Boolean.TRUE;
    if (!pcisDetachedStateDefinitive())
      return null;
    else
      return Boolean.FALSE;
  }

  // Resets every persistent field to its Java default.
  protected void pcClearFields() {
    commitYearMonth = null;
    id = null;
    isSentToTelemetry = false;
    sourceControlUserId = null;
  }

  @Override
  public PersistenceCapable pcNewInstance(final StateManager statemanager, final Object obj, final boolean flag) {
    // When flag is true the fields are cleared first. The object id must be a StringId, or the
    // cast in pcCopyKeyFieldsFromObjectId throws ClassCastException.
    final SourceControlUserActivity activity = new SourceControlUserActivity();
    if (flag)
      activity.pcClearFields();
    activity.pcStateManager = statemanager;
    activity.pcCopyKeyFieldsFromObjectId(obj);
    return activity;
  }

  @Override
  public PersistenceCapable pcNewInstance(final StateManager statemanager, final boolean flag) {
    final SourceControlUserActivity activity = new SourceControlUserActivity();
    if (flag)
      activity.pcClearFields();
    activity.pcStateManager = statemanager;
    return activity;
  }

  @Override
  public Object pcGetDetachedState() {
    return pcDetachedState;
  }

  @Override
  public void pcSetDetachedState(final Object obj) {
    pcDetachedState = obj;
  }

  @Override
  public void pcCopyFields(final Object obj, final int ai[]) {
    // Both instances must share one non-null manager. The mismatch check runs first, so two
    // unmanaged instances pass it and then fail with IllegalStateException.
    final SourceControlUserActivity activity = (SourceControlUserActivity)obj;
    if (activity.pcStateManager != pcStateManager)
      throw new IllegalArgumentException();
    if (pcStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < ai.length; i++)
      pcCopyField(activity, ai[i]);
  }

  @Override
  public Object pcGetGenericContext() {
    if (pcStateManager == null)
      return null;
    return pcStateManager.getGenericContext();
  }

  @Override
  public Object pcFetchObjectId() {
    if (pcStateManager == null)
      return null;
    else
      return pcStateManager.fetchObjectId();
  }

  @Override
  public boolean pcIsDeleted() {
    if (pcStateManager == null)
      return false;
    else
      return pcStateManager.isDeleted();
  }

  @Override
  public boolean pcIsDirty() {
    if (pcStateManager == null)
      return false;
    // RedefinitionHelper.dirtyCheck runs before the manager is asked, so isDirty reflects the
    // latest field values.
    RedefinitionHelper.dirtyCheck(pcStateManager);
    return pcStateManager.isDirty();
  }

  @Override
  public boolean pcIsNew() {
    if (pcStateManager == null)
      return false;
    else
      return pcStateManager.isNew();
  }

  @Override
  public boolean pcIsPersistent() {
    if (pcStateManager == null)
      return false;
    else
      return pcStateManager.isPersistent();
  }

  @Override
  public boolean pcIsTransactional() {
    if (pcStateManager == null)
      return false;
    else
      return pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    if (pcStateManager == null)
      return false;
    else
      return pcStateManager.serializing();
  }

  @Override
  public void pcDirty(final String s) {
    if (pcStateManager == null)
      return;
    else
      pcStateManager.dirty(s);
  }

  @Override
  public StateManager pcGetStateManager() {
    return pcStateManager;
  }

  @Override
  public Object pcGetVersion() {
    if (pcStateManager == null)
      return null;
    else
      return pcStateManager.getVersion();
  }

  @Override
  public void pcReplaceStateManager(final StateManager statemanager) throws SecurityException {
    // An already managed instance lets its current manager decide the replacement; only an
    // unmanaged instance adopts the given manager directly.
    if (pcStateManager != null) {
      pcStateManager = pcStateManager.replaceStateManager(statemanager);
    }
    else {
      pcStateManager = statemanager;
    }
  }

  protected static int pcGetManagedFieldCount() {
    // Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags, and the number of
    // switch cases below.
    return 4;
  }

  @Override
  public void pcReplaceField(final int i) {
    // Converts the absolute index to a local one. For example, with pcInheritedFieldCount 0, i=3
    // gives j=3 and sourceControlUserId. A negative j or one above 3 throws
    // IllegalArgumentException.
    final int j = i - pcInheritedFieldCount;
    if (j < 0)
      throw new IllegalArgumentException();
    switch (j) {
      case 0:
        commitYearMonth = (LocalDate)pcStateManager.replaceObjectField(this, i);
        return;
      case 1:
        id = pcStateManager.replaceStringField(this, i);
        return;
      case 2:
        isSentToTelemetry = pcStateManager.replaceBooleanField(this, i);
        return;
      case 3:
        sourceControlUserId = pcStateManager.replaceStringField(this, i);
        return;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public void pcReplaceFields(final int ai[]) {
    for (int i = 0; i < ai.length; i++)
      pcReplaceField(ai[i]);
  }

  @Override
  public void pcProvideField(final int i) {
    // The reverse of pcReplaceField: it hands the current field value to the manager, using the
    // same index mapping.
    final int j = i - pcInheritedFieldCount;
    if (j < 0)
      throw new IllegalArgumentException();
    switch (j) {
      case 0:
        pcStateManager.providedObjectField(this, i, commitYearMonth);
        return;
      case 1:
        pcStateManager.providedStringField(this, i, id);
        return;
      case 2:
        pcStateManager.providedBooleanField(this, i, isSentToTelemetry);
        return;
      case 3:
        pcStateManager.providedStringField(this, i, sourceControlUserId);
        return;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public void pcProvideFields(final int ai[]) {
    for (int i = 0; i < ai.length; i++)
      pcProvideField(ai[i]);
  }

  // Copies the raw field from another instance without notifying any manager; pcCopyFields
  // performs the manager checks before calling this.
  protected void pcCopyField(final SourceControlUserActivity activity, final int i) {
    final int j = i - pcInheritedFieldCount;
    if (j < 0)
      throw new IllegalArgumentException();
    switch (j) {
      case 0:
        commitYearMonth = activity.commitYearMonth;
        return;
      case 1:
        id = activity.id;
        return;
      case 2:
        isSentToTelemetry = activity.isSentToTelemetry;
        return;
      case 3:
        sourceControlUserId = activity.sourceControlUserId;
        return;
    }
    throw new IllegalArgumentException();
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(final FieldSupplier fieldsupplier, final Object obj) {
    // Copying key fields into an object id throws InternalException. Ids for this class come from
    // pcNewObjectIdInstance instead.
    throw new InternalException();
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(final Object obj) {
    throw new InternalException();
  }

  @Override
  public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fieldconsumer, final Object obj) {
    final StringId stringid = (StringId)obj;
    // Absolute index 1 is the id field, so the consumer receives the StringId's string as the
    // primary key.
    fieldconsumer.storeStringField(1 + pcInheritedFieldCount, stringid.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(final Object obj) {
    final StringId stringid = (StringId)obj;
    id = stringid.getId();
  }

  @Override
  public Object pcNewObjectIdInstance(final Object obj) {
    // The given key must be a String; it is paired with this class so ids of different entity
    // types stay distinct.
    return new StringId(SourceControlUserActivity.class, (String)obj);
  }

  @Override
  public Object pcNewObjectIdInstance() {
    return new StringId(SourceControlUserActivity.class, id);
  }

  // Zero because pcPCSuperclass is null, so absolute field indexes start at 0.
  private static int pcInheritedFieldCount = 0;
  // The order here defines the local field indexes: commitYearMonth 0, id 1, isSentToTelemetry 2,
  // sourceControlUserId 3.
  private static String pcFieldNames[] = {
    "commitYearMonth", "id", "isSentToTelemetry", "sourceControlUserId"
  };

  private static Class pcFieldTypes[] = {
    java.time.LocalDate.class, java.lang.String.class, Boolean.TYPE, java.lang.String.class
  };

  // Per-field flags, in the same order as pcFieldNames.
  private static byte pcFieldFlags[] = {
    26, 26, 26, 26
  };

  private static Class pcPCSuperclass = null;
  // Transient, so the manager and detached state are not serialized with the entity's data.
  protected transient StateManager pcStateManager;
  private transient Object pcDetachedState;

  static {
    // Registers field metadata, the entity name and a prototype instance, which OpenJPA can use
    // for pcNewInstance calls.
    PCRegistry.register(SourceControlUserActivity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SourceControlUserActivity", new SourceControlUserActivity());
  }

}
