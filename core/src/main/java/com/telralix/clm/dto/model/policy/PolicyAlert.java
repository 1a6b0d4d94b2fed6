package com.telralix.clm.dto.model.policy;

import java.util.Collections;
import java.util.List;

/**
 * Pairs a policy fact with the actions tied to it. The two-argument constructor replaces a null
 * action list with an immutable empty one, but the no-argument constructor leaves the list null,
 * so getActions can return null.
 */
public class PolicyAlert {

    private PolicyFact trigger;

    private List<Action> actions;

    public PolicyAlert() {
    }

    public PolicyAlert(PolicyFact trigger, List<Action> actions) {
        this.trigger = trigger;
        this.actions = actions != null ? actions : Collections.emptyList();
    }

    public PolicyFact getTrigger() {
        return trigger;
    }

    public List<Action> getActions() {
        return actions;
    }
}
