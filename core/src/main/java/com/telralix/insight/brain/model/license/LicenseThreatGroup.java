/*
 * Stores a named group of licenses that has one owner id and an integer threat level, as a JPA
 * entity on license_threat_group that extends Nameable. It follows the same OpenJPA
 * PersistenceCapable pattern as its parent. Accessors go through static pcGet/pcSet helpers that
 * bypass the StateManager when none is attached, and the manager moves values by absolute field
 * index. Indices below pcInheritedFieldCount belong to Nameable and go to the super methods; this
 * class's three fields come after them.
 */
package com.telralix.insight.brain.model.license;

import com.telralix.insight.brain.model.Nameable;
import com.telralix.insight.model.HasStringId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Collection of licenses for the purpose of threat management
 */

@Entity
@Table(name = "license_threat_group")
public class LicenseThreatGroup
  extends Nameable
  implements HasStringId, PersistenceCapable
{
  @Id
  @Column(name = "license_threat_group_id")
  private String id;

  @Column(name = "owner_id")
  private String ownerId;

  @Column(name = "threat_level")
  private int threatLevel;

  /**
   * No-arg constructor, which JPA requires; the static block below also uses it to build the
   * instance passed to PCRegistry.
   */
  public LicenseThreatGroup() {
  }
  
  /**
   * Assigns ownerId and threatLevel straight to the fields, bypassing the pcSet helpers, while the
   * name goes through Nameable's setName.
   */
  public LicenseThreatGroup(final String ownerId, final String name, final int threatLevel) {
    this.ownerId = ownerId;
    setName(name);
    this.threatLevel = threatLevel;
  }

  public String getId() {
    return pcGetid(this);
  }

  public void setId(String id) {
    pcSetid(this, id);
  }

  public String getOwnerId() {
    return pcGetownerId(this);
  }

  public void setOwnerId(String ownerId) {
    pcSetownerId(this, ownerId);
  }

  public int getThreatLevel() {
    return pcGetthreatLevel(this);
  }

  public void setThreatLevel(int threatLevel) {
    pcSetthreatLevel(this, threatLevel);
  }

  /**
   * Read from Nameable during static initialization, before the registration block below runs. For
   * example, if Nameable managed 1 field, id would be index 1, ownerId 2 and threatLevel 3.
   */
  private static int pcInheritedFieldCount = Nameable.pcGetManagedFieldCount();

  private static String[] pcFieldNames = {
      "id", "ownerId","threatLevel"
  };

  private static Class[] pcFieldTypes =
      {String.class, String.class, int.class};

  private static byte[] pcFieldFlags = {26, 26, 26};

  private static Class pcPCSuperclass = Nameable.class;

  static {
    // Only this class's three local fields are listed; Nameable is named as the persistent
    // superclass.
    PCRegistry.register(LicenseThreatGroup.class,
        pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
        "LicenseThreatGroup"
        , new LicenseThreatGroup());
  }

  public int pcGetEnhancementContractVersion() {
    return 117245485;
  }

  /**
   * Parent fields are cleared first; threatLevel is a primitive, so it resets to 0 rather than
   * null.
   */
  protected void pcClearFields() {
    super.pcClearFields();
    this.id = null;
    this.ownerId = null;
    this.threatLevel = 0;
  }

  /**
   * Clears the fields before copying the key, so the id taken from obj, which must be a StringId,
   * is kept; the given manager is attached before that copy.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager,
      Object obj, boolean clear) {
    LicenseThreatGroup result =
        new LicenseThreatGroup();
    if(clear) {
      result.pcClearFields();
    }
    result.pcStateManager = stateManager;
    result.pcCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  public PersistenceCapable pcNewInstance(StateManager stateManager,
      boolean clear) {
    LicenseThreatGroup result =
        new LicenseThreatGroup();
    if(clear) {
      result.pcClearFields();
    }
    result.pcStateManager = stateManager;
    return result;
  }

  /**
   * Total count including inherited fields, so a subclass built the same way would start its own
   * indices after threatLevel.
   */
  protected static int pcGetManagedFieldCount() {
    return 3 + Nameable
        .pcGetManagedFieldCount();
  }

  /**
   * Inherited indices go to Nameable. Case 2 uses replaceIntField because threatLevel is an int.
   * Any index past local position 2 throws IllegalArgumentException.
   */
  public void pcReplaceField(int index) {
    if(index < pcInheritedFieldCount) {
      super.pcReplaceField(index);
      return;
    }
    switch(index - pcInheritedFieldCount) {
      case 0:
        this.id = ((String) this.pcStateManager
            .replaceStringField(this, index));
        return;
      case 1:
        this.ownerId = ((String) this.pcStateManager
            .replaceStringField(this, index));
        return;
      case 2:
        this.threatLevel = this.pcStateManager.replaceIntField(this, index);
        return;
    }
    throw new IllegalArgumentException(); 
  }

  public void pcReplaceFields(int[] indices) {
    for(int i = 0; i < indices.length; i++) {
      pcReplaceField(indices[i]);
    }
  }

  /**
   * Same routing as pcReplaceField, in the opposite direction: inherited indices go to Nameable,
   * and threatLevel goes through providedIntField.
   */
  public void pcProvideField(int index) {
    if(index < pcInheritedFieldCount) {
      super.pcProvideField(index);
      return;
    }
    switch(index - pcInheritedFieldCount) {
      case 0:
        this.pcStateManager.providedStringField(this, index, this.id);
        return;
      case 1:
        this.pcStateManager.providedStringField(this, index,
            this.ownerId);
        return;
      case 2:
        this.pcStateManager.providedIntField(this, index,
            this.threatLevel);
        return;
    }
    throw new IllegalArgumentException(); 
  }

  public void pcProvideFields(int[] indices) {
    for(int i = 0; i < indices.length; i++) {
      pcProvideField(indices[i]);
    }
  }

  protected void pcCopyField(LicenseThreatGroup obj, int index) {
    if(index < pcInheritedFieldCount) {
      super.pcCopyField(obj, index);
      return;
    }
    switch(index - pcInheritedFieldCount) {
      case 0:
        this.id = obj.id;
        return;
      case 1:
        this.ownerId = obj.ownerId;
        return;
      case 2:
        this.threatLevel = obj.threatLevel;
        return;
    }
    throw new IllegalArgumentException(); 
  }

  /**
   * Needs the same non-null manager on both instances; pcCopyField then sends inherited indices to
   * Nameable's copy logic.
   */
  public void pcCopyFields(Object obj, int[] indices) {
    LicenseThreatGroup other = (LicenseThreatGroup) obj;
    if(other.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException(); 
    }
    if(this.pcStateManager == null) {
      throw new IllegalStateException(); 
    }
    for(int i = 0; i < indices.length; i++) {
      pcCopyField(other, indices[i]);
    }
  }

  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object obj) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object obj) {
    throw new InternalException();
  }

  /**
   * Nameable's key handling runs first, then this class's id from the StringId is stored at
   * absolute index pcInheritedFieldCount.
   */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer supplier, Object obj) {
    super.pcCopyKeyFieldsFromObjectId(supplier, obj);
    StringId oid = (StringId) obj;
    supplier.storeStringField(0 + pcInheritedFieldCount, oid.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object obj) {
    super.pcCopyKeyFieldsFromObjectId(obj);
    StringId oid = (StringId) obj;
    this.id = oid.getId();
  }

  public Object pcNewObjectIdInstance(Object obj) {
    return new StringId(LicenseThreatGroup.class, (String) obj);
  }

  public Object pcNewObjectIdInstance() {
    return new StringId(LicenseThreatGroup.class, this.id);
  }

  /**
   * Getter helpers report the read through accessingField with the absolute index (local position
   * plus pcInheritedFieldCount) only when a manager is attached.
   */
  private final static String pcGetid(LicenseThreatGroup o) {
    if(o.pcStateManager == null) {
      return o.id;
    }
    o.pcStateManager.accessingField(0 + pcInheritedFieldCount);
    return o.id;
  }

  private final static void pcSetid(LicenseThreatGroup o, String v) {
    if(o.pcStateManager == null) {
      o.id = v;
      return;
    }
    o.pcStateManager.settingStringField(o, 0 + pcInheritedFieldCount,
        o.id, v, 0);
  }

  private final static String pcGetownerId(LicenseThreatGroup o) {
    if(o.pcStateManager == null) {
      return o.ownerId;
    }
    o.pcStateManager.accessingField(1 + pcInheritedFieldCount);
    return o.ownerId;
  }

  private final static void pcSetownerId(LicenseThreatGroup o,
      String v) {
    if(o.pcStateManager == null) {
      o.ownerId = v;
      return;
    }
    o.pcStateManager.settingStringField(o, 1 + pcInheritedFieldCount,
        o.ownerId, v, 0);
  }

  /**
   * The int helpers follow the same pattern as the String ones: unmanaged instances use
   * threatLevel directly, and managed writes go through settingIntField without assigning the
   * field here.
   */
  private final static int pcGetthreatLevel(LicenseThreatGroup o) {
    if(o.pcStateManager == null) {
      return o.threatLevel;
    }
    o.pcStateManager.accessingField(2 + pcInheritedFieldCount);
    return o.threatLevel;
  }

  private final static void pcSetthreatLevel(LicenseThreatGroup o,
      int v) {
    if(o.pcStateManager == null) {
      o.threatLevel = v;
      return;
    }
    o.pcStateManager.settingIntField(o, 2 + pcInheritedFieldCount,
        o.threatLevel, v, 0);
  }

}
