/*
 * Opens a workbench editor that shows a server-hosted component details page inside an embedded
 * browser. The static open methods turn a dependency element, or raw coordinates, into a relative
 * page URL with encoded query parameters and a tab title. They wrap both in EditorInput, then
 * either reactivate an open editor whose input has the same URL or open a new one. When the
 * workbench builds the part, init accepts only EditorInput, and createPartControl creates the
 * browser, joins the relative URL to the server URL and pushes the client headers into the page
 * after it loads.
 */
package com.telralix.insight.ide.eclipse.internal.ui.browse;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.ide.browser.api.Browser;
import com.telralix.clm.ide.browser.api.IStateListener;
import com.telralix.clm.ide.eclipse.internal.ui.browser.BrowserFactory;
import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;
import com.telralix.insight.ide.eclipse.internal.rest.JsonUtils;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class BrowserEditorPart
    extends EditorPart {

  /**
   * Editor id handed to openEditor; it is the class's fully qualified name.
   */
  private static final String ID = BrowserEditorPart.class.getName();

  /**
   * Created in createPartControl, so setFocus relies on that having run first.
   */
  private Browser browser;

  public static void open(final UIDependencyElement node) {
    // if this node doesn't exist on server, we can't do jack shit about it
    if (node.getMatchState() == null) {
      return;
    }
    // The Maven key may be absent; each coordinate read from it then falls back to null, while
    // getFileLocation() is dereferenced without a check.
    ArtifactKey key = node.getMavenArtifactKey();
    open(node.getApplicationId(), key != null ? key.getGroupId() : null,
        key != null ? key.getArtifactId() : null, node.getCurrentVersion() != null
            ? node.getCurrentVersion().toString()
            : null, key != null ? key.getClassifier() : null,
        key != null ? key.getExtension() : null, node.getHash(), node.getMatchState().toString(),
        node.getFileLocation().getName(), node.isProprietary());
  }

  public static void open(String appId, String groupId, String artifactId, String version,
      String classifier, String extension, String hash, String matchState, String filename,
      boolean isProprietary) {
    // With no active window or page the call returns without doing anything.
    IWorkbench wb = PlatformUI.getWorkbench();
    IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
    if (win != null) {
      IWorkbenchPage page = win.getActivePage();
      if (page != null) {
        try {
          // For match state "unknown" no identifier is built and the null is what gets serialised.
          ComponentIdentifier componentIdentifier =
              "unknown".equals(matchState) ? null
                  : ComponentIdentifier.createMavenCoordinates(groupId, artifactId, version,
                      classifier, extension);
          String json = JsonUtils.toJson(componentIdentifier);
          List<BasicNameValuePair> pairs = new LinkedList<BasicNameValuePair>();
          // addParam drops null values, so a missing hash or match state is left out of the query;
          // appId bypasses that check and is always added.
          addParam(pairs, "deferLoad", "true");
          addParam(pairs, "componentIdentifier", json);
          addParam(pairs, "hash", hash);
          addParam(pairs, "matchState", matchState);
          addParam(pairs, "proprietary", Boolean.toString(isProprietary));
          pairs.add(new BasicNameValuePair("appId", appId));
          // The first FontData of the dialog font supplies the name and height sent to the page;
          // with no font data both parameters are omitted.
          FontData[] fontData = JFaceResources.getDialogFont().getFontData();
          if (fontData != null && fontData.length > 0) {
            pairs.add(new BasicNameValuePair("fontName", fontData[0].getName()));
            pairs.add(new BasicNameValuePair("fontSize", Integer.toString(fontData[0].getHeight())));
          }
          // The path stays relative until createPartControl prefixes the server URL; e.g.
          // deferLoad=true and hash=ab1 give "...viewdetails.html?deferLoad=true&hash=ab1", with
          // the JSON identifier percent-encoded.
          String url = "assets/version-graph/ide/eclipse/viewdetails.html?"
              + URLEncodedUtils.format(pairs, "UTF-8");
          // Title is "artifactId:version" (e.g. "guava" and "1.0" give "guava:1.0"), else the
          // filename, else the hash; a null version still yields "guava:null".
          String title =
              artifactId != null ? artifactId + ":" + version : filename != null ? filename : hash;
          EditorInput ei = new EditorInput(title, url);
          // findEditor matches through EditorInput.equals, which compares URLs only, so the same
          // component with the same font settings reactivates its tab.
          IEditorPart editor = page.findEditor(ei);
          if (editor != null) {
            page.activate(editor);
          }
          else {
            page.openEditor(ei, ID);
          }
        }
        catch (PartInitException ex) {
          // PartInitException is rethrown unchecked, so callers need not declare it.
          throw new RuntimeException(ex);
        }
      }
    }
  }

  private static void addParam(final List<BasicNameValuePair> pairs, final String name,
      final String value) {
    if (value != null) {
      pairs.add(new BasicNameValuePair(name, value));
    }
  }

  @Override
  public void createPartControl(final Composite parent) {
    // FillLayout makes the single browser control take the whole editor area.
    parent.setLayout(new FillLayout());
    // Captured once for the onLoad script; the browser's own request headers are fetched again
    // separately on the next line.
    final Map<String, String> headers = InsightClientManager.getInstance().getHeaders();
    browser = BrowserFactory.getBrowser(parent, 0);
    browser.setHeaders(InsightClientManager.getInstance().getHeaders());
    browser.setStateListener(new IStateListener() {
      @Override
      public void onInitialized(final String url) {}

      @Override
      public void onError(final Throwable e) {}

      @Override
      public void onLoad() {
        // After each load the headers go to the page as a JSON object, e.g. {"X-A":"b"} becomes
        // window.setClmHeaders({"X-A":"b"});.
        String js = "window.setClmHeaders(" + JsonUtils.toJson(headers) + ");";
        browser.executeScript(js);
      }

      @Override
      public void onLinkClick(final String href) {
        // Clicked links are handed to Activator.openUrl.
        Activator.openUrl(href);
      }
    });
    // The cast holds because init rejects any other input type; buildUrl also appends a ts
    // parameter.
    browser.setUrl(BrowserUtils.buildUrl(InsightClientManager.getInstance().getServerUrl(),
        ((EditorInput) getEditorInput()).url), null);
    EditorInput ei = (EditorInput) getEditorInput();
    setPartName(ei.getName());
  }

  @Override
  public void setFocus() {
    browser.setFocus();
  }

  @Override
  public void doSave(final IProgressMonitor monitor) {
    // nop
  }

  @Override
  public void doSaveAs() {
    // nop
  }

  @Override
  public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
    // Any input other than EditorInput fails here with a PartInitException naming its class.
    if (!(input instanceof EditorInput)) {
      throw new PartInitException("Wrong editor input:" + input.getClass());
    }
    setSite(site);
    setInput(input);
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  /**
   * Carries a tab name (also the tooltip) and the relative page URL, which alone defines identity.
   */
  public static class EditorInput implements IEditorInput {

    private final String url;

    private final String name;

    public EditorInput(final String name, final String url) {
      this.name = name;
      this.url = url;
    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") final Class adapter) {
      return null;
    }

    @Override
    public boolean exists() {
      // Returning false, together with the null persistable below, keeps the input out of the
      // workbench's saved and recently-used state.
      return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
      return Images.getImageDescriptor("sonatype_16x16.png");
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public IPersistableElement getPersistable() {
      return null;
    }

    @Override
    public String getToolTipText() {
      return getName();
    }

    /**
     * Hashes only the URL, consistent with equals; the name does not take part.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((url == null) ? 0 : url.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // An exact class check, so subclass instances never compare equal.
      if (getClass() != obj.getClass()) {
        return false;
      }
      EditorInput other = (EditorInput) obj;
      // Two inputs with null URLs count as equal.
      if (url == null) {
        if (other.url != null) {
          return false;
        }
      }
      else if (!url.equals(other.url)) {
        return false;
      }
      return true;
    }
  }
}
