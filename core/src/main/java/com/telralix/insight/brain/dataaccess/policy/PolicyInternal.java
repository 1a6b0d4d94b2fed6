/*
 * Maps a policy between its database row and the external Policy model, and takes part in
 * OpenJPA's PersistenceCapable contract so a StateManager can track and load its fields.
 * fromPolicy serialises the whole Policy to JSON in content and copies selected values into their
 * own columns. toPolicy parses that JSON back and then overwrites those values from the columns.
 * The pc* members route every field read and write through an attached StateManager by absolute
 * field index, or straight to the field when none is attached.
 */
package com.telralix.insight.brain.dataaccess.policy;

import com.telralix.insight.brain.model.Nameable;
import com.telralix.insight.brain.model.policy.Policy;
import com.telralix.insight.json.store.JsonUtils;
import com.telralix.insight.model.HasStringId;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Internal policy entity.  The {@link #content} property is used to store the JSON representation of policy, and then
 * used to convert to and from the externally facing {@link Policy} model.
 */


@Entity
@Table(name = "policy")
public class PolicyInternal
        extends Nameable
        implements HasStringId, PersistenceCapable {


    @Id
    @Column(name = "policy_id")
    private String id;

    @Column(name = "owner_id")
    private String ownerId;

    /**
     * New instances start at level 5, but pcClearFields resets this to 0, so an instance built
     * with clear=true begins at 0.
     */
    @Column(name = "threat_level")
    private int threatLevel = 5;

    @Column(name = "legacy_violation_allowed")
    private boolean legacyViolationAllowed;

    /**
     * Holds the JSON form of the entire Policy, so it repeats the values that also have their own
     * columns.
     */
    @Column(name = "content")
    private String content;

    @Column(name = "drools_code")
    private String droolsCode;

    @Override
    public String getId() {
        return pcGetid(this);
    }

    @Override
    public void setId(final String id) {
        pcSetid(this, id);
    }

    public String getOwnerId() {
        return pcGetownerId(this);
    }

    public void setOwnerId(final String ownerId) {
        pcSetownerId(this, ownerId);
    }

    public int getThreatLevel() {
        return pcGetthreatLevel(this);
    }

    public void setThreatLevel(final int threatLevel) {
        pcSetthreatLevel(this, threatLevel);
    }

    public boolean isLegacyViolationAllowed() {
        return pcGetlegacyViolationAllowed(this);
    }

    public void setLegacyViolationAllowed(final boolean legacyViolationAllowed) {
        pcSetlegacyViolationAllowed(this, legacyViolationAllowed);
    }

    public String getContent() {
        return pcGetcontent(this);
    }

    public void setContent(final String content) {
        pcSetcontent(this, content);
    }

    public String getDroolsCode() {
        return pcGetdroolsCode(this);
    }

    public void setDroolsCode(final String droolsCode) {
        pcSetdroolsCode(this, droolsCode);
    }

    /**
     * Returns null for a null policy. Each setter goes through the pc* accessors, so on a detached
     * new instance the values land directly in the fields.
     */
    public static PolicyInternal fromPolicy(Policy policy) {

        if (policy == null) {
            return null;
        }


        PolicyInternal result = new PolicyInternal();

        result.setId(policy.getId());
        result.setName(policy.getName());
        result.setOwnerId(policy.getOwnerId());
        result.setThreatLevel(policy.getThreatLevel());
        result.setLegacyViolationAllowed(policy.isLegacyViolationAllowed());
        // The full Policy is serialised, so the JSON also carries id, name, owner and the other
        // values set as columns above.
        result.setContent(toJson(policy));
        result.setDroolsCode(policy.getDroolsCode());

        return result;
    }

    Policy toPolicy() {

        // The name and owner id are passed only so a parse failure can say which policy's content
        // was bad.
        Policy result = PolicyInternal.fromJson(pcGetcontent(this), this.getName(), this.getOwnerId());

        // These column values replace whatever the parsed JSON held, so the columns win if the two
        // disagree.
        result.setId(this.getId());
        result.setName(this.getName());
        result.setOwnerId(this.getOwnerId());
        result.setThreatLevel(this.getThreatLevel());
        result.setLegacyViolationAllowed(this.isLegacyViolationAllowed());
        result.setDroolsCode(this.getDroolsCode());

        return result;
    }


    /**
     * Wraps the checked IOException in an UncheckedIOException whose message names the policy and
     * owner, so callers need no throws clause.
     */
    public static Policy fromJson(String policyJson, String policyName, String policyOwnerid) {


        try {
            return JsonUtils.parse(policyJson, Policy.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to parse policy content for policy '" +
                    policyName + "' for owner id " +
                    policyOwnerid + ": " + e.getMessage(), e);
        }
    }

    public static String toJson(Policy policy) {
        return JsonUtils.format(policy);

    }


    static Policy toPolicy(PolicyInternal policyInternal) {

        if (policyInternal == null) {
            return null;
        }

        return policyInternal.toPolicy();
    }

    /**
     * Maps each element through toPolicy, so null entries become null elements. A null list throws
     * NullPointerException in the loop.
     */
    static List<Policy> toPolicies(List<PolicyInternal> policyInternals) {

        List<Policy> result = new ArrayList<Policy>();

        for (PolicyInternal policyInternal : policyInternals) {
            result.add(toPolicy(policyInternal));
        }
        return result;
    }

public int pcGetEnhancementContractVersion() { return 196634845; }

 private static Class nameableClass;
 /**
  * Turns a missing class into NoClassDefFoundError, so a failed lookup during static
  * initialisation surfaces as a linkage error.
  */
 private static Class classForName(String className) {
     try {
  return Class.forName(className);
     } catch (ClassNotFoundException e) {
  throw new NoClassDefFoundError(e.getMessage());
     }
 }

/**
 * Clears inherited fields first, then resets every own field to its Java default, ignoring the
 * initialiser value of threatLevel.
 */
protected void pcClearFields() {
super.pcClearFields();
content = null;
droolsCode = null;
id = null;
legacyViolationAllowed = false;
ownerId = null;
threatLevel = 0;
}

/**
 * An optionally cleared instance gets the state manager and then takes its key from oid, which
 * must be a StringId.
 */
public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
PolicyInternal result = new PolicyInternal();
if (clear) result.pcClearFields();
 result.pcStateManager = sm;
result.pcCopyKeyFieldsFromObjectId(oid);
return result;
}

public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
PolicyInternal result = new PolicyInternal();
if (clear) result.pcClearFields();
 result.pcStateManager = sm;
return result;
}

