/*
 * Wraps the Azure Git REST API for one repository: it sets commit and pull request statuses, opens
 * pull requests, creates, updates and deletes pull request comment threads, reads pull requests
 * and default-branch commits, and checks a token's read and write scope. Each call builds its URL
 * with the inherited path(...) helper from the namespace and repository name given by base-class
 * accessors, adds the api-version query, sends the request with the username and token set up in
 * the constructor, and decodes the reply with parseResult into DTOs or Jackson nodes. getDiff
 * builds unified-diff text in three steps: it fetches the list of changes between the two
 * branches, fetches one file diff per changed file, and writes each file's blocks out as hunks.
 * Pull requests read from Azure pass through toExternalPr, which maps them to the shared
 * PullRequest model; repository privacy is looked up separately when it is needed.
 */
package com.telralix.nexus.scm.azure;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.insight.client.utils.SimpleAuthentication;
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
import com.telralix.nexus.scm.api.model.Commit;
import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.DefaultCommentResponse;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.Status;
import com.telralix.nexus.scm.api.model.StatusRequest;
import com.telralix.nexus.scm.api.model.ValidationResult;
import com.telralix.nexus.scm.azure.dto.AzureAuthor;
import com.telralix.nexus.scm.azure.dto.AzureCommentPosition;
import com.telralix.nexus.scm.azure.dto.AzureGitStatusResponse;
import com.telralix.nexus.scm.azure.dto.AzurePRCommentThreadContext;
import com.telralix.nexus.scm.azure.dto.AzureProjectUrl;
import com.telralix.nexus.scm.azure.dto.AzurePullRequest;
import com.telralix.nexus.scm.azure.dto.AzurePullRequestImpl;
import com.telralix.nexus.scm.azure.dto.AzurePullRequestResponse;
import com.telralix.nexus.scm.azure.dto.AzurePullRequestThread;
import com.telralix.nexus.scm.azure.dto.AzurePullRequestThreadComment;
import com.telralix.nexus.scm.azure.dto.AzureRepository;
import com.telralix.nexus.scm.azure.dto.AzureStatus;
import com.telralix.nexus.scm.azure.dto.CommitDetails;
import com.telralix.nexus.scm.azure.dto.FileDiff;
import com.telralix.nexus.scm.azure.dto.FileDiffBlock;
import com.telralix.nexus.scm.azure.dto.GitChange;
import com.telralix.nexus.scm.azure.dto.GitCommitDiff;
import com.telralix.nexus.scm.azure.dto.GitCommitList;
import com.telralix.nexus.scm.azure.dto.PullRequestList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as both the general Git client and the pull request info provider. Every request goes to
 * the repository resolved by getOrgAndProject and getRepo.
 */
public class AzureApiClient extends BaseGitApiClient implements GitApiClient, PullRequestInfoProvider
{
  private static final Logger log = LoggerFactory.getLogger(AzureApiClient.class);

  /**
   * Message carried by the UnsupportedOperationException that each unimplemented override throws.
   */
  private static final String UNSUPPORTED =
      "Feature not yet available for Azure Repositories";

  public static final String ERROR = "error";

  public static final String FAILED = "failed";

  public static final String PENDING = "pending";

  public static final String SUCCEEDED = "succeeded";

  /**
   * getValidStates hands out this list as is. It is unmodifiable, so callers cannot change the
   * shared constant.
   */
  public static final List<String> STATES = Collections.unmodifiableList(
      Arrays.asList(PENDING, SUCCEEDED, FAILED, ERROR)
  );

  /**
   * URL path segments shared by every REST call, joined as
   * {namespace}/_apis/git/repositories/{repo}/....
   */
  static final String APIS = "_apis";

  static final String GIT = "git";

  static final String REPOSITORIES = "repositories";

  static final String API_VERSION = "api-version";

  /**
   * Sent as the api-version query value on almost every call. Only createPullRequestStatus uses
   * the preview value below.
   */
  static final String API_VERSION_VALUE = "4.0";

  static final String API_PREVIEW_VERSION_VALUE = API_VERSION_VALUE + "-preview.1";

  public static final String PULL_REQUESTS = "pullrequests";

  public static final String THREADS = "threads";

  public static final String COMMENTS = "comments";

  public static final String COMMITS = "commits";

  public static final String STATUSES = "statuses";

  /**
   * Author name set on the threads built for line comments.
   */
  public static final String PR_THREAD_AUTHOR = "Nexus IQ";

  public static final String ID = "id";

  /**
   * Refs endpoint segment. isBranchOnServer and the write check in validateTokenPermissions both
   * use it.
   */
  public static final String REFS = "refs";

  /**
   *  Nonexistent branch name used to run a no-op PATCH request to validate write permissions.
   */
  public static final String NONEXISTENT_BRANCH_NAME = "__**nonexistent-branch**__";

  // Placeholder hash written into the index line of each generated file diff section.
  private static final String GIT_INTERNAL_REF = "00000000";

  /**
   * Represents an unchanged file entry in a diff
   */
  public static final int CHANGE_TYPE_UNCHANGED = 0; // o = n

