package com.telralix.insight.brain.model.configuration.ldap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.telralix.insight.brain.security.RotatableSecret;
import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * JPA entity for one LDAP connection, with OpenJPA state-management hooks. While pcStateManager is
 * null it behaves as a plain bean. Once a state manager is attached, every read and write of a
 * persistent field goes through it, so fields must be accessed via the pcGet and pcSet helpers
 * rather than directly.
 */
@Entity
@Table( name = "ldap_connection" )
public class LdapConnection
    implements HasStringId, HasLdapServerId, PersistenceCapable
{

  /**
   * The ID of the connection, not to be confused with the ID of the server configuration.
   */
  @Id
  @Column( name = "ldap_connection_id" )
  private String id;

  /**
   * The ID of the server configuration this connection is part of.
   */
  @Column( name = "ldap_server_id" )
  private String serverId;

  /**
   * The protocol to be used for talking to the LDAP server.
   */
  @Column( name = "protocol" )
  @Enumerated( EnumType.STRING )
  private LdapProtocol protocol = LdapProtocol.LDAP;

  /**
   * The hostname / IP address of the LDAP server.
   */
  @Column( name = "hostname" )
  private String hostname;

  /**
   * The port number of the LDAP server.
   */
  @Column( name = "port" )
  private int port = 389;

  /**
   * The defined search base
   */
  @Column( name = "search_base" )
  private String searchBase;

  /**
   * Whether to ignore LDAP referrals if set to true.
   */
  @Column( name = "referral_ignored" )
  private boolean referralIgnored;

  /**
   * The method of how to authenticate to the LDAP server
   */
  @Column( name = "authentication_method" )
  @Enumerated( EnumType.STRING )
  private LdapAuthenticationMethod authenticationMethod = LdapAuthenticationMethod.NONE;

  /**
   * The SASL realm to be used for talking to the LDAP server if the authenticationMethod is not NONE or SIMPLE.
   */
  @Column( name = "sasl_realm" )
  private String saslRealm;

  /**
   * The username to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE.
   */
  @Column( name = "system_username" )
  private String systemUsername;

  /**
   * The password to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE.
   */
  @RotatableSecret
  @Column( name = "system_password" )
  private char[] systemPassword;

  /**
   * The maximum number of seconds for how long a connection attempt to the LDAP server can last.
   */
  @Column( name = "connection_timeout" )
  private int connectionTimeout = 30;

  /**
   * The maximum number of seconds for the delay between retries in case a connection cannot be established.
   */
  @Column( name = "retry_delay" )
  private int retryDelay = 30;

  /**
   * The public no-arg constructor is required by JPA and is also used by pcNewInstance and the
   * registry template below. It keeps the declared defaults: LDAP, port 389, NONE and 30-second
   * timeouts.
   */
  public LdapConnection()
  {
    // enables default constructor
  }

  /**
   * Copies every persistent field directly. pcStateManager and pcDetachedState are not copied, so
   * the copy starts unmanaged and has no detached state.
   */
  public LdapConnection( final LdapConnection source )
  {
    this.id = source.id;
    this.serverId = source.serverId;
    this.protocol = source.protocol;
    this.hostname = source.hostname;
    this.port = source.port;
    this.searchBase = source.searchBase;
    this.referralIgnored = source.referralIgnored;
    this.authenticationMethod = source.authenticationMethod;
    this.saslRealm = source.saslRealm;
    this.systemUsername = source.systemUsername;
    this.systemPassword = source.systemPassword;
    this.connectionTimeout = source.connectionTimeout;
    this.retryDelay = source.retryDelay;
  }

  /**
   * {@inheritDoc}
   */
  public String getId()
  {
        // Goes through pcGetid so that a managed instance lets its state manager handle the access
        // before the field is read. Every other getter follows the same pattern.
        return pcGetid( this );
  }

  /**
   * {@inheritDoc}
   */
  public void setId( final String id )
  {
        // On a managed instance the state manager performs the assignment and records the change,
        // so the field is not written here. Every other setter follows the same pattern.
        pcSetid( this, id );
  }

  /**
   * {@inheritDoc}
   */
  public String getServerId()
  {
        return pcGetserverId( this );
  }

  /**
   * {@inheritDoc}
   */
  public void setServerId( final String serverId )
  {
        pcSetserverId( this, serverId );
  }

  /**
   * Returns the protocol to be used for talking to the LDAP server.
   * 
   * @return The protocol to be used for talking to the LDAP server.
   */
  public LdapProtocol getProtocol()
  {
        return pcGetprotocol( this );
  }

  /**
   * Sets the protocol to be used for talking to the LDAP server.
   * 
   * @param protocol
   *          The protocol to be used for talking to the LDAP server.
   */
  public void setProtocol( final LdapProtocol protocol )
  {
        pcSetprotocol( this, protocol );
  }

  /**
   * Returns the hostname or IP address of the LDAP server.
   * 
   * @return The hostname or IP address of the LDAP server.
   */
  public String getHostname()
  {
        return pcGethostname( this );
  }

  /**
   * Sets the hostname or IP address of the LDAP server.
   * 
   * @param hostname
   *          The hostname or IP address of the LDAP server.
   */
  public void setHostname( final String hostname )
  {
        pcSethostname( this, hostname );
  }

  /**
   * Returns the port number of the LDAP server.
   * 
   * @return The port number of the LDAP server.
   */
  public int getPort()
  {
        return pcGetport( this );
  }

  /**
   * Sets the port number of the LDAP server.
   * 
   * @param port
   *          The port number of the LDAP server.
   */
  public void setPort( final int port )
  {
        // Changing the protocol never adjusts the port. Switching to LDAPS keeps 389 unless a port
        // is set here.
        pcSetport( this, port );
  }

  /**
   * Returns the base of the LDAP tree. Defaults to null when not yet configured.
   * 
   * @return The base of the LDAP tree.
   */
  public String getSearchBase()
  {
        return pcGetsearchBase( this );
  }

  /**
   * Sets the search base of the LDAP tree.
   * 
   * @param searchBase
   *          The search base of the LDAP tree.
   */
  public void setSearchBase( final String searchBase )
  {
        pcSetsearchBase( this, searchBase );
  }

  /**
   * Returns whether referrals should be ignored.
   * 
   * @return Whether referrals should be ignored.
   */
  public boolean isReferralIgnored()
  {
        return pcGetreferralIgnored( this );
  }

  /**
   * Sets whether referrals should be ignored.
   * 
   * @param referralIgnored
   *          Whether referrals should be ignored.
   */
  public void setReferralIgnored( boolean referralIgnored )
  {
        pcSetreferralIgnored( this, referralIgnored );
  }

  /**
   * Returns the authentication method.
   * 
   * @return Returns the authentication method.
   */
  public LdapAuthenticationMethod getAuthenticationMethod()
  {
        return pcGetauthenticationMethod( this );
  }

  /**
   * Sets the authentication method to be used when logging into the LDAP server.
   * 
   * @param authenticationMethod
   *          The method to be used when logging into the LDAP server.
   */
  public void setAuthenticationMethod( LdapAuthenticationMethod authenticationMethod )
  {
        pcSetauthenticationMethod( this, authenticationMethod );
  }

  /**
   * Returns the SASL realm to be used for talking to the LDAP server if the authenticationMethod is not NONE or SIMPLE
   * or null if it is not required.
   * 
   * @return The SASL realm to be used for talking to the LDAP server if the authenticationMethod is not NONE or SIMPLE
   *         or null if it is not required.
   */
  public String getSaslRealm()
  {
        return pcGetsaslRealm( this );
  }

  /**
   * Sets the SASL realm to be used for talking to the LDAP server if the authenticationMethod is not NONE or SIMPLE.
   * 
   * @param saslRealm
   *          The SASL realm to be used for talking to the LDAP server if the authenticationMethod is not NONE or SIMPLE.
   */
  public void setSaslRealm( String saslRealm )
  {
        pcSetsaslRealm( this, saslRealm );
  }

  /**
   * Returns the username to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE.
   * 
   * @return The username to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE.
   */
  public String getSystemUsername()
  {
        return pcGetsystemUsername( this );
  }

  /**
   * Sets the system username to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE.
   * 
   * @param username
   *          The username to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE.
   */
  public void setSystemUsername( final String username )
  {
        pcSetsystemUsername( this, username );
  }

  /**
   * Returns The password to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE..
   * 
   * @return The password to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE..
   */
  public char[] getSystemPassword()
  {
        return pcGetsystemPassword( this );
  }

  /**
   * Sets the password to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE.
   * 
   * @param password
   *          The password to be used for talking to the LDAP server if the authenticationMethod is not SIMPLE.
   */
  public void setSystemPassword( final char[] password )
  {
        pcSetsystemPassword( this, password );
  }

  /**
   * Returns the maximum number of seconds for how long a connection attempt to the LDAP server can last.
   * 
   * @return The maximum number of seconds for how long a connection attempt to the LDAP server can last.
   */
  public int getConnectionTimeout()
  {
        return pcGetconnectionTimeout( this );
  }

  /**
   * Sets the maximum number of seconds for how long a connection attempt to the LDAP server can last.
   * 
   * @param timeout
   *          The maximum number of seconds for how long a connection attempt to the LDAP server can last.
   */
  public void setConnectionTimeout( int timeout )
  {
        pcSetconnectionTimeout( this, timeout );
  }

  /**
   * Returns the maximum number of seconds for the delay between retries in case a connection cannot be established.
   * 
   * @return The maximum number of seconds for the delay between retries in case a connection cannot be established.
   */
  public int getRetryDelay()
  {
        return pcGetretryDelay( this );
  }

  /**
   * Sets the maximum number of seconds for the delay between retries in case a connection cannot be established.
   * 
   * @param delay
   *          The maximum number of seconds for the delay between retries in case a connection cannot be established.
   */
  public void setRetryDelay( final int delay )
  {
        pcSetretryDelay( this, delay );
  }

  /**
   * Excluded from JSON because the value is built from protocol, hostname, port and search base
   * rather than stored.
   */
  @JsonIgnore
  public String getUrl()
  {
    StringBuilder ldapUrl = new StringBuilder();

    ldapUrl.append( pcGetprotocol( this ).getProtocol() ).append( "://" ).append( pcGethostname( this ) ).append( ':' ).append(
        pcGetport( this ) );

    // A null, empty or whitespace-only search base adds no path, so no trailing slash appears.
    if ( StringUtils.isNotBlank( pcGetsearchBase( this ) ) )
    {
      // The search base passes through LdapUtils.escapeLdapUrl before it becomes the URL path.
      ldapUrl.append( '/' ).append( LdapUtils.escapeLdapUrl( pcGetsearchBase( this ) ) );
    }

    return ldapUrl.toString();
  }
    public int pcGetEnhancementContractVersion(){ return 117245485; }

    /**
     * Resets all 13 managed fields to Java defaults, which discards the declared defaults such as
     * LDAP, port 389, NONE and the 30-second timeouts. A cleared instance therefore depends on the
     * state manager to supply real values.
     */
    protected void pcClearFields()
    {
        this.authenticationMethod = null;
        this.connectionTimeout = 0;
        this.hostname = null;
        this.id = null;
        this.port = 0;
        this.protocol = null;
        this.referralIgnored = false;
        this.retryDelay = 0;
        this.saslRealm = null;
        this.searchBase = null;
        this.serverId = null;
        this.systemPassword = null;
        this.systemUsername = null;
    }

    /**
     * With clear set, fields are reset first and the key is copied from pcOID afterwards, so the
     * id survives the reset. pcOID must be a StringId.
     */
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object pcOID, boolean clear)
    {
        LdapConnection result = new LdapConnection();
        if (clear)
        {
            result.pcClearFields();
        }
        // Assigned directly because the instance is brand new; pcReplaceStateManager is only
        // needed when a manager may already be present.
        result.pcStateManager = pcStateManager;
        result.pcCopyKeyFieldsFromObjectId(pcOID);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear)
    {
        LdapConnection result = new LdapConnection();
        if (clear)
        {
            result.pcClearFields();
        }
        result.pcStateManager = pcStateManager;
        return result;
    }

    /**
     * Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags and the number of
     * switch cases below. Adding a persistent field means updating all of them together.
     */
    protected static int pcGetManagedFieldCount()
    {
        return 13;
    }

    public void pcReplaceField(int index)
    {
        // Field numbers are absolute. Subtracting pcInheritedFieldCount, which is 0 here, gives
        // the position in pcFieldNames; negative positions would belong to a superclass and are
        // rejected.
        int i = index - pcInheritedFieldCount;
        if (i < 0)
        {
            throw new IllegalArgumentException();
        }
        // Case numbers follow the alphabetical order of pcFieldNames, not declaration order: 0 is
        // authenticationMethod, 3 is id and 12 is systemUsername.
        switch (i)
        {
        case 0:
            this.authenticationMethod = (LdapAuthenticationMethod) pcStateManager.replaceObjectField(this, index);
            break;
        case 1:
            this.connectionTimeout = pcStateManager.replaceIntField(this, index);
            break;
        case 2:
            this.hostname = (String) pcStateManager.replaceStringField(this, index);
            break;
        case 3:
            this.id = (String) pcStateManager.replaceStringField(this, index);
            break;
        case 4:
            this.port = pcStateManager.replaceIntField(this, index);
            break;
        case 5:
            this.protocol = (LdapProtocol) pcStateManager.replaceObjectField(this, index);
            break;
        case 6:
            this.referralIgnored = pcStateManager.replaceBooleanField(this, index);
            break;
        case 7:
            this.retryDelay = pcStateManager.replaceIntField(this, index);
            break;
        case 8:
            this.saslRealm = (String) pcStateManager.replaceStringField(this, index);
            break;
        case 9:
            this.searchBase = (String) pcStateManager.replaceStringField(this, index);
            break;
        case 10:
            this.serverId = (String) pcStateManager.replaceStringField(this, index);
            break;
        case 11:
            this.systemPassword = (char[]) pcStateManager.replaceObjectField(this, index);
            break;
        case 12:
            this.systemUsername = (String) pcStateManager.replaceStringField(this, index);
            break;
        // Positions 13 and above are not managed by this class.
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices)
    {
        // Indices are applied one by one in array order. An invalid index throws and leaves the
        // earlier replacements in place.
        for (int i = 0; i < indices.length; i++)
        {
            this.pcReplaceField(indices[i]);
        }
    }

    /**
     * Hands the current field value to the state manager, using the same position mapping as
     * pcReplaceField.
     */
    public void pcProvideField(int index)
    {
        int i = index - pcInheritedFieldCount;
        if (i < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (i)
        {
        case 0:
            pcStateManager.providedObjectField(this, index, this.authenticationMethod);
            break;
        case 1:
            pcStateManager.providedIntField(this, index, this.connectionTimeout);
            break;
        case 2:
            pcStateManager.providedStringField(this, index, this.hostname);
            break;
        case 3:
            pcStateManager.providedStringField(this, index, this.id);
            break;
        case 4:
            pcStateManager.providedIntField(this, index, this.port);
            break;
        case 5:
            pcStateManager.providedObjectField(this, index, this.protocol);
            break;
        case 6:
            pcStateManager.providedBooleanField(this, index, this.referralIgnored);
            break;
        case 7:
            pcStateManager.providedIntField(this, index, this.retryDelay);
            break;
        case 8:
            pcStateManager.providedStringField(this, index, this.saslRealm);
            break;
        case 9:
            pcStateManager.providedStringField(this, index, this.searchBase);
            break;
        case 10:
            pcStateManager.providedStringField(this, index, this.serverId);
            break;
        case 11:
            pcStateManager.providedObjectField(this, index, this.systemPassword);
            break;
        case 12:
            pcStateManager.providedStringField(this, index, this.systemUsername);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices)
    {
        for (int i = 0; i < indices.length; i++)
        {
            this.pcProvideField(indices[i]);
        }
    }

    /**
     * Plain field copy between two instances of this class, called by pcCopyFields after it has
     * checked the state managers.
     */
    protected void pcCopyField(LdapConnection obj, int index)
    {
        int i = index - pcInheritedFieldCount;
        if (i < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (i)
        {
        case 0:
            this.authenticationMethod = obj.authenticationMethod;
            break;
        case 1:
            this.connectionTimeout = obj.connectionTimeout;
            break;
        case 2:
            this.hostname = obj.hostname;
            break;
        case 3:
            this.id = obj.id;
            break;
        case 4:
            this.port = obj.port;
            break;
        case 5:
            this.protocol = obj.protocol;
            break;
        case 6:
            this.referralIgnored = obj.referralIgnored;
            break;
        case 7:
            this.retryDelay = obj.retryDelay;
            break;
        case 8:
            this.saslRealm = obj.saslRealm;
            break;
        case 9:
            this.searchBase = obj.searchBase;
            break;
        case 10:
            this.serverId = obj.serverId;
            break;
        case 11:
            this.systemPassword = obj.systemPassword;
            break;
        case 12:
            this.systemUsername = obj.systemUsername;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object fromObject, int[] indices)
    {
        LdapConnection temp = (LdapConnection) fromObject;
        // Both instances must share the same state manager. Two unmanaged instances pass this test
        // because both are null, and then fail the next check with IllegalStateException.
        if (temp.pcStateManager != this.pcStateManager)
        {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null)
        {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++)
        {
            pcCopyField(temp, indices[i]);
        }
    }

    public Object pcGetGenericContext()
    {
        // Like the state queries below, this answers null or false while the instance is
        // unmanaged.
        return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId()
    {
        return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted()
    {
        return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
    }

    public boolean pcIsDirty()
    {
        // An unmanaged instance is never reported dirty, even after setters have changed its
        // fields.
        if (pcStateManager == null)
        {
            return false;
        }
        StateManager sm = this.pcStateManager;
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew()
    {
        return this.pcStateManager == null ? false : this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent()
    {
        return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional()
    {
        return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
        return this.pcStateManager == null ? false : this.pcStateManager.serializing();
    }

    public void pcDirty(String fieldName)
    {
        if (this.pcStateManager == null)
        {
            // Without a state manager this is a no-op, and nothing records the change.
            return;
        }
        this.pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager()
    {
        return this.pcStateManager;
    }

    public Object pcGetVersion()
    {
        return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
    }

    public void pcReplaceStateManager(StateManager sm)
        throws SecurityException
    {
        // An existing state manager decides what replaces it, so the given one may not be
        // installed as is.
        if (this.pcStateManager != null)
        {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
            return;
        }
        this.pcStateManager = sm;
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid)
    {
        // The object id must be a StringId, otherwise the cast throws ClassCastException.
        // pcInheritedFieldCount + 3 is the absolute number of the id field.
        StringId o = (StringId) oid;
        consumer.storeStringField(pcInheritedFieldCount + 3, o.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid)
    {
        // Writes the key field directly, without going through any state manager.
        StringId o = (StringId) oid;
        this.id = o.getId();
    }

    public Object pcNewObjectIdInstance(Object oid)
    {
        // The raw oid must be a String, and the resulting id is tied to LdapConnection.class.
        return new StringId(LdapConnection.class, (String) oid);
    }

    public Object pcNewObjectIdInstance()
    {
        // Uses the current id, which is still null on an instance that has not been given one.
        return new StringId(LdapConnection.class, this.id);
    }

    private static final LdapAuthenticationMethod pcGetauthenticationMethod(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.authenticationMethod;
        }
        // Position 0 in pcFieldNames is authenticationMethod. Each getter below announces its own
        // position in the same way.
        int field = pcInheritedFieldCount + 0;
        o.pcStateManager.accessingField(field);
        return o.authenticationMethod;
    }

    private static final void pcSetauthenticationMethod(LdapConnection o, LdapAuthenticationMethod newValue)
    {
        if (o.pcStateManager == null)
        {
            o.authenticationMethod = newValue;
            return;
        }
        o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 0, o.authenticationMethod, newValue, 0);
    }

    private static final int pcGetconnectionTimeout(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.connectionTimeout;
        }
        int field = pcInheritedFieldCount + 1;
        o.pcStateManager.accessingField(field);
        return o.connectionTimeout;
    }

    private static final void pcSetconnectionTimeout(LdapConnection o, int newValue)
    {
        if (o.pcStateManager == null)
        {
            o.connectionTimeout = newValue;
            return;
        }
        o.pcStateManager.settingIntField(o, pcInheritedFieldCount + 1, o.connectionTimeout, newValue, 0);
    }

    private static final String pcGethostname(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.hostname;
        }
        int field = pcInheritedFieldCount + 2;
        o.pcStateManager.accessingField(field);
        return o.hostname;
    }

    private static final void pcSethostname(LdapConnection o, String newValue)
    {
        if (o.pcStateManager == null)
        {
            o.hostname = newValue;
            return;
        }
        o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 2, o.hostname, newValue, 0);
    }

    private static final String pcGetid(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.id;
        }
        int field = pcInheritedFieldCount + 3;
        o.pcStateManager.accessingField(field);
        return o.id;
    }

    private static final void pcSetid(LdapConnection o, String newValue)
    {
        if (o.pcStateManager == null)
        {
            o.id = newValue;
            return;
        }
        o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 3, o.id, newValue, 0);
    }

    private static final int pcGetport(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.port;
        }
        int field = pcInheritedFieldCount + 4;
        o.pcStateManager.accessingField(field);
        return o.port;
    }

    private static final void pcSetport(LdapConnection o, int newValue)
    {
        if (o.pcStateManager == null)
        {
            o.port = newValue;
            return;
        }
        o.pcStateManager.settingIntField(o, pcInheritedFieldCount + 4, o.port, newValue, 0);
    }

    private static final LdapProtocol pcGetprotocol(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.protocol;
        }
        int field = pcInheritedFieldCount + 5;
        o.pcStateManager.accessingField(field);
        return o.protocol;
    }

    private static final void pcSetprotocol(LdapConnection o, LdapProtocol newValue)
    {
        if (o.pcStateManager == null)
        {
            o.protocol = newValue;
            return;
        }
        o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 5, o.protocol, newValue, 0);
    }

    private static final boolean pcGetreferralIgnored(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.referralIgnored;
        }
        int field = pcInheritedFieldCount + 6;
        o.pcStateManager.accessingField(field);
        return o.referralIgnored;
    }

    private static final void pcSetreferralIgnored(LdapConnection o, boolean newValue)
    {
        if (o.pcStateManager == null)
        {
            o.referralIgnored = newValue;
            return;
        }
        o.pcStateManager.settingBooleanField(o, pcInheritedFieldCount + 6, o.referralIgnored, newValue, 0);
    }

    private static final int pcGetretryDelay(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.retryDelay;
        }
        int field = pcInheritedFieldCount + 7;
        o.pcStateManager.accessingField(field);
        return o.retryDelay;
    }

    private static final void pcSetretryDelay(LdapConnection o, int newValue)
    {
        if (o.pcStateManager == null)
        {
            o.retryDelay = newValue;
            return;
        }
        o.pcStateManager.settingIntField(o, pcInheritedFieldCount + 7, o.retryDelay, newValue, 0);
    }

    private static final String pcGetsaslRealm(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.saslRealm;
        }
        int field = pcInheritedFieldCount + 8;
        o.pcStateManager.accessingField(field);
        return o.saslRealm;
    }

    private static final void pcSetsaslRealm(LdapConnection o, String newValue)
    {
        if (o.pcStateManager == null)
        {
            o.saslRealm = newValue;
            return;
        }
        o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 8, o.saslRealm, newValue, 0);
    }

    private static final String pcGetsearchBase(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.searchBase;
        }
        int field = pcInheritedFieldCount + 9;
        o.pcStateManager.accessingField(field);
        return o.searchBase;
    }

    private static final void pcSetsearchBase(LdapConnection o, String newValue)
    {
        if (o.pcStateManager == null)
        {
            o.searchBase = newValue;
            return;
        }
        o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 9, o.searchBase, newValue, 0);
    }

    private static final String pcGetserverId(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.serverId;
        }
        int field = pcInheritedFieldCount + 10;
        o.pcStateManager.accessingField(field);
        return o.serverId;
    }

    private static final void pcSetserverId(LdapConnection o, String newValue)
    {
        if (o.pcStateManager == null)
        {
            o.serverId = newValue;
            return;
        }
        o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 10, o.serverId, newValue, 0);
    }

    private static final char[] pcGetsystemPassword(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.systemPassword;
        }
        int field = pcInheritedFieldCount + 11;
        o.pcStateManager.accessingField(field);
        return o.systemPassword;
    }

    private static final void pcSetsystemPassword(LdapConnection o, char[] newValue)
    {
        if (o.pcStateManager == null)
        {
            o.systemPassword = newValue;
            return;
        }
        o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 11, o.systemPassword, newValue, 0);
    }

    private static final String pcGetsystemUsername(LdapConnection o)
    {
        if (o.pcStateManager == null)
        {
            return o.systemUsername;
        }
        int field = pcInheritedFieldCount + 12;
        o.pcStateManager.accessingField(field);
        return o.systemUsername;
    }

    private static final void pcSetsystemUsername(LdapConnection o, String newValue)
    {
        if (o.pcStateManager == null)
        {
            o.systemUsername = newValue;
            return;
        }
        o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 12, o.systemUsername, newValue, 0);
    }

    public Boolean pcIsDetached()
    {
        if (this.pcStateManager != null)
        {
            return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        }
        // Without a state manager the answer depends on pcDetachedState: any value other than null
        // or DESERIALIZED means detached.
        if (pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED)
        {
            // pcisDetachedStateDefinitive always returns false, so this path returns null, meaning
            // unknown. Callers must handle a null Boolean.
            boolean isDef = pcisDetachedStateDefinitive();
            if (!isDef)
            {
                return null;
            }
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private boolean pcisDetachedStateDefinitive()
    {
        return false;
    }

    public Object pcGetDetachedState()
    {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object pcDetachedState)
    {
        this.pcDetachedState = pcDetachedState;
    }

    /**
     * Transient, so neither the state manager nor the detached state is persisted or serialized
     * with the entity.
     */
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;
    /**
     * Zero because there is no persistent superclass (pcPCSuperclass is null), so absolute field
     * numbers equal positions in pcFieldNames.
     */
    private static int pcInheritedFieldCount = 0;
    /**
     * Sorted by name. The switch cases, the accessor offsets and the key offset 3 all depend on
     * this order.
     */
    private static java.lang.String[] pcFieldNames = new java.lang.String[]{"authenticationMethod", "connectionTimeout", "hostname", "id", "port", "protocol", "referralIgnored", "retryDelay", "saslRealm", "searchBase", "serverId", "systemPassword", "systemUsername"};
    /**
     * Parallel to pcFieldNames, with primitive types given as their TYPE constants.
     */
    private static java.lang.Class[] pcFieldTypes = new java.lang.Class[]{com.telralix.insight.brain.model.configuration.ldap.LdapAuthenticationMethod.class, java.lang.Integer.TYPE, java.lang.String.class, java.lang.String.class, java.lang.Integer.TYPE, com.telralix.insight.brain.model.configuration.ldap.LdapProtocol.class, java.lang.Boolean.TYPE, java.lang.Integer.TYPE, java.lang.String.class, java.lang.String.class, java.lang.String.class, char[].class, java.lang.String.class};
    /**
     * One flag per field, in the same order as pcFieldNames.
     */
    private static byte[] pcFieldFlags = new byte[]{26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26};
    private static java.lang.Class pcPCSuperclass = null;
    
    /**
     * Static fields initialize in textual order, so the arrays above must be declared before this
     * block, or null would be registered. The template instance runs the no-arg constructor during
     * class initialization.
     */
    static
    {
        PCRegistry.register(LdapConnection.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "LdapConnection", new LdapConnection());
    }
    
}
