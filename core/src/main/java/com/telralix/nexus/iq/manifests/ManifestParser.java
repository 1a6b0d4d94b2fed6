/*
 * Turns manifest files at the given paths into models of type T, singly or in bulk.
 */
package com.telralix.nexus.iq.manifests;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

public interface ManifestParser<T> {
  T convertToModel(Path path);
  List<T> convertToModels(Collection<Path> paths);
}