  /**
   * Represents a changed file entry in a diff
   */
  public static final int CHANGE_TYPE_CHANGED = 3; // o != n

  /**
   * Represents an added file entry in a diff
   */
  public static final int CHANGE_TYPE_ADDED = 1;

  /**
   * Segments and query names for the branch-to-branch commit diff used by getGitCommitDiff.
   */
  public static final String DIFFS = "diffs";

  public static final String BASE_VERSION = "baseVersion";

  public static final String TARGET_VERSION = "targetVersion";

  /**
   * Path pieces and query names for the per-file diff endpoint called by getFileDiff. That
   * endpoint sits outside the _apis/git tree.
   */
  public static final String VERSIONCONTROL = "_versioncontrol";

  public static final String FILE_DIFF = "fileDiff";

  public static final String API = "_api";

  public static final String DIFF_PARAMETERS = "diffParameters";

  public static final String REPOSITORY_ID = "repositoryId";

  public static final String REFS_HEADS = "refs/heads/";

  /**
   * Matched as substrings of a change's type text by isEdit, isRename and isAdd, so one change can
   * match more than one of them.
   */
  public static final String EDIT = "edit";

  public static final String RENAME = "rename";

  public static final String ADD = "add";

  /**
   * Segment of the batch commit query and its row-limit query name, used by
   * addDefaultBranchCommits.
   */
  public static final String COMMITSBATCH = "commitsbatch";

  public static final String TOP = "$top";

  /**
   * Every PR, comment and line-comment body passes through this processor before it is serialized.
   */
  private final AzureMarkdownProcessor azureMarkdownProcessor;

  public AzureApiClient(final HttpClientUtils.Configuration config,
                        final String repositoryUrl,
                        final String username,
                        final String token,
                        final AzureMarkdownProcessor azureMarkdownProcessor)
  {
    // configureAuthentication runs while the super(...) arguments are evaluated, so the
    // credentials are stored on the caller's config object before the base class sees it.
    super(configureAuthentication(config, username, token), repositoryUrl, token);

    // The username is checked only after the base class is built. It is then recorded as the user
    // id.
    MissingSourceControlConfigException.ensureNotNull(username, "username");
    this.azureMarkdownProcessor = azureMarkdownProcessor;

    setUserId(username);
  }

  /**
   * Mutates the given config and returns that same object. The token is stored as the password of
   * the server credentials.
   */
  static HttpClientUtils.Configuration configureAuthentication(final HttpClientUtils.Configuration config,
                                                               final String username,
                                                               final String password)
  {
    SimpleAuthentication serverAuth = new SimpleAuthentication();
    serverAuth.setUsername(username);
    serverAuth.setPassword(password);
    config.setServerAuth(serverAuth);
    return config;
  }

