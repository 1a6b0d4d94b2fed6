/*
 * Holds one firewall metric reading, for a date and a metric name, as a JPA entity stored in
 * firewall_metrics, and implements OpenJPA's PersistenceCapable contract in the class itself.
 * Public accessors route every read and write through private static pc helpers. These helpers
 * touch the field directly while no StateManager is attached, and otherwise go through the
 * attached manager. The manager pulls and pushes field values by index through pcReplaceField and
 * pcProvideField, using the index order fixed in the static block. Identity is a String id wrapped
 * in StringId, and detached state sits in a transient slot.
 */
package com.telralix.insight.brain.model.successmetrics;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;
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
@Table(name = "firewall_metrics")
public class FirewallMetrics implements HasStringId, PersistenceCapable {

    /**
     * Neither constructor sets the id, so it stays null until setId or the state manager supplies
     * one; it is also the key that pcNewObjectIdInstance wraps in a StringId.
     */
    @Id
    @Column(name = "firewall_metrics_id")
    private String id;

    @Column(name = "metrics_date", columnDefinition = "DATE")
    private LocalDate metricsDate;

    @Column(name = "metrics_name")
    @Enumerated(EnumType.STRING)
    private FirewallMetricsName metricsName;

    /**
     * A primitive int, so an unset value reads as 0, and pcClearFields resets it to 0 rather than
     * null.
     */
    @Column(name = "metrics_value")
    private int metricsValue;

    @Column(name = "metrics_last_updated_at")
    private Date metricsLastUpdatedAt;

    /**
     * Never assigned here, so it stays 0 and every absolute field index equals its relative index,
     * from 0 to 4.
     */
    private static int pcInheritedFieldCount;
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    /**
     * Null while the entity is unmanaged; every pc helper checks it and falls back to plain field
     * access when it is null.
     */
    protected transient StateManager pcStateManager;
    /**
     * pcIsDetached compares this slot with null and with PersistenceCapable.DESERIALIZED.
     */
    private transient Object pcDetachedState;

    public FirewallMetrics() {
        //NOOP
    }

    /**
     * Stamps metricsLastUpdatedAt with the current time and leaves id null; the fields are written
     * directly because no state manager can be attached yet.
     */
    public FirewallMetrics(LocalDate metricsDate, FirewallMetricsName metricsName, int metricsValue) {
        this.metricsDate = metricsDate;
        this.metricsName = metricsName;
        this.metricsValue = metricsValue;
        this.metricsLastUpdatedAt = new Date();
    }

    public LocalDate getMetricsDate() {
        return pcGetmetricsDate(this);
    }

    public void setMetricsDate(LocalDate metricsDate) {
        pcSetmetricsDate(this, metricsDate);
    }

    public FirewallMetricsName getMetricsName() {
        return pcGetmetricsName(this);
    }

    public void setMetricsName(FirewallMetricsName metricsName) {
        pcSetmetricsName(this, metricsName);
    }

    public int getMetricsValue() {
        return pcGetmetricsValue(this);
    }

    public void setMetricsValue(int metricsValue) {
        pcSetmetricsValue(this, metricsValue);
    }

    /**
     * Reads and then writes through the pc helpers, so a managed instance reports an access
     * followed by a set; the sum wraps like any Java int addition, and metricsLastUpdatedAt is not
     * touched here or by any setter.
     */
    public void incrementMetricsValue(int value) {
        pcSetmetricsValue(this, pcGetmetricsValue(this) + value);
    }

    public Date getMetricsLastUpdatedAt() {
        return pcGetmetricsLastUpdatedAt(this);
    }

    public void setMetricsLastUpdatedAt(Date metricsLastUpdatedAt) {
        pcSetmetricsLastUpdatedAt(this, metricsLastUpdatedAt);
    }

    @Override
    public String getId() {
        return pcGetid(this);
    }

    @Override
    public void setId(String id) {
        pcSetid(this, id);
    }

