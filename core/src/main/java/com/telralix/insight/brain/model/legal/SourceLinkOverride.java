/*
 * Persistent entity holding an override of a component source link: the current content, the
 * content it started from, a status, and the id of the source link it points to. The public
 * getters and setters send every read and write through static helpers. Each helper uses the field
 * directly when no OpenJPA StateManager is attached, and otherwise reports the access or change to
 * that manager by field index. The same five indices, 0 to 4 in alphabetical field order, link the
 * name and type tables registered with PCRegistry, the replace, provide and copy switches, and the
 * key-field copying that maps a StringId onto id at index 2.
 */
package com.telralix.insight.brain.model.legal;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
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
 * An override of a component source link.
 */
@Entity
@Table(name = "source_link_override")
public class SourceLinkOverride implements HasStringId, PersistenceCapable
{
  // -- Core DB Members ---

  @Id
  @Column(name = "source_link_override_id")
  private String id;

  @Column(name = "content")
  private String content;

  /**
   * The three-argument constructor sets this to the same value as content, so the two differ only
   * through the four-argument constructor or setOriginalContent.
   */
  @Column(name = "original_content")
  private String originalContent;

  @Column(name = "status")
  @Enumerated(EnumType.STRING)
  private ComponentLegalPartStatus status;

  @Column(name = "component_source_link_id")
  private String componentSourceLinkId;


  // -- Construction --

  public SourceLinkOverride() {}

  /**
   * For example, content "x" gives both content and originalContent the value "x"; id stays null
   * until setId is called.
   */
  public SourceLinkOverride(final String content,
                            final ComponentLegalPartStatus status,
                            final String componentSourceLinkId)
  {
    this.content = content;
    this.originalContent = content;
    this.status = status;
    this.componentSourceLinkId = componentSourceLinkId;
  }

  /**
   * Takes content and originalContent separately and does not check whether they differ.
   */
  public SourceLinkOverride(final String content,
                            final String originalContent,
                            final ComponentLegalPartStatus status,
                            final String componentSourceLinkId)
  {
    this.content = content;
    this.originalContent = originalContent;
    this.status = status;
    this.componentSourceLinkId = componentSourceLinkId;
  }


  // -- Public Methods --

  /** @see {@link HasStringId} */
  public String getId() {
    // Goes through pcGetid, so a managed instance reports an access of field index 2 before the
    // value is returned.
    return pcGetid(this);
  }

  /** @see {@link HasStringId} */
  public void setId(final String id) {
    pcSetid(this, id);
  }

  public String getContent() {
    return pcGetcontent(this);
  }

  public void setContent(final String content) {
    pcSetcontent(this, content);
  }

  public String getOriginalContent() {
    return pcGetoriginalContent(this);
  }

  public void setOriginalContent(final String originalContent) {
    pcSetoriginalContent(this, originalContent);
  }

  public ComponentLegalPartStatus getStatus() {
    return pcGetstatus(this);
  }

  public void setStatus(final ComponentLegalPartStatus status) {
    pcSetstatus(this, status);
  }

  public String getComponentSourceLinkId() {
    return pcGetcomponentSourceLinkId(this);
  }

  public void setComponentSourceLinkId(final String componentSourceLinkId) {
    pcSetcomponentSourceLinkId(this, componentSourceLinkId);
  }

  /**
   * Returns true for every instance, whatever its field values.
   */
  public boolean isUserCreated() { return true; }

  /* BEGIN GENERATED */
  public int pcGetEnhancementContractVersion()
  {
    return 117245485;
  }

  /**
   * Resets all five managed fields to null; pcNewInstance calls this only when its clear flag is
   * true.
   */
  protected void pcClearFields()
  {
    componentSourceLinkId = null;

    content = null;

    id = null;

    originalContent = null;

    status = null;
  }

