package com.telralix.insight.brain.model.configuration;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.insight.json.store.JsonUtils;
import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Holds the configuration for proprietary packages.
 */
@Entity
@Table(name="proprietary_config")
public class ProprietaryConfig implements HasStringId, PersistenceCapable {
  /**
   * The unique ID
   */
  @Id
  @Column(name="proprietary_config_id")
  private String id;

  /**
   * The owner this configuration belongs to.
   */
  @Column(name="owner_id")
  private String ownerId;

  /**
   * All package names in a single field, stored as a JSON array of strings.
   */
  @Column(name="packages_json")
  private String packagesJson;

  /**
   * The package regexes, stored as a JSON array of strings.
   */
  @Column(name="regexes_json")
  private String regexesJson;

  /**
   * Cache of the parsed packagesJson, where null means it has not been parsed yet; instances made
   * by pcNewInstance start with null here.
   */
  @Transient
  private List<String> packages;

  @Transient
  private List<String> regexes;

  /**
   * Left at its default of 0 because pcPCSuperclass is null, so index 3 maps straight to
   * regexesJson.
   */
  private static int pcInheritedFieldCount;

  private static String[] pcFieldNames = new String[] {
    "id", "ownerId", "packagesJson", "regexesJson",
  };

  private static Class[] pcFieldTypes = new Class[] { java.lang.String.class,
                                                      java.lang.String.class,
                                                      java.lang.String.class,
                                                      java.lang.String.class, };

