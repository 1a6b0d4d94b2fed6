/*
 * Maps the application_id column of the application_ancestor table onto a subclass of
 * AncestorView, adding one managed string field to the fields the superclass already exposes to
 * OpenJPA. Field indices are absolute across the hierarchy: indices below pcInheritedFieldCount
 * belong to AncestorView and are passed up to the superclass methods, while the next index is this
 * class's id. The state manager field and the key-copy logic are inherited rather than declared
 * here.
 */
package com.telralix.insight.brain.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
@Table(name="application_ancestor")
public class ApplicationAncestor
    extends AncestorView
    implements PersistenceCapable
{

    @Column(name="application_id")
    private String id;


    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    /**
     * Calling AncestorView's static method initializes that class first, so this offset is fixed
     * before any index arithmetic below runs.
     */
    private static int pcInheritedFieldCount = AncestorView.pcGetManagedFieldCount();
    private static String[] pcFieldNames = {
        "id"
    };
    private static Class[] pcFieldTypes = {
        (ApplicationAncestor.stringClass = (ApplicationAncestor.stringClass != null?ApplicationAncestor.stringClass:class$("java.lang.String")))
    };
    private static byte[] pcFieldFlags = {
        26
    };
    /**
     * Records AncestorView as the persistent superclass passed to PCRegistry.register, so the
     * inherited fields stay in the registered layout.
     */
    private static Class pcPCSuperclass = (ApplicationAncestor.ancestorViewClass = (ApplicationAncestor.ancestorViewClass!= null?ApplicationAncestor.ancestorViewClass:class$("com.telralix.insight.brain.model.AncestorView")));

    static {
        PCRegistry.register((ApplicationAncestor.applicationAncestorClass = (ApplicationAncestor.applicationAncestorClass!= null?ApplicationAncestor.applicationAncestorClass:class$("com.telralix.insight.brain.model.ApplicationAncestor"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ApplicationAncestor", new ApplicationAncestor());
    }

    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Clears the superclass fields first, then id.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.id = null;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        ApplicationAncestor instance = new ApplicationAncestor();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * pcCopyKeyFieldsFromObjectId is not declared here, so the inherited implementation decides
     * how the object id fills key fields.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        ApplicationAncestor instance = new ApplicationAncestor();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(objectId);
        return instance;
    }

    /**
     * Chains the count so any further subclass can offset its own indices past both classes.
     */
    protected static int pcGetManagedFieldCount() {
        return 1 + AncestorView.pcGetManagedFieldCount();
    }

    /**
     * Example: if AncestorView reported 2 fields, index 2 becomes local 0 and sets id, while index
     * 1 becomes -1 and is passed up as super.pcReplaceField(1). Local indices above 0 throw
     * IllegalArgumentException.
     */
    public void pcReplaceField(int fieldIndex) {
        fieldIndex -= pcInheritedFieldCount;
        if (fieldIndex < 0) {
            super.pcReplaceField(fieldIndex + pcInheritedFieldCount);
        } else {
            switch (fieldIndex) {
                case 0:
                    this.id = ((String) this.pcStateManager.replaceStringField(this, fieldIndex + pcInheritedFieldCount));
                    return;

                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcReplaceFields(int[] fieldIndices) {
        int i = 0;

        while (i < fieldIndices.length) {
            this.pcReplaceField(fieldIndices[i]);
            ++i;
        }
    }

    /**
     * Uses the same split as pcReplaceField: negative local indices go to AncestorView and local 0
     * provides id.
     */
    public void pcProvideField(int fieldIndex) {
        fieldIndex -= pcInheritedFieldCount;
        if (fieldIndex < 0) {
            super.pcProvideField(fieldIndex + pcInheritedFieldCount);
        } else {
            switch (fieldIndex) {
                case 0:
                    this.pcStateManager.providedStringField(this, fieldIndex + pcInheritedFieldCount, this.id);
                    return;

                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcProvideFields(int[] fieldIndices) {
        int i = 0;

        while (i < fieldIndices.length) {
            this.pcProvideField(fieldIndices[i]);
            ++i;
        }
    }

    /**
     * Passes this subclass instance to the superclass copy method for inherited indices, so both
     * levels read from the same source object.
     */
    protected void pcCopyField(ApplicationAncestor other, int fieldIndex) {
        fieldIndex -= pcInheritedFieldCount;
        if (fieldIndex < 0) {
            super.pcCopyField(other, fieldIndex + pcInheritedFieldCount);
        } else {
            switch (fieldIndex) {
                case 0:
                    this.id = other.id;
                    return;

                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Requires a shared, non-null state manager, in the same order of checks as the superclass
     * contract.
     */
    public void pcCopyFields(Object source, int[] fieldIndices) {
        ApplicationAncestor other = (ApplicationAncestor) source;
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        } else if (this.pcStateManager == null) {
            throw new IllegalStateException();
        } else {
            int i = 0;

            while (i < fieldIndices.length) {
                this.pcCopyField(other, fieldIndices[i]);
                ++i;
            }
        }
    }

    /**
     * Reports the absolute index pcInheritedFieldCount to the inherited state manager before
     * reading.
     */
    private static final String pcGetid(ApplicationAncestor ancestor) {
        if (ancestor.pcStateManager == null) {
            return ancestor.id;
        } else {
            ancestor.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return ancestor.id;
        }
    }

    /**
     * When managed, the change goes to settingStringField with the old value and is not assigned
     * here.
     */
    private static final void pcSetid(ApplicationAncestor ancestor, String id) {
        if (ancestor.pcStateManager == null) {
            ancestor.id = id;
        } else {
            ancestor.pcStateManager.settingStringField(ancestor, pcInheritedFieldCount + 0, ancestor.id, id, 0);
        }
    }

    /**
     * Lazily filled Class caches used by the static initializers through class$.
     */
    static Class ancestorViewClass;
    static Class stringClass;
    static Class applicationAncestorClass;
}
