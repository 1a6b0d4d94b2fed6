/*
 * Stores one row of per-ecosystem URL counters (Maven, npm, PyPI, NuGet), each kept as a "from
 * Hds" count and a "to Zscaler" count, plus a string key and an update time, in table
 * zscaler_metrics. The public getters and setters pass through private static pc accessors. With
 * no OpenJPA StateManager attached, these read or write the field directly. Once a manager is
 * attached, they report every read and write to it. The manager moves values in and out through
 * index-based replace, provide and copy methods, whose index numbering must match the static name,
 * type and flag arrays. Detached state is held in its own transient field and consulted only when
 * no manager is attached.
 */
package com.telralix.insight.brain.model.zscaler;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Date;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Every counter is a primitive int, so an unset counter reads and persists as 0, never null; only
 * id and updatedAt can be null.
 */
@Entity
@Table(name = "zscaler_metrics")
public class ZScalerMetrics
    implements HasStringId, PersistenceCapable
{

  /**
   * Primary key; pcNewObjectIdInstance wraps it in a StringId, and pcCopyKeyFieldsFromObjectId
   * reads it back from one.
   */
  @Id
  @Column(name = "zscaler_metrics_id")
  private String id;

  @Column(name = "maven_urls_from_hds")
  private int mavenUrlsFromHds;

  @Column(name = "npm_urls_from_hds")
  private int npmUrlsFromHds;

  @Column(name = "pypi_urls_from_hds")
  private int pypiUrlsFromHds;

  @Column(name = "nuget_urls_from_hds")
  private int nugetUrlsFromHds;

  @Column(name = "maven_urls_to_zscaler")
  private int mavenUrlsToZscaler;

  @Column(name = "npm_urls_to_zscaler")
  private int npmUrlsToZscaler;

  @Column(name = "pypi_urls_to_zscaler")
  private int pypiUrlsToZscaler;

  @Column(name = "nuget_urls_to_zscaler")
  private int nugetUrlsToZscaler;

  /**
   * Stored as the given Date reference; pcCopyField assigns the same reference to the target
   * instance.
   */
  @Column(name = "updated_at")
  private Date updatedAt;

  public String getId() {
    // Routes through pcGetid so a managed instance tells its StateManager the field is being read
    // before the value is returned.
    return pcGetid(this);
  }

  public void setId(final String id) {
    // When managed, the field is not assigned here; the StateManager receives the old and new
    // values and does the write.
    pcSetid(this, id);
  }

  public int getMavenUrlsFromHds() {
    return pcGetmavenUrlsFromHds(this);
  }

  public void setMavenUrlsFromHds(final int mavenUrlsFromHds) {
    pcSetmavenUrlsFromHds(this, mavenUrlsFromHds);
  }

  public int getNpmUrlsFromHds() {
    return pcGetnpmUrlsFromHds(this);
  }

  public void setNpmUrlsFromHds(final int npmUrlsFromHds) {
    pcSetnpmUrlsFromHds(this, npmUrlsFromHds);
  }

  public int getPypiUrlsFromHds() {
    return pcGetpypiUrlsFromHds(this);
  }

  public void setPypiUrlsFromHds(final int pypiUrlsFromHds) {
    pcSetpypiUrlsFromHds(this, pypiUrlsFromHds);
  }

  public int getNugetUrlsFromHds() {
    return pcGetnugetUrlsFromHds(this);
  }

  public void setNugetUrlsFromHds(final int nugetUrlsFromHds) {
    pcSetnugetUrlsFromHds(this, nugetUrlsFromHds);
  }

  public int getMavenUrlsToZscaler() {
    return pcGetmavenUrlsToZscaler(this);
  }

  public void setMavenUrlsToZscaler(final int mavenUrlsToZscaler) {
    pcSetmavenUrlsToZscaler(this, mavenUrlsToZscaler);
  }

  public int getNpmUrlsToZscaler() {
    return pcGetnpmUrlsToZscaler(this);
  }

  public void setNpmUrlsToZscaler(final int npmUrlsToZscaler) {
    pcSetnpmUrlsToZscaler(this, npmUrlsToZscaler);
  }

  public int getPypiUrlsToZscaler() {
    return pcGetpypiUrlsToZscaler(this);
  }

  public void setPypiUrlsToZscaler(final int pypiUrlsToZscaler) {
    pcSetpypiUrlsToZscaler(this, pypiUrlsToZscaler);
  }

  public int getNugetUrlsToZscaler() {
    return pcGetnugetUrlsToZscaler(this);
  }

  public void setNugetUrlsToZscaler(final int nugetUrlsToZscaler) {
    pcSetnugetUrlsToZscaler(this, nugetUrlsToZscaler);
  }

  public Date getUpdatedAt() {
    return pcGetupdatedAt(this);
  }

  public void setUpdatedAt(final Date updatedAt) {
    pcSetupdatedAt(this, updatedAt);
  }

  /**
   * Zero because pcPCSuperclass is null, so each managed index equals the local field number;
   * every switch still subtracts it before choosing a case.
   */
  private static int pcInheritedFieldCount = 0;

  /**
   * Sorted by name, not by declaration order: index 2 is mavenUrlsToZscaler, not npmUrlsFromHds.
   * Position i here, in pcFieldTypes and in pcFieldFlags, and case i in every switch, must all
   * name the same field.
   */
  private static String[] pcFieldNames = { "id", "mavenUrlsFromHds", "mavenUrlsToZscaler", "npmUrlsFromHds",
      "npmUrlsToZscaler", "nugetUrlsFromHds", "nugetUrlsToZscaler", "pypiUrlsFromHds", "pypiUrlsToZscaler",
      "updatedAt" };

  /**
   * Integer.TYPE is int.class, matching the primitive counter fields; only id and updatedAt are
   * object types.
   */
  private static Class[] pcFieldTypes = { java.lang.String.class, java.lang.Integer.TYPE, java.lang.Integer.TYPE,
      java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE,
      java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.util.Date.class, };

  /**
   * One entry per managed field, in the same order as pcFieldNames; the array lengths must stay
   * equal.
   */
  private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, };

  private static Class pcPCSuperclass = null;

  static {
    // Runs once when the class loads and registers the field metadata together with a fresh
    // instance, which pcNewInstance-style creation can then work from.
    PCRegistry.register(ZScalerMetrics.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
        "ZScalerMetrics", new ZScalerMetrics());
  }

  // //////// Instance Methods ////////

  // Default Constructor
  public ZScalerMetrics() {
    // The no-argument constructor is required both by the registration above and by the two
    // pcNewInstance methods.
    super();
  }

  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /**
   * Resets every field to its Java default, so a new instance created with clear set starts with a
   * null id, zero counters and a null updatedAt.
   */
  protected void pcClearFields() {

    this.id = null;
    this.mavenUrlsFromHds = 0;
    this.mavenUrlsToZscaler = 0;
    this.npmUrlsFromHds = 0;
    this.npmUrlsToZscaler = 0;
    this.nugetUrlsFromHds = 0;
    this.nugetUrlsToZscaler = 0;
    this.pypiUrlsFromHds = 0;
    this.pypiUrlsToZscaler = 0;
    this.updatedAt = null;

  }

  /**
   * The order matters: the manager is attached first, then the key is copied from oid, which must
   * be a StringId or the cast in pcCopyKeyFieldsFromObjectId throws ClassCastException.
   */
  public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
    ZScalerMetrics result = new ZScalerMetrics();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  /**
   * Same as the overload above but leaves id unset; the caller supplies the key later.
   */
  public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
    ZScalerMetrics result = new ZScalerMetrics();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;
  }

  /**
   * Must equal the length of pcFieldNames; it is the count of indices 0 to 9 handled by the
   * switches below.
   */
  protected static int pcGetManagedFieldCount() {
    return 10;
  }

  // //////// FieldManager Methods ////////

  public void pcReplaceField(int index) {
    // Example: index 4 minus pcInheritedFieldCount 0 gives field 4, so npmUrlsToZscaler takes the
    // int the StateManager returns. A negative result, or any value above 9, ends in
    // IllegalArgumentException.
    int field = index - pcInheritedFieldCount;
    if (field < 0) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case 0:
        // Direction is manager to instance: the StateManager chooses the value, and this line only
        // stores it.
        id = (String) this.pcStateManager.replaceStringField(this, index);
        return;
      case 1:
        mavenUrlsFromHds = this.pcStateManager.replaceIntField(this, index);
        return;
      case 2:
        mavenUrlsToZscaler = this.pcStateManager.replaceIntField(this, index);
        return;
      case 3:
        npmUrlsFromHds = this.pcStateManager.replaceIntField(this, index);
        return;
      case 4:
        npmUrlsToZscaler = this.pcStateManager.replaceIntField(this, index);
        return;
      case 5:
        nugetUrlsFromHds = this.pcStateManager.replaceIntField(this, index);
        return;
      case 6:
        nugetUrlsToZscaler = this.pcStateManager.replaceIntField(this, index);
        return;
      case 7:
        pypiUrlsFromHds = this.pcStateManager.replaceIntField(this, index);
        return;
      case 8:
        pypiUrlsToZscaler = this.pcStateManager.replaceIntField(this, index);
        return;
      case 9:
        updatedAt = (java.util.Date) this.pcStateManager.replaceObjectField(this, index);
        return;
    }
    // Reached only for field numbers above 9, because every matching case returns.
    throw new IllegalArgumentException();
  }

  /**
   * Replaces fields one at a time in array order; an invalid index throws partway through, leaving
   * earlier fields already replaced.
   */
  public void pcReplaceFields(int[] indices) {
    for (int i = 0; i < indices.length; i++)
      pcReplaceField(indices[i]);
  }

  /**
   * Direction is instance to manager: each case hands the current raw field value to the
   * StateManager without changing it.
   */
  public void pcProvideField(int index) {
    int field = index - pcInheritedFieldCount;
    if (field < 0) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case 0:
        this.pcStateManager.providedStringField(this, index, id);
        return;
      case 1:
        this.pcStateManager.providedIntField(this, index, mavenUrlsFromHds);
        return;
      case 2:
        this.pcStateManager.providedIntField(this, index, mavenUrlsToZscaler);
        return;
      case 3:
        this.pcStateManager.providedIntField(this, index, npmUrlsFromHds);
        return;
      case 4:
        this.pcStateManager.providedIntField(this, index, npmUrlsToZscaler);
        return;
      case 5:
        this.pcStateManager.providedIntField(this, index, nugetUrlsFromHds);
        return;
      case 6:
        this.pcStateManager.providedIntField(this, index, nugetUrlsToZscaler);
        return;
      case 7:
        this.pcStateManager.providedIntField(this, index, pypiUrlsFromHds);
        return;
      case 8:
        this.pcStateManager.providedIntField(this, index, pypiUrlsToZscaler);
        return;
      case 9:
        this.pcStateManager.providedObjectField(this, index, updatedAt);
        return;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Provides in array order and stops at the first invalid index.
   */
  public void pcProvideFields(int[] indices) {
    for (int i = 0; i < indices.length; i++)
      pcProvideField(indices[i]);
  }

  /**
   * Plain field assignment from objPC that bypasses the StateManager, so no change is reported for
   * the copied fields.
   */
  protected void pcCopyField(ZScalerMetrics objPC, int index) {
    int field = index - pcInheritedFieldCount;
    if (field < 0) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case 0:
        id = objPC.id;
        return;
      case 1:
        mavenUrlsFromHds = objPC.mavenUrlsFromHds;
        return;
      case 2:
        mavenUrlsToZscaler = objPC.mavenUrlsToZscaler;
        return;
      case 3:
        npmUrlsFromHds = objPC.npmUrlsFromHds;
        return;
      case 4:
        npmUrlsToZscaler = objPC.npmUrlsToZscaler;
        return;
      case 5:
        nugetUrlsFromHds = objPC.nugetUrlsFromHds;
        return;
      case 6:
        nugetUrlsToZscaler = objPC.nugetUrlsToZscaler;
        return;
      case 7:
        pypiUrlsFromHds = objPC.pypiUrlsFromHds;
        return;
      case 8:
        pypiUrlsToZscaler = objPC.pypiUrlsToZscaler;
        return;
      case 9:
        updatedAt = objPC.updatedAt;
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcCopyFields(Object fromObject, int[] indices) {
    ZScalerMetrics objPC = (ZScalerMetrics) fromObject;
    // Both instances must share the same manager; two unattached instances pass this test and are
    // then rejected by the null check below.
    if (objPC.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    // With no manager there is nothing to copy under, so this throws IllegalStateException instead
    // of copying.
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < indices.length; i++) {
      pcCopyField(objPC, indices[i]);
    }
  }

  // //////// Persistence-capable interface ////////

  public Object pcGetGenericContext() {
    // Like the lifecycle queries below, an unmanaged instance gives a neutral answer here: null,
    // or false for the boolean queries.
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
    StateManager smTemp = this.pcStateManager;
    // The helper gets a chance to run a dirty check against the manager before isDirty is asked.
    RedefinitionHelper.dirtyCheck(smTemp);
    return smTemp.isDirty();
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

  /**
   * Silently ignored for an unmanaged instance, since no state tracks changes.
   */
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

  /**
   * Transient, so a serialized copy arrives with no manager attached and behaves as unmanaged
   * until one is set.
   */
  transient protected StateManager pcStateManager;

  public void pcReplaceStateManager(StateManager sm)
      throws SecurityException
  {
    // An existing manager decides what replaces it, and its return value is kept; only a first
    // attachment assigns sm directly.
    if (this.pcStateManager != null) {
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

  /**
   * Passes the StringId key to the consumer under index 0, the position of id in pcFieldNames.
   */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
    StringId o = (StringId) oid;
    consumer.storeStringField(0 + pcInheritedFieldCount, o.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid) {
    StringId o = (StringId) oid;
    // Writes the raw field without going through the manager; pcNewInstance uses this right after
    // attaching it.
    this.id = o.getId();
  }

  /**
   * Transient, like the manager; pcIsDetached reads it only when no manager is attached.
   */
  private transient Object pcDetachedState;

  public Object pcNewObjectIdInstance(Object oid) {
    // oid must be a String key; any other type fails the cast with ClassCastException.
    return new org.apache.openjpa.util.StringId(ZScalerMetrics.class, (String) oid);
  }

  public Object pcNewObjectIdInstance() {
    // Uses the current id, so an instance whose id has not been set yields a StringId wrapping
    // null.
    return new org.apache.openjpa.util.StringId(ZScalerMetrics.class, this.id);
  }

  // ---------------------------
  // Getters / Setters
  // ---------------------------

  private static final String pcGetid(ZScalerMetrics objPC) {
    // Without a manager the field is read directly. With one, accessingField runs first so the
    // manager can load or track the field before the raw value is returned.
    if (objPC.pcStateManager == null) {
      return objPC.id;
    }
    int index = pcInheritedFieldCount + 0;
    objPC.pcStateManager.accessingField(index);
    return objPC.id;
  }

  private static final void pcSetid(ZScalerMetrics objPC, String val) {
    if (objPC.pcStateManager == null) {
      objPC.id = val;
      return;
    }
    // The final argument is passed unchanged to the manager; the field keeps its old value until
    // the manager writes back.
    objPC.pcStateManager.settingStringField(objPC,
        pcInheritedFieldCount + 0, objPC.id, val, 0);
  }

  /**
   * Index 1; like the other counters, its accessors follow the same pattern as id, except that
   * they use the int manager calls.
   */
  private static final int pcGetmavenUrlsFromHds(ZScalerMetrics objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.mavenUrlsFromHds;
    }
    int index = pcInheritedFieldCount + 1;
    objPC.pcStateManager.accessingField(index);
    return objPC.mavenUrlsFromHds;
  }

  private static final void pcSetmavenUrlsFromHds(ZScalerMetrics objPC, int val) {
    if (objPC.pcStateManager == null) {
      objPC.mavenUrlsFromHds = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 1, objPC.mavenUrlsFromHds, val, 0);
  }

  private static final int pcGetmavenUrlsToZscaler(ZScalerMetrics objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.mavenUrlsToZscaler;
    }
    int index = pcInheritedFieldCount + 2;
    objPC.pcStateManager.accessingField(index);
    return objPC.mavenUrlsToZscaler;
  }

  private static final void pcSetmavenUrlsToZscaler(ZScalerMetrics objPC, int val) {
    if (objPC.pcStateManager == null) {
      objPC.mavenUrlsToZscaler = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 2, objPC.mavenUrlsToZscaler, val, 0);
  }

  private static final int pcGetnpmUrlsFromHds(ZScalerMetrics objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.npmUrlsFromHds;
    }
    int index = pcInheritedFieldCount + 3;
    objPC.pcStateManager.accessingField(index);
    return objPC.npmUrlsFromHds;
  }

  private static final void pcSetnpmUrlsFromHds(ZScalerMetrics objPC, int val) {
    if (objPC.pcStateManager == null) {
      objPC.npmUrlsFromHds = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 3, objPC.npmUrlsFromHds, val, 0);
  }

  /**
   * Index 4 in the sorted order, matching case 4 in the replace, provide and copy switches.
   */
  private static final int pcGetnpmUrlsToZscaler(ZScalerMetrics objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.npmUrlsToZscaler;
    }
    int index = pcInheritedFieldCount + 4;
    objPC.pcStateManager.accessingField(index);
    return objPC.npmUrlsToZscaler;
  }

  private static final void pcSetnpmUrlsToZscaler(ZScalerMetrics objPC, int val) {
    if (objPC.pcStateManager == null) {
      objPC.npmUrlsToZscaler = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 4, objPC.npmUrlsToZscaler, val, 0);
  }

  private static final int pcGetnugetUrlsFromHds(ZScalerMetrics objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.nugetUrlsFromHds;
    }
    int index = pcInheritedFieldCount + 5;
    objPC.pcStateManager.accessingField(index);
    return objPC.nugetUrlsFromHds;
  }

  private static final void pcSetnugetUrlsFromHds(ZScalerMetrics objPC, int val) {
    if (objPC.pcStateManager == null) {
      objPC.nugetUrlsFromHds = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 5, objPC.nugetUrlsFromHds, val, 0);
  }

  private static final int pcGetnugetUrlsToZscaler(ZScalerMetrics objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.nugetUrlsToZscaler;
    }
    int index = pcInheritedFieldCount + 6;
    objPC.pcStateManager.accessingField(index);
    return objPC.nugetUrlsToZscaler;
  }

  private static final void pcSetnugetUrlsToZscaler(ZScalerMetrics objPC, int val) {
    if (objPC.pcStateManager == null) {
      objPC.nugetUrlsToZscaler = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 6, objPC.nugetUrlsToZscaler, val, 0);
  }

  /**
   * Index 7, matching position 7 of pcFieldNames even though this field is declared third.
   */
  private static final int pcGetpypiUrlsFromHds(ZScalerMetrics objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.pypiUrlsFromHds;
    }
    int index = pcInheritedFieldCount + 7;
    objPC.pcStateManager.accessingField(index);
    return objPC.pypiUrlsFromHds;
  }

  private static final void pcSetpypiUrlsFromHds(ZScalerMetrics objPC, int val) {
    if (objPC.pcStateManager == null) {
      objPC.pypiUrlsFromHds = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 7, objPC.pypiUrlsFromHds, val, 0);
  }

  private static final int pcGetpypiUrlsToZscaler(ZScalerMetrics objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.pypiUrlsToZscaler;
    }
    int index = pcInheritedFieldCount + 8;
    objPC.pcStateManager.accessingField(index);
    return objPC.pypiUrlsToZscaler;
  }

  private static final void pcSetpypiUrlsToZscaler(ZScalerMetrics objPC, int val) {
    if (objPC.pcStateManager == null) {
      objPC.pypiUrlsToZscaler = val;
      return;
    }
    objPC.pcStateManager.settingIntField(objPC,
        pcInheritedFieldCount + 8, objPC.pypiUrlsToZscaler, val, 0);
  }

  private static final java.util.Date pcGetupdatedAt(ZScalerMetrics objPC) {
    if (objPC.pcStateManager == null) {
      return objPC.updatedAt;
    }
    int index = pcInheritedFieldCount + 9;
    objPC.pcStateManager.accessingField(index);
    return objPC.updatedAt;
  }

  /**
   * Dates go through settingObjectField, unlike the counters' settingIntField, because Date is an
   * object type in pcFieldTypes.
   */
  private static final void pcSetupdatedAt(ZScalerMetrics objPC, java.util.Date val) {
    if (objPC.pcStateManager == null) {
      objPC.updatedAt = val;
      return;
    }
    objPC.pcStateManager.settingObjectField(objPC,
        pcInheritedFieldCount + 9, objPC.updatedAt, val, 0);
  }

  // //////// Other methods ////////

  public Boolean pcIsDetached() {
    // A manager's own detached flag takes precedence over any stored detached state.
    if (this.pcStateManager != null) {
      if (this.pcStateManager.isDetached()) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    // With no manager, a stored state other than DESERIALIZED counts as detached.
    if ((pcGetDetachedState() != null)
        && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) {
      return Boolean.TRUE;
    }
    // Because pcisDetachedStateDefinitive returns false, an unmanaged instance without such state
    // yields null (unknown) rather than FALSE, and the final return is not reached.
    if (!pcisDetachedStateDefinitive()) {
      return null;
    }
    return Boolean.FALSE;
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  public void pcSetDetachedState(Object state) {
    // Only stores the given object; pcIsDetached interprets it later.
    this.pcDetachedState = state;
  }

}
