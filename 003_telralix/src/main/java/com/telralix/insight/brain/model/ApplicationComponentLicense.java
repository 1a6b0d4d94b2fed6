/*
 * Maps one row of the application_component_license table, linking an application component id to
 * an effective license id under a string primary key, and implements OpenJPA's PersistenceCapable
 * so a StateManager can mediate every field read and write. The public getters and setters route
 * through the private static pcGet/pcSet helpers; these touch the field directly when no manager
 * is attached and otherwise report the access to the manager. The manager moves values in and out
 * through pcReplaceField and pcProvideField by numeric index: 0 is applicationComponentId, 1 is
 * effectiveLicenseId and 2 is id. The static arrays, the switch cases and the helpers must all
 * keep that same numbering.
 */
package com.telralix.insight.brain.model;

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
@Table(name = "application_component_license")
public class ApplicationComponentLicense
    implements HasStringId, PersistenceCapable
{

    @Id
    @Column(name = "application_component_license_id")
    private String id;

    @Column(name = "application_component_id")
    private String applicationComponentId;

    @Column(name = "effective_license_id")
    private String effectiveLicenseId;

    /**
     * Needed by the static initializer, which builds a prototype instance, and by both
     * pcNewInstance overloads; it runs during class initialization, so it must stay side-effect
     * free.
     */
    public ApplicationComponentLicense() {

    }

    /**
     * The id is left null here. Both fields are assigned directly because a freshly constructed
     * object has no state manager yet.
     */
    public ApplicationComponentLicense(final String applicationComponentId, final String effectiveLicenseId) {
        this.applicationComponentId = applicationComponentId;
        this.effectiveLicenseId = effectiveLicenseId;
    }

    /**
     * Reads through pcGetid so an attached state manager is told about the access before the value
     * is returned.
     */
    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    public String getApplicationComponentId() {
        return pcGetapplicationComponentId(this);
    }

    /**
     * Delegates to pcSetapplicationComponentId; with a manager attached the field is not assigned
     * there but handed to the manager.
     */
    public void setApplicationComponentId(String applicationComponentId) {
        pcSetapplicationComponentId(this, applicationComponentId);
    }

    public String getEffectiveLicenseId() {
        return pcGeteffectiveLicenseId(this);
    }

    public void setEffectiveLicenseId(String effectiveLicenseId) {
        pcSeteffectiveLicenseId(this, effectiveLicenseId);
    }

    /**
     * Zero because pcPCSuperclass is null and no managed fields come from a superclass, so
     * absolute and local field indices coincide.
     */
    private static int pcInheritedFieldCount = 0;
    /**
     * Names in index order; position here is the field index used by every switch and by
     * pcFieldTypes and pcFieldFlags, so reordering one array without the others breaks the
     * mapping.
     */
    private static String[] pcFieldNames = {
        "applicationComponentId",
        "effectiveLicenseId",
        "id"
    };
    /**
     * Each entry reuses the cached stringClass, calling class$ only on the first lookup;
     * stringClass is declared further down but as a static field it is already null at this point.
     */
    private static Class[] pcFieldTypes = {
        (ApplicationComponentLicense.stringClass = (ApplicationComponentLicense.stringClass != null?ApplicationComponentLicense.stringClass:class$("java.lang.String"))),
        (ApplicationComponentLicense.stringClass = (ApplicationComponentLicense.stringClass != null?ApplicationComponentLicense.stringClass:class$("java.lang.String"))),
        (ApplicationComponentLicense.stringClass = (ApplicationComponentLicense.stringClass != null?ApplicationComponentLicense.stringClass:class$("java.lang.String")))
    };
    private static byte[] pcFieldFlags = {
        26,
        26,
        26
    };
    /**
     * Left null because this entity has no persistent superclass; it is passed as such to
     * PCRegistry.register.
     */
    private static Class pcPCSuperclass;

    static {
        // Registers the field metadata and a prototype instance with OpenJPA. It relies on the
        // static arrays above being initialized first, which their textual order guarantees.
        PCRegistry.register((ApplicationComponentLicense.applicationComponentLicenseClass = (ApplicationComponentLicense.applicationComponentLicenseClass != null?ApplicationComponentLicense.applicationComponentLicenseClass:class$("com.telralix.insight.brain.model.ApplicationComponentLicense"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ApplicationComponentLicense", new ApplicationComponentLicense());
    }

    /**
     * Omits id. Each read goes through the pcGet helpers, so printing a managed instance reports
     * field accesses to its state manager.
     */
    public String toString() {
        return "ApplicationComponentLicense [applicationComponentId=" + pcGetapplicationComponentId(this) + ", effectiveLicenseId=" + pcGeteffectiveLicenseId(this) + "]";
    }

    /**
     * Null while the object is unmanaged; every helper checks for null and falls back to plain
     * field access.
     */
    protected transient StateManager pcStateManager;
    /**
     * Lazily filled Class caches shared by the field-type array, the registration call and the
     * object-id factories.
     */
    static Class stringClass;
    static Class applicationComponentLicenseClass;

    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    /**
     * Turns a checked ClassNotFoundException into NoClassDefFoundError so it can be used inside
     * static initializers and field expressions.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets all three managed fields to null; it covers only the fields of this class because
     * nothing is inherited.
     */
    protected void pcClearFields() {
        this.applicationComponentId = null;
        this.effectiveLicenseId = null;
        this.id = null;
    }

    /**
     * The manager is stored directly rather than through pcReplaceStateManager, so no existing
     * manager is consulted.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        ApplicationComponentLicense instance = new ApplicationComponentLicense();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * The object id must be a StringId; any other type fails with ClassCastException in
     * pcCopyKeyFieldsFromObjectId, and only id is filled from it.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        ApplicationComponentLicense instance = new ApplicationComponentLicense();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(objectId);
        return instance;
    }

    /**
     * Must equal the length of pcFieldNames; a subclass would add this count to its own indices.
     */
    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    /**
     * Pulls the value for one field from the state manager. The absolute index is made local by
     * subtracting pcInheritedFieldCount and is restored before calling the manager. Example: index
     * 1 gives local 1, so effectiveLicenseId is set from replaceStringField(this, 1). Negative or
     * out-of-range indices throw IllegalArgumentException.
     */
    public void pcReplaceField(int fieldIndex) {
        fieldIndex -= pcInheritedFieldCount;
        if (fieldIndex < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (fieldIndex) {
                case 0:
                    this.applicationComponentId = ((String) this.pcStateManager.replaceStringField(this, fieldIndex + pcInheritedFieldCount));
                return;
                case 1:
                    this.effectiveLicenseId = ((String) this.pcStateManager.replaceStringField(this, fieldIndex + pcInheritedFieldCount));
                return;
                case 2:
                    this.id = ((String) this.pcStateManager.replaceStringField(this, fieldIndex + pcInheritedFieldCount));
                return;

                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Applies pcReplaceField in array order; an invalid index aborts partway, leaving earlier
     * fields already replaced.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        int i = 0;

        while (i < fieldIndices.length) {
            this.pcReplaceField(fieldIndices[i]);
            ++i;
        }

    }

    /**
     * The reverse of pcReplaceField: it pushes the current raw value of one field to the state
     * manager, using the same index mapping and rejecting the same out-of-range indices.
     */
    public void pcProvideField(int fieldIndex) {
        fieldIndex -= pcInheritedFieldCount;
        if (fieldIndex < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (fieldIndex) {
                case 0:
                    this.pcStateManager.providedStringField(this, fieldIndex + pcInheritedFieldCount, this.applicationComponentId);
                return;
                case 1:
                    this.pcStateManager.providedStringField(this, fieldIndex + pcInheritedFieldCount, this.effectiveLicenseId);
                return;
                case 2:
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
     * Copies one raw field from another instance without notifying any state manager.
     */
    protected void pcCopyField(ApplicationComponentLicense other, int fieldIndex) {
        fieldIndex -= pcInheritedFieldCount;
        if (fieldIndex < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (fieldIndex) {
                case 0:
                    this.applicationComponentId = other.applicationComponentId;
                return;

                case 1:
                    this.effectiveLicenseId = other.effectiveLicenseId;
                return;

                case 2:
                    this.id = other.id;
                return;

                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Both instances must share the same manager (IllegalArgumentException otherwise), and that
     * manager must be non-null (IllegalStateException); the sharing check comes first.
     */
    public void pcCopyFields(Object source, int[] fieldIndices) {
        ApplicationComponentLicense other = (ApplicationComponentLicense) source;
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

    public Object pcGetGenericContext() {
        return this.pcStateManager == null?null:this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        return this.pcStateManager == null?null:this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        return this.pcStateManager == null?false:this.pcStateManager.isDeleted();
    }

    /**
     * Runs RedefinitionHelper.dirtyCheck on the manager before asking whether it is dirty; with no
     * manager the object is reported clean.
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
        return this.pcStateManager == null?false:this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        return this.pcStateManager == null?false:this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        return this.pcStateManager == null?false:this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        return this.pcStateManager == null?false:this.pcStateManager.serializing();
    }

    /**
     * Silently ignored when unmanaged.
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
        return this.pcStateManager == null?null:this.pcStateManager.getVersion();
    }

    /**
     * When a manager is already attached, that manager chooses the replacement and its return
     * value is stored; otherwise the argument is stored as is.
     */
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
        } else {
            this.pcStateManager = stateManager;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object objectId) {
        throw new InternalException();
    }

    /**
     * Writes the StringId's value into slot 2 plus the inherited count, which is the id field.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
        StringId stringId = (StringId) objectId;
        consumer.storeStringField(2 + pcInheritedFieldCount, stringId.getId());
    }

    /**
     * Sets id straight from the StringId without notifying a state manager; a non-StringId
     * argument throws ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
        StringId stringId = (StringId) objectId;
        this.id = stringId.getId();
    }

    /**
     * The key must be a String, or the cast throws ClassCastException.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new StringId((applicationComponentLicenseClass = (applicationComponentLicenseClass != null?applicationComponentLicenseClass:class$("com.telralix.insight.brain.model.ApplicationComponentLicense"))), (String) key);
    }

    /**
     * Uses the raw id field, bypassing the state manager, so a null id yields a StringId holding
     * null.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId((applicationComponentLicenseClass = (applicationComponentLicenseClass != null?applicationComponentLicenseClass:class$("com.telralix.insight.brain.model.ApplicationComponentLicense"))), this.id);
    }

    /**
     * The access is reported with the absolute index before the field is read, so the manager can
     * act on it first.
     */
    private static final String pcGetapplicationComponentId(ApplicationComponentLicense license) {
        if (license.pcStateManager == null) {
            return license.applicationComponentId;
        } else {
            license.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return license.applicationComponentId;
        }
    }

    /**
     * With a manager attached, the old and new values go to settingStringField and the field is
     * not written here; the manager decides when to store the value.
     */
    private static final void pcSetapplicationComponentId(ApplicationComponentLicense license, String applicationComponentId) {
        if (license.pcStateManager == null) {
            license.applicationComponentId = applicationComponentId;
        } else {
            license.pcStateManager.settingStringField(license, pcInheritedFieldCount + 0, license.applicationComponentId, applicationComponentId, 0);
        }
    }

    private static final String pcGeteffectiveLicenseId(ApplicationComponentLicense license) {
        if (license.pcStateManager == null) {
            return license.effectiveLicenseId;
        } else {
            license.pcStateManager.accessingField(pcInheritedFieldCount + 1);
            return license.effectiveLicenseId;
        }
    }

    private static final void pcSeteffectiveLicenseId(ApplicationComponentLicense license, String effectiveLicenseId) {
        if (license.pcStateManager == null) {
            license.effectiveLicenseId = effectiveLicenseId;
        } else {
            license.pcStateManager.settingStringField(license, pcInheritedFieldCount + 1, license.effectiveLicenseId, effectiveLicenseId, 0);
        }
    }

    /**
     * Same pattern as the other getters, reporting index 2 for the primary key.
     */
    private static final String pcGetid(ApplicationComponentLicense license) {
        if (license.pcStateManager == null) {
            return license.id;
        } else {
            license.pcStateManager.accessingField(pcInheritedFieldCount + 2);
            return license.id;
        }
    }

    /**
     * Routes key changes through the state manager like any other field when the instance is
     * managed.
     */
    private static final void pcSetid(ApplicationComponentLicense license, String id) {
        if (license.pcStateManager == null) {
            license.id = id;
        } else {
            license.pcStateManager.settingStringField(license, pcInheritedFieldCount + 2, license.id, id, 0);
        }
    }

    /**
     * Transient, so it is not kept by standard Java serialization; it is read and written only
     * through pcGetDetachedState and pcSetDetachedState.
     */
    private transient Object pcDetachedState;

    /**
     * Asks the state manager when one is attached. Without one, any stored detached state other
     * than DESERIALIZED means detached.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            return this.pcStateManager.isDetached()?Boolean.TRUE:Boolean.FALSE;
        } else if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        } else if (!pcisDetachedStateDefinitive()) {
            return null;
        } else {
            return Boolean.FALSE;
        }
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object detachedState) {
        this.pcDetachedState = detachedState;
    }
}
