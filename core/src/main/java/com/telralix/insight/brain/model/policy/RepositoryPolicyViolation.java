/*
 * A JPA entity for one policy violation found at a pathname in a repository at a given time, made
 * persistent through OpenJPA's PersistenceCapable contract. Public accessors call static
 * pcGet/pcSet helpers. With no StateManager attached, these read or write the field directly. With
 * one attached, they report each read and write to it. The six own fields are numbered 0 to 5
 * after the superclass's managed fields, in the order of pcFieldNames, and the replace, provide
 * and copy methods all dispatch on that relative number. Waiving is one-way: both waive setters
 * refuse to clear a waiver once it is set.
 */
package com.telralix.insight.brain.model.policy;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.policy.ConstraintFact;
import com.telralix.insight.brain.model.policy.stages.StageTypes;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.util.Date;
import java.util.List;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity
@Table(name = "repository_policy_violation")
public class RepositoryPolicyViolation
    extends AbstractPolicyViolation
    implements PersistenceCapable
{
  /**
   * String primary key, managed field 1. OpenJPA's identity methods wrap it in a StringId bound to
   * this class.
   */
  @Id
  @Column(name = "repository_policy_violation_id")
  private String id;

  @Column(name = "repository_id")
  private String repositoryId;

  @Column(name = "pathname")
  private String pathname;

  @Column(name = "time")
  private Date time;

  @Column(name = "waived")
  private boolean isWaived;

  /**
   * The initializer sets true only on plain construction; pcClearFields resets it to false when an
   * instance is created with clearing requested.
   */
  @Deprecated
  @Column(name = "active")
  private boolean active = true;

  /**
   * The no-arg constructor is required by JPA, and pcNewInstance and the static PCRegistry
   * registration both use it.
   */
  public RepositoryPolicyViolation() {
  }

  /**
   * Leaves id null, isWaived false and active true; the shared policy data goes to
   * AbstractPolicyViolation.
   */
  public RepositoryPolicyViolation(final String repositoryId,
                                   final String pathname,
                                   final Date time,
                                   final String policyId,
                                   final String policyName,
                                   final int threatLevel,
                                   final PolicyThreatCategory threatCategory,
                                   final String hash,
                                   final ComponentIdentifier componentIdentifier,
                                   final List<ConstraintFact> constraintFacts)
  {
    super(policyId, policyName, threatLevel, threatCategory, hash, componentIdentifier, constraintFacts);
    this.repositoryId = repositoryId;
    this.pathname = pathname;
    this.time = time;
  }

  @Override
  public String getId() {
    // Reading through pcGetid lets an attached state manager load the field before it is returned.
    return pcGetid(this);
  }

  @Override
  public void setId(final String id) {
    pcSetid(this, id);
  }

  public String getRepositoryId() {
    return pcGetrepositoryId(this);
  }

  public void setRepositoryId(final String repositoryId) {
    pcSetrepositoryId(this, repositoryId);
  }

  public String getPathname() {
    return pcGetpathname(this);
  }

  public void setPathname(final String pathname) {
    pcSetpathname(this, pathname);
  }

  public Date getTime() {
    return pcGettime(this);
  }

  public void setTime(final Date time) {
    pcSettime(this, time);
  }

  @Override
  public boolean isWaived() {
    return pcGetisWaived(this);
  }

  public void setWaived(final boolean isWaived) {
    // Only a true-to-false change throws: waived then setWaived(false) fails, while
    // setWaived(true) on a waived violation, or false on an unwaived one, is accepted.
    if (pcGetisWaived(this) && !isWaived) {
      throw new IllegalStateException("Cannot un-waive a repository policy violation.");
    }
    pcSetisWaived(this, isWaived);
  }

  @Override
  public void setWaiveTime(final Date waiveTime) {
    // Only clearing an existing waive time throws; null to null, or one date to another date,
    // reaches the superclass setter.
    if (getWaiveTime() != null && waiveTime == null) {
      throw new IllegalStateException("Cannot un-waive a repository policy violation.");
    }
    super.setWaiveTime(waiveTime);
  }

  /**
   * Stage type of this policy violation; repository violations are always reported at the proxy stage.
   */
  @Override
  @Transient
  public String getStageTypeId() {
    return StageTypes.PROXY.getId();
  }

  /**
   * Open time of this policy violation, which is its {@link #getTime()}.
   */
  @Override
  @Transient
  public Date getOpenTime() {
    return getTime();
  }

  /**
   * Owner ID of this policy violation, which is the ID of its repository.
   */
  @Override
  @Transient
  public String getOwnerId() {
    return getRepositoryId();
  }

  //
  //
  // Generated below
  //
  //

  @Override
  public int  pcGetEnhancementContractVersion() { return 117245485; }    

  /**
   * Resets every own field to its Java default after the superclass fields, so active becomes
   * false here, unlike on plain construction.
   */
  @Override
  protected void pcClearFields() { super.pcClearFields();this.active = (false);this.id = (null);this.isWaived = (false);this.pathname = (null);this.repositoryId = (null);this.time = (null);}

  /**
   * Like the other overload, but also fills id from the given object id, which must be a StringId.
   */
  @Override
  public PersistenceCapable pcNewInstance(StateManager arg0, Object arg1, boolean arg2) {RepositoryPolicyViolation result = new RepositoryPolicyViolation();if(arg2){result.pcClearFields();}result.pcStateManager = arg0;result.pcCopyKeyFieldsFromObjectId(arg1);return result;}

  @Override
  public PersistenceCapable pcNewInstance(StateManager arg0, boolean arg1) {RepositoryPolicyViolation result = new RepositoryPolicyViolation();if(arg1){result.pcClearFields();}result.pcStateManager = arg0;return result;}

  /**
   * Own field numbers are offset by this count. If the superclass managed 10 fields, absolute
   * number 12 would give relative 2, which is isWaived.
   */
  private static int pcInheritedFieldCount = AbstractPolicyViolation.pcGetManagedFieldCount();
  /**
   * Six own fields, so subclasses would start numbering after 6 plus the inherited count.
   */
  protected static int pcGetManagedFieldCount() { return 6 + AbstractPolicyViolation.pcGetManagedFieldCount(); }
  @Override
  public void pcReplaceField(int arg0) {
    final int relativeFieldNumber = arg0 - pcInheritedFieldCount;
    // Negative relative numbers belong to superclass fields and are handled there.
    if (relativeFieldNumber < 0) { super.pcReplaceField(arg0);return; }
    switch(relativeFieldNumber){
      case 0: this.active = pcStateManager.replaceBooleanField(this, arg0);return;
      case 1: this.id = pcStateManager.replaceStringField(this, arg0);return;
      case 2: this.isWaived = pcStateManager.replaceBooleanField(this, arg0);return;
      case 3: this.pathname = pcStateManager.replaceStringField(this, arg0);return;
      case 4: this.repositoryId = pcStateManager.replaceStringField(this, arg0);return;
      case 5: this.time = (Date)pcStateManager.replaceObjectField(this, arg0);return;
      // A relative number above 5 is not a field of this class and throws.
      default: throw new IllegalArgumentException();}}

  @Override
  public void pcReplaceFields(int[] arg0) { for(int i = 0; i < arg0.length; i++){pcReplaceField(arg0[i]);} }

  @Override
  public void pcProvideField(int arg0) {
    final int relativeFieldNumber = arg0 - pcInheritedFieldCount;
    // Hands the current value of the requested field to the state manager, delegating inherited
    // numbers to the superclass.
    if (relativeFieldNumber < 0) { super.pcProvideField(arg0);return; }
    switch(relativeFieldNumber){
      case 0: pcStateManager.providedBooleanField(this, arg0, this.active);return;
      case 1: pcStateManager.providedStringField(this, arg0, this.id);return;
      case 2: pcStateManager.providedBooleanField(this, arg0, this.isWaived);return;
      case 3: pcStateManager.providedStringField(this, arg0, this.pathname);return;
      case 4: pcStateManager.providedStringField(this, arg0, this.repositoryId);return;
      case 5: pcStateManager.providedObjectField(this, arg0, this.time);return;
      default: throw new IllegalArgumentException();}}

  @Override
  public void pcProvideFields(int[] arg0) { for(int i = 0; i < arg0.length; i++){pcProvideField(arg0[i]);} }

  /**
   * Copies raw field values from another instance without notifying any state manager.
   */
  protected void pcCopyField(RepositoryPolicyViolation fromObject, int fieldNumber){
    final int relativeFieldNumber = fieldNumber - pcInheritedFieldCount;
    if (relativeFieldNumber < 0) { super.pcCopyField(fromObject, fieldNumber);return; }
    switch(relativeFieldNumber){
      case 0: this.active = fromObject.active;return;
      case 1: this.id = fromObject.id;return;
      case 2: this.isWaived = fromObject.isWaived;return;
      case 3: this.pathname = fromObject.pathname;return;
      case 4: this.repositoryId = fromObject.repositoryId;return;
      case 5: this.time = fromObject.time;return;
      default: throw new IllegalArgumentException();}}

  @Override
  public void pcCopyFields(Object fromObject, int[] arg1) {
    RepositoryPolicyViolation fromCast = (RepositoryPolicyViolation) fromObject;
    // Both instances must share one state manager, and it must be non-null, before any field is
    // copied.
    if (fromCast.pcStateManager != this.pcStateManager) { throw new IllegalArgumentException(); }
    final StateManager sm = this.pcStateManager;
    if (sm == null) { throw new IllegalStateException(); }
    for(int i = 0; i < arg1.length; i++){pcCopyField(fromCast, arg1[i]);} }


  /**
   * Building an object id from key fields is not supported for this class and always throws.
   */
  @Override
  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId)
    { throw new InternalException(); } 

  @Override
  public void pcCopyKeyFieldsToObjectId(Object objectId)
    { throw new InternalException(); } 


  @Override
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
    super.pcCopyKeyFieldsFromObjectId(consumer, objectId);
    // The object id must be a StringId, or the cast fails; its value is stored into field 1, which
    // is id.
    StringId oid = (StringId) objectId;
    consumer.storeStringField(1+ pcInheritedFieldCount, oid.getId()); }

  @Override
  public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    super.pcCopyKeyFieldsFromObjectId(objectId);
    StringId o = (StringId) objectId;
    // Sets id directly, bypassing the state manager, as pcNewInstance needs when building an
    // instance from an object id.
    this.id = (String) o.getId();}

  @Override
  public Object pcNewObjectIdInstance(Object o)
    { return new StringId(RepositoryPolicyViolation.class, (String)o); }

  @Override
  public Object pcNewObjectIdInstance(){ return new StringId(RepositoryPolicyViolation.class, this.id); }

  /**
   * The positions in these arrays match the relative field numbers used by every switch above, so
   * reordering one without the others breaks the mapping.
   */
  private static final String[] pcFieldNames = {"active","id","isWaived","pathname","repositoryId","time"};
  private static final Class[] pcFieldTypes = {Boolean.TYPE,java.lang.String.class,Boolean.TYPE,java.lang.String.class,java.lang.String.class,java.util.Date.class};
  private static final byte[] pcFieldFlags = {26,26,26,26,26,26};
  private static final Class pcPCSuperclass = AbstractPolicyViolation.class;

  static {
    // Registers this class's field metadata with OpenJPA when the class loads, using a prototype
    // built with the no-arg constructor.
    PCRegistry.register(RepositoryPolicyViolation.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RepositoryPolicyViolation", new RepositoryPolicyViolation());
  }

  private final static boolean pcGetactive(RepositoryPolicyViolation inst){
    // Each pcGet helper follows this pattern: with no state manager it returns the field at once,
    // and otherwise it reports access to the absolute field number first.
    if(inst.pcStateManager == null){ return inst.active; }
    int fieldIndex = 0 + pcInheritedFieldCount;
    inst.pcStateManager.accessingField(fieldIndex);
    return inst.active; }

  private final static void pcSetactive(RepositoryPolicyViolation inst, boolean arg){
    if(inst.pcStateManager == null){ inst.active = (arg); return; }
    // With a state manager attached, the field is not assigned here; the old and new values are
    // passed to the state manager instead.
    inst.pcStateManager.settingBooleanField(inst,0 + pcInheritedFieldCount, inst.active, arg,  0); }

  private final static String pcGetid(RepositoryPolicyViolation inst){
    if(inst.pcStateManager == null){ return inst.id; }
    int fieldIndex = 1 + pcInheritedFieldCount;
    inst.pcStateManager.accessingField(fieldIndex);
    return inst.id; }

  private final static void pcSetid(RepositoryPolicyViolation inst, String arg){
    if(inst.pcStateManager == null){ inst.id = arg; return; }
    // Same pattern as pcSetactive; id is absolute number 1 plus the inherited count.
    inst.pcStateManager.settingStringField(inst,1 + pcInheritedFieldCount, inst.id, arg,  0); }

  private final static boolean pcGetisWaived(RepositoryPolicyViolation inst){
    if(inst.pcStateManager == null){ return inst.isWaived; }
    int fieldIndex = 2 + pcInheritedFieldCount;
    inst.pcStateManager.accessingField(fieldIndex);
    return inst.isWaived; }

  private final static void pcSetisWaived(RepositoryPolicyViolation inst, boolean arg){
    if(inst.pcStateManager == null){ inst.isWaived = (arg); return; }
    // Used by setWaived only after its one-way check has passed.
    inst.pcStateManager.settingBooleanField(inst,2 + pcInheritedFieldCount, inst.isWaived, arg,  0); }

  private final static String pcGetpathname(RepositoryPolicyViolation inst){
    if(inst.pcStateManager == null){ return inst.pathname; }
    int fieldIndex = 3 + pcInheritedFieldCount;
    inst.pcStateManager.accessingField(fieldIndex);
    return inst.pathname; }

  private final static void pcSetpathname(RepositoryPolicyViolation inst, String arg){
    if(inst.pcStateManager == null){ inst.pathname = (arg); return; }
    // Same pattern for pathname, absolute number 3 plus the inherited count.
    inst.pcStateManager.settingStringField(inst,3 + pcInheritedFieldCount, inst.pathname, arg,  0); }

  private final static String pcGetrepositoryId(RepositoryPolicyViolation inst){
    if(inst.pcStateManager == null){ return inst.repositoryId; }
    int fieldIndex = 4 + pcInheritedFieldCount;
    inst.pcStateManager.accessingField(fieldIndex);
    return inst.repositoryId; }

  private final static void pcSetrepositoryId(RepositoryPolicyViolation inst, String arg){
    if(inst.pcStateManager == null){ inst.repositoryId = (arg); return; }
    // Same pattern for repositoryId, which getOwnerId also reads.
    inst.pcStateManager.settingStringField(inst,4 + pcInheritedFieldCount, inst.repositoryId, arg,  0); }

  private final static Date pcGettime(RepositoryPolicyViolation inst){
    if(inst.pcStateManager == null){ return inst.time; }
    int fieldIndex = 5 + pcInheritedFieldCount;
    inst.pcStateManager.accessingField(fieldIndex);
    return inst.time; }

  private final static void pcSettime(RepositoryPolicyViolation inst, Date arg){
    if(inst.pcStateManager == null){ inst.time = (arg); return; }
    // Same pattern for time, passed as an object field since Date is not a primitive or String.
    inst.pcStateManager.settingObjectField(inst,5 + pcInheritedFieldCount, inst.time, arg,  0); }

}
