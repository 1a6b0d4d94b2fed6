/*
 * Stores one success-metrics report row as an OpenJPA PersistenceCapable entity. Each public
 * getter and setter goes through a private static pc accessor. With no StateManager attached, the
 * accessor reads or writes the field directly; otherwise it first tells the StateManager, so the
 * manager can load the field or record the change. OpenJPA names fields by integer index (0
 * activeApplicationCount through 5 monthCount, offset by pcInheritedFieldCount), and the
 * accessors, pcReplaceField, pcProvideField and pcCopyField must all use that same order. The
 * included application ids live in a JSON string column and are converted to and from a Set on
 * every access.
 */
package com.telralix.insight.brain.model.successmetrics;

import com.telralix.insight.json.store.JsonUtils;
import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.Set;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity()
@Table(name = "success_metrics_report_data")
public class SuccessMetricsReportData
    implements HasStringId, PersistenceCapable
{

  /**
   * Primary key; pcCopyKeyFieldsFromObjectId and pcNewObjectIdInstance move it in and out of a
   * StringId object id.
   */
  @Id
  @Column(name = "success_metrics_report_data_id")
  private String id;

  @Column(name = "last_updated")
  private Date lastUpdated;

  /**
   * JSON text of the included application id set; getIncludedApplicationIds parses it again on
   * every call.
   */
  @Column(name = "included_application_ids_json")
  private String includedApplicationIdsJson;

  @Column(name = "month_count")
  private int monthCount;

  @Column(name = "active_application_count")
  private int activeApplicationCount;

  @Column(name = "chart_data_json")
  private String chartDataJson;

  // OpenJPA enhancement metadata; field indices follow the alphabetical order of pcFieldNames
  private static int pcInheritedFieldCount;

  /**
   * The position of each name is its field index, so id is index 2, which
   * pcCopyKeyFieldsFromObjectId hardcodes; reordering this array means updating every switch and
   * accessor offset.
   */
  private static String[] pcFieldNames = {"activeApplicationCount", "chartDataJson", "id",
      "includedApplicationIdsJson", "lastUpdated", "monthCount"};

  /**
   * Parallel to pcFieldNames entry by entry, so both arrays must keep the same length and order.
   */
  private static Class[] pcFieldTypes = {int.class, String.class, String.class, String.class, Date.class, int.class};

  private static byte[] pcFieldFlags = {26, 26, 26, 26, 26, 26};

  /**
   * Never assigned, so null is what gets registered as the persistent superclass.
   */
  private static Class pcPCSuperclass;

  /**
   * Null while the instance is unmanaged; every pc accessor and status method checks it before
   * delegating.
   */
  protected transient StateManager pcStateManager;

  /**
   * Read back through pcGetDetachedState by pcIsDetached when no state manager is attached.
   */
  private transient Object pcDetachedState;

  static {
    // Runs once when the class loads, handing PCRegistry the field metadata together with a blank
    // instance that can serve as a template for pcNewInstance.
    PCRegistry.register(SuccessMetricsReportData.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
        "SuccessMetricsReportData", new SuccessMetricsReportData());
  }

  @Override
  public String getId() {
    // Reads through pcGetid so that a managed instance reports the access to its state manager
    // first.
    return pcGetid(this);
  }

  @Override
  public void setId(final String id) {
    pcSetid(this, id);
  }

  public int getMonthCount() {
    return pcGetmonthCount(this);
  }

  public void setMonthCount(final int monthCount) {
    pcSetmonthCount(this, monthCount);
  }

  public int getActiveApplicationCount() {
    return pcGetactiveApplicationCount(this);
  }

  public void setActiveApplicationCount(final int activeApplicationCount) {
    pcSetactiveApplicationCount(this, activeApplicationCount);
  }

  public Date getLastUpdated() {
    return pcGetlastUpdated(this);
  }

  public void setLastUpdated(final Date lastUpdated) {
    pcSetlastUpdated(this, lastUpdated);
  }

  /**
   * Parses the stored JSON into a new Set on each call. Adding to or removing from the returned
   * set does not change the stored JSON until the set is passed back to setIncludedApplicationIds.
   */
  @SuppressWarnings("unchecked")
  public Set<String> getIncludedApplicationIds() {
    try {
      return JsonUtils.parse(pcGetincludedApplicationIdsJson(this), Set.class);
    }
    catch (IOException e) {
      // Wraps the checked parse failure so that callers of this getter need not declare
      // IOException.
      throw new UncheckedIOException(e);
    }
  }

  public void setIncludedApplicationIds(final Set<String> includedApplicationIds) {
    // Serialises the set to JSON and stores it through the managed setter, so the state manager
    // records the column as changed.
    pcSetincludedApplicationIdsJson(this, JsonUtils.format(includedApplicationIds));
  }

  public void setChartDataJson(final String chartDataJson) {
    pcSetchartDataJson(this, chartDataJson);
  }

  public String getChartDataJson() {
    return pcGetchartDataJson(this);
  }

  @Override
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /**
   * Resets every field to its Java default; pcNewInstance calls this only when clearFields is
   * true.
   */
  protected void pcClearFields() {
    activeApplicationCount = 0;
    chartDataJson = null;
    id = null;
    includedApplicationIdsJson = null;
    lastUpdated = null;
    monthCount = 0;
  }

  @Override
  public PersistenceCapable pcNewInstance(final StateManager stateManager, final Object objectId,
                                          final boolean clearFields)
  {
    // Creates a separate instance rather than returning this one, so the receiver acts only as a
    // factory.
    SuccessMetricsReportData data = new SuccessMetricsReportData();
    if (clearFields) {
      data.pcClearFields();
    }
    data.pcStateManager = stateManager;
    // Fills id from the object id after the manager is attached; objectId must be a StringId or
    // the cast fails.
    data.pcCopyKeyFieldsFromObjectId(objectId);
    return data;
  }

  @Override
  public PersistenceCapable pcNewInstance(final StateManager stateManager, final boolean clearFields) {
    SuccessMetricsReportData data = new SuccessMetricsReportData();
    if (clearFields) {
      data.pcClearFields();
    }
    data.pcStateManager = stateManager;
    return data;
  }

  protected static int pcGetManagedFieldCount() {
    return 6;
  }

  @Override
  public void pcReplaceField(final int fieldIndex) {
    // Converts the absolute index to this class's own range; with pcInheritedFieldCount at 0,
    // index 3 selects includedApplicationIdsJson.
    int relativeIndex = fieldIndex - pcInheritedFieldCount;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        // The state manager supplies the value, which is written straight into the field without
        // passing through the accessors.
        activeApplicationCount = pcStateManager.replaceIntField(this, fieldIndex);
        return;
      case 1:
        chartDataJson = (String) pcStateManager.replaceStringField(this, fieldIndex);
        return;
      case 2:
        id = (String) pcStateManager.replaceStringField(this, fieldIndex);
        return;
      case 3:
        includedApplicationIdsJson = (String) pcStateManager.replaceStringField(this, fieldIndex);
        return;
      case 4:
        lastUpdated = (Date) pcStateManager.replaceObjectField(this, fieldIndex);
        return;
      case 5:
        monthCount = pcStateManager.replaceIntField(this, fieldIndex);
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  @Override
  public void pcReplaceFields(final int[] fieldIndices) {
    // Replaces the fields in array order; an empty array does nothing.
    for (int i = 0; i < fieldIndices.length; i++) {
      pcReplaceField(fieldIndices[i]);
    }
  }

  @Override
  public void pcProvideField(final int fieldIndex) {
    // The reverse of pcReplaceField: it pushes each field's current value to the state manager
    // under the same index mapping.
    int relativeIndex = fieldIndex - pcInheritedFieldCount;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        pcStateManager.providedIntField(this, fieldIndex, activeApplicationCount);
        return;
      case 1:
        pcStateManager.providedStringField(this, fieldIndex, chartDataJson);
        return;
      case 2:
        pcStateManager.providedStringField(this, fieldIndex, id);
        return;
      case 3:
        pcStateManager.providedStringField(this, fieldIndex, includedApplicationIdsJson);
        return;
      case 4:
        pcStateManager.providedObjectField(this, fieldIndex, lastUpdated);
        return;
      case 5:
        pcStateManager.providedIntField(this, fieldIndex, monthCount);
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  @Override
  public void pcProvideFields(final int[] fieldIndices) {
    for (int i = 0; i < fieldIndices.length; i++) {
      pcProvideField(fieldIndices[i]);
    }
  }

  /**
   * Copies raw field values from another instance, bypassing the state manager, with the same
   * index mapping as pcReplaceField.
   */
  protected void pcCopyField(final SuccessMetricsReportData data, final int fieldIndex) {
    int relativeIndex = fieldIndex - pcInheritedFieldCount;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        activeApplicationCount = data.activeApplicationCount;
        return;
      case 1:
        chartDataJson = data.chartDataJson;
        return;
      case 2:
        id = data.id;
        return;
      case 3:
        includedApplicationIdsJson = data.includedApplicationIdsJson;
        return;
      case 4:
        lastUpdated = data.lastUpdated;
        return;
      case 5:
        monthCount = data.monthCount;
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  @Override
  public void pcCopyFields(final Object source, final int[] fieldIndices) {
    // Throws ClassCastException if source is not a SuccessMetricsReportData.
    SuccessMetricsReportData data = (SuccessMetricsReportData) source;
    // The manager-equality check runs first. An unmanaged source with a managed target therefore
    // raises IllegalArgumentException, and only when both are unmanaged does IllegalStateException
    // follow.
    if (data.pcStateManager != pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fieldIndices.length; i++) {
      pcCopyField(data, fieldIndices[i]);
    }
  }

  @Override
  public Object pcGetGenericContext() {
    if (pcStateManager == null) {
      return null;
    }
    return pcStateManager.getGenericContext();
  }

  @Override
  public Object pcFetchObjectId() {
    if (pcStateManager == null) {
      return null;
    }
    return pcStateManager.fetchObjectId();
  }

  @Override
  public boolean pcIsDeleted() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.isDeleted();
  }

  @Override
  public boolean pcIsDirty() {
    if (this.pcStateManager == null) {
      return false;
    }
    StateManager stateManager = this.pcStateManager;
    // Runs OpenJPA's dirty check on the manager before its dirty flag is read.
    RedefinitionHelper.dirtyCheck(stateManager);
    return stateManager.isDirty();
  }

  @Override
  public boolean pcIsNew() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.isNew();
  }

  @Override
  public boolean pcIsPersistent() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.isPersistent();
  }

  @Override
  public boolean pcIsTransactional() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    if (pcStateManager == null) {
      return false;
    }
    return pcStateManager.serializing();
  }

  @Override
  public void pcDirty(final String fieldName) {
    if (pcStateManager == null) {
      return;
    }
    pcStateManager.dirty(fieldName);
  }

  @Override
  public StateManager pcGetStateManager() {
    return pcStateManager;
  }

  @Override
  public Object pcGetVersion() {
    if (pcStateManager == null) {
      return null;
    }
    return pcStateManager.getVersion();
  }

  @Override
  public void pcReplaceStateManager(final StateManager stateManager) throws SecurityException {
    if (this.pcStateManager != null) {
      // When a manager is already attached, that manager decides what replaces it and its return
      // value is kept; only an unmanaged instance takes the argument directly.
      this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
      return;
    }
    this.pcStateManager = stateManager;
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(final FieldSupplier supplier, final Object objectId) {
    // Writing the key back into an object id is not supported here, and both overloads throw
    // InternalException.
    throw new InternalException();
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(final Object objectId) {
    throw new InternalException();
  }

  @Override
  public void pcCopyKeyFieldsFromObjectId(final FieldConsumer consumer, final Object objectId) {
    StringId stringId = (StringId) objectId;
    // Hands the key to the consumer under index 2 plus the inherited count, which is id's slot in
    // pcFieldNames.
    consumer.storeStringField(2 + pcInheritedFieldCount, stringId.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(final Object objectId) {
    // Assigns the field directly without notifying any state manager; pcNewInstance relies on this
    // to set the key.
    id = ((StringId) objectId).getId();
  }

  @Override
  public Object pcNewObjectIdInstance(final Object key) {
    // The key must be a String, otherwise the cast throws ClassCastException.
    return new StringId(SuccessMetricsReportData.class, (String) key);
  }

  @Override
  public Object pcNewObjectIdInstance() {
    // Builds the id from the raw field, without calling accessingField.
    return new StringId(SuccessMetricsReportData.class, id);
  }

  /**
   * For a managed instance, accessingField lets the manager load or track the field before the
   * value is returned; the field offset 0 must match pcFieldNames.
   */
  private static final int pcGetactiveApplicationCount(final SuccessMetricsReportData data) {
    if (data.pcStateManager == null) {
      return data.activeApplicationCount;
    }
    int fieldIndex = pcInheritedFieldCount + 0;
    data.pcStateManager.accessingField(fieldIndex);
    return data.activeApplicationCount;
  }

  private static final void pcSetactiveApplicationCount(final SuccessMetricsReportData data,
                                                        final int activeApplicationCount)
  {
    if (data.pcStateManager == null) {
      data.activeApplicationCount = activeApplicationCount;
      return;
    }
    // The manager receives both the old and the new value and performs the assignment itself,
    // which is why the field is not written here.
    data.pcStateManager.settingIntField(data, pcInheritedFieldCount + 0, data.activeApplicationCount,
        activeApplicationCount, 0);
  }

  private static final String pcGetchartDataJson(final SuccessMetricsReportData data) {
    if (data.pcStateManager == null) {
      return data.chartDataJson;
    }
    int fieldIndex = pcInheritedFieldCount + 1;
    data.pcStateManager.accessingField(fieldIndex);
    return data.chartDataJson;
  }

  private static final void pcSetchartDataJson(final SuccessMetricsReportData data, final String chartDataJson) {
    if (data.pcStateManager == null) {
      data.chartDataJson = chartDataJson;
      return;
    }
    // Offset 1 selects chartDataJson, matching its position in pcFieldNames and in the switch
    // statements.
    data.pcStateManager.settingStringField(data, pcInheritedFieldCount + 1, data.chartDataJson, chartDataJson, 0);
  }

  private static final String pcGetid(final SuccessMetricsReportData data) {
    if (data.pcStateManager == null) {
      return data.id;
    }
    int fieldIndex = pcInheritedFieldCount + 2;
    data.pcStateManager.accessingField(fieldIndex);
    return data.id;
  }

  private static final void pcSetid(final SuccessMetricsReportData data, final String id) {
    if (data.pcStateManager == null) {
      data.id = id;
      return;
    }
    // Changing the key field of a managed instance goes through the state manager like any other
    // field; offset 2 is id.
    data.pcStateManager.settingStringField(data, pcInheritedFieldCount + 2, data.id, id, 0);
  }

  private static final String pcGetincludedApplicationIdsJson(final SuccessMetricsReportData data) {
    if (data.pcStateManager == null) {
      return data.includedApplicationIdsJson;
    }
    int fieldIndex = pcInheritedFieldCount + 3;
    data.pcStateManager.accessingField(fieldIndex);
    return data.includedApplicationIdsJson;
  }

  private static final void pcSetincludedApplicationIdsJson(final SuccessMetricsReportData data,
                                                            final String includedApplicationIdsJson)
  {
    if (data.pcStateManager == null) {
      data.includedApplicationIdsJson = includedApplicationIdsJson;
      return;
    }
    // Offset 3 is includedApplicationIdsJson; setIncludedApplicationIds reaches the manager
    // through this path.
    data.pcStateManager.settingStringField(data, pcInheritedFieldCount + 3, data.includedApplicationIdsJson,
        includedApplicationIdsJson, 0);
  }

  private static final Date pcGetlastUpdated(final SuccessMetricsReportData data) {
    if (data.pcStateManager == null) {
      return data.lastUpdated;
    }
    int fieldIndex = pcInheritedFieldCount + 4;
    data.pcStateManager.accessingField(fieldIndex);
    return data.lastUpdated;
  }

  private static final void pcSetlastUpdated(final SuccessMetricsReportData data, final Date lastUpdated) {
    if (data.pcStateManager == null) {
      data.lastUpdated = lastUpdated;
      return;
    }
    // Dates go through the object-field variant because Date has no dedicated primitive or String
    // setter.
    data.pcStateManager.settingObjectField(data, pcInheritedFieldCount + 4, data.lastUpdated, lastUpdated, 0);
  }

  private static final int pcGetmonthCount(final SuccessMetricsReportData data) {
    if (data.pcStateManager == null) {
      return data.monthCount;
    }
    int fieldIndex = pcInheritedFieldCount + 5;
    data.pcStateManager.accessingField(fieldIndex);
    return data.monthCount;
  }

  private static final void pcSetmonthCount(final SuccessMetricsReportData data, final int monthCount) {
    if (data.pcStateManager == null) {
      data.monthCount = monthCount;
      return;
    }
    // Offset 5 is monthCount, the last entry in pcFieldNames.
    data.pcStateManager.settingIntField(data, pcInheritedFieldCount + 5, data.monthCount, monthCount, 0);
  }

  @Override
  public Boolean pcIsDetached() {
    // A state manager, when present, answers whether the instance is detached.
    if (pcStateManager != null) {
      if (pcStateManager.isDetached()) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    // Detached state counts only when it is set and is not the DESERIALIZED marker.
    if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    }
    // without a state manager or detached state the answer is unknown
    if (!pcisDetachedStateDefinitive()) {
      // Because pcisDetachedStateDefinitive returns false, an unmanaged instance without detached
      // state yields null here rather than FALSE.
      return null;
    }
    return Boolean.FALSE;
  }

  /**
   * Controls whether pcIsDetached may answer FALSE instead of null for an unmanaged instance.
   */
  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  @Override
  public Object pcGetDetachedState() {
    return pcDetachedState;
  }

  @Override
  public void pcSetDetachedState(final Object pcDetachedState) {
    this.pcDetachedState = pcDetachedState;
  }
}