    public int pcGetEnhancementContractVersion() {
        return 117245485;
    }

    /**
     * Resets all five managed fields to Java defaults; pcNewInstance calls it when clearFields is
     * true.
     */
    protected void pcClearFields() {
        this.id = null;
        this.metricsDate = null;
        this.metricsLastUpdatedAt = null;
        this.metricsName = null;
        this.metricsValue = 0;
    }

    /**
     * Must match the length of the arrays built in the static block and the number of cases in
     * each switch below.
     */
    protected static int pcGetManagedFieldCount() {
        return 5;
    }

    static {
        // Names are in alphabetical order, not declaration order, and the position is the relative
        // index used by every switch below; for example, index 2 is metricsLastUpdatedAt, not
        // metricsName.
        pcFieldNames = new String[]{"id", "metricsDate", "metricsLastUpdatedAt", "metricsName", "metricsValue"};
        pcFieldTypes = new Class[]{String.class, LocalDate.class, Date.class, FirewallMetricsName.class, int.class};
        // Every field gets the same flag byte; the three arrays must stay parallel, with one entry
        // per name.
        pcFieldFlags = new byte[]{26, 26, 26, 26, 26};
        pcPCSuperclass = null;
        // Registration must come after the arrays are filled, since it receives them, and a fresh
        // instance of the class is passed along with the metadata.
        PCRegistry.register(FirewallMetrics.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "FirewallMetrics", new FirewallMetrics());
    }

    /**
     * Builds a new instance bound to the given manager and loads the key from objectId, which must
     * be a StringId or the cast in pcCopyKeyFieldsFromObjectId throws.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        FirewallMetrics metrics = new FirewallMetrics();
        if (clearFields) {
            metrics.pcClearFields();
        }

        metrics.pcStateManager = stateManager;
        metrics.pcCopyKeyFieldsFromObjectId(objectId);
        return metrics;
    }

    /**
     * Works like the other overload but leaves id as constructed, since no object id is given.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        FirewallMetrics metrics = new FirewallMetrics();
        if (clearFields) {
            metrics.pcClearFields();
        }

        metrics.pcStateManager = stateManager;
        return metrics;
    }

    /**
     * Pulls one value from the state manager into the field at fieldIndex; for example, fieldIndex
     * 4 gives relative index 4, so metricsValue comes from replaceIntField. A negative index or
     * one above 4 throws IllegalArgumentException.
     */
    public void pcReplaceField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (relativeIndex) {
                case 0:
                    this.id = this.pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                case 1:
                    this.metricsDate = (LocalDate)this.pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                case 2:
                    this.metricsLastUpdatedAt = (Date)this.pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                case 3:
                    this.metricsName = (FirewallMetricsName)this.pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                case 4:
                    this.metricsValue = this.pcStateManager.replaceIntField(this, fieldIndex);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Applies pcReplaceField in array order; an invalid index throws partway through, leaving the
     * earlier fields already replaced.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        for(int i = 0; i < fieldIndices.length; ++i) {
            this.pcReplaceField(fieldIndices[i]);
        }

    }

