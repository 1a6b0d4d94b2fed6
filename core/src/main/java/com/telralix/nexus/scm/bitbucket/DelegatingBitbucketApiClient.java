/*
 * Forwards each Bitbucket and Git call to one concrete client, which the main constructor picks
 * from the repository URL: a cloud-hosted URL gets the V2 client and any other URL gets the V1
 * client. The only state is the final delegate field, so the choice is fixed once the object is
 * built, and no call has to come before another. Nearly every method hands its arguments straight
 * through and returns the delegate's result unchanged. The exceptions are one line-comment update
 * overload that drops projectIndex, another that always throws, and the two typed code insight
 * getters, which rely on unchecked conversion from the raw delegate.
 */
package com.telralix.nexus.scm.bitbucket;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.NoSuchPullRequestException;
import com.telralix.nexus.scm.api.PrDiff;
import com.telralix.nexus.scm.api.model.CodeInsightAnnotation;
import com.telralix.nexus.scm.api.model.CodeInsightReport;
import com.telralix.nexus.scm.api.model.CommentResponse;
import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.Status;
import com.telralix.nexus.scm.api.model.StatusRequest;
import com.telralix.nexus.scm.api.model.ValidationResult;

import java.io.IOException;
import java.net.URI;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

/**
 * Delegates to either a Bitbucket Cloud API client or a Bitbucket Server API client.
 */
