/*
 * Calls the Bitbucket Cloud REST API for one repository, whose namespace and project come from
 * getProjectUrl. It covers commit build statuses, pull requests and their comments, code insight
 * reports and annotations, and repository metadata. The username and app password are set as
 * server authentication on the HTTP configuration before the base class is built, so no extra
 * headers are added per request. Each operation builds a path under
 * repositories/{namespace}/{project}, sends its body as UTF-8 JSON, and then either parses the
 * response into a DTO or checks its status code. Paged lists follow each response's next link, and
 * many of the comment, line-comment, diff and status operations throw
 * UnsupportedOperationException.
 */
package com.telralix.nexus.scm.bitbucket;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableMap;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.insight.client.utils.SimpleAuthentication;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.NoSuchPullRequestException;
import com.telralix.nexus.scm.api.PrDiff;
import com.telralix.nexus.scm.api.base.MissingSourceControlConfigException;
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
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2CodeInsightAnnotation;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2CodeInsightAnnotationPagedResponse;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2CodeInsightReport;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2PullRequest;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2PullRequestLifecycleInfo;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2PullRequestPagedResponse;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2PullRequestResponse;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2Repository;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2Status;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2StatusRequest;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpRequest;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitbucketV2ApiClient
    extends BaseBitbucketApiClient
    implements BitbucketApiClient<BitbucketV2CodeInsightReport, BitbucketV2CodeInsightAnnotation>
{
  private static final Logger log = LoggerFactory.getLogger(BitbucketV2ApiClient.class);

  private static final String REPOS = "repositories";

  private static final String BRANCHES = "refs/branches";

  private static final String PULLS = "pullrequests";

  private static final String COMMIT = "commit";

  private static final String STATUSES = "statuses";

  private static final String BUILD = "build";

  private static final String COMMENTS = "comments";

  private static final String REPORTS = "reports";

  private static final String ANNOTATIONS = "annotations";

  /**
   * Titles are passed through abbreviate against this length before a code insight report is sent.
   */
  private static final int TITLE_MAX_LENGTH = 450;

  /**
   * Report details are passed through abbreviate against this length before a code insight report
   * is sent.
   */
  private static final int DETAILS_MAX_LENGTH = 2000;

  /**
   * Bound passed to convertDataToBitbucketFormat when a report's data map is converted.
   */
  private static final int DATA_MAX_LENGTH = 10;

  private static final String UNSUPPORTED = "Feature not yet available for Bitbucket Cloud";

  /**
   * Holds the same path segment as PULLS; the comment and lifecycle calls use this constant, while
   * the create, validate and list calls use PULLS.
   */
  private static final String PULL_REQUESTS = "pullrequests";

  public BitbucketV2ApiClient(final HttpClientUtils.Configuration httpClientConfiguration, final String scmUrl, final String scmUsername,
      final String scmAppPassword)
  {
    // A static helper attaches the credentials to the configuration because Java allows no
    // statements before super; the empty string goes in as the token. The username check runs only
    // after super, so a null username has already been placed into the authentication before it
    // fails here.
    super(configureAuthentication(httpClientConfiguration, scmUsername, scmAppPassword), scmUrl, scmUsername, "");
    MissingSourceControlConfigException.ensureNotNull(scmUsername, "username");
  }

  @Override
  public StatusRequest getStatusRequestInstance() {
    return new BitbucketV2StatusRequest();
  }

  @Override
  public Status createStatus(String sha, StatusRequest statusRequest) throws IOException {
    StringEntity se = new StringEntity(JsonUtils.toJson(statusRequest), StandardCharsets.UTF_8);
    ProjectUrl repo = getProjectUrl();
    // POSTs to repositories/{ns}/{project}/commit/{sha}/statuses/build. The sha is then copied
    // from the argument onto the parsed status so that callers get it back.
    Result r = path(REPOS, repo.getNamespace(), repo.getProject(), COMMIT, sha, STATUSES, BUILD).post(se);
    BitbucketV2Status v2status = parseResult(r, BitbucketV2Status.class);
    v2status.setSha(sha);
    return v2status;
  }

  @Override
  public boolean isRepositoryPrivate() throws IOException {
    BitbucketV2Repository repo = getRepository();
    return repo.isPrivate();
  }

  @Override
  public boolean isBranchOnServer(String branchName) throws IOException {
    ProjectUrl repoUrl = getProjectUrl();
    String owner = repoUrl.getNamespace();
    String repoName = repoUrl.getProject();

    Result result = path(REPOS, owner, repoName, BRANCHES, branchName).get();
    // Any status other than 200, whether a 404 for a missing branch or a server error, yields
    // false rather than an exception.
    if (result.status()==200) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public PullRequestResponse createPullRequest(final String sourceBranch, final String targetBranch, final String title,
      final String description) throws IOException
  {
    ProjectUrl repo = getProjectUrl();
    BitbucketV2PullRequest bitbucketv2PullRequestRequest = new BitbucketV2PullRequest(sourceBranch, targetBranch, title, description);

    StringEntity se = new StringEntity(JsonUtils.toJson(bitbucketv2PullRequestRequest), StandardCharsets.UTF_8);
    Result result = path(REPOS, repo.getNamespace(), repo.getProject(), PULLS).post(se);

    ObjectNode resultNode = parseResult(result, ObjectNode.class);
    // Jackson's path returns missing nodes instead of null, so a response without links.html.href
    // gives a null textValue rather than throwing.
    String prUrl = resultNode.path("links").path("html").path("href").textValue();

    // A blank or missing URL counts as failure; the raw response body is logged before the
    // IOException is thrown.
    if (prUrl == null || prUrl.trim().length() <= 0) {
      log.error("Failed to create PR, cannot parse Json attribute '/links/html/href' in response: {}", result.text());
      throw new IOException("Failed to create PR, unable to parse response from Bitbucket cloud.");
    }

    // Only the web URL of the new pull request is returned to the caller.
    BitbucketV2PullRequestResponse prResp = new BitbucketV2PullRequestResponse();
    prResp.setUrl(prUrl);

    return prResp;
  }

  /**
   * Creates a comment regarding a pull request
   *
   * @param pullRequestId the pull request Id
   * @param comment String body of comment to be added to the pull request
   *
   * @throws IOException Problems being raised by remote server
   */
  @Override
  public CommentResponse createPullRequestComment(final Integer pullRequestId, final String comment) throws IOException {
    ProjectUrl repo = getProjectUrl();
    // e.g {"content": {"raw": "This is a comment"}}
    Map<String, Map<String, String>> commentMap = ImmutableMap.of("content", ImmutableMap.of("raw", comment));
    // POSTs to .../pullrequests/{id}/comments. A null pullRequestId fails when unboxed for
    // Integer.toString, and a null comment fails in Guava's ImmutableMap.of, both before any
    // request is made.
    Result result = path(REPOS,
        repo.getNamespace(),
        repo.getProject(),
        PULL_REQUESTS,
        Integer.toString(pullRequestId),
        COMMENTS).post(
        new StringEntity(JsonUtils.toJson(commentMap), StandardCharsets.UTF_8));

    return parseResult(result, DefaultCommentResponse.class);
  }

  /**
   * Updates a comment to a pull request
   *
   * @param comment new body of the comment
   * @param commentId ID of comment that will be updated
   *
   * @return CommentResponse, contains values of updated comment
   * @throws IOException Problems being raised by remote server
   */
  @Override
  public CommentResponse updatePullRequestComment(final Long commentId, Integer pullRequestId, Integer version, final String comment) throws IOException {

    ProjectUrl repo = getProjectUrl();
    // e.g {"content": {"raw": "This is a comment"}}
    Map<String, Map<String, String>> commentMap = ImmutableMap.of("content", ImmutableMap.of("raw", comment));
    // PUTs the new raw content to .../comments/{commentId}; both ids must be non-null because they
    // are unboxed for toString.
    Result result = path(REPOS,
        repo.getNamespace(),
        repo.getProject(),
        PULL_REQUESTS,
        Integer.toString(pullRequestId),
        COMMENTS,
        Long.toString(commentId)).put(
        new StringEntity(JsonUtils.toJson(commentMap), StandardCharsets.UTF_8));
    return parseResult(result, DefaultCommentResponse.class);
  }

  @Override
  public void deletePullRequestComment(final Long commentId) throws IOException {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public void deletePullRequestComment(final Long commentId, final Integer pullRequestId, final Integer version) throws IOException {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public GitApiClientUtils getClientUtils() {
    return new BitbucketApiClientUtils();
  }

  @Override
  public CommentResponse createPullRequestLineComment(final int pullRequestId, final String body, final String commit, final DiffPosition diffPosition) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public CommentResponse updatePullRequestLineComment(final long commentId, final String body) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public CommentResponse updatePullRequestLineComment(final long commentId, final int pullRequestId, final String body) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public void deletePullRequestLineComment(final long commentId) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public void deletePullRequestLineComment(final Long commentId, final Integer pullRequestId, final Integer version) throws IOException {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public PrDiff getDiff(final int pullRequestIdentifier) throws IOException {
    throw new UnsupportedOperationException("not yet implemented");
  }

  @Override
  public ValidationResult validateTokenPermissions() throws IOException {
    // bitbucket's token is app password, and currently doesn't have a means to validate whether the token has the required permissions.
    ProjectUrl repo = getProjectUrl();


    // Two random UUIDs name branches that will not exist, so a pull request between them cannot be
    // created and the server is expected to reject it.
    String sourceBranch = UUID.randomUUID().toString();
    String targetBranch = UUID.randomUUID().toString();

    BitbucketV2PullRequest bitbucketv2PullRequestRequest = new BitbucketV2PullRequest(sourceBranch, targetBranch, null,
        null);


    StringEntity se = new StringEntity(JsonUtils.toJson(bitbucketv2PullRequestRequest), StandardCharsets.UTF_8);
    Result result = path(REPOS, repo.getNamespace(), repo.getProject(), PULLS).post(se);

    if (result.status() == 400) {
      // do a post to the repo, on non-existent source/destination branches to validate permissions
      // this will get a 400 status code, since the branches don't exist
      // if there's a 403/404 returned, then the token doesn't have the right permissions
      return new ValidationResult(true);
    }
    else {
      // Any status other than 400, including an unexpected success, is reported as a missing
      // pullrequest:write permission.
      log.debug("Unable to validate token permissions for repo {}: http status: {}, message: {}", repo, result.status(), result.message());
      return new ValidationResult(false, "Token missing permissions, required: pullrequest:write");
    }
  }

  @Override
  public String getSshUrl() throws IOException {
    // Fetches the repository metadata again on every call; nothing is cached.
    return getRepository().getSshCloneLinkUrl();
  }

  @Override
  protected void addExtraHeaders(final HttpRequest request) {
    // no extra headers are needed
  }

  @Override
  public void createCodeInsightReport(String commitHash, String details, BitbucketCodeInsightReportOutcome result, BitbucketCodeInsightReportType type, String title, String reporter, URI link, URI logoUrl,
      String externalId, Map<String, Object> data)
      throws IOException
  {
    ProjectUrl repo = getProjectUrl();
    // Details are abbreviated against 2000 and the title against 450, with the field name passed
    // along for each. The data map is converted with a bound of 10.
    BitbucketV2CodeInsightReport codeInsightRequest =
        new BitbucketV2CodeInsightReport(BitbucketApiClientUtils.abbreviate(details, DETAILS_MAX_LENGTH, "details"), result, type, BitbucketApiClientUtils.abbreviate(title,
            TITLE_MAX_LENGTH, "title"), reporter, link, logoUrl, convertDataToBitbucketFormat(data, DATA_MAX_LENGTH));

    StringEntity requestStringEntity = new StringEntity(JsonUtils.toJson(codeInsightRequest), StandardCharsets.UTF_8);
    // PUTs to .../commit/{hash}/reports/{externalId}, so the caller's externalId names the report
    // and a repeated call targets the same URL.
    Result response = path(REPOS, repo.getNamespace(), repo.getProject(), COMMIT, commitHash, REPORTS, externalId).put(requestStringEntity);
    // Only the response status is checked; the body is not read.
    verifyStatusCode(response);
  }

  @Override
  public BitbucketV2CodeInsightReport getCodeInsightReport(String commitHash, String externalId) throws IOException {
    ProjectUrl repo = getProjectUrl();
    Result response = path(REPOS, repo.getNamespace(), repo.getProject(), COMMIT, commitHash, REPORTS, externalId).get();
    return parseResult(response, BitbucketV2CodeInsightReport.class);
  }

  @Override
  public void deleteCodeInsightReport(String commitHash, String externalId) throws IOException {
    ProjectUrl repo = getProjectUrl();
    Result response = path(REPOS, repo.getNamespace(), repo.getProject(), COMMIT, commitHash, REPORTS, externalId).delete();
    verifyStatusCode(response);
  }

  @Override
  public void createCodeInsightAnnotations(String commitHash, String externalId, List<CodeInsightAnnotation> annotations) throws IOException {
    ProjectUrl repo = getProjectUrl();
    StringEntity se = new StringEntity(JsonUtils.toJson(annotations), StandardCharsets.UTF_8);
    // Sends all annotations in one POST as a JSON array, serialised in the form the caller passed
    // them.
    Result response = path(REPOS, repo.getNamespace(), repo.getProject(), COMMIT, commitHash, REPORTS, externalId, ANNOTATIONS).post(se);
    verifyStatusCode(response);
  }

  @Override
  public List<BitbucketV2CodeInsightAnnotation> getCodeInsightAnnotations(String commitHash, String externalId) throws IOException {
    ProjectUrl repo = getProjectUrl();
    Result response = path(REPOS, repo.getNamespace(), repo.getProject(), COMMIT, commitHash, REPORTS, externalId, ANNOTATIONS).get();
    List<BitbucketV2CodeInsightAnnotation> annotations = new ArrayList<>();
    BitbucketV2CodeInsightAnnotationPagedResponse annotationPagedResponse =
        parseResult(response, BitbucketV2CodeInsightAnnotationPagedResponse.class);
    annotations.addAll(annotationPagedResponse.getValues());
    // Follows the next link until a page has none; three pages mean one path GET plus two url
    // GETs, with every page's values appended in order.
    while (StringUtils.isNotEmpty(annotationPagedResponse.getNext())) {
      response = url(annotationPagedResponse.getNext()).get();
      annotationPagedResponse = parseResult(response, BitbucketV2CodeInsightAnnotationPagedResponse.class);
      annotations.addAll(annotationPagedResponse.getValues());
    }
    return annotations;
  }

  private static HttpClientUtils.Configuration configureAuthentication(HttpClientUtils.Configuration httpClientConfiguration, final String scmUsername,
      final String scmAppPassword)
  {
    // Sets the server authentication on the caller's configuration object itself and returns that
    // same object, so the caller's configuration is changed.
    SimpleAuthentication serverAuth = new SimpleAuthentication();
    serverAuth.setUsername(scmUsername);
    serverAuth.setPassword(scmAppPassword);
    httpClientConfiguration.setServerAuth(serverAuth);
    return httpClientConfiguration;
  }

  @Override
  public List<PullRequest> getPullRequestsSince(final String org, final OffsetDateTime start, final int limit) throws IOException {
    Date date = Date.from(start.toInstant());
    List<PullRequest> result = new ArrayList<>();
    ProjectUrl repo = getProjectUrl();
    // Find PRs involving private repos that are currently open
    Result response = path(REPOS, repo.getNamespace(), repo.getProject(), PULLS).query("q",
        "source.repository.is_private=true AND destination.repository.is_private=true AND state=\"OPEN\"", "sort", "-created_on").get();
    // The query keeps only open pull requests whose source and destination repositories are both
    // private, sorted by descending created_on, so each later page goes further back in time.
    BitbucketV2PullRequestPagedResponse prResponse = parseResult(response, BitbucketV2PullRequestPagedResponse.class);
    result.addAll(prResponse.getValues());

    // Iterate more pages while there's a "next" and all of the following hold
    // - we haven't hit the limit of pull requests
    // - we haven't passed out of the date range
    Date minSeenDate = result.isEmpty() ? date : getMinDate(result);
    // Paging stops when there is no next link, when the earliest date seen is at or before start,
    // or once limit pull requests are collected. With limit 10 and 8 on the first page, one more
    // page is fetched. If the first page is empty, minSeenDate equals date and before() is false,
    // so no more pages are requested.
    while (StringUtils.isNotEmpty(prResponse.getNext()) && date.before(minSeenDate) && result.size()<limit) {
      response = url(prResponse.getNext()).get();
      prResponse = parseResult(response, BitbucketV2PullRequestPagedResponse.class);
      result.addAll(prResponse.getValues());
      // The loop tracks the earliest updated date, while the final filter tests for created dates
      // strictly after start and keeps server order, so it returns the newest matches up to limit.
      minSeenDate = getMinDate(result);
    }
    // Limit results to first limit results within date range
    return result.stream().filter(p->p.getCreated().after(date)).limit(limit).collect(Collectors.toList());
  }

  @Override
  public CommitInformation getCommitInformationForCommit(final String org, final String repository, final String commitHash, final String defaultBranchName,
      final int commitHistoryLimit, final int pullRequestHistoryLimit) throws IOException
  {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  private Date getMinDate(final List<PullRequest> result) {
    // Callers pass only non-empty lists; get() on the min of an empty stream would throw
    // NoSuchElementException.
    return result.stream().map(PullRequest::getUpdated).min(Date::compareTo).get();
  }

  @Override
  protected String getApiClientId() {
    return "BitBucketV2API";
  }

  /**
   * GETs repositories/{ns}/{project}, and both isRepositoryPrivate and getSshUrl use it.
   */
  private BitbucketV2Repository getRepository() throws IOException {
    ProjectUrl repo = getProjectUrl();
    Result result = path(REPOS, repo.getNamespace(), repo.getProject()).get();
    return parseResult(result, BitbucketV2Repository.class);
  }

  @Override
  public Status createPullRequestStatus(final Integer pullRequestId, final StatusRequest request) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public PullRequestLifecycleInfo getPullRequestLifecycleInfoById(final String org, final String repository, final int pullRequestNumber)
      throws IOException, NoSuchPullRequestException
  {
    ProjectUrl repo = getProjectUrl();

    // Requests only the listed fields so that the response holds just the lifecycle data the DTO
    // parses.
    Result response = path(REPOS, repo.getNamespace(), repo.getProject(), PULL_REQUESTS, Integer.toString(pullRequestNumber)).query(
        "fields",
        "id,state,created_on,closed_on,source,destination").get();
    // A 404 is turned into NoSuchPullRequestException before verifyStatusCode, so callers can tell
    // a missing pull request apart from other failures.
    if (response.status() == 404) {
      throw new NoSuchPullRequestException(repo.getNamespace(), repo.getProject(), pullRequestNumber);
    }
    verifyStatusCode(response);
    return parseResult(response, BitbucketV2PullRequestLifecycleInfo.class);
  }
}
