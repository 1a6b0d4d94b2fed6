/*
 * Browser that does nothing: evaluations return null, navigation and HTML calls are ignored, and
 * no notify* method is called, so listeners get no events and isLoaded and isFailed stay false.
 */
package com.telralix.clm.ide.eclipse.internal.ui.browser;

import com.telralix.clm.ide.browser.api.Browser;

import org.eclipse.swt.widgets.Composite;

public class MockBrowser
    extends Browser
{

    public MockBrowser(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected Object doEvaluate(String code) {
        return null;
    }

    @Override
    protected void doSetUrl(String url) {
        // empty
    }

    @Override
    protected void doSetHtml(String html) {
        // empty
    }

    @Override
    protected String doGetHtml() {
        return ""; //$NON-NLS-1$
    }

    @Override
    protected String getBrowserType() {
        // Appears as the type in the initialization message.
        return "mocked"; //$NON-NLS-1$        
    }
}
