/*
 * Manifest change for go.mod files that exposes the parsed element to rewrite.
 */
package com.telralix.nexus.iq.manifests.go.updater;

import com.telralix.nexus.iq.manifests.ManifestChange;

public interface GoModFileChange
    extends ManifestChange
{
  Object getModelElement();
}
