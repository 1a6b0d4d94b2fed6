package com.telralix.insight.scan;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

/**
 * A report row about one component.
 */
public class RowWithComponentIdentifierDTO {

    public ComponentIdentifier componentIdentifier;

    /**
     * Leaves componentIdentifier null.
     */
    public RowWithComponentIdentifierDTO() {}

    public RowWithComponentIdentifierDTO(ComponentIdentifier componentIdentifier) {
        this.componentIdentifier = componentIdentifier;
    }
}