  @Override
  public Status createStatus(String sha, final StatusRequest request) throws IOException {
    MissingSourceControlConfigException.ensureNotNull(sha, "sha");
    MissingSourceControlConfigException.ensureNotNull(request, "request");
    // The cast means the request must be an AzureStatus, like the one getStatusRequestInstance
    // returns; any other StatusRequest type fails with ClassCastException.
    MissingSourceControlConfigException.ensureNotNull(((AzureStatus) request).getAzureContext().getName(), "request.azureContext.name");
    final StringEntity entity = new StringEntity(JsonUtils.toJson(request), StandardCharsets.UTF_8);
    // POST to .../commits/{sha}/statuses with the request serialized as UTF-8 JSON.
    final Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), COMMITS, sha, STATUSES)
        .query(API_VERSION, API_VERSION_VALUE)
        .post(entity);
    AzureGitStatusResponse response = parseResult(result, AzureGitStatusResponse.class);
    response.setSha(sha); // add the requested sha back into the response, missing from the Azure response
    return response;
  }

  @Override
  public List<String> getValidStates() {
    return STATES;
  }

  @Override
  public boolean isRepositoryPrivate() throws IOException
  {
    return isRepositoryPrivate(getOrgAndProject(), getRepo());
  }

  /**
   * Privacy comes from the project the repository belongs to, not from the repository itself. It
   * costs one repository GET.
   */
  private boolean isRepositoryPrivate(String namespace, String repo) throws IOException
  {
    final AzureRepository azureRepository = getRepository(namespace, repo);
    return azureRepository.getProject().isPrivate();
  }

  /**
   * Lists every ref in the repository and looks for an exact full-name match. For example, branch
   * "main" matches only "refs/heads/main", so tags and names that are merely similar never match.
   */
  @Override
  public boolean isBranchOnServer(final String branchName) throws IOException {
    final Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), REFS)
        .query(API_VERSION, API_VERSION_VALUE)
        .get();
    final Map<String, Object> map = parseResult(result, Map.class);
    final List<Object> values = (List<Object>) map.get("value");
    return values.stream().map(o -> ((Map<String, Object>)o).get("name")).anyMatch(name -> name.equals("refs/heads/" + branchName));
  }

  /**
   * Only HTTP 201 counts as success. Any other status is logged and turned into an IOException
   * before the body is parsed.
   */
  @Override
  public AzurePullRequestResponse createPullRequest(String head, String base, String title, String body)
      throws IOException
  {
    AzurePullRequest pullRequest = new AzurePullRequest(
        head,
        base,
        title,
        azureMarkdownProcessor.preProcessMarkdown(body));
    StringEntity entity = new StringEntity(JsonUtils.toJson(pullRequest), StandardCharsets.UTF_8);
    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS)
        .query(API_VERSION, API_VERSION_VALUE)
        .post(entity);

    if (result.status() != 201) {
      log.error("Could not create pull request, status: {}, error: {}", result.status(), result.text());
      throw new IOException("Unable to create a PR, status was: " + result.status());
    }
    ObjectNode resultNode = parseResult(result, ObjectNode.class);

    // If the reply has no pullRequestId, asInt yields 0. The link is the repository webUrl plus
    // "/pullrequest/" plus the id; for example, id 42 gives ".../pullrequest/42".
    int pullRequestId = resultNode.path("pullRequestId").asInt();
    String webUrl = resultNode.path("repository").path("webUrl").textValue() + "/pullrequest/" + pullRequestId;
    return new AzurePullRequestResponse(webUrl, pullRequestId);
  }

  /**
   * Opens a new thread holding a single comment. The result pairs the new thread id (as id) with
   * its first comment id (as version).
   */
  @Override
  public CommentResponse createPullRequestComment(Integer pullRequestId, String comment)
      throws IOException
  {
    AzurePullRequestThreadComment threadComment = new AzurePullRequestThreadComment(
        azureMarkdownProcessor.preProcessMarkdown(comment));

    AzurePullRequestThread prThread = new AzurePullRequestThread();
    prThread.setComments(Arrays.asList(threadComment));
    StringEntity entity = new StringEntity(JsonUtils.toJson(prThread), StandardCharsets.UTF_8);

    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS,
        pullRequestId.toString(), THREADS)
        .query(API_VERSION, API_VERSION_VALUE)
        .post(entity);

    ObjectNode resultNode = parseResult(result, ObjectNode.class);
    // Has to run before the get(0).get(ID) reads below; those would throw NullPointerException on
    // a reply that lacks the comments array or its first entry.
    validateThreadIdAndCommentId(result, resultNode);

    long threadId = resultNode.path(ID).asLong();
    int commentId = resultNode.path(COMMENTS).get(0).get(ID).asInt();
    return buildDefaultCommentResponse(threadId, commentId);
  }

  /**
   * Accepts only a reply with a non-null id and a comments array whose first element has a
   * non-null id. Anything else is logged with the raw reply text and raised as IOException.
   */
  private void validateThreadIdAndCommentId(Result result, ObjectNode resultNode) throws IOException {
    if (!resultNode.hasNonNull(ID)
        || !resultNode.hasNonNull(COMMENTS)
        || !resultNode.path(COMMENTS).hasNonNull(0)
        || !resultNode.path(COMMENTS).get(0).hasNonNull(ID)
    ) {
      log.error("Failed to create PR comment, cannot parse Json attribute '/id' in response: {}", result.text());
      throw new IOException("Failed to create PR comment, unable to parse response from Azure.");
    }
  }

  /**
   * PATCHes a single comment inside an existing thread. The result keeps the given thread id and
   * takes the comment id from the reply (0 if absent); the HTTP status is not checked here.
   */
  @Override
  public CommentResponse updatePullRequestComment(Long threadId, Integer pullRequestId, Integer commentId,
                                                  String comment)
      throws IOException
  {
    AzurePullRequestThreadComment threadComment = new AzurePullRequestThreadComment(
        azureMarkdownProcessor.preProcessMarkdown(comment));

    StringEntity entity = new StringEntity(JsonUtils.toJson(threadComment), StandardCharsets.UTF_8);

    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS,
          pullRequestId.toString(), THREADS, threadId.toString(), COMMENTS, commentId.toString())
          .query(API_VERSION, API_VERSION_VALUE)
          .patch(entity);

    ObjectNode resultNode = parseResult(result, ObjectNode.class);
    Integer newCommentId = resultNode.path(ID).asInt();

    return buildDefaultCommentResponse(threadId, newCommentId);
  }

  @Override
  public void deletePullRequestComment(Long commentId) throws IOException {
    // not yet supported on azure
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  /**
   * Deletes one comment, addressed by PR, thread and comment id. Only HTTP 200 counts as success;
   * any other status is logged and thrown as IOException.
   */
  @Override
  public void deletePullRequestComment(Long threadId, Integer pullRequestId, Integer commentId)
      throws IOException
  {
    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS,
        pullRequestId.toString(), THREADS, threadId.toString(), COMMENTS, commentId.toString())
        .query(API_VERSION, API_VERSION_VALUE)
        .delete();

    if (result.status() != 200) {
      log.error("Could not delete comment, status: {}, error: {}", result.status(), result.text());
      throw new IOException("Could not delete comment, received status: " + result.status());
    }
  }

  /**
   * Each call returns a new, empty AzureStatus. That is the only request type createStatus
   * accepts.
   */
  @Override
  public StatusRequest getStatusRequestInstance() {
    return new AzureStatus();
  }

  @Override
  public GitApiClientUtils getClientUtils() {
    return new AzureApiClientUtils();
  }

  /**
   * Posts a new thread anchored to one line of the modified (right-hand) file. The start position
   * comes from the new line number and the diff position, and the end position from the same line
   * number and 0.
   */
  @Override
  public CommentResponse createPullRequestLineComment(int pullRequestId, String body, String commit, DiffPosition diffPosition)
      throws IOException
  {
    AzurePullRequestThreadComment threadComment = new AzurePullRequestThreadComment(
        azureMarkdownProcessor.preProcessMarkdown(body));

    AzurePullRequestThread prThread = new AzurePullRequestThread();
    prThread.setAuthor(new AzureAuthor(PR_THREAD_AUTHOR));
    prThread.setComments(Arrays.asList(threadComment));

    AzurePRCommentThreadContext commentContext = new AzurePRCommentThreadContext();
    // Azure file paths start at the repository root with a slash, so "src/App.java" becomes
    // "/src/App.java".
    commentContext.setFilePath("/" + diffPosition.getFilePath());
    commentContext.setRightFileStart(new AzureCommentPosition(diffPosition.getNewLineNumber(), diffPosition.getDiffPosition()));
    commentContext.setRightFileEnd(new AzureCommentPosition(diffPosition.getNewLineNumber(), 0));
    prThread.setThreadContext(commentContext);

    StringEntity entity = new StringEntity(JsonUtils.toJson(prThread), StandardCharsets.UTF_8);

    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS, Integer.toString(pullRequestId), THREADS)
        .query(API_VERSION, API_VERSION_VALUE)
        .post(entity);

    ObjectNode resultNode = parseResult(result, ObjectNode.class);
    validateThreadIdAndCommentId(result, resultNode);

    int threadId = resultNode.path(ID).asInt();
    int commentId = resultNode.path(COMMENTS).get(0).get(ID).asInt();
    return buildDefaultCommentResponse(threadId, commentId);
  }

  @Override
  public CommentResponse updatePullRequestLineComment(long commentId, String body)
      throws IOException
  {
    // not yet supported on azure
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  @Override
  public CommentResponse updatePullRequestLineComment(long commentId, int pullRequestId, String body)
      throws IOException
  {
    // not yet implemented on azure
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  /**
   * Here commentId is the thread id in the URL and versionId is the id of the comment inside that
   * thread. The thread is PATCHed with that one comment, and any status other than 200 raises
   * IOException with the reply text.
   */
  @Override
  public CommentResponse updatePullRequestLineComment(long commentId, int versionId, int pullRequestId, String body) throws IOException {
    AzurePullRequestThreadComment threadComment = new AzurePullRequestThreadComment(
        azureMarkdownProcessor.preProcessMarkdown(body));
    threadComment.setId(versionId);

    AzurePullRequestThread prThread = new AzurePullRequestThread();
    prThread.setAuthor(new AzureAuthor(PR_THREAD_AUTHOR));
    prThread.setComments(Arrays.asList(threadComment));

    StringEntity entity = new StringEntity(JsonUtils.toJson(prThread), StandardCharsets.UTF_8);

    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS, Integer.toString(pullRequestId), THREADS, Long.toString(commentId))
        .query(API_VERSION, API_VERSION_VALUE)
        .patch(entity);

    if (result.status() != 200) {
      log.error("Could not update line comment, status: {}, error: {}", result.status(), result.text());
      throw new IOException("Unable to update PR line comment: " + result.text());
    }
    // Echoes the inputs back in the same (thread, comment) pairing that the create methods return,
    // so a caller can keep the pair unchanged.
    return buildDefaultCommentResponse(commentId, versionId);
  }

  /**
   * Stores the thread id as the response id and the comment id as its version. The update and
   * delete methods expect that pair back.
   */
  private DefaultCommentResponse buildDefaultCommentResponse(long threadId, int commentId) {
    DefaultCommentResponse response = new DefaultCommentResponse();
    response.setId(threadId);
    response.setVersion(commentId);
    return response;
  }

  @Override
  public void deletePullRequestLineComment(long commentId) throws IOException {
    // not yet implemented on azure
    throw new UnsupportedOperationException(UNSUPPORTED);
  }

  /**
   * Maps the line-comment triple onto the thread-comment delete: commentId becomes the thread id
   * and version becomes the comment id.
   */
  @Override
  public void deletePullRequestLineComment(Long commentId, Integer pullRequestId, Integer version)
      throws IOException
  {
    deletePullRequestComment(commentId, pullRequestId, version);
  }

  /**
   * Reads the PR to get the repository id, the last merge target commit and both branch names,
   * then diffs source against target and renders the result.
   */
  @Override
  public PrDiff getDiff(int pullRequestIdentifier) throws IOException
  {
    final Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS, Integer.toString(pullRequestIdentifier))
        .query(API_VERSION, API_VERSION_VALUE)
        .get();

    final AzurePullRequest resultPr = parseResult(result, AzurePullRequest.class);

    String repoId = resultPr.getRepository().getId();
    String targetCommit = resultPr.getLastMergeTargetCommit().getCommitId();
    String targetBranch = resultPr.getBaseBranchName();
    String sourceBranch = resultPr.getBranchName();

    // The target branch is sent as the base and the source branch as the target, so the changes
    // listed are what the source adds on top of the target.
    GitCommitDiff gitCommitDiff = getGitCommitDiff(targetBranch, sourceBranch);

    return buildPrDiff(repoId, targetCommit, gitCommitDiff);
  }

  /**
   * Skips folders. Sections are checked in the order add, rename, edit, so a change typed "edit,
   * rename" yields a rename header followed by a full edit section. Change types that match none
   * of the three write nothing. A failed file-diff fetch is logged and only that file is left out.
   */
  private PrDiff buildPrDiff(String repoId, String targetCommit, GitCommitDiff gitCommitDiff) {
    StringBuilder builder = new StringBuilder();
    gitCommitDiff.getChanges().stream()
        .filter(change -> !change.getItem().isFolder())
        .forEach(change -> {
          String filePath = change.getItem().getPath();
          String sourceCommit = change.getItem().getCommitId();
          String originalPath = change.getSourceServerItem();

          try {
            if(isAdd(change)) {
              FileDiff fileDiff = getFileDiff(repoId, originalPath, sourceCommit, filePath, targetCommit);
              addAddedFileDiffSection(builder, change, fileDiff);
            }

            if(isRename(change)) {
              addRenamedFileDiffSection(builder, change);
            }

            if(isEdit(change)) {
              // A change with no source server item was not moved, so the same path is used on
              // both sides of the file diff.
              String sourcePath = originalPath;
              if (sourcePath == null)
                sourcePath = filePath;

              FileDiff fileDiff = getFileDiff(repoId, sourcePath, sourceCommit, filePath, targetCommit);
              addEditedFileDiffSection(builder, change, fileDiff);
            }
          } catch (IOException e) {
            log.error("Could not get file diff: ", e);
          }
        });

    return new PrDiff(builder.toString());
  }

  /**
   * One GET returns the change list between the two branch names. Folder entries in it are
   * filtered out later by buildPrDiff.
   */
  private GitCommitDiff getGitCommitDiff(String targetBranch, String sourceBranch) throws IOException {
    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), DIFFS, COMMITS)
        .query(API_VERSION, API_VERSION_VALUE, BASE_VERSION, targetBranch, TARGET_VERSION, sourceBranch)
        .get();
    return parseResult(result, GitCommitDiff.class);
  }

  /**
   * Writes a header-only section with no index line and no hunks. Azure paths begin with "/", so
   * "a" + "/old.txt" gives "a/old.txt", and substring(1) turns "/old.txt" into "old.txt" for the
   * rename lines.
   */
  private void addRenamedFileDiffSection(StringBuilder builder, GitChange change) {
    builder.append("diff --git a").append(change.getSourceServerItem()).append(" b").append(change.getItem().getPath()).append('\n');
    builder.append("rename from ").append(change.getSourceServerItem().substring(1)).append('\n');
    builder.append("rename to ").append(change.getItem().getPath().substring(1)).append('\n');
  }

  /**
   * On the "---" side the pre-rename path is used when there is one, so a file both renamed and
   * edited shows its old name there. Both index hashes are the placeholder.
   */
  private void addEditedFileDiffSection(StringBuilder builder, GitChange change, FileDiff fileDiff) {
    builder.append("diff --git a").append(change.getItem().getPath()).append(" b").append(change.getItem().getPath()).append('\n');
    builder.append("index ").append(GIT_INTERNAL_REF).append("..").append(GIT_INTERNAL_REF).append('\n');
    builder.append("--- a").append(change.getSourceServerItem() != null ? change.getSourceServerItem() : change.getItem().getPath()).append('\n');
    builder.append("+++ b").append(change.getItem().getPath()).append('\n');

    addDiffSection(builder, fileDiff);
  }

  /**
   * An added file has no old side, so "---" points at /dev/null and every hunk line comes from the
   * modified text.
   */
  private void addAddedFileDiffSection(StringBuilder builder, GitChange change, FileDiff fileDiff) {
    builder.append("diff --git a").append(change.getItem().getPath()).append(" b").append(change.getItem().getPath()).append('\n');
    builder.append("index ").append(GIT_INTERNAL_REF).append("..").append(GIT_INTERNAL_REF).append('\n');
    builder.append("--- /dev/null\n");
    builder.append("+++ b").append(change.getItem().getPath()).append('\n');

    addDiffSection(builder, fileDiff);
  }

  /**
   * Walks the blocks in order and writes a hunk header wherever one is due. Type 0 writes modified
   * lines as context, type 1 writes them with '+', and type 3 writes the original lines as '-'
   * followed by the modified lines as '+'. Any other type writes nothing but still counts toward
   * its hunk header totals.
   */
  private void addDiffSection(StringBuilder builder, FileDiff fileDiff) {
    for (int index = 0; index < fileDiff.getBlocks().size(); index++) {
      FileDiffBlock block = fileDiff.getBlocks().get(index);
      addLineCountIfNeccessary(builder, index, fileDiff.getBlocks());

      switch (block.getChangeType()) {
        case CHANGE_TYPE_UNCHANGED:
          addLinesWithPrefix(builder, ' ', block.getmLines());
          break;
        case CHANGE_TYPE_ADDED:
          addLinesWithPrefix(builder, '+', block.getmLines());
          break;
        case CHANGE_TYPE_CHANGED:
          addLinesWithPrefix(builder, '-', block.getoLines());
          addLinesWithPrefix(builder, '+', block.getmLines());
          break;
        default:
          log.debug("Unsupported change type, found: {}", block.getChangeType());
          break;
      }
    }
  }

  /**
   * Worked case: the block at index 0 has oLine 10, mLine 10 and 3 original and 3 modified lines;
   * the next block has 1 original and 2 modified lines and truncatedAfter true. The header becomes
   * "@@ -10,4 +10,5 @@". A null truncated flag counts as false.
   */
  private void addLineCountIfNeccessary(StringBuilder builder, int index, List<FileDiffBlock> blocks) {
    FileDiffBlock block = blocks.get(index);

    // A hunk header is written for the first block and for every block marked truncatedBefore.
    // Its line counts add up the lines of this block and the following ones, up to and including
    // the next block marked truncatedAfter, or up to the last block.
    //
    // For example, blocks of the form:
    // {
    //   blocks: [
    //     { ..., truncatedAfter: true },
    //     { ..., truncatedAfter: true, truncatedBefore: true },
    //     { ..., truncatedBefore: true }
    //   ]
    // }
    // produce one hunk header per block.
    if (index != 0 && (block.getTruncatedBefore() == null || !block.getTruncatedBefore()) ) {
      return;
    }

    int mLinesCount = 0;
    int oLinesCount = 0;
    int lookAheadIndex = index;
    // The do-while always counts the starting block, even when that block itself is marked
    // truncatedAfter.
    do {
      FileDiffBlock lookAheadBlock = blocks.get(lookAheadIndex);
      mLinesCount += lookAheadBlock.getmLines() == null ? 0 : lookAheadBlock.getmLines().size();
      oLinesCount += lookAheadBlock.getoLines() == null ? 0 : lookAheadBlock.getoLines().size();

      if (lookAheadBlock.getTruncatedAfter() != null && lookAheadBlock.getTruncatedAfter()) {
        break;
      }

      lookAheadIndex += 1;
    } while(lookAheadIndex < blocks.size());

    // The start line numbers come from the block that opens the hunk. The counts cover every block
    // up to the stop point.
    builder
      .append("@@ -").append(block.getoLine()).append(",").append(oLinesCount)
      .append(" +").append(block.getmLine()).append(",").append(mLinesCount)
      .append(" @@\n");
  }

  /**
   * A null list writes nothing. Otherwise each line gets the prefix and ends with a newline, so
   * callers can append sections one after another.
   */
  private void addLinesWithPrefix(StringBuilder builder, char prefix, List<String> lines) {
    if (lines == null) return;

    lines.stream().forEach(line -> {
      builder.append(prefix);
      builder.append(line);
      builder.append('\n');
    });
  }

  /**
   * The PR's target commit is the original side and the changed file's commit is the modified
   * side. The map is a mutable copy so optional paths can be added, and null paths are left out.
   * The whole map is sent as JSON in the diffParameters query value, together with the repository
   * id.
   */
  private FileDiff getFileDiff(String repoId, String originalPath, String sourceCommit, String modifiedPath, String targetCommit) throws IOException {
    Map<String, Object> diffParameters = Maps.newHashMap(new ImmutableMap.Builder<String, Object>()
        .put("originalVersion", targetCommit)
        .put("modifiedVersion", sourceCommit)
        .put("partialDiff", true)
        .put("includeCharDiffs", true)
        .build());

    if(originalPath != null) diffParameters.put("originalPath", originalPath);
    if(modifiedPath != null) diffParameters.put("modifiedPath", modifiedPath);

    Result commitResult = path(getOrgAndProject(), API, VERSIONCONTROL, FILE_DIFF)
        .query("__v", "5", DIFF_PARAMETERS, JsonUtils.toJson(diffParameters), REPOSITORY_ID, repoId)
        .get();
    return parseResult(commitResult, FileDiff.class);
  }

  /**
   * Substring test: "edit, rename" satisfies both isEdit and isRename.
   */
  private boolean isEdit(GitChange change) {
    return change.getChangeType().contains(EDIT);
  }

  private boolean isRename(GitChange change) {
    return change.getChangeType().contains(RENAME);
  }

  private boolean isAdd(GitChange change) {
    return change.getChangeType().contains(ADD);
  }

  /**
   * Only HttpResponseException from the read probe becomes a failed validation; any other
   * IOException propagates to the caller.
   */
  @Override
  public ValidationResult validateTokenPermissions() throws IOException {
    // Read permissions are checked by calling an endpoint that reads repository information.
    // Use isBranchOnServer, because it will throw an exception on permission failures
    try {
      this.isBranchOnServer(NONEXISTENT_BRANCH_NAME);
    } catch (HttpResponseException e) {
      return new ValidationResult(
          false,
          "The token does not have sufficient scope. Required code:Read for evaluation and code:Write required for PRs");
    }

    // To check write permissions, we run a 'nop' PATCH on a nonexistent branch. A 404 or 409 response
    // means the token has code:Write.
    Map<String, Object> body = ImmutableMap.of(
      "isLocked", false
    );
    // PATCH on the refs endpoint, filtered to the branch that never exists, so no real branch is
    // touched.
    StringEntity entity = new StringEntity(JsonUtils.toJson(body), StandardCharsets.UTF_8);
    final Result httpResult = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), REFS)
      .query("filter", "heads/" + NONEXISTENT_BRANCH_NAME, API_VERSION, API_VERSION_VALUE)
      .patch(entity);

    // Any other status, including a 2xx, is reported as read-only access.
    if (httpResult.status() == 404 || httpResult.status() == 409) {
      return new ValidationResult(true);
    } else {
      return new ValidationResult(
          false,
          "The token does not have sufficient access. Found 'code:Read' but 'code:Write' is required for PRs");
    }
  }

  /**
   * Makes one repository GET on every call; nothing is cached.
   */
  @Override
  public String getSshUrl() throws IOException {
    return getRepository(getOrgAndProject(), getRepo()).getSshUrl();
  }

  /**
   * Identifier this client reports to the base class.
   */
  @Override
  protected String getApiClientId() {
    return "AzureAPI";
  }

  /**
   * The organisation-and-project part of each URL, read from the base class.
   */
  private String getOrgAndProject() {
    return getProjectNamespace();
  }

  /**
   * The repository name is the project component of the parsed project URL.
   */
  private String getRepo() {
    return getProjectUrl().getProject();
  }

  /**
   * Loads repository metadata, including its project (used for privacy) and its SSH URL.
   */
  private AzureRepository getRepository(String namespace, String repository) throws IOException
  {
    final Result result = path(namespace, APIS, GIT, REPOSITORIES, repository)
        .query(API_VERSION, API_VERSION_VALUE)
        .get();
    return parseResult(result, AzureRepository.class);
  }

  /**
   * Takes a single listing of the repository's PRs, maps them, and keeps only those created
   * strictly after fromDate, compared in UTC. A PR created exactly at fromDate is excluded.
   * Privacy is then refreshed for the whole list.
   */
  @Override
  public List<PullRequest> getPullRequestsSince(String namespace, OffsetDateTime fromDate, int pullRequestLimit)
      throws IOException {
    List<PullRequest> pullRequests = getPullRequestsForRepository().stream()
        .map(pr -> toExternalPr(pr))
        .filter(pr -> fromDate.compareTo(pr.getCreated().toInstant().atOffset(ZoneOffset.UTC)) < 0)
        .collect(Collectors.toList());

    updateIsPrivate(pullRequests);

    return pullRequests;
  }

  /**
   * Returns early on an empty list to avoid the network call. One repository lookup sets privacy
   * on every PR. If it fails, the failure is logged and each PR keeps the value toExternalPr gave
   * it.
   */
  private void updateIsPrivate(List<PullRequest> pullRequests) {
    if (pullRequests.isEmpty()) {
      return;
    }

    try {
      boolean isPrivate = isRepositoryPrivate(getOrgAndProject(), getRepo());
      pullRequests.stream().forEach(pr -> pr.setRepositoryPrivate(isPrivate));
    } catch (IOException e) {
      log.warn("Could not determine isPrivate state for repo", e);
    }
  }

  /**
   * Copies title, body, branches and merge commits. The updated time is also set to the creation
   * date. If the PR has no webUrl, the repository link is rebuilt from this client's project URL
   * parts.
   */
  private AzurePullRequestImpl toExternalPr(AzurePullRequest azurePr) {
    AzurePullRequestImpl pr = new AzurePullRequestImpl();
    pr.setTitle(azurePr.getTitle());
    pr.setBody(azurePr.getDescription());
    pr.setNumber(azurePr.getPullRequestId());

    pr.setHead(azurePr.getBranchName());
    pr.setHeadCommitHash(azurePr.getLastMergeSourceCommit().getCommitId());

    pr.setBase(azurePr.getBaseBranchName());
    pr.setBaseCommitHash(azurePr.getLastMergeTargetCommit().getCommitId());

    if (azurePr.getRepository().getWebUrl() != null) {
      pr.setRepository(azurePr.getRepository().getWebUrl());
    } else {
      AzureProjectUrl pUrl = (AzureProjectUrl) getProjectUrl();
      pr.setRepository(AzureProjectUrl.getUrl(pUrl.toBaseUrl(), pUrl.getContext(), pUrl.getNamespace(), pUrl.getProject()));
    }

    pr.setAzureRepository(azurePr.getRepository());

    pr.setUrl(azurePr.getUrl());
    pr.setCreated(azurePr.getCreationDate());
    pr.setUpdated(azurePr.getCreationDate());
    pr.setState(azurePr.getState());
    if (azurePr.getRepository() != null && azurePr.getRepository().getProject() != null) {
      pr.setRepositoryPrivate(azurePr.getRepository().getProject().isPrivate());
    }
    return pr;
  }

  /**
   * Returns the value array of one GET on the pull requests collection.
   */
  private List<AzurePullRequest> getPullRequestsForRepository() throws IOException {
    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS)
        .query(API_VERSION, API_VERSION_VALUE)
        .get();
    return parseResult(result, PullRequestList.class).getValue();
  }

  /**
   * First records up to commitHistoryLimit commits of the default branch. Then it fetches every
   * listed PR again with its commits included (one request per PR) and keeps those that contain
   * commitHash. Privacy is set from each matching PR, so the last match wins. A failure on one PR
   * is logged and skipped; a failure on the list itself propagates.
   */
  @Override
  public CommitInformation getCommitInformationForCommit(String namespace, String repository, String commitHash,
                                                         String defaultBranch, int commitHistoryLimit, int associatedPullRequestLimit)
      throws IOException {
    CommitInformation commitInformation = new CommitInformation();
    addDefaultBranchCommits(commitInformation, defaultBranch, commitHistoryLimit);

    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS)
        .query(API_VERSION, API_VERSION_VALUE)
        .get();
    PullRequestList pullRequestList = parseResult(result, PullRequestList.class);
    pullRequestList.getValue().stream().forEach(pr -> {
      try {
        Result prResult = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS, Integer.toString(pr.getPullRequestId()))
            .query(API_VERSION, API_VERSION_VALUE, "includeCommits", "true")
            .get();

        AzurePullRequest azurePr = parseResult(prResult, AzurePullRequest.class);

        Optional<CommitDetails> optCommitDetails = azurePr.getCommits().stream()
            .filter(azCommit -> commitHash.equals(azCommit.getCommitId()))
            .findFirst();

        if(!optCommitDetails.isPresent()) {
          return;
        }

        commitInformation.addPullRequest(toExternalPr(azurePr));
        commitInformation.setRepositoryPrivate(azurePr.getRepository().getProject().isPrivate());
      } catch (IOException e) {
        log.info("Unable to retrieve PR details", e);
      }
    });
    return commitInformation;
  }

  /**
   * POSTs a batch query scoped to the named branch, with $top limiting the rows. Each returned
   * commit is recorded with its id and its author date.
   */
  private void addDefaultBranchCommits(CommitInformation commitInformation, String defaultBranch, int commitHistoryLimit) throws IOException {

    Map commitBatchQueryBody = ImmutableMap.of(
        "itemVersion", ImmutableMap.of(
            "versionType", "branch",
            "version", defaultBranch
        )
    );
    StringEntity entity = new StringEntity(JsonUtils.toJson(commitBatchQueryBody), StandardCharsets.UTF_8);
    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), COMMITSBATCH)
        .query(API_VERSION, API_VERSION_VALUE, TOP, Integer.toString(commitHistoryLimit))
        .post(entity);
    GitCommitList gitCommitList = parseResult(result, GitCommitList.class);
    gitCommitList.getValue().stream().forEach(gitCommit -> {
      Commit commit = new Commit();
      commit.setHash(gitCommit.getCommitId());
      commit.setCommittedDate(gitCommit.getAuthor().getDate());
      commitInformation.addCommit(commit);
    });
  }

  /**
   * Uses the preview api-version and posts the request as given, without the null checks or the
   * sha back-fill that createStatus does.
   */
  @Override
  public Status createPullRequestStatus(Integer pullRequestId, StatusRequest request)
        throws IOException {
    StringEntity entity = new StringEntity(JsonUtils.toJson(request), StandardCharsets.UTF_8);
    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS, pullRequestId.toString(), STATUSES)
        .query(API_VERSION, API_PREVIEW_VERSION_VALUE)
        .post(entity);

    return parseResult(result, AzureGitStatusResponse.class);
  }

  /**
   * A 404 is turned into NoSuchPullRequestException before parsing. Otherwise the parsed
   * AzurePullRequest itself is returned as the lifecycle info.
   */
  @Override
  public PullRequestLifecycleInfo getPullRequestLifecycleInfoById(String org, String repository, int pullRequestNumber)
      throws IOException, NoSuchPullRequestException {

    Result result = path(getOrgAndProject(), APIS, GIT, REPOSITORIES, getRepo(), PULL_REQUESTS, Integer.toString(pullRequestNumber))
        .query(API_VERSION, API_VERSION_VALUE)
        .get();

    if (result.status() == 404) {
      throw new NoSuchPullRequestException(getOrgAndProject(), getRepo(), pullRequestNumber);
    }

    return parseResult(result, AzurePullRequest.class);
  }
}
