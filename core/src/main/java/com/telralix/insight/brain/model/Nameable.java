/*
 * Gives entities a persistent name column plus a second column holding a normalized form of that
 * name, and implements the OpenJPA PersistenceCapable contract directly so a state manager can
 * track both fields. The public accessors go through the static pcGet and pcSet helpers, which
 * involve the attached StateManager when there is one and touch the raw fields otherwise. The
 * state manager moves values in and out through pcReplaceField and pcProvideField, addressing
 * fields by absolute index: index 0 is name and index 1 is nameLowercaseNoWhitespace. The static
 * initializer registers this field metadata with PCRegistry when the class loads.
 */
package com.telralix.insight.brain.model;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;

/**
 * A object that can be named
 *
 */
@MappedSuperclass
public abstract class Nameable
    implements PersistenceCapable
{
  /**
   * Managed field at absolute index 0.
   */
  @Column( name = "name" )
  protected String name;

  /**
   * Managed field at absolute index 1; setName is the only method that keeps it in step with name.
   */
  @Column( name = "name_lowercase_no_whitespace" )
  private String nameLowercaseNoWhitespace;

  public String getName()
  {
    // Reading through the helper lets a managed instance report the access before the value is
    // returned.
    return pcGetname( this );
  }

  public void setName( final String name )
  {
    // The normalized column is filled from NameHelper.normalize and written before name, both
    // through state-manager-aware setters so a managed instance sees both changes.
    pcSetnameLowercaseNoWhitespace( this, NameHelper.normalize( name ) );
    pcSetname( this, name );
  }

  public String getNameLowercaseNoWhitespace()
  {
    return pcGetnameLowercaseNoWhitespace( this );
  }

  @SuppressWarnings( "unused" )
  @Deprecated
  private void setNameLowercaseNoWhitespace( final String nameLowercaseNoWhitespace )
  {
    // noop
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  // OpenJPA enhanced fields                                                                            //
  ////////////////////////////////////////////////////////////////////////////////////////////////////////

  private static int pcInheritedFieldCount = 0;

  /**
   * The order of these entries fixes the field indexes used by the switches below, and
   * pcFieldTypes and pcFieldFlags must stay parallel to it.
   */
  private static String[] pcFieldNames = new String[] {
      "name", "nameLowercaseNoWhitespace"
  };

  private static Class[] pcFieldTypes = new Class[] {
      String.class, String.class
  };

  private static byte[] pcFieldFlags = new byte[] {
      26, 26
  };

  private static Class pcPCSuperclass;

  static
  {
    pcPCSuperclass = null;
    // Registers names, types, flags, no persistent superclass and the alias Nameable for this
    // class.
    PCRegistry.register( Nameable.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Nameable", null );
  }

  /**
   * Null while the instance is unmanaged; the status methods below check it and then return false,
   * null or do nothing.
   */
  protected transient StateManager pcStateManager;

  private transient Object pcDetachedState;

  @Override
  public int pcGetEnhancementContractVersion()
  {
    return 117245485;
  }

  protected void pcClearFields()
  {
    name = null;
    nameLowercaseNoWhitespace = null;
  }

  @Override
  public PersistenceCapable pcNewInstance( final StateManager sm, final boolean clear )
  {
    // Both overloads throw UserException, so this abstract type never creates instances for the
    // state manager.
    throw new UserException();
  }

  @Override
  public PersistenceCapable pcNewInstance( final StateManager sm, final Object oid, final boolean clear )
  {
    throw new UserException();
  }

  protected static int pcGetManagedFieldCount()
  {
    // Must equal the number of entries in pcFieldNames.
    return 2;
  }

  @Override
  public void pcReplaceField( final int index )
  {
    // Converts the absolute index into a position among this class's own fields; with
    // pcInheritedFieldCount at 0, index 1 gives cpi 1 and nameLowercaseNoWhitespace takes the
    // value the state manager supplies, while a negative cpi or one above 1 throws
    // IllegalArgumentException.
    final int cpi = index - pcInheritedFieldCount;
    if ( cpi < 0 )
    {
      throw new IllegalArgumentException();
    }
    switch ( cpi )
    {
    case 0:
      name = (String) pcStateManager.replaceStringField( this, index );
      return;
    case 1:
      nameLowercaseNoWhitespace = (String) pcStateManager.replaceStringField( this, index );
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  @Override
  public void pcReplaceFields( final int[] indexes )
  {
    // Replaces the fields one at a time in array order; an invalid index throws after earlier ones
    // were already replaced.
    for ( int i = 0 ; i < indexes.length ; ++i )
    {
      pcReplaceField( indexes[i] );
    }
  }

  @Override
  public void pcProvideField( final int index )
  {
    final int cpi = index - pcInheritedFieldCount;
    if ( cpi < 0 )
    {
      throw new IllegalArgumentException();
    }
    switch ( cpi )
    {
    case 0:
      // Hands the current field value to the state manager rather than returning it.
      pcStateManager.providedStringField( this, index, name );
      return;
    case 1:
      pcStateManager.providedStringField( this, index, nameLowercaseNoWhitespace );
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  @Override
  public void pcProvideFields( final int[] indexes )
  {
    for ( int i = 0 ; i < indexes.length ; ++i )
    {
      pcProvideField( indexes[i] );
    }
  }

  protected void pcCopyField( final Nameable fromObject, final int index )
  {
    final int cpi = index - pcInheritedFieldCount;
    if ( cpi < 0 )
    {
      throw new IllegalArgumentException();
    }
    switch ( cpi )
    {
    case 0:
      // Reads the source field directly, bypassing the source's own state-manager access checks.
      name = fromObject.name;
      return;
    case 1:
      nameLowercaseNoWhitespace = fromObject.nameLowercaseNoWhitespace;
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  @Override
  public void pcCopyFields( final Object fromObject, final int[] indexes )
  {
    final Nameable fo = (Nameable) fromObject;
    // The source must share this instance's state manager, and that manager must be non-null; both
    // checks run before any field is copied.
    if ( fo.pcStateManager != pcStateManager )
    {
      throw new IllegalArgumentException();
    }
    if ( pcStateManager == null )
    {
      throw new IllegalStateException();
    }
    for ( int i = 0 ; i < indexes.length ; ++i )
    {
      pcCopyField( fo, indexes[i] );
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
    if ( (pcStateManager) == null )
    {
      return false;
    }
    StateManager sm = pcStateManager;
    // Runs RedefinitionHelper.dirtyCheck on the manager before it is asked whether the instance is
    // dirty.
    RedefinitionHelper.dirtyCheck( sm );
    return sm.isDirty();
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
  public void pcDirty( final String fieldName )
  {
    if ( pcStateManager == null )
    {
      return;
    }
    pcStateManager.dirty( fieldName );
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
    // When a manager is already attached, it decides what replaces it through replaceStateManager;
    // only an unmanaged instance takes the new manager as given.
    if ( (pcStateManager) != null )
    {
      pcStateManager = (pcStateManager).replaceStateManager( sm );
    }
    else
    {
      pcStateManager = sm;
    }
  }

  /**
   * No key fields are declared here, so the key-copy methods are empty and both
   * pcNewObjectIdInstance overloads return null.
   */
  @Override
  public void pcCopyKeyFieldsToObjectId( final FieldSupplier supplier, final Object oid )
  {
  }

  @Override
  public void pcCopyKeyFieldsToObjectId( final Object oid )
  {
  }

  @Override
  public void pcCopyKeyFieldsFromObjectId( final FieldConsumer consumer, final Object oid )
  {
  }

  public void pcCopyKeyFieldsFromObjectId( final Object oid )
  {
  }

  @Override
  public Object pcNewObjectIdInstance()
  {
    return null;
  }

  @Override
  public Object pcNewObjectIdInstance( final Object oid )
  {
    return null;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  // JavaBean wrappers
  ////////////////////////////////////////////////////////////////////////////////////////////////////////

  protected static final String pcGetname( final Nameable objPC )
  {
    // Unmanaged instances read the raw field with no notification.
    if ( objPC.pcStateManager == null )
    {
      return objPC.name;
    }
    // The absolute index is the inherited count plus this field's own position, 0 for name.
    objPC.pcStateManager.accessingField( pcInheritedFieldCount + 0 );
    return objPC.name;
  }

  protected static final void pcSetname( final Nameable objPC,
                                         final String val )
  {
    if ( objPC.pcStateManager == null )
    {
      objPC.name = val;
      return;
    }
    // Passes the old and new value to the state manager instead of assigning the field; only an
    // unmanaged instance is written directly above.
    objPC.pcStateManager.settingStringField( objPC, pcInheritedFieldCount + 0, objPC.name, val, 0 );
  }

  private static final String pcGetnameLowercaseNoWhitespace( final Nameable objPC )
  {
    if ( objPC.pcStateManager == null )
    {
      return objPC.nameLowercaseNoWhitespace;
    }
    objPC.pcStateManager.accessingField( pcInheritedFieldCount + 1 );
    return objPC.nameLowercaseNoWhitespace;
  }

  private static final void pcSetnameLowercaseNoWhitespace( final Nameable objPC,
                                                            final String val )
  {
    if ( objPC.pcStateManager == null )
    {
      objPC.nameLowercaseNoWhitespace = val;
      return;
    }
    // Same pattern as pcSetname, using own position 1.
    objPC.pcStateManager.settingStringField( objPC, pcInheritedFieldCount + 1, objPC.nameLowercaseNoWhitespace, val, 0 );
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Serialization support                                                                              //
  ////////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public Boolean pcIsDetached()
  {
    // An attached manager answers definitively; without one, a detached state that is neither null
    // nor DESERIALIZED means TRUE, and otherwise null is returned because
    // pcisDetachedStateDefinitive returns false.
    if ( this.pcStateManager != null )
    {
      if ( pcStateManager.isDetached() )
      {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    if ( this.pcGetDetachedState() != null &&
        this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED )
    {
      return Boolean.TRUE;
    }
    if ( !pcisDetachedStateDefinitive() )
    {
      return null;
    }
    return Boolean.FALSE;
  }

  private boolean pcisDetachedStateDefinitive()
  {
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
    // Stores the state as given, including null or DESERIALIZED, which pcIsDetached treats as not
    // proving detachment.
    this.pcDetachedState = state;
  }
}
