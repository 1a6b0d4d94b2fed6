/*
 * Builds a display name from ordered parts, each with an optional field label, and allows an
 * explicit name that overrides the joined text.
 */
package com.telralix.clm.dto.model.component;

import java.util.ArrayList;
import java.util.List;

public class ComponentDisplayName {
    public ComponentDisplayName() {
    }

    public ComponentDisplayName(List<ComponentDisplayNamePart> parts) {
        this.parts = parts;
    }

    public List<ComponentDisplayNamePart> parts;
    private String name;

    /**
     * Creates the parts list on first use, so an instance built without arguments works, and
     * returns this for chaining.
     */
    public ComponentDisplayName add(String field, String value) {
        if (this.parts == null) {
            this.parts = new ArrayList<>();
        }
        parts.add(new ComponentDisplayNamePart(field, value));
        return this;
    }

    public ComponentDisplayName add(String value) {
        return add(null, value);
    }

    public ComponentDisplayName setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        // An explicit name wins; otherwise the text is rebuilt from parts on each call.
        if (this.name == null) {
            return toString();
        } else {
            return name;
        }
    }

    @Override
    public String toString() {
        // Concatenates values with no separator, skipping null parts and null values, and never
        // includes field labels. Values org, :, lib give org:lib, and no parts gives an empty
        // string.
        StringBuilder joiner = new StringBuilder();
        if (parts != null) {
            for (ComponentDisplayNamePart part : parts) {
                if (part != null && part.value != null) {
                    joiner.append(part.value);
                }
            }
        }
        return joiner.toString();
    }
}
