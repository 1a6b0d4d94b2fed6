/*
 * Holds a persistent record of a deleted tenant, keyed by its slug, with the time the deletion was
 * requested, the time the tenant's data was last updated and the time the deletion completed. The
 * public getters and setters go through private static pcGet/pcSet helpers. When a StateManager is
 * attached, those helpers report each read or write to it; when none is attached, they use the
 * field directly. Four managed fields are numbered 0 to 3 in alphabetical order, and that
 * numbering is shared by the metadata arrays, the replace/provide/copy switches and the helper
 * offsets, so all of them must change together. The static initializer registers the class with
 * PCRegistry on load, and identity is a StringId wrapping the slug.
 */
package com.telralix.insight.brain.model.tenancy;

import com.telralix.insight.model.HasStringId;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * Encapsulates information about a deleted tenant for historical purposes.
 */
@Entity @Table(name = "deleted_tenant")
public class DeletedTenant
    implements
        HasStringId,
        PersistenceCapable
{

    /**
     * Primary key and managed field 3. getId/setId expose this value, and pcNewObjectIdInstance
     * wraps it in a StringId.
     */
    @Id
    @Column( name = "tenant_slug" )
    private String tenantSlug;

    /**
     * Managed field 0. Constructors fill it with the deletion-request time, not the insert time.
     */
    @Column( name = "created" )
    private Date created;

    /**
     * Managed field 2; it may stay null when no update date is available.
     */
    @Column( name = "last_updated" )
    private Date lastUpdated;

    /**
     * Managed field 1. It is null until the deletion has completed.
     */
    @Column( name = "delete_completed_date" )
    private Date deleteCompletedDate;

    // OpenJPA enhancement metadata: managed fields in alphabetical order
    private static int pcInheritedFieldCount;

    /**
     * Position in this array is the managed field number used by every switch below: created is 0,
     * deleteCompletedDate is 1, lastUpdated is 2 and tenantSlug is 3.
     */
    private static java.lang.String[] pcFieldNames = { "created", "deleteCompletedDate", "lastUpdated", "tenantSlug" };

    /**
     * Each entry is the type of the field with the same position. Static initializers run in text
     * order, so dateClass is loaded by the first entry and reused by the next two.
     */
    private static java.lang.Class[] pcFieldTypes = {
        DeletedTenant.dateClass != null ? DeletedTenant.dateClass : (DeletedTenant.dateClass = loadClass("java.util.Date")),
        DeletedTenant.dateClass != null ? DeletedTenant.dateClass : (DeletedTenant.dateClass = loadClass("java.util.Date")),
        DeletedTenant.dateClass != null ? DeletedTenant.dateClass : (DeletedTenant.dateClass = loadClass("java.util.Date")),
        DeletedTenant.stringClass != null ? DeletedTenant.stringClass : (DeletedTenant.stringClass = loadClass("java.lang.String"))
    };

    /**
     * One flag byte per managed field, in the same order, handed to PCRegistry.register unchanged.
     */
    private static byte[] pcFieldFlags = { 26, 26, 26, 26 };

    private static java.lang.Class pcPCSuperclass;

    /**
     * A null value means the instance is not managed, and every pc helper then falls back to plain
     * field access or a default answer. Because the field is transient, a serialized copy arrives
     * with no state manager.
     */
    protected transient StateManager pcStateManager;

    /**
     * Lazily filled by loadClass the first time a Date class is needed. The same pattern is used
     * for stringClass and deletedTenantClass.
     */
    static Class dateClass;

    static Class stringClass;

    static Class deletedTenantClass;

    /**
     * Read by pcIsDetached when no state manager is attached.
     */
    private transient Object pcDetachedState;

    /**
     * Create a new deleted tenant.
     */
    public DeletedTenant()
    {
    }

    /**
     * Create a new deleted tenant, noting the current date as the date of creation.
     *
     * @param tenantSlug id of the deleted tenant
     */
    public DeletedTenant( final String tenantSlug )
    {
        // Delegates so that the creation time is the moment of construction, for example new
        // DeletedTenant("acme") stamps created with the current time.
        this( tenantSlug, new Date() );
    }

    /**
     * Create a new deleted tenant.
     *
     * @param tenantSlug           id of the deleted tenant
     * @param deleteRequestedTime time the deletion was requested
     */
    public DeletedTenant( final String tenantSlug,
                          final Date deleteRequestedTime )
    {
        this.tenantSlug = tenantSlug;
        // Goes through the setter helper, but no state manager is attached during construction, so
        // this is a plain field assignment.
        this.setCreated( deleteRequestedTime );
    }

    /**
     * Get the slug of the deleted tenant.
     *
     * @return tenant slug
     */
    public String getId()
    {
        // Routing the read through pcGettenantSlug lets an attached state manager register the
        // access before the value is returned.
        return pcGettenantSlug( this );
    }

    /**
     * Set the slug of the deleted tenant.
     *
     * @param tenantSlug slug of the tenant
     */
    public void setId( final String tenantSlug )
    {
        pcSettenantSlug( this, tenantSlug );
    }

    /**
     * Get the time the delete was requested for the deleted tenant.
     *
     * @return time the delete was requested
     */
    public Date getCreated()
    {
        return pcGetcreated( this );
    }

    /**
     * Set the time the delete was requested for the deleted tenant.
     *
     * @param created time the delete was requested
     */
    public void setCreated( final Date created )
    {
        pcSetcreated( this, created );
    }

    /**
     * Get the date the tenant's data was last updated, if available.
     *
     * @return last updated date
     */
    public Date getLastUpdated()
    {
        return pcGetlastUpdated( this );
    }

    /**
     * Set the date the tenant's data was last updated, if available.
     *
     * @param lastUpdated last updated date
     */
    public void setLastUpdated( final Date lastUpdated )
    {
        pcSetlastUpdated( this, lastUpdated );
    }

    /**
     * Get the date the tenant's delete is complete, or null if not.
     *
     * @return completed date, or null
     */
    public Date getDeleteCompletedDate()
    {
        return pcGetdeleteCompletedDate( this );
    }

    /**
     * Set the date the tenant's delete is complete, or null if not.
     *
     * @param deleteCompletedDate deletion completed date, or null if not completed
     */
    public void setDeleteCompletedDate( final Date deleteCompletedDate )
    {
        pcSetdeleteCompletedDate( this, deleteCompletedDate );
    }

    /**
     * Each value is read through its helper, so calling toString on a managed instance reports
     * four field accesses to the state manager.
     */
    @Override
    public String toString()
    {
        return "DeletedTenant{" +
            "tenantSlug='" + pcGettenantSlug(this) + '\'' +
            ", created=" + pcGetcreated(this)+
            "', lastUpdated="+pcGetlastUpdated(this)+"', deleteCompletedDate="+pcGetdeleteCompletedDate(this)+
            '}';
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        // Fixed value returned to OpenJPA as part of the PersistenceCapable contract.
        return 196634845;
    }

    /**
     * Resolves a class by name for the lazy Class caches. A ClassNotFoundException is rethrown as
     * NoClassDefFoundError with the same message, so a failure during static initialization
     * surfaces as an Error.
     */
    static java.lang.Class loadClass(java.lang.String s)
    {
      try{
        return java.lang.Class.forName(s);
      }
      catch(java.lang.ClassNotFoundException classnotfoundexception)
      {
        throw new java.lang.NoClassDefFoundError(classnotfoundexception.getMessage());
      }
    }

    /**
     * Resets all four managed fields to null. pcNewInstance calls this when its flag is true.
     */
    protected void pcClearFields()
    {
        this.created = null;
        this.deleteCompletedDate = null;
        this.lastUpdated = null;
        this.tenantSlug = null;
    }

    /**
     * Creates an instance owned by stateManager, optionally clears its fields, and copies the slug
     * out of obj, which must be a StringId or the cast at 433 throws ClassCastException.
     */
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager stateManager, java.lang.Object obj, boolean flag) {
        com.telralix.insight.brain.model.tenancy.DeletedTenant instance = new com.telralix.insight.brain.model.tenancy.DeletedTenant();
        if (flag)
        {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(obj);
        return instance;
    }

    /**
     * Same as the overload above, but it leaves tenantSlug unset because no object id is given.
     */
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager stateManager, boolean flag) {
        com.telralix.insight.brain.model.tenancy.DeletedTenant instance = new com.telralix.insight.brain.model.tenancy.DeletedTenant();
        if (flag)
        {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Must equal the length of pcFieldNames and the number of switch cases.
     */
    protected static int pcGetManagedFieldCount()
    {
        return 4;
    }

    public void pcReplaceField(int index) {
        // Converts an absolute field number to a local one. pcInheritedFieldCount is never
        // assigned here, so it stays 0, and index 2 maps to lastUpdated. A negative result throws
        // at once, and anything above 3 falls through to the throw after the switch.
        int i = index - pcInheritedFieldCount;
        if (i < 0)
        {
            throw new java.lang.IllegalArgumentException();
        }
        switch (i)
        {
            case 0:
                // Pulls the new value from the state manager and assigns it directly, bypassing
                // the notifying setter.
                this.created = ((java.util.Date)this.pcStateManager.replaceObjectField(this, index));
                return;
            case 1:
                this.deleteCompletedDate = ((java.util.Date)this.pcStateManager.replaceObjectField(this, index));
                return;
            case 2:
                this.lastUpdated = ((java.util.Date)this.pcStateManager.replaceObjectField(this, index));
                return;
            case 3:
                // String fields use the string-specific callback rather than replaceObjectField.
                this.tenantSlug = this.pcStateManager.replaceStringField(this, index);
                return;
        }
        throw new java.lang.IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fieldNumbers)
    {
        // Fields are processed in the given order; an invalid number throws partway, leaving
        // earlier fields already replaced.
        for (int i = 0; i < fieldNumbers.length; i++)
            pcReplaceField(fieldNumbers[i]);
    }

    /**
     * The reverse of pcReplaceField: it pushes this instance's current value of one field to the
     * state manager.
     */
    public void pcProvideField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0)
        {
            throw new java.lang.IllegalArgumentException();
        }
        switch (i)
        {
            case 0:
                this.pcStateManager.providedObjectField(this, index, this.created);
                return;
            case 1:
                this.pcStateManager.providedObjectField(this, index, this.deleteCompletedDate);
                return;
            case 2:
                this.pcStateManager.providedObjectField(this, index, this.lastUpdated);
                return;
            case 3:
                this.pcStateManager.providedStringField(this, index, this.tenantSlug);
                return;
        }
        throw new java.lang.IllegalArgumentException();
    }

    public void pcProvideFields(int[] fieldNumbers)
    {
        for (int i = 0; i < fieldNumbers.length; i++)
            pcProvideField(fieldNumbers[i]);
    }
    /**
     * Copies raw field values from another instance without notifying any state manager. Date
     * references end up shared between the two objects.
     */
    protected void pcCopyField(com.telralix.insight.brain.model.tenancy.DeletedTenant deletedTenant, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0)
        {
            throw new java.lang.IllegalArgumentException();
        }
        switch (i)
        {
            case 0:
                this.created = deletedTenant.created;
                return;
            case 1:
                this.deleteCompletedDate = deletedTenant.deleteCompletedDate;
                return;
            case 2:
                this.lastUpdated = deletedTenant.lastUpdated;
                return;
            case 3:
                this.tenantSlug = deletedTenant.tenantSlug;
                return;
        }
        throw new java.lang.IllegalArgumentException();
    }

    /**
     * obj must be a DeletedTenant, or the cast throws. When both sides have no state manager, the
     * first check passes and the second throws IllegalStateException.
     */
    public void pcCopyFields(java.lang.Object obj, int[] fieldNumbers)
    {
        com.telralix.insight.brain.model.tenancy.DeletedTenant other = (com.telralix.insight.brain.model.tenancy.DeletedTenant)obj;
        if (other.pcStateManager != this.pcStateManager)
        {
            throw new java.lang.IllegalArgumentException();
        }
        if (this.pcStateManager == null)
        {
            throw new java.lang.IllegalStateException();
        }
        for (int i = 0; i < fieldNumbers.length; i++)
            pcCopyField(other, fieldNumbers[i]);
    }

    /**
     * Like the state queries that follow, this returns a neutral default (null or false) when no
     * state manager is attached, and otherwise delegates.
     */
    public java.lang.Object pcGetGenericContext()
    {
        if (this.pcStateManager == null)
            return null;
        return this.pcStateManager.getGenericContext();
    }

    public java.lang.Object pcFetchObjectId()
    {
        if (this.pcStateManager == null)
            return null;
        return this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted()
    {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isDeleted();
    }

    public boolean pcIsDirty()
    {
        if (this.pcStateManager == null)
            return false;
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        // RedefinitionHelper.dirtyCheck is run on the state manager before its dirty flag is read.
        org.apache.openjpa.enhance.RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew()
    {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent()
    {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional()
    {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.serializing();
    }

    public void pcDirty(java.lang.String fieldName)
    {
        if (this.pcStateManager == null)
            return;
        this.pcStateManager.dirty(fieldName);
    }

    public org.apache.openjpa.enhance.StateManager pcGetStateManager()
    {
        return this.pcStateManager;
    }

    public java.lang.Object pcGetVersion()
    {
        if (this.pcStateManager == null)
            return null;
        return this.pcStateManager.getVersion();
    }

    /**
     * An existing state manager is asked to produce its replacement, which may differ from sm.
     * With none attached, sm is adopted directly.
     */
    public void pcReplaceStateManager(org.apache.openjpa.enhance.StateManager sm) throws java.lang.SecurityException
    {
        if (this.pcStateManager != null)
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        else
            this.pcStateManager = sm;
    }

    /**
     * Both copy-to-id variants always throw InternalException; object ids for this class are built
     * by pcNewObjectIdInstance instead.
     */
    public void pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier fm, java.lang.Object obj) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(java.lang.Object obj) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * Stores the slug from the StringId into the consumer at tenantSlug's absolute field number,
     * which is inherited count plus 3.
     */
    public void pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer fm, java.lang.Object obj) {
        org.apache.openjpa.util.StringId stringid = (org.apache.openjpa.util.StringId)obj;
        fm.storeStringField(pcInheritedFieldCount + 3, stringid.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(java.lang.Object obj) {
        this.tenantSlug = ((org.apache.openjpa.util.StringId)obj).getId();
    }

    /**
     * obj must be a String, or the cast throws ClassCastException.
     */
    public java.lang.Object pcNewObjectIdInstance(java.lang.Object obj) {
        return new org.apache.openjpa.util.StringId((deletedTenantClass != null ? deletedTenantClass : (deletedTenantClass = loadClass("com.telralix.insight.brain.model.tenancy.DeletedTenant"))), (java.lang.String)obj);
    }

    public java.lang.Object pcNewObjectIdInstance()
    {
        // Reads tenantSlug directly, so no access is reported to the state manager.
        return new org.apache.openjpa.util.StringId((deletedTenantClass != null ? deletedTenantClass : (deletedTenantClass = loadClass("com.telralix.insight.brain.model.tenancy.DeletedTenant"))), tenantSlug);
    }

    /**
     * Every pcGet helper follows this shape: it reads the field directly when unmanaged, and
     * otherwise calls accessingField with the field's number first.
     */
    private static final java.util.Date pcGetcreated(com.telralix.insight.brain.model.tenancy.DeletedTenant deletedTenant)
    {
        if (deletedTenant.pcStateManager == null)
            return deletedTenant.created;
        deletedTenant.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return deletedTenant.created;
    }

    /**
     * Every pcSet helper follows this shape: it assigns directly when unmanaged, and otherwise
     * passes the field number, old value and new value to the state manager instead of assigning
     * here.
     */
    private static final void pcSetcreated(com.telralix.insight.brain.model.tenancy.DeletedTenant deletedTenant, java.util.Date date)
    {
        if (deletedTenant.pcStateManager == null)
        {
            deletedTenant.created = date;
            return;
        }
        deletedTenant.pcStateManager.settingObjectField(deletedTenant, pcInheritedFieldCount + 0, deletedTenant.created, date, 0);
    }

    private static final java.util.Date pcGetdeleteCompletedDate(com.telralix.insight.brain.model.tenancy.DeletedTenant deletedTenant)
    {
        if (deletedTenant.pcStateManager == null)
            return deletedTenant.deleteCompletedDate;
        deletedTenant.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return deletedTenant.deleteCompletedDate;
    }

    private static final void pcSetdeleteCompletedDate(com.telralix.insight.brain.model.tenancy.DeletedTenant deletedTenant, java.util.Date date)
    {
        if (deletedTenant.pcStateManager == null)
        {
            deletedTenant.deleteCompletedDate = date;
            return;
        }
        deletedTenant.pcStateManager.settingObjectField(deletedTenant, pcInheritedFieldCount + 1, deletedTenant.deleteCompletedDate, date, 0);
    }

    private static final java.util.Date pcGetlastUpdated(com.telralix.insight.brain.model.tenancy.DeletedTenant deletedTenant)
    {
        if (deletedTenant.pcStateManager == null)
            return deletedTenant.lastUpdated;
        deletedTenant.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return deletedTenant.lastUpdated;
    }

    private static final void pcSetlastUpdated(com.telralix.insight.brain.model.tenancy.DeletedTenant deletedTenant, java.util.Date date)
    {
        if (deletedTenant.pcStateManager == null)
        {
            deletedTenant.lastUpdated = date;
            return;
        }
        deletedTenant.pcStateManager.settingObjectField(deletedTenant, pcInheritedFieldCount + 2, deletedTenant.lastUpdated, date, 0);
    }

    private static final java.lang.String pcGettenantSlug(com.telralix.insight.brain.model.tenancy.DeletedTenant deletedTenant)
    {
        if (deletedTenant.pcStateManager == null)
            return deletedTenant.tenantSlug;
        deletedTenant.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return deletedTenant.tenantSlug;
    }

    private static final void pcSettenantSlug(com.telralix.insight.brain.model.tenancy.DeletedTenant deletedTenant, java.lang.String s)
    {
        if (deletedTenant.pcStateManager == null)
        {
            deletedTenant.tenantSlug = s;
            return;
        }
        deletedTenant.pcStateManager.settingStringField(deletedTenant, pcInheritedFieldCount + 3, deletedTenant.tenantSlug, s, 0);
    }

    /**
     * Runs after the static field initializers above, so the metadata arrays are already filled.
     * It also constructs one instance through the no-argument constructor for PCRegistry.
     */
    static
    {
        PCRegistry.register((deletedTenantClass != null ? deletedTenantClass : (deletedTenantClass = loadClass("com.telralix.insight.brain.model.tenancy.DeletedTenant"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "DeletedTenant", new com.telralix.insight.brain.model.tenancy.DeletedTenant());
    }

    /**
     * Answers in three ways. With a state manager attached, it reports that manager's isDetached.
     * Without one, it returns TRUE if detached state is set and is not the DESERIALIZED marker;
     * otherwise it returns null. For example, new DeletedTenant("acme") with nothing attached
     * gives null.
     */
    public java.lang.Boolean pcIsDetached()
    {
        if (this.pcStateManager != null)
        {
            if (this.pcStateManager.isDetached())
                return java.lang.Boolean.TRUE;
            else
                return java.lang.Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED)
            return java.lang.Boolean.TRUE;
        if (pcisDetachedStateDefinitive())
            return java.lang.Boolean.FALSE;
        return null;
    }

    /**
     * Always false, so pcIsDetached answers null rather than FALSE when neither earlier check
     * decides.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public java.lang.Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    /**
     * Stores the given object as is; pcIsDetached treats any non-null value other than
     * DESERIALIZED as detached.
     */
    public void pcSetDetachedState(java.lang.Object state)
    {
        this.pcDetachedState = state;
    }
}
