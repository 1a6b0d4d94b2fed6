/*
 * Pairs a caption label with a value label so the two are shown and hidden together. The value
 * setters change only the value label. Hiding marks both labels' GridData as excluded, so the grid
 * layout closes the gap as well as hiding the labels. Both labels must carry GridData for the cast
 * in show and hide to succeed.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details;

import com.telralix.insight.ide.eclipse.internal.Messages;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Helper class for upper box components.
 */
public class LabelRow
{
  private CLabel label;

  private CLabel value;

  public LabelRow(final CLabel label, final CLabel value) {

    // Both labels are required, and a null for either raises IllegalArgumentException with a
    // localized message.
    if (label == null || value == null) {
      throw new IllegalArgumentException(Messages.LabelRow_validationError);
    }
    this.label = label;
    this.value = value;
  }

  public void setValue(final String value) {
    this.value.setText(value);
  }

  public void setImage(final Image image) {
    this.value.setImage(image);
  }

  public void setForeground(final Color color) {
    this.value.setForeground(color);
  }

  public CLabel getValue() {
    return value;
  }

  public void hide() {
    this.hideControl(this.label);
    this.hideControl(this.value);
  }

  public void show() {
    this.showControl(this.label);
    this.showControl(this.value);
  }

  /**
   * isVisible is also false while an ancestor is hidden. In that case this still clears exclude
   * and sets the control's own visible flag.
   */
  private void showControl(final Control control) {
    if (control.isVisible()) {
      return;
    }
    GridData layout_data = (GridData) control.getLayoutData();
    layout_data.exclude = false;
    control.setVisible(true);
  }

  /**
   * getVisible reads only the control's own flag, so a control that is already hidden is left
   * unchanged.
   */
  private void hideControl(final Control control) {
    if (!control.getVisible()) {
      return;
    }
    GridData layout_data = (GridData) control.getLayoutData();
    layout_data.exclude = true;
    control.setVisible(false);
  }
}
