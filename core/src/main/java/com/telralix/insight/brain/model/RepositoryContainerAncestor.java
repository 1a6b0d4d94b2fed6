/*
 * Maps a row of repository_container_ancestor, adding a single repository_container_id column,
 * held in id, to the fields AncestorView manages. The id field's absolute index follows the
 * superclass's managed fields, and the replace, provide and copy methods send every lower index up
 * to AncestorView. Access to id goes through pcGetid and pcSetid, which skip the StateManager only
 * when none is attached.
 */
package com.telralix.insight.brain.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
@Table(name = "repository_container_ancestor")
public class RepositoryContainerAncestor extends AncestorView
    implements PersistenceCapable
{

  @Column(name = "repository_container_id")
  private String id;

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
   // Set once at class load; with, say, 3 fields in AncestorView, id sits at absolute index 3.
   pcInheritedFieldCount = AncestorView.pcGetManagedFieldCount();
    pcFieldNames = new String[] { "id" };

    pcFieldTypes = new Class[] { String.class };

    pcFieldFlags = new byte[] { 26 };
    pcPCSuperclass = AncestorView.class;

    // Comes after the four assignments above, so the registered metadata is fully populated.
    PCRegistry.register(RepositoryContainerAncestor.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RepositoryContainerAncestor", new RepositoryContainerAncestor());
  }

  /**
   * Declared after the static block that calls it; that is allowed because only static blocks and
   * field initializers depend on source order.
   */
  public RepositoryContainerAncestor() {
  }

  public int pcGetEnhancementContractVersion()
  {
    return 117245485;
  }

  /**
   * Clears the inherited fields before id.
   */
  protected void pcClearFields()
  {
    super.pcClearFields();
    this.id = null;
  }

  /**
   * Attaches the StateManager to the inherited field after any clearing, then loads the key from
   * oid.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
    RepositoryContainerAncestor ancestor = new RepositoryContainerAncestor();
    if (clearFields)
      ancestor.pcClearFields();
    ancestor.pcStateManager = stateManager;
    ancestor.pcCopyKeyFieldsFromObjectId(oid);
    return ancestor;
  }

  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
    RepositoryContainerAncestor ancestor = new RepositoryContainerAncestor();
    if (clearFields)
      ancestor.pcClearFields();
    ancestor.pcStateManager = stateManager;
    return ancestor;
  }

  /**
   * Adds this class's one field to the superclass count, e.g. 3 becomes 4.
   */
  protected static int pcGetManagedFieldCount() {
    return 1 + AncestorView.pcGetManagedFieldCount();
  }

  public void pcReplaceField(int field) {
    // A negative result belongs to AncestorView and is delegated; 0 selects id; higher values
    // throw IllegalArgumentException.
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
   * Same index split as pcReplaceField, in the opposite direction: the value goes to the
   * StateManager.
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
   * Copies id straight from other, without notification, or hands lower indices to the superclass.
   */
  protected void pcCopyField(RepositoryContainerAncestor other, int field)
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
   * Both objects must share one non-null StateManager; a source of another class fails the cast
   * before either check.
   */
  public void pcCopyFields(Object source, int[] fields) {
    RepositoryContainerAncestor other = (RepositoryContainerAncestor)source;
    if (other.pcStateManager != this.pcStateManager)
      throw new IllegalArgumentException();
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++)
      pcCopyField(other, fields[i]);
  }

  private static final String pcGetid(RepositoryContainerAncestor ancestor)
  {
    if (ancestor.pcStateManager == null)
      return ancestor.id;
    // Tells the manager which absolute index is being read before returning id.
    ancestor.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return ancestor.id; }

  private static final void pcSetid(RepositoryContainerAncestor ancestor, String value) {
    if (ancestor.pcStateManager == null) {
      ancestor.id = value;
      return;
    }
    // The StateManager gets the old and new values and performs the write itself.
    ancestor.pcStateManager.settingStringField(ancestor, pcInheritedFieldCount + 0, ancestor.id, value, 0);
  }
}
