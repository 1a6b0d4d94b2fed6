/*
 * Makes an abstract JPA mapped superclass carrying an ancestor id and distance, wired into
 * OpenJPA's PersistenceCapable contract. The public getters and setters go through static
 * accessors that notify the attached StateManager, or touch the fields directly when none is
 * attached. The state manager reads and writes fields by integer index through pcProvideField and
 * pcReplaceField. Those indices are fixed by the order of the names registered with PCRegistry in
 * the static block, and subclasses number their own fields after these two.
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

@ MappedSuperclass
public abstract class Ancestor implements PersistenceCapable
{
  // Managed field index 1 (ancestorDistance is index 0), following the order of pcFieldNames
  // rather than declaration order.
  @ Column(name = "ancestor_id")
  private String ancestorId;

  @ Column(name = "ancestor_distance")
  private int ancestorDistance;

  public Ancestor() {
  }

  // Assigns the fields directly, with no state manager involved, since a freshly constructed
  // object has none attached.
  public Ancestor(String id, int distance) {
    this.ancestorId = id;
    this.ancestorDistance = distance;
  }

  public String getAncestorId() {
    // Routed through the static accessor so an attached state manager is told of the read before
    // the value is returned.
    return pcGetancestorId(this);
  }

  public void setAncestorId(String id) {
    pcSetancestorId(this, id);
  }

  public int getAncestorDistance() {
    return pcGetancestorDistance(this);
  }

  public void setAncestorDistance(int distance) {
    pcSetancestorDistance(this, distance);
  }

  @Override
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  // Resets both managed fields to their Java defaults, zero and null.
  protected void pcClearFields()
  {
    this.ancestorDistance = 0;
    this.ancestorId = null;
  }

  // The class is abstract, so the state manager cannot get a fresh instance from it and the call
  // fails instead.
  @Override
  public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear)
  {
    throw new UserException();
  }

  @Override
  public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
  {
    throw new UserException();
  }

  // Counts only this class's two managed fields; AncestorView adds its own to this total.
  protected static int pcGetManagedFieldCount()
  {
    return 2;
  }

  @Override
  public void pcReplaceField(int field)
  {
    // pcInheritedFieldCount is never assigned in this class and stays 0, so the absolute index is
    // the local one, for example field 1 selects ancestorId; a negative result has no superclass
    // to delegate to.
    int i = field - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i)
    {
    case 0:
      // Pulls the value the state manager holds for this index into the field.
      this.ancestorDistance = this.pcStateManager.replaceIntField(this, field);

      return;
    case 1:
      this.ancestorId = this.pcStateManager.replaceStringField(this, field);

      return;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public void pcReplaceFields(int[] fields) {
    for (int i = 0; i < fields.length; i++)
      pcReplaceField(fields[i]);
  }

  @Override
  public void pcProvideField(int field)
  {
    int i = field - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i)
    {
    case 0:
      // Pushes the current field value out to the state manager under the same absolute index.
      this.pcStateManager.providedIntField(this, field, this.ancestorDistance);

      return;
    case 1:
      this.pcStateManager.providedStringField(this, field, this.ancestorId);

      return;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public void pcProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; i++)
      pcProvideField(fields[i]);
  }

  protected void pcCopyField(Ancestor fromObject, int field)
  {
    int i = field - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i)
    {
    case 0:
      this.ancestorDistance = fromObject.ancestorDistance;

      return;
    case 1:
      this.ancestorId = fromObject.ancestorId;

      return;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public void pcCopyFields(Object fromObject, int[] fields) {
    // Copying is allowed only between objects sharing the same non-null state manager; the cast
    // throws ClassCastException for any other type.
    Ancestor other = (Ancestor)fromObject;
    if (other.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++)
      pcCopyField(other, fields[i]);
  }

  @Override
  public Object pcGetGenericContext()
  {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.getGenericContext();
  }

  @Override
  public Object pcFetchObjectId()
  {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.fetchObjectId();
  }

  @Override
  public boolean pcIsDeleted()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isDeleted();
  }

  @Override
  public boolean pcIsDirty()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    // Lets the helper run its dirty check on the state manager before the dirty flag is read.
    RedefinitionHelper.dirtyCheck(this.pcStateManager);
    return this.pcStateManager.isDirty();
  }

  @Override
  public boolean pcIsNew()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isNew();
  }

  @Override
  public boolean pcIsPersistent()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isPersistent();
  }

  @Override
  public boolean pcIsTransactional()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isTransactional();
  }

  public boolean pcSerializing()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.serializing();
  }

  @Override
  public void pcDirty(String fieldName)
  {
    if (this.pcStateManager == null) {
      return;
    }
    this.pcStateManager.dirty(fieldName);
  }

  @Override
  public StateManager pcGetStateManager()
  {
    return this.pcStateManager;
  }

  @Override
  public Object pcGetVersion()
  {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.getVersion();
  }

  @Override
  public void pcReplaceStateManager(StateManager sm)
    throws SecurityException
  {
    // An existing state manager decides what replaces it, so its result is stored rather than sm
    // itself; only an unmanaged object takes sm as given.
    if (this.pcStateManager != null) {
      this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
      return;
    }
    this.pcStateManager = sm;
  }

  // No key fields are declared here, so copying between the object and an object id does nothing.
  @Override
  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid)
  {
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(Object oid)
  {
  }

  @Override
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid)
  {
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid)
  {
  }

  @Override
  public Object pcNewObjectIdInstance()
  {
    return null;
  }

  @Override
  public Object pcNewObjectIdInstance(Object oid)
  {
    return null;
  }

  private static final int pcGetancestorDistance(Ancestor inst)
  {
    // Without a state manager the raw field is read; otherwise the manager is told of access to
    // absolute index 0 first, so it can load the value before it is returned.
    if (inst.pcStateManager == null) {
      return inst.ancestorDistance;
    }
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return inst.ancestorDistance;
  }

  private static final void pcSetancestorDistance(Ancestor inst, int val)
  {
    if (inst.pcStateManager == null) {
      inst.ancestorDistance = val;
      return;
    }
    // Hands the old and new values to the state manager instead of assigning; writing the field is
    // left to the manager.
    inst.pcStateManager.settingIntField(inst, pcInheritedFieldCount + 0, inst.ancestorDistance, val, 0);
  }

  private static final String pcGetancestorId(Ancestor inst)
  {
    if (inst.pcStateManager == null) {
      return inst.ancestorId;
    }
    // Absolute index pcInheritedFieldCount + 1 matches case 1 in pcReplaceField and
    // pcProvideField.
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return inst.ancestorId;
  }

  private static final void pcSetancestorId(Ancestor inst, String val)
  {
    if (inst.pcStateManager == null) {
      inst.ancestorId = val;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.ancestorId, val, 0);
  }

  @Override
  public Boolean pcIsDetached()
  {
    if (this.pcStateManager != null)
    {
      if (this.pcStateManager.isDetached())
      {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    // With no state manager, any detached state other than the DESERIALIZED marker means detached;
    // otherwise the answer is null, meaning unknown, because pcisDetachedStateDefinitive returns
    // false.
    if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
    {
      return Boolean.TRUE;
    }
    if (!pcisDetachedStateDefinitive()) {
      return null;
    }
    return Boolean.FALSE;
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  @Override
  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  @Override
  public void pcSetDetachedState(Object state) {
    this.pcDetachedState = state;
  }

  // Null while the object is unmanaged, which every accessor checks first; transient, so it is not
  // serialized.
  protected transient StateManager pcStateManager;
  private transient Object pcDetachedState;
  private static String[] pcFieldNames;
  private static Class[] pcFieldTypes;
  private static byte[] pcFieldFlags;
  private static Class pcPCSuperclass;
  private static int pcInheritedFieldCount;

  // Registers the field names, types and flags with PCRegistry when the class loads; the array
  // positions are the field indices used throughout, with no persistent superclass.
  static
  {
    pcFieldNames = new String[] { "ancestorDistance", "ancestorId" };
    pcFieldTypes = new Class[] { Integer.TYPE, String.class };
    pcFieldFlags = new byte[] { 26, 26 };
    pcPCSuperclass = null;
    PCRegistry.register(Ancestor.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Ancestor", null);
  }
}
