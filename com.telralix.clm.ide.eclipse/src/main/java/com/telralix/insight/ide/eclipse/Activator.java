/*
 * Plug-in lifecycle plus static helpers for the rest of the plug-in. start stores the running
 * instance in plugin and opens a proxy-service tracker. stop calls sendUserInteractionTelemetry
 * then closeClient on the client manager, clears plugin, closes the tracker and runs super.stop
 * even if that close throws. The image, proxy and version helpers dereference plugin, so they work
 * only between start and stop. Images are cached in the plug-in's image registry, preferences live
 * on the instance-scope node named by PLUGIN_ID, and URLs open in an internal or external
 * workbench browser.
 */
package com.telralix.insight.ide.eclipse;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

@SuppressWarnings({"nls"})
public class Activator
    extends AbstractUIPlugin
{
    // The plug-in ID
    public static final String PLUGIN_ID = "com.telralix.clm.ide.eclipse";

    // The shared instance
    public static Activator plugin;
    
    // getService on this tracker returns null when no proxy service is registered, so
    // getProxyService can return null.
    private ServiceTracker proxyServiceTracker;

    public static final String PREF_SASH_WEIGHT1 = "dependenciesView.sashWeight1";
    public static final String PREF_SASH_WEIGHT2 = "dependenciesView.sashWeight2";
    
	public void start( BundleContext context )
        throws Exception
    {
		super.start( context );
		plugin = this;

        proxyServiceTracker = new ServiceTracker( context, IProxyService.class.getName(), null );
        proxyServiceTracker.open();
	}

	public void stop( BundleContext context )
        throws Exception
    {
        // Runs while plugin is still set, so anything these calls reach through getDefault still
        // sees the instance.
        InsightClientManager insightClientManager = InsightClientManager.getInstance();
        insightClientManager.sendUserInteractionTelemetry();
		insightClientManager.closeClient();
		
		plugin = null;
		
        try
        {
            proxyServiceTracker.close();
            proxyServiceTracker = null;
        }
        finally
        {
            super.stop( context );
        }
	}

    /**
     * Returns the shared instance.
     */
    public static Activator getDefault()
    {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path.
     * 
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor( String path )
    {
        return imageDescriptorFromPlugin( PLUGIN_ID, path );
    }

    public static void addImageDescriptor( String path, ImageDescriptor desc )
    {
        plugin.getImageRegistry().put( path, desc );
    }

    public static Image getImage( String path )
    {
        // Synchronized so two threads missing the same path cannot both create and put an image
        // for it. For example, the first call for icons/refresh.gif creates and caches the Image,
        // and later calls return that same instance.
        synchronized( plugin.getImageRegistry() )
        {
            Image img = plugin.getImageRegistry().get( path );
            if( img != null )
                return img;
        
            img = getImageDescriptor( path ).createImage();
            plugin.getImageRegistry().put( path, img );
            return img;
        }
    }

    public static Image getImage( ImageDescriptor desc )
    {
        synchronized( plugin.getImageRegistry() )
        {
            // Keyed by desc.toString(). The descriptor itself is stored, and the registry creates
            // and owns the Image on the following get.
            Image img = plugin.getImageRegistry().get( desc.toString() );
            if( img != null )
                return img;
        
            plugin.getImageRegistry().put( desc.toString(), desc );
            return plugin.getImageRegistry().get( desc.toString() );
        }
    }

    /**
     * Open a url in the internal browser if available, otherwise in an external browser
     * 
     * @param url the url address
     */
    public final static void openUrl(String url)
    {
        openUrl(url, false);
    }
    public final static void openUrl(String url, boolean forceExternalBrowser)
    {
        try
        {
            final IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
            IWebBrowser browser;
            // Uses the external browser when the caller forces it or the workbench has no internal
            // one. Otherwise it opens an editor-style internal browser with status, navigation and
            // location bars, passing the URL as both name and tooltip with no browser id.
            if (forceExternalBrowser || !browserSupport.isInternalWebBrowserAvailable())
            {
                browser = browserSupport.getExternalBrowser();
            }
            else
            {
                int styleFlags = IWorkbenchBrowserSupport.AS_EDITOR | IWorkbenchBrowserSupport.STATUS | IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.LOCATION_BAR;
                browser = browserSupport.createBrowser(styleFlags, null, url, url);
            }
            
            browser.openURL(new URL(url));
        }
        catch (PartInitException ex)
        {
            // Open failures get the status manager's default handling, whereas a malformed URL is
            // both shown to the user and logged with the offending string in the message.
            StatusManager.getManager().handle(ex, PLUGIN_ID);
        }
        catch (MalformedURLException ex)
        {
            StatusManager.getManager().handle(new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.Activator_invalidURL, url), ex), StatusManager.SHOW | StatusManager.LOG);
        }
    }

    public static IProxyService getProxyService()
    {
        return (IProxyService) plugin.proxyServiceTracker.getService();
    }
    
    // Joins the entries with commas: {"a", "b"} is stored as "a,b" and an empty array as an empty
    // string. An entry that itself contains a comma reads back as two entries.
    public static void setDefaultRepositories(String[] defaultRepositories) {
    	StringBuilder pref = new StringBuilder();
    	for (String repo : defaultRepositories) {
    		if (pref.length() > 0) {
    			pref.append(',');
    		}
    		pref.append(repo);
    	}
    	
    	InstanceScope.INSTANCE.getNode(PLUGIN_ID).put(IDependencyConstants.PREF_DEFAULT_REPOS, pref.toString());
    }
    
    public static boolean getBooleanPreference(String key, boolean defaultValue) {
    	return InstanceScope.INSTANCE.getNode(PLUGIN_ID).getBoolean(key, defaultValue);
    }
    
    public static void setBooleanPreference(String key, boolean value) {
    	InstanceScope.INSTANCE.getNode(PLUGIN_ID).putBoolean(key, value);
    }
    
    // Reverses setDefaultRepositories by splitting on commas. An unset key gives an empty array,
    // while a stored empty string splits into a one-element array holding an empty string.
    public static String[] getDefaultRepositories() {
    	String repos = InstanceScope.INSTANCE.getNode(PLUGIN_ID).get(IDependencyConstants.PREF_DEFAULT_REPOS, null);
    	if (repos != null) {
    		return repos.split(",");
    	}
    	return new String[0];
    }
    
    public static String getStringPreference(String key, String defaultValue) {
    	return InstanceScope.INSTANCE.getNode(PLUGIN_ID).get(key, defaultValue);
    }
    
    public static void setStringPreference(String key, String value) {
    	// A null value removes the key, so later getStringPreference calls return the caller's
    	// default again.
    	if (value == null) {
    		InstanceScope.INSTANCE.getNode(PLUGIN_ID).remove(key);
    	} else {
    		InstanceScope.INSTANCE.getNode(PLUGIN_ID).put(key, value);  
    	}
    }
    
    public static String getVersion() {
		return plugin.getBundle().getVersion().toString();
	}

    // Instantiates the class attribute of only the first configuration element contributed to the
    // extension point, and returns null when there is none. The cast is unchecked, so a wrong T
    // surfaces as a ClassCastException where the caller assigns the result.
    public static <T> T getExtension(String point) throws CoreException {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] config = registry.getConfigurationElementsFor(point);
        if (config.length != 0) {
            return (T) config[0].createExecutableExtension("class");
        }

        return null;
    }
}
