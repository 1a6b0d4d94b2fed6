/*
 * Supplies a table column's label for component version rows from their breaking-changes value:
 * the enum constant name in lower case as styled text, and that value's own icon as the image. Any
 * other element gets empty styled text and the inherited default image.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.provider;

import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsModel;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class BreakingChangesLabelProvider
    extends ColumnLabelProvider
    implements DelegatingStyledCellLabelProvider.IStyledLabelProvider
{
  public StyledString getStyledText(final Object element) {
    StyledString ss = new StyledString();
    if (element instanceof ComponentVersionDetailsModel) {
      ComponentVersionDetailsModel data = (ComponentVersionDetailsModel) element;
      // Only the constant name is shown, so the cell text follows the enum's declared names rather
      // than any separate display string.
      ss.append(data.getBreakingChanges().name().toLowerCase());
    }
    return ss;
  }

  @Override
  public Image getImage(Object element) {
    if (element instanceof ComponentVersionDetailsModel) {
      return ((ComponentVersionDetailsModel)element).getBreakingChanges().getIcon();
    }
    return super.getImage(element);
  }
}
