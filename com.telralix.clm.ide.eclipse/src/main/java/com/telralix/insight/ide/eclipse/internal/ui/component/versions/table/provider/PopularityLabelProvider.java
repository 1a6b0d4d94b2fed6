/*
 * Owner-draws a table cell as a horizontal bar whose length in pixels equals a component version's
 * popularity value. The bar uses one fixed color, which the provider creates when it is
 * constructed and releases in dispose. Only paint draws; measure and erase do nothing.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.provider;

import com.telralix.insight.ide.eclipse.internal.ui.ColorUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsModel;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

@SuppressWarnings("UnusedParameters")
public class PopularityLabelProvider
    extends OwnerDrawLabelProvider
{
  /**
   * Created from the Display of the thread that constructs the provider, and released in dispose.
   */
  private Color popularityColor = ColorUtils.decode(Display.getCurrent(), "#54ED12");

  protected void measure(final Event event, final Object element) {
    // intentionally blank
  }

  protected void paint(final Event event, final Object element) {
    if (element instanceof ComponentVersionDetailsModel) {
      drawPopularityBar(event, (ComponentVersionDetailsModel) element);
    }
  }

  private void drawPopularityBar(Event event, ComponentVersionDetailsModel data) {
    GC gc = event.gc;
    gc.setBackground(popularityColor);
    // Values of zero or below become 1 so the bar stays visible: popularity 0 or -3 gives a
    // 1-pixel bar, and 37 gives 37 pixels.
    int width = data.getPopularity() <= 0?1:data.getPopularity();
    // The bar is inset 4 pixels from the cell's left and 6 from its top, and is 12 pixels tall.
    gc.fillRectangle(event.x+4, event.y+6, width, 12);
  }

  protected void erase(final Event event, final Object element) {
    // intentionally blank
  }

  public void dispose() {
    popularityColor.dispose();
  }
}
