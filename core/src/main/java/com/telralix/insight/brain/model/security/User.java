/*
 * Persists a user account as a JPA entity mapped to the user table and keyed by a string id, and
 * implements OpenJPA's PersistenceCapable contract directly. Every public getter and setter goes
 * through a private static pcGet or pcSet accessor. That accessor reads or writes the field itself
 * when no StateManager is attached, and otherwise reports the access or the change to the manager.
 * The manager pushes and pulls values through pcReplaceField and pcProvideField, which address the
 * seven persistent fields by index in alphabetical order of their names. Setting the username also
 * stores its English-locale lowercase form, so the two columns stay paired.
 */
package com.telralix.insight.brain.model.security;

import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Locale;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Basic user information.
 */
@Entity
@Table(name = "user")
public class User
    implements HasStringId, PersistenceCapable
{
  /**
   * Username constant for the administrator account; nothing in this class compares against it.
   */
  public static final String ADMIN_USERNAME = "admin";

  /**
   * Realm identifier constant; not referenced elsewhere in this class.
   */
  public static final String INTERNAL_REALM_ID = "Internal";

  /**
   * Primary key. It is index 2 in the field tables below, and it is the value wrapped in the
   * StringId object id built by pcNewObjectIdInstance.
   */
  @Id
  @Column(name = "user_id")
  private String id;
  
  @Column(name = "username")
  private String username;

  /**
   * Derived from username. Its only writers here are setUsername, pcReplaceField, pcCopyField,
   * pcCopyKeyFieldsFromObjectId's siblings aside, and pcClearFields.
   */
  @Column(name = "username_lowercase")
  private String usernameLowercase;

  @Column(name = "password")
  private String password;

  @Column(name = "first_name")
  private String firstName;

  @Column(name = "last_name")
  private String lastName;

  @Column(name = "email")
  private String email;

  /**
   * No-argument constructor, needed by JPA and used for the registry prototype and by both
   * pcNewInstance overloads.
   */
  public User()
  {
    // empty
  }

  public User(final String username, final String password, final String firstName, final String lastName,
      final String email)
  {
    // Goes through setUsername so usernameLowercase is filled too. The other fields are assigned
    // directly, which matches what their setters do, since a freshly built User has no state
    // manager.
    setUsername(username);
    this.password = password;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
  }

  public String getId() {
    // Public accessors delegate to the pc accessors so that reads and writes on a managed instance
    // reach the state manager.
    return pcGetid(this);
  }
  
  public void setId(final String id) {
    pcSetid(this, id);
  }
  
  public String getUsername() {
    return pcGetusername(this);
  }

  public void setUsername(final String username) {
    // The lowercase copy is set before the original, and both go through the state manager when
    // one is attached. Example: "JSmith" stores username "JSmith" and usernameLowercase "jsmith";
    // null stores null in both.
    pcSetusernameLowercase(this, normalizeUsername(username));
    pcSetusername(this, username);
  }

  public String getUsernameLowercase() {
    return pcGetusernameLowercase(this);
  }

  @Deprecated
  private void setUsernameLowercase(final String usernameLowercase) {
  }

  public String getPassword() {
    return pcGetpassword(this);
  }

  public void setPassword(final String password) {
    pcSetpassword(this, password);
  }

  public String getFirstName() {
    return pcGetfirstName(this);
  }

  public void setFirstName(final String firstName) {
    pcSetfirstName(this, firstName);
  }

  public String getLastName() {
    return pcGetlastName(this);
  }

  public void setLastName(final String lastName) {
    pcSetlastName(this, lastName);
  }

  public String getEmail() {
    return pcGetemail(this);
  }

  public void setEmail(final String email) {
    pcSetemail(this, email);
  }

  public String calculateDisplayName() {
    // Joins first and last name with one space by string concatenation, so a null part appears as
    // the text "null"; for example "Ada" and null give "Ada null".
    return pcGetfirstName(this) + ' ' + pcGetlastName(this);
  }

  public static String normalizeUsername(final String username) {
    // Null yields null rather than throwing.
    if (username == null) {
      return null;
    }
    // Locale.ENGLISH fixes the case mapping regardless of the JVM default locale, so "I" always
    // maps to "i" rather than a locale-specific letter.
    return username.toLowerCase(Locale.ENGLISH);
  }

  // OpenJPA Enhancement Code

  public int pcGetEnhancementContractVersion() {
    // Constant reported to OpenJPA as the enhancement contract version this class implements.
    return 117245485;
  }
  
  /**
   * Clears all persistent fields.
   */
  protected void pcClearFields() {
    // Writes fields directly, bypassing any state manager. Here it is called only from
    // pcNewInstance, before the manager is assigned.
    id = null;
    usernameLowercase = null;
    username = null;
    password = null;
    firstName = null;
    lastName = null;
    email = null;
  }

  public PersistenceCapable pcNewInstance(final StateManager sm, final Object oid, final boolean clear) {
    // Builds a fresh User; the receiver's own field values are not used.
    final User result = new User();
    if (clear)
      result.pcClearFields();
    result.pcStateManager = sm;
    // Takes the key from oid, which must be a StringId, or the cast in pcCopyKeyFieldsFromObjectId
    // throws ClassCastException.
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable pcNewInstance(final StateManager sm, final boolean clear) {
    final User result = new User();
    if (clear)
      result.pcClearFields();
    result.pcStateManager = sm;
    return result;
  }

  /**
   * Returns the number of fields managed by this class.
   */
  protected static int pcGetManagedFieldCount() {
    // Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags, and the number of
    // cases in the switches below.
    return 7;
  }

  /**
   * replaceField implementation.
   */
  public void pcReplaceField(final int field) {
    // Field numbers are absolute. pcInheritedFieldCount is never assigned, so it stays 0 and the
    // offset equals the field number. A negative number or one above 6 throws
    // IllegalArgumentException. Example: field 5 replaces username with the value the state
    // manager returns.
    final int offset = field - pcInheritedFieldCount;
    if (offset < 0)
      throw new IllegalArgumentException();
    switch (offset) {
    case 0:
      // Case numbers follow the alphabetical order of pcFieldNames, not declaration order.
      // Reordering either one without the other would route values into the wrong field.
      email = (String) pcStateManager.replaceStringField(this, field);
      return;
    case 1:
      firstName = (String) pcStateManager.replaceStringField(this, field);
      return;
    case 2:
      id = (String) pcStateManager.replaceStringField(this, field);
      return;
    case 3:
      lastName = (String) pcStateManager.replaceStringField(this, field);
      return;
    case 4:
      password = (String) pcStateManager.replaceStringField(this, field);
      return;
    case 5:
      username = (String) pcStateManager.replaceStringField(this, field);
      return;
    case 6:
      usernameLowercase = (String) pcStateManager.replaceStringField(this, field);
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Shortcut for replacing multiple fields at one time.
   */
  public void pcReplaceFields(final int[] fields) {
    // Replaces fields in array order. An invalid number throws partway through, leaving the
    // earlier fields already replaced.
    for (int i = 0; i < fields.length; ++i) {
      pcReplaceField(fields[i]);
    }
  }

  /**
   * provideField implementation.
   */
  public void pcProvideField(final int field) {
    // Mirror of pcReplaceField: it hands the current value of the numbered field to the state
    // manager instead of receiving one, with the same index mapping and range checks.
    final int offset = field - pcInheritedFieldCount;
    if (offset < 0)
      throw new IllegalArgumentException();
    switch (offset) {
    case 0:
      pcStateManager.providedStringField(this, field, email);
      return;
    case 1:
      pcStateManager.providedStringField(this, field, firstName);
      return;
    case 2:
      pcStateManager.providedStringField(this, field, id);
      return;
    case 3:
      pcStateManager.providedStringField(this, field, lastName);
      return;
    case 4:
      pcStateManager.providedStringField(this, field, password);
      return;
    case 5:
      pcStateManager.providedStringField(this, field, username);
      return;
    case 6:
      pcStateManager.providedStringField(this, field, usernameLowercase);
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Shortcut for providing multiple fields at one time.
   */
  public void pcProvideFields(final int[] fields) {
    // Provides fields in array order, stopping at the first invalid number.
    for (int i = 0; i < fields.length; ++i) {
      pcProvideField(fields[i]);
    }
  }

  /**
   * Copies the specified field from the specified instance to this.
   */
  protected void pcCopyField(final User other, final int field) {
    // Reads the other instance's fields directly, without notifying either state manager; the
    // caller pcCopyFields checks that both share one.
    final int offset = field - pcInheritedFieldCount;
    if (offset < 0)
      throw new IllegalArgumentException();
    switch (offset) {
    case 0:
      email = other.email;
      return;
    case 1:
      firstName = other.firstName;
      return;
    case 2:
      id = other.id;
      return;
    case 3:
      lastName = other.lastName;
      return;
    case 4:
      password = other.password;
      return;
    case 5:
      username = other.username;
      return;
    case 6:
      usernameLowercase = other.usernameLowercase;
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Shortcut for copying multiple fields at one time.
   */
  public void pcCopyFields(final Object other, final int[] fields) {
    final User otherClass = (User) other;
    // Both instances must share the same state manager. The mismatch check runs first, so two
    // unmanaged instances pass it and then fail the null check with IllegalStateException.
    if (otherClass.pcStateManager != this.pcStateManager)
      throw new IllegalArgumentException();
    if (this.pcStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < fields.length; ++i) {
      pcCopyField(otherClass, fields[i]);
    }
  }

  public Object pcGetGenericContext() {
    // This and the status queries below return null or false for an unmanaged instance instead of
    // throwing.
    return (pcStateManager == null) ? null : pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId() {
    return (pcStateManager == null) ? null : pcStateManager.fetchObjectId();
  }

  public boolean pcIsDeleted() {
    return (pcStateManager == null) ? false : pcStateManager.isDeleted();
  }

  public boolean pcIsDirty() {
    if (pcStateManager == null) {
      return false;
    }
    final StateManager sm = pcStateManager;
    // Lets RedefinitionHelper run its dirty check against the manager before the manager's dirty
    // flag is read.
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
  }

  public boolean pcIsNew() {
    return (pcStateManager == null) ? false : pcStateManager.isNew();
  }

  public boolean pcIsPersistent() {
    return (pcStateManager == null) ? false : pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional() {
    return (pcStateManager == null) ? false : pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    return (pcStateManager == null) ? false : pcStateManager.serializing();
  }

  public void pcDirty(final String field) {
    // Marking a field dirty on an unmanaged instance is ignored.
    if (pcStateManager != null)
      pcStateManager.dirty(field);
  }

  public StateManager pcGetStateManager() {
    return pcStateManager;
  }

  public Object pcGetVersion() {
    return (pcStateManager == null) ? null : pcStateManager.getVersion();
  }

  public void pcReplaceStateManager(final StateManager sm)
      throws SecurityException
  {
    // An attached manager decides the replacement: the result of its replaceStateManager becomes
    // the new manager and may differ from sm. With no manager attached, sm is taken as is.
    if (pcStateManager != null)
      pcStateManager = pcStateManager.replaceStateManager(sm);
    else
      pcStateManager = sm;
  }

  public void pcCopyKeyFieldsToObjectId(final FieldSupplier fs, final Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(final Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fc, final Object oid) {
    final StringId o = (StringId) oid;
    // Passes the id to the consumer at absolute index 2 instead of writing the field.
    fc.storeStringField(2 + pcInheritedFieldCount, o.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(final Object oid) {
    final StringId o = (StringId) oid;
    // Writes the key field directly, as pcNewInstance needs before any manager is attached.
    id = o.getId();
  }

  public Object pcNewObjectIdInstance(final Object oid) {
    // Wraps a raw string id; a non-String argument throws ClassCastException.
    return new StringId(User.class, (String) oid);
  }

  public Object pcNewObjectIdInstance() {
    // Uses the current id, which may be null on a User that was never given one.
    return new StringId(User.class, id);
  }

  /**
   * Static list of field names corresponding to field indices.
   */
  private static String[] pcFieldNames = { "email", "firstName", "id", "lastName", "password", "username",
      "usernameLowercase" };

  /**
   * Static list of field types corresponding to field indices.
   */
  @SuppressWarnings("rawtypes")
  private static Class[] pcFieldTypes = { String.class, String.class, String.class, String.class, String.class,
      String.class, String.class };

  /**
   * Static list of field flags corresponding to field indices.
   */
  private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26, 26 };

  /**
   * Static PC superclass type.
   */
  @SuppressWarnings("rawtypes")
  private static Class pcPCSuperclass;

  /**
   * Static block to register this class with OpenJPA.
   */
  static {
    // Runs once at class load, after the metadata arrays above are initialized, since static
    // initializers run in textual order. Moving it above them would register null arrays.
    // pcPCSuperclass has no initializer and stays null, so no persistent superclass is registered.
    // The new User() is passed as the prototype instance.
    PCRegistry.register(User.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "User", new User());
  }

  /**
   * Number of persistent fields inherited from superclasses.
   */
  private static int pcInheritedFieldCount;

  private static final String pcGetemail(final User inst) {
    // An unmanaged instance reads the field directly. A managed one first reports the access by
    // absolute index, so the manager can load the value before it is returned.
    if (inst.pcStateManager == null)
      return inst.email;
    final int field = pcInheritedFieldCount + 0;
    inst.pcStateManager.accessingField(field);
    return inst.email;
  }

  private static final void pcSetemail(final User inst, final String field) {
    // An unmanaged instance gets a plain write. For a managed one the field is not written here:
    // the manager receives the index and the old and new values, and it performs the store.
    if (inst.pcStateManager == null) {
      inst.email = field;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 0, inst.email, field, 0);
  }

  private static final String pcGetfirstName(final User inst) {
    if (inst.pcStateManager == null)
      return inst.firstName;
    final int field = pcInheritedFieldCount + 1;
    inst.pcStateManager.accessingField(field);
    return inst.firstName;
  }

  private static final void pcSetfirstName(final User inst, final String field) {
    if (inst.pcStateManager == null) {
      inst.firstName = field;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.firstName, field, 0);
  }

  private static final String pcGetid(final User inst) {
    if (inst.pcStateManager == null)
      return inst.id;
    // Index 2 matches the id case in pcReplaceField and pcProvideField.
    final int field = pcInheritedFieldCount + 2;
    inst.pcStateManager.accessingField(field);
    return inst.id;
  }

  private static final void pcSetid(final User inst, final String field) {
    if (inst.pcStateManager == null) {
      inst.id = field;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2, inst.id, field, 0);
  }

  private static final String pcGetlastName(final User inst) {
    if (inst.pcStateManager == null)
      return inst.lastName;
    final int field = pcInheritedFieldCount + 3;
    inst.pcStateManager.accessingField(field);
    return inst.lastName;
  }

  private static final void pcSetlastName(final User inst, final String field) {
    if (inst.pcStateManager == null) {
      inst.lastName = field;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 3, inst.lastName, field, 0);
  }

  private static final String pcGetpassword(final User inst) {
    if (inst.pcStateManager == null)
      return inst.password;
    final int field = pcInheritedFieldCount + 4;
    inst.pcStateManager.accessingField(field);
    return inst.password;
  }

  private static final void pcSetpassword(final User inst, final String field) {
    if (inst.pcStateManager == null) {
      inst.password = field;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 4, inst.password, field, 0);
  }

  private static final String pcGetusername(final User inst) {
    if (inst.pcStateManager == null)
      return inst.username;
    // Index 5 is username; setUsername calls this setter right after the usernameLowercase one.
    final int field = pcInheritedFieldCount + 5;
    inst.pcStateManager.accessingField(field);
    return inst.username;
  }

  private static final void pcSetusername(final User inst, final String field) {
    if (inst.pcStateManager == null) {
      inst.username = field;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 5, inst.username, field, 0);
  }

  private static final String pcGetusernameLowercase(final User inst) {
    if (inst.pcStateManager == null)
      return inst.usernameLowercase;
    // Index 6 is the last managed field, matching pcGetManagedFieldCount of 7.
    final int field = pcInheritedFieldCount + 6;
    inst.pcStateManager.accessingField(field);
    return inst.usernameLowercase;
  }

  private static final void pcSetusernameLowercase(final User inst, final String field) {
    if (inst.pcStateManager == null) {
      inst.usernameLowercase = field;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 6, inst.usernameLowercase, field, 0);
  }

  /**
   * Transient, so Java serialization skips it. It holds whatever object OpenJPA stores through
   * pcSetDetachedState.
   */
  private transient Object pcDetachedState;

  /**
   * Null while the entity is unmanaged; every pc accessor and status method branches on it.
   */
  protected transient StateManager pcStateManager;

  public Boolean pcIsDetached() {
    // The result has three values. An attached manager answers definitively. Otherwise, a detached
    // state other than the DESERIALIZED marker means detached. Otherwise, since
    // pcisDetachedStateDefinitive returns false, the answer is null, meaning unknown.
    if (pcStateManager != null) {
      if (pcStateManager.isDetached()) {
        return Boolean.TRUE;
      } else {
        return Boolean.FALSE;
      }
    } else if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
      return Boolean.TRUE;
    } else if (!pcisDetachedStateDefinitive()) {
      return null;
    } else {
      return Boolean.FALSE;
    }
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  public Object pcGetDetachedState() {
    return pcDetachedState;
  }

  public void pcSetDetachedState(Object state) {
    pcDetachedState = state;
  }
}