  /**
   * Steps run in order: clear, attach the manager, then copy the key. Because the key is copied
   * after clearing, the id taken from oid survives.
   */
  public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear)
  {
    SourceLinkOverride result = new SourceLinkOverride();

    if (clear)
    {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    // oid must be a StringId, or the cast in pcCopyKeyFieldsFromObjectId throws
    // ClassCastException.
    result.pcCopyKeyFieldsFromObjectId(oid);

    return result;
  }

  public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
  {
    SourceLinkOverride result = new SourceLinkOverride();

    if (clear)
    {
      result.pcClearFields();
    }
    result.pcStateManager = sm;

    return result;
  }

  protected static int pcGetManagedFieldCount()
  {
    // Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags and the number of
    // switch cases below.
    return 5;
  }

  public void pcReplaceField(int fieldIndex)
  {
    // With pcInheritedFieldCount at 0, the relative index equals fieldIndex. For example, 4
    // selects status, and 5 falls to the default case and throws.
    int i = fieldIndex - pcInheritedFieldCount;

    if (i < 0)
    {
      throw new IllegalArgumentException();
    }

    switch (i)
    {
    case 0:
      componentSourceLinkId = (String) pcStateManager.replaceStringField(this, fieldIndex);
      break;

    case 1:
      content = (String) pcStateManager.replaceStringField(this, fieldIndex);
      break;

    case 2:
      id = (String) pcStateManager.replaceStringField(this, fieldIndex);
      break;

    case 3:
      originalContent = (String) pcStateManager.replaceStringField(this, fieldIndex);
      break;

    case 4:
      // status is an enum, so it goes through the Object variant rather than the String one.
      status = (ComponentLegalPartStatus) pcStateManager.replaceObjectField(this, fieldIndex);
      break;

    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Indices are applied in array order, so an invalid entry partway through throws after the
   * earlier fields have already been replaced.
   */
  public void pcReplaceFields(int[] fieldIndices)
  {
    for (int i = 0; i < fieldIndices.length; i++)
    {
      pcReplaceField(fieldIndices[i]);
    }
  }

  /**
   * Pushes each raw field value to the manager by reading the field directly, so no accessingField
   * notification is raised.
   */
  public void pcProvideField(int fieldIndex)
  {
    int i = fieldIndex - pcInheritedFieldCount;

    if (i < 0)
    {
      throw new IllegalArgumentException();
    }

    switch (i)
    {
    case 0:
      pcStateManager.providedStringField(this, fieldIndex, componentSourceLinkId);
      break;

    case 1:
      pcStateManager.providedStringField(this, fieldIndex, content);
      break;

    case 2:
      pcStateManager.providedStringField(this, fieldIndex, id);
      break;

    case 3:
      pcStateManager.providedStringField(this, fieldIndex, originalContent);
      break;

    case 4:
      pcStateManager.providedObjectField(this, fieldIndex, status);
      break;

    default:
      throw new IllegalArgumentException();
    }
  }

  public void pcProvideFields(int[] fieldIndices)
  {
    for (int i = 0; i < fieldIndices.length; i++)
    {
      pcProvideField(fieldIndices[i]);
    }
  }

  /**
   * Copies raw values from another instance using the same index mapping, without telling any
   * state manager.
   */
  protected void pcCopyField(SourceLinkOverride objectToCopy, int fieldIndex)
  {
    int i = fieldIndex - pcInheritedFieldCount;

    if (i < 0)
    {
      throw new IllegalArgumentException();
    }

    switch (i)
    {
    case 0:
      componentSourceLinkId = objectToCopy.componentSourceLinkId;
      break;

    case 1:
      content = objectToCopy.content;
      break;

    case 2:
      id = objectToCopy.id;
      break;

    case 3:
      originalContent = objectToCopy.originalContent;
      break;

    case 4:
      status = objectToCopy.status;
      break;

    default:
      throw new IllegalArgumentException();
    }
  }

  public void pcCopyFields(Object obj, int[] fieldIndices)
  {
    SourceLinkOverride objectToCopy = (SourceLinkOverride) obj;

    // Two unmanaged instances both hold null here and pass this check, then fail the null check
    // below with IllegalStateException.
    if (objectToCopy.pcStateManager != pcStateManager)
    {
      throw new IllegalArgumentException();
    }

    if (pcStateManager == null)
    {
      throw new IllegalStateException();
    }

    for (int i = 0; i < fieldIndices.length; i++)
    {
      pcCopyField(objectToCopy, fieldIndices[i]);
    }
  }

  public Object pcGetGenericContext()
  {
    if (pcStateManager == null)
    {
      return null;
    }
    else
    {
      return pcStateManager.getGenericContext();
    }
  }

  public Object pcFetchObjectId()
  {
    if (pcStateManager == null)
    {
      return null;
    }
    else
    {
      return pcStateManager.fetchObjectId();
    }
  }

  /**
   * Like the other status queries here, an unmanaged instance answers false, or null for object
   * results, instead of throwing.
   */
  public boolean pcIsDeleted()
  {
    if (pcStateManager == null)
    {
      return false;
    }
    else
    {
      return pcStateManager.isDeleted();
    }
  }

  public boolean pcIsDirty()
  {
    // Reads the manager once into a local, so the null check and both calls below use the same
    // instance.
    StateManager sm = pcStateManager;

    if (sm == null)
    {
      return false;
    }
    else
    {
      // Runs the helper's dirty check before asking the manager whether the instance is dirty.
      RedefinitionHelper.dirtyCheck(sm);

      return sm.isDirty();
    }
  }

  public boolean pcIsNew()
  {
    if (pcStateManager == null)
    {
      return false;
    }
    else
    {
      return pcStateManager.isNew();
    }
  }

  public boolean pcIsPersistent()
  {
    if (pcStateManager == null)
    {
      return false;
    }
    else
    {
      return pcStateManager.isPersistent();
    }
  }

  public boolean pcIsTransactional()
  {
    if (pcStateManager == null)
    {
      return false;
    }
    else
    {
      return pcStateManager.isTransactional();
    }
  }

  public boolean pcSerializing()
  {
    if (pcStateManager == null)
    {
      return false;
    }
    else
    {
      return pcStateManager.serializing();
    }
  }

  public void pcDirty(String fieldName)
  {
    // Marking a field dirty does nothing when no manager is attached.
    if (pcStateManager == null)
    {
      return;
    }

    pcStateManager.dirty(fieldName);
  }

  public StateManager pcGetStateManager()
  {
    return pcStateManager;
  }

  public Object pcGetVersion()
  {
    if (pcStateManager == null)
    {
      return null;
    }
    else
    {
      return pcStateManager.getVersion();
    }
  }

  public void pcReplaceStateManager(StateManager sm)
    throws SecurityException
  {
    // An existing manager decides the replacement and returns the manager to keep; only an
    // unmanaged instance takes sm directly.
    if (this.pcStateManager != null)
    {
      this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
    }
    else
    {
      this.pcStateManager = sm;
    }
  }

  public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid)
  {
    // Both overloads throw InternalException for any input.
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object oid)
  {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid)
  {
    StringId o = (StringId) oid;

    // Passes the key to the consumer at index 2 (id) instead of assigning the field here.
    fc.storeStringField(pcInheritedFieldCount + 2, o.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid)
  {
    StringId o = (StringId) oid;

    this.id = o.getId();
  }

  public Object pcNewObjectIdInstance(Object o)
  {
    // o must be a String, or the cast throws ClassCastException.
    return new StringId(SourceLinkOverride.class, (String) o);
  }

  public Object pcNewObjectIdInstance()
  {
    // Reads id directly, bypassing the access notification that getId would raise.
    return new StringId(SourceLinkOverride.class, this.id);
  }

  private static final String pcGetcomponentSourceLinkId(SourceLinkOverride o)
  {
    if (o.pcStateManager == null)
    {
      return o.componentSourceLinkId;
    }

    // The manager is told the absolute index before the field is read; without a manager the value
    // is returned as is.
    int i = pcInheritedFieldCount + 0;
    o.pcStateManager.accessingField(i);

    return o.componentSourceLinkId;
  }

  private static final void pcSetcomponentSourceLinkId(SourceLinkOverride o,
                                                       String val)
  {
    if (o.pcStateManager == null)
    {
      o.componentSourceLinkId = val;

      return;
    }

    // With a manager attached, the field is not written here; the manager gets the old and new
    // values and the index, and handles the write.
    o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 0, o.componentSourceLinkId, val, 0);
  }

  private static final String pcGetcontent(SourceLinkOverride o)
  {
    if (o.pcStateManager == null)
    {
      return o.content;
    }

    int i = pcInheritedFieldCount + 1;
    o.pcStateManager.accessingField(i);

    return o.content;
  }

  private static final void pcSetcontent(SourceLinkOverride o, String val)
  {
    if (o.pcStateManager == null)
    {
      o.content = val;

      return;
    }

    o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 1, o.content, val, 0);
  }

  private static final String pcGetid(SourceLinkOverride o)
  {
    if (o.pcStateManager == null)
    {
      return o.id;
    }

    int i = pcInheritedFieldCount + 2;
    o.pcStateManager.accessingField(i);

    return o.id;
  }

  private static final void pcSetid(SourceLinkOverride o, String val)
  {
    if (o.pcStateManager == null)
    {
      o.id = val;

      return;
    }

    o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 2, o.id, val, 0);
  }

  private static final String pcGetoriginalContent(SourceLinkOverride o)
  {
    if (o.pcStateManager == null)
    {
      return o.originalContent;
    }

    int i = pcInheritedFieldCount + 3;
    o.pcStateManager.accessingField(i);

    return o.originalContent;
  }

  private static final void pcSetoriginalContent(SourceLinkOverride o, String val)
  {
    if (o.pcStateManager == null)
    {
      o.originalContent = val;

      return;
    }

    o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 3, o.originalContent, val, 0);
  }

  private static final ComponentLegalPartStatus pcGetstatus(SourceLinkOverride o)
  {
    if (o.pcStateManager == null)
    {
      return o.status;
    }

    int i = pcInheritedFieldCount + 4;
    o.pcStateManager.accessingField(i);

    return o.status;
  }

  private static final void pcSetstatus(SourceLinkOverride o, ComponentLegalPartStatus val)
  {
    if (o.pcStateManager == null)
    {
      o.status = val;

      return;
    }

    o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 4, o.status, val, 0);
  }

  /**
   * Zero because there is no persistent superclass; pcPCSuperclass is left null accordingly.
   */
  private static int pcInheritedFieldCount = 0;

  /**
   * Order defines the field indices and must match the switch cases and the index offsets in the
   * accessor helpers.
   */
  private static String[] pcFieldNames = new String[]
  {
    "componentSourceLinkId", "content", "id", "originalContent", "status"
  };

  private static Class[] pcFieldTypes = new Class[]
  {
    String.class, String.class, String.class, String.class, ComponentLegalPartStatus.class
  };

  /**
   * One entry per field, in the same order as pcFieldNames.
   */
  private static byte[] pcFieldFlags = new byte[]
  {
    26, 26, 26, 26, 26
  };

  private static Class pcPCSuperclass;

  /**
   * Marked transient, so Java serialization does not write the manager with the object.
   */
  protected transient StateManager pcStateManager;

  private transient Object pcDetachedState;

  static
  {
    // Registers the field metadata with a prototype built by the no-argument constructor when the
    // class is loaded.
    PCRegistry.register(
      SourceLinkOverride.class,
      pcFieldNames,
      pcFieldTypes,
      pcFieldFlags,
      pcPCSuperclass,
      "SourceLinkOverride",
      new SourceLinkOverride()
    );
  }

  /**
   * A manager gives a definite answer. Without one, a null or DESERIALIZED detached state yields
   * null, because pcisDetachedStateDefinitive returns false. Any other detached state yields TRUE.
   */
  public Boolean pcIsDetached()
  {
    if (pcStateManager != null)
    {
      if (pcStateManager.isDetached())
      {
        return Boolean.TRUE;
      }

      return Boolean.FALSE;
    }

    if ((pcGetDetachedState() == null) || (pcGetDetachedState() == PersistenceCapable.DESERIALIZED))
    {
      if (pcisDetachedStateDefinitive())
      {
        return Boolean.FALSE;
      }

      return null;
    }

    return Boolean.TRUE;
  }

  /**
   * Returns false for every instance, so pcIsDetached never returns FALSE for an unmanaged object.
   */
  private boolean pcisDetachedStateDefinitive()
  {
    return false;
  }

  public Object pcGetDetachedState()
  {
    return pcDetachedState;
  }

  public void pcSetDetachedState(Object o)
  {
    pcDetachedState = o;
  }

  /* END GENERATED */
}