public class DelegatingBitbucketApiClient<R extends CodeInsightReport, A extends CodeInsightAnnotation>
        implements GitApiClient, BitbucketApiClient<R, A> {

    /**
     * A raw type, so the typed results returned further down (R and List<A>) come from unchecked
     * conversions.
     */
    private final BitbucketApiClient delegate;

    /**
     * The HTTP configuration and credentials are not kept here. They go only to the chosen client,
     * which owns them from then on.
     */
    public DelegatingBitbucketApiClient(
            final HttpClientUtils.Configuration config,
            final String repositoryUrl,
            final String username,
            final String token) {
        // The cloud or server client is chosen once, from repositoryUrl, and cannot change for the
        // life of this object.
        if (BitbucketApiClientUtils.isCloudHosted(repositoryUrl)) {
            // isCloudHosted returned true, so the V2 client gets the same four arguments in the
            // same order.
            delegate = new BitbucketV2ApiClient(config, repositoryUrl, username, token);
        } else {
            // Any URL that isCloudHosted rejects falls through to the V1 client. Both branches
            // assign the final field, so it is always set once the constructor returns normally.
            delegate = new BitbucketV1ApiClient(config, repositoryUrl, username, token);
        }
    }

    /**
     * Takes any delegate as given, with no null check. A null fails on the first forwarded call.
     */
    @VisibleForTesting
    public DelegatingBitbucketApiClient(final BitbucketApiClient delegate) {
        // This one delegate instance receives every forwarded call, so a stub passed here observes
        // all traffic from the wrapper.
        this.delegate = delegate;
    }

    @Override
    public StatusRequest getStatusRequestInstance() {
        // A status request built here belongs to the delegate's model, so it should go back into
        // createStatus or createPullRequestStatus on this same wrapper.
        return delegate.getStatusRequestInstance();
    }

    @Override
    public Status createStatus(final String statusId, final StatusRequest statusRequest) throws IOException {
        return delegate.createStatus(statusId, statusRequest);
    }

    @Override
    public List<String> getValidStates() {
        // The list of valid states comes entirely from the delegate. This wrapper adds no states
        // and filters none.
        return delegate.getValidStates();
    }

    @Override
    public boolean isValidState(final String state) {
        // The check is answered by the delegate against its own state list, not by this wrapper.
        return delegate.isValidState(state);
    }

    @Override
    public String getState(final StateType stateType) {
        // Maps the generic StateType to whatever state string the delegate uses.
        return delegate.getState(stateType);
    }

    @Override
    public StatusRequest createStatusRequest(final String state, final String targetUrl, final String description, final String context) {
        return delegate.createStatusRequest(state, targetUrl, description, context);
    }

    @Override
    public ProjectUrl getProjectUrl() {
        // The project URL is taken from the delegate, which was built from the repositoryUrl
        // passed to the main constructor.
        return delegate.getProjectUrl();
    }

    @Override
    public boolean isRepositoryPrivate() throws IOException {
        return delegate.isRepositoryPrivate();
    }

    @Override
    public boolean isBranchOnServer(final String branch) throws IOException {
        return delegate.isBranchOnServer(branch);
    }

    @Override
    public PullRequestResponse createPullRequest(final String sourceName, final String targetName, final String title, final String description)
            throws IOException {
        // Branch names, title and description reach the delegate unchanged, with no validation
        // here.
        return delegate.createPullRequest(sourceName, targetName, title, description);
    }

    @Override
    public CommentResponse createPullRequestComment(final Integer pullRequestIndex, final String commentValue) throws IOException {
        // The boxed index is passed as is, so a null reaches the delegate and is handled there.
        return delegate.createPullRequestComment(pullRequestIndex, commentValue);
    }

    @Override
    public CommentResponse updatePullRequestComment(final Long commentId, final Integer projectId, final Integer pullRequestIndex,
                                                    final String commentValue) throws IOException {
        // Unlike the line-comment overload that takes projectIndex, this overload forwards
        // projectId to the delegate.
        return delegate.updatePullRequestComment(commentId, projectId, pullRequestIndex, commentValue);
    }

    @Override
    public void deletePullRequestComment(final Long commentId) throws IOException {
        // Each delete overload maps to the delegate method with the same parameter list.
        delegate.deletePullRequestComment(commentId);
    }

    @Override
    public void deletePullRequestComment(final Long commentId, final Integer projectIndex, final Integer pullRequestIndex) throws IOException {
        delegate.deletePullRequestComment(commentId, projectIndex, pullRequestIndex);
    }

    @Override
    public CommentResponse createPullRequestLineComment(final int pullRequestIdentifier, final String details, final String pullRequestDiffCommitSha, final DiffPosition position)
            throws IOException {
        // The diff commit and position are forwarded untouched, so the delegate alone decides
        // where in the diff the comment is anchored.
        return delegate.createPullRequestLineComment(pullRequestIdentifier, details, pullRequestDiffCommitSha, position);
    }

    @Override
    public CommentResponse updatePullRequestLineComment(final long commentIdentifier, final String details) throws IOException {
        return delegate.updatePullRequestLineComment(commentIdentifier, details);
    }

    /**
     * projectIndex is not forwarded. The call goes to the delegate's two-argument overload.
     */
    @Override
    public CommentResponse updatePullRequestLineComment(final long commentIdentifier, final int projectIndex, final String details) throws IOException {
        return delegate.updatePullRequestLineComment(commentIdentifier, details);
    }

    @Override
    public void deletePullRequestLineComment(final long commentIdentifier) throws IOException {
        // The one-argument and three-argument delete overloads each reach their own matching
        // delegate method.
        delegate.deletePullRequestLineComment(commentIdentifier);
    }

    /**
     * This overload is never forwarded. It always throws UnsupportedOperationException.
     */
    @Override
    public CommentResponse updatePullRequestLineComment(final long commentIdentifier, final int version, final int projectIndex, final String details) throws IOException {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public void deletePullRequestLineComment(final Long commentId, final Integer projectIndex, final Integer pullRequestIndex) throws IOException {
        delegate.deletePullRequestLineComment(commentId, projectIndex, pullRequestIndex);
    }

    @Override
    public GitApiClientUtils getClientUtils() {
        // Helper utilities come from the delegate, so their behaviour follows whichever client the
        // constructor chose.
        return delegate.getClientUtils();
    }

    /**
     * Exposes only the GitApiClient view of whichever client the constructor chose.
     */
    public GitApiClient getDelegate() {
        // The return type hides the Bitbucket-specific methods. A caller that needs them has to
        // cast the result or use this wrapper instead.
        return this.delegate;
    }

    @Override
    public PrDiff getDiff(final int pullRequestIdentifier) throws IOException {
        // The pull request identifier is an int here and is passed to the delegate unchanged.
        return delegate.getDiff(pullRequestIdentifier);
    }

    @Override
    public ValidationResult validateTokenPermissions() throws IOException {
        // Token permissions are checked by the delegate against its own API version.
        return delegate.validateTokenPermissions();
    }

    @Override
    public String getSshUrl() throws IOException {
        // The SSH URL is built by the delegate, not derived from repositoryUrl here.
        return delegate.getSshUrl();
    }

    @Override
    public void createCodeInsightReport(
            final String commitHash,
            final String details,
            final BitbucketCodeInsightReportOutcome result,
            final BitbucketCodeInsightReportType type,
            final String title,
            final String reporter,
            final URI linkUrl,
            final URI logoUrl,
            final String key,
            final Map<String, Object> data) throws IOException {

        // All ten arguments go through unchanged. The delegate's type decides how the outcome and
        // type enums are spelled for its API version.
        delegate.createCodeInsightReport(
                commitHash,
                details,
                result,
                type,
                title,
                reporter,
                linkUrl,
                logoUrl,
                key,
                data);
    }

    @Override
    public R getCodeInsightReport(final String commitHash, final String reportName) throws IOException {
        // An unchecked cast. If the delegate's report type does not match R, the
        // ClassCastException appears where the caller uses the result, not here.
        return (R) delegate.getCodeInsightReport(commitHash, reportName);
    }

    @Override
    public void deleteCodeInsightReport(final String commitHash, final String reportName) throws IOException {
        // The report is identified by commit hash and report name, the same pair that
        // getCodeInsightReport takes.
        delegate.deleteCodeInsightReport(commitHash, reportName);
    }

    @Override
    public void createCodeInsightAnnotations(final String commitHash, final String reportId, final List<CodeInsightAnnotation> annotations) throws IOException {
        // The annotations should come from a builder created with the same repository URL, so that
        // their DTO version matches the delegate.
        delegate.createCodeInsightAnnotations(commitHash, reportId, annotations);
    }

    @Override
    public List<A> getCodeInsightAnnotations(final String commitHash, final String reportId) throws IOException {
        // An unchecked conversion from the raw delegate's list. A wrong element type for A only
        // fails when an element is read.
        return delegate.getCodeInsightAnnotations(commitHash, reportId);
    }

    @Override
    public List<PullRequest> getPullRequestsSince(final String projectKey, final OffsetDateTime lastCollectionTime, final int pullRequestLimit) throws IOException {
        // Both the time window and the limit are interpreted by the delegate.
        return delegate.getPullRequestsSince(projectKey, lastCollectionTime, pullRequestLimit);
    }

    @Override
    public CommitInformation getCommitInformationForCommit(
            final String projectKey,
            final String repository,
            final String commitHash,
            final String primaryBranch,
            final int commitHistoryLimit,
            final int associatedPullRequestLimit) throws IOException {

        // All six arguments keep their order, so the two limits go to the delegate exactly as the
        // caller gave them.
        return delegate.getCommitInformationForCommit(
                projectKey,
                repository,
                commitHash,
                primaryBranch,
                commitHistoryLimit,
                associatedPullRequestLimit);
    }

    @Override
    public String getUserId() {
        // The user id comes from the delegate, which holds the credentials.
        return delegate.getUserId();
    }

    @Override
    public String getDefaultBranch() throws IOException {
        // The default branch is looked up by the delegate and may throw IOException.
        return delegate.getDefaultBranch();
    }

    @Override
    public Status createPullRequestStatus(final Integer pullRequestId, final StatusRequest statusRequest) throws IOException {
        // Sets a status on a pull request rather than on a commit, which createStatus does. The
        // request should come from this wrapper's own createStatusRequest.
        return delegate.createPullRequestStatus(pullRequestId, statusRequest);
    }

    @Override
    public PullRequestLifecycleInfo getPullRequestLifecycleInfoById(final String projectKey, final String repository, final int pullRequestId) throws IOException, NoSuchPullRequestException {
        // A NoSuchPullRequestException from the delegate passes through to the caller unchanged,
        // since nothing here catches it.
        return delegate.getPullRequestLifecycleInfoById(projectKey, repository, pullRequestId);
    }
}
