/*
 * Exposes a JavaScript function named Eclipse_error_fn that reports its arguments as one Eclipse
 * error status. REGISTER_ERROR_FN is page script that installs it as window.onerror and, once the
 * document is ready, hands it to Insight.setLogger if that exists.
 */
package com.telralix.clm.ide.eclipse.internal.ui.browser;

import com.telralix.clm.ide.browser.api.IJavascriptCallback;
import com.telralix.insight.ide.eclipse.internal.ui.browse.BrowserUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

class ErrorLogCallback
    implements IJavascriptCallback
{
    public static final String ERROR_FN_NAME = "Eclipse_error_fn";

    /**
     * Assigns window.onerror first, so that part takes effect even if `$` is undefined in the page
     * and the rest throws.
     */
    public static final String REGISTER_ERROR_FN = "window.onerror = " + ERROR_FN_NAME + ";"
            + " $(document).ready(function(){if (Insight.setLogger) { Insight.setLogger(" + ERROR_FN_NAME + "); }});";

    public String getName() {
        return ERROR_FN_NAME;
    }

    public void invoke(Object[] args) {
        StringBuilder sb = new StringBuilder("Javascript: ");
        // Each argument ends with a newline; for example, [12, null] gives "Javascript:
        // 12\nnull\n".
        for (Object o : args) {
            if (o instanceof String) {
                sb.append(BrowserUtils.maskAuthHeader((String)o));
            }
            else {
                sb.append(o);
            }
            sb.append('\n');
        }
        
        StatusManager.getManager().handle(
                new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", sb.toString()));
    }
}
