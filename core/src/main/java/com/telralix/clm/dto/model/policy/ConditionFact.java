/*
 * Describes one matched policy condition: what type it is, its index, a human-readable summary and
 * reason, plus an optional trigger reference and trigger JSON. The constructors take an int index
 * and box it into the Integer field, so only the no-argument constructor or the setter can leave
 * the index null. No constructor sets the trigger JSON; it enters only through its setter.
 */
package com.telralix.clm.dto.model.policy;

public class ConditionFact {

    private String conditionTypeId;

    private Integer conditionIndex;

    private String summary;

    private String reason;

    private TriggerReference reference;

    private String triggerJson;

    public ConditionFact() {
    }

    public ConditionFact(String conditionTypeId, int conditionIndex, String summary, String reason) {
        // Delegates with a null reference, so conditions built this way carry no trigger
        // reference.
        this(conditionTypeId, conditionIndex, summary, reason, null);
    }

    public ConditionFact(String conditionTypeId, int conditionIndex, String summary, String reason, TriggerReference reference) {
        this.conditionTypeId = conditionTypeId;
        this.conditionIndex = conditionIndex;
        this.summary = summary;
        this.reason = reason;
        this.reference = reference;
    }

    public String getSummary() {
        return summary;
    }

    public String getReason() {
        return reason;
    }

    public String getConditionTypeId() {
        return conditionTypeId;
    }

    public void setConditionTypeId(String conditionTypeId) {
        this.conditionTypeId = conditionTypeId;
    }

    public Integer getConditionIndex() {
        return conditionIndex;
    }

    public void setConditionIndex(Integer conditionIndex) {
        this.conditionIndex = conditionIndex;
    }

    @Override
    public String toString() {
        // Null parts print as "null". For example, summary "Bad license", reason "GPL" and index 2
        // give "Bad license because: GPL, on condition 2".
        return summary + " because: " + reason + ", on condition " + conditionIndex;
    }

    public String getTriggerJson() {
        return triggerJson;
    }

    public void setTriggerJson(String triggerJson) {
        this.triggerJson = triggerJson;
    }

    public TriggerReference getReference() {
        return reference;
    }

    public void setReference(TriggerReference reference) {
        this.reference = reference;
    }
}
