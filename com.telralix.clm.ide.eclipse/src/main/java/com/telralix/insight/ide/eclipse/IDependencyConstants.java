/*
 * Shared constants: classpath container and nature ids, preference keys and their stored values,
 * status codes, and a user-agent string built from the product identifier and the running bundle
 * version.
 */
package com.telralix.insight.ide.eclipse;

import com.telralix.insight.ide.eclipse.internal.helpers.UserAgent;

import org.eclipse.core.runtime.Platform;

public interface IDependencyConstants
{
	public final static String CONTAINER_PDE = "org.eclipse.pde.core.requiredPlugins"; //$NON-NLS-1$
	public final static String CONTAINER_IVY = "org.apache.ivyde.eclipse.cpcontainer.IVYDE_CONTAINER"; //$NON-NLS-1$
	public final static String NATURE_PDE = "org.eclipse.pde.PluginNature"; //$NON-NLS-1$
	
	public final static String PREF_DEFAULT_REPOS = "com.telralix.clm.ide.eclipse.eclipse.default.repo";
	
	public final static String PROP_SHOW_PROJECTS = "showProjects";
	
	public final static String PRODUCT_IDENTIFIER = "Sonatype_CLM_IDE_Eclipse";
	/**
	 * Computed when the interface is first initialized, so Platform.getBundle must already resolve
	 * the plug-in at that point. USER_AGENT reads this value next, which works because static
	 * fields initialize in declaration order.
	 */
	public final static String VERSION = Platform.getBundle(Activator.PLUGIN_ID).getVersion().toString();
	public final static String USER_AGENT = new UserAgent(PRODUCT_IDENTIFIER, VERSION).toString();
	
	// error codes
	public final static int STATUS_INVALID_APP_ID = 402;
	public final static int STATUS_CONNECT_FAILURE = 10;
	
	// sash form weights
    public static final String PROP_DIV_SASH_FORM_WEIGHT0 = "divSashFormWeight0";
    public static final String PROP_DIV_SASH_FORM_WEIGHT1 = "divSashFormWeight1";

    // User selections
    public static final String SHOW_ALL = "all";
    public static final String SHOW_CURRENT_PROJECT = "currentProject";
    public static final String SHOW_CURRENT_WORKSET = "currentWorkset";
    public static final String SHOW_WORKSET = "workset";
    public static final String SHOW_PROJECT = "project";
    
    public final static String PROP_PRJ_SELECTION = "selectedProject";
    public final static String PROP_WORKSET_SELECTION = "selectedWorkset";

}
