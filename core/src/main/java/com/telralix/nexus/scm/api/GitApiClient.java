package com.telralix.nexus.scm.api;

import com.telralix.nexus.scm.api.model.CommentResponse;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.Status;
import com.telralix.nexus.scm.api.model.StatusRequest;
import com.telralix.nexus.scm.api.model.ValidationResult;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Git server API client.
 */
public interface GitApiClient
{
  /**
   * Interface fields are implicitly public static final, so every implementation shares this one
   * value when it has no default branch to report.
   */
  String DEFAULT_BRANCH_NOT_DEFINED = "";

  /**
   * Creates a status for the associated CI job.
   *
   * @param commitSha      the sha identifying the source code which needs to be tested.
   * @param statusRequest  the status request object
   * @return a status object with the current api status parameters
   * @throws IOException on IO error
   */
  Status createStatus(String commitSha, StatusRequest statusRequest) throws IOException;

  /**
   * Get a list of valid statuses that are acceptable by the SCM instance.
   */
  List<String> getValidStates();

  /**
   * @return true if the state {@code state} is a valid state.
   */
  boolean isValidState(final String state);

  /**
   * @return the state string associated with the currently valid stateType
   */
  String getState(final StateType stateType);

  /**
   * Get an SCM Specific StatusRequest Instance
   */
  StatusRequest createStatusRequest(
      final String state,
      final String targetUrl,
      final String description,
      final String context
  );

  /**
   * Returns project url details.
   *
   * @return the project url details.
   */
  ProjectUrl getProjectUrl();

  /**
   * @return true if repository is private.
   */
  boolean isRepositoryPrivate() throws IOException;

  /**
   * Check if the branch is present on the server
   */
  boolean isBranchOnServer(final String head) throws IOException;

  /**
   * Creates a pull request and returns its representation
   */
  PullRequestResponse createPullRequest(
      final String head,
      final String base,
      final String title,
      final String body
  ) throws IOException;

  /**
   * Add comment to pull request.
   *
   * @param pullRequestId pull request id.
   * @param text          comment text.
   * @return the newly created comment.
   */
  CommentResponse createPullRequestComment(Integer pullRequestId, String text) throws IOException;

  /**
   * Updates an existing pull request comment with the specified comment ID.
   *
   * @param commentId The ID of the comment to be updated.
   * @param threadId The ID of the thread containing the comment.
   * @param pullRequestId The ID of the pull request.
   * @param commentText The new text of the comment.
   * @return A CommentResponse object.
   * @throws IOException If an I/O error occurs during the request.
   */
  CommentResponse updatePullRequestComment(Long commentId, Integer threadId, Integer pullRequestId, String commentText)
      throws IOException;

  /**
   * Identifies the comment by its id alone; the overload below also takes the thread and pull
   * request ids.
   */
  @Deprecated
  void deletePullRequestComment(final Long commentId) throws IOException;

  /**
   * Takes the same thread and pull request ids as updatePullRequestComment, so a caller that can
   * update a comment can also delete it.
   */
  void deletePullRequestComment(final Long commentId, final Integer threadId, final Integer pullRequestId)
      throws IOException;

  /**
   * Create instance of a status request object using the respective git scm implementation
   */
  StatusRequest getStatusRequestInstance();

  /**
   * Returns the Utility Helper for the specific implementing API Client.
   */
  GitApiClientUtils getClientUtils();

  /**
   * Add line comment to pull request.
   *
   * @param pullRequestId type id of Pull Request
   * @param commentBody text of comment
   * @param commit commit of the pull request's diff the comment is on
   * @param commentPosition {@link DiffPosition}
   * @return added comment info {@link CommentResponse}
   */
  CommentResponse createPullRequestLineComment(
      int pullRequestId,
      String commentBody,
      String commit,
      DiffPosition commentPosition
  ) throws IOException;

  /**
   * Updates a line comment on a pull request.
   *
   * @param commentBody The updated comment text.
   * @param commentId   The ID of the comment to update.
   * @return The response containing the updated comment.
   */
  CommentResponse updatePullRequestLineComment(final long commentId, final String commentBody) throws IOException;

  /**
   * Updates a line comment on a pull request with a specified thread ID.
   *
   * @param commentBody The updated comment text.
   * @param commentId   The ID of the comment to update.
   * @param threadId    The ID of the thread containing the comment.
   * @return The response containing the updated comment.
   */
  CommentResponse updatePullRequestLineComment(final long commentId, final int threadId, final String commentBody)
      throws IOException;

  /**
   * Updates a line comment on a pull request with a specified thread and pull request ID.
   *
   * @param commentBody   The updated comment text.
   * @param commentId     The ID of the comment.
   * @param threadId      The ID of the thread containing the comment.
   * @param pullRequestId The ID of the pull request.
   * @return A response indicating the success of the comment update.
   * @throws IOException If an I/O error occurs during the request.
   */
  CommentResponse updatePullRequestLineComment(
      final long commentId,
      final int threadId,
      final int pullRequestId,
      final String commentBody) throws IOException;

  /**
   * Deletes a line comment with the specified ID.
   *
   * @param commentId The ID of the comment to be deleted.
   * @throws IOException If an I/O error occurs during the request.
   */
  @Deprecated
  void deletePullRequestLineComment(final long commentId) throws IOException;

  /**
   * Deletes a line comment with the specified ID.
   *
   * @param commentId     The ID of the comment to be deleted.
   * @param threadId      The ID of the thread to which the comment belongs.
   * @param pullRequestId The ID of the pull request.
   * @throws IOException If an I/O error occurs during the request.
   */
  void deletePullRequestLineComment(final Long commentId, final Integer threadId, final Integer pullRequestId)
      throws IOException;

  /**
   * Get Diff for the current PullRequest
   */
  PrDiff getDiff(int pullRequestId) throws IOException;

  /**
   * Verify the token and its correct permission mapping
   *
   * @return Validation Result providing any errors.
   */
  ValidationResult validateTokenPermissions() throws IOException;

  /**
   * Retrieves the repo's SSH URL
   *
   * @return String representing a repo's ssh url
   */
  String getSshUrl() throws IOException;

  /**
   * Retrieves the user id for the configured credential user.
   *
   * @return user id.
   */
  String getUserId();

  /**
   * Returns the default branch of the repository
   *
   * @return The default branch name
   *
   * @throws IOException @{@link IOException}
   */
  String getDefaultBranch() throws IOException;

  /**
   * Create a status for pull request
   * ({@link GitApiClient#createStatus(String, StatusRequest)})
   *
   * @param pullRequest The pull request
   * @param statusRequest The status request
   *
   * @return {@link Status}
   */
  Status createPullRequestStatus(final Integer pullRequest, final StatusRequest statusRequest) throws IOException;

  /**
   * Clients that do not override this always throw, so an IOException here can mean "unsupported
   * for this SCM" as well as a failed request. Callers must handle both cases the same way or
   * check the client type first.
   */
  default Set<String> getRepositoryContributorsUsernames() throws IOException {
    throw new IOException("Operation not available for SCM");
  }

  /**
   * SCM-neutral build outcome. getState turns it into the state string a given server expects, and
   * isValidState and getValidStates check such strings. Adding a constant means every client's
   * getState must map it.
   */
  enum StateType
  {
    SUCCESS,
    PENDING,
    FAILURE
  }
}
