/*
 * Browser backed by an SWT Browser widget that fills the composite. On each completed progress
 * event, it re-creates the BrowserFunctions for all registered callbacks. Then, unless the URL is
 * about:blank, it checks embeddedCode in the page text and marks the load as failed or loaded. A
 * successful load installs the error function and starts cancelling in-page navigation, which is
 * handed to the listener as link clicks. A one-shot listener reports initialization after the
 * first completed load.
 */
package com.telralix.clm.ide.eclipse.internal.ui.browser;

import com.telralix.clm.ide.browser.api.Browser;
import com.telralix.clm.ide.browser.api.IJavascriptCallback;
import com.telralix.insight.ide.eclipse.internal.ui.browse.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The SWT implementation of the browser using the standard SWT
 * {@link org.eclipse.swt.browser.Browser} class.
 */
class SWTBrowser
    extends Browser
    implements ProgressListener
{

    /**
     * Completions on this URL are not judged as loads, and navigations to it are not reported as
     * link clicks.
     */
    private static final String ABOUT_BLANK = "about:blank";

    private org.eclipse.swt.browser.Browser browser;

    /**
     * Null whenever no functions are live; built lazily by addBrowserFunction and cleared by
     * disposeFunctions.
     */
    private List<BrowserFunction> browserFunctions;

    private final LocationAdapter linkHandler;

    public SWTBrowser(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());

        browser = new org.eclipse.swt.browser.Browser(this, style);
        browser.addProgressListener(this);
        // one-shot listener reporting the initialization after the first load
        browser.addProgressListener(new ProgressAdapter() {
            @Override
            public void completed(ProgressEvent e) {
                browser.removeProgressListener(this);
                SWTBrowser.this.notifyInitialized();
            }
        });

        // Cancels every navigation inside the page and passes it to the listener, ignoring null
        // and about:blank. It is added only after a successful load; doSetUrl and doSetHtml remove
        // it first so their own navigation is not cancelled.
        linkHandler = new LocationAdapter() {
            @Override
            public void changing(LocationEvent e) {
                e.doit = false;
                if (e.location != null && !ABOUT_BLANK.equals(e.location)) {
                    notifyLinkClicked(e.location);
                }
            }

        };

        // Registered before any load, so every completed event exposes Eclipse_error_fn, which
        // REGISTER_ERROR_FN refers to.
        addFunction(new ErrorLogCallback());
    }

    protected String getBrowserType() {
        return this.browser.getBrowserType();
    }

    /**
     * SWT runs evaluated code as a function body; e.g. "foo()" becomes "foo(); return true;".
     * executeSensitiveScript calls evaluateScript directly and gets no suffix.
     */
    @Override
    public void executeScript(String code) {
        // force the script to return something useful
        super.executeScript(code + "; return true;");
    }

    @Override
    protected Object doEvaluate(String code) {
        return browser.evaluate(code);
    }

    @Override
    protected void doSetUrl(String url) {
        browser.removeLocationListener(linkHandler);
        // A null postData makes SWT issue a GET; the current headers are converted for the widget
        // on each call.
        browser.setUrl(url, null, BrowserUtils.toArray(headers));
    }

    @Override
    protected void doSetHtml(String html) {
        browser.removeLocationListener(linkHandler);
        browser.setText(html);
    }

    @Override
    protected String doGetHtml() {
        return browser.getText();
    }

    public void changed(ProgressEvent event) {
    }

    /**
     * Functions are re-created on every completed event, including about:blank ones. For example,
     * with embeddedCode "abc" and page text lacking it, failed becomes true, the listener gets
     * null, and the link handler is not added.
     */
    public void completed(ProgressEvent event) {
        disposeFunctions();
        addFunctions();
        if (!ABOUT_BLANK.equals(browser.getUrl())) {
            if (embeddedCode != null && !browser.getText().contains(embeddedCode)) {
                // we only notify with null exception
                failed = true;
                notifyFailed(null);
            }
            else {
                loaded = true;
                // Goes through the overridden executeScript, so the suffix is appended, and a
                // script error is only logged while the load is still reported.
                executeScript(ErrorLogCallback.REGISTER_ERROR_FN);
                browser.addLocationListener(linkHandler);
                notifyLoaded();
            }
        }
    }

    @Override
    public void dispose() {
        // The finally block makes sure the composite is disposed even if disposing a function
        // throws.
        try {
            disposeFunctions();
        }
        finally {
            super.dispose();
        }
    }

    private void disposeFunctions() {
        if (browserFunctions != null) {
            for (BrowserFunction function : browserFunctions) {
                function.dispose();
            }
            // Resetting to null makes a second call a no-op.
            browserFunctions = null;
        }
    }

    private void addFunctions() {
        for (IJavascriptCallback callback : callbacks) {
            addBrowserFunction(new Function(browser, callback));
        }
    }

    private void addBrowserFunction(BrowserFunction function) {
        if (browserFunctions == null) {
            browserFunctions = new ArrayList<BrowserFunction>();
        }
        browserFunctions.add(function);
    }

    /**
     * Adapts an IJavascriptCallback to an SWT BrowserFunction, named by the callback's getName.
     */
    private static class Function
        extends BrowserFunction
    {

        private final IJavascriptCallback callback;

        public Function(org.eclipse.swt.browser.Browser browser, IJavascriptCallback callback)
        {
            super(browser, callback.getName());
            this.callback = callback;
        }

        @Override
        public Object function(Object[] arguments) {
            // A callback failure is logged here instead of propagating into the page script, and
            // null is always returned, so the script gets no value back.
            try {
                callback.invoke(arguments);
            }
            catch (RuntimeException e) {
                StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", e.toString(), e));
            }

            return null;
        }

    }

}
