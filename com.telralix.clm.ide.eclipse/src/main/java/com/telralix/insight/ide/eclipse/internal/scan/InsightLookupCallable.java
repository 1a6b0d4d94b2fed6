/*
 * Looks up one dependency element against the server as a chain of steps on a shared scheduled
 * executor. The first step hashes the file (reusing cached hashes), indexes its paths, marks the
 * element proprietary or not, and asks for a simple match. An unknown simple match leads to
 * ScanArchiveEntries, which digests every archive entry and posts them. It then loads the answer
 * or schedules GetEnhancedMatch, which polls until a result arrives, sends a 404 back to rescan,
 * or gives up after three minutes. Each follow-up step copies element, listener and executor from
 * the step before, and every scheduled step goes through run(), which maps failures onto listener
 * callbacks.
 */
package com.telralix.insight.ide.eclipse.internal.scan;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.clm.dto.model.ide.ScannedComponent;
import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;
import com.telralix.insight.ide.eclipse.internal.rest.JsonUtils;
import com.telralix.insight.ide.eclipse.internal.rest.UrlBuilder;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement.MatchState;
import com.telralix.insight.ide.scan.ArchiveReader;
import com.telralix.insight.ide.scan.DigestException;
import com.telralix.insight.ide.scan.Digester;
import com.telralix.insight.ide.scan.ProprietaryComponentDetector;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

