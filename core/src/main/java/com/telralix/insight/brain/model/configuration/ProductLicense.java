package com.telralix.insight.brain.model.configuration;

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

@Entity
@Table(name="product_license")
public class ProductLicense
    implements HasStringId, PersistenceCapable
{

    /**
     * The unique ID of the product license
     */
    @Id
    @Column(name="product_license_id")
    private String id;

    /**
     * The license key.
     */
    @Column(name="license_key")
    private String licenseKey;

    /**
     * Any details about the license.
     */
    @Column(name="license_details")
    private String licenseDetails;

    @Override
  public String getId() {
    return pcGetid(this);
  }

    @Override
  public void setId(final String id) {
    pcSetid(this, id);
  }

    public String getLicenseKey() {
    return pcGetlicenseKey(this);
  }

    public void setLicenseKey(final String licenseKey) {
    pcSetlicenseKey(this, licenseKey);
  }

    public String getLicenseDetails() {
    return pcGetlicenseDetails(this);
  }

    public void setLicenseDetails(final String licenseDetails) {
    pcSetlicenseDetails(this, licenseDetails);
  }

  /**
   * Zero because pcPCSuperclass stays null, so there is no persistent superclass and absolute and
   * relative indexes coincide; for example, index 2 maps straight to licenseKey.
   */
  private static int pcInheritedFieldCount = 0;

  /**
   * Each name's position is its field index in the switches and helpers below, and pcFieldTypes
   * and pcFieldFlags are read in that same order.
   */
  private static String[] pcFieldNames = new String[] {
    "id", "licenseDetails", "licenseKey",
  };

  private static Class[] pcFieldTypes = new Class[] { java.lang.String.class,
                                                      java.lang.String.class,
                                                      java.lang.String.class, };

  private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, };

  private static Class pcPCSuperclass;



  static {
    // Static initializers run in textual order, so the arrays above are already filled when they
    // are passed here; moving this block above them would register nulls.
    PCRegistry.register(ProductLicense.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
        "ProductLicense", new ProductLicense());
  }

  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /**
   * Nulls every persistent field; pcNewInstance calls this only when clearFields is true, before
   * the state manager is attached.
   */
  protected void pcClearFields() {
    this.id = null;
    this.licenseDetails = null;
    this.licenseKey = null;
  }

  /**
   * Builds an empty instance, attaches stateManager directly because the new object has none to
   * delegate to, then fills id from objectId. objectId must be a StringId, or the cast in
   * pcCopyKeyFieldsFromObjectId throws ClassCastException.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager,
                                          Object objectId,
                                          boolean clearFields) {

    var license = new ProductLicense();
    if (clearFields) {
      license.pcClearFields();
    }
    license.pcStateManager = stateManager;
    license.pcCopyKeyFieldsFromObjectId(objectId);
    return license;

  }

  /**
   * Same as the three-argument form but leaves id unset.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager,
                                          boolean clearFields) {

    var license = new ProductLicense();
    if (clearFields) {
      license.pcClearFields();
    }
    license.pcStateManager = stateManager;
    return license;

  }

  /**
   * Must equal the length of pcFieldNames and the number of switch cases below.
   */
  protected static int pcGetManagedFieldCount() {
    return 3;
  }

  /**
   * Asks the state manager for a field's value via replaceStringField and stores it straight into
   * the field, bypassing the pcSet* helpers so the change is not reported back. A negative
   * relative index, or one past 2 such as 3, reaches an IllegalArgumentException.
   */
  public void pcReplaceField(int fieldIndex) {

    int relativeIndex = fieldIndex - pcInheritedFieldCount;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        this.id = ((String) pcStateManager.replaceStringField(this, fieldIndex));
        return;
      case 1:
        this.licenseDetails = ((String) pcStateManager.replaceStringField(this, fieldIndex));
        return;
      case 2:
        this.licenseKey = ((String) pcStateManager.replaceStringField(this, fieldIndex));
        return;
    }

    throw new IllegalArgumentException();

  }

  /**
   * Stops at the first invalid index, and the fields before it stay replaced.
   */
  public void pcReplaceFields(int[] fieldIndexes) {

    for (int i = 0; i < fieldIndexes.length; ++i) {
      pcReplaceField(fieldIndexes[i]);
    }

  }

  /**
   * The reverse of pcReplaceField: it hands one field's raw value to the state manager, under the
   * same index rules.
   */
  public void pcProvideField(int fieldIndex) {

    var relativeIndex = fieldIndex - pcInheritedFieldCount;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        pcStateManager.providedStringField(this, fieldIndex, this.id);
        return;
      case 1:
        pcStateManager.providedStringField(this, fieldIndex, this.licenseDetails);
        return;
      case 2:
        pcStateManager.providedStringField(this, fieldIndex, this.licenseKey);
        return;
    }

    throw new IllegalArgumentException();

  }

  public void pcProvideFields(int[] fieldIndexes) {

    for (int i = 0; i < fieldIndexes.length; ++i) {
      pcProvideField(fieldIndexes[i]);
    }

  }

  /**
   * Copies one raw field from another instance without notifying either state manager.
   */
  protected void pcCopyField(ProductLicense source, int fieldIndex) {

    var relativeIndex = fieldIndex - pcInheritedFieldCount;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }

    switch (relativeIndex) {
      case 0:
        this.id = source.id;
        return;
      case 1:
        this.licenseDetails = source.licenseDetails;
        return;
      case 2:
        this.licenseKey = source.licenseKey;
        return;
    }

    throw new IllegalArgumentException();

  }

  /**
   * Both instances must share one non-null state manager. The identity check runs first, so two
   * instances that both lack a manager pass it and then fail with IllegalStateException, while
   * different managers give IllegalArgumentException.
   */
  public void pcCopyFields(Object other, int[] fieldIndexes) {

    var source = (ProductLicense) other;
    if (source.pcStateManager != pcStateManager) {
      throw new IllegalArgumentException();
    }

    if (pcStateManager == null) {
      throw new IllegalStateException();
    }

    for (int i = 0; i < fieldIndexes.length; ++i) {
      pcCopyField(source, fieldIndexes[i]);
    }

  }

  /**
   * With no state manager attached, this accessor and the status queries below return null or
   * false instead of delegating.
   */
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

  public boolean pcIsDeleted() {

    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isDeleted();

  }

  /**
   * Runs RedefinitionHelper.dirtyCheck on the manager before asking isDirty.
   */
  public boolean pcIsDirty() {

    if (this.pcStateManager == null)
      return false;
    RedefinitionHelper.dirtyCheck(pcStateManager);
    return pcStateManager.isDirty();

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

  /**
   * If a manager is already attached, the current one decides which manager to keep through
   * replaceStateManager, and its return value is stored; only an unattached instance takes the
   * argument as is.
   */
  public void pcReplaceStateManager(StateManager stateManager)
      throws SecurityException {

    if (this.pcStateManager != null) {
      this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
      return;
    }

    this.pcStateManager = stateManager;

  }

  /**
   * Both overloads throw InternalException on every call.
   */
  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {

    throw new InternalException();

  }

  public void pcCopyKeyFieldsToObjectId(Object objectId) {

    throw new InternalException();

  }

  /**
   * Hands the StringId's value to the consumer at index 0 plus the inherited count, which is the
   * id slot.
   */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer,
                                          Object objectId) {

    var stringId = (StringId) objectId;
    consumer.storeStringField(0 + pcInheritedFieldCount, stringId.getId());

  }

  public void pcCopyKeyFieldsFromObjectId(Object objectId) {

    var stringId = (StringId) objectId;
    this.id = stringId.getId();

  }

  /**
   * The key must be a String; it is wrapped in a StringId tagged with this class.
   */
  public Object pcNewObjectIdInstance(Object key) {
    return new StringId(ProductLicense.class, (String) key);
  }

  public Object pcNewObjectIdInstance() {
    return new StringId(ProductLicense.class, this.id);
  }

  /**
   * Without a manager, returns the field as it is. Otherwise it first calls accessingField with
   * index 0, so the manager can load the field before it is read.
   */
  private static final String pcGetid(ProductLicense license) {

    if (license.pcStateManager == null) {
      return license.id;
    }

    int fieldIndex = pcInheritedFieldCount + 0;
    license.pcStateManager.accessingField(fieldIndex);
    return license.id;

  }

  /**
   * When a manager is attached, this does not assign id itself; it passes the old and new values
   * to settingStringField and leaves storing the new value to the manager.
   */
  private static final void pcSetid(ProductLicense license, String id) {

    if (license.pcStateManager == null) {
      license.id = id;
      return;
    }

    license.pcStateManager.settingStringField(license,
        pcInheritedFieldCount + 0,
        license.id, id,
        0);

  }

  /**
   * Same pattern as pcGetid, using index 1.
   */
  private static final String pcGetlicenseDetails(ProductLicense license) {

    if (license.pcStateManager == null) {
      return license.licenseDetails;
    }

    int fieldIndex = pcInheritedFieldCount + 1;
    license.pcStateManager.accessingField(fieldIndex);
    return license.licenseDetails;

  }

  private static final void pcSetlicenseDetails(ProductLicense license, String licenseDetails) {

    if (license.pcStateManager == null) {
      license.licenseDetails = licenseDetails;
      return;
    }

    license.pcStateManager.settingStringField(license,
        pcInheritedFieldCount + 1,
        license.licenseDetails,
        licenseDetails, 0);

  }

  /**
   * Same pattern as pcGetid, using index 2.
   */
  private static final String pcGetlicenseKey(ProductLicense license) {

    if (license.pcStateManager == null) {
      return license.licenseKey;
    }

    int fieldIndex = pcInheritedFieldCount + 2;
    license.pcStateManager.accessingField(fieldIndex);
    return license.licenseKey;

  }

  private static final void pcSetlicenseKey(ProductLicense license, String licenseKey) {

    if (license.pcStateManager == null) {
      license.licenseKey = licenseKey;
      return;
    }

    license.pcStateManager.settingStringField(license,
        pcInheritedFieldCount + 2,
        license.licenseKey,
        licenseKey, 0);

  }

  /**
   * Gives a three-way answer: the manager's isDetached result when one is attached, TRUE when
   * detached state is set to anything other than DESERIALIZED, and otherwise null, because
   * pcisDetachedStateDefinitive returns false.
   */
  @Override
  public Boolean pcIsDetached() {
    if (this.pcStateManager != null) {
      if (this.pcStateManager.isDetached())
        return Boolean.TRUE;
      else return Boolean.FALSE;
    } else if (this.pcGetDetachedState() != null &&
        this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
      return Boolean.TRUE;
    else if (!pcisDetachedStateDefinitive())
      return null;
    else return Boolean.FALSE;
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

  /**
   * Both fields are transient, so Java serialization skips them.
   */
  private transient Object pcDetachedState;
  protected transient StateManager pcStateManager;


}
