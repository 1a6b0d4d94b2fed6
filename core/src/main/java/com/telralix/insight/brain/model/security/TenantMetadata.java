/*
 * Maps one row of the tenant_metadata table to eight string fields and implements OpenJPA's
 * PersistenceCapable contract directly, so the persistence runtime reaches each field through a
 * numbered slot. Every public getter and setter goes through a private static pcGet/pcSet helper.
 * With no state manager attached, the helper reads or writes the field directly. Once a manager is
 * attached, it reports the read or hands the write to the manager. The runtime moves values in and
 * out by slot through pcReplaceField and pcProvideField, and identifies rows by a StringId built
 * from the id field, so every slot number used here must match the order of pcFieldNames.
 */
package com.telralix.insight.brain.model.security;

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

/**
 * There is no persistent superclass (pcPCSuperclass is null and the inherited count is 0), so
 * absolute field numbers equal the relative slots 0 through 7.
 */
@Entity
@Table(name="tenant_metadata")
public class TenantMetadata
implements HasStringId, PersistenceCapable
{	
	/**
	 * JPA requires a no-argument constructor, and the static block also uses it to register an
	 * instance; it leaves all eight fields null.
	 */
	public TenantMetadata()
	{
		
	}

	/**
	 * Fills every column except id, which stays null until setId is called or a key is copied in.
	 * The fields are assigned directly, which matches the unmanaged path of the setters because a
	 * newly built object has no state manager yet.
	 */
	public TenantMetadata(
			final String applicationId,
			final String applicationName,
			final String connectionId,
			final String connectionName,
			final String encryptionKeyName,
			final String organizationId,
			final String organizationName
			)
	{
		this.applicationId = applicationId;
		this.applicationName = applicationName;
		this.connectionId = connectionId;
		this.connectionName = connectionName;
		this.encryptionKeyName = encryptionKeyName;
		this.organizationId = organizationId;
		this.organizationName = organizationName;				
	}
	
	/**
	 * Id of table.
	 */
	@Id
	@Column(name="tenant_metadata_id")
	private String id;
		
	@Column(name="application_id")
	private String applicationId;

	@Column(name="application_name")
	private String applicationName;
	
	@Column(name="connection_id")
	private String connectionId;
		
	@Column(name="connection_name")
	private String connectionName;
	
	@Column(name="encryption_key_name")
	private String encryptionKeyName;
	
	@Column(name="organization_id")
	private String organizationId;
			
	@Column(name="organization_name")
	private String organizationName;

	/**
	 * Goes through pcGetid, so on a managed instance the state manager is told about access to
	 * slot 5 before the value is returned.
	 */
	public String getId()
	{
		return pcGetid( this );
	}

	/**
	 * On a managed instance pcSetid passes the old and new value to the state manager and does not
	 * assign the field itself.
	 */
	public void setId( final String id )
	{
		pcSetid( this, id );
	}

	public String getApplicationId()
	{
		return pcGetapplicationId( this );
	}

	public void setApplicationId( final String applicationId )
	{
		pcSetapplicationId( this, applicationId );
	}

	public String getApplicationName()
	{
		return pcGetapplicationName( this );
	}

	public void setApplicationName( final String applicationName )
	{
		pcSetapplicationName( this, applicationName );
	}

	public String getConnectionId()
	{
		return pcGetconnectionId( this );
	}

	public void setConnectionId( final String connectionId )
	{
		pcSetconnectionId( this, connectionId );
	}

	public String getConnectionName()
	{
		return pcGetconnectionName( this );
	}

	public void setConnectionName( final String connectionName )
	{
		pcSetconnectionName( this, connectionName );
	}

	public String getEncryptionKeyName()
	{
		return pcGetencryptionKeyName( this );
	}

	public void setEncryptionKeyName( final String encryptionKeyName )
	{
		pcSetencryptionKeyName( this, encryptionKeyName );
	}

	public String getOrganizationId()
	{
		return pcGetorganizationId( this );
	}

	public void setOrganizationId( final String organizationId )
	{
		pcSetorganizationId( this, organizationId );
	}

	public String getOrganizationName()
	{
		return pcGetorganizationName( this );
	}

	public void setOrganizationName( final String organizationName )
	{
		pcSetorganizationName( this, organizationName );
	}

	/**
	 * Reports the contract number as a fixed constant; nothing else in this class reads it.
	 */
	public int pcGetEnhancementContractVersion()
	{
		return 117245485;
	}

	/**
	 * Nulls all eight fields, id included; it is called only from the pcNewInstance variants when
	 * clearFields is true.
	 */
	protected void pcClearFields()
	{
		this.applicationId = (java.lang.String)(null);
		this.applicationName = (java.lang.String)(null);
		this.connectionId = (java.lang.String)(null);
		this.connectionName = (java.lang.String)(null);
		this.encryptionKeyName = (java.lang.String)(null);
		this.id = (java.lang.String)(null);
		this.organizationId = (java.lang.String)(null);
		this.organizationName = (java.lang.String)(null);
	}

	/**
	 * Builds a new instance for the runtime: it is cleared if asked, bound to the given state
	 * manager, then given its id from objectId. objectId must be a StringId, otherwise the cast in
	 * pcCopyKeyFieldsFromObjectId throws ClassCastException.
	 */
	public PersistenceCapable pcNewInstance(
			StateManager stateManager,
			Object objectId,
			boolean clearFields
			)
	{
		com.telralix.insight.brain.model.security.TenantMetadata metadata = new com.telralix.insight.brain.model.security.TenantMetadata();
		if( clearFields ) {
			metadata.pcClearFields();
		}
	
		metadata.pcStateManager = stateManager;
		// The key goes straight into the id field without passing through the state manager, so
		// the manager gets no setting notification for it.
		metadata.pcCopyKeyFieldsFromObjectId( objectId );
		return metadata;
	}

	/**
	 * Same as the variant above but copies no key, so id stays null.
	 */
	public PersistenceCapable pcNewInstance(
			StateManager stateManager,
			boolean clearFields 
			)
	{
		com.telralix.insight.brain.model.security.TenantMetadata metadata = new com.telralix.insight.brain.model.security.TenantMetadata();
		if( clearFields ) {
			metadata.pcClearFields();
		}
	
		metadata.pcStateManager = stateManager;
		return metadata;
	}

	/**
	 * Offset added to every slot number in the helpers and switches; at zero, relative and
	 * absolute numbers are the same.
	 */
	private static int pcInheritedFieldCount = 0;

	/**
	 * Slots follow alphabetical field order, not declaration order: applicationId is 0, id is 5
	 * and organizationName is 7. Every switch, helper and the key copy use these positions, so
	 * reordering this array without changing them would mix fields up.
	 */
	private static String[] pcFieldNames = new java.lang.String[] {
		"applicationId",
		"applicationName",
		"connectionId",
		"connectionName",
		"encryptionKeyName",
		"id",
		"organizationId",
		"organizationName",
	};

	/**
	 * One type per slot of pcFieldNames, in the same order; all eight are String.
	 */
	private static Class[] pcFieldTypes = new java.lang.Class[] {
		java.lang.String.class,
		java.lang.String.class,
		java.lang.String.class,
		java.lang.String.class,
		java.lang.String.class,
		java.lang.String.class,
		java.lang.String.class,
		java.lang.String.class,
	};

	/**
	 * Per-slot flags handed to PCRegistry, one per slot; all eight hold the same value.
	 */
	private static byte[] pcFieldFlags = new byte[] {
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
	};

	private static Class pcPCSuperclass = null;
	/**
	 * Must equal the length of the three arrays above, which is 8.
	 */
	protected static int pcGetManagedFieldCount()
	{
		return 8;
	}

	/**
	 * Null while the object is unmanaged, which every helper checks first; transient, so it is
	 * left out of Java serialization.
	 */
	protected transient StateManager pcStateManager;

	/**
	 * Pulls one value from the state manager into this object. For example, field 5 minus the
	 * offset 0 gives slot 5, so id is set from replaceStringField(this, 5). A negative slot or one
	 * above 7 throws IllegalArgumentException.
	 */
	public void pcReplaceField(int field)
	{
		int relativeField = field - pcInheritedFieldCount;
		if( relativeField < 0 ) {
			throw new IllegalArgumentException( );
		}
	
		switch( relativeField ) {
			case 0:
				this.applicationId = (java.lang.String)(
	
				this.pcStateManager.replaceStringField( this,field )
				);
				return;
			case 1:
				this.applicationName = (java.lang.String)(
	
				this.pcStateManager.replaceStringField( this,field )
				);
				return;
			case 2:
				this.connectionId = (java.lang.String)(
	
				this.pcStateManager.replaceStringField( this,field )
				);
				return;
			case 3:
				this.connectionName = (java.lang.String)(
	
				this.pcStateManager.replaceStringField( this,field )
				);
				return;
			case 4:
				this.encryptionKeyName = (java.lang.String)(
	
				this.pcStateManager.replaceStringField( this,field )
				);
				return;
			case 5:
				this.id = (java.lang.String)(
	
				this.pcStateManager.replaceStringField( this,field )
				);
				return;
			case 6:
				this.organizationId = (java.lang.String)(
	
				this.pcStateManager.replaceStringField( this,field )
				);
				return;
			case 7:
				this.organizationName = (java.lang.String)(
	
				this.pcStateManager.replaceStringField( this,field )
				);
				return;
			default:
				throw new IllegalArgumentException( );
		}
	}

	/**
	 * Replaces the slots in array order. An invalid number throws partway through and leaves the
	 * earlier slots already replaced.
	 */
	public void pcReplaceFields(int[] fields)
	{
		for( int i = 0;
			i < fields.length; i++ ) {
				this.pcReplaceField( fields[ i ] );
			}
		}

		/**
		 * Works the opposite way from pcReplaceField: it hands the slot's raw current value to the
		 * state manager through providedStringField and does not call accessingField.
		 */
		public void pcProvideField(int field)
		{
			int relativeField = field - pcInheritedFieldCount;
			if( relativeField < 0 ) {
				throw new IllegalArgumentException( );
			}

			switch( relativeField ) {
				case 0:
					this.pcStateManager.providedStringField( this,field,this.applicationId );
					return;
				case 1:
					this.pcStateManager.providedStringField( this,field,this.applicationName );
					return;
				case 2:
					this.pcStateManager.providedStringField( this,field,this.connectionId );
					return;
				case 3:
					this.pcStateManager.providedStringField( this,field,this.connectionName );
					return;
				case 4:
					this.pcStateManager.providedStringField( this,field,this.encryptionKeyName );
					return;
				case 5:
					this.pcStateManager.providedStringField( this,field,this.id );
					return;
				case 6:
					this.pcStateManager.providedStringField( this,field,this.organizationId );
					return;
				case 7:
					this.pcStateManager.providedStringField( this,field,this.organizationName );
					return;
				default:
					throw new IllegalArgumentException( );
			}
		}

		/**
		 * Fails partway in the same way as pcReplaceFields if a number is out of range.
		 */
		public void pcProvideFields(int[] fields)
		{
			for( int i = 0;
				i < fields.length; i++ ) {
					this.pcProvideField( fields[ i ] );
				}
			}

			/**
			 * Copies one slot's raw value from other without going through either state manager;
			 * it uses the same slot numbers and range checks as pcReplaceField.
			 */
			protected void pcCopyField(
					TenantMetadata other,
					int field
					)
			{
				int relativeField = field - pcInheritedFieldCount;
				if( relativeField < 0 ) {
					throw new IllegalArgumentException( );
				}
	
				switch( relativeField ) {
					case 0:
						this.applicationId = other.applicationId;
						return;
					case 1:
						this.applicationName = other.applicationName;
						return;
					case 2:
						this.connectionId = other.connectionId;
						return;
					case 3:
						this.connectionName = other.connectionName;
						return;
					case 4:
						this.encryptionKeyName = other.encryptionKeyName;
						return;
					case 5:
						this.id = other.id;
						return;
					case 6:
						this.organizationId = other.organizationId;
						return;
					case 7:
						this.organizationName = other.organizationName;
						return;
					default:
						throw new IllegalArgumentException( );
				}
			}

			/**
			 * source must be a TenantMetadata (otherwise ClassCastException) and must share this
			 * instance's state manager.
			 */
			public void pcCopyFields(
					Object source,
					int[] fields 
					)
			{
				TenantMetadata other = (TenantMetadata)source;
				if( other.pcStateManager != this.pcStateManager ) {
					throw new IllegalArgumentException( );
				}
	
				// Reached only when both managers are the same, so this rejects the case where
				// both instances are unmanaged.
				if( this.pcStateManager == null ) {
					throw new IllegalStateException( );
				}
	
				for( int i = 0;
					i < fields.length; i++ ) {
						this.pcCopyField( other,fields[ i ] );
					}
				}

				/**
				 * This query and the ones below return a neutral value (null or false) when
				 * unmanaged, and otherwise delegate to the state manager.
				 */
				public Object pcGetGenericContext()
				{
					if( this.pcStateManager == null ) {
						return null;
					}

					return this.pcStateManager.getGenericContext( );
				}

				public Object pcFetchObjectId()
				{
					if( this.pcStateManager == null ) {
						return null;
					}

					return this.pcStateManager.fetchObjectId( );
				}

				public boolean pcIsDeleted()
				{
					if( this.pcStateManager == null ) {
						return false;
					}

					return this.pcStateManager.isDeleted( );
				}

				public boolean pcIsDirty()
				{
					if( this.pcStateManager == null ) {
						return false;
					}

					StateManager stateManager = this.pcStateManager;
					// Has OpenJPA's RedefinitionHelper run its dirty check on the manager before
					// the dirty flag is read.
					RedefinitionHelper.dirtyCheck( stateManager );
					return stateManager.isDirty( );
				}

				public boolean pcIsNew()
				{
					if( this.pcStateManager == null ) {
						return false;
					}

					return this.pcStateManager.isNew( );
				}

				public boolean pcIsPersistent()
				{
					if( this.pcStateManager == null ) {
						return false;
					}

					return this.pcStateManager.isPersistent( );
				}

				public boolean pcIsTransactional()
				{
					if( this.pcStateManager == null ) {
						return false;
					}

					return this.pcStateManager.isTransactional( );
				}

				public boolean pcSerializing()
				{
					if( this.pcStateManager == null ) {
						return false;
					}

					return this.pcStateManager.serializing( );
				}

				/**
				 * On an unmanaged instance the call does nothing, so no change is recorded.
				 */
				public void pcDirty(String fieldName)
				{
					if( this.pcStateManager == null ) {
						return;
					}

					this.pcStateManager.dirty( fieldName );
				}

				public StateManager pcGetStateManager()
				{
					return this.pcStateManager;
				}

				public Object pcGetVersion()
				{
					if( this.pcStateManager == null ) {
						return null;
					}

					return this.pcStateManager.getVersion( );
				}

				/**
				 * An existing manager decides the outcome, and the value stored is what its
				 * replaceStateManager returns, not necessarily the argument. Only an unmanaged
				 * instance takes the argument directly.
				 */
				public void pcReplaceStateManager(StateManager stateManager)
				throws SecurityException
				{
					if( this.pcStateManager != null ) {
						this.pcStateManager = this.pcStateManager.replaceStateManager( stateManager );
					} else {
						this.pcStateManager = stateManager;
					}
				}

				/**
				 * Copying key fields into an object id is not supported for this class; both
				 * overloads throw InternalException.
				 */
				public void pcCopyKeyFieldsToObjectId(
						FieldSupplier supplier,
						Object objectId 
						)
				{
					throw new InternalException( );
				}

				public void pcCopyKeyFieldsToObjectId(Object objectId)
				{
					throw new InternalException( );
				}

				/**
				 * objectId must be a StringId; its string is given to the consumer as slot 5 (id)
				 * plus the inherited offset.
				 */
				public void pcCopyKeyFieldsFromObjectId(
						FieldConsumer consumer,
						Object objectId 
						)
				{
					StringId stringId = (StringId)objectId;
					consumer.storeStringField( 5 + pcInheritedFieldCount,stringId.getId( ) );
				}

				/**
				 * Writes the key into id directly, with no state manager notification;
				 * pcNewInstance relies on this.
				 */
				public void pcCopyKeyFieldsFromObjectId(Object objectId)
				{
					StringId stringId = (StringId)objectId;
					this.id = (java.lang.String)stringId.getId( );
				}

				/**
				 * key must be a String, otherwise the cast throws; the identity pairs this class
				 * with that string.
				 */
				public Object pcNewObjectIdInstance(Object key)
				{
					return new StringId( TenantMetadata.class,(String)key );
				}

				/**
				 * Reads the raw id field without calling accessingField.
				 */
				public Object pcNewObjectIdInstance()
				{
					return new StringId( TenantMetadata.class,this.id );
				}

				/**
				 * All eight pcGet helpers follow this pattern. Unmanaged, the helper returns the
				 * field. Managed, it reports the slot (offset plus index) through accessingField
				 * first, then returns the field as it stands after that call.
				 */
				private static final String pcGetapplicationId(TenantMetadata metadata)
				{
					if( metadata.pcStateManager == null ) {
						return metadata.applicationId;
					}

					metadata.pcStateManager.accessingField( pcInheritedFieldCount + 0 );
					return metadata.applicationId;
				}

				/**
				 * All eight pcSet helpers follow this pattern. Unmanaged, the helper assigns the
				 * value. Managed, it passes the slot, the current value and the new value to
				 * settingStringField and does not assign here.
				 */
				private static final void pcSetapplicationId(
						TenantMetadata metadata,
						String value
						)
				{
					if( metadata.pcStateManager == null ) {
						metadata.applicationId = value;
					} else {
						metadata.pcStateManager.settingStringField( metadata,pcInheritedFieldCount + 0,metadata.applicationId,value,0 );
					}
				}

				private static final String pcGetapplicationName(TenantMetadata metadata)
				{
					if( metadata.pcStateManager == null ) {
						return metadata.applicationName;
					}

					metadata.pcStateManager.accessingField( pcInheritedFieldCount + 1 );
					return metadata.applicationName;
				}

				private static final void pcSetapplicationName(
						TenantMetadata metadata,
						String value
						)
				{
					if( metadata.pcStateManager == null ) {
						metadata.applicationName = value;
					} else {
						metadata.pcStateManager.settingStringField( metadata,pcInheritedFieldCount + 1,metadata.applicationName,value,0 );
					}
				}

				private static final String pcGetconnectionId(TenantMetadata metadata)
				{
					if( metadata.pcStateManager == null ) {
						return metadata.connectionId;
					}

					metadata.pcStateManager.accessingField( pcInheritedFieldCount + 2 );
					return metadata.connectionId;
				}

				private static final void pcSetconnectionId(
						TenantMetadata metadata,
						String value
						)
				{
					if( metadata.pcStateManager == null ) {
						metadata.connectionId = value;
					} else {
						metadata.pcStateManager.settingStringField( metadata,pcInheritedFieldCount + 2,metadata.connectionId,value,0 );
					}
				}

				private static final String pcGetconnectionName(TenantMetadata metadata)
				{
					if( metadata.pcStateManager == null ) {
						return metadata.connectionName;
					}

					metadata.pcStateManager.accessingField( pcInheritedFieldCount + 3 );
					return metadata.connectionName;
				}

				private static final void pcSetconnectionName(
						TenantMetadata metadata,
						String value
						)
				{
					if( metadata.pcStateManager == null ) {
						metadata.connectionName = value;
					} else {
						metadata.pcStateManager.settingStringField( metadata,pcInheritedFieldCount + 3,metadata.connectionName,value,0 );
					}
				}

				private static final String pcGetencryptionKeyName(TenantMetadata metadata)
				{
					if( metadata.pcStateManager == null ) {
						return metadata.encryptionKeyName;
					}

					metadata.pcStateManager.accessingField( pcInheritedFieldCount + 4 );
					return metadata.encryptionKeyName;
				}

				private static final void pcSetencryptionKeyName(
						TenantMetadata metadata,
						String value
						)
				{
					if( metadata.pcStateManager == null ) {
						metadata.encryptionKeyName = value;
					} else {
						metadata.pcStateManager.settingStringField( metadata,pcInheritedFieldCount + 4,metadata.encryptionKeyName,value,0 );
					}
				}

				/**
				 * id uses slot 5, matching its place in pcFieldNames and the slot that
				 * pcCopyKeyFieldsFromObjectId fills.
				 */
				private static final String pcGetid(TenantMetadata metadata)
				{
					if( metadata.pcStateManager == null ) {
						return metadata.id;
					}

					metadata.pcStateManager.accessingField( pcInheritedFieldCount + 5 );
					return metadata.id;
				}

				private static final void pcSetid(
						TenantMetadata metadata,
						String value
						)
				{
					if( metadata.pcStateManager == null ) {
						metadata.id = value;
					} else {
						metadata.pcStateManager.settingStringField( metadata,pcInheritedFieldCount + 5,metadata.id,value,0 );
					}
				}

				private static final String pcGetorganizationId(TenantMetadata metadata)
				{
					if( metadata.pcStateManager == null ) {
						return metadata.organizationId;
					}

					metadata.pcStateManager.accessingField( pcInheritedFieldCount + 6 );
					return metadata.organizationId;
				}

				private static final void pcSetorganizationId(
						TenantMetadata metadata,
						String value
						)
				{
					if( metadata.pcStateManager == null ) {
						metadata.organizationId = value;
					} else {
						metadata.pcStateManager.settingStringField( metadata,pcInheritedFieldCount + 6,metadata.organizationId,value,0 );
					}
				}

				private static final String pcGetorganizationName(TenantMetadata metadata)
				{
					if( metadata.pcStateManager == null ) {
						return metadata.organizationName;
					}

					metadata.pcStateManager.accessingField( pcInheritedFieldCount + 7 );
					return metadata.organizationName;
				}

				private static final void pcSetorganizationName(
						TenantMetadata metadata,
						String value
						)
				{
					if( metadata.pcStateManager == null ) {
						metadata.organizationName = value;
					} else {
						metadata.pcStateManager.settingStringField( metadata,pcInheritedFieldCount + 7,metadata.organizationName,value,0 );
					}
				}

				/**
				 * Gives one of three answers. With a manager, it returns what the manager reports.
				 * Without one, it returns TRUE if a detached state other than DESERIALIZED is
				 * held. Otherwise it returns null, since pcisDetachedStateDefinitive returns
				 * false.
				 */
				public Boolean pcIsDetached()
				{
					if( this.pcStateManager != null ) {
						if( this.pcStateManager.isDetached( ) ) {
							return Boolean.TRUE;
						}

						return Boolean.FALSE;
					}

					if( this.pcGetDetachedState( ) != null && this.pcGetDetachedState( ) != PersistenceCapable.DESERIALIZED ) {
						return Boolean.TRUE;
					}

					if( !this.pcisDetachedStateDefinitive( ) ) {
						return null;
					}

					return Boolean.FALSE;
				}

				private boolean pcisDetachedStateDefinitive()
				{
					return false;
				}

				/**
				 * Set through pcSetDetachedState and read here only by pcIsDetached; transient, so
				 * it is not part of Java serialization.
				 */
				private transient Object pcDetachedState;

				public Object pcGetDetachedState()
				{
					return pcDetachedState;
				}

				public void pcSetDetachedState(Object detachedState)
				{
					pcDetachedState = detachedState;
				}

				static {
					// Static initializers run in textual order, so by this point the arrays above
					// are already filled. Moving this block above their declarations would
					// register null arrays. An instance built with the no-argument constructor is
					// registered along with the field metadata.
					PCRegistry.register( TenantMetadata.class,pcFieldNames,pcFieldTypes,pcFieldFlags,pcPCSuperclass,"TenantMetadata",new TenantMetadata() );
				}
}
