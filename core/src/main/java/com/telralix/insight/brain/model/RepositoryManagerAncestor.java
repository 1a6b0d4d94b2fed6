/*
 * Maps the repository_manager_ancestor table as an entity that extends AncestorView with one more
 * persistent column, repository_manager_id, and implements the OpenJPA PersistenceCapable contract
 * in code. Reads and writes of id go through the static pcGetid and pcSetid helpers, which use the
 * raw field when no state manager is attached and otherwise route through the pcStateManager that
 * this class inherits from AncestorView. Field numbers are absolute across the hierarchy: id sits
 * just after the superclass's managed fields. Each index-based method subtracts
 * pcInheritedFieldCount and hands negative offsets up to AncestorView. The static block registers
 * this layout with PCRegistry when the class loads.
 */
package com.telralix.insight.brain.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import org.apache.openjpa.enhance.PersistenceCapable;

@Entity
@Table(name = "repository_manager_ancestor")
public class RepositoryManagerAncestor
    extends AncestorView
    implements PersistenceCapable
{
    /**
     * The only persistent field this class adds; it is handled at absolute field index
     * pcInheritedFieldCount + 0.
     */
    @Column(name = "repository_manager_id")
    private String id;

    public RepositoryManagerAncestor() {
        super();
    }

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    /**
     * Computed at class initialisation from the superclass, so if AncestorView manages 2 fields,
     * id becomes field 2 and index 1 still belongs to the parent.
     */
    private static int pcInheritedFieldCount = AncestorView.pcGetManagedFieldCount();
    /**
     * The names, types and flags arrays run in parallel, with one entry per field this class
     * declares, in field-index order.
     */
    private static String[] pcFieldNames = { "id" };
    private static Class[] pcFieldTypes = { java.lang.String.class, };
    private static byte[] pcFieldFlags = { 26, };
    private static Class pcPCSuperclass = AncestorView.class;

    static {
        // Registration runs once per class load and builds a throwaway instance with the no-arg
        // constructor to serve as the registry's template.
        org.apache.openjpa.enhance.PCRegistry.register(RepositoryManagerAncestor.class,
            pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
            "RepositoryManagerAncestor", new RepositoryManagerAncestor());
    }

    public int pcGetEnhancementContractVersion() {
        return 117245485;
    }

    protected void pcClearFields() {
        super.pcClearFields();
        this.id = null;
    }

    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
        org.apache.openjpa.enhance.StateManager sm, boolean clear) {
        RepositoryManagerAncestor result = new RepositoryManagerAncestor();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
        org.apache.openjpa.enhance.StateManager sm, Object oid, boolean clear) {
        RepositoryManagerAncestor result = new RepositoryManagerAncestor();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Adds this class's single field to the parent's count, so subclasses can in turn offset their
     * own indexes past it.
     */
    protected static int pcGetManagedFieldCount() {
        return 1 + AncestorView.pcGetManagedFieldCount();
    }

    /**
     * Pulls the value for the given absolute index from the state manager; an offset of 0 or above
     * selects this class's own field, and anything past id is rejected.
     */
    public void pcReplaceField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (i) {
        case 0:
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
            super.pcProvideField(index);
            return;
        }
        switch (i) {
        case 0:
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

    protected void pcCopyField(RepositoryManagerAncestor other, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(other, index);
            return;
        }
        switch (i) {
        case 0:
            this.id = other.id;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share the same non-null state manager. An object of another type fails
     * the cast with ClassCastException before those checks run.
     */
    public void pcCopyFields(Object other, int[] indices) {
        RepositoryManagerAncestor temp = (RepositoryManagerAncestor) other;
        if (temp.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();

        int length = indices.length;
        for (int i = 0; i < length; i++) {
            pcCopyField(temp, indices[i]);
        }
    }

    /**
     * A managed read first reports the access to the state manager at the id's absolute index,
     * then returns the field.
     */
    private static final String pcGetid(RepositoryManagerAncestor instance) {
        if (instance.pcStateManager == null) {
            return instance.id;
        }
        instance.pcStateManager
            .accessingField(pcInheritedFieldCount + 0);
        return instance.id;
    }

    /**
     * A managed write does not assign id here; it passes the old and new values to the state
     * manager, which owns the update.
     */
    private static final void pcSetid(RepositoryManagerAncestor instance,
        String id) {
        if (instance.pcStateManager == null) {
            instance.id = id;
            return;
        }
        instance.pcStateManager.settingStringField(instance,
            pcInheritedFieldCount + 0, instance.id, id, 0);
    }
}
