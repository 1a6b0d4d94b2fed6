/*
 * Persists one OAuth2 identity-provider setup per issuer as a row in oauth2_configuration, keyed
 * by the issuer string. Each row holds the JWKS location, the signature algorithm, an inline key
 * set, the claim names used to read user attributes, and a JSON-encoded map of claims that must
 * match exactly. The getters and setters never touch fields directly; they go through private
 * static pcGet/pcSet helpers that report each read and write to an attached OpenJPA StateManager,
 * so loading and change tracking work. The PersistenceCapable methods let that state manager
 * create instances, move field values by numeric index, and query lifecycle state. Every field is
 * addressed by its position in pcFieldNames (0 = emailClaim through 9 = usernameClaim), and the
 * switches, helpers and registration all depend on that one ordering.
 */
package com.telralix.insight.brain.model.configuration.oauth2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.telralix.insight.json.store.JsonUtils;
import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.HashMap;
import java.util.Map;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * OAuth2 configuration including IDP integration and claim definitions.
 * */
@Entity
@Table(name = "oauth2_configuration")
public class OAuth2Configuration
    implements HasStringId,
               PersistenceCapable
{

  /**
   * Primary key is the IdP issuer, stored in column idp_issuer; the entity's object id is a
   * StringId wrapping this value (see pcNewObjectIdInstance).
   */
  @Id
  @Column(name = "idp_issuer")
  private String id;

  @Column(name = "idp_jwks_url")
  private String idpJwksUrl;

  @Column(name = "idp_jws_algorithm")
  private String idpJwsAlgorithm;

  @Column(name = "idp_jwks")
  private String idpJwks;

  @Column(name = "username_claim")
  private String usernameClaim;

  @Column(name = "first_name_claim")
  private String firstNameClaim;

  @Column(name = "last_name_claim")
  private String lastNameClaim;

  @Column(name = "email_claim")
  private String emailClaim;

  @Column(name = "groups_claim")
  private String groupsClaim;

  /**
   * Holds the exact-match claims as a JSON object string; getExactMatchClaims and
   * setExactMatchClaims convert it to and from a Map<String, String>.
   */
  @Column(name = "exact_match_claims_json")
  private String exactMatchClaimsJson;

  /**
   * No-arg constructor used by JPA, by both pcNewInstance overloads and by the static
   * registration; it leaves every field null.
   */
  public OAuth2Configuration (){}

  /**
   * Parameter order is issuer, algorithm, JWKS URL, JWKS, which differs from the field declaration
   * order, so swapping the two middle strings still compiles.
   */
  public OAuth2Configuration (
      final String idpIssuer,
      final String idpJwsAlgorithm,
      final String idpJwksUrl,
      final String idpJwks)
  {
    // Assigns fields directly rather than through the pcSet helpers; a freshly constructed object
    // has no state manager yet, so there is nothing to notify.
    this.id = idpIssuer;
    this.idpJwsAlgorithm = idpJwsAlgorithm;
    this.idpJwksUrl = idpJwksUrl;
    this.idpJwks = idpJwks;
  }

  @Override
  public String getId ()
  {
    // Goes through pcGetid so that a managed instance reports the read before the value is
    // returned.
    return pcGetid(this);
  }

  @Override
  public void setId (final String id)
  {
    // Changing the key of a managed entity is routed to the state manager like any other field
    // write.
    pcSetid(this, id);
  }

  public String getIdpJwksUrl ()
  {
    return pcGetidpJwksUrl(this);
  }

  public void setIdpJwksUrl (final String idpJwksUrl)
  {
    pcSetidpJwksUrl(this, idpJwksUrl);
  }

  public String getIdpJwsAlgorithm ()
  {
    return pcGetidpJwsAlgorithm(this);
  }

  public void setIdpJwsAlgorithm (final String idpJwsAlgorithm)
  {
    pcSetidpJwsAlgorithm(this, idpJwsAlgorithm);
  }

  public String getIdpJwks ()
  {
    return pcGetidpJwks(this);
  }

  public void setIdpJwks (final String idpJwks)
  {
    pcSetidpJwks(this, idpJwks);
  }

  public String getUsernameClaim ()
  {
    return pcGetusernameClaim(this);
  }

  public void setUsernameClaim (final String usernameClaim)
  {
    pcSetusernameClaim(this, usernameClaim);
  }

  public String getFirstNameClaim ()
  {
    return pcGetfirstNameClaim(this);
  }

  public void setFirstNameClaim (final String firstNameClaim)
  {
    pcSetfirstNameClaim(this, firstNameClaim);
  }

  public String getLastNameClaim ()
  {
    return pcGetlastNameClaim(this);
  }

  public void setLastNameClaim (final String lastNameClaim)
  {
    pcSetlastNameClaim(this, lastNameClaim);
  }

  public String getEmailClaim ()
  {
    return pcGetemailClaim(this);
  }

  public void setEmailClaim (final String emailClaim)
  {
    pcSetemailClaim(this, emailClaim);
  }

  public String getGroupsClaim ()
  {
    return pcGetgroupsClaim(this);
  }

  public void setGroupsClaim (final String groupsClaim)
  {
    pcSetgroupsClaim(this, groupsClaim);
  }

  public String getExactMatchClaimsJson ()
  {
    return pcGetexactMatchClaimsJson(this);
  }

  public void setExactMatchClaimsJson (final String exactMatchClaimsJson)
  {
    pcSetexactMatchClaimsJson(this, exactMatchClaimsJson);
  }

  public void setExactMatchClaims (final Map<String, String> exactMatchClaims)
  {
    // Serializes the map to JSON and stores it through the tracked setter, so a managed instance
    // records the change to exactMatchClaimsJson.
    pcSetexactMatchClaimsJson(this, JsonUtils.format(exactMatchClaims));
  }

  public Map<String, String> getExactMatchClaims()
  {
    // If the JSON was never set, this returns a new empty HashMap rather than null, so callers can
    // iterate without a null check.
    if (pcGetexactMatchClaimsJson(this) == null)
    {
      return new HashMap<>();
    }
    // Parses the stored JSON again on each call, and the entity keeps only the string, so editing
    // the returned map changes nothing until it is passed to setExactMatchClaims. Example: a
    // stored value of {"aud":"app"} gives a map with one entry, aud -> app.
    return JsonUtils.asType(pcGetexactMatchClaimsJson(this), new TypeReference<Map<String, String>>() { });
  }

  //#region enhanced

  protected void pcClearFields()
  {
    // Resets all ten managed fields to null; pcNewInstance calls this when asked for a cleared
    // instance.
    this.emailClaim = null;
    this.exactMatchClaimsJson = null;
    this.firstNameClaim = null;
    this.groupsClaim = null;
    this.id = null;
    this.idpJwks = null;
    this.idpJwksUrl = null;
    this.idpJwsAlgorithm = null;
    this.lastNameClaim = null;
    this.usernameClaim = null;
  }

  @Override
  public PersistenceCapable pcNewInstance(
      StateManager sm,
      Object oid,
      boolean clear)
  {
    // Builds a fresh instance, optionally clears it, attaches sm and then copies the key from oid,
    // which must be a StringId or the cast throws ClassCastException.
    OAuth2Configuration result = new OAuth2Configuration();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  @Override
  public PersistenceCapable pcNewInstance(
      StateManager sm,
      boolean clear)
  {
    // Same as the overload above, but no key is copied, so id stays as the no-arg constructor left
    // it.
    OAuth2Configuration result = new OAuth2Configuration();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;
  }

  protected static int pcGetManagedFieldCount() {
    // Must equal the entry count of pcFieldNames, pcFieldTypes and pcFieldFlags and the number of
    // switch cases below; adding a field means updating all of them together.
    return 10;
  }

  @Override
  public void pcReplaceField(int fieldIndex) {
    // Converts the absolute field index to this class's local index; because pcInheritedFieldCount
    // is 0 they are equal, for example index 4 maps to case 4 (id). Negative results are rejected.
    int __PC_fieldIndex = fieldIndex - pcInheritedFieldCount;
    if (__PC_fieldIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (__PC_fieldIndex) {
      case 0:
        // Takes the value from the state manager and writes it straight into the field, bypassing
        // the pcSet helpers so the write is not reported back as a change.
        this.emailClaim = (String)pcStateManager.replaceStringField(this, fieldIndex);
        break;
      case 1:
        this.exactMatchClaimsJson = (String)pcStateManager.replaceStringField(
            this,
            fieldIndex);
        break;
      case 2:
        this.firstNameClaim = (String)pcStateManager.replaceStringField(this, fieldIndex);
        break;
      case 3:
        this.groupsClaim = (String)pcStateManager.replaceStringField(this, fieldIndex);
        break;
      case 4:
        this.id = (String)pcStateManager.replaceStringField(this, fieldIndex);
        break;
      case 5:
        this.idpJwks = (String)pcStateManager.replaceStringField(this, fieldIndex);
        break;
      case 6:
        this.idpJwksUrl = (String)pcStateManager.replaceStringField(this, fieldIndex);
        break;
      case 7:
        this.idpJwsAlgorithm = (String)pcStateManager.replaceStringField(this, fieldIndex);
        break;
      case 8:
        this.lastNameClaim = (String)pcStateManager.replaceStringField(this, fieldIndex);
        break;
      case 9:
        this.usernameClaim = (String)pcStateManager.replaceStringField(this, fieldIndex);
        break;
      // Any index above 9 is not a field of this class.
      default:
        throw new IllegalArgumentException();
    }
  }

  @Override
  public void pcReplaceFields(int[] fields) {
    // Applies pcReplaceField to each index in turn; a bad index throws partway, leaving the
    // earlier fields already replaced.
    for (int i = 0; i < fields.length; i++)
      pcReplaceField(fields[i]);
  }

  @Override
  public void pcProvideField(int fieldIndex) {
    // This is the reverse of pcReplaceField: it hands the raw field value to the state manager
    // without calling accessingField.
    int __PC_fieldIndex = fieldIndex - pcInheritedFieldCount;
    if (__PC_fieldIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (__PC_fieldIndex) {
      case 0:
        pcStateManager.providedStringField(this, fieldIndex, this.emailClaim);
        break;
      case 1:
        pcStateManager.providedStringField(
            this,
            fieldIndex,
            this.exactMatchClaimsJson);
        break;
      case 2:
        pcStateManager.providedStringField(this, fieldIndex, this.firstNameClaim);
        break;
      case 3:
        pcStateManager.providedStringField(this, fieldIndex, this.groupsClaim);
        break;
      case 4:
        pcStateManager.providedStringField(this, fieldIndex, this.id);
        break;
      case 5:
        pcStateManager.providedStringField(this, fieldIndex, this.idpJwks);
        break;
      case 6:
        pcStateManager.providedStringField(this, fieldIndex, this.idpJwksUrl);
        break;
      case 7:
        pcStateManager.providedStringField(this, fieldIndex, this.idpJwsAlgorithm);
        break;
      case 8:
        pcStateManager.providedStringField(this, fieldIndex, this.lastNameClaim);
        break;
      case 9:
        pcStateManager.providedStringField(this, fieldIndex, this.usernameClaim);
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  @Override
  public void pcProvideFields(int[] fields) {
    // Provides each listed field in order; a bad index throws after the earlier fields have
    // already been provided.
    for (int i = 0; i < fields.length; i++)
      pcProvideField(fields[i]);
  }

  /**
   * Copies one raw field from another instance by local index, using the same index rules as
   * pcReplaceField; callers reach it through pcCopyFields, which checks the state managers first.
   */
  protected void pcCopyField(OAuth2Configuration obj, int fieldIndex) {
    int __PC_fieldIndex = fieldIndex - pcInheritedFieldCount;
    if (__PC_fieldIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (__PC_fieldIndex) {
      case 0:
        this.emailClaim = obj.emailClaim;
        break;
      case 1:
        this.exactMatchClaimsJson = obj.exactMatchClaimsJson;
        break;
      case 2:
        this.firstNameClaim = obj.firstNameClaim;
        break;
      case 3:
        this.groupsClaim = obj.groupsClaim;
        break;
      case 4:
        this.id = obj.id;
        break;
      case 5:
        this.idpJwks = obj.idpJwks;
        break;
      case 6:
        this.idpJwksUrl = obj.idpJwksUrl;
        break;
      case 7:
        this.idpJwsAlgorithm = obj.idpJwsAlgorithm;
        break;
      case 8:
        this.lastNameClaim = obj.lastNameClaim;
        break;
      case 9:
        this.usernameClaim = obj.usernameClaim;
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  @Override
  public void pcCopyFields(Object obj, int[] fields) {
    // The cast throws ClassCastException if obj is not an OAuth2Configuration.
    OAuth2Configuration o = (OAuth2Configuration ) obj;
    // The sharing check runs first, so two unmanaged instances pass it and then fail the null
    // check below with IllegalStateException.
    if (o.pcStateManager != pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++)
      pcCopyField(o, fields[i]);
  }

  @Override
  public Object pcGetGenericContext() {
    // make sure state manager was initialized
    if (pcStateManager == null) {
      // An unmanaged instance has no context to report.
      return null;
    }
    return pcStateManager.getGenericContext();
  }

  @Override
  public Object pcFetchObjectId() {
    return (pcStateManager == null) ? null :
            pcStateManager.fetchObjectId();
  }

  @Override
  public boolean pcIsDeleted() {
    return (pcStateManager == null) ? false :
            pcStateManager.isDeleted();
  }

  @Override
  public boolean pcIsDirty() {
    if (this.pcStateManager == null) {
      return false;
    }
    StateManager sm = this.pcStateManager;
    // Gives the helper a chance to detect field changes before the state manager's dirty flag is
    // read and returned.
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
  }

  @Override
  public boolean pcIsNew() {
    return (pcStateManager == null) ? false :
            pcStateManager.isNew();
  }

  @Override
  public boolean pcIsPersistent() {
    return (pcStateManager == null) ? false :
            pcStateManager.isPersistent();
  }

  @Override
  public boolean pcIsTransactional() {
    return (pcStateManager == null) ? false :
            pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    // True only while managed and the state manager reports that it is serializing.
    return pcStateManager != null && this.pcStateManager.serializing();
  }

  @Override
  public void pcDirty(String fieldName) {
    if (pcStateManager == null) {
      // Marking a field dirty on an unmanaged instance does nothing.
      return;
    }
    pcStateManager.dirty(fieldName);
  }

  @Override
  public StateManager pcGetStateManager() {
    return pcStateManager;
  }

  @Override
  public Object pcGetVersion() {
    return (pcStateManager == null) ? null :
            pcStateManager.getVersion();
  }

  @Override
  public void pcReplaceStateManager(StateManager sm)
      throws SecurityException {
    if (this.pcStateManager != null) {
      // When a state manager is already attached, it chooses the replacement, and its return value
      // is stored rather than sm itself.
      this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
    } else {
      this.pcStateManager = sm;
    }
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
    throw new InternalException();
  }

  @Override
  public void pcCopyKeyFieldsToObjectId(Object obj) {
    throw new InternalException();
  }

  @Override
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
    StringId o = (StringId)oid;
    // Stores the key into the consumer at absolute index 4 + pcInheritedFieldCount, which is the
    // position of id in pcFieldNames.
    fc.storeStringField(4 + pcInheritedFieldCount, o.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid) {
    StringId o = (StringId)oid;
    // Writes id directly with no state-manager notification; pcNewInstance calls this right after
    // attaching sm.
    this.id = o.getId();
  }

  @Override
  public Object pcNewObjectIdInstance(Object obj) {
    // Builds an object id from a raw key value, which must be a String or the cast throws.
    return new StringId(OAuth2Configuration .class, (String)obj);
  }

  @Override
  public Object pcNewObjectIdInstance() {
    // Reads id directly without notifying the state manager, so it uses whatever value the field
    // currently holds.
    return new StringId(OAuth2Configuration .class, this.id);
  }

  private static final String pcGetemailClaim(
      OAuth2Configuration  instance) {
    // An unmanaged instance returns the field as is.
    if (instance.pcStateManager == null) {
      return instance.emailClaim;
    }
    // Field index 0 is emailClaim; accessingField gives the state manager the chance to load the
    // value before it is read.
    int field = pcInheritedFieldCount + 0;
    instance.pcStateManager.accessingField(field);

    return instance.emailClaim;
  }

  private static final void pcSetemailClaim(
      OAuth2Configuration  instance,
      String value) {
    // An unmanaged instance is written directly and nothing is tracked.
    if (instance.pcStateManager == null) {
      instance.emailClaim = value;
      return;
    }
    // Passes both the old and the new value to the state manager and does not assign the field
    // here; the write itself is left to the state manager.
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 0,
        instance.emailClaim,
        value,
        0);
  }

  private static final String pcGetexactMatchClaimsJson(
      OAuth2Configuration  instance) {
    if (instance.pcStateManager == null) {
      return instance.exactMatchClaimsJson;
    }
    // Same pattern as above, using index 1 (exactMatchClaimsJson).
    int field = pcInheritedFieldCount + 1;
    instance.pcStateManager.accessingField(field);

    return instance.exactMatchClaimsJson;
  }

  private static final void pcSetexactMatchClaimsJson(
      OAuth2Configuration  instance,
      String value) {
    if (instance.pcStateManager == null) {
      instance.exactMatchClaimsJson = value;
      return;
    }
    // The tracked write for index 1; setExactMatchClaims also ends up here.
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 1,
        instance.exactMatchClaimsJson,
        value,
        0);
  }

  private static final String pcGetfirstNameClaim(
      OAuth2Configuration  instance) {
    if (instance.pcStateManager == null) {
      return instance.firstNameClaim;
    }
    int field = pcInheritedFieldCount + 2;
    instance.pcStateManager.accessingField(field);

    return instance.firstNameClaim;
  }

  private static final void pcSetfirstNameClaim(
      OAuth2Configuration  instance,
      String value) {
    if (instance.pcStateManager == null) {
      instance.firstNameClaim = value;
      return;
    }
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 2,
        instance.firstNameClaim,
        value,
        0);
  }

  private static final String pcGetgroupsClaim(
      OAuth2Configuration  instance) {
    if (instance.pcStateManager == null) {
      return instance.groupsClaim;
    }
    int field = pcInheritedFieldCount + 3;
    instance.pcStateManager.accessingField(field);

    return instance.groupsClaim;
  }

  private static final void pcSetgroupsClaim(
      OAuth2Configuration  instance,
      String value) {
    if (instance.pcStateManager == null) {
      instance.groupsClaim = value;
      return;
    }
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 3,
        instance.groupsClaim,
        value,
        0);
  }

  private static final String pcGetid(
      OAuth2Configuration  instance) {
    if (instance.pcStateManager == null) {
      return instance.id;
    }
    // Index 4 is the key field id, which is the same position used by pcCopyKeyFieldsFromObjectId.
    int field = pcInheritedFieldCount + 4;
    instance.pcStateManager.accessingField(field);

    return instance.id;
  }

  private static final void pcSetid(
      OAuth2Configuration  instance,
      String value) {
    if (instance.pcStateManager == null) {
      instance.id = value;
      return;
    }
    // Reports a key change at index 4 to the state manager instead of assigning it.
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 4,
        instance.id,
        value,
        0);
  }

  private static final String pcGetidpJwks(
      OAuth2Configuration  instance) {
    if (instance.pcStateManager == null) {
      return instance.idpJwks;
    }
    int field = pcInheritedFieldCount + 5;
    instance.pcStateManager.accessingField(field);

    return instance.idpJwks;
  }

  private static final void pcSetidpJwks(
      OAuth2Configuration  instance,
      String value) {
    if (instance.pcStateManager == null) {
      instance.idpJwks = value;
      return;
    }
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 5,
        instance.idpJwks,
        value,
        0);
  }

  private static final String pcGetidpJwksUrl(
      OAuth2Configuration  instance) {
    if (instance.pcStateManager == null) {
      return instance.idpJwksUrl;
    }
    int field = pcInheritedFieldCount + 6;
    instance.pcStateManager.accessingField(field);

    return instance.idpJwksUrl;
  }

  private static final void pcSetidpJwksUrl(
      OAuth2Configuration  instance,
      String value) {
    if (instance.pcStateManager == null) {
      instance.idpJwksUrl = value;
      return;
    }
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 6,
        instance.idpJwksUrl,
        value,
        0);
  }

  private static final String pcGetidpJwsAlgorithm(
      OAuth2Configuration  instance) {
    if (instance.pcStateManager == null) {
      return instance.idpJwsAlgorithm;
    }
    // Index 7 is idpJwsAlgorithm.
    int field = pcInheritedFieldCount + 7;
    instance.pcStateManager.accessingField(field);

    return instance.idpJwsAlgorithm;
  }

  private static final void pcSetidpJwsAlgorithm(
      OAuth2Configuration  instance,
      String value) {
    if (instance.pcStateManager == null) {
      instance.idpJwsAlgorithm = value;
      return;
    }
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 7,
        instance.idpJwsAlgorithm,
        value,
        0);
  }

  private static final String pcGetlastNameClaim(
      OAuth2Configuration  instance) {
    if (instance.pcStateManager == null) {
      return instance.lastNameClaim;
    }
    int field = pcInheritedFieldCount + 8;
    instance.pcStateManager.accessingField(field);

    return instance.lastNameClaim;
  }

  private static final void pcSetlastNameClaim(
      OAuth2Configuration  instance,
      String value) {
    if (instance.pcStateManager == null) {
      instance.lastNameClaim = value;
      return;
    }
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 8,
        instance.lastNameClaim,
        value,
        0);
  }

  private static final String pcGetusernameClaim(
      OAuth2Configuration  instance) {
    if (instance.pcStateManager == null) {
      return instance.usernameClaim;
    }
    // Index 9 is usernameClaim, the last managed field and the highest index the switches accept.
    int field = pcInheritedFieldCount + 9;
    instance.pcStateManager.accessingField(field);

    return instance.usernameClaim;
  }

  private static final void pcSetusernameClaim(
      OAuth2Configuration  instance,
      String value) {
    if (instance.pcStateManager == null) {
      instance.usernameClaim = value;
      return;
    }
    instance.pcStateManager.settingStringField(
        instance,
        pcInheritedFieldCount + 9,
        instance.usernameClaim,
        value,
        0);
  }

  /**
   * Holds the detached-state object that pcIsDetached inspects; it is transient, so Java
   * serialization skips it.
   */
  private transient Object pcDetachedState;

  /**
   * Null while the instance is unmanaged; each pc helper branches on this.
   */
  protected transient StateManager pcStateManager;

  /**
   * The array order defines the field indexes used everywhere in this class: 0 is emailClaim and 9
   * is usernameClaim. The order is alphabetical, not the declaration order.
   */
  private static String[] pcFieldNames = new String[] {
      "emailClaim",
      "exactMatchClaimsJson",
      "firstNameClaim",
      "groupsClaim",
      "id",
      "idpJwks",
      "idpJwksUrl",
      "idpJwsAlgorithm",
      "lastNameClaim",
      "usernameClaim"
  };

  /**
   * Parallel to pcFieldNames, with one type per index.
   */
  private static Class[] pcFieldTypes = new Class[] {
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,
      String.class
  };

  /**
   * Per-field flags, parallel by index to pcFieldNames.
   */
  private static byte[] pcFieldFlags = new byte[] {
      26, /* emailClaim */
      26, /* exactMatchClaimsJson */
      26, /* firstNameClaim */
      26, /* groupsClaim */
      26, /* id */
      26, /* idpJwks */
      26, /* idpJwksUrl */
      26, /* idpJwsAlgorithm */
      26, /* lastNameClaim */
      26  /* usernameClaim */
  };

  /**
   * Left null because the class has no persistent superclass, which matches pcInheritedFieldCount
   * being 0.
   */
  private static Class pcPCSuperclass;

  /**
   * Zero, so absolute and local field indexes are the same.
   */
  private static int pcInheritedFieldCount = 0;

  // registered after the field metadata above has been initialized
  static {
    // Registers the metadata under the alias OAuth2Configuration together with a prototype
    // instance; that instance is built by the no-arg constructor during class initialization.
    PCRegistry.register(
        OAuth2Configuration .class,
        pcFieldNames,
        pcFieldTypes,
        pcFieldFlags,
        pcPCSuperclass,
        "OAuth2Configuration",
        new OAuth2Configuration());
  }

  @Override
  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  @Override
  public Boolean pcIsDetached() {
    // For a managed instance, the state manager's answer decides.
    if (pcStateManager != null) {
      if (pcStateManager.isDetached()) {
        return Boolean.TRUE;
      } else {
        return Boolean.FALSE;
      }
    }
    // An unmanaged instance counts as detached when it carries detached state other than the
    // DESERIALIZED marker.
    if (pcGetDetachedState() != null && pcGetDetachedState() !=
        PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    }
    // pcisDetachedStateDefinitive returns false, so this path returns null, meaning unknown,
    // rather than FALSE.
    if (!pcisDetachedStateDefinitive()) {
      return null;
    } else {
      return Boolean.FALSE;
    }
  }

  private boolean pcisDetachedStateDefinitive() {
    // A constant false, which makes pcIsDetached return null for unmanaged instances with no
    // usable detached state.
    return false;
  }

  @Override
  public Object pcGetDetachedState() {
    return pcDetachedState;
  }

  @Override
  public void pcSetDetachedState(Object state) {
    // Stores any object, including null, which pcIsDetached treats as having no detached state.
    this.pcDetachedState = state;
  }

  //#endregion enhanced
}
