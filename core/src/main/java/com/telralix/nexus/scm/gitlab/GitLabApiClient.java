/*
 * Acts as the GitLab REST client for the single project named by the repository URL. It posts
 * commit statuses, opens merge requests, writes notes and positioned discussions, rebuilds merge
 * request diffs, checks token scopes and reads merge request and commit data. Each call builds an
 * endpoint with the inherited path(...) builder, using the URL-encoded "namespace/project" id from
 * getProjectId. The token travels in the PRIVATE-TOKEN header that addExtraHeaders adds, and
 * responses become DTOs through parseResult. The nested DiffBuilder turns the per-file changes of
 * a merge request back into one git-style diff text. Several comment and status operations only
 * throw UnsupportedOperationException.
 */
package com.telralix.nexus.scm.gitlab;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.nexus.scm.api.BatchPullRequestInfoProvider;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.NoSuchPullRequestException;
import com.telralix.nexus.scm.api.PrDiff;
import com.telralix.nexus.scm.api.PullRequestInfoProvider;
import com.telralix.nexus.scm.api.base.BaseGitApiClient;
import com.telralix.nexus.scm.api.base.MissingSourceControlConfigException;
import com.telralix.nexus.scm.api.common.JsonUtils;
import com.telralix.nexus.scm.api.model.CommentResponse;
import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.DefaultCommentResponse;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.Status;
import com.telralix.nexus.scm.api.model.StatusRequest;
import com.telralix.nexus.scm.api.model.User;
import com.telralix.nexus.scm.api.model.ValidationResult;
import com.telralix.nexus.scm.common.URLEncoderUtils;
import com.telralix.nexus.scm.gitlab.dto.GitlabCommit;
import com.telralix.nexus.scm.gitlab.dto.GitlabMergeRequest;
import com.telralix.nexus.scm.gitlab.dto.GitlabMergeRequestResponse;
import com.telralix.nexus.scm.gitlab.dto.GitlabMrChange;
import com.telralix.nexus.scm.gitlab.dto.GitlabMrChangesResponse;
import com.telralix.nexus.scm.gitlab.dto.GitlabPersonalAccessToken;
import com.telralix.nexus.scm.gitlab.dto.GitlabRepository;
import com.telralix.nexus.scm.gitlab.dto.GitlabStatus;
import com.telralix.nexus.scm.gitlab.dto.GitlabStatusRequest;
import com.telralix.nexus.scm.gitlab.dto.GitlabUser;
import com.telralix.nexus.scm.gitlab.dto.GitlabVersion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitLabApiClient
        extends BaseGitApiClient
        implements GitApiClient,
        PullRequestInfoProvider,
        BatchPullRequestInfoProvider
{

  private static final Logger log = LoggerFactory.getLogger(GitLabApiClient.class); // NOSONAR
  /**
   * Header in which GitLab expects the personal access token; addExtraHeaders sets it to the
   * client's token on each request it is given.
   */
  static final String PRIVATE_TOKEN_HEADER = "PRIVATE-TOKEN";

  /**
   * Commit status states returned by getValidStates; createStatus sends a state as given and does
   * not check it against this list.
   */
  private static final String[] STATES = new String[]{"pending", "success", "failed", "running", "canceled"};
  private static final String PROJECTS = "projects";
  private static final String STATUSES = "statuses";
  private static final String REPOSITORY = "repository";
  private static final String BRANCHES = "branches";
  private static final String MERGE_REQUESTS = "merge_requests";
  private static final String NOTES = "notes";
  private static final String COMMITS = "commits";
  private static final String CHANGES = "changes";
  private static final String DISCUSSIONS = "discussions";

  /**
   * Shared message for every operation this client rejects with UnsupportedOperationException.
   */
  private static final String UNSUPPORTED = "Feature not yet supported for GitLab";

  // Response json fields
  private static final String ID = "id";

  private static final String VERSION = "version";
  private static final String PERSONAL_ACCESS_TOKENS = "personal_access_tokens";
  private static final String SELF = "self";

  /**
   * Visibility values treated as private; "public" or any other value, including null, makes
   * isRepositoryPrivate return false.
   */
  private static final ImmutableList<String> PRIVATE_VISIBILITIES = ImmutableList.of("private", "internal");

  public GitLabApiClient(HttpClientUtils.Configuration config, String repositoryUrl, String token) {
    super(config, repositoryUrl, token);
  }

  /**
   * Posts the build status to a commit.
   */
  @Override
  public Status createStatus(String sha, StatusRequest request) throws IOException {
    // All three checks run before the project id is built or any request is sent, so a missing sha
    // or state fails without network traffic.
    MissingSourceControlConfigException.ensureNotNull(sha, "sha");
    MissingSourceControlConfigException.ensureNotNull(request, "request");
    MissingSourceControlConfigException.ensureNotNull(request.getState(), "request.state");
    String urlEncodedOwnerProject = getProjectId();

    // Flat list of alternating names and values, the layout that query(...) takes, as the literal
    // pairs in getPullRequestsSince show.
    List<String> queryParams = new LinkedList<>();
    addQueryParameterIfProvided(queryParams, "state", request.getState());
    addQueryParameterIfProvided(queryParams, "context", request.getContext());
    addQueryParameterIfProvided(queryParams, "description", request.getDescription());
    addQueryParameterIfProvided(queryParams, "target_url", request.getTargetUrl());

    // The status fields go in the query string, and the POST carries no body.
    Result result = path(PROJECTS, urlEncodedOwnerProject, STATUSES, sha)
            .query(queryParams.toArray(new String[0]))
            .post(null);
    GitlabStatus gitlabStatus = parseResult(result, GitlabStatus.class);
    // A null parse result is turned into an IOException, so callers never receive a null Status.
    if (gitlabStatus == null) {
      throw new IOException("Failed to create status");
    }
    return gitlabStatus;
  }

  /**
   * Adds the name and the value together, or neither, so the pairs stay aligned; with description
   * null and context "ci" the list becomes state, success, context, ci.
   */
  private void addQueryParameterIfProvided(List<String> queryParams, String name, String value) {
    if (!Strings.isNullOrEmpty(value)) {
      queryParams.add(name);
      queryParams.add(value);
    }
  }

  /**
   * @see GitApiClient#getValidStates()
   */
  @Override
  public List<String> getValidStates() {
    return Arrays.asList(STATES);
  }

  /**
   * @see GitApiClient#isRepositoryPrivate()
   */
  @Override
  public boolean isRepositoryPrivate() throws IOException {
    // Costs one project lookup per call; "internal" projects count as private as well as "private"
    // ones.
    return PRIVATE_VISIBILITIES.contains(getRepository().getVisibility());
  }

  /**
   * Returns true if the branch exists in the remote repository otherwise false
   *
   * @param branchName The name of the branch.
   * @return true if the server contains a branch with the given name
   */
  @Override
  public boolean isBranchOnServer(String branchName) throws IOException {
    String id = getProjectId();
    // Form-encoding also encodes the slashes, so "feature/x" becomes "feature%2Fx" and fills a
    // single path segment.
    String encodedBranchName = URLEncoder.encode(branchName, "UTF-8"); // do not mix up with encodePathSegment
    Result result = path(PROJECTS, id, REPOSITORY, BRANCHES, encodedBranchName).get();
    // Only 200 counts as present; a 404 or any other status returns false instead of throwing.
    if (result.status() == HttpStatus.SC_OK) {
      return true;
    }
    return false;
  }

  /**
   * Raise a pull request!
   *
   * @return PullRequestResponse
   */
  @Override
  public PullRequestResponse createPullRequest(String head, String base, String title, String body) throws IOException {
    String id = getProjectId();

    GitlabMergeRequest request = new GitlabMergeRequest();
    // The request carries the encoded project id as well as the branches, title and description,
    // all serialized to JSON below.
    request.setId(id);
    request.setSourceBranch(head);
    request.setTargetBranch(base);
    request.setDescription(body);
    request.setTitle(title);

    StringEntity entity = new StringEntity(JsonUtils.toJson(request), StandardCharsets.UTF_8);

    Result result = path(PROJECTS, id, MERGE_REQUESTS).post(entity);
    // The response is parsed into GitlabMergeRequestResponse, which this method returns as its
    // PullRequestResponse.
    return parseResult(result, GitlabMergeRequestResponse.class);
  }

  /**
   * Create a comment on an existing pullrequest.
   *
   * @return the created comment
   */
  @Override
  public CommentResponse createPullRequestComment(Integer pullRequestId, String comment) throws IOException {
    String id = getProjectId();

    StringEntity entity = buildCommentEntity(comment);

    // Plain comments are merge request notes, addressed by the project-scoped merge request number
    // passed in.
    Result result = path(PROJECTS, id, MERGE_REQUESTS, String.valueOf(pullRequestId), NOTES).post(entity);
    return parseResult(result, DefaultCommentResponse.class);
  }

  /**
   * The JSON object has a single "body" field; used for creating notes and for both note-updating
   * methods.
   */
  private StringEntity buildCommentEntity(final String comment) {
    Map<String, String> payload = new HashMap<>();
    payload.put("body", comment);
    return new StringEntity(JsonUtils.toJson(payload), StandardCharsets.UTF_8);
  }

  /**
   * Update a comment on an existing pullrequest.
   *
   * @return the updated comment
   */
  @Override
  public CommentResponse updatePullRequestComment(final Long commentId, final Integer pullRequestId, final Integer version, final String comment) throws IOException {
    // The version argument is not sent; the note is found by merge request number and note id
    // only.
    String id = getProjectId();
    StringEntity entity = buildCommentEntity(comment);

    Result result = path(PROJECTS, id, MERGE_REQUESTS, String.valueOf(pullRequestId), NOTES, String.valueOf(commentId)).put(entity);
    return parseResult(result, DefaultCommentResponse.class);
  }

  @Override
  public void deletePullRequestComment(Long commentId) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public void deletePullRequestComment(final Long commentId, final Integer pullRequestId, final Integer version) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public GitApiClientUtils getClientUtils() {
    // Each call builds a new utils object with a default Configuration, not the configuration this
    // client was created with.
    return new GitLabApiClientUtils(new HttpClientUtils.Configuration());
  }

  /**
   * Line comment on specific PR
   *
   * @return the created comment
   */
  @Override
  public CommentResponse createPullRequestLineComment(int pullRequestId, String body, String commit, DiffPosition diffPosition)
          throws IOException
  {
    StringEntity entity = buildLineCommentEntity(body, diffPosition);
    String id = getProjectId();
    // Positioned comments are posted as discussions, because only a discussion accepts the
    // position object built below.
    Result result = path(PROJECTS, id, MERGE_REQUESTS, String.valueOf(pullRequestId), DISCUSSIONS).post(entity);
    // The response describes a discussion, so the note id has to be dug out of it rather than
    // mapped directly.
    return parseCreateLineCommentResult(result);
  }

  private CommentResponse parseCreateLineCommentResult(final Result result) throws IOException {
    // The status is checked before the body is read, so an error response is never parsed as a
    // discussion.
    verifyStatusCode(result);
    String json = result.text();
    JsonNode root = JsonUtils.getRootNode(json);
    // Jackson path() yields a missing node for any absent step, and asLong gives 0 for it;
    // {"notes":[{"id":42}]} gives 42, and a body without notes gives 0.
    long noteId = root.path(NOTES).path(0).path(ID).asLong();
    // Zero is treated as "no id found" and raised as an IOException that includes the raw JSON.
    if (noteId == 0) {
      throw new IOException("Could not parse note id from json: " + json);
    }
    DefaultCommentResponse defaultCommentResponse = new DefaultCommentResponse();
    defaultCommentResponse.setId(noteId);
    return defaultCommentResponse;
  }

  @VisibleForTesting
  StringEntity buildLineCommentEntity(final String body, final DiffPosition diffPosition) {
    Map<String, Object> payload = new HashMap<>();
    Map<String, Object> positionMap = new HashMap<>();

    payload.put("body", body);

    // The map is put into the payload before it is filled; the later puts still show up because
    // the payload holds the same map object.
    payload.put("position", positionMap);
    positionMap.put("base_sha", diffPosition.getBaseCommitHash());
    positionMap.put("start_sha", diffPosition.getStartCommitHash());
    positionMap.put("head_sha", diffPosition.getHeadCommitHash());
    // Both old_path and new_path take the one file path held by the DiffPosition.
    positionMap.put("old_path", diffPosition.getFilePath());
    positionMap.put("new_path", diffPosition.getFilePath());
    positionMap.put("position_type", "text");
    positionMap.put("new_line", diffPosition.getNewLineNumber());
    // old_line is left out when the position has no old line number, so such a comment is anchored
    // by new_line alone.
    if (diffPosition.hasOldLineNumber()) {
      positionMap.put("old_line", diffPosition.getOldLineNumber());
    }
    return new StringEntity(JsonUtils.toJson(payload), StandardCharsets.UTF_8);
  }

  /**
   * @see GitApiClient#updatePullRequestLineComment(long, String)
   */
  @Override
  public CommentResponse updatePullRequestLineComment(long commentId, String body) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  /**
   * @see GitApiClient#updatePullRequestLineComment(long, String)
   */
  @Override
  public CommentResponse updatePullRequestLineComment(long commentId, int versionId, int pullRequestId, String body)
          throws IOException
  {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  /**
   * @see GitApiClient#updatePullRequestLineComment(long, String)
   */
  @Override
  public CommentResponse updatePullRequestLineComment(long commentId, int pullRequestId, String comment) throws IOException {
    // A line comment created above is a discussion note, so its note id is updated through the
    // same notes endpoint as plain comments.
    StringEntity entity = buildCommentEntity(comment);
    String id = getProjectId();
    Result result = path(PROJECTS, id, MERGE_REQUESTS, String.valueOf(pullRequestId), NOTES, String.valueOf(commentId)).put(entity);
    return parseResult(result, DefaultCommentResponse.class);
  }

  /**
   * @see GitApiClient#deletePullRequestLineComment(long)
   */
  @Override
  public void deletePullRequestLineComment(long commentId) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  /**
   * @see GitApiClient#deletePullRequestLineComment(long)
   */
  @Override
  public void deletePullRequestLineComment(final Long commentId, final Integer pullRequestId, final Integer version)
          throws IOException
  {
    String id = getProjectId();
    // Deletes the note by merge request number and note id; the version argument is ignored, and a
    // failing status is left to verifyStatusCode.
    Result result = path(PROJECTS, id, MERGE_REQUESTS, String.valueOf(pullRequestId), NOTES, String.valueOf(commentId)).delete();
    verifyStatusCode(result);
  }

  /**
   * Builds the combined diff of a merge request from its changes.
   */
  @Override
  public PrDiff getDiff(int pullRequestIdentifier) throws IOException {
    // The changes endpoint returns the per-file changes together with the diff_refs commit hashes
    // used below.
    Result mrChangesResult = path(PROJECTS, getProjectId(), MERGE_REQUESTS, Integer.toString(pullRequestIdentifier), CHANGES).get();
    GitlabMrChangesResponse mrChangesResponse = parseResult(mrChangesResult, GitlabMrChangesResponse.class);
    // DiffBuilder rejects a null change list with a NullPointerException; an empty list gives an
    // empty diff.
    String combinedDiff = new DiffBuilder(mrChangesResponse.getChanges()).build();
    PrDiff prDiff = new PrDiff(combinedDiff);
    // The base, head and start hashes are the same three values that buildLineCommentEntity puts
    // into a comment position.
    prDiff.setBaseCommitHash(mrChangesResponse.getDiffRefs().getBaseSha());
    prDiff.setHeadCommitHash(mrChangesResponse.getDiffRefs().getHeadSha());
    prDiff.setStartCommitHash(mrChangesResponse.getDiffRefs().getStartSha());
    return prDiff;
  }

  @Override
  public ValidationResult validateTokenPermissions() throws IOException {
    // Reads the details of the token that is making the request, including its scopes.
    Result result = path(PERSONAL_ACCESS_TOKENS, SELF).get();
    if (result.status() == HttpStatus.SC_UNAUTHORIZED) {
      return new ValidationResult(false, "The access token is either unauthorized for this repository or expired.");
    }
    else if (result.status() == HttpStatus.SC_OK) {
      // write_repository is needed in addition to api to be able to push commits to the target repository
      GitlabPersonalAccessToken personalAccessToken = parseResult(result, GitlabPersonalAccessToken.class);
      List<String> scopes = personalAccessToken.getScopes();
      // Both scopes must be present; either one alone produces a failing result listing the
      // current scopes.
      if (scopes.contains("api") && scopes.contains("write_repository")) {
        return new ValidationResult(true);
      }
      else {
        // With scopes api and read_user the message ends "(current scopes: 'api' 'read_user').".
        StringBuilder message = new StringBuilder("The access token requires two scopes: 'api' and 'write_repository' (current scopes:");
        for (String scope : scopes) {
          message.append(" '").append(scope).append("'");
        }
        message.append(").");
        return new ValidationResult(false, message.toString());
      }
    }
    else {
      // The token details could not be read, so probe the repository by creating a branch from a nonexistent ref
      List<String> queryParams = new LinkedList<>();
      // Random UUIDs make the ref one that cannot exist, so the probe cannot create a branch; only
      // the status it gets back is used.
      addQueryParameterIfProvided(queryParams, "branch", UUID.randomUUID().toString());
      addQueryParameterIfProvided(queryParams, "ref", UUID.randomUUID().toString());

      result = path(PROJECTS, getProjectId(), REPOSITORY, BRANCHES)
              .query(queryParams.toArray(new String[0]))
              .post(null); // a sufficiently privileged token gets a 400 here

      // Any status other than 400 is taken to mean the token cannot reach the repository's branch
      // API.
      if (result.status() != HttpStatus.SC_BAD_REQUEST) { // the token does not have read_repository/write_repository
        log.debug(
                "Found an invalid token, status {}, message {}", result.status(), result.message());
        return new ValidationResult(false,
                "The access token does not have sufficient access to the repository. Required scopes: 'api' and 'write_repository'.");
      }
      else {
        // Even after a 400, write_repository cannot be confirmed this way, so the result is still
        // false, with a message saying how to check it by hand.
        return new ValidationResult(false,
                "The access token requires two scopes: 'api' (confirmed) and 'write_repository' (it can be manually checked in GitLab at: 'User Settings' > 'Access Tokens').");
      }
    }
  }

  @Override
  public String getSshUrl() throws IOException {
    // Each call fetches the project again; nothing is cached.
    return getRepository().getSshUrl();
  }

  //-- Pull Request Insights API data collection methods
  /**
   * Gets a list of open pull requests that have been created after the provided date.
   *
   * @param org The org or user that own the repository
   * @param fromDate The date after which pull requests were created.
   * @param pullRequestLimit The maximum allowed number of pull requets returned.
   * @return The list of pull requests since the given date.
   * @throws IOException On API failure
   */
  @Override
  public List<PullRequest> getPullRequestsSince(String org, OffsetDateTime fromDate, int pullRequestLimit) // NOSONAR
          throws IOException
  {
    // The cutoff is moved one millisecond past fromDate before it is sent as created_after.
    OffsetDateTime cutoffDate = fromDate.plus(1, ChronoUnit.MILLIS);
    // One request with per_page set to the limit returns at most one page, oldest first, of open
    // merge requests; org is not used because the project comes from the repository URL.
    Result result = path(PROJECTS, getProjectId(), MERGE_REQUESTS)
            .query("state", "opened", "sort", "asc", "created_after", cutoffDate.toString(), "scope", "all", "per_page", String.valueOf(pullRequestLimit))
            .get();
    List<GitlabMergeRequestResponse> responseList = parseResult(result, new TypeReference<List<GitlabMergeRequestResponse>>() {});
    // Copied into a new ArrayList so the merge request responses can be returned as a List of
    // PullRequest.
    return new ArrayList<>(responseList);
  }

  //-- Common Commit Info

  /**
   * Gets the relevant information about a given commit. This includes information such as associated pull requests
   * and recent commit history.
   *
   * This API requires two REST API calls.
   *
   * @return The {@link CommitInformation} batch info.
   * @throws IOException On API failure
   */
  @Override
  public CommitInformation getCommitInformationForCommit(
          String org,
          String repository,
          String commitHash,
          String defaultBranch,
          int commitHistoryLimit,
          int associatedPullRequestLimit) throws IOException // NOSONAR
  {
    // First call: merge requests that contain the commit; org and repository are ignored in favour
    // of this client's project.
    Result pullRequestResult = path(PROJECTS, getProjectId(), REPOSITORY, COMMITS, commitHash, MERGE_REQUESTS).get();
    List<GitlabMergeRequestResponse> prList = parseResult(pullRequestResult, new TypeReference<List<GitlabMergeRequestResponse>>() {});

    // Second call: one page of up to commitHistoryLimit commits from the default branch;
    // associatedPullRequestLimit is not used.
    Result commitsResult = path(PROJECTS, getProjectId(), REPOSITORY, COMMITS)
            .query("ref_name", defaultBranch,
                    "per_page", Integer.toString(commitHistoryLimit)).get();
    List<GitlabCommit> commitList = parseResult(commitsResult, new TypeReference<List<GitlabCommit>>() {});
    CommitInformation commitInformation = new CommitInformation();
    // parseResult may give null, so each list is added only when it is present, leaving the
    // CommitInformation empty otherwise.
    if (prList != null) {
      prList.forEach(commitInformation::addPullRequest);
    }
    if (commitList != null) {
      commitList.forEach(c -> commitInformation.addCommit(c.toCommit()));
    }
    return commitInformation;
  }

  /**
   * Rebuilds git-style diff text from the file changes of a merge request, one section per change.
   */
  static class DiffBuilder {

    /**
     * Written on both sides of every "index" line that this builder writes.
     */
    private static final String GIT_INTERNAL_REF = "00000000";

    /**
     * Kept by reference, so build() sees the list's contents at the time it is called.
     */
    private final List<GitlabMrChange> changes;

    public DiffBuilder(List<GitlabMrChange> gitlabMrChanges) {
      Preconditions.checkNotNull(gitlabMrChanges);
      this.changes = gitlabMrChanges;
    }

    /**
     * Sections are concatenated in list order with no separator, so each change's diff text must
     * end in a newline for the next "diff --git" line to start a new line.
     */
    public String build() {
      StringBuilder builder = new StringBuilder();
      for (GitlabMrChange change : changes) {
        addMrChangeToDiff(change, builder);
      }
      return builder.toString();

    }

    /**
     * Flags are checked in this order, so a change marked both new and renamed gets a new-file
     * section; a change with no flag set is treated as modified.
     */
    private void addMrChangeToDiff(final GitlabMrChange change, final StringBuilder builder) {
      if (change.isNewFile()) {
        addNewFileDiffSection(change, builder);
      }
      else if (change.isDeletedFile()) {
        addDeletedFileDiffSection(change, builder);
      }
      else if (change.isRenamedFile()) {
        addRenamedFileDiffSection(change, builder);
      }
      else {
        addModifiedFileDiffSection(change, builder);
      }
    }

    private void addModifiedFileDiffSection(final GitlabMrChange change, final StringBuilder builder) {
      builder.append("diff --git a/").append(change.getOldPath()).append(" b/").append(change.getNewPath()).append('\n');
      // Only the old mode (a_mode) appears on a modified file's index line.
      builder.append("index ").append(GIT_INTERNAL_REF)
              .append("..").append(GIT_INTERNAL_REF)
              .append(" ").append(change.getAMode()).append('\n');

      builder.append("--- a/").append(change.getOldPath()).append('\n');
      builder.append("+++ b/").append(change.getNewPath()).append('\n');
      // The diff text from GitLab is appended unchanged, hunk headers included.
      builder.append(change.getDiff());

    }

    /**
     * A renamed change writes the rename headers. When the change also edits content, its file
     * headers and diff text follow.
     */
    private void addRenamedFileDiffSection(final GitlabMrChange change, final StringBuilder builder) {
      builder.append("diff --git a/").append(change.getOldPath()).append(" b/").append(change.getNewPath()).append('\n');
      builder.append("similarity index 100%\n");
      builder.append("rename from ").append(change.getOldPath()).append('\n');
      builder.append("rename to ").append(change.getNewPath()).append('\n');
      // A pure rename has no diff text, so it ends after the rename lines, without "---"/"+++"
      // headers.
      if (!Strings.isNullOrEmpty(change.getDiff())) {
        builder.append("--- a/").append(change.getOldPath()).append('\n');
        builder.append("+++ b/").append(change.getNewPath()).append('\n');
        builder.append(change.getDiff());
      }
    }

    private void addDeletedFileDiffSection(final GitlabMrChange change, final StringBuilder builder) {
      builder.append("diff --git a/").append(change.getOldPath()).append(" b/").append(change.getNewPath()).append('\n');
      // A deleted file takes its mode from a_mode, the side where the file still exists, and its
      // "+++" side is /dev/null.
      builder.append("deleted file mode ").append(change.getAMode()).append('\n');
      builder.append("index ").append(GIT_INTERNAL_REF)
              .append("..").append(GIT_INTERNAL_REF)
              .append('\n');

      builder.append("--- a/").append(change.getOldPath()).append('\n');
      builder.append("+++ /dev/null\n");
      builder.append(change.getDiff());

    }

    private void addNewFileDiffSection(final GitlabMrChange change, final StringBuilder builder) {
      builder.append("diff --git a/").append(change.getOldPath()).append(" b/").append(change.getNewPath()).append('\n');
      // A new file takes its mode from b_mode, and its "---" side is /dev/null.
      builder.append("new file mode ").append(change.getBMode()).append('\n');
      builder.append("index ").append(GIT_INTERNAL_REF)
              .append("..").append(GIT_INTERNAL_REF)
              .append('\n');

      builder.append("--- /dev/null\n");
      builder.append("+++ b/").append(change.getNewPath()).append('\n');
      builder.append(change.getDiff());
    }
  }

  @Override
  protected void addExtraHeaders(HttpRequest request) {
    // Uses the token passed to the constructor and kept in the inherited token field.
    request.addHeader(PRIVATE_TOKEN_HEADER, token);
  }

  @Override
  protected String extractContextFromApiUrl() {
    // Takes the part of the API URL before "/api/v4/" as the server context.
    return URLEncoderUtils.extractContextFromUrl(apiUrl, "/api/v4/");
  }

  @Override
  public StatusRequest getStatusRequestInstance() {
    return new GitlabStatusRequest();
  }

  /**
   * For namespace "group/sub" and project "app" this gives "group%2Fsub%2Fapp", which fills one
   * path segment; it is rebuilt on every call.
   */
  private String getProjectId() throws UnsupportedEncodingException {
    return URLEncoder.encode(getProjectUrl().getNamespace() + "/" + getProjectUrl().getProject(), "UTF-8");
  }

  @Override
  protected Class<? extends User> getScmUserType() {
    return GitlabUser.class;
  }

  @Override
  protected String getApiClientId() {
    return "GitLabAPI";
  }

  private GitlabRepository getRepository() throws IOException {
    String id = getProjectId();
    // Fetches the project record; isRepositoryPrivate and getSshUrl both use it.
    Result result = path(PROJECTS, id).get();
    return parseResult(result, GitlabRepository.class);
  }

  @Override
  public Status createPullRequestStatus(final Integer pullRequestId, final StatusRequest request) {
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  /**
   * Returns the raw GitLab version string, or null if it could not be read.
   */
  public String getGitLabVersion() throws IOException {
    // Both the request and the parse pass false, unlike every other call in this client; a null
    // parse result becomes a null return.
    Result result = path(VERSION).get(false);
    GitlabVersion gitlabVersion = parseResult(result, GitlabVersion.class, false);
    return (gitlabVersion != null) ? gitlabVersion.getVersion() : null;
  }

  @Override
  public Map<Integer, PullRequestLifecycleInfo> getPullRequestLifecycleInfoByIds(String org, String repository,
                                                                                 int... pullRequestIds)
          throws IOException, NoSuchPullRequestException
  {
    // Empty or null input is rejected before any request is made.
    if (pullRequestIds == null || pullRequestIds.length == 0) {
      throw new IllegalArgumentException("Pull request IDs cannot be null or empty.");
    }

    // Ids 3 and 7 give iids[], 3, iids[], 7, which is sent as iids[]=3&iids[]=7.
    String[] params = new String[pullRequestIds.length * 2];
    for (int i = 0; i < pullRequestIds.length; i++) {
      params[i * 2] = "iids[]";
      params[i * 2 + 1] = String.valueOf(pullRequestIds[i]);
    }

    Result result = path(PROJECTS, getProjectId(), MERGE_REQUESTS)
            .query(params)
            .get();

    // A 404 is checked before verifyStatusCode so that it surfaces as NoSuchPullRequestException
    // naming the project, not as a generic failure.
    if (result.status() == HttpStatus.SC_NOT_FOUND) {
      throw new NoSuchPullRequestException(getProjectUrl().getNamespace(), getProjectUrl().getProject());
    }

    verifyStatusCode(result);

    List<GitlabMergeRequestResponse> responseList = parseResult(result, new TypeReference<List<GitlabMergeRequestResponse>>() {});
    // A null parse result gives an empty map instead of an exception.
    if (responseList == null) {
      return Collections.emptyMap();
    }

    // Keyed by merge request number; requested ids that GitLab does not return are simply absent,
    // and a repeated number would make toMap throw IllegalStateException.
    return responseList.stream().collect(Collectors.toMap(GitlabMergeRequestResponse::getNumber, Function.identity()));
  }
}
