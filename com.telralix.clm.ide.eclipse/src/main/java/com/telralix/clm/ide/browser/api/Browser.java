/*
 * Abstract SWT composite that gives callers one API over different browser engines: public methods
 * keep shared state and delegate to the abstract do* methods that subclasses implement. All script
 * evaluation goes through evaluateScript, which turns a RuntimeException from doEvaluate into a
 * logged error status and a null result. Subclasses call the notify* methods to forward
 * initialization, load, failure and link events to the single optional IStateListener. setUrl
 * clears the failed and loaded flags, and subclasses set them when a load completes; callbacks
 * added with addFunction are kept for subclasses to expose to page scripts.
 */
package com.telralix.clm.ide.browser.api;

import com.telralix.insight.ide.eclipse.internal.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Wrapper for a browser, which provides a common interface for 
 * working with multiple different browser implementation libraries.
 *
 */
public abstract class Browser
    extends Composite
{
    /**
     * Only one listener is kept; a later setStateListener replaces it, and null turns every
     * notification into a no-op.
     */
    private IStateListener listener;

    /**
     * Nothing in this class removes entries, and a callback added twice appears twice.
     */
    protected List<IJavascriptCallback> callbacks = new ArrayList<IJavascriptCallback>();

    /**
     * Defaults to an immutable empty map; setHeaders stores the caller's map reference as given.
     */
    protected Map<String, String> headers = Collections.emptyMap();

    /**
     * Both flags are false after setUrl until a subclass reports the outcome of that load.
     */
    protected boolean failed;

    protected boolean loaded;

    /**
     * Page text a subclass may require in the loaded page; SWTBrowser skips its check when this is
     * null.
     */
    protected String embeddedCode;


    protected Browser(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * The result is discarded, and a failure is logged, not thrown.
     */
    public void executeScript(String code) {
        evaluateScript(code);
    }

    public void executeSensitiveScript(String sensitiveScript) {
        evaluateScript(sensitiveScript, true);
    }

    /**
     * Only RuntimeException is caught, and null is returned for both a failure and a script that
     * yields nothing, so callers cannot tell these apart. In sensitive mode, the logged exception
     * keeps only the original class name, dropping its message and stack.
     */
    protected Object evaluateScript(String code, boolean sensitiveCode) {
        try {
            return doEvaluate(code);
        }
        catch (RuntimeException e) {
            RuntimeException errorToLog;
            if (sensitiveCode) {
                // covering-up details of sensitive script
                errorToLog = new RuntimeException(NLS.bind(Messages.ComponentInformationComposite_suppressedError, e.getClass()
                        .getName()));
            }
            else {
                errorToLog = e;
            }
            StatusManager.getManager().handle(
                    new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", Messages.ComponentInformationComposite_communicationError,
                            errorToLog));
            return null;
        }
    }

    protected Object evaluateScript(String code) {
        return evaluateScript(code, false);
    }

    protected abstract Object doEvaluate(String code);

    public void setStateListener(IStateListener listener) {
        this.listener = listener;
    }

    protected void notifyInitialized() {
        if (listener != null) {
            // Either evaluation may yield null on failure, which then appears as "null" in the
            // message.
            final Object ua = evaluateScript("return navigator.userAgent;"); //$NON-NLS-1$

            // documentMode is used by the browser to decide which compatibility mode to use
            // (quirks?, IE 5-10?)
            // compatMode tells us the author has set some specific mode (IE6?) on the page
            final Object mode = evaluateScript("return (document.compatMode || '?') + '/' + (document.documentMode || '?');"); //$NON-NLS-1$

            String type = getBrowserType();

            // Format is "type, compatMode/documentMode, userAgent", with '?' for a missing part,
            // e.g. "..., BackCompat/?, ...".
            String info = "Using internal browser: " + type + ", " + mode + ", " + ua; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

            listener.onInitialized(info);
        }
    }

    protected void notifyLoaded() {
        if (listener != null) {
            listener.onLoad();
        }
    }

    protected void notifyFailed(Throwable error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    protected void notifyLinkClicked(String url) {
        if (listener != null) {
            listener.onLinkClick(url);
        }
    }

    public void addFunction(IJavascriptCallback function) {
        callbacks.add(function);
    }

    public void setUrl(String url, String embeddedCode) {
        // Flags and embeddedCode are set before doSetUrl, so a completion handler fired by that
        // navigation sees the new values.
        this.failed = false; // reset already reported state
        this.loaded = false; // reset already reported state
        this.embeddedCode = embeddedCode;
        doSetUrl(url);
    }

    protected abstract void doSetUrl(String url);

    /**
     * Unlike setUrl, this leaves failed, loaded and embeddedCode unchanged.
     */
    public void setHtml(String html) {
        doSetHtml(html);
    }

    protected abstract void doSetHtml(String html);

    public String getHtml() {
        return doGetHtml();
    }

    protected abstract String doGetHtml();

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setHeaders(Map<String,String> headers) {
        this.headers = headers;
    }

    public String getNavigatorUserAgent() {
        // String.valueOf turns a failed or null evaluation into the text "null".
        return String.valueOf(evaluateScript("return navigator.userAgent;"));
    }

    protected abstract String getBrowserType();
}
