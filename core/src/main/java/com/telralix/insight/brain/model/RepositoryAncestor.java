/*
 * Maps a row of repository_ancestor, adding a single repository_id column, held in id, to the
 * fields AncestorView manages. Its own field takes the absolute index right after the superclass's
 * managed fields, and every smaller index is handed to the AncestorView methods. Reads and writes
 * of id go through pcGetid and pcSetid, which access the field directly only when no StateManager
 * is attached.
 */
package com.telralix.insight.brain.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
@Table(name = "repository_ancestor")
public class RepositoryAncestor
    extends AncestorView
    implements PersistenceCapable
{

  @Column(name = "repository_id")
  private String id;

  public RepositoryAncestor() {
  }

  public String getId() {
    return pcGetid(this);
  }

  public void setId(final String id) {
    pcSetid(this, id);
  }

  //@formatter:off
  // CHECKSTYLE:OFF
  private static int pcInheritedFieldCount;
  private static String[] pcFieldNames;
  private static Class[] pcFieldTypes;
  private static byte[] pcFieldFlags;
  private static Class pcPCSuperclass;
  static
  {
   // Fixed when the class loads: if AncestorView manages, say, 3 fields, id gets absolute index 3.
   pcInheritedFieldCount = AncestorView.pcGetManagedFieldCount();
    pcFieldNames = new String[] { "id" };

    pcFieldTypes = new Class[] { String.class };

    pcFieldFlags = new byte[] { 26 };
    pcPCSuperclass = AncestorView.class;

    // Runs after all four statics above are assigned, so the metadata passed to PCRegistry is
    // complete.
    PCRegistry.register(RepositoryAncestor.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RepositoryAncestor", new RepositoryAncestor());
  }

  public int pcGetEnhancementContractVersion()
  {
    return 117245485;
  }

  /**
   * Clears the superclass fields first, then id.
   */
  protected void pcClearFields()
  {
    super.pcClearFields();
    this.id = null;
  }

  /**
   * Assigns the inherited pcStateManager directly, after any clearing, and then reads the key from
   * oid.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
    RepositoryAncestor ancestor = new RepositoryAncestor();
    if (clearFields)
      ancestor.pcClearFields();
    ancestor.pcStateManager = stateManager;
    ancestor.pcCopyKeyFieldsFromObjectId(oid);
    return ancestor;
  }

  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
    RepositoryAncestor ancestor = new RepositoryAncestor();
    if (clearFields)
      ancestor.pcClearFields();
    ancestor.pcStateManager = stateManager;
    return ancestor;
  }

  protected static int pcGetManagedFieldCount() {
    // One own field on top of the superclass count, e.g. 3 inherited fields give 4.
    return 1 + AncestorView.pcGetManagedFieldCount();
  }

  public void pcReplaceField(int field) {
    // A negative index means the field belongs to AncestorView and is delegated; index 0 is id;
    // anything larger throws IllegalArgumentException.
    int index = field - pcInheritedFieldCount;
    if (index < 0) {
      super.pcReplaceField(field); return;
    }
    switch (index) { case 0:
        this.id = ((String)this.pcStateManager.replaceStringField(this, field)); return; }

    throw new IllegalArgumentException();
  }

  public void pcReplaceFields(int[] fields)
  {
    for (int i = 0; i < fields.length; i++)
      pcReplaceField(fields[i]);
  }

  /**
   * Uses the same index split as pcReplaceField, but pushes the value to the StateManager instead
   * of pulling it.
   */
  public void pcProvideField(int field)
  {
    int index = field - pcInheritedFieldCount;
    if (index < 0) {
      super.pcProvideField(field); return;
    }
    switch (index) { case 0:
        this.pcStateManager.providedStringField(this, field, this.id); return; }

    throw new IllegalArgumentException();
  }

  public void pcProvideFields(int[] fields)
  {
    for (int i = 0; i < fields.length; i++)
      pcProvideField(fields[i]);
  }

  /**
   * Copies id directly from other, with no StateManager notification, and delegates lower indices
   * to the superclass.
   */
  protected void pcCopyField(RepositoryAncestor other, int field)
  {
    int index = field - pcInheritedFieldCount;
    if (index < 0) {
      super.pcCopyField(other, field); return;
    }
    switch (index) { case 0:
        this.id = other.id; return; }

    throw new IllegalArgumentException();
  }

  /**
   * Requires the same non-null StateManager on both instances; a source of another class fails the
   * cast first.
   */
  public void pcCopyFields(Object source, int[] fields) {
    RepositoryAncestor other = (RepositoryAncestor)source;
    if (other.pcStateManager != this.pcStateManager)
      throw new IllegalArgumentException();
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++)
      pcCopyField(other, fields[i]);
  }

  private static final String pcGetid(RepositoryAncestor ancestor)
  {
    if (ancestor.pcStateManager == null)
      return ancestor.id;
    // Notifies the manager at id's absolute index before returning the value.
    ancestor.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return ancestor.id; }

  private static final void pcSetid(RepositoryAncestor ancestor, String value) {
    if (ancestor.pcStateManager == null) {
      ancestor.id = value;
      return;
    }
    // The write is left to the StateManager, which receives the old and new values.
    ancestor.pcStateManager.settingStringField(ancestor, pcInheritedFieldCount + 0, ancestor.id, value, 0);
  }
}
