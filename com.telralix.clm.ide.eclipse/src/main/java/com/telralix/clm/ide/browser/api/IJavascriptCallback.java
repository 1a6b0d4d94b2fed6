package com.telralix.clm.ide.browser.api;

/**
 * Listener-like interface for callbacks from Javascript.
 *
 */
public interface IJavascriptCallback
{
    /**
     * Name under which the callback is exposed as a JavaScript function.
     */
    String getName();
    
    void invoke(Object[] args);
}
