/*
 * Talks to the GitHub REST API for one repository: commit statuses, branch checks, pull requests,
 * general and line comments, diffs, contributors and a token permission probe. Each call builds a
 * path under repos/{namespace}/{name} with the base class's path(...) and decodes the response
 * with parseResult into GitHub DTOs. Pull request creation shares two static counters across all
 * instances: a growing avoidance delay and a one-shot penalty. getRateLimitingDelay reads both and
 * clears the penalty before each post, and initiateRateAbuseAvoidanceProtocols raises both after a
 * failed post that looks like rate abuse. The addExtraHeaders hook adds token authorization and
 * asks for diff output when the URI ends in ".diff".
 */
package com.telralix.nexus.scm.github;

import com.fasterxml.jackson.core.type.TypeReference;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.PrDiff;
import com.telralix.nexus.scm.api.RateLimitCapturer;
import com.telralix.nexus.scm.api.RateLimitCapturerProvider;
import com.telralix.nexus.scm.api.base.BaseGitApiClient;
import com.telralix.nexus.scm.api.base.MissingSourceControlConfigException;
import com.telralix.nexus.scm.api.common.JsonUtils;
import com.telralix.nexus.scm.api.model.CommentResponse;
import com.telralix.nexus.scm.api.model.DefaultCommentResponse;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.Status;
import com.telralix.nexus.scm.api.model.StatusRequest;
import com.telralix.nexus.scm.api.model.User;
import com.telralix.nexus.scm.api.model.ValidationResult;
import com.telralix.nexus.scm.github.dto.GithubPullRequest;
import com.telralix.nexus.scm.github.dto.GithubPullRequestResponse;
import com.telralix.nexus.scm.github.dto.GithubRepository;
import com.telralix.nexus.scm.github.dto.GithubStatus;
import com.telralix.nexus.scm.github.dto.GithubStatusRequest;
import com.telralix.nexus.scm.github.dto.GithubUser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitHubApiClient
    extends BaseGitApiClient
    implements GitApiClient
{
  private static final Logger log = LoggerFactory.getLogger(GitHubApiClient.class);

  /**
   * Penalty in milliseconds used when rate abuse is detected but no Retry-After value was
   * captured.
   */
  private static final int RATE_ABUSE_PENALTY_MS = 15000;

  /**
   * Cap for the avoidance delay: starting at 3000 ms and rising 250 ms per detection, it reaches
   * 15000 ms after 48 detections and then stops growing.
   */
  private static final int MAX_RATE_ABUSE_AVOIDANCE_DELAY_MS = RATE_ABUSE_PENALTY_MS;

  private static final int RATE_ABUSE_AVOIDANCE_INCREMENT_MS = 250;

  /**
   * Allows one retry, so a pull request post is attempted at most twice.
   */
  private static final int MAX_PULL_REQUEST_RETRIES = 1;

  /**
   * Returned by getValidStates, in this order.
   */
  private static final String[] STATES = {"pending", "success", "failure", "error"};

  private static final String REPOS = "repos";

  private static final String STATUSES = "statuses";

  private static final String PULLS = "pulls";

  private static final String BRANCHES = "branches";

  private static final String ISSUES = "issues";

  private static final String COMMENTS = "comments";

  private static final String CONTRIBUTORS = "contributors";

  /**
   * Response header logged when token validation fails, showing which scopes the token carries.
   */
  private static final String X_OAUTH_SCOPES = "X-OAuth-Scopes";

  /**
   * Message of the UnsupportedOperationException thrown by the operations that have no GitHub form
   * here.
   */
  public static final String UNSUPPORTED = "Feature not yet available for GitHub";

  //The pull request rate limit avoidance delay will increase by duration every time a rate limit exception occurs
  private static int rateAbuseAvoidanceDelay = 3000;

  //If a rate limit exception occurs, there is a penalty period where the app will stop making calls.
  //Once the penalty period is over, this value is reset
  private static int rateAbuseDetectedPenalty = 0;

  /**
   * The token stored by the base class is later sent by addExtraHeaders.
   */
  public GitHubApiClient(HttpClientUtils.Configuration config, final String repositoryUrl, final String token) {
    super(config, repositoryUrl, token);
  }

  /**
   * The sha, the request and its state are checked with ensureNotNull before any HTTP call. The
   * whole request is serialized as JSON and posted to the commit's statuses path, and a null parse
   * result is turned into an IOException.
   */
  @Override
  public Status createStatus(String sha, StatusRequest request) throws IOException {
    MissingSourceControlConfigException.ensureNotNull(sha, "sha");
    MissingSourceControlConfigException.ensureNotNull(request, "request");
    MissingSourceControlConfigException.ensureNotNull(request.getState(), "request.state");
    StringEntity entity = new StringEntity(JsonUtils.toJson(request), StandardCharsets.UTF_8);
    Result result = path(REPOS, getProjectNamespace(), getProjectName(), STATUSES, sha).post(entity);
    GithubStatus status = parseResult(result, GithubStatus.class);
    if (status == null) {
      throw new IOException("Failed to create status");
    }
    return status;
  }

  @Override
  public List<String> getValidStates() {
    return Arrays.asList(STATES);
  }

  /**
   * Fetches the repository metadata again on every call; nothing is cached.
   */
  @Override
  public boolean isRepositoryPrivate() throws IOException {
    GithubRepository repository = getRepository();
    return repository.isPrivate();
  }

  /**
   * Any status other than 200 gives false, so an error such as 401 is reported the same way as a
   * branch that does not exist.
   */
  @Override
  public boolean isBranchOnServer(final String branchName) throws IOException {
    String owner = getProjectNamespace();
    String repoName = getProjectName();
    Result result = path(REPOS, owner, repoName, BRANCHES, branchName).get();
    if (result.status() == HttpStatus.SC_OK) {
      return true;
    }
    return false;
  }

  /**
   * Public entry point that starts the retry count at 0.
   */
  @Override
  public PullRequestResponse createPullRequest(final String head,
                                               final String base,
                                               final String title,
                                               final String body) throws IOException {
    return createPullRequestWithRetries(head, base, title, body, 0);
  }

  /**
   * Posts the pull request only after the delay from getRateLimitingDelay. If parsing the response
   * throws and the response counts as rate abuse, the method calls itself with retryCount + 1.
   * Example: a failure at retryCount 0 leads to one retry; a failure at retryCount 1 rethrows the
   * original exception.
   */
  public PullRequestResponse createPullRequestWithRetries(final String head,
                                                          final String base,
                                                          final String title,
                                                          final String body,
                                                          int retryCount) throws IOException {
    GithubPullRequest request = new GithubPullRequest();
    request.setHead(head);
    request.setBase(base);
    request.setBody(body);
    request.setTitle(title);
    StringEntity entity = new StringEntity(JsonUtils.toJson(request), StandardCharsets.UTF_8);
    // getRateLimitingDelay clears the pending penalty, so it must be called exactly once per post
    // for the penalty to delay only the next post.
    Result result = path(REPOS, getProjectNamespace(), getProjectName(), PULLS).postWithDelay(entity, getRateLimitingDelay());
    try {
      return parseResult(result, GithubPullRequestResponse.class);
    } catch (Exception e) {
      // initiateRateAbuseAvoidanceProtocols is evaluated before the retry limit, so the penalty
      // and delay rise even when no retry is left. The next pull request post then still waits for
      // them.
      if (initiateRateAbuseAvoidanceProtocols(result, e) && (retryCount < MAX_PULL_REQUEST_RETRIES)) {
        retryCount++;
        return createPullRequestWithRetries(head, base, title, body, retryCount);
      }

      throw e;
    }
  }

  /**
   * Turns a Retry-After in seconds into the penalty in milliseconds; for example, 60 gives 60000
   * ms, and a missing value gives 15000 ms. The new penalty replaces any unconsumed earlier one
   * instead of adding to it. Returns true only when rateAbuseDetected does.
   */
  protected boolean initiateRateAbuseAvoidanceProtocols(Result result, Exception e) {
    Integer retryAfter = getRateLimitCapturer().captureRetryAfter(result);
    if (rateAbuseDetected(result, e)) {
      log.info("GitHub API rate abuse detected.  Implementing rate abuse avoidance protocols.");
      int retryTimeout = (retryAfter != null) ? retryAfter * 1000 : RATE_ABUSE_PENALTY_MS;
      rateAbuseDetectedPenalty = retryTimeout;
      // The delay grows by 250 ms only while it is below the cap. Being static, it persists across
      // calls and instances and never shrinks.
      if (rateAbuseAvoidanceDelay < MAX_RATE_ABUSE_AVOIDANCE_DELAY_MS) {
        rateAbuseAvoidanceDelay += RATE_ABUSE_AVOIDANCE_INCREMENT_MS;
        log.info("GitHub API rate abuse avoidance delay for pull requests increased to {} ms", rateAbuseAvoidanceDelay);
      }
      return true;
    }
    return false;
  }

  /**
   * Only a 403 can count as rate abuse. After a 403, abuse is signalled by a Retry-After header,
   * by a remaining count of exactly 0, or by an exception message containing "secondary rate
   * limit". Example: a 403 with remaining 5, no Retry-After and a message without that phrase
   * returns false.
   */
  private boolean rateAbuseDetected(Result result, Exception e) {
    if (HttpStatus.SC_FORBIDDEN != result.status()) {
      return false;
    }

    Integer retryAfter = getRateLimitCapturer().captureRetryAfter(result);
    Integer remaining = getRateLimitCapturer().captureRateLimitRemaining(result);
    boolean isSecondaryRateLimit = e.getMessage().contains("secondary rate limit");
    //Don't check for the existence of the remaining header when Retry-After is present.
    if (retryAfter == null && (remaining == null || remaining != 0)) {
      // Reached only when neither header signals exhaustion, so the message phrase is the last
      // test.
      if (!isSecondaryRateLimit) {
        return false;
      }
    }

    return true;
  }

  /**
   * Uses the larger of the standing delay and any pending penalty; for example, a delay of 3250
   * and a penalty of 60000 gives 60000. After the reset, later posts wait only the standing delay.
   */
  private int getRateLimitingDelay() {
    int rateLimitingDelay = Math.max(rateAbuseAvoidanceDelay, rateAbuseDetectedPenalty);
    //rateAbuseDetectedPenalty is the amount of time the app should not access the GitHub API before resuming operations.
    //This value is not needed once the delay is calculated, so it is reset.
    rateAbuseDetectedPenalty = 0;
    return rateLimitingDelay;
  }

  /**
   * General comments go to the issues comments path with the pull request number in the path,
   * unlike line comments, which go under pulls.
   */
  @Override
  public CommentResponse createPullRequestComment(final Integer pullRequestId, final String comment) throws IOException {
    StringEntity entity = buildCommentEntity(comment);
    Result result = path(REPOS, getProjectNamespace(), getProjectName(), ISSUES, String.valueOf(pullRequestId), COMMENTS)
        .post(entity);
    return parseResult(result, DefaultCommentResponse.class);
  }

  /**
   * The pull request id and the version are ignored, because GitHub addresses a comment by its id
   * alone.
   */
  @Override
  public CommentResponse updatePullRequestComment(final Long commentId,
                                                  final Integer pullRequestId,
                                                  final Integer version,
                                                  final String comment) throws IOException {
    return updatePullRequestComment(commentId, comment);
  }

  /**
   * Issue comments are addressed by id under issues/comments. No body is parsed, so
   * verifyStatusCode is the only check of the response.
   */
  @Override
  public void deletePullRequestComment(final Long commentId) throws IOException {
    Result result = path(REPOS, getProjectNamespace(), getProjectName(), ISSUES, COMMENTS, String.valueOf(commentId))
        .delete();
    verifyStatusCode(result);
  }

  /**
   * The pull request id and the version are ignored.
   */
  @Override
  public void deletePullRequestComment(final Long commentId, final Integer pullRequestId, final Integer version)
      throws IOException {
    deletePullRequestComment(commentId);
  }

  /**
   * Sends a PATCH with a new body to the same id-only issue comment path that delete uses.
   */
  private CommentResponse updatePullRequestComment(final Long commentId, final String comment) throws IOException {
    StringEntity entity = buildCommentEntity(comment);
    Result result = path(REPOS, getProjectNamespace(), getProjectName(), ISSUES, COMMENTS, String.valueOf(commentId))
        .patch(entity);
    return parseResult(result, DefaultCommentResponse.class);
  }

  /**
   * The payload has the single key "body".
   */
  private StringEntity buildCommentEntity(final String comment) {
    Map<String, String> payload = new HashMap<>();
    payload.put("body", comment);
    return new StringEntity(JsonUtils.toJson(payload), StandardCharsets.UTF_8);
  }

  @Override
  public GitApiClientUtils getClientUtils() {
    return new GitHubApiClientUtils();
  }

  /**
   * The token is sent in the Authorization header with the "token " prefix. The diff Accept header
   * is added only for .diff URIs, which is how getDiff gets raw diff text instead of JSON.
   */
  @Override
  protected void addExtraHeaders(final HttpRequest request) {
    request.addHeader("Authorization", new StringBuilder("token ").append(token).toString());
    maybeAddAcceptDiff(request);
  }

  private void maybeAddAcceptDiff(final HttpRequest request) {
    String uri = request.getRequestLine().getUri();
    if (uri.endsWith(".diff")) {
      request.addHeader("Accept", "application/vnd.github.v3.diff");
    }
  }

  @Override
  public StatusRequest getStatusRequestInstance() {
    return new GithubStatusRequest();
  }

  @Override
  protected Class<? extends User> getScmUserType() {
    return GithubUser.class;
  }

  /**
   * Review comments are posted to pulls/{id}/comments, where the body is tied to a commit sha, a
   * file path and a diff-relative position taken from DiffPosition.
   */
  @Override
  public CommentResponse createPullRequestLineComment(int pullRequestId, String body,
      String commit, DiffPosition diffPosition) throws IOException {
    StringEntity entity =
        buildLineCommentEntity(body, commit, diffPosition.getFilePath(), diffPosition.getDiffPosition());
    Result result = path(REPOS, getProjectNamespace(), getProjectName(),
        PULLS, String.valueOf(pullRequestId), "comments").post(entity);

    return parseResult(result, DefaultCommentResponse.class);
  }

  /**
   * Review comments are addressed by id alone under pulls/comments, so no pull request id is
   * needed.
   */
  @Override
  public CommentResponse updatePullRequestLineComment(long commentId,
      String comment) throws IOException {
    StringEntity entity = buildCommentEntity(comment);
    Result result = path(REPOS, getProjectNamespace(), getProjectName(), PULLS, COMMENTS, String.valueOf(commentId))
        .patch(entity);
    return parseResult(result, DefaultCommentResponse.class);
  }

  /**
   * The pull request id is ignored.
   */
  @Override
  public CommentResponse updatePullRequestLineComment(long commentId,
      int pullRequestId,String comment) throws IOException {
    return updatePullRequestLineComment(commentId,comment);
  }

  /**
   * The variant taking a version id is not supported and always throws.
   */
  @Override
  public CommentResponse updatePullRequestLineComment(long commentId, int versionId,
      int pullRequestId, String body) throws IOException {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public void deletePullRequestLineComment(long commentId) throws IOException {
    Result result = path(REPOS, getProjectNamespace(), getProjectName(), PULLS, COMMENTS, String.valueOf(commentId))
        .delete();
    verifyStatusCode(result);
  }

  /**
   * longValue unboxes commentId, so a null id throws NullPointerException before any request is
   * made.
   */
  @Override
  public void deletePullRequestLineComment(Long commentId, Integer pullRequestId, Integer version)
      throws IOException {
    deletePullRequestLineComment(commentId.longValue());
  }

  private StringEntity buildLineCommentEntity(final String body, final String commit,
      final String path, final int position) {
    Map<String, Object> payload = new HashMap<>();
    payload.put("body", body);
    payload.put("path", path);
    payload.put("commit_id", commit);
    payload.put("position", position);
    return new StringEntity(JsonUtils.toJson(payload), StandardCharsets.UTF_8);
  }

  /**
   * Appends ".diff" to the last path segment, for example pulls/42.diff. maybeAddAcceptDiff sees
   * that suffix and requests diff format, and the raw response text becomes the PrDiff.
   */
  @Override
  public PrDiff getDiff(int pullRequestIdentifier) throws IOException {
    Result result = path(REPOS, getProjectNamespace(), getProjectName(), PULLS, String.valueOf(pullRequestIdentifier) + ".diff")
        .get();
    verifyStatusCode(result);
    return new PrDiff(result.text());
  }

  /**
   * Probes write access by posting a pull request between two random UUID branch names that are
   * not expected to exist. A token that may create pull requests gets 422 for the unknown
   * branches. Any other status, such as 401, 403 or 404, is reported as insufficient scope.
   */
  @Override
  public ValidationResult validateTokenPermissions() throws IOException {
    GithubPullRequest request = new GithubPullRequest();
    request.setHead(UUID.randomUUID().toString());
    request.setBase(UUID.randomUUID().toString());
    request.setBody("testing");
    request.setTitle("test PR");
    StringEntity entity = new StringEntity(JsonUtils.toJson(request), StandardCharsets.UTF_8);
    Result httpResult = path(REPOS, getProjectNamespace(), getProjectName(), PULLS).post(entity);

    if (httpResult.status() != HttpStatus.SC_UNPROCESSABLE_ENTITY) {
      log.debug("Found an invalid token, status {}, message {}, oauth headers: {}", httpResult.status(), httpResult.message(), httpResult.header(X_OAUTH_SCOPES));
      return new ValidationResult(false, String.format("The token does not have sufficient access to the repository. Required scope: 'repo'."));
    }

    return new ValidationResult(true);
  }

  @Override
  public String getSshUrl() throws IOException {
    return getRepository().getSshUrl();
  }

  @Override
  protected String getApiClientId() {
    return "GitHubAPI";
  }

  /**
   * Supplies the GitHub capturer that the rate-abuse checks use to read Retry-After and
   * remaining-limit headers.
   */
  @Override
  protected RateLimitCapturer getRateLimitCapturer() {
    return RateLimitCapturerProvider.getRateLimitCapturers().forGitHub();
  }

  private GithubRepository getRepository() throws IOException {
    Result result = path(REPOS, getProjectNamespace(), getProjectName()).get();
    return parseResult(result, GithubRepository.class);
  }

  @Override
  public Status createPullRequestStatus(Integer pullRequestId, StatusRequest request) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  /**
   * No page or per_page query is sent, so only the contributors in the one response are read.
   * Logins are collected into a set, so duplicates collapse.
   */
  @Override
  public Set<String> getRepositoryContributorsUsernames() throws IOException {
    Result result = path(REPOS, getProjectNamespace(), getProjectName(), CONTRIBUTORS).get();
    List<ContributorDto> resultSet = parseResult(result, new TypeReference<List<ContributorDto>>(){});
    return resultSet.stream().map(ContributorDto::getLogin).collect(Collectors.toSet());
  }

  /**
   * Jackson target for one contributor entry, mapping only login. The no-argument constructor and
   * the setter let the mapper fill it in.
   */
  static class ContributorDto {

    private String login;

    public ContributorDto() {
    }

    public String getLogin() {
      return login;
    }

    public void setLogin(String login) {
      this.login = login;
    }
  }
}
