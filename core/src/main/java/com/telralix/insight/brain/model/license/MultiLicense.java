/*
 * Represents a license entry in the multi_license table, keyed by a string id and holding a short
 * and a long display name. It implements OpenJPA's PersistenceCapable contract directly. The
 * public getters and setters go through private static pcGet/pcSet helpers. These helpers touch
 * the field directly when no StateManager is attached, and otherwise report the access or change
 * to it. The StateManager moves values in and out through pcReplaceField and pcProvideField using
 * field indices 0 (id), 1 (longDisplayName) and 2 (shortDisplayName), which must match
 * pcFieldNames and the registration in the static initializer. Equality and hashing depend only on
 * the id.
 */
package com.telralix.insight.brain.model.license;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Persistent multi-license entry, identified by a string id and carrying short and long display names.
 */
@Entity
@Table( name = "multi_license" )
public class MultiLicense
    implements HasStringId, PersistenceCapable
{

    /**
     * Unique id of the multi license.
     */
    @Id
    @Column( name = "multi_license_id" )
    private String id;

    /**
     * Short display name.
     */
    @Column( name = "shortDisplayName" )
    private String shortDisplayName;

    /**
     * Long display name.
     */
    @Column( name = "longDisplayName" )
    private String longDisplayName;

    /**
     * No argument constructor (JPA).
     */
    public MultiLicense()
    {
    }

    /**
     * All-args constructor.
     * 
     * @param aId The license id.
     * @param shortNm The short display name of this license.
     * @param longNm The long display name of this license.
     */
    public MultiLicense( final String aId, final String shortNm, final String longNm )
    {
        // Fields are assigned directly because a freshly constructed instance has no state manager
        // yet, so there is nothing to notify.
        id = aId;
        shortDisplayName = shortNm;
        longDisplayName = longNm;
    }

    @Override
    public String getId()
    {
        // Goes through pcGetid rather than reading id, so a managed instance reports the access to
        // its state manager before the value is returned.
        return pcGetid( this );
    }

    @Override
    public void setId( final String id )
    {
        // Delegates to pcSetid; on a managed instance the state manager receives the old and new
        // values instead of this method assigning the field.
        pcSetid( this, id );
    }

    public String getShortDisplayName()
    {
        return pcGetshortDisplayName( this );
    }

    public void setShortDisplayName( final String shortDisplayName )
    {
        pcSetshortDisplayName( this, shortDisplayName );
    }

    public String getLongDisplayName()
    {
        return pcGetlongDisplayName( this );
    }

    public void setLongDisplayName( final String longDisplayName )
    {
        pcSetlongDisplayName( this, longDisplayName );
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only the id contributes, matching equals; a null id hashes as 0, giving 31, and two
        // instances with id "MIT" but different display names hash alike.
        result = prime * result + ( pcGetid( this ) == null ? 0 : pcGetid( this ).hashCode() );
        return result;
    }

    @Override
    public boolean equals( final Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null )
        {
            return false;
        }
        // Exact class match, so a subclass instance never equals a MultiLicense even with the same
        // id.
        if ( getClass() != obj.getClass() )
        {
            return false;
        }
        MultiLicense other = (MultiLicense) obj;
        // Two null ids count as equal, and display names are never compared.
        if ( pcGetid( this ) == null )
        {
            if ( pcGetid( other ) != null )
            {
                return false;
            }
        }
        else if ( !pcGetid( this ).equals( pcGetid( other ) ) )
        {
            return false;
        }
        return true;
    }

    /**
     * @return true if the id is "UNSPECIFIED"
     */
    public boolean isUnspecified()
    {
        // Exact, case-sensitive match; "unspecified" returns false, unlike the case-insensitive
        // prefix test in prunePreciseLicenses.
        return "UNSPECIFIED".equals( pcGetid( this ) );
    }

    /**
     * @return true if the id is "UNKNOWN"
     */
    public boolean isUnknown()
    {
        return "UNKNOWN".equals( pcGetid( this ) );
    }

    @Override
    public String toString()
    {
        // Returns the raw id, so it yields null for an instance without an id.
        return pcGetid( this );
    }

    /**
     * Removes every license whose id starts (ignoring case) with the prefix of another license id that ends with
     * "-UNSPECIFIED".
     * 
     * @param licenses set of licenses
     */
    public static void prunePreciseLicenses( final Set<MultiLicense> licenses )
    {
        // Example: in {"GPL-UNSPECIFIED", "GPL-2.0", "gplv3", "MIT"} the prefix length is 15 - 12
        // = 3, so "GPL-2.0" and "gplv3" are removed while "MIT" and "GPL-UNSPECIFIED" stay.
        final String suffix = "-UNSPECIFIED";
        // Only the outer iterator removes elements; the inner for-each is left by break right
        // after a removal, so it never advances over the modified set.
        for ( Iterator<MultiLicense> itLic = licenses.iterator(); itLic.hasNext(); )
        {
            // Every id in the set is dereferenced, so each must be non-null.
            String cl = itLic.next().getId();
            for ( MultiLicense lic : licenses )
            {
                String nl = lic.getId();
                // Skipping the identical id keeps an -UNSPECIFIED entry from matching itself and
                // removing itself.
                if ( nl.equals( cl ) )
                {
                    continue;
                }

                // regionMatches compares the first nl.length() - 12 characters of both ids
                // ignoring case, and returns false when cl is shorter than that prefix.
                if ( nl.endsWith( suffix )
                    && cl.regionMatches( true, 0, nl, 0, nl.length() - suffix.length() ) )
                {
                    itLic.remove();
                    break;
                }
            }
        }
    }

    /**
     * Orders by short display name with String.compareTo, so ordering is case-sensitive; a null
     * short name on either side throws NullPointerException.
     */
    public static class ByNameComparator
        implements Comparator<MultiLicense>
    {

        @Override
        public int compare( final MultiLicense l1, final MultiLicense l2 )
        {
            return l1.getShortDisplayName().compareTo( l2.getShortDisplayName() );
        }
    }

    @Override
    public int pcGetEnhancementContractVersion()
    {
        // Constant reported to OpenJPA as the contract version; nothing else in this class reads
        // it.
        return 117245485;
    }

    /**
     * Zero because the registered persistent superclass is null; every index calculation adds or
     * subtracts it, so local and absolute indices coincide.
     */
    private static int pcInheritedFieldCount = 0;

    /**
     * This order fixes the indices used by every switch and accessor below; adding or reordering a
     * field means updating all of them together with pcGetManagedFieldCount.
     */
    private static String[] pcFieldNames = new String[] { "id", "longDisplayName", "shortDisplayName" };

    private static Class[] pcFieldTypes = new Class[] { String.class, String.class, String.class };

    private static byte[] pcFieldFlags = new byte[] { 26, 26, 26 };

    private static Class pcPCSuperclass = null;

    /**
     * Must stay below the array declarations, since static initializers run in textual order and
     * the arrays would otherwise still be null when passed to the registry; it also relies on the
     * no-argument constructor.
     */
    static
    {
        PCRegistry.register( MultiLicense.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
            "MultiLicense", new MultiLicense() );
    }

    /**
     * Null while the instance is unmanaged; each accessor and pc* query checks it first and falls
     * back to plain field access or a default answer.
     */
    protected transient StateManager pcStateManager;

    /**
     * pcIsDetached reads this only when no state manager is attached.
     */
    private transient Object pcDetachedState;

    protected void pcClearFields()
    {
        this.id = null;
        this.longDisplayName = null;
        this.shortDisplayName = null;
    }

    @Override
    public PersistenceCapable pcNewInstance( final StateManager sm, final Object oid, final boolean clear )
    {
        // The state manager is attached before the key is copied; oid must be a StringId, and its
        // id is written straight into the field.
        MultiLicense result = new MultiLicense();
        if ( clear )
        {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId( oid );
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance( final StateManager sm, final boolean clear )
    {
        // Same as the other overload but leaves id unset.
        MultiLicense result = new MultiLicense();
        if ( clear )
        {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount()
    {
        // Must equal the length of pcFieldNames.
        return 3;
    }

    @Override
    public void pcReplaceField( final int index )
    {
        // Converts the absolute index to a local one; negative values and values above 2 both end
        // in IllegalArgumentException.
        final int i = index - pcInheritedFieldCount;
        if ( i < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( i )
        {
            case 0:
                // Takes the value the state manager holds for this index and stores it in the
                // field.
                this.id = (String) pcStateManager.replaceStringField( this, index );
                return;
            case 1:
                this.longDisplayName = (String) pcStateManager.replaceStringField( this, index );
                return;
            case 2:
                this.shortDisplayName = (String) pcStateManager.replaceStringField( this, index );
                return;
            default:
                break;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields( final int[] indices )
    {
        // Indices are applied in array order; an invalid index throws after earlier fields were
        // already replaced.
        int length = indices.length;
        for ( int i = 0; i < length; i++ )
        {
            pcReplaceField( indices[i] );
        }
    }

    @Override
    public void pcProvideField( final int index )
    {
        final int i = index - pcInheritedFieldCount;
        if ( i < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( i )
        {
            case 0:
                // Hands the current field value to the state manager, the reverse direction of
                // pcReplaceField.
                pcStateManager.providedStringField( this, index, this.id );
                return;
            case 1:
                pcStateManager.providedStringField( this, index, this.longDisplayName );
                return;
            case 2:
                pcStateManager.providedStringField( this, index, this.shortDisplayName );
                return;
            default:
                break;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields( final int[] indices )
    {
        int length = indices.length;
        for ( int i = 0; i < length; i++ )
        {
            pcProvideField( indices[i] );
        }
    }

    /**
     * Copies raw field values from another instance without notifying any state manager.
     */
    protected void pcCopyField( final MultiLicense obj, final int index )
    {
        final int i = index - pcInheritedFieldCount;
        if ( i < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( i )
        {
            case 0:
                this.id = obj.id;
                return;
            case 1:
                this.longDisplayName = obj.longDisplayName;
                return;
            case 2:
                this.shortDisplayName = obj.shortDisplayName;
                return;
            default:
                break;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields( final Object fromObject, final int[] indices )
    {
        MultiLicense other = (MultiLicense) fromObject;
        // Copying is allowed only between instances sharing the same state manager, and that
        // manager must be non-null; a mismatch is reported before the null check.
        if ( other.pcStateManager != pcStateManager )
        {
            throw new IllegalArgumentException();
        }
        if ( pcStateManager == null )
        {
            throw new IllegalStateException();
        }
        int length = indices.length;
        for ( int i = 0; i < length; i++ )
        {
            pcCopyField( other, indices[i] );
        }
    }

    @Override
    public Object pcGetGenericContext()
    {
        if ( pcStateManager == null )
        {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    @Override
    public Object pcFetchObjectId()
    {
        if ( pcStateManager == null )
        {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    @Override
    public boolean pcIsDeleted()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    @Override
    public boolean pcIsDirty()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        StateManager writeStateManager = pcStateManager;
        // dirtyCheck is run on the manager before isDirty is read, so the answer reflects that
        // check.
        RedefinitionHelper.dirtyCheck( writeStateManager );
        return writeStateManager.isDirty();
    }

    @Override
    public boolean pcIsNew()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        return pcStateManager.isNew();
    }

    @Override
    public boolean pcIsPersistent()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    @Override
    public boolean pcIsTransactional()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        return pcStateManager.serializing();
    }

    @Override
    public void pcDirty( final String fieldname )
    {
        if ( pcStateManager == null )
        {
            return;
        }
        pcStateManager.dirty( fieldname );
    }

    @Override
    public StateManager pcGetStateManager()
    {
        return pcStateManager;
    }

    @Override
    public Object pcGetVersion()
    {
        if ( pcStateManager == null )
        {
            return null;
        }
        return pcStateManager.getVersion();
    }

    @Override
    public void pcReplaceStateManager( final StateManager sm )
        throws SecurityException
    {
        // An existing manager decides its own replacement through replaceStateManager; only an
        // unmanaged instance takes sm directly.
        if ( pcStateManager != null )
        {
            pcStateManager = pcStateManager.replaceStateManager( sm );
        }
        else
        {
            pcStateManager = sm;
        }
    }

    @Override
    public void pcCopyKeyFieldsToObjectId( final FieldSupplier supplier, final Object oid )
    {
        // Both overloads always throw InternalException, so key values only flow from an id into
        // the instance; ids are built through pcNewObjectIdInstance instead.
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsToObjectId( final Object oid )
    {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsFromObjectId( final FieldConsumer consumer, final Object oid )
    {
        // A non-StringId oid fails the cast; the id goes to the consumer at field index 0 rather
        // than into this instance.
        StringId o = (StringId) oid;
        consumer.storeStringField( 0 + pcInheritedFieldCount, o.getId() );
    }

    public void pcCopyKeyFieldsFromObjectId( final Object oid )
    {
        StringId o = (StringId) oid;
        // Writes the field directly, bypassing the state manager.
        this.id = o.getId();
    }

    @Override
    public Object pcNewObjectIdInstance( final Object oid )
    {
        // oid here is the raw key string; a non-String argument fails the cast.
        return new StringId( MultiLicense.class, (String) oid );
    }

    @Override
    public Object pcNewObjectIdInstance()
    {
        // Reads the id field directly, without notifying the state manager.
        return new StringId( MultiLicense.class, this.id );
    }

    private static final String pcGetid( final MultiLicense rhs )
    {
        // Unmanaged instances read the field directly; managed ones first call accessingField with
        // the absolute index, then read the field.
        if ( rhs.pcStateManager == null )
        {
            return rhs.id;
        }
        final int i = 0 + pcInheritedFieldCount;
        rhs.pcStateManager.accessingField( i );
        return rhs.id;
    }

    private static final void pcSetid( final MultiLicense rhs, final String val )
    {
        if ( rhs.pcStateManager == null )
        {
            rhs.id = val;
            return;
        }
        // The field is not assigned here; the old and new values go to the state manager, which is
        // responsible for recording and setting the change.
        rhs.pcStateManager.settingStringField( rhs, pcInheritedFieldCount + 0, rhs.id, val, 0 );
    }

    private static final String pcGetlongDisplayName( final MultiLicense rhs )
    {
        if ( rhs.pcStateManager == null )
        {
            return rhs.longDisplayName;
        }
        // Index 1 must match longDisplayName's position in pcFieldNames.
        final int i = 1 + pcInheritedFieldCount;
        rhs.pcStateManager.accessingField( i );
        return rhs.longDisplayName;
    }

    private static final void pcSetlongDisplayName( final MultiLicense rhs, final String val )
    {
        if ( rhs.pcStateManager == null )
        {
            rhs.longDisplayName = val;
            return;
        }
        rhs.pcStateManager.settingStringField( rhs, pcInheritedFieldCount + 1, rhs.longDisplayName, val, 0 );
    }

    private static final String pcGetshortDisplayName( final MultiLicense rhs )
    {
        if ( rhs.pcStateManager == null )
        {
            return rhs.shortDisplayName;
        }
        // Index 2 for shortDisplayName, tied to the same pcFieldNames order.
        final int i = 2 + pcInheritedFieldCount;
        rhs.pcStateManager.accessingField( i );
        return rhs.shortDisplayName;
    }

    private static final void pcSetshortDisplayName( final MultiLicense rhs, final String val )
    {
        if ( rhs.pcStateManager == null )
        {
            rhs.shortDisplayName = val;
            return;
        }
        rhs.pcStateManager.settingStringField( rhs, pcInheritedFieldCount + 2, rhs.shortDisplayName, val, 0 );
    }

    @Override
    public Boolean pcIsDetached()
    {
        // With a manager attached the answer is always a definite TRUE or FALSE taken from
        // isDetached.
        if ( pcStateManager != null )
        {
            if ( pcStateManager.isDetached() )
            {
                return Boolean.TRUE;
            }
            else
            {
                return Boolean.FALSE;
            }
        }
        // Without a manager, an absent or DESERIALIZED detached state gives null, meaning
        // undetermined, because pcisDetachedStateDefinitive returns false; any other stored state
        // means detached.
        if ( pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED )
        {
            if ( pcisDetachedStateDefinitive() )
            {
                return Boolean.FALSE;
            }
            else
            {
                return null;
            }
        }
        return Boolean.TRUE;
    }

    private boolean pcisDetachedStateDefinitive()
    {
        // Always false, which makes the unmanaged branch of pcIsDetached answer null instead of
        // FALSE.
        return false;
    }

    @Override
    public Object pcGetDetachedState()
    {
        return pcDetachedState;
    }

    @Override
    public void pcSetDetachedState( final Object state )
    {
        pcDetachedState = state;
    }
}
