/*
 * Maps a row of the repository_migration table, holding a migration id, the id of the repository
 * it belongs to and a MigrationState, and implements OpenJPA's PersistenceCapable contract by
 * hand. The public getters and setters go through static pc accessors. These read or write the
 * fields directly while no StateManager is attached, and otherwise report each access or change to
 * that manager by field index. The manager in turn pulls and pushes values through pcProvideField
 * and pcReplaceField, using the same index order as the pcFieldNames table registered with
 * PCRegistry when the class loads. Identity is a StringId built from the id field.
 */
package com.telralix.insight.brain.model.repository;

import com.telralix.clm.dto.model.repository.migration.MigrationState;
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
@Table(name = "repository_migration")
public class RepositoryMigration implements HasStringId, PersistenceCapable
{
    /**
     * Primary key: pcNewObjectIdInstance wraps it in a StringId, and it is the only field that
     * pcCopyKeyFieldsFromObjectId restores.
     */
    @Id
    @Column(name = "repository_migration_id")
    private String id;

    @Column(name = "repository_id")
    private String repositoryId;

    /**
     * Handled as an object field at index 2, unlike the two String fields, so replacing it needs a
     * cast.
     */
    @Column(name = "state")
    private MigrationState state;

    @Override
    public String getId() {
        // Reads through pcGetid so that an attached manager is told of the access before the value
        // is returned.
        return pcGetid(this);
    }

    @Override
    public void setId(String id) {
        // When managed, the field is not assigned here; the manager receives both the old and the
        // new value.
        pcSetid(this, id);
    }

    public String getRepositoryId() {
        return pcGetrepositoryId(this);
    }

    public void setRepositoryId(String repositoryId) {
        pcSetrepositoryId(this, repositoryId);
    }

    public MigrationState getState() {
        return pcGetstate(this);
    }

    public void setState(MigrationState state) {
        pcSetstate(this, state);
    }

    // JPA Enhancements

    private static int pcInheritedFieldCount;

    /**
     * Names, types and flags are parallel arrays indexed by field number, and their order must
     * match the switch cases below. pcInheritedFieldCount is never assigned, so it stays 0 and
     * absolute field numbers equal these positions; for example, index 1 is repositoryId.
     */
    private static String[] pcFieldNames = {
        "id",
        "repositoryId",
        "state"
    };
    private static Class[] pcFieldTypes = {
        String.class, // id
        String.class, // repositoryId
        MigrationState.class // state
    };
    private static byte[] pcFieldFlags = {
        26, // id
        26, // repositoryId
        26 // state
    };
    /**
     * There is no persistent superclass, so no fields are inherited.
     */
    private static Class pcPCSuperclass = null;

    static {
        Class<?> parent = RepositoryMigration.class;
        // Runs once at class load, so the field metadata and a blank instance with no StateManager
        // are registered before any entity is handled.
        PCRegistry.register(
            parent,
            pcFieldNames,
            pcFieldTypes,
            pcFieldFlags,
            pcPCSuperclass,
            "RepositoryMigration",
            new RepositoryMigration());
    }

    /**
     * Null while the object is unmanaged. Every pc method checks it and falls back to plain field
     * access or a default answer.
     */
    protected transient StateManager pcStateManager;

    @Override
    public int pcGetEnhancementContractVersion() {
        return 117245485;
    }