/**
 * Read once at class initialisation. Every own field index is this count plus a local offset, so
 * the inherited fields occupy the low indices.
 */
private static int pcInheritedFieldCount = com.telralix.insight.brain.model.Nameable.pcGetManagedFieldCount();

/**
 * The 6 must match the own fields listed in pcFieldNames and handled by the switch cases below.
 */
protected static int pcGetManagedFieldCount() {
return 6 + com.telralix.insight.brain.model.Nameable.pcGetManagedFieldCount();
}

/**
 * Subtracts the inherited count to pick a local case. For example, with 2 inherited fields, index
 * 4 gives i=2 and the id field is replaced. A negative i is delegated to Nameable. Any value
 * beyond 5 throws.
 */
public void pcReplaceField(int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
        super.pcReplaceField(index);
        return;
    }

switch (i) {
case 0:
// The local case numbers follow the alphabetical order of pcFieldNames: content 0, droolsCode 1,
// id 2, legacyViolationAllowed 3, ownerId 4, threatLevel 5. Reordering one requires reordering all
// of them.
content = (String) pcStateManager.replaceStringField(this, index);
return;
case 1:
droolsCode = (String) pcStateManager.replaceStringField(this, index);
return;
case 2:
id = (String) pcStateManager.replaceStringField(this, index);
return;
case 3:
legacyViolationAllowed = pcStateManager.replaceBooleanField(this, index);
return;
case 4:
ownerId = (String) pcStateManager.replaceStringField(this, index);
return;
case 5:
threatLevel = (int) pcStateManager.replaceIntField(this, index);
return;
}
throw new IllegalArgumentException();
}

public void pcReplaceFields(int[] indices) {
for (int i = 0; i < indices.length; i++) {
 pcReplaceField(indices[i]);
}
}

/**
 * Mirror of pcReplaceField: hands the current value of the indexed field to the state manager
 * instead of taking one from it.
 */
public void pcProvideField(int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
        super.pcProvideField(index);
        return;
    }
switch (i) {
case 0:
pcStateManager.providedStringField(this, index, content);
return;
case 1:
pcStateManager.providedStringField(this, index, droolsCode);
return;
case 2:
pcStateManager.providedStringField(this, index, id);
return;
case 3:
pcStateManager.providedBooleanField(this, index, legacyViolationAllowed);
return;
case 4:
pcStateManager.providedStringField(this, index, ownerId);
return;
case 5:
pcStateManager.providedIntField(this, index, threatLevel);
return;
}
throw new IllegalArgumentException();
}

