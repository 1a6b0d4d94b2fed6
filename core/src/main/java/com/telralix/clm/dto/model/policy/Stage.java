/*
 * Names a lifecycle stage by a type id and an optional display name, with string constants for the
 * known ids. A static, unmodifiable set built once at class load answers isValidStageTypeId. The
 * set holds seven of the eight constants and leaves out ID_PROXY, so "proxy" is not reported as
 * valid. Equality and hashing use both the id and the name, while toString shows only the id.
 */
package com.telralix.clm.dto.model.policy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Stage {
    public static final String ID_DEVELOP = "develop";
    public static final String ID_SOURCE = "source";
    public static final String ID_BUILD = "build";
    public static final String ID_STAGE_RELEASE = "stage-release";
    public static final String ID_RELEASE = "release";
    public static final String ID_OPERATE = "operate";
    public static final String ID_PROXY = "proxy";
    public static final String ID_COMPLIANCE = "compliance";

    private String stageTypeId;

    private String stageName;

    /**
     * Wrapped as unmodifiable after it is filled, so no caller can add ids. Because the set is
     * backed by a HashSet, a null argument to contains returns false rather than throwing.
     */
    private static final Set<String> validStages;

    static {
        Set<String> stages = new HashSet<>();
        stages.add(ID_DEVELOP);
        stages.add(ID_SOURCE);
        stages.add(ID_BUILD);
        stages.add(ID_STAGE_RELEASE);
        stages.add(ID_RELEASE);
        stages.add(ID_OPERATE);
        stages.add(ID_COMPLIANCE);

        validStages = Collections.unmodifiableSet(stages);
    }

    public Stage() {

    }

    public Stage(String stageTypeId) {
        this.stageTypeId = stageTypeId;
    }

    public Stage(String stageTypeId, String stageName) {
        this.stageTypeId = stageTypeId;
        this.stageName = stageName;
    }

    public String getStageTypeId() {
        return stageTypeId;
    }

    public void setStageTypeId(String stageTypeId) {
        this.stageTypeId = stageTypeId;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public static boolean isValidStageTypeId(String stageTypeId) {
        // Matching is exact and case-sensitive: "build" is valid, but "Build" and " build" are
        // not.
        return Stage.validStages.contains(stageTypeId);
    }

    @Override
    public String toString() {
        // String.valueOf makes a null id print as "null" instead of throwing.
        return String.valueOf(stageTypeId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Stage stage = (Stage) o;
        // Two stages with the same id but different names are not equal; to compare stages by id
        // alone, compare getStageTypeId.
        return Objects.equals(this.stageTypeId, stage.stageTypeId) &&
                Objects.equals(this.stageName, stage.stageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stageTypeId, stageName);
    }
}
