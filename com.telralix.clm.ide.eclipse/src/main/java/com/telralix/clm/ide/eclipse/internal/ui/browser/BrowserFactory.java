package com.telralix.clm.ide.eclipse.internal.ui.browser;

import com.telralix.clm.ide.browser.api.Browser;

import org.eclipse.swt.widgets.Composite;

/**
 * Instantiates browser implementations.
 */
public class BrowserFactory
{

    /**
     * The returned browser instance is a <code>Composite</code> so it can be
     * used just like any other SWT component.
     * 
     * @param parent defines the {@link Composite Parent} of the browser
     * @param style the style of the <code>Composite</code> to construct
     * @return the instance of the browser to use
     */
    public static Browser getBrowser(Composite parent, int style) {
        // Setting this system property to "mock" in any letter case selects MockBrowser. Any other
        // value, or no value, gives the SWT browser.
        String browserProp = System.getProperty("com.telralix.browser");
        if ("mock".equalsIgnoreCase(browserProp)) {
            return new MockBrowser(parent, style);
        }

        return new SWTBrowser(parent, style);
    }
}
