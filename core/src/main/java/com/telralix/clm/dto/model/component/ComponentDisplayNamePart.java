/*
 * One optionally labelled piece of a ComponentDisplayName; only value contributes to the joined
 * text, and NON_DEFAULT drops an unset label from JSON.
 */
package com.telralix.clm.dto.model.component;

import com.fasterxml.jackson.annotation.JsonInclude;

public class ComponentDisplayNamePart {
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public String field;

    public String value;

    public ComponentDisplayNamePart() {}

    public ComponentDisplayNamePart(String field, String value) {
        this.field = field;
        this.value = value;
    }
}
