/*
 * Talks to the Bitbucket Server REST API at version 1.0 for the single repository whose URL is
 * given to the constructor, covering build statuses, branches, pull requests and their comments,
 * code insight reports and annotations, diffs, commit history and token checks. Most methods
 * resolve the namespace and project through getProjectUrl, build a path from the constant segments
 * under api, build-status or insights, send JSON bodies encoded as UTF-8, and then either decode
 * the reply with parseResult or check it with verifyStatusCode. addExtraHeaders puts bearer
 * authorization on the requests it is handed, and adds a plain-text Accept header when the URI
 * ends in .diff, which is the form of URI getDiff builds. The mutable pageLimit field is read by
 * getPageOfPrs, which getPullRequestsSince calls once per page. Several comment and status
 * operations throw UnsupportedOperationException instead of calling the server.
 */
package com.telralix.nexus.scm.bitbucket;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.NoSuchPullRequestException;
import com.telralix.nexus.scm.api.PrDiff;
import com.telralix.nexus.scm.api.common.JsonUtils;
import com.telralix.nexus.scm.api.model.CodeInsightAnnotation;
import com.telralix.nexus.scm.api.model.CommentResponse;
import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.DefaultCommentResponse;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.Status;
import com.telralix.nexus.scm.api.model.StatusRequest;
import com.telralix.nexus.scm.api.model.ValidationResult;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitBucketV1CommitsResponse;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1CodeInsightAnnotation;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1CodeInsightAnnotations;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1CodeInsightReport;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1PullRequest;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1PullRequestDetailedResponse;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1PullRequestsResponse;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1Repository;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1Status;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1StatusRequest;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A class for the Bitbucket Server (V1) api
 */
