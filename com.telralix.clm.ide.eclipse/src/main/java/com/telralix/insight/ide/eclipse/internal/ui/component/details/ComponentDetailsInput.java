/*
 * Carries a component details model and its controller into the details editor. Identity rests on
 * the model alone: equals and hashCode delegate to it, so two inputs with equal models count as
 * the same editor whatever their controllers are. The editor title and tooltip are built as
 * artifactId:version from the model's component identifier. The input reports that it does not
 * exist and returns no persistable element.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details;

import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for Component Details Editor Part.
 */
@SuppressWarnings("rawtypes")
public class ComponentDetailsInput
    implements IEditorInput
{
  private final ComponentDetailsModel details;
  
  private final ComponentInformationController controller;

  public ComponentDetailsInput(final ComponentDetailsModel details,
                               final ComponentInformationController controller)
  {
    this.details = details;
    this.controller = controller;
  }

  public ComponentDetailsModel getDetails() {
    return details;
  }
    
  public ComponentInformationController getController() {
	return controller;
  }

  @Override
  public Object getAdapter(Class adapter) {
    return null;
  }

  @Override
  public boolean exists() {
    return false;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return Images.getImageDescriptor("sonatype_16x16.png");
  }

  @Override
  public String getName() {
    // For example, artifactId commons-io with version 2.6 gives commons-io:2.6. If either lookup
    // returns null, %s prints the word null in its place.
    String artifact = details.getComponentIdentifier().get("artifactId");
    String version = details.getComponentIdentifier().get("version");
    return String.format("%s:%s", artifact, version);
  }

  @Override
  public IPersistableElement getPersistable() {
    return null;
  }

  @Override
  public String getToolTipText() {
    return getName();
  }

  /**
   * Matches equals by using only details, so the controller never affects editor lookup.
   */
  @Override
  public int hashCode() {
    return details.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // instanceof is false for null, so comparing with null returns false.
    if (!(obj instanceof ComponentDetailsInput)) {
      return false;
    }
    return details.equals(((ComponentDetailsInput) obj).details);
  }
}