public class InsightLookupCallable
    implements Runnable
{
  /**
   * Shared by every step and created on the first getDigester call while holding the class lock.
   */
  private static Digester digester;

  /**
   * Callbacks to whoever owns the lookup: shouldRun gates each scheduled step, and the others
   * report results, per-element failures, and account or server problems.
   */
  public interface Listener
  {
    boolean shouldRun(UIDependencyElement element);

    void lookupCompleted(UIDependencyElement element);

    void lookupFailed(UIDependencyElement element, int code, String message, Throwable cause);

    ProprietaryComponentDetector getProprietaryDetector();

    void appIdInvalid(String appId, int code, String message, Throwable cause);

    void serverUnreachable(int code, String message, Throwable cause);

    void credentialsInvalid(int code, String message, Throwable cause);
  }

  protected final UIDependencyElement element;

  protected final Listener listener;

  /**
   * Passed on to every follow-up step, so polls and rescans run on the same scheduler.
   */
  private final ScheduledExecutorService executor;

  public InsightLookupCallable(final UIDependencyElement element, final Listener listener,
                               final ScheduledExecutorService executor)
  {
    this.element = element;
    this.listener = listener;
    this.executor = executor;
  }

  public void run() {
    // Checked at the start of every scheduled step; a false answer ends the chain between steps
    // without any callback.
    if (!listener.shouldRun(element)) {
      return;
    }

    try {
      work();
    }
    catch (DigestException e) {
      // Codes sent to the listener: 2 for a digest failure, the HTTP status for server replies, 10
      // for host or connection problems, and 1 for anything else, including the polling
      // TimeoutException.
      listener.lookupFailed(element, 2, NLS.bind(Messages.InsightLookupCallable_errorDigest, element.getFileLocation()), e);
    }
    catch (HttpResponseException e) {
      int displayError = e.getStatusCode();
      // 400 is reported with the server's message, 401 as bad credentials, 403 and 404 as an
      // invalid application id, 503 as server down, and any other status as an unknown error.
      if (displayError == HttpStatus.SC_BAD_REQUEST) {
        listener.lookupFailed(element, displayError, e.getMessage(), e);
      }
      else if (displayError == HttpStatus.SC_UNAUTHORIZED) {
        listener.credentialsInvalid(displayError, Messages.InsightLookupCallable_Invalid_Credentials, e);
      }
      else if (displayError == HttpStatus.SC_NOT_FOUND || displayError == HttpStatus.SC_FORBIDDEN) {
        listener.appIdInvalid(element.getApplicationId(), displayError,
            NLS.bind(Messages.InsightLookupCallable_Invalid_App_token, element.getApplicationId()), e);
      }
      else if (displayError == HttpStatus.SC_SERVICE_UNAVAILABLE) {
        listener.serverUnreachable(displayError, Messages.InsightLookupCallable_Server_down, e);
      }
      else {
        listener.lookupFailed(element, displayError, Messages.InsightLookupCallable_unknownError, e);
      }
    }
    catch (UnknownHostException e) {
      listener.serverUnreachable(10, Messages.InsightLookupCallable_invalidHost, e);
    }
    catch (ConnectException e) {
      listener.serverUnreachable(10, Messages.InsightLookupCallable_invalidHost, e);
    }
    catch (ConnectTimeoutException e) {
      listener.serverUnreachable(10, Messages.InsightLookupCallable_invalidHost, e);
    }
    catch (Throwable e) {
      listener.lookupFailed(element, 1, Messages.InsightLookupCallable_unknownError, e);
    }
  }

  protected void work() throws Exception {
    final File file = element.getFileLocation();
    // A missing or non-regular file ends the lookup with no listener callback at all.
    if (file == null || !file.isFile()) {
      return; // file not here?
    }

    // The outer hash is keyed by the file and computed only on a miss, so a second lookup of the
    // same file skips digestSimple.
    String outerHash = CacheManager.getInstance().get(file);
    if (outerHash == null) {
      outerHash = getDigester().digestSimple(file);
      CacheManager.getInstance().put(file, outerHash);
    }

    // Package paths are keyed by the outer hash, so identical archives at different locations
    // share one index.
    String[] paths = CacheManager.getInstance().getPackages(outerHash);
    if (paths == null) {
      Collection<String> pathcoll = ArchiveReader.index(file);
      paths = pathcoll.toArray(new String[pathcoll.size()]);
      CacheManager.getInstance().put(outerHash, paths);
    }

    // Must be set before the simple match, because scanUrl reads isProprietary to add the
    // proprietary parameter.
    boolean isProprietary = listener.getProprietaryDetector().isProprietary(paths);
    element.setProprietary(isProprietary);

    // Runs on this thread instead of being scheduled, so its exceptions reach this run()'s
    // handlers.
    new GetSimpleMatch(this, outerHash).work();
  }

  protected void handle(final IStatus status, final int style) {
    StatusManager.getManager().handle(status, style);
  }

  /**
   * The delay is in seconds, so server wait deltas are treated as seconds.
   */
  protected void schedule(final Runnable cmd, final int seconds) {
    this.executor.schedule(cmd, seconds, TimeUnit.SECONDS);
  }

  /**
   * For a simple scan with application id A and hash H, the path ends in rest/ide/scan/simple/A/H.
   * filename is always added, componentIdentifier is added as JSON only when the element has a
   * Maven key, and proprietary=true only for proprietary elements.
   */
  protected String scanUrl(final boolean enhanced, final String hash, final File file) {
    UrlBuilder url = new UrlBuilder(InsightClientManager.getInstance().getServerUrl());

    url.appendPath("rest/ide/scan/");

    url.appendSegment(enhanced ? "enhanced" : "simple");
    url.appendSegment(element.getApplicationId());
    url.appendSegment(hash);

    url.appendQueryParam("filename", file.getName());

    ArtifactKey key = element.getMavenArtifactKey();
    if (key != null) {
      url.appendQueryParam("componentIdentifier", JsonUtils.toJson(ComponentIdentifier
          .createMavenCoordinates(key.getGroupId(), key.getArtifactId(), key.getVersion(), key.getClassifier(),
              key.getExtension())));
    }

    if (element.isProprietary()) {
      url.appendQueryParam("proprietary", Boolean.toString(element.isProprietary()));
    }

    return url.build();
  }

  protected void loadElement(final IdeMatchedComponent match) {
    element.setHash(match.getHash());

    // The server's state text is upper-cased with a fixed locale and mapped onto the enum; an
    // unrecognized or null state throws and becomes UNKNOWN.
    try {
      element.setMatchState(
          MatchState.valueOf(MatchState.class, match.getMatchState().toUpperCase(Locale.ENGLISH)));
    }
    catch (RuntimeException e) {
      element.setMatchState(MatchState.UNKNOWN);
    }

    element.setPolicyAlerts(match.getAlerts());

    ComponentIdentifier componentId = match.getComponentIdentifier();
    // The server's Maven coordinates replace the element's key only when it has none or the GAV
    // differs, so an equal key keeps its original object.
    if (componentId != null && componentId.isMaven()) {
      ArtifactKey old = element.getMavenArtifactKey();
      ArtifactKey gav = new ArtifactKey(componentId.get("groupId"), componentId.get("artifactId"),
          componentId.get("version"), componentId.get("classifier"), componentId.get("extension"));

      if (old == null || !old.isSameGav(gav)) {
        element.setMavenArtifactKey(gav);
      }
    }

    // Marked loaded before notifying the listener, so the callback sees the final state.
    element.markAsLoaded();
    listener.lookupCompleted(element);
  }

  protected Digester getDigester() {
    synchronized (InsightLookupCallable.class) {
      if (digester == null) {
        digester = new Digester(new LoggerBridge());
      }
      return digester;
    }
  }

  /**
   * Asks the server for a match on the outer hash alone.
   */
  public static class GetSimpleMatch
      extends InsightLookupCallable
  {

    private final String hash;

    public GetSimpleMatch(final InsightLookupCallable template, final String hash) {
      super(template.element, template.listener, template.executor);
      this.hash = hash;
    }

    @Override
    protected void work() throws Exception {
      final String url = scanUrl(false, this.hash, this.element.getFileLocation());
      IdeMatchedComponent match = InsightClientManager.getInstance().getClient().get(url, IdeMatchedComponent.class);

      if (match.isSimpleMatch() && MatchState.UNKNOWN.name().equalsIgnoreCase(match.getMatchState())) {
        // if we made only a simple match and it was unknown, we need to scan for the enhanced match.
        schedule(new ScanArchiveEntries(this, this.hash), 0);
      }
      else {
        // otherwise the simple match result is loadable
        loadElement(match);
      }
    }

  }

  /**
   * Reuses or builds the per-entry digests for the outer hash, hides proprietary paths, and posts
   * them for an enhanced match.
   */
  public static class ScanArchiveEntries
      extends InsightLookupCallable
  {

    private final String hash;

    /**
     * Polling start taken over from a GetEnhancedMatch that sent this step back on a 404, so the
     * three-minute limit is not reset; 0 when not coming from polling.
     */
    private final long pollStart;

    public ScanArchiveEntries(final InsightLookupCallable template, final String hash) {
      super(template.element, template.listener, template.executor);
      this.hash = hash;
      this.pollStart = template instanceof GetEnhancedMatch ? ((GetEnhancedMatch) template).start : 0L;
    }

    @Override
    protected void work() throws Exception {
      final File location = this.element.getFileLocation();

      // Cached and stored under the outer hash, so a rescan after a 404 reuses the earlier
      // digests.
      ScannedComponent component = CacheManager.getInstance().get(this.hash);
      if (component == null) {
        component = scan(location);
        CacheManager.getInstance().put(this.hash, component);
      }

      // Runs after the cache write, so the cached copy keeps every path and hiding is applied
      // again on each post.
      hideProprietaryPaths(component);

      final String url = scanUrl(true, this.hash, location);
      IdeMatchedComponent match = InsightClientManager.getInstance().getClient()
          .post(url, component, IdeMatchedComponent.class);

      // A non-null state is final; otherwise the server's wait delta sets when polling starts.
      if (match.getMatchState() != null) {
        this.loadElement(match);
      }
      else {
        schedule(new GetEnhancedMatch(this, this.hash), match.getWaitDelta());
      }
    }

    /**
     * Entries are digested one at a time; a failing entry is logged and skipped rather than
     * aborting the whole scan.
     */
    private ScannedComponent scan(final File location) throws Exception {
      ScannedComponent comp = new ScannedComponent();

      try (final ArchiveReader reader = new ArchiveReader(location)) {
        while (reader.next()) {
          try {
            Map<String, String> entryHashes = getDigester().digestEnhanced(reader.getEntry());
            comp.add(reader.getEntryPath(), entryHashes);
          }
          catch (Exception e) {
            handle(
                new Status(IStatus.WARNING, "com.telralix.clm.ide.eclipse", NLS.bind(Messages.InsightLookupCallable_errorDigest,
                    reader.getEntry()), e), StatusManager.LOG);
          }
        }
      }

      return comp;
    }

    private void hideProprietaryPaths(final ScannedComponent component) {
      // A component with no entries list has nothing to hide.
      if (component.getEntries() == null) {
        return;
      }

      ProprietaryComponentDetector detector = listener.getProprietaryDetector();
      for (ScannedComponent.ScannedComponentEntry entry : component.getEntries()) {
        if (detector.isProprietary(entry.getPath())) {
          // The entry's hashes are still posted; only its path is dropped.
          entry.setPath(null);
        }
      }
    }
  }

  public static class GetEnhancedMatch
      extends InsightLookupCallable
  {

    private final String hash;

    /**
     * Start of polling, carried through rescan rounds so repeated 404s cannot extend the limit.
     */
    private final long start;

    public GetEnhancedMatch(final InsightLookupCallable template, final String hash) {
      super(template.element, template.listener, template.executor);
      this.hash = hash;
      // Example: polling starts at T and gets a 404 at T+50 s. The new ScanArchiveEntries keeps
      // pollStart T, and the next GetEnhancedMatch reuses T, so the timeout still falls at T+180
      // s.
      this.start = template instanceof ScanArchiveEntries && ((ScanArchiveEntries) template).pollStart != 0L
          ? ((ScanArchiveEntries) template).pollStart : System.currentTimeMillis();
    }

    @Override
    protected void work() throws Exception {
      final String url = scanUrl(true, this.hash, this.element.getFileLocation());
      try {
        IdeMatchedComponent match = InsightClientManager.getInstance().getClient().get(url, IdeMatchedComponent.class);

        if (match.getMatchState() != null) {
          loadElement(match);
        }
        else {
          // Checked before rescheduling; the same instance is rescheduled, so start stays
          // unchanged.
          failIfPollingTooLong();

          schedule(this, match.getWaitDelta());
        }
      }
      catch (HttpResponseException e) {
        if (e.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
          // if we get a 404, we need to rescan the entries again
          failIfPollingTooLong();
          schedule(new ScanArchiveEntries(this, this.hash), 0);
        }
        else {
          // Other statuses go to run()'s HTTP handling.
          throw e;
        }
      }
    }

    /**
     * Gives up 180,000 ms (3 minutes) after polling first started. The TimeoutException reaches
     * run() and is reported with code 1.
     */
    private void failIfPollingTooLong() throws TimeoutException {
      if ((System.currentTimeMillis() - this.start) > (180 * 1000L)) {
        throw new TimeoutException("Timeout while waiting for scan results from server");
      }
    }
  }
}
