/*
 * Holds one row of the user_ide_policy_evaluation table, pairing a username with the time of its
 * last policy evaluation under a string id, and implements OpenJPA's PersistenceCapable contract
 * itself. Public getters and setters delegate to static pcGet and pcSet helpers, which touch the
 * fields directly while no StateManager is attached and otherwise report each read and write to
 * it. The state manager moves values in and out through pcReplaceField and pcProvideField,
 * addressing fields by index in the alphabetical order of pcFieldNames: id is 0,
 * lastEvaluationTime 1, username 2. Those indices must agree across the name, type and flag
 * arrays, every switch and pcGetManagedFieldCount.
 */
package com.telralix.insight.brain.model.ide;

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

@Entity
@Table(name = "user_ide_policy_evaluation")
public class UserIdePolicyEvaluation
    implements HasStringId, PersistenceCapable
{
  @Id
  @Column(name = "user_ide_policy_evaluation_id")
  private String id;

  @Column(name = "username")
  private String username;

  @Column(name = "last_evaluation_time")
  private Date lastEvaluationTime;

  /**
   * Must stay public and argument-free, because the static registration block and both
   * pcNewInstance overloads create instances through it.
   */
  public UserIdePolicyEvaluation() {
    // OpenJPA
  }

  /**
   * Leaves id null until setId or the state manager assigns it.
   */
  public UserIdePolicyEvaluation(final String username, final Date lastEvaluationTime) {
    this.username = username;
    this.lastEvaluationTime = lastEvaluationTime;
  }

  @Override
  public String getId() {
    // Routed through pcGetid so that an attached state manager gets accessingField for index 0
    // before the value is returned; the other getters follow the same pattern with their own
    // index.
    return pcGetid(this);
  }

  @Override
  public void setId(final String id) {
    // While a state manager is attached the helper hands it the old and new values and does not
    // write the field itself, so id changes only through the state manager.
    pcSetid(this, id);
  }

  public String getUsername() {
    return pcGetusername(this);
  }

  public void setUsername(final String username) {
    pcSetusername(this, username);
  }

  public Date getLastEvaluationTime() {
    return pcGetlastEvaluationTime(this);
  }

  public void setLastEvaluationTime(final Date lastEvaluationTime) {
    pcSetlastEvaluationTime(this, lastEvaluationTime);
  }

  @Override
  public String toString() {
    // Leaves out id, and reads through the pcGet helpers, so on a managed instance printing it
    // reports field access just as the getters do.
    return new StringBuilder()
        .append("UserIdePolicyEvaluation [")
        .append("username=").append(pcGetusername(this))
        .append(", lastEvaluationTime=").append(pcGetlastEvaluationTime(this))
        .append("]")
        .toString();
  }

  // ----------------------------------------------------------------------
  // OpenJPA enhancement members (PersistenceCapable support).
  // ----------------------------------------------------------------------

  private static int pcInheritedFieldCount = 0;
  /**
   * Parallel to pcFieldTypes and pcFieldFlags: position i in each array describes field index i as
   * used by the switches below, so reordering one array without the others breaks that mapping.
   */
  private static String[] pcFieldNames = {
      "id",
      "lastEvaluationTime",
      "username"};

  private static Class[] pcFieldTypes = {
      String.class,
      Date.class,
      String.class};

  private static byte[] pcFieldFlags = {
      26,
      26,
      26};

  /**
   * With no persistent superclass pcInheritedFieldCount is 0, so every absolute field index equals
   * the local case number.
   */
  private static Class pcPCSuperclass = null;

  static {
    // Runs once when the class loads and passes the field metadata plus a prototype built by the
    // no-argument constructor.
    PCRegistry.register(UserIdePolicyEvaluation.class, pcFieldNames, pcFieldTypes, pcFieldFlags,
        pcPCSuperclass, "UserIdePolicyEvaluation", new UserIdePolicyEvaluation());
  }

  /**
   * Declared transient, so Java serialization leaves it behind; a deserialized copy starts
   * unattached and takes the direct-field branches.
   */
  protected transient StateManager pcStateManager;

  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  protected void pcClearFields() {
    this.id = null;
    this.lastEvaluationTime = null;
    this.username = null;
  }

  /**
   * Binds the new instance to sm and then sets id from oid, which must be a StringId or the cast
   * in pcCopyKeyFieldsFromObjectId throws ClassCastException.
   */
  public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
    UserIdePolicyEvaluation result = new UserIdePolicyEvaluation();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
    UserIdePolicyEvaluation result = new UserIdePolicyEvaluation();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;
  }

  protected static int pcGetManagedFieldCount() {
    return 3;
  }

  public void pcReplaceField(int fieldIndex) {
    // Subtracting the inherited count turns an absolute index into a local case; for example
    // pcReplaceField(2) becomes case 2 and fetches a new username. Any index outside 0 to 2 throws
    // IllegalArgumentException.
    switch (fieldIndex-=pcInheritedFieldCount) {
      case 0:
        this.id = (String)this.pcStateManager.replaceStringField(this, fieldIndex); 
        break;
      case 1:
        this.lastEvaluationTime = (Date)this.pcStateManager.replaceObjectField(this, fieldIndex); 
        break;
      case 2:
        this.username = (String)this.pcStateManager.replaceStringField(this, fieldIndex); 
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Processes indices in array order; an invalid index throws partway through, leaving the earlier
   * fields already replaced.
   */
  public void pcReplaceFields(int[] fieldIndices) {
    for (int fieldIndex=0 ; fieldIndex<fieldIndices.length ; fieldIndex++) {
      pcReplaceField(fieldIndices[fieldIndex]);
    }
  }

  public void pcProvideField(int fieldIndex) {
    switch (fieldIndex-=pcInheritedFieldCount) {
      case 0:
        this.pcStateManager.providedStringField(this, fieldIndex, this.id); 
        break;
      case 1:
        this.pcStateManager.providedObjectField(this, fieldIndex, this.lastEvaluationTime); 
        break;
      case 2:
        this.pcStateManager.providedStringField(this, fieldIndex, this.username); 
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
   * Copies the raw field with no state manager notification; it is reached through pcCopyFields,
   * which checks the state managers first.
   */
  protected void pcCopyField(UserIdePolicyEvaluation fromObject, int fieldIndex) {
    switch (fieldIndex-=pcInheritedFieldCount) {
      case 0:
        this.id = fromObject.id;
        break;
      case 1:
        this.lastEvaluationTime = fromObject.lastEvaluationTime;
        break;
      case 2:
        this.username = fromObject.username;
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  public void pcCopyFields(Object fromObject, int[] fieldIndices) {
    UserIdePolicyEvaluation other = (UserIdePolicyEvaluation)fromObject;
    // The order of checks matters: different state managers throw IllegalArgumentException first,
    // so two unattached instances pass this test and then fail with IllegalStateException.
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
   * Like the other pcIs queries, answers false for an unattached instance instead of throwing.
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
    if (this.pcStateManager!=null) {
      // An existing state manager chooses its successor through replaceStateManager, so the
      // returned object, not necessarily sm, is stored; only an unattached instance takes sm
      // directly.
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
    // Index 0 is id's position in pcFieldNames.
    consumer.storeStringField(0 + pcInheritedFieldCount, idClone.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid) {
    StringId idClone = (StringId)oid;
    this.id = idClone.getId();
  }

  public Object pcNewObjectIdInstance(Object oid) {
    return new StringId(UserIdePolicyEvaluation.class, (String)oid);
  }

  public Object pcNewObjectIdInstance() {
    return new StringId(UserIdePolicyEvaluation.class, this.id);
  }

  private static final String pcGetid(UserIdePolicyEvaluation inst) {
    if (inst.pcStateManager == null) {
      return inst.id;
    }
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return inst.id;
  }

  private static final void pcSetid(UserIdePolicyEvaluation inst, String val) {
    if (inst.pcStateManager == null) {
      inst.id = val;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 0, inst.id, val, 0);
  }

  private static final Date pcGetlastEvaluationTime(UserIdePolicyEvaluation inst) {
    if (inst.pcStateManager == null) {
      return inst.lastEvaluationTime;
    }
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return inst.lastEvaluationTime;
  }

  private static final void pcSetlastEvaluationTime(UserIdePolicyEvaluation inst, Date val) {
    if (inst.pcStateManager == null) {
      inst.lastEvaluationTime = val;
      return;
    }
    inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.lastEvaluationTime, val, 0);
  }

  private static final String pcGetusername(UserIdePolicyEvaluation inst) {
    if (inst.pcStateManager == null) {
      return inst.username;
    }
    inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
    return inst.username;
  }

  private static final void pcSetusername(UserIdePolicyEvaluation inst, String val) {
    if (inst.pcStateManager == null) {
      inst.username = val;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2, inst.username, val, 0);
  }

  /**
   * With a state manager its answer decides; with none and a detached state of null or
   * DESERIALIZED the result is null, because pcisDetachedStateDefinitive returns false; any other
   * detached state gives TRUE.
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

  private transient Object pcDetachedState;

  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  public void pcSetDetachedState(Object state) {
    this.pcDetachedState = state;
  }
}
