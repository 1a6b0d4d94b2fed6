/*
 * Extends Ancestor with one enum-valued managed field, ancestorType, under the same OpenJPA
 * field-index contract. Its field is numbered after the two inherited ones, so it gets absolute
 * index 2. Index-based methods handle that index locally and send any lower index up to Ancestor.
 * Its accessors notify the attached state manager, and the static block registers its single field
 * with Ancestor as the persistent superclass.
 */
package com.telralix.insight.brain.model;

import jakarta.persistence.Column;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;

@ MappedSuperclass
public abstract class AncestorView extends Ancestor implements PersistenceCapable
{

  // Persisted as the enum constant's name string rather than its ordinal.
  @ Column(name = "ancestor_type")
  @ Enumerated(EnumType.STRING)
  private OwnerType ancestorType;

  public OwnerType getAncestorType()
  {
    return pcGetancestorType(this);
  }

  public void setAncestorType(OwnerType ancestorType) {
    pcSetancestorType(this, ancestorType);
  }

  @Override
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  // Clears the inherited fields first, then the local one, leaving all three at defaults.
  @Override
  protected void pcClearFields()
  {
    super.pcClearFields();
    this.ancestorType = null;
  }

  // Abstract like its parent, so no instance can be produced here.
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

  protected static int pcGetManagedFieldCount()
  {
    // Evaluates to 1 + 2 = 3 managed fields in total.
    return 1 + Ancestor.pcGetManagedFieldCount();
  }

  @Override
  public void pcReplaceField(int field)
  {
    // With pcInheritedFieldCount = 2, field 2 gives i = 0 (ancestorType), while field 0 or 1 gives
    // a negative i and goes to Ancestor, where its own count of 0 keeps the index unchanged.
    int i = field - pcInheritedFieldCount;
    if (i < 0) {
      super.pcReplaceField(field);
      return;
    }
    switch (i)
    {
    case 0:
      // The cast is needed because replaceObjectField returns Object.
      this.ancestorType = (OwnerType) this.pcStateManager.replaceObjectField(this, field);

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
      super.pcProvideField(field);
      return;
    }
    switch (i)
    {
    case 0:
      this.pcStateManager.providedObjectField(this, field, this.ancestorType);

      return;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public void pcProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; i++)
      pcProvideField(fields[i]);
  }

  // Takes AncestorView so it can read the source's private ancestorType; lower indices reuse
  // Ancestor's copy logic.
  protected void pcCopyField(AncestorView fromObject, int field)
  {
    int i = field - pcInheritedFieldCount;
    if (i < 0) {
      super.pcCopyField(fromObject, field);
      return;
    }
    switch (i)
    {
    case 0:
      this.ancestorType = fromObject.ancestorType;

      return;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public void pcCopyFields(Object fromObject, int[] fields) {
    // Same shared, non-null state manager rule as Ancestor, applied with this class's field
    // dispatch.
    AncestorView other = (AncestorView)fromObject;
    if (other.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++)
      pcCopyField(other, fields[i]);
  }

  private static final OwnerType pcGetancestorType(AncestorView inst)
  {
    if (inst.pcStateManager == null) {
      return inst.ancestorType;
    }
    // Reports absolute index 2, the one pcReplaceField and pcProvideField map to case 0.
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return inst.ancestorType;
  }

  private static final void pcSetancestorType(AncestorView inst, OwnerType val)
  {
    if (inst.pcStateManager == null) {
      inst.ancestorType = val;
      return;
    }
    // As in Ancestor, the state manager receives old and new values and the field is not assigned
    // here.
    inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.ancestorType, val, 0);
  }

  private static String[] pcFieldNames = { "ancestorType" };
  private static Class[] pcFieldTypes = { OwnerType.class };

  private static byte[] pcFieldFlags = { 26 };

  private static Class pcPCSuperclass = Ancestor.class;

  // Taken from Ancestor's count (2), so this class's indices start after the inherited ones.
  private static int pcInheritedFieldCount = Ancestor.pcGetManagedFieldCount();

  // The field initializers above run before this block, so the arrays and the inherited count are
  // set when the class registers itself.
  static
  {
    PCRegistry.register(AncestorView.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AncestorView", null);
  }
}
