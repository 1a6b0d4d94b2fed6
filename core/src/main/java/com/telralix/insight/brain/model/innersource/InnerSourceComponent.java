/*
 * Maps a row of inner_source_component, tying an application id to a package URL and its latest
 * version under a string id, and implements OpenJPA's PersistenceCapable contract itself. Reads
 * and writes go through static pcGet and pcSet helpers that use the fields directly while no state
 * manager is attached and report to it otherwise. The state manager exchanges values through
 * pcReplaceField and pcProvideField by index, following the alphabetical pcFieldNames:
 * applicationId 0, id 1, latestVersion 2, packageUrl 3. Because id sits at index 1, the key
 * handling below uses 1, and any new field must be placed consistently in every array, switch and
 * the managed count.
 */
package com.telralix.insight.brain.model.innersource;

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
 * Inner source component entity.
 */
@Entity
@Table(name = "inner_source_component")
public class InnerSourceComponent
    implements HasStringId, PersistenceCapable
{
  @Id
  @Column(name = "inner_source_component_id")
  private String id;

  @Column(name = "application_id")
  private String applicationId;

  @Column(name = "package_url")
  private String packageUrl;

  @Column(name = "latest_version")
  private String latestVersion;

  /**
   * Must stay public and argument-free, since the static registration block and both pcNewInstance
   * overloads instantiate through it.
   */
  public InnerSourceComponent() {
    // OpenJPA
  }

  /**
   * The purl argument becomes packageUrl; id and latestVersion stay null until set later.
   */
  public InnerSourceComponent(final String applicationId, final String purl) {
    this.applicationId = applicationId;
    this.packageUrl = purl;
  }

  @Override
  public String getId() {
    // Uses index 1 when telling an attached state manager about the read, matching id's place in
    // pcFieldNames.
    return pcGetid(this);
  }

  @Override
  public void setId(final String id) {
    // When attached, the helper passes old and new values to the state manager and leaves the
    // field untouched, so the assignment happens only through the state manager.
    pcSetid(this, id);
  }

  public String getApplicationId() {
    return pcGetapplicationId(this);
  }

  public void setApplicationId(final String application) {
    pcSetapplicationId(this, application);
  }

  public String getPackageUrl() {
    return pcGetpackageUrl(this);
  }

  public void setPackageUrl(final String purl) {
    pcSetpackageUrl(this, purl);
  }

  public String getLatestVersion() {
    return pcGetlatestVersion(this);
  }

  public void setLatestVersion(final String latestVersion) {
    pcSetlatestVersion(this, latestVersion);
  }

  @Override
  public String toString() {
    // Includes id, and every value comes through a pcGet helper, so on a managed instance each
    // part reports a field access; null fields print as null inside the quotes.
    return "InnerSourceComponent{" +
        "id='" + pcGetid(this) + '\'' +
        ", applicationId='" + pcGetapplicationId(this) + '\'' +
        ", packageUrl='" + pcGetpackageUrl(this) + '\'' +
        ", latestVersion='" + pcGetlatestVersion(this) + '\'' +
        '}';
  }

  // ----------------------------------------------------------------------
  // OpenJPA enhancement members (PersistenceCapable support).
  // ----------------------------------------------------------------------

  private static int pcInheritedFieldCount = 0;
  /**
   * Kept in alphabetical order, which is why applicationId rather than id is index 0; pcFieldTypes
   * and pcFieldFlags must line up with it position by position.
   */
  private static String[] pcFieldNames = {
      "applicationId",
      "id",
      "latestVersion",
      "packageUrl"};

  private static Class[] pcFieldTypes = {
      String.class,
      String.class,
      String.class,
      String.class};

  private static byte[] pcFieldFlags = {
      26,
      26,
      26,
      26};

  /**
   * No persistent superclass, so pcInheritedFieldCount stays 0 and local and absolute indices
   * coincide.
   */
  private static Class pcPCSuperclass = null;

  static {
    // Registers the metadata when the class loads, using a prototype created by the no-argument
    // constructor.
    PCRegistry.register(InnerSourceComponent.class, pcFieldNames, pcFieldTypes, pcFieldFlags,
        pcPCSuperclass, "InnerSourceComponent", new InnerSourceComponent());
  }

  /**
   * Transient, so a serialized copy arrives without a state manager and every helper takes its
   * direct-field branch.
   */
  protected transient StateManager pcStateManager;

  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /**
   * Nulls all four managed fields; pcNewInstance calls it only when clear is true.
   */
  protected void pcClearFields() {
    this.applicationId = null;
    this.id = null;
    this.latestVersion = null;
    this.packageUrl = null;
  }

  /**
   * Attaches sm before copying the key from oid, which must be a StringId; the id then lands in
   * the id field directly, not through the state manager.
   */
  public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
    InnerSourceComponent result = new InnerSourceComponent();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  /**
   * Same as the overload above but leaves id as the constructor set it, which is null.
   */
  public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
    InnerSourceComponent result = new InnerSourceComponent();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;
  }

  protected static int pcGetManagedFieldCount() {
    return 4;
  }

  /**
   * For example pcReplaceField(3) subtracts 0, hits case 3 and stores the state manager's new
   * packageUrl; index 4 or higher, or a negative one, throws IllegalArgumentException.
   */
  public void pcReplaceField(int fieldIndex) {
    switch (fieldIndex-=pcInheritedFieldCount) {
      case 0:
        this.applicationId = (String)this.pcStateManager.replaceStringField(this, fieldIndex); 
        break;
      case 1:
        this.id = (String)this.pcStateManager.replaceStringField(this, fieldIndex); 
        break;
      case 2:
        this.latestVersion = (String)this.pcStateManager.replaceStringField(this, fieldIndex); 
        break;
      case 3:
        this.packageUrl = (String)this.pcStateManager.replaceStringField(this, fieldIndex); 
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Stops at the first invalid index, after the earlier ones have already been replaced.
   */
  public void pcReplaceFields(int[] fieldIndices) {
    for (int fieldIndex=0 ; fieldIndex<fieldIndices.length ; fieldIndex++) {
      pcReplaceField(fieldIndices[fieldIndex]);
    }
  }

  /**
   * The reverse of pcReplaceField: sends the current value of each indexed field to the state
   * manager instead of receiving one.
   */
  public void pcProvideField(int fieldIndex) {
    switch (fieldIndex-=pcInheritedFieldCount) {
      case 0:
        this.pcStateManager.providedStringField(this, fieldIndex, this.applicationId); 
        break;
      case 1:
        this.pcStateManager.providedStringField(this, fieldIndex, this.id); 
        break;
      case 2:
        this.pcStateManager.providedStringField(this, fieldIndex, this.latestVersion); 
        break;
      case 3:
        this.pcStateManager.providedStringField(this, fieldIndex, this.packageUrl); 
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  public void pcProvideFields(int[] fieldIndices) {
    for (int fieldIndex=0 ; fieldIndex<fieldIndices.length ; fieldIndex++) {
      pcProvideField(fieldIndices[fieldIndex]);
    }
  }

  /**
   * Assigns the other instance's raw field without notifying anyone; pcCopyFields validates the
   * state managers before calling it.
   */
  protected void pcCopyField(InnerSourceComponent fromObject, int fieldIndex) {
    switch (fieldIndex-=pcInheritedFieldCount) {
      case 0:
        this.applicationId = fromObject.applicationId;
        break;
      case 1:
        this.id = fromObject.id;
        break;
      case 2:
        this.latestVersion = fromObject.latestVersion;
        break;
      case 3:
        this.packageUrl = fromObject.packageUrl;
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  public void pcCopyFields(Object fromObject, int[] fieldIndices) {
    InnerSourceComponent other = (InnerSourceComponent)fromObject;
    // Mismatched state managers fail first with IllegalArgumentException; only when both are the
    // same does a null one raise IllegalStateException.
    if (other.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int fieldIndex=0 ; fieldIndex<fieldIndices.length ; fieldIndex++) {
      pcCopyField(other, fieldIndices[fieldIndex]);
    }
  }

  public Object pcGetGenericContext() {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId() {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.fetchObjectId();
  }

  /**
   * Each status query returns false, or null for objects, when no state manager is attached, and
   * otherwise forwards the question to it.
   */
  public boolean pcIsDeleted() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isDeleted();
  }

  public boolean pcIsDirty() {
    if (this.pcStateManager == null) {
      return false;
    }
    StateManager originalSM = this.pcStateManager;
    RedefinitionHelper.dirtyCheck(originalSM);
    return originalSM.isDirty();
  }

  public boolean pcIsNew() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isNew();
  }

  public boolean pcIsPersistent() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.serializing();
  }

  public void pcDirty(String fieldName) {
    if (this.pcStateManager == null) {
      return;
    }
    this.pcStateManager.dirty(fieldName);
  }

  public StateManager pcGetStateManager() {
    return this.pcStateManager;
  }

  public Object pcGetVersion() {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.getVersion();
  }

  public void pcReplaceStateManager(StateManager sm)
  throws SecurityException {
    // The current state manager may return itself or another object from replaceStateManager, and
    // that result is what gets stored.
    if (this.pcStateManager!=null) {
      this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
    } else {
      this.pcStateManager = sm;
    }
  }

  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
    StringId idClone = (StringId)oid;
    // Uses index 1 because id is the second entry in pcFieldNames.
    consumer.storeStringField(1 + pcInheritedFieldCount, idClone.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid) {
    StringId idClone = (StringId)oid;
    this.id = idClone.getId();
  }

  /**
   * oid must be a String or the cast throws ClassCastException; the result is a StringId tied to
   * this class.
   */
  public Object pcNewObjectIdInstance(Object oid) {
    return new StringId(InnerSourceComponent.class, (String)oid);
  }

  /**
   * Wraps the current id, which is null for an instance built by the two-argument constructor
   * before setId runs.
   */
  public Object pcNewObjectIdInstance() {
    return new StringId(InnerSourceComponent.class, this.id);
  }

  private static final String pcGetapplicationId(InnerSourceComponent inst) {
    if (inst.pcStateManager == null) {
      return inst.applicationId;
    }
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return inst.applicationId;
  }

  private static final void pcSetapplicationId(InnerSourceComponent inst, String val) {
    if (inst.pcStateManager == null) {
      inst.applicationId = val;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 0, inst.applicationId, val, 0);
  }

  private static final String pcGetid(InnerSourceComponent inst) {
    if (inst.pcStateManager == null) {
      return inst.id;
    }
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return inst.id;
  }

  private static final void pcSetid(InnerSourceComponent inst, String val) {
    if (inst.pcStateManager == null) {
      inst.id = val;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.id, val, 0);
  }

  private static final String pcGetlatestVersion(InnerSourceComponent inst) {
    if (inst.pcStateManager == null) {
      return inst.latestVersion;
    }
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
    return inst.latestVersion;
  }

  private static final void pcSetlatestVersion(InnerSourceComponent inst, String val) {
    if (inst.pcStateManager == null) {
      inst.latestVersion = val;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2, inst.latestVersion, val, 0);
  }

  private static final String pcGetpackageUrl(InnerSourceComponent inst) {
    if (inst.pcStateManager == null) {
      return inst.packageUrl;
    }
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
    return inst.packageUrl;
  }

  private static final void pcSetpackageUrl(InnerSourceComponent inst, String val) {
    if (inst.pcStateManager == null) {
      inst.packageUrl = val;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 3, inst.packageUrl, val, 0);
  }

  /**
   * With a state manager its isDetached answer decides; otherwise a null or DESERIALIZED detached
   * state yields null, because pcisDetachedStateDefinitive is false, and any other detached state
   * yields TRUE.
   */
  public Boolean pcIsDetached() {
    if (this.pcStateManager != null) {
      return (this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE);
    }
    if (pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED) {
      return pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
    }
    return Boolean.TRUE;
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  /**
   * Transient like pcStateManager; pcIsDetached reads it through pcGetDetachedState.
   */
  private transient Object pcDetachedState;

  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  public void pcSetDetachedState(Object state) {
    this.pcDetachedState = state;
  }
}
