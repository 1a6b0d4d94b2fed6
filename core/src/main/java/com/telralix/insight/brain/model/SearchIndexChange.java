/*
 * Maps the search_index_change table, with one row per recorded change: a ChangeType, a string
 * payload in changeData, and a string primary key in id. The class is a root PersistenceCapable
 * type with no persistent superclass, so it declares its own pcStateManager and pcDetachedState,
 * and its field indexes start at 0. Those indexes follow the order of pcFieldNames, with
 * changeData at 0, changeType at 1 and id at 2, and every switch, getter and setter below must
 * keep that mapping. Public accessors go through static pcGet/pcSet helpers that use the raw field
 * when unmanaged and otherwise notify the state manager. Object identity is a StringId built from
 * id.
 */
package com.telralix.insight.brain.model;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.apache.openjpa.enhance.PersistenceCapable;

@Entity
@Table(name = "search_index_change")
public class SearchIndexChange
    implements HasStringId, PersistenceCapable
{

    /**
     * The primary key, field index 2; pcNewObjectIdInstance and pcCopyKeyFieldsFromObjectId
     * convert it to and from StringId.
     */
    @Id
    @Column(name = "search_index_change_id")
    private String id;

    /**
     * Stored by constant name, so renaming a ChangeType constant breaks reading existing rows,
     * while reordering the constants does not.
     */
    @Column(name = "change_type")
    @Enumerated(EnumType.STRING)
    private ChangeType changeType;

    @Column(name = "change_data")
    private String changeData;

    public SearchIndexChange() {
        super();
    }

    /**
     * Leaves id null. On a fresh instance no state manager is attached yet, so both setters assign
     * their fields directly.
     */
    public SearchIndexChange(
        final ChangeType type,
        final String data)
    {
        this.setChangeType(type);
        this.setChangeData(data);
    }

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    public ChangeType getChangeType() {
        return pcGetchangeType(this);
    }

    public void setChangeType(ChangeType changeType) {
        pcSetchangeType(this, changeType);
    }

    public String getChangeData() {
        return pcGetchangeData(this);
    }

    public void setChangeData(String data) {
        pcSetchangeData(this, data);
    }

    /**
     * Formats the change as type and payload, for example LABEL with data "abc" gives "LABEL/abc";
     * a null part prints as "null". It goes through the getters, so on a managed instance it
     * reports both reads.
     */
    public String toString() {
        return getChangeType() + "/" + getChangeData();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // OpenJPA Generated Code
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // SearchIndexChange is a root persistence capable class.

    private static int pcInheritedFieldCount = 0;
    /**
     * The position of each name here is its field index, and the case numbers in every switch
     * below depend on this order.
     */
    private static String[] pcFieldNames =
        new String[] { "changeData", "changeType", "id" };
    private static Class[] pcFieldTypes =
        new Class[] { java.lang.String.class,
            com.telralix.insight.brain.model.SearchIndexChange.ChangeType.class,
            java.lang.String.class, };
    /**
     * Holds one flag byte per field, matching the order of pcFieldNames.
     */
    private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, };
    /**
     * A null persistent superclass marks this as the root of its hierarchy.
     */
    private static Class pcPCSuperclass = null;

    static {
        org.apache.openjpa.enhance.PCRegistry.register(
            SearchIndexChange.class, pcFieldNames, pcFieldTypes, pcFieldFlags,
            pcPCSuperclass, "SearchIndexChange", new SearchIndexChange());
    }

    /**
     * Stays null while the instance is unmanaged; every state query below checks for null first
     * and falls back to a fixed default.
     */
    protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
    private transient Object pcDetachedState;

    public int pcGetEnhancementContractVersion() {
        return 117245485;
    }

    protected void pcClearFields() {
        this.changeData = null;
        this.changeType = null;
        this.id = null;
    }

    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
        org.apache.openjpa.enhance.StateManager sm, boolean clear) {
        SearchIndexChange result = new SearchIndexChange();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
        org.apache.openjpa.enhance.StateManager sm, Object oid, boolean clear) {
        SearchIndexChange result = new SearchIndexChange();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Returns the plain field count with no parent to add, since pcInheritedFieldCount is 0.
     */
    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    /**
     * A negative offset throws instead of delegating upward, because no persistent superclass
     * exists to receive it.
     */
    public void pcReplaceField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
        case 0:
            this.changeData = (String) pcStateManager.replaceStringField(this,
                index);
            break;
        case 1:
            // The enum field is passed through the generic object-field call, while both strings
            // use the string-specific one.
            this.changeType = (com.telralix.insight.brain.model.SearchIndexChange.ChangeType) pcStateManager
                .replaceObjectField(this, index);
            break;
        case 2:
            this.id = (String) pcStateManager.replaceStringField(this, index);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices) {
        int length = indices.length;
        for (int i = 0; i < length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    public void pcProvideField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
        case 0:
            pcStateManager.providedStringField(this, index, this.changeData);
            break;
        case 1:
            pcStateManager.providedObjectField(this, index, this.changeType);
            break;
        case 2:
            pcStateManager.providedStringField(this, index, this.id);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        int length = indices.length;
        for (int i = 0; i < length; i++) {
            pcProvideField(indices[i]);
        }
    }

    protected void pcCopyField(SearchIndexChange other, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
        case 0:
            this.changeData = other.changeData;
            break;
        case 1:
            this.changeType = other.changeType;
            break;
        case 2:
            this.id = other.id;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Copies only the listed indexes, and only between instances sharing the same non-null state
     * manager; an object of another type fails the cast.
     */
    public void pcCopyFields(Object other, int[] indices) {
        SearchIndexChange temp = (SearchIndexChange) other;
        if (temp.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();

        int length = indices.length;
        for (int i = 0; i < length; i++) {
            pcCopyField(temp, indices[i]);
        }
    }

    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getGenericContext();
        }
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.fetchObjectId();
        }
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isDeleted();
        }
    }

    /**
     * Runs RedefinitionHelper.dirtyCheck on the state manager before asking isDirty.
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        } else {
            org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
            org.apache.openjpa.enhance.RedefinitionHelper.dirtyCheck(sm);
            return sm.isDirty();
        }
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isNew();
        }
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isPersistent();
        }
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.serializing();
        }
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        } else {
            pcStateManager.dirty(fieldName);
        }
    }

    public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getVersion();
        }
    }

    /**
     * When a manager is already attached, it chooses the successor through replaceStateManager;
     * otherwise the new one is installed directly.
     */
    public void pcReplaceStateManager(org.apache.openjpa.enhance.StateManager sm)
        throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager
                .replaceStateManager(sm);
        } else {
            this.pcStateManager = sm;
        }
    }

    public void pcCopyKeyFieldsToObjectId(
        org.apache.openjpa.enhance.FieldSupplier fs, Object obj) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * Casts the id to StringId, so any other id type throws ClassCastException, and hands its
     * value to the consumer at id's index 2.
     */
    public void pcCopyKeyFieldsFromObjectId(
        org.apache.openjpa.enhance.FieldConsumer fc, Object obj) {
        org.apache.openjpa.util.StringId oid =
            (org.apache.openjpa.util.StringId) obj;
        fc.storeStringField(2 + pcInheritedFieldCount, oid.getId());
    }

    /**
     * Writes id directly without telling the state manager; pcNewInstance relies on this to seed
     * the key of a freshly created instance.
     */
    public void pcCopyKeyFieldsFromObjectId(Object obj) {
        org.apache.openjpa.util.StringId oid =
            (org.apache.openjpa.util.StringId) obj;
        this.id = oid.getId();
    }

    /**
     * Builds an identity for the given string key, so a non-String argument fails the cast.
     */
    public Object pcNewObjectIdInstance(Object obj) {
        return new org.apache.openjpa.util.StringId(SearchIndexChange.class,
            (String) obj);
    }

    /**
     * Reads the raw id field without reporting the access.
     */
    public Object pcNewObjectIdInstance() {
        return new org.apache.openjpa.util.StringId(SearchIndexChange.class,
            this.id);
    }

    /**
     * Each getter reports its field index to the state manager, if one is attached, before
     * returning the field; each setter either assigns directly or passes old and new values to the
     * state manager.
     */
    private static final String pcGetchangeData(SearchIndexChange instance) {
        if (instance.pcStateManager == null) {
            return instance.changeData;
        }
        instance.pcStateManager.accessingField(0 + pcInheritedFieldCount);
        return instance.changeData;
    }

    private static final void pcSetchangeData(SearchIndexChange instance,
        String changeData) {
        if (instance.pcStateManager == null) {
            instance.changeData = changeData;
            return;
        }
        instance.pcStateManager.settingStringField(instance,
            0 + pcInheritedFieldCount, instance.changeData, changeData, 0);
    }

    private static final ChangeType pcGetchangeType(SearchIndexChange instance) {
        if (instance.pcStateManager == null) {
            return instance.changeType;
        }
        instance.pcStateManager.accessingField(1 + pcInheritedFieldCount);
        return instance.changeType;
    }

    private static final void pcSetchangeType(SearchIndexChange instance,
        ChangeType changeType) {
        if (instance.pcStateManager == null) {
            instance.changeType = changeType;
            return;
        }
        instance.pcStateManager.settingObjectField(instance,
            1 + pcInheritedFieldCount, instance.changeType, changeType, 0);
    }

    private static final String pcGetid(SearchIndexChange instance) {
        if (instance.pcStateManager == null) {
            return instance.id;
        }
        instance.pcStateManager.accessingField(2 + pcInheritedFieldCount);
        return instance.id;
    }

    private static final void pcSetid(SearchIndexChange instance, String id) {
        if (instance.pcStateManager == null) {
            instance.id = id;
            return;
        }
        instance.pcStateManager.settingStringField(instance,
            2 + pcInheritedFieldCount, instance.id, id, 0);
    }

    /**
     * Gives a three-way answer. An attached state manager decides. Otherwise any detached state
     * other than DESERIALIZED means TRUE. Otherwise the result is null, because
     * pcisDetachedStateDefinitive returns false and the final FALSE is therefore not reached.
     */
    public java.lang.Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            if (this.pcStateManager.isDetached()) {
                return java.lang.Boolean.TRUE;
            } else {
                return java.lang.Boolean.FALSE;
            }
        }
        if (pcGetDetachedState() != null
            && pcGetDetachedState() != org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED) {
            return java.lang.Boolean.TRUE;
        }
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        return java.lang.Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        this.pcDetachedState = state;
    }

    /**
     * The kinds of change a row can record, persisted by constant name through the changeType
     * column.
     */
    public enum ChangeType {
        APPLICATION,
        ORGANIZATION,
        POLICY,
        LAST_POLICY_EVALUATION,
        APPLICATION_CATEGORY,
        LABEL,
        SBOM
    }

}
