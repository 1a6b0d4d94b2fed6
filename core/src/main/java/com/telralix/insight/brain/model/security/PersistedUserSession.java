/*
 * Stores a Shiro SimpleSession as a JPA entity row that holds the session id and a JSON string of
 * the whole session. setSession serializes the session through one shared Jackson mapper and
 * copies the session id into the id column. getSession parses the JSON back and rebuilds what
 * plain Jackson conversion leaves as raw values: the principal collection, the SAML current-action
 * enum and the Keycloak SamlSession with its XML calendar field. Every read and write of the two
 * columns goes through the pc accessors, which touch the fields directly while no OpenJPA
 * StateManager is attached and otherwise report each access or change to it.
 */
package com.telralix.insight.brain.model.security;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.SimpleSession;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.keycloak.adapters.saml.SamlPrincipal;
import org.keycloak.adapters.saml.SamlSession;
import org.keycloak.adapters.saml.SamlSessionStore;
import org.keycloak.dom.saml.v2.assertion.AssertionType;

/**
 * PersistedUserSession:  Provides an object to hold user session information for persistence in
 * the db.
 */
@Entity
@Table(name = "persisted_user_session", 
       uniqueConstraints = {},
       indexes = {})
public class PersistedUserSession
    implements HasStringId, PersistenceCapable
{
  // Built once and used for both serializing and parsing, so both directions share the same
  // feature settings and mix-ins.
  private static final ObjectMapper OBJECT_MAPPER = createObjectMapper();

  // Primary key, normally taken from the session's own id by setSession rather than set
  // separately.
  @Id
  @Column(name="persisted_user_session_id")
  private String id;

  // The complete serialized session, including its attributes.
  @Column(name="session_json")
  private String sessionJson;

  public String getId() {
    // Reads through pcGetid so that a managed instance reports the access to its StateManager.
    return this.pcGetid(this);
  }

  public void setId(String id) {
    // After storing the id, it parses the stored JSON, puts the same id on that session and
    // serializes it again, so the column and the id inside the JSON agree. This relies on
    // sessionJson already holding a parsable session.
    this.pcSetid(this, id);

    SimpleSession mySession = this.getSession();
    mySession.setId(this.pcGetid(this));
    this.setSession(mySession);
  }

  public PersistedUserSession(SimpleSession session)
  {
    // Both columns come from the session: the id from session.getId() and the JSON from its
    // serialized form.
    this.setSession(session);
  }

  /**
   * Returns the session data (in the session_json property) as a JSON string
   * @return the session_json property as a JSON string.
   */
  public String getSessionJson() {
    return pcGetsessionJson(this);
  }

  /**
   * Returns a <code>SimpleSession</code> containing the data in the session_json property
   */
  public SimpleSession getSession() {

    // Each call parses the JSON again, so changes to the returned session are not persisted until
    // they are passed back to setSession.
    return simpleSessionFromJson(pcGetsessionJson(this));
  }

  public static SimpleSession simpleSessionFromJson(String sessionJson) {
    try {
      // Parses once into a tree so the same tree can feed the bean conversion and the later
      // per-attribute lookups.
      JsonNode sessionNode = OBJECT_MAPPER.readTree(sessionJson);

      // The generic conversion leaves attribute values as plain JSON-derived maps, lists and
      // strings. The steps below overwrite the ones that need real types.
      SimpleSession simpleSession = OBJECT_MAPPER.convertValue(sessionNode, SimpleSession.class);

      // Handle principals in the session node
      final JsonNode principalsNode = sessionNode.findValue(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);

      // findValue searches the whole tree and returns the first field with this key. When it is
      // absent, the attribute keeps whatever the generic conversion produced.
      if (principalsNode != null)
        {
          // Read and parse the list of principals
          List<UserPrincipal> userPrincipalList =
              OBJECT_MAPPER.readValue(OBJECT_MAPPER.treeAsTokens(principalsNode),
                  OBJECT_MAPPER.getTypeFactory().constructType(new TypeReference<List<UserPrincipal>>() {}));

          // Add principals to a SimplePrincipalCollection
          SimplePrincipalCollection simplePrincipalCollection = new SimplePrincipalCollection();
          // Each principal is registered under its own realm id, so principals from different
          // realms stay grouped apart in the collection.
          userPrincipalList.forEach(userPrincipal -> simplePrincipalCollection.add(userPrincipal, userPrincipal.getRealmId()));

          // add it to the session
          simpleSession.setAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY, simplePrincipalCollection);
        }

      // Both fix-ups run after the generic conversion so that their typed values replace the raw
      // ones it stored.
      setSamlCurrentActionIfNeeded(simpleSession);
      setSamlSessionIfNeeded(sessionNode, simpleSession);

      return simpleSession;
    }
    catch (IllegalArgumentException e) {
      // Jackson's convertValue reports conversion failures as IllegalArgumentException, and so
      // does an unknown enum name passed to valueOf in setSamlCurrentActionIfNeeded. Callers
      // therefore see both cases as an UnknownSessionException.
      throw new UnknownSessionException(e.getMessage(), e);
    } catch (IOException e) {
      throw new UncheckedIOException(e.getMessage(), e);
    }
  }

  private static void setSamlCurrentActionIfNeeded(SimpleSession simpleSession)
  {
    // Deserialize the SAML_CURRENT_ACTION attribute
    final Object samlCurrentActionAttribute = simpleSession.getAttribute("SAML_CURRENT_ACTION");
    // Only a String value is converted. A null, or a value that is already an enum, is left as it
    // is. An unmatched name throws IllegalArgumentException.
    if (samlCurrentActionAttribute instanceof String) {
      simpleSession.setAttribute("SAML_CURRENT_ACTION", SamlSessionStore.CurrentAction.valueOf((String) samlCurrentActionAttribute));
    }
  }

  private static void setSamlSessionIfNeeded(JsonNode sessionNode, SimpleSession simpleSession) throws IOException
  {
    // The attribute key is the fully qualified SamlSession class name, and findValue searches the
    // tree for that key.
    final JsonNode samlSessionNode = sessionNode.findValue(SamlSession.class.getName());
    if (samlSessionNode != null) {
      simpleSession.setAttribute(SamlSession.class.getName(), OBJECT_MAPPER.readValue(OBJECT_MAPPER.treeAsTokens(samlSessionNode), SamlSession.class));
    }
  }

  /**
   * Sets the session_json property to the contents of <code>session</code>
   * @param session the session data to be persisted.
   */
  public void setSession(SimpleSession session) {
    // A null session id gives a null id column. Any other id is stored as its toString() form.
    this.pcSetid(this, session.getId() == null ? null :session.getId().toString());
    // The JSON is written after the id, so the id embedded in it matches the session object at
    // that moment.
    this.pcSetsessionJson(this, simpleSessionToJson(session));
  }

  public static String simpleSessionToJson(SimpleSession simpleSession) {
    try {
      return OBJECT_MAPPER.writeValueAsString(simpleSession);
    } catch (IOException e) {
      throw new UncheckedIOException(e.getMessage(), e);
    }
  }

  private static ObjectMapper createObjectMapper() {
    // With REQUIRE_SETTERS_FOR_GETTERS, getters that have no matching setter, field or constructor
    // parameter are not auto-detected. The mix-ins change how the Keycloak classes are mapped
    // without editing those classes.
    ObjectMapper objectMapper = JsonMapper.builder()
        .configure(MapperFeature.REQUIRE_SETTERS_FOR_GETTERS, true)
        .addMixIn(SamlSession.class, SamlSessionMixIn.class)
        .addMixIn(SamlPrincipal.class, SamlPrincipalMixIn.class)
        .build();

    return objectMapper;
  }

  /**
   * Help jackson construct a {@link SamlSession}
   */
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
  static abstract class SamlSessionMixIn {
    /**
     * Field visibility ANY lets Jackson bind this private field directly, and this deserializer
     * turns the stored millisecond number back into a calendar.
     */
    @JsonDeserialize(using = XMLGregorianCalendarDeserializer.class)
    private XMLGregorianCalendar sessionNotOnOrAfter;
  }

  /**
   *  Deserialize <code>XMLGregorianCalendar</code>.  The serialized <code>XMLGregorianCalendar</code>
   *  is represented by a JSON number containing the number of milliseconds since (1970-01-01T00:00:00Z).
   */
  static class XMLGregorianCalendarDeserializer extends JsonDeserializer<XMLGregorianCalendar> {
    @Override
    public XMLGregorianCalendar deserialize(JsonParser jsonParser,
                                            DeserializationContext deserializationContext)
        throws IOException
    {
      // Reads the whole value as a tree. Any non-number, such as a string, null or object, yields
      // null instead of an error.
      JsonNode node = jsonParser.getCodec().readTree(jsonParser);
      if (!node.isNumber()) {
        return null;
      }
      // Deserialize an XMLGregorianCalendar from an epoch in milliseconds (an epoch of 0 corresponds to 1970-01-01T00:00:00Z)
      long epochMillis = node.asLong();
      // For example, 86400000 becomes the instant 1970-01-02T00:00:00Z, and the next line pins it
      // to the UTC zone.
      Instant instant = Instant.ofEpochMilli(epochMillis);
      ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneOffset.UTC);
      GregorianCalendar gc = GregorianCalendar.from(zonedDateTime);

      try {
        // A new DatatypeFactory is obtained on every call.
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
      } catch (DatatypeConfigurationException e) {
        // Wraps the checked configuration exception, because deserialize may only throw
        // IOException.
        throw new RuntimeException(e.getMessage(), e);
      }
    }
  }

  /**
   * Help jackson to not serialize the <code>SamlPrincipal.assertion</code> field.
   */
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
  static abstract class SamlPrincipalMixIn {
    /**
     * Marking the getter ignored drops the assertion property from the JSON, so an AssertionType
     * is never written or read.
     */
    @JsonIgnore
    abstract AssertionType getAssertion();
  }

    public int pcGetEnhancementContractVersion() {
        // OpenJPA checks this fixed value against the contract version it expects. It carries no
        // data of its own.
        return 117245485;
    }

    // A public no-argument constructor is needed by pcNewInstance and by the prototype instance
    // registered in the static block.
    public PersistedUserSession() {
    }

    // Never assigned in this class, so it stays 0. Every field index below is offset by it.
    private static int pcInheritedFieldCount;

    private static String[] pcFieldNames;

    private static Class[] pcFieldTypes;

    private static byte[] pcFieldFlags;

    private static Class pcPCSuperclass;

    // Null means the instance is not managed, and each pc accessor then falls back to plain field
    // access.
    protected transient StateManager pcStateManager;

    // Checked by pcIsDetached when no StateManager is attached.
    private transient Object pcDetachedState;

    protected void pcClearFields() {
        id = null;
        sessionJson = null;
    }

    // The oid must be a StringId, because pcCopyKeyFieldsFromObjectId casts it and copies its
    // string into id.
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
            boolean clear) {
        PersistedUserSession result = new PersistedUserSession();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        PersistedUserSession result = new PersistedUserSession();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 2;
    }

    public void pcReplaceField(int index) {
        // Converts the absolute index into a local one. With pcInheritedFieldCount at 0, index 0
        // is id and index 1 is sessionJson. A negative index or one above 1 throws
        // IllegalArgumentException.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                // The StateManager supplies the value that is loaded into the field.
                this.id = (String) this.pcStateManager
                        .replaceStringField(this, index);
                return;
            case 1:
                this.sessionJson = (String) this.pcStateManager
                        .replaceStringField(this, index);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    public void pcProvideField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                // Hands the current field value to the StateManager, which is the reverse
                // direction of pcReplaceField.
                this.pcStateManager.providedStringField(this, index, this.id);
                return;
            case 1:
                this.pcStateManager.providedStringField(this, index,
                        this.sessionJson);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    // Copies raw field values from another instance, bypassing the pc accessors, with the same
    // index rules as pcReplaceField.
    protected void pcCopyField(PersistedUserSession param, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                this.id = param.id;
                return;
            case 1:
                this.sessionJson = param.sessionJson;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object param, int[] indices) {
        PersistedUserSession o = (PersistedUserSession) param;
        // Both instances must share one non-null StateManager. Otherwise it throws
        // IllegalArgumentException or IllegalStateException.
        if (o.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(o, indices[i]);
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
        StateManager localsm = this.pcStateManager;
        // Runs RedefinitionHelper.dirtyCheck on the StateManager before asking it whether the
        // instance is dirty.
        RedefinitionHelper.dirtyCheck(localsm);
        return localsm.isDirty();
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
            throws java.lang.SecurityException {
        // An existing manager decides what replaces it, and a null manager is simply overwritten.
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        } else {
            this.pcStateManager = sm;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        // Both variants that copy key fields into an object id throw InternalException
        // unconditionally. The key only travels from an oid into the field.
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        StringId o = (StringId) oid;
        // Field index 0 plus the inherited count is id, so the StringId's value is handed to the
        // consumer as that field.
        fc.storeStringField(0 + pcInheritedFieldCount, o.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        StringId o = (StringId) oid;
        id = o.getId();
    }

    public Object pcNewObjectIdInstance(Object oid) {
        // Wraps a raw string key in a StringId bound to this class. pcNewObjectIdInstance() does
        // the same with the current id.
        return new StringId(PersistedUserSession.class, (String) oid);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId(PersistedUserSession.class, this.id);
    }

    private static final String pcGetid(PersistedUserSession inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        int i = pcInheritedFieldCount + 0;
        // Notifies the StateManager before returning the field, so the access is tracked while the
        // instance is managed.
        inst.pcStateManager.accessingField(i);
        return inst.id;
    }

    private static final void pcSetid(PersistedUserSession inst, String val) {
        if (inst.pcStateManager == null) {
            inst.id = val;
            return;
        }
        // When managed, the field is not assigned here. The StateManager receives the old and new
        // values and stores the new one through pcReplaceField.
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 0,
                inst.id, val, 0);
    }

    private static final String pcGetsessionJson(PersistedUserSession inst) {
        if (inst.pcStateManager == null) {
            return inst.sessionJson;
        }
        int i = pcInheritedFieldCount + 1;
        inst.pcStateManager.accessingField(i);
        return inst.sessionJson;
    }

    private static final void pcSetsessionJson(PersistedUserSession inst,
            String val) {
        if (inst.pcStateManager == null) {
            inst.sessionJson = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
                pcInheritedFieldCount + 1, inst.sessionJson, val, 0);
    }

    static {
        // The order of this array fixes the indexes 0 and 1 used by every switch in this class.
        PersistedUserSession.pcFieldNames = new String[] { "id", "sessionJson" };
        PersistedUserSession.pcFieldTypes = new Class[] { String.class,
                String.class };
        PersistedUserSession.pcFieldFlags = new byte[] { 26, 26 };
        PersistedUserSession.pcPCSuperclass = null;
        // Registers the field metadata and a prototype instance with OpenJPA when the class loads.
        PCRegistry.register(PersistedUserSession.class,
                PersistedUserSession.pcFieldNames,
                PersistedUserSession.pcFieldTypes,
                PersistedUserSession.pcFieldFlags,
                PersistedUserSession.pcPCSuperclass, "PersistedUserSession",
                new PersistedUserSession());
    }

    // Returns TRUE or FALSE from the StateManager when one is attached. Otherwise it decides from
    // the stored detached state.
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        if (pcGetDetachedState() != null
                && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        // pcisDetachedStateDefinitive always returns false, so an unmanaged instance with no real
        // detached state yields null, meaning detachment is undetermined.
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        // Stored as given with no checks, and later read by pcIsDetached.
        pcDetachedState = state;
    }
}
