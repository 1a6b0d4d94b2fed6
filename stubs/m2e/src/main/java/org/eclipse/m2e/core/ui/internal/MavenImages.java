/*
 * Stand-in for m2e (not served): the m2e images the plug-in shows (blank placeholders).
 */
package org.eclipse.m2e.core.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;

public final class MavenImages {

  public static final ImageDescriptor POM = ImageDescriptor.createFromURL(
      MavenImages.class.getResource("/icons/pom_obj.gif"));

  private MavenImages() {
  }
}