public class BitbucketV1ApiClient
    extends BaseBitbucketApiClient
    implements BitbucketApiClient<BitbucketV1CodeInsightReport, BitbucketV1CodeInsightAnnotation>
{
  private static final Logger log = LoggerFactory.getLogger(BitbucketV1ApiClient.class);

  /**
   * Path segments and version string joined by path(...) to form endpoint URIs; for example, API,
   * VERSION, PROJECTS, namespace, REPOS, project yields
   * api/1.0/projects/{namespace}/repos/{project}.
   */
  private static final String API = "api";

  private static final String BUILD_STATUS = "build-status";

  private static final String VERSION = "1.0";

  private static final String PROJECTS = "projects";

  private static final String REPOS = "repos";

  private static final String PULL_REQUESTS = "pull-requests";

  private static final String COMMITS = "commits";

  private static final String BRANCHES = "branches";

  private static final String INSIGHTS = "insights";

  private static final String REPORTS = "reports";

  private static final String COMMENTS = "comments";

  private static final String ANNOTATIONS = "annotations";

  private static final String DEFAULT = "default";

  /**
   * JSON field read both when matching branch names in isBranchOnServer and when reading the
   * default branch in getDefaultBranch.
   */
  private static final String DISPLAY_ID = "displayId";

  /**
   * Upper bounds handed to BitbucketApiClientUtils.abbreviate and convertDataToBitbucketFormat
   * before a code insight report is sent, so longer title, reporter, details and data values are
   * cut down on the client side.
   */
  private static final int TITLE_MAX_LENGTH = 450;

  private static final int REPORTER_MAX_LENGTH = 450;

  private static final int DETAILS_MAX_LENGTH = 2000;

  private static final int DATA_MAX_LENGTH = 6;

  private static final String UNSUPPORTED = "Feature not yet available for Bitbucket Server";
    
  /**
   * Statuses that validateTokenPermissions treats as proof of write access; 500 also needs a
   * matching error message before it counts.
   */
  private static final List<Integer> STATUS_CODES_FOR_REPO_WRITE = Arrays.asList(400, 404, 409, 500);

  /**
   * Value sent as the limit query parameter in getPageOfPrs; setPageLimit changes it for every
   * later page request made by this instance.
   */
  private int pageLimit = 100;

  public BitbucketV1ApiClient(final HttpClientUtils.Configuration config,
                              final String repositoryUrl,
                              final String username,
                              final String token)
  {
    super(config, repositoryUrl, username, token);
  }

  @Override
  public StatusRequest getStatusRequestInstance() {
    return new BitbucketV1StatusRequest();
  }

  @Override
  public Status createStatus(final String sha, final StatusRequest request) throws IOException {
    // The request is serialized as given, so callers should build it with getStatusRequestInstance
    // to get the V1 shape.
    StringEntity entity = new StringEntity(JsonUtils.toJson(request), StandardCharsets.UTF_8);
    // The parsed reply is discarded; the method relies on parseResult throwing for a failed post,
    // and otherwise returns a SUCCESSFUL status built locally from the sha.
    parseResult(path(BUILD_STATUS, VERSION, COMMITS, sha).post(entity));
    return new BitbucketV1Status("SUCCESSFUL", sha);
  }

  @Override
  public boolean isRepositoryPrivate() throws IOException {
    return getRepository().isPrivate();
  }

  /**
   * Check if a branch exists in Bitbucket.
   *
   * @param branchName The name of the branch.
   * @return true if the branch exists, false otherwise.
   */
  @Override
  public boolean isBranchOnServer(String branchName) throws IOException {
    ProjectUrl url = getProjectUrl();
    // Branch details are turned off and filterText narrows the server-side search, but that filter
    // is not treated as exact, so the loop below compares names itself.
    Result result = path(API, VERSION, PROJECTS,
        url.getNamespace(), REPOS, url.getProject(), BRANCHES)
        .query("details", "false", "filterText", branchName)
        .get();
    ObjectNode resultNode = parseResult(result, ObjectNode.class);
    Iterator<JsonNode> iterator = resultNode.path("values").elements();
    while(iterator.hasNext()) {
      JsonNode currentNode = iterator.next();
      // Exact equality on displayId means a search for main will not match a returned branch named
      // main-old; only an identical name returns true, and if no value matches the method returns
      // false.
      if (branchName.equals(currentNode.path(DISPLAY_ID).textValue())) {
        return true;
      }
      log.debug("No match on branch name: {}", currentNode);
    }
    return false;
  }

  @Override
  public PullRequestResponse createPullRequest(final String head,
                                               final String base,
                                               final String title,
                                               final String body)
      throws IOException
  {
    ProjectUrl url = getProjectUrl();
    // head and base are passed to the DTO constructor in the order it takes them: title, body,
    // head, base.
    BitbucketV1PullRequest request = new BitbucketV1PullRequest(title, body, head, base);
    StringEntity entity = new StringEntity(JsonUtils.toJson(request), StandardCharsets.UTF_8);

    Result result = path(API, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), PULL_REQUESTS).post(entity);
    return parseResult(result, BitbucketV1PullRequestDetailedResponse.class);
  }

  @Override
  public CommentResponse createPullRequestComment(final Integer pullRequestId, final String comment)
      throws IOException
  {
    ProjectUrl url = getProjectUrl();
    ImmutableMap<Object, Object> payload = ImmutableMap.of("text", comment);
    return createPullRequestComment(pullRequestId, url, payload);
  }

  @Override
  public CommentResponse updatePullRequestComment(final Long commentId, final Integer pullRequestId, final Integer version, final String comment) throws IOException {
    ProjectUrl url = getProjectUrl();
    // The comment's version number is sent with the new text, so callers must pass the version
    // they last read for this comment.
    Map<String, Object> payload = ImmutableMap.of("text", comment, "version", version);
    Result result = path(API, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), PULL_REQUESTS, Integer.toString(pullRequestId), COMMENTS, Long.toString(commentId))
        .put(new StringEntity(JsonUtils.toJson(payload), StandardCharsets.UTF_8));
    return parseResult(result, DefaultCommentResponse.class);
  }

  @Override
  public void deletePullRequestComment(final Long commentId) throws IOException {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  /**
   * this method create a line comment to a specific pr with discrete parameters
   * @param pullRequestId: pull request number
   * @param body: comment text string
   * @param commit: commit ref that the comment resolve to in order to create a display position
   * @param diffPosition: object contain all information of pass, file_path, line_number and etc
   * @return the created comment, or an empty response if the position refers to an old line number
   */
  @Override
  public CommentResponse createPullRequestLineComment(int pullRequestId, String body, String commit, DiffPosition diffPosition) throws IOException {

    // Only comments on the new side of the diff are supported; a position carrying an old line
    // number produces an empty response and no request, since the anchor below is always built as
    // an added line in the TO file.
    if (diffPosition.hasOldLineNumber())
      return new DefaultCommentResponse();

    ProjectUrl url = getProjectUrl();
    ImmutableMap<Object, Object> payload = ImmutableMap
        .builder()
        .put("text", body)
        .put("anchor", ImmutableMap.builder()
            .put("path", diffPosition.getFilePath())
            .put("line", diffPosition.getNewLineNumber())
            .put("diffType", "EFFECTIVE")
            .put("fileType", "TO")
            .put("lineType", "ADDED").build()
        ).build();
    return createPullRequestComment(Integer.valueOf(pullRequestId), url, payload);
  }

  @Override
  public CommentResponse updatePullRequestLineComment(final long commentId, final String body) {
    throw new UnsupportedOperationException("Feature not yet available for Bitbucket");
  }

  @Override
  public CommentResponse updatePullRequestLineComment(final long commentId, final int pullRequestId, final String body) {
    throw new UnsupportedOperationException("Feature not yet available for Bitbucket");
  }

  @Override
  public void deletePullRequestLineComment(final long commentId) {
    throw new UnsupportedOperationException("Feature not yet available for Bitbucket");
  }

  @Override
  public void deletePullRequestComment(final Long commentId, final Integer pullRequestId, final Integer version) throws IOException {
    ProjectUrl url = getProjectUrl();

    // The comment's version goes in the query string, not in a body, for this delete; the result
    // is only checked for its status.
    Result result = path(API, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), PULL_REQUESTS, String.valueOf(pullRequestId), COMMENTS, String.valueOf(commentId))
        .query("version", String.valueOf(version))
        .delete();

    verifyStatusCode(result);
  }

  @Override
  public GitApiClientUtils getClientUtils() {
    return new BitbucketApiClientUtils();
  }

  @Override
  // coverity[PARAMETER_HIDES_MEMBER: FALSE]
  public void createCodeInsightReport(final String commitHash, final String details,
                                      final BitbucketCodeInsightReportOutcome result,
                                      final BitbucketCodeInsightReportType type,
                                      final String title, final String reporter,
                                      final URI linkUrl, final URI logoUrl, final String key,
                                      final Map<String, Object> data)
      throws IOException
  {
    ProjectUrl url = getProjectUrl();
    // Text fields are cut to their limits before serialization, and the data map is converted with
    // at most DATA_MAX_LENGTH entries; the key is sent both in the body and as the last path
    // segment.
    BitbucketV1CodeInsightReport codeInsightRequest =
        new BitbucketV1CodeInsightReport(
            key,
            BitbucketApiClientUtils.abbreviate(details, DETAILS_MAX_LENGTH, "details"),
            result,
            BitbucketApiClientUtils.abbreviate(title, TITLE_MAX_LENGTH, "title"),
            BitbucketApiClientUtils.abbreviate(reporter, REPORTER_MAX_LENGTH, "reporter"),
            linkUrl,
            logoUrl,
            convertDataToBitbucketFormat(data, DATA_MAX_LENGTH));

    StringEntity entity = new StringEntity(JsonUtils.toJson(codeInsightRequest), StandardCharsets.UTF_8);
    // The report is written with PUT to commits/{commitHash}/reports/{key}, so the same commit and
    // key address the same report for getCodeInsightReport and deleteCodeInsightReport.
    Result response = path(INSIGHTS, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), COMMITS, commitHash, REPORTS, key).put(entity);
    verifyStatusCode(response);
  }

  @Override
  public BitbucketV1CodeInsightReport getCodeInsightReport(final String commitHash, final String key) throws IOException {
    ProjectUrl url = getProjectUrl();
    Result response = path(INSIGHTS, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), COMMITS,
        commitHash, REPORTS, key)
        .get();
    return parseResult(response, BitbucketV1CodeInsightReport.class);
  }

  @Override
  public void deleteCodeInsightReport(final String commitHash, final String key) throws IOException {
    ProjectUrl url = getProjectUrl();
    Result response = path(INSIGHTS, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), COMMITS,
        commitHash, REPORTS, key)
        .delete();
    verifyStatusCode(response);
  }

  @Override
  public void createCodeInsightAnnotations(final String commitHash, final String key, final List<CodeInsightAnnotation> annotations) throws IOException {
    ProjectUrl url = getProjectUrl();
    // Annotations are wrapped in a JSON object under the field annotations and posted to the
    // report's annotations path; the report for this key has to exist on the commit for the
    // annotations to attach to it.
    StringEntity entity = new StringEntity(JsonUtils.toJson(ImmutableMap.of("annotations", annotations)), StandardCharsets.UTF_8);
    Result response = path(INSIGHTS, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), COMMITS, commitHash, REPORTS, key, ANNOTATIONS).post(entity);
    verifyStatusCode(response);
  }

  @Override
  public List<BitbucketV1CodeInsightAnnotation> getCodeInsightAnnotations(final String commitHash, final String key) throws IOException {
    ProjectUrl url = getProjectUrl();
    Result response = path(INSIGHTS, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), COMMITS,
        commitHash, REPORTS, key, ANNOTATIONS)
        .get();
    // The server's wrapper object is unwrapped so callers receive just the annotation list.
    return parseResult(response, BitbucketV1CodeInsightAnnotations.class).getAnnotations();
  }

  @Override
  public void deletePullRequestLineComment(final Long commentId, final Integer pullRequestId, final Integer version) throws IOException {
      // Line comments on this server are ordinary pull request comments with an anchor, so
      // deletion goes through the same versioned comment delete.
      deletePullRequestComment(commentId, pullRequestId, version);
  }

  @Override
  public PrDiff getDiff(final int pullRequestIdentifier) throws IOException {
    ProjectUrl url = getProjectUrl();
    // The id and suffix form one path segment, for example pull request 42 becomes
    // pull-requests/42.diff, and that suffix is what makes addExtraHeaders ask for plain text.
    Result result = path(API, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), PULL_REQUESTS, pullRequestIdentifier + ".diff").get();
    // Uses the diff-specific check so a 500 is logged with a version hint before the usual status
    // handling.
    verifyStatusCodeForPRDiff(result);
    return new PrDiff(result.text());
  }

  @Override
  protected void addExtraHeaders(final HttpRequest request) {
    // Default Bitbucket auth is bearer.
    request.addHeader("Authorization", "Bearer " + token);
    // The suffix test sees the whole request URI, so it applies only when the URI ends with .diff
    // and has no query string after it.
    if (request.getRequestLine().getUri().endsWith(".diff")) {
      request.addHeader("Accept", ContentType.TEXT_PLAIN.getMimeType());
    }
  }

  /**
   * Retrieve the requested amount of PRs since the fromDate.
   * @param fromDate list of PRs starting from this date
   * @return list of PRs starting from fromDate, the response will be ordered oldest to newest
   * @throws IOException if a request fails
   */
  @Override
  public List<PullRequest> getPullRequestsSince(String org, final OffsetDateTime fromDate, final int pullRequestLimit) throws IOException {
    // Paging starts at offset 0; each later page starts at the nextPageStart the server reported
    // for the previous one.
    BitbucketV1PullRequestsResponse bitbucketPullRequestsResponse = getPageOfPrs(0);
    // The collected pull requests are sorted by creation time before filtering, so the oldest pull
    // request comes first, whatever order the pages arrived in.
    List<PullRequest> collector = new ArrayList<>();
    collector.addAll(bitbucketPullRequestsResponse.getValues());

    int pageCount = 1;

    while (!bitbucketPullRequestsResponse.isLastPage()) {
      // Load every page; filtering and limiting are applied afterwards.
      bitbucketPullRequestsResponse = getPageOfPrs(bitbucketPullRequestsResponse.getNextPageStart());
      collector.addAll(bitbucketPullRequestsResponse.getValues());
      pageCount++;
    }

    // Worked example: with PRs created at 09:00, 10:00, 11:00 and 12:00, fromDate 10:00 and limit
    // 2, sorting keeps that order, the strict isAfter drops 09:00 and 10:00, and 11:00 and 12:00
    // are returned. A limit of 0 returns an empty list, and a negative limit makes Stream.limit
    // throw IllegalArgumentException.
    List<PullRequest> filteredResults = collector.stream()
      .sorted(Comparator.comparing(PullRequest::getCreated))
      .filter(pr -> pr.getCreated()
          .toInstant()
          .atOffset(ZoneOffset.UTC)
          .isAfter(fromDate)
      )
      .limit(pullRequestLimit)
      .collect(Collectors.toList());

    log.debug("Loading {} pages of data resulting in {} open prs. Returning {} of the open PRs after " +
        "filtering for {} pullRequestLimit created since {}",
      pageCount, collector.size(), filteredResults.size(), pullRequestLimit, fromDate);

    return filteredResults;
  }

  @Override
  public CommitInformation getCommitInformationForCommit(final String org,
                                                         final String repository,
                                                         final String commitHash,
                                                         final String defaultBranch,
                                                         final int commitHistoryLimit,
                                                         final int associatedPullRequestLimit)
      throws IOException
  {
    ProjectUrl projectUrl = getProjectUrl();
    // The commit listing walks back from the tip of the given default branch, capped at
    // commitHistoryLimit entries.
    Result commitsResult = path(API, VERSION, PROJECTS, projectUrl.getNamespace(),
        REPOS, projectUrl.getProject(), COMMITS)
        .query("until", defaultBranch,
            "withCounts", "true",
            "limit", Integer.toString(commitHistoryLimit))
        .get();
    BitBucketV1CommitsResponse commitsOnDefaultBranch = parseResult(commitsResult,
        BitBucketV1CommitsResponse.class);

    // Second request lists the pull requests that contain the given commit; only the first page
    // returned is used.
    Result pullRequestResult = path(API, VERSION, PROJECTS, projectUrl.getNamespace(),
        REPOS, projectUrl.getProject(), COMMITS, commitHash, PULL_REQUESTS)
        .get();
    BitbucketV1PullRequestsResponse pullRequestsContainingCommit = parseResult(pullRequestResult,
        BitbucketV1PullRequestsResponse.class);

    CommitInformation commitInformation = new CommitInformation();

    commitsOnDefaultBranch.getValues().stream().forEach(commitInformation::addCommit);
    // Privacy is set once per pull request, so the last pull request in the list decides the
    // value; when none contain the commit it is never set here.
    pullRequestsContainingCommit.getValues().stream().forEach(pullRequest -> {
      commitInformation.addPullRequest(pullRequest);
      commitInformation.setRepositoryPrivate(pullRequest.isRepositoryPrivate());
    });
    
    return commitInformation;
  }

  /**
   * We attempt to create a branch with an invalid start point. A status of 400, 404, 409 or 500 (with the
   * expected "not a valid object name" message) means the token has write access; any other status means it does not.
   *
   * @return the validation result for the token's permissions
   * @throws IOException
   */
  @Override
  public ValidationResult validateTokenPermissions() throws IOException {
    // A random UUID as the start point cannot name an existing commit, so the create-branch call
    // should fail without creating anything, and the kind of failure shows whether the token was
    // allowed to write.
    String invalidStartPoint = UUID.randomUUID().toString();
    Map<String, String> branchBody = ImmutableMap.of("name", "iq-config-test-branch", "startPoint",
        invalidStartPoint, "message", "branch to test IQ permissions");
    StringEntity entity = new StringEntity(JsonUtils.toJson(branchBody), StandardCharsets.UTF_8);
    ProjectUrl url = getProjectUrl();
    Result httpResult = path(API, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(),
          BRANCHES).post(entity);

    // Any status outside the list, including a 2xx or a 401/403, yields a failed validation whose
    // message carries the status; for example 403 gives a message ending with Server status code:
    // 403.
    if( !STATUS_CODES_FOR_REPO_WRITE.contains(httpResult.status())){
      log.debug("Found an invalid token for repo {}: status {}, message {}", url, httpResult.status(), httpResult.message());
      return new ValidationResult(false, "The token does not have sufficient access. Required 'Projects:Read', 'Repositories:Write'." +
          "Server status code: "+httpResult.status());
    }
    // A 500 only counts as success when its message names the random start point as an invalid
    // object; any other 500, or one with no message, is reported as a server error.
    if( httpResult.status() == 500) {
        String expectedSubMessage = "fatal: not a valid object name: '" + invalidStartPoint + "'";
            if( httpResult.message() == null || !httpResult.message().contains(expectedSubMessage) ) {
                log.error("Internal Bitbucket server error while validating token permissions for repo {}: status {}, message {}", url, httpResult.status(), httpResult.message());
                return new ValidationResult(false, "Internal Bitbucket server error while validating token permissions.");
            }
        }
        return new ValidationResult(true);
    }
    
  @Override
  public String getSshUrl() throws IOException {
    Links links = getRepository().getLinks();
    // Returns null when the repository's links have no SSH clone entry, rather than throwing.
    return links.getSshClone().isPresent() ? links.getSshClone().get().getHref() : null;
  }
  
  @VisibleForTesting
  public void setPageLimit(final int pageLimit) {
    this.pageLimit = pageLimit;
  }

  @VisibleForTesting
  BitbucketV1PullRequestsResponse getPageOfPrs(final int start) throws IOException {
    ProjectUrl url = getProjectUrl();
    log.debug("Loading page of PRs starting at {} with limit of {}", start, pageLimit);
    return parseResult(
        path(API, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), PULL_REQUESTS)
          .query("limit", Integer.toString(pageLimit),
            "start", Integer.toString(start),
            "order", "OLDEST")
          .get(),
        BitbucketV1PullRequestsResponse.class
    );
  }

  @Override
  protected String getApiClientId() {
    return "BitBucketV1API";
  }

  /**
   * Shared by isRepositoryPrivate and getSshUrl; each call makes a new request, so nothing is
   * cached between them.
   */
  private BitbucketV1Repository getRepository() throws IOException {
    ProjectUrl url = getProjectUrl();
    Result result = path(API, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject()).get();
    return parseResult(result, BitbucketV1Repository.class);
  }

  /**
   * Throws a 500-specific exception when the PR diff request returns a 500, otherwise applies the usual status checks.
   * @param result
   * @throws IOException
   */
  protected void verifyStatusCodeForPRDiff(Result result) throws IOException {
    int statusCode = result.status();
    // A 500 is turned into an HttpResponseException with the status and reason right away, so the
    // base class check never runs for it; other statuses go through the base check unchanged.
    if( statusCode == 500 ) {
      log.warn("Request for PR diff was rejected, please ensure that your Bitbucket server is a supported version (v6.7 or above).");
      throw new HttpResponseException(result.status(), result.reason());
    }
    super.verifyStatusCode(result);
  }
  
  /**
   * Common path for plain and line comments: both differ only in payload, which is serialized
   * once, logged at trace level and posted to the pull request's comments endpoint.
   */
  private CommentResponse createPullRequestComment(final Integer pullRequestId, final ProjectUrl url, final ImmutableMap<Object, Object> payload) throws IOException {

    String payloadString = JsonUtils.toJson(payload);
    log.trace("Create comment payload for PR#{} :", pullRequestId);
    log.trace(payloadString);

    Result result = path(
      API,
      VERSION,
      PROJECTS,
      url.getNamespace(),
      REPOS,
      url.getProject(),
      PULL_REQUESTS,
      Integer.toString(pullRequestId),
      COMMENTS)
      .post(new StringEntity(payloadString, StandardCharsets.UTF_8));
    return parseResult(result, DefaultCommentResponse.class);
  }
      @Override
    public String getDefaultBranch() throws IOException {
        ProjectUrl url = getProjectUrl();
        // Reads the repository's default branch from branches/default and takes its displayId from
        // the generic map.
        Result result = path(API, VERSION, PROJECTS, url.getNamespace(), REPOS, url.getProject(), BRANCHES, DEFAULT)
                .get();
        HashMap<String, Object> map = parseResult(result, new TypeReference<HashMap<String, Object>>() {
        });
        // Returns an empty string rather than null when the reply is empty or has no displayId, so
        // callers must test for an empty name.
        if (map != null && map.get(DISPLAY_ID) != null) {
            return map.get(DISPLAY_ID).toString();
        } else {
            return "";
        }
    }

    @Override
    public Status createPullRequestStatus(Integer pullRequestId, StatusRequest request) {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public PullRequestLifecycleInfo getPullRequestLifecycleInfoById(String org, String repository, int pullRequestNumber) throws IOException, NoSuchPullRequestException {
        ProjectUrl url = getProjectUrl();
        Result result = path(
                API,
                VERSION,
                PROJECTS,
                url.getNamespace(),
                REPOS,
                url.getProject(),
                PULL_REQUESTS,
                Integer.toString(pullRequestNumber)
        ).get();
        // The 404 check comes before verifyStatusCode so that a missing pull request reaches the
        // caller as NoSuchPullRequestException with the namespace, project and number, instead of
        // a generic status failure.
        if (result.status() == 404) throw new NoSuchPullRequestException(url.getNamespace(), url.getProject(), pullRequestNumber);
        verifyStatusCode(result);
        return parseResult(result, BitbucketV1PullRequestDetailedResponse.class);
    }
}