  private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, };

  private static Class pcPCSuperclass;

  protected transient StateManager pcStateManager;

  private transient Object pcDetachedState;

  static {
    // The arrays it passes are declared above it, which matters because static initializers run in
    // textual order.
    PCRegistry.register(ProprietaryConfig.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
        "ProprietaryConfig", new ProprietaryConfig());
  }

  public ProprietaryConfig() {
  }

  /**
   * Assigns ownerId directly but sends the lists through the setters so the JSON columns are
   * filled at once; for example, packages [] with regexes null leaves both columns null.
   */
  public ProprietaryConfig(final String ownerId, final List<String> packages, final List<String> regexes) {
    this.ownerId = ownerId;
    setPackages(packages);
    setRegexes(regexes);
  }

    @Override
  public String getId() {
    return pcGetid(this);
  }

    @Override
  public void setId(final String id) {
    pcSetid(this, id);
  }

  /**
   * Parses packagesJson only while the cache is null and the column holds text, and a parse
   * failure becomes UncheckedIOException carrying the config id. A null column caches a new empty
   * list, so null is never returned. The returned list is the cached instance, and changes to it
   * reach packagesJson only through a later setPackages call.
   */
  public List<String> getPackages() {
    if (packages == null && pcGetpackagesJson(this) != null) {
      try {
        packages = JsonUtils.parse(pcGetpackagesJson(this), List.class);
      }
      catch (IOException e) {
        throw new UncheckedIOException("Failed to read proprietary package configuration " + pcGetid(this), e);
      }
    }

    if (packages == null) {
      packages = new ArrayList<>();
    }

    return packages;
  }

  /**
   * Null and empty both set the column to null and cache a fresh empty list, so getPackages
   * returns an empty list in either case. Otherwise the list is cached as passed, and the JSON
   * from JsonUtils.writeUnformatted goes through pcSetpackagesJson so an attached manager records
   * the change.
   */
  public void setPackages(final List<String> packages) {
    if (packages == null || packages.isEmpty()) {
      this.packages = new ArrayList<>();
      pcSetpackagesJson(this, null);
      return;
    }
    this.packages = packages;
    pcSetpackagesJson(this, JsonUtils.writeUnformatted(packages));
  }

  /**
   * Same lazy parse and empty-list default as getPackages, but reading regexesJson.
   */
  public List<String> getRegexes() {
    if (regexes == null && pcGetregexesJson(this) != null) {
      try {
        regexes = JsonUtils.parse(pcGetregexesJson(this), List.class);
      }
      catch (IOException e) {
        throw new UncheckedIOException("Failed to read proprietary regex configuration " + pcGetid(this), e);
      }
    }

    if (regexes == null) {
      regexes = new ArrayList<>();
    }

    return regexes;
  }

  /**
   * Raw column text, which is null when no packages are set.
   */
  @VisibleForTesting
  String getPackagesJson() {
    return pcGetpackagesJson(this);
  }

  /**
   * Mirrors setPackages: a null or empty list stores null in regexesJson.
   */
  public void setRegexes(final List<String> regexes) {
    if (regexes == null || regexes.isEmpty()) {
      this.regexes = new ArrayList<>();
      pcSetregexesJson(this, null);
      return;
    }

    this.regexes = regexes;
    pcSetregexesJson(this, JsonUtils.writeUnformatted(regexes));
  }

  @VisibleForTesting
  String getRegexesJson() {
    return pcGetregexesJson(this);
  }

  public String getOwnerId() {
    return pcGetownerId(this);
  }

  public void setOwnerId(final String ownerId) {
    pcSetownerId(this, ownerId);
  }

  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /**
   * Clears only the four persisted columns and leaves the cached lists untouched.
   */
  protected void pcClearFields() {
    this.id = null;
    this.ownerId = null;
    this.packagesJson = null;
    this.regexesJson = null;
  }

  /**
   * Attaches stateManager directly, then copies id from objectId, which must be a StringId or a
   * ClassCastException follows.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager,
                                          Object objectId,
                                          boolean clearFields) {

    var config = new ProprietaryConfig();
    if (clearFields) {
      config.pcClearFields();
    }
    config.pcStateManager = stateManager;
    config.pcCopyKeyFieldsFromObjectId(objectId);
    return config;

  }

  public PersistenceCapable pcNewInstance(StateManager stateManager,
                                          boolean clearFields) {

    var config = new ProprietaryConfig();
    if (clearFields) {
      config.pcClearFields();
    }
    config.pcStateManager = stateManager;
    return config;

  }

  /**
   * Must match the four entries of pcFieldNames and the four cases in each switch.
   */
  protected static int pcGetManagedFieldCount() {
    return 4;
  }

  /**
   * Stores the value the state manager supplies directly in the field, without going through the
   * pcSet* helpers. A negative relative index, or one past 3, throws IllegalArgumentException.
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
        this.ownerId = ((String) pcStateManager.replaceStringField(this, fieldIndex));
        return;
      case 2:
        this.packagesJson = ((String) pcStateManager.replaceStringField(this, fieldIndex));
        return;
      case 3:
        this.regexesJson = ((String) pcStateManager.replaceStringField(this, fieldIndex));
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
   * Hands one field's raw value to the state manager, under the same index rules as
   * pcReplaceField.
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
        pcStateManager.providedStringField(this, fieldIndex, this.ownerId);
        return;
      case 2:
        pcStateManager.providedStringField(this, fieldIndex, this.packagesJson);
        return;
      case 3:
        pcStateManager.providedStringField(this, fieldIndex, this.regexesJson);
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
   * Copies one raw column value from another instance without notifying either state manager or
   * touching the cached lists.
   */
  protected void pcCopyField(ProprietaryConfig source, int fieldIndex) {

    var relativeIndex = fieldIndex - pcInheritedFieldCount;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }

    switch (relativeIndex) {
      case 0:
        this.id = source.id;
        return;
      case 1:
        this.ownerId = source.ownerId;
        return;
      case 2:
        this.packagesJson = source.packagesJson;
        return;
      case 3:
        this.regexesJson = source.regexesJson;
        return;
    }

    throw new IllegalArgumentException();

  }

  /**
   * Both instances must share one non-null state manager. The identity check comes first, so two
   * unattached instances pass it and then hit IllegalStateException, while different managers give
   * IllegalArgumentException.
   */
  public void pcCopyFields(Object other, int[] fieldIndexes) {

    var source = (ProprietaryConfig) other;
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
   * With no manager attached, this accessor and the status queries below return null or false
   * rather than delegating.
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
   * Calls RedefinitionHelper.dirtyCheck before reading isDirty from the manager.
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
   * An attached manager chooses its replacement through replaceStateManager; only an unattached
   * instance stores the argument directly.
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
   * Stores the StringId's value at index 0 plus the inherited count, which is the id slot.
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
    return new StringId(ProprietaryConfig.class, (String) key);
  }

  public Object pcNewObjectIdInstance() {
    return new StringId(ProprietaryConfig.class, this.id);
  }

  /**
   * Calls accessingField before returning the field when a manager is attached, so the manager can
   * load the value first.
   */
  private static final String pcGetid(ProprietaryConfig config) {

    if (config.pcStateManager == null) {
      return config.id;
    }

    int fieldIndex = pcInheritedFieldCount + 0;
    config.pcStateManager.accessingField(fieldIndex);
    return config.id;

  }

  /**
   * When a manager is attached, the new value is handed to settingStringField with the old one and
   * is not assigned here.
   */
  private static final void pcSetid(ProprietaryConfig config, String id) {

    if (config.pcStateManager == null) {
      config.id = id;
      return;
    }

    config.pcStateManager.settingStringField(config,
        pcInheritedFieldCount + 0,
        config.id, id,
        0);

  }

  private static final String pcGetownerId(ProprietaryConfig config) {

    if (config.pcStateManager == null) {
      return config.ownerId;
    }

    int fieldIndex = pcInheritedFieldCount + 1;
    config.pcStateManager.accessingField(fieldIndex);
    return config.ownerId;

  }

  private static final void pcSetownerId(ProprietaryConfig config, String ownerId) {

    if (config.pcStateManager == null) {
      config.ownerId = ownerId;
      return;
    }

    config.pcStateManager.settingStringField(config,
        pcInheritedFieldCount + 1,
        config.ownerId,
        ownerId, 0);

  }

  /**
   * Used by getPackages both to test for null and to parse, so each lazy load reports two reads of
   * index 2 to an attached manager.
   */
  private static final String pcGetpackagesJson(ProprietaryConfig config) {

    if (config.pcStateManager == null) {
      return config.packagesJson;
    }

    int fieldIndex = pcInheritedFieldCount + 2;
    config.pcStateManager.accessingField(fieldIndex);
    return config.packagesJson;

  }

  /**
   * Same pattern as pcSetid, at index 2; setPackages relies on it so that an attached manager
   * records list changes.
   */
  private static final void pcSetpackagesJson(ProprietaryConfig config, String packagesJson) {

    if (config.pcStateManager == null) {
      config.packagesJson = packagesJson;
      return;
    }

    config.pcStateManager.settingStringField(config,
        pcInheritedFieldCount + 2,
        config.packagesJson,
        packagesJson, 0);

  }

  private static final String pcGetregexesJson(ProprietaryConfig config) {

    if (config.pcStateManager == null) {
      return config.regexesJson;
    }

    int fieldIndex = pcInheritedFieldCount + 3;
    config.pcStateManager.accessingField(fieldIndex);
    return config.regexesJson;

  }

  private static final void pcSetregexesJson(ProprietaryConfig config, String regexesJson) {

    if (config.pcStateManager == null) {
      config.regexesJson = regexesJson;
      return;
    }

    config.pcStateManager.settingStringField(config,
        pcInheritedFieldCount + 3,
        config.regexesJson,
        regexesJson, 0);

  }

  /**
   * Returns the manager's answer when one is attached, TRUE for detached state other than
   * DESERIALIZED, and otherwise null, because pcisDetachedStateDefinitive returns false.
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
}