public void pcProvideFields(int[] indices) {
for (int i = 0; i < indices.length; i++) {
 pcProvideField(indices[i]);
}
}

/**
 * Copies one field by absolute index from another instance, using the same local mapping and
 * delegating inherited indices to Nameable.
 */
protected void pcCopyField(PolicyInternal fromObject, int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
        super.pcCopyField(fromObject, index);
        return;
    }
switch (i) {
case 0:
content = fromObject.content;
return;
case 1:
droolsCode = fromObject.droolsCode;
return;
case 2:
id = fromObject.id;
return;
case 3:
legacyViolationAllowed = fromObject.legacyViolationAllowed;
return;
case 4:
ownerId = fromObject.ownerId;
return;
case 5:
threatLevel = fromObject.threatLevel;
return;
}
throw new IllegalArgumentException();
}

/**
 * Both objects must share the same state manager, and it must be non-null. Otherwise an exception
 * is thrown before any field is copied.
 */
public void pcCopyFields(Object fromObject, int[] indices) {
PolicyInternal temp = (PolicyInternal)fromObject;
if (temp.pcStateManager != pcStateManager) throw new IllegalArgumentException();
if (pcStateManager == null) throw new IllegalStateException();
for (int i = 0; i < indices.length; i++) {
 pcCopyField(temp, indices[i]);
}
}

public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
throw new InternalException();
}

public void pcCopyKeyFieldsToObjectId(Object oid) {
throw new InternalException();
}

/**
 * Lets the superclass take its key values first, then stores the StringId value under the absolute
 * index of id, which is local offset 2.
 */
public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
   super.pcCopyKeyFieldsFromObjectId(fc, oid);
StringId o = (StringId) oid;
fc.storeStringField(2 + pcInheritedFieldCount, o.getId());
}

/**
 * Writes the key directly into the field, bypassing the state manager, because this runs while an
 * instance is being set up in pcNewInstance.
 */
public void pcCopyKeyFieldsFromObjectId(Object oid) {
    super.pcCopyKeyFieldsFromObjectId(oid);
StringId o = (StringId) oid;
id = o.getId();
}

/**
 * Builds a StringId bound to this class and caches the Class object in policyInternalClass on
 * first use.
 */
public Object pcNewObjectIdInstance(Object oid) {
return new StringId(policyInternalClass == null ? policyInternalClass = classForName("com.telralix.insight.brain.dataaccess.policy.PolicyInternal") : policyInternalClass, (String) oid);
}

/**
 * Uses the current id field without notifying the state manager.
 */
public Object pcNewObjectIdInstance() {
return new StringId(policyInternalClass == null ? policyInternalClass = classForName("com.telralix.insight.brain.dataaccess.policy.PolicyInternal") : policyInternalClass, (String) id);
}

     private static Class stringClass;
     private static Class policyInternalClass;
     /**
      * The names, types and flags arrays are parallel and must stay in the same order as the local
      * switch indices.
      */
     private static String[] pcFieldNames = {"content", "droolsCode", "id", "legacyViolationAllowed", "ownerId", "threatLevel"};
     private static Class[] pcFieldTypes = new Class[] {stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, boolean.class, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, int.class};
     private static byte[] pcFieldFlags = {26, 26, 26, 26, 26, 26};
     /**
      * These static fields appear before the static block, so they are initialised before the
      * block passes them to the registry.
      */
     private static Class pcPCSuperclass = nameableClass == null ? nameableClass = classForName("com.telralix.insight.brain.model.Nameable") : nameableClass;

     static {
          // Registers this class's field metadata with OpenJPA along with a prototype instance,
          // which is later used for pcNewInstance calls.
          PCRegistry.register(policyInternalClass == null ? policyInternalClass = classForName("com.telralix.insight.brain.dataaccess.policy.PolicyInternal") : policyInternalClass, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "PolicyInternal", new PolicyInternal());
     }

/**
 * Without a state manager the raw field is returned. Otherwise accessingField is called first so
 * the manager can load the field before it is read.
 */
private static final String pcGetcontent(PolicyInternal objectToGetFrom) {
if (objectToGetFrom.pcStateManager == null) {
return objectToGetFrom.content;
}
  int i = pcInheritedFieldCount + 0;
objectToGetFrom.pcStateManager.accessingField(i);
return objectToGetFrom.content;
}