    /**
     * Called only from the pcNewInstance factories when clear is true.
     */
    protected void pcClearFields() {
        id = null;
        repositoryId = null;
        state = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        // Builds a fresh object rather than copying this one, then seeds id from the object id.
        // For example, a StringId holding "m1" sets id to "m1" without notifying sm.
        RepositoryMigration result = new RepositoryMigration();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        // Same as the overload above, but leaves id unset.
        RepositoryMigration result = new RepositoryMigration();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    @Override
    public void pcReplaceField(int i) {
        // Converts an absolute index into this class's range. With a count of 0, i = 2 gives
        // relative 2, and the manager supplies state; a negative value or one above 2 throws.
        int relative = i - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.id = pcStateManager.replaceStringField(this, i);
            break;
        case 1:
            this.repositoryId = pcStateManager.replaceStringField(this, i);
            break;
        case 2:
            // replaceObjectField returns Object, so a value that is not a MigrationState fails
            // here with ClassCastException.
            this.state = (MigrationState)pcStateManager.replaceObjectField(this, i);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fields) {
        // Fields are replaced in array order, so an invalid index part way through leaves the
        // earlier fields already replaced.
        for (int field : fields) {
            pcReplaceField(field);
        }
    }

    @Override
    public void pcProvideField(int i) {
        // The reverse of pcReplaceField: it hands the current value at each index to the manager
        // instead of taking one from it.
        int relative = i - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            pcStateManager.providedStringField(this, i, this.id);
            break;
        case 1:
            pcStateManager.providedStringField(this, i, this.repositoryId);
            break;
        case 2:
            pcStateManager.providedObjectField(this, i, this.state);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fields) {
        for (int field : fields) {
            pcProvideField(field);
        }
    }

    protected void pcCopyField(RepositoryMigration that, int i) {
        // The compound assignment rebinds i to the relative index used by the switch.
        if ((i -= pcInheritedFieldCount) < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
        case 0:
            this.id = that.id;
            break;
        case 1:
            this.repositoryId = that.repositoryId;
            break;
        case 2:
            this.state = that.state;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object fromObject, int[] fields) {
        // Both objects must share one manager. This is checked before the null check, so two
        // unmanaged objects pass it and then fail with IllegalStateException.
        if (((RepositoryMigration)fromObject).pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int field : fields) {
            // Copies raw field values directly, without routing them through the manager's setting
            // methods.
            pcCopyField((RepositoryMigration)fromObject, field);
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
        if (pcStateManager == null) {
            return false;
        }
        StateManager tmp = pcStateManager;
        // RedefinitionHelper.dirtyCheck is given the manager before isDirty is read, so any check
        // it makes is reflected in the answer.
        RedefinitionHelper.dirtyCheck(tmp);
        return tmp.isDirty();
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
    public void pcDirty(String fieldName) {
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
    public void pcReplaceStateManager(StateManager sm)
        throws SecurityException {
        if (this.pcStateManager != null) {
            // An existing manager decides what replaces it; only an unmanaged object takes sm
            // directly.
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        } else {
            this.pcStateManager = sm;
        }
    }

    /**
     * Both overloads that copy key fields into an object id throw InternalException instead of
     * writing to oid.
     */
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        // Expects a StringId, so any other id type throws ClassCastException. The key is stored
        // into the consumer at the id field's index.
        StringId o = (StringId)oid;
        fc.storeStringField(
            0 + pcInheritedFieldCount, o.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        StringId o = (StringId)oid;
        id = o.getId();
    }

    @Override
    public Object pcNewObjectIdInstance(Object oid) {
        // Wraps a raw key, so oid must be a String.
        return new StringId(RepositoryMigration.class, (String)oid);
    }

    @Override
    public Object pcNewObjectIdInstance() {
        // Built from the current id, which is null on an object whose key has not been set.
        return new StringId(RepositoryMigration.class, this.id);
    }

    private static final String pcGetid(RepositoryMigration that) {
        if (that.pcStateManager == null) {
            return that.id;
        }
        // Notifies the manager of index 0 and then reads the field directly, so any value the
        // manager loads during accessingField is what gets returned.
        int i = 0 + pcInheritedFieldCount;
        that.pcStateManager.accessingField(i);
        return that.id;
    }

    private static final void pcSetid(RepositoryMigration that, String val) {
        if (that.pcStateManager == null) {
            that.id = val;
            return;
        }
        // Passes both the current and the new value, and leaves assignment to the manager.
        that.pcStateManager.settingStringField(that, 0 + pcInheritedFieldCount,
            that.id, val, 0);
    }

    private static final String pcGetrepositoryId(RepositoryMigration that) {
        if (that.pcStateManager == null) {
            return that.repositoryId;
        }
        int i = 1 + pcInheritedFieldCount;
        that.pcStateManager.accessingField(i);
        return that.repositoryId;
    }

    private static final void pcSetrepositoryId(RepositoryMigration that, String val) {
        if (that.pcStateManager == null) {
            that.repositoryId = val;
            return;
        }
        // Same pattern as pcSetid, at index 1.
        that.pcStateManager.settingStringField(that, 1 + pcInheritedFieldCount,
            that.repositoryId, val, 0);
    }

    private static final MigrationState pcGetstate(RepositoryMigration that) {
        if (that.pcStateManager == null) {
            return that.state;
        }
        int i = 2 + pcInheritedFieldCount;
        that.pcStateManager.accessingField(i);
        return that.state;
    }

    private static final void pcSetstate(RepositoryMigration that, MigrationState val) {
        if (that.pcStateManager == null) {
            that.state = val;
            return;
        }
        // Uses the object variant because state is not a String field.
        that.pcStateManager.settingObjectField(that, 2 + pcInheritedFieldCount,
            that.state, val, 0);
    }

    @Override
    public Boolean pcIsDetached() {
        // A managed object defers to its manager. An unmanaged one counts as detached only when it
        // holds detached state other than the DESERIALIZED marker.
        if (pcStateManager != null) {
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        // Because pcisDetachedStateDefinitive returns false, an unmanaged object with no detached
        // state yields null (unknown) rather than FALSE, so the final return is not reached.
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    /**
     * Transient, so it is not written by Java serialization. The runtime sets it through
     * pcSetDetachedState.
     */
    private transient Object pcDetachedState;

    @Override
    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    @Override
    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    // JPA Enhancements End
}
