/*
 * Stores an LDAP server's configuration as a row of the ldap_server table, keyed by a string id,
 * with an int priority added to the name inherited from Nameable. The public getters and setters
 * go through static pcGet/pcSet helpers. With no StateManager attached, these helpers read or
 * write the field directly; otherwise the StateManager is told of each read or write. Managed
 * fields are numbered after the superclass's fields: id is pcInheritedFieldCount + 0 and priority
 * is pcInheritedFieldCount + 1, and lower numbers are handed to Nameable. The static initializer
 * registers field names, types, flags and a prototype instance with PCRegistry when the class
 * loads.
 */
package com.telralix.insight.brain.model.configuration.ldap;

import com.telralix.insight.brain.model.Nameable;
import com.telralix.insight.model.HasStringId;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PersistenceCapable;

/**
 * A model class for storing LDAP server configuration
 */
@Entity
@Table( name = "ldap_server" )
public class LdapServer
    extends Nameable
    implements HasStringId, PersistenceCapable
{

    /**
     * Primary key; OpenJPA object ids for this entity are StringId values wrapping it.
     */
    @Id
    @Column( name = "ldap_server_id" )
    private String id;

    /**
     * Primitive, so an unset priority is 0, the same value pcClearFields restores.
     */
    @Column( name = "priority" )
    private int priority;

    // ----------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------

    public LdapServer()
    {
    }

    public LdapServer( final String name )
    {
        // Only the inherited name is set; id stays null until setId is called.
        setName( name );
    }

    // ----------------------------------------------------------------------
    // Public methods
    // ----------------------------------------------------------------------

    public String getId()
    {
        // Reading through pcGetid lets an attached StateManager load the field before it is
        // returned.
        return pcGetid( this );
    }

    public void setId( String id )
    {
        pcSetid( this, id );
    }

    public int getPriority()
    {
        return pcGetpriority( this );
    }

    public void setPriority( int priority )
    {
        pcSetpriority( this, priority );
    }

    public int pcGetEnhancementContractVersion()
    {
        return 196634845;
    }

    /* Enhanced methods */

    static java.lang.Class classForName( String className ) {
        // Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookups in
        // static initializers need no handler and a failure aborts class loading.
        try {
            return java.lang.Class.forName( className );
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	protected void pcClearFields() {
	// Nameable's fields are reset first, then id and priority go back to Java defaults.
	super.pcClearFields ();
	id = null;
    priority = 0;

	}
	public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance (
        org.apache.openjpa.enhance.StateManager sm, Object oid, boolean forInheritedCopy) {
		LdapServer result = new LdapServer ();
		// A copy made for an inherited type starts from cleared fields rather than whatever
		// construction left behind.
		if (forInheritedCopy) result.pcClearFields ();
		result.pcStateManager = sm;
		// Fills id from the object id, which must be a StringId or the cast fails.
		result.pcCopyKeyFieldsFromObjectId (oid);
		return (org.apache.openjpa.enhance.PersistenceCapable) result;
	}
	public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance (
        org.apache.openjpa.enhance.StateManager sm, boolean forInheritedCopy) {
		LdapServer result = new LdapServer ();
		if (forInheritedCopy) result.pcClearFields ();
		result.pcStateManager = sm;
		return (org.apache.openjpa.enhance.PersistenceCapable) result;
	}
	protected static int pcGetManagedFieldCount () {
		// For example, if Nameable reports 1 managed field, this returns 3.
		return 2 + Nameable.pcGetManagedFieldCount ();
	}
	public void pcReplaceField (int field) {
	// Absolute field numbers below the offset belong to Nameable and are delegated upward.
	if (pcInheritedFieldCount > field) {
		super.pcReplaceField (field);
		return;
	}
		// Converts to a local index: with an offset of 1, field 2 becomes 1 (priority). Any index
		// other than 0 or 1 throws.
		switch (field - pcInheritedFieldCount) {

			case 0:
				// Writes the StateManager's value straight into the field, bypassing pcSetid so no
				// change is reported back.
				id = (String) pcStateManager.replaceStringField (
                    this, field);
				break;

            case 1:
				priority = pcStateManager.replaceIntField (
                    this, field);
				break;

            default:
				throw new IllegalArgumentException ();
            }
	}
	public void pcReplaceFields (int[] fields) {
        for (int fieldCounter = 0; fieldCounter < fields.length; fieldCounter++) {
		    pcReplaceField (fields[fieldCounter]);
        }
	}
	public void pcProvideField (int field) {
        if (pcInheritedFieldCount > field) {
            super.pcProvideField (field);
            return;
        }
		switch (field - pcInheritedFieldCount) {

			case 0:
				// Hands the current value out to the StateManager; the field itself is unchanged.
				pcStateManager.providedStringField (this, field, id);
				break;

            case 1:
				pcStateManager.providedIntField (this, field, priority);
				break;
 
			default:
				throw new IllegalArgumentException ();

		}
	}

	public void pcProvideFields (int[] fields) {
    	for (int fieldCounter = 0; fieldCounter < fields.length; fieldCounter++) {
		    pcProvideField (fields[fieldCounter]);
        }
	}

	protected void pcCopyField (LdapServer objectToCopyFieldFrom, int fieldNumberToCopy) {
        if (pcInheritedFieldCount > fieldNumberToCopy) {
            super.pcCopyField (objectToCopyFieldFrom, fieldNumberToCopy);
            return;
        }
		switch (fieldNumberToCopy - pcInheritedFieldCount) {

			case 0:
				// Direct assignment with no StateManager notification.
				id = objectToCopyFieldFrom.id;
				break;

            case 1:
				priority = objectToCopyFieldFrom.priority;
				break;

			default:
				throw new IllegalArgumentException ();
        }
	}

	public void pcCopyFields (Object pc, int[] fields) {
    		LdapServer objectToCopyFieldFrom = (LdapServer) pc;

        // Copying is allowed only between instances sharing one StateManager. If both have none,
        // this check passes but the next one throws.
        if (objectToCopyFieldFrom.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }

		if (pcStateManager == null) {
            throw new IllegalStateException();
        }

        for (int fieldCounter = 0; fieldCounter < fields.length; fieldCounter++) {
		    pcCopyField (objectToCopyFieldFrom, fields[fieldCounter]);
        }
	}
	public void pcCopyKeyFieldsToObjectId (Object oid) {
		// Object-id population from this side always throws; ids are only read in via the
		// FromObjectId methods.
		throw new org.apache.openjpa.util.InternalException ();
	}
	public void pcCopyKeyFieldsToObjectId (org.apache.openjpa.enhance.FieldSupplier fs, Object oid) {
		throw new org.apache.openjpa.util.InternalException ();
	}
	public void pcCopyKeyFieldsFromObjectId (org.apache.openjpa.enhance.FieldConsumer fc, Object oid) {
	// The superclass handles its key fields first, then id goes to the consumer at this class's
	// first field number.
	super.pcCopyKeyFieldsFromObjectId(fc,oid);
		org.apache.openjpa.util.StringId o = (org.apache.openjpa.util.StringId) oid;
		fc.storeStringField (0 + pcInheritedFieldCount, o.getId ());
	}
	public void pcCopyKeyFieldsFromObjectId (Object oid) {
		super.pcCopyKeyFieldsFromObjectId (oid);
		org.apache.openjpa.util.StringId o = (org.apache.openjpa.util.StringId) oid;
		id = o.getId ();
	}
	public Object pcNewObjectIdInstance (Object oid) {
		// The Class lookup is cached in ldapServerClass; oid must be a String.
		return new org.apache.openjpa.util.StringId (
        ldapServerClass != null ? ldapServerClass : (ldapServerClass = classForName("com.telralix.insight.brain.model.configuration.ldap.LdapServer")), (String)oid);
	}
	public Object pcNewObjectIdInstance () {
		return new org.apache.openjpa.util.StringId (
        ldapServerClass != null ? ldapServerClass : (ldapServerClass = classForName("com.telralix.insight.brain.model.configuration.ldap.LdapServer")), id);
	}

    // Private Methods for accessing fields through the state manager
    private static final String pcGetid ( LdapServer po )
	{
		// A detached or new instance has no StateManager, so the plain field is returned.
		if (po.pcStateManager == null) return po.id;
		int field = pcInheritedFieldCount + 0;
		po.pcStateManager.accessingField(field);
		return po.id;

	}

    private static final void pcSetid (LdapServer po, String value)
	{
			if (po.pcStateManager == null) {
				po.id = value;
				return;
			}
		// The field is not assigned here; old and new values go to the StateManager, which handles
		// the assignment.
		po.pcStateManager.settingStringField (po, pcInheritedFieldCount +  0, po.id, value, 0);
		
	}

    private static final int pcGetpriority ( LdapServer po )
	{
		if (po.pcStateManager == null) return po.priority;
		int field = pcInheritedFieldCount + 1;
		po.pcStateManager.accessingField(field);
		return po.priority;

	}

    private static final void pcSetpriority (LdapServer po, int value)
	{
			if (po.pcStateManager == null) {
				po.priority = value;
				return;
			}
		// Same as pcSetid: the StateManager receives both the old and the new priority.
		po.pcStateManager.settingIntField (po, pcInheritedFieldCount +  1, po.priority, value, 0);
		
	}

	/* end Enhanced methods */
	private static int pcInheritedFieldCount = Nameable.pcGetManagedFieldCount();
	/**
	 * Order must match the local indices in the switches: 0 is id, 1 is priority.
	 */
	private static String[] pcFieldNames = new String[] {"id", "priority"};
	/**
	 * Entries are the String class, cached in stringClass, and Integer.TYPE for the primitive int.
	 */
	private static Class[] pcFieldTypes = new Class[] {(LdapServer.stringClass != null ? LdapServer.stringClass : (LdapServer.stringClass = classForName("java.lang.String"))), (Integer.TYPE)};
	private static byte[] pcFieldFlags = new byte[] {(26), (26)};
	private static java.lang.Class pcPCSuperclass;

	 static { 
	 // The superclass is recorded so OpenJPA can link this class's field numbering to Nameable's.
	 pcPCSuperclass = LdapServer.nameableClass != null ? LdapServer.nameableClass : (LdapServer.nameableClass = classForName("com.telralix.insight.brain.model.Nameable"));
	 // Registers the metadata under the alias "LdapServer" with a new instance as the prototype.
	 org.apache.openjpa.enhance.PCRegistry.register(LdapServer.ldapServerClass != null ? LdapServer.ldapServerClass : (LdapServer.ldapServerClass = classForName("com.telralix.insight.brain.model.configuration.ldap.LdapServer")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "LdapServer", new LdapServer ());
	}
	/**
	 * These Class caches start null and are filled on first use by the conditional expressions
	 * above.
	 */
	static java.lang.Class nameableClass;
	static java.lang.Class stringClass;
	static java.lang.Class ldapServerClass;
}
