package com.telralix.insight.ide.eclipse.internal.ui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Colours from "#rrggbb" codes, and whether a background colour is dark.
 */
public final class ColorUtils
{
    private ColorUtils()
    {
    }

    /**
     * A new colour on the display for a code such as "#54ED12"; the caller disposes it.
     */
    public static Color decode( final Display display, final String hexColorCode )
    {
        final int rgb = Integer.parseInt( hexColorCode.substring( hexColorCode.startsWith( "#" ) ? 1 : 0 ), 16 );
        return new Color( display, ( rgb >> 16 ) & 0xFF, ( rgb >> 8 ) & 0xFF, rgb & 0xFF );
    }

    /**
     * True when the colour's perceived brightness (ITU-R BT.601 weights) is below the middle.
     */
    public static boolean isDark( final Color color )
    {
        final double brightness = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
        return brightness < 128;
    }
}
