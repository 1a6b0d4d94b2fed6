/*
 * Collects what was found for one component: its identifier, a hash, the constraint facts raised
 * against it and the pathnames where it was seen. Constraint facts and pathnames grow only through
 * the add methods and are exposed as unmodifiable views, so callers can't change them through the
 * getters. The hash also serves as the component id, but that alias is kept out of JSON.
 */
package com.telralix.clm.dto.model.policy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.telralix.clm.dto.model.component.ComponentDisplayName;
import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComponentFact {

    private ComponentIdentifier componentIdentifier;

    private String hash;

    /**
     * Stays null until the first addConstraintFact call creates the list; the getter hides this by
     * returning an empty list.
     */
    private List<ConstraintFact> constraintFacts;

    private List<String> pathnames = new ArrayList<>();

    private ComponentDisplayName displayName;

    public ComponentFact() {
    }

    public ComponentFact(ComponentIdentifier componentIdentifier, String hash) {
        this.componentIdentifier = componentIdentifier;
        this.hash = hash;
    }

    public ComponentIdentifier getComponentIdentifier() {
        return componentIdentifier;
    }

    public String getHash() {
        return hash;
    }

    public ComponentDisplayName getDisplayName() {
        return displayName;
    }

    public List<ConstraintFact> getConstraintFacts() {
        // The unmodifiable view is live, so facts added later appear in a list already handed out.
        // With no facts, the shared immutable EMPTY_LIST is returned as a raw type.
        return constraintFacts != null ? Collections.unmodifiableList(constraintFacts) : Collections.EMPTY_LIST;
    }

    public List<String> getPathnames() {
        return Collections.unmodifiableList(pathnames);
    }

    public void addConstraintFact(final ConstraintFact constraintFact) {
        if (constraintFacts == null) {
            constraintFacts = new ArrayList<ConstraintFact>();
        }
        constraintFacts.add(constraintFact);
    }

    public void addPathnames(final List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        for (String pathname : paths) {
            // Null and blank entries are skipped, but kept entries are stored untrimmed. For
            // example, [" a/b ", "", null, "  "] adds only " a/b ". Duplicates are kept.
            if (pathname != null && !pathname.trim().isEmpty()) {
                pathnames.add(pathname);
            }
        }
    }

    public void setDisplayName(ComponentDisplayName displayName) {
        this.displayName = displayName;
    }

    @JsonIgnore
    public String getComponentId() {
        return hash;
    }

    @Override
    public String toString() {
        // Starts with a newline, so each component begins on its own line when PolicyFact prints
        // its list. A null constraint list prints as "null".
        return "\n Component(displayName=" + displayName + ", hash="+ hash + ") " + constraintFacts;
    }
}
