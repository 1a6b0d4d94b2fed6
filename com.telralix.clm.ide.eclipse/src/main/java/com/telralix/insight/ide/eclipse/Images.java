/*
 * Central icon table: paths relative to the plug-in's icons folder, plus descriptors and overlay
 * images built when the class is first loaded. Path lookups go through Activator's registry cache
 * with the icons/ prefix added. Overlays are made with DecorationOverlayIcon over a base image
 * already cached there. Because these static initializers call Activator helpers that dereference
 * its plugin field, the class must first be touched after the plug-in has started.
 */
package com.telralix.insight.ide.eclipse;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings({"nls"})
public class Images
{
    private static final String PATH = "icons/";

    public static final String IMG_CONFIG = "configure.gif";
    public static final String IMG_PASSED = "obj16/passed.png";
    public static final String IMG_ERROR = "obj16/error_st_obj.gif";
    public static final String IMG_JAR = "obj16/jar_obj.gif";
    public static final String IMG_EMPTY = "empty.gif";
    public static final String IMG_SEARCH = "obj16/search.gif";

    // Registered under IMG_JAR + "java_ovr.gif", that is "obj16/jar_obj.gifjava_ovr.gif", which is
    // exactly KEY_JAVA_JAR. IMG_JAVA_JAR then creates its own Image from this descriptor outside
    // the registry.
    public static final ImageDescriptor DESC_JAVA_JAR = createOverlay( IMG_JAR, "java_ovr.gif", IDecoration.TOP_RIGHT );
    public static final String KEY_JAVA_JAR = IMG_JAR + "java_ovr.gif";
    public static final Image IMG_JAVA_JAR = DESC_JAVA_JAR.createImage();
    
    public static final String IMG_VIEW = "sonatype_16x16.png";

    public static final String IMG_CONFIGURE_BUILD_PATH = "obj16/configure_build_path.gif"; 
    public static final ImageDescriptor DESC_CONFIG_ERR = createOverlay( IMG_CONFIG, "error_ovr.gif", IDecoration.TOP_RIGHT );
    public static final ImageDescriptor DESC_JAR = getImageDescriptor( IMG_JAR );

    public static final String IMG_FILTER = "obj16/filter_obj.gif";
    public static final ImageDescriptor DESC_FILTER = getImageDescriptor( IMG_FILTER );
    
    public static final String IMG_HELP = "help.gif";

    public static final String IMG_LOADING = "loading.gif";
    public static final String IMG_REFRESH = "refresh.gif";

    public static final String IMG_THREAT_NONE = "threat/threat-none.png";
    public static final String IMG_THREAT_LOW = "threat/threat-low.png";
    public static final String IMG_THREAT_MODERATE = "threat/threat-moderate.png";
    public static final String IMG_THREAT_SEVERE = "threat/threat-severe.png";
    public static final String IMG_THREAT_CRITICAL = "threat/threat-critical.png";
    public static final String IMG_THREAT_UNSPECIFIED = "threat/threat-unspecified.png";

    public static final String IMG_EXEMPLAR = "exemplar.png";
    public static final String IMG_LAGGARD = "laggard.png";
    public static final String IMG_LICENSE_ANALYSIS = "license-analysis.png";
    public static final String IMG_POLICY_VIOLATIONS = "policy-violations.png";
    public static final String IMG_SECURITY_ISSUES = "security-issues.png";

    private static final ImageDescriptor DESC_ERROR_OVR = getImageDescriptor( "ovr16/error_ovr.gif" );
    private static final ImageDescriptor DESC_SIMILAR_OVR = getImageDescriptor( "ovr16/similar_ovr.gif" );
    private static final ImageDescriptor DESC_UNKNOWN_OVR = getImageDescriptor( "ovr16/unknown_ovr.gif" );

    public static ImageDescriptor getImageDescriptor( String img )
    {
        return Activator.getImageDescriptor( PATH + img );
    }

    public static Image getImage( String img )
    {
        return Activator.getImage( PATH + img );
    }

    public static Image getImage( ImageDescriptor img )
    {
        return Activator.getImage( img );
    }

    // Loads the base through the path cache and takes the overlay from ovr16/. The result is
    // recorded under base + overlay without the icons/ prefix, which keeps it apart from the
    // icons/-prefixed path keys.
    private static ImageDescriptor createOverlay( String base, String overlay, int quadrant )
    {
        ImageDescriptor desc = new DecorationOverlayIcon( getImage( base ), getImageDescriptor( "ovr16/" + overlay ), quadrant );
        Activator.addImageDescriptor( base + overlay, desc );
        return desc;
    }

    private static ImageDescriptor newOverlay( ImageDescriptor base, ImageDescriptor overlay )
    {
        // Always bottom-left, unlike createOverlay, which takes the quadrant. The base descriptor
        // is realized through Activator's descriptor-keyed cache.
        return new DecorationOverlayIcon( getImage( base ), overlay, IDecoration.BOTTOM_LEFT );
    }

    // Builds a fresh overlay descriptor on each call and looks it up by its string form.
    // Activator.getImage already registers missing descriptors, so the fallback, which registers
    // under a baseKey-derived key and retries, only runs if that lookup still returns null.
    public static Image getImageWithNotFoundOverlay( ImageDescriptor base, String baseKey )
    {
        ImageDescriptor desc = newOverlay( base, DESC_UNKNOWN_OVR );
        Image img = Activator.getImage( desc );
        if( img == null )
        {
            Activator.addImageDescriptor( baseKey + "error_ovr.gif", desc );
            img = Activator.getImage( desc );
        }
        return img;
    }

    // Same lookup as getImageWithNotFoundOverlay, with the similar-match overlay.
    public static Image getImageWithPartialMatchOverlay( ImageDescriptor base, String baseKey )
    {
        ImageDescriptor desc = newOverlay( base, DESC_SIMILAR_OVR );
        Image img = Activator.getImage( desc );
        if( img == null )
        {
            Activator.addImageDescriptor( baseKey + "error_ovr.gif", desc );
            img = Activator.getImage( desc );
        }
        return img;
    }

    // Same lookup again, with the error overlay.
    public static Image getImageWithErrorOverlay( ImageDescriptor base, String baseKey )
    {
        ImageDescriptor desc = newOverlay( base, DESC_ERROR_OVR );
        Image img = Activator.getImage( desc );
        if( img == null )
        {
            Activator.addImageDescriptor( baseKey + "error_ovr.gif", desc );
            img = Activator.getImage( desc );
        }
        return img;
    }
}
