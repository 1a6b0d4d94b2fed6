/*
 * Embeds a JavaFX WebView in an SWT composite through an FXCanvas and adapts it to the Browser
 * base class, passing page loads, HTML content and script evaluation straight to the WebEngine. A
 * listener on the load worker's state attaches a click handler and the JavaScript callbacks again
 * after each finished load, then decides between success and failure. A second listener signals
 * initialization once, on the first load that finishes. Clicks on links that are not fragments are
 * cancelled in the page and reported as absolute URLs.
 */
package com.telralix.clm.ide.eclipse.internal.ui.browser;

import com.telralix.clm.ide.browser.api.Browser;
import com.telralix.clm.ide.browser.api.IJavascriptCallback;
import com.telralix.insight.ide.eclipse.internal.rest.JsonUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker.State;
import javafx.embed.swt.FXCanvas;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.statushandlers.StatusManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

@SuppressWarnings("restriction")
class JFXBrowser extends Browser {

	private FXCanvas canvas;

	private WebView view;

	private WebEngine engine;

	// Strong references to the objects exposed to JavaScript
	private List<Function> functions;

	/**
	 * Puts the WebView in a borderless ScrollPane that fits it to both width and height, so the
	 * view fills the canvas, and FillLayout makes the canvas fill this composite.
	 */
	public JFXBrowser(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		this.canvas = new FXCanvas(this, SWT.NONE);

		this.view = new WebView();
		ScrollPane scrollPane = new ScrollPane();
		scrollPane.setFitToWidth(true);
		scrollPane.setFitToHeight(true);
		scrollPane.getStyleClass().add("noborder-scroll-pane");
		Scene scene = new Scene(scrollPane);
		scrollPane.setContent(view);

		canvas.setScene(scene);

		this.engine = view.getEngine();

		engine.getLoadWorker().stateProperty().addListener(new ChangeListener<State>() {
			private boolean isSuccess(State state) {
				// Success needs a SUCCEEDED state, no earlier failure, a non-empty location and,
				// when embedded code is set, page HTML that contains it.
				if (state == State.SUCCEEDED
						&& !JFXBrowser.this.failed
						&& !"".equals(engine.getLocation())
						&& (embeddedCode == null || getHtml().contains(
								embeddedCode))) {
					return true;
				}

				return false;
			}

			private boolean isFail(State state) {
				// Failure is a FAILED state, or a SUCCEEDED load with a non-empty location whose
				// HTML lacks the set embedded code; every other state is neither success nor
				// failure.
				if (state != State.FAILED
						&& (state != State.SUCCEEDED
								|| "".equals(engine.getLocation())
								|| embeddedCode == null || getHtml().contains(
								embeddedCode))) {
					return false;
				}

				return true;
			}

			@Override
			public void changed(ObservableValue<? extends State> observable,
					State oldValue, State newValue) {
				// A new document starts without the earlier DOM listener and window members, so
				// both are attached after every finished load, whether it counts as a success or
				// not.
				if (newValue == State.SUCCEEDED || newValue == State.FAILED) {
					registerHyperlinkListener();
					registerFunctions();
				}
				if (isSuccess(newValue)) {
					loaded = true;
					// Sends page errors to Eclipse_error_fn; the logger hook waits for document
					// ready and runs only if Insight.setLogger exists.
					executeScript("window.onerror = Eclipse_error_fn; $(document).ready(function(){if (Insight.setLogger) { Insight.setLogger(Eclipse_error_fn); }});");
					updateHeaders();
					notifyLoaded();
				} else if (isFail(newValue)) {
					failed = true;
					notifyFailed(engine.getLoadWorker().getException());
				}
			}
		});
		
		engine.getLoadWorker().stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldValue, State newValue) {
				if (newValue == State.SUCCEEDED || newValue == State.FAILED) {
					// The listener removes itself, so notifyInitialized runs only once, for the
					// first load that ends, successful or not.
					engine.getLoadWorker().stateProperty().removeListener(this);
					notifyInitialized();
				}
			}
		});
		
		addFunction(new ErrorLogCallback());
	}

	private void registerHyperlinkListener() {
		if (engine.getDocument() == null) {
			return;
		}

		((EventTarget) engine.getDocument()).addEventListener("click",
				new EventListener() {
					public void handleEvent(Event evt) {
						String href = getHyperlinkHref(evt.getTarget());

						// Empty hrefs and in-page fragments such as #top keep their default
						// behaviour; any other link is cancelled and reported instead.
						if (href != null && !href.isEmpty() && !href.startsWith("#")) {
							evt.preventDefault();
							notifyLinkClicked(resolveHref(href));
						}
					}
				}, false);
	}

	/**
	 * Walks up from the click target, so a click on text or an image inside an anchor still finds
	 * the enclosing a element's href.
	 */
	private String getHyperlinkHref(EventTarget target) {
		Node node = target instanceof Node ? (Node) target : null;

		while (node != null) {
			if (node instanceof Element
					&& "a".equalsIgnoreCase(node.getNodeName())) {
				return ((Element) node).getAttribute("href");
			}

			node = node.getParentNode();
		}

		return null;
	}

	private String resolveHref(String href) {
		try {
			return new URL(new URL(engine.getLocation()), href).toString();
		} catch (MalformedURLException e) {
			return href;
		}
	}

	@Override
	protected String getBrowserType() {
		return "javafx";
	}

	@Override
	protected Object doEvaluate(String code) {
		StringBuilder js = new StringBuilder(256);
		// Wrapping the code in an immediately invoked function lets callers use return statements
		// and keeps their variables local.
		js.append("(function() {\n").append(code).append("\n}());");
		return engine.executeScript(js.toString());
	}

	@Override
	protected void doSetUrl(String url) {
		engine.load(url);
	}

	@Override
	protected void doSetHtml(String html) {
		engine.loadContent(html);
	}

	@Override
	protected String doGetHtml() {
		return (String) evaluateScript("return document.documentElement.outerHTML");
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		super.setHeaders(headers);
	}

	private void updateHeaders() {
		if (!this.headers.isEmpty()) {
			// The script retries every 10 ms until the page defines Insight.setHeaders, then
			// passes the headers as a JSON object.
			this.executeScript("function JFXBrowser_headers() { if (typeof Insight !== 'undefined' && Insight.setHeaders) { Insight.setHeaders("
					+ JsonUtils.toJson(this.headers)
					+ ");} else { setTimeout(JFXBrowser_headers, 10); } }; JFXBrowser_headers();");
		}
	}

	private void registerFunctions() {
		// Each callback gets a Function stored on window as EclipseMethods0, EclipseMethods1 and
		// so on, plus a JavaScript wrapper under the callback's own name that sends all its
		// arguments as one JSON array string.
		JSObject obj = ((JSObject) engine.executeScript("window"));
		int counter = 0;
		// Replaced on every load, so only the Function objects of the current page stay
		// referenced.
		this.functions = new ArrayList<>();
		for (IJavascriptCallback callback : this.callbacks) {
			String internalFunctionName = "EclipseMethods" + counter++;
			Function fn = new Function(callback);
			this.functions.add(fn);
			obj.setMember(internalFunctionName, fn);
			this.executeScript(callback.getName() + " = function () {  " + internalFunctionName + ".invoke(JSON.stringify([].slice.call(arguments)));  };");
		}
	}

	protected static class Function {
		private IJavascriptCallback callback;

		protected Function(IJavascriptCallback callback) {
			this.callback = callback;
		}

		/**
		 * Decodes the JSON array back into an argument array; a RuntimeException from decoding or
		 * from the callback is reported through StatusManager instead of reaching the page's
		 * script.
		 */
		public void invoke(String json) {
			try {
				this.callback.invoke(JsonUtils.fromJson(json,	Object[].class));
			} catch (RuntimeException e) {
				StatusManager.getManager().handle(new Status(Status.ERROR, "com.telralix.clm.ide.eclipse", e.toString(), e));
			}
		}
	}

}
