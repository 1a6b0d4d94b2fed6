/*
 * An EntrypointStrategy whose name is the constant name of a Type value that must not be null.
 */
package com.telralix.clm.ci.bamboo.callflow;

import com.google.common.base.Preconditions;

public class NamedStrategy implements EntrypointStrategy {
    public final Type name;

    public NamedStrategy(Type name) {
        this.name = Preconditions.checkNotNull(name);
    }

    @Override
    public String getName() {
        return name.name();
    }
}