    /**
     * Does the reverse of pcReplaceField, pushing the current value to the manager through the
     * matching typed provided call, with the same index mapping and the same exception on a bad
     * index.
     */
    public void pcProvideField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (relativeIndex) {
                case 0:
                    this.pcStateManager.providedStringField(this, fieldIndex, this.id);
                    return;
                case 1:
                    this.pcStateManager.providedObjectField(this, fieldIndex, this.metricsDate);
                    return;
                case 2:
                    this.pcStateManager.providedObjectField(this, fieldIndex, this.metricsLastUpdatedAt);
                    return;
                case 3:
                    this.pcStateManager.providedObjectField(this, fieldIndex, this.metricsName);
                    return;
                case 4:
                    this.pcStateManager.providedIntField(this, fieldIndex, this.metricsValue);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcProvideFields(int[] fieldIndices) {
        for(int i = 0; i < fieldIndices.length; ++i) {
            this.pcProvideField(fieldIndices[i]);
        }

    }

    /**
     * Copies one field straight from source without notifying any manager; pcCopyFields calls it
     * only after checking that both objects share a manager.
     */
    protected void pcCopyField(FirewallMetrics source, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (relativeIndex) {
                case 0:
                    this.id = source.id;
                    return;
                case 1:
                    this.metricsDate = source.metricsDate;
                    return;
                case 2:
                    this.metricsLastUpdatedAt = source.metricsLastUpdatedAt;
                    return;
                case 3:
                    this.metricsName = source.metricsName;
                    return;
                case 4:
                    this.metricsValue = source.metricsValue;
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * The cast throws ClassCastException for any other type. Both objects must share the same
     * non-null manager; if both managers are null, the first check passes and the second throws
     * IllegalStateException.
     */
    public void pcCopyFields(Object other, int[] fieldIndices) {
        FirewallMetrics source = (FirewallMetrics)other;
        if (source.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        } else if (this.pcStateManager == null) {
            throw new IllegalStateException();
        } else {
            for(int i = 0; i < fieldIndices.length; ++i) {
                this.pcCopyField(source, fieldIndices[i]);
            }

        }
    }

    /**
     * Like the status queries after it, returns null or false when no manager is attached and
     * otherwise asks the manager.
     */
    public Object pcGetGenericContext() {
        return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
    }

    /**
     * Runs RedefinitionHelper.dirtyCheck on the manager before reading isDirty, so the answer
     * includes that check; an unmanaged instance always reports false.
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        } else {
            StateManager stateManager = this.pcStateManager;
            RedefinitionHelper.dirtyCheck(stateManager);
            return stateManager.isDirty();
        }
    }

    public boolean pcIsNew() {
        return this.pcStateManager == null ? false : this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        return this.pcStateManager == null ? false : this.pcStateManager.serializing();
    }

    /**
     * Does nothing on an unmanaged instance, so a field marked dirty before attachment is not
     * recorded.
     */
    public void pcDirty(String fieldName) {
        if (this.pcStateManager != null) {
            this.pcStateManager.dirty(fieldName);
        }

    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
    }

    /**
     * An attached manager chooses its own replacement; the argument is stored directly only when
     * no manager is attached.
     */
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
        } else {
            this.pcStateManager = stateManager;
        }

    }

    /**
     * Both overloads throw InternalException whatever the arguments, so key values move only from
     * an object id into this class.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object objectId) {
        throw new InternalException();
    }

    /**
     * Hands the id to the consumer at field index 0 instead of writing this.id; the cast requires
     * a StringId.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
        StringId stringId = (StringId)objectId;
        consumer.storeStringField(0 + pcInheritedFieldCount, stringId.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
        StringId stringId = (StringId)objectId;
        this.id = stringId.getId();
    }

    /**
     * The key must be a String; the no-argument form below wraps the current id field instead.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(FirewallMetrics.class, (String)key);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId(FirewallMetrics.class, this.id);
    }

    /**
     * An unmanaged read returns the field directly; a managed read first reports field index 0 to
     * the manager through accessingField and then returns the field.
     */
    private static final String pcGetid(FirewallMetrics metrics) {
        if (metrics.pcStateManager == null) {
            return metrics.id;
        } else {
            int fieldIndex = pcInheritedFieldCount + 0;
            metrics.pcStateManager.accessingField(fieldIndex);
            return metrics.id;
        }
    }

    /**
     * When managed, this method does not write the field; it gives the manager the index, the old
     * value and the new value, so the write goes through the manager.
     */
    private static final void pcSetid(FirewallMetrics metrics, String id) {
        if (metrics.pcStateManager == null) {
            metrics.id = id;
        } else {
            metrics.pcStateManager.settingStringField(metrics, pcInheritedFieldCount + 0, metrics.id, id, 0);
        }
    }

    private static final LocalDate pcGetmetricsDate(FirewallMetrics metrics) {
        if (metrics.pcStateManager == null) {
            return metrics.metricsDate;
        } else {
            int fieldIndex = pcInheritedFieldCount + 1;
            metrics.pcStateManager.accessingField(fieldIndex);
            return metrics.metricsDate;
        }
    }

    private static final void pcSetmetricsDate(FirewallMetrics metrics, LocalDate metricsDate) {
        if (metrics.pcStateManager == null) {
            metrics.metricsDate = metricsDate;
        } else {
            metrics.pcStateManager.settingObjectField(metrics, pcInheritedFieldCount + 1, metrics.metricsDate, metricsDate, 0);
        }
    }

    private static final Date pcGetmetricsLastUpdatedAt(FirewallMetrics metrics) {
        if (metrics.pcStateManager == null) {
            return metrics.metricsLastUpdatedAt;
        } else {
            int fieldIndex = pcInheritedFieldCount + 2;
            metrics.pcStateManager.accessingField(fieldIndex);
            return metrics.metricsLastUpdatedAt;
        }
    }

    private static final void pcSetmetricsLastUpdatedAt(FirewallMetrics metrics, Date metricsLastUpdatedAt) {
        if (metrics.pcStateManager == null) {
            metrics.metricsLastUpdatedAt = metricsLastUpdatedAt;
        } else {
            metrics.pcStateManager.settingObjectField(metrics, pcInheritedFieldCount + 2, metrics.metricsLastUpdatedAt, metricsLastUpdatedAt, 0);
        }
    }

    private static final FirewallMetricsName pcGetmetricsName(FirewallMetrics metrics) {
        if (metrics.pcStateManager == null) {
            return metrics.metricsName;
        } else {
            int fieldIndex = pcInheritedFieldCount + 3;
            metrics.pcStateManager.accessingField(fieldIndex);
            return metrics.metricsName;
        }
    }

    private static final void pcSetmetricsName(FirewallMetrics metrics, FirewallMetricsName metricsName) {
        if (metrics.pcStateManager == null) {
            metrics.metricsName = metricsName;
        } else {
            metrics.pcStateManager.settingObjectField(metrics, pcInheritedFieldCount + 3, metrics.metricsName, metricsName, 0);
        }
    }

    /**
     * Follows the id getter's pattern with index 4 and returns a primitive int.
     */
    private static final int pcGetmetricsValue(FirewallMetrics metrics) {
        if (metrics.pcStateManager == null) {
            return metrics.metricsValue;
        } else {
            int fieldIndex = pcInheritedFieldCount + 4;
            metrics.pcStateManager.accessingField(fieldIndex);
            return metrics.metricsValue;
        }
    }

    /**
     * Uses settingIntField so the old and new ints pass without boxing.
     */
    private static final void pcSetmetricsValue(FirewallMetrics metrics, int metricsValue) {
        if (metrics.pcStateManager == null) {
            metrics.metricsValue = metricsValue;
        } else {
            metrics.pcStateManager.settingIntField(metrics, pcInheritedFieldCount + 4, metrics.metricsValue, metricsValue, 0);
        }
    }

    /**
     * With a manager attached, its isDetached answer is returned. Without one, a null or
     * DESERIALIZED detached state yields null, because pcisDetachedStateDefinitive returns false,
     * and any other state yields TRUE, so callers must handle a null Boolean.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        } else if (this.pcGetDetachedState() == null || this.pcGetDetachedState() == DESERIALIZED) {
            return !pcisDetachedStateDefinitive() ? null : Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Returning false makes pcIsDetached answer null rather than FALSE when no detached state is
     * known.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    /**
     * Stores the object as given; pcIsDetached reads it only when no manager is attached.
     */
    public void pcSetDetachedState(Object detachedState) {
        this.pcDetachedState = detachedState;
    }
}