/**
 * Without a state manager the field is assigned directly. With one, the field is not written here:
 * the old and new values go to settingStringField.
 */
private static final void pcSetcontent(PolicyInternal objectToSetFor, String valueToSet) {
   if (objectToSetFor.pcStateManager == null) {
objectToSetFor.content = valueToSet;
return;
}
objectToSetFor.pcStateManager.settingStringField(objectToSetFor, pcInheritedFieldCount + 0, objectToSetFor.content, valueToSet, 0);
}

private static final String pcGetdroolsCode(PolicyInternal objectToGetFrom) {
if (objectToGetFrom.pcStateManager == null) {
return objectToGetFrom.droolsCode;
}
  int i = pcInheritedFieldCount + 1;
objectToGetFrom.pcStateManager.accessingField(i);
return objectToGetFrom.droolsCode;
}

private static final void pcSetdroolsCode(PolicyInternal objectToSetFor, String valueToSet) {
   if (objectToSetFor.pcStateManager == null) {
objectToSetFor.droolsCode = valueToSet;
return;
}
objectToSetFor.pcStateManager.settingStringField(objectToSetFor, pcInheritedFieldCount + 1, objectToSetFor.droolsCode, valueToSet, 0);
}

/**
 * The id getter follows the same pattern at local offset 2. getId and setId reach it through these
 * helpers.
 */
private static final String pcGetid(PolicyInternal objectToGetFrom) {
if (objectToGetFrom.pcStateManager == null) {
return objectToGetFrom.id;
}
  int i = pcInheritedFieldCount + 2;
objectToGetFrom.pcStateManager.accessingField(i);
return objectToGetFrom.id;
}

private static final void pcSetid(PolicyInternal objectToSetFor, String valueToSet) {
   if (objectToSetFor.pcStateManager == null) {
objectToSetFor.id = valueToSet;
return;
}
objectToSetFor.pcStateManager.settingStringField(objectToSetFor, pcInheritedFieldCount + 2, objectToSetFor.id, valueToSet, 0);
}

private static final boolean pcGetlegacyViolationAllowed(PolicyInternal objectToGetFrom) {
if (objectToGetFrom.pcStateManager == null) {
return objectToGetFrom.legacyViolationAllowed;
}
  int i = pcInheritedFieldCount + 3;
objectToGetFrom.pcStateManager.accessingField(i);
return objectToGetFrom.legacyViolationAllowed;
}

private static final void pcSetlegacyViolationAllowed(PolicyInternal objectToSetFor, boolean valueToSet) {
   if (objectToSetFor.pcStateManager == null) {
objectToSetFor.legacyViolationAllowed = valueToSet;
return;
}
objectToSetFor.pcStateManager.settingBooleanField(objectToSetFor, pcInheritedFieldCount + 3, objectToSetFor.legacyViolationAllowed, valueToSet, 0);
}

private static final String pcGetownerId(PolicyInternal objectToGetFrom) {
if (objectToGetFrom.pcStateManager == null) {
return objectToGetFrom.ownerId;
}
  int i = pcInheritedFieldCount + 4;
objectToGetFrom.pcStateManager.accessingField(i);
return objectToGetFrom.ownerId;
}

private static final void pcSetownerId(PolicyInternal objectToSetFor, String valueToSet) {
   if (objectToSetFor.pcStateManager == null) {
objectToSetFor.ownerId = valueToSet;
return;
}
objectToSetFor.pcStateManager.settingStringField(objectToSetFor, pcInheritedFieldCount + 4, objectToSetFor.ownerId, valueToSet, 0);
}

/**
 * The same pattern for the int field at local offset 5, using the int-specific state manager
 * calls.
 */
private static final int pcGetthreatLevel(PolicyInternal objectToGetFrom) {
if (objectToGetFrom.pcStateManager == null) {
return objectToGetFrom.threatLevel;
}
  int i = pcInheritedFieldCount + 5;
objectToGetFrom.pcStateManager.accessingField(i);
return objectToGetFrom.threatLevel;
}

private static final void pcSetthreatLevel(PolicyInternal objectToSetFor, int valueToSet) {
   if (objectToSetFor.pcStateManager == null) {
objectToSetFor.threatLevel = valueToSet;
return;
}
objectToSetFor.pcStateManager.settingIntField(objectToSetFor, pcInheritedFieldCount + 5, objectToSetFor.threatLevel, valueToSet, 0);
}

}
