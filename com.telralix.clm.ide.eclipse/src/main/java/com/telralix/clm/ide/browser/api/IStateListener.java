package com.telralix.clm.ide.browser.api;

/**
 * Callback interface for receiving state events from a {@link Browser}.
 *
 */
public interface IStateListener
{
    void onInitialized(String message);

    /**
     * The throwable may be null, as SWTBrowser reports a missing embedded code.
     */
    void onError(Throwable th);

    void onLoad();

    void onLinkClick(String url);
}
