/*
 * Labels the version column of a component version table. The styled label is the version string
 * with an in-use or recommended suffix, the image is a fixed jar icon, and the tooltip lists
 * remediation texts or an in-use note. For model rows getText returns an empty string, so the
 * visible label comes from getStyledText; other elements fall back to the inherited behavior.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.provider;

import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.RemediationTypeModel;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("UnusedParameters")
public class VersionLabelProvider
    extends ColumnLabelProvider
    implements DelegatingStyledCellLabelProvider.IStyledLabelProvider
{
  @Override
  public String getText(final Object element) {
    if (element instanceof ComponentVersionDetailsModel) {
      return "";
    }
    return super.getText(element);
  }

  @Override
  public Image getImage(Object element) {
    if (element instanceof ComponentVersionDetailsModel) {
      return Images.getImage("obj16/jar_obj.gif");
    }
    return super.getImage(element);
  }

  @Override
  public String getToolTipText(Object element) {
    if (element instanceof ComponentVersionDetailsModel) {
      ComponentVersionDetailsModel data = (ComponentVersionDetailsModel)element;
      // Four cases: in use with remediation types gives their texts worded for in-use; in use
      // alone gives a fixed note; remediation types alone gives their texts worded for not-in-use;
      // neither gives null, so no tooltip is shown.
      if (data.isInUse() && data.getRemediationTypes() != null) {
        return getRemediationTypesText(data.getRemediationTypes(), true);
      }
      else if (data.isInUse()) {
        return "currently in use";
      }
      else if (data.getRemediationTypes() != null) {
        return getRemediationTypesText(data.getRemediationTypes(), false);
      }
      return null;
    }
    return super.getToolTipText(element);
  }

  /**
   * Joins each type's text, one per line; the trim drops the final newline, and an empty list
   * yields an empty string.
   */
  private String getRemediationTypesText(final List<RemediationTypeModel> types, boolean inUse) {
    StringBuilder remediationText = new StringBuilder();
    for (RemediationTypeModel remediationType : types) {
      remediationText.append(remediationType.getText(inUse));
      remediationText.append("\n");
    }
    return remediationText.toString().trim();
  }

  public StyledString getStyledText(final Object element) {
    StyledString ss = new StyledString();
    if (element instanceof ComponentVersionDetailsModel ) {
      ComponentVersionDetailsModel data = (ComponentVersionDetailsModel)element;
      ss.append(data.getVersion());
      // In-use takes precedence, so a row that is in use and also has remediation types is marked
      // only as in-use. A non-null but empty remediation list still counts as recommended.
      if (data.isInUse()) {
        ss.append(" - in-use", StyledString.DECORATIONS_STYLER);
      }
      else if (data.getRemediationTypes() != null) {
        ss.append(" - recommended", StyledString.DECORATIONS_STYLER);
      }
    }
    return ss;
  }
}
