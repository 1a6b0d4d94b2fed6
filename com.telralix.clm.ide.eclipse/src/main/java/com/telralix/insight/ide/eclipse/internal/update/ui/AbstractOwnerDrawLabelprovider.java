/*
 * Draws an image into a JFace table column for dependency elements, with subclasses choosing the
 * image through getImage. measure sizes the cell from that image and paint draws it at the same
 * offsets. The tooltip overrides switch to custom, non-native tooltips. init must be called with
 * the viewer and column so that the owner-draw listeners are hooked up before any measuring or
 * painting.
 */
package com.telralix.insight.ide.eclipse.internal.update.ui;

import com.telralix.insight.ide.eclipse.internal.ui.ArtifactTableViewer;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;

public abstract class AbstractOwnerDrawLabelprovider 
extends OwnerDrawLabelProvider 
{
  /**
   * May return null, in which case measure and paint leave the cell untouched.
   */
  protected abstract Image getImage(UIDependencyElement element);
  
  protected void measure(Event event, Object element) 
  {
    if (element instanceof UIDependencyElement) 
    {
      UIDependencyElement cel = (UIDependencyElement) element;
      Image img = getImage(cel);
      if (img != null) 
      {
        // Pads the image by 5 px across and 2 px down, matching the offsets used in paint; a 16x16
        // image gives a cell 21 wide and 18 high.
        event.height = img.getBounds().height + 2;
        event.width = img.getBounds().width + 5;
      }
    }
  }

  protected void paint(Event event, Object element) 
  {
    if (element instanceof UIDependencyElement) 
    {
      UIDependencyElement cel = (UIDependencyElement) element;
      Image img = getImage(cel);

      if (img != null) 
      {
        event.gc.drawImage(img, event.x + 5, event.y + 2);      
      }
    }
  }
  
  /**
   * Left empty so this provider adds nothing to the erase step of owner drawing.
   */
  protected void erase(Event event, Object element) 
  {
  }
  
  @Override
  public boolean useNativeToolTip(Object object) 
  {
    // False makes JFace use its own tooltip window, which is what lets a custom content area be
    // shown.
    return false;
  }
  
  @Override
  public int getToolTipTimeDisplayed(Object object) 
  {
    return 20000; // Show for 20 seconds
  }
  
  @Override
  public int getToolTipDisplayDelayTime(Object object) 
  {
    return 10;
  }
  
  @Override
  public int getToolTipStyle(Object object) 
  {
    return SWT.SHADOW_OUT;
  }
  
  public void init(final ArtifactTableViewer artifactTableViewer, TableViewerColumn column)
  {
    super.initialize(artifactTableViewer, column);    
  }
}
