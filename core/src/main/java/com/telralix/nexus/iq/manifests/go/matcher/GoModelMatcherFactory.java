/*
 * Builds predicates that pick out parsed Go dependencies whose coordinates equal a given
 * component.
 */
package com.telralix.nexus.iq.manifests.go.matcher;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.manifests.go.model.GoDependency;

import java.util.function.Predicate;

public class GoModelMatcherFactory
{

  private GoModelMatcherFactory() {
  }

  public static Predicate<GoDependency> exactMatch(final ComponentIdentifier componentIdentifier){
    // Both module path and version must match exactly; a coordinate that comes back as null never
    // matches.
    return (d) ->
        d.getModulePath().getPath().equals(componentIdentifier.get("name")) &&
            d.getVersion().getValue().equals(componentIdentifier.get("version"));
  }
}
