/*
 * Reads pull request and commit data from the GitHub GraphQL API and maps the responses onto the
 * SCM model types. Each data method follows the same order: reject counts above the record limit,
 * build the query text with those counts inlined, put the other inputs in a JSON-serialized
 * variables map, post the payload through path(), parse it into a response DTO, then raise on
 * GraphQL errors before converting. The batch lifecycle lookup tolerates per-PR NOT_FOUND errors
 * but still raises when the repository itself is missing. The overridden hooks supply the
 * authorization header, the current-user query and the rate-limit capturer used by the base
 * client.
 */
package com.telralix.nexus.scm.github.graphql;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.nexus.scm.api.BatchPullRequestInfoProvider;
import com.telralix.nexus.scm.api.NoSuchPullRequestException;
import com.telralix.nexus.scm.api.PullRequestInfoProvider;
import com.telralix.nexus.scm.api.RateLimitCapturer;
import com.telralix.nexus.scm.api.RateLimitCapturerProvider;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.api.common.JsonUtils;
import com.telralix.nexus.scm.api.model.Commit;
import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestState;
import com.telralix.nexus.scm.api.model.User;
import com.telralix.nexus.scm.github.dto.GithubPullRequest;
import com.telralix.nexus.scm.github.graphql.dto.GitHubGraphQlRecordLimitExceededException;
import com.telralix.nexus.scm.github.graphql.dto.GitHubGraphQlResponseErrorsException;
import com.telralix.nexus.scm.github.graphql.dto.GithubGraphQlUser;
import com.telralix.nexus.scm.github.graphql.dto.GraphQlError;
import com.telralix.nexus.scm.github.graphql.dto.GraphQlResponse;
import com.telralix.nexus.scm.github.graphql.dto.commitinformation.GraphQlCommitInformation;
import com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.Repository;
import com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.associatedpullrequests.AssociatedPullRequestsEdge;
import com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.ref.HistoryEdge;
import com.telralix.nexus.scm.github.graphql.dto.pullrequests.GraphQlPullRequests;
import com.telralix.nexus.scm.github.graphql.dto.pullrequests.GraphQlPullRequestsById;
import com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.PullRequestsByIdData;
import com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.search.SearchEdge;
import com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.search.SearchHeadRepository;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpRequest;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves three lookups over one GraphQL endpoint: open PRs created after a date across an
 * organization, the default-branch history plus the PRs associated with a commit, and lifecycle
 * details for a set of PR numbers in one repository.
 */
public class GitHubGraphQlClient
    extends BaseGitAbstractClient
    implements PullRequestInfoProvider, BatchPullRequestInfoProvider
{

  /**
   * Used only to log the joined GraphQL error messages just before they are thrown.
   */
  private static final Logger log = LoggerFactory.getLogger(GitHubGraphQlClient.class);

  /**
   * Upper bound for any count inlined into a query, either as a first: argument or as the number
   * of aliased PR lookups; validateGitHubGraphQlRecordLimit checks it before any request is sent.
   */
  private static final int GITHUB_GRAPHQL_RECORD_LIMIT = 100;

  /**
   * Payload key under which the serialized variables map is stored.
   */
  private static final String GRAPHQL_VARIABLES = "variables";

  /**
   * The configuration and token go to the base client; the token is later sent by addExtraHeaders.
   */
  public GitHubGraphQlClient(final HttpClientUtils.Configuration config, final String token) {
    super(config, token);
  }

  @Override
  public List<PullRequest> getPullRequestsSince(final String org, final OffsetDateTime fromDate, final int pullRequestLimit)
      throws IOException
  {
    // By the time toPullRequests runs, any GraphQL error in the response has already been raised
    // inside the fetch.
    GraphQlPullRequests graphQlPullRequests = getGithubGraphQlPullRequests(org, fromDate, pullRequestLimit);
    return toPullRequests(graphQlPullRequests);
  }

  @Override
  public CommitInformation getCommitInformationForCommit(final String org, final String repository,
                                                         final String commitHash, final String defaultBranch,
                                                         final int commitHistoryLimit, final int associatedPullRequestLimit)
      throws IOException
  {
    // Both limits are validated inside the fetch, so a limit above 100 throws before anything is
    // posted.
    GraphQlCommitInformation graphQlPullRequest =
        getGithubGraphQlCommitInformationForCommit(org, repository, commitHash, defaultBranch, commitHistoryLimit,
            associatedPullRequestLimit);
    return toCommitInformation(graphQlPullRequest);
  }

  /**
   * Builds the result from two independent parts of the response. A null repository yields an
   * empty CommitInformation. A null ref leaves the commit list empty, and a null commit object
   * leaves the pull request list empty.
   */
  private CommitInformation toCommitInformation(final GraphQlCommitInformation graphQlPullRequest) {
    CommitInformation commitInfo = new CommitInformation();

    Repository repository = graphQlPullRequest.getData().getRepository();

    if (repository != null) {
      // Privacy of the queried repository itself, distinct from the per-PR head repository flag
      // set below.
      commitInfo.setRepositoryPrivate(repository.isPrivate());

      if (repository.getRepositoryObject() != null) {
        // Edges arrive ordered by last update, newest first, as the query requests.
        for (AssociatedPullRequestsEdge edge : repository.getRepositoryObject().getAssociatedPullRequests().getEdges()) {
          PullRequest pr = new GithubPullRequest();
          pr.setUrl(edge.getNode().getUrl());
          pr.setNumber(edge.getNode().getNumber());
          pr.setHead(edge.getNode().getHeadRefName());
          pr.setHeadCommitHash(edge.getNode().getHeadRefOid());
          pr.setBase(edge.getNode().getBaseRefName());
          pr.setBaseCommitHash(edge.getNode().getBaseRefOid());
          pr.setCreated(edge.getNode().getCreatedAt());
          pr.setUpdated(edge.getNode().getUpdatedAt());

          pr.setState(PullRequestState.fromString(edge.getNode().getState()));
          // When headRepository is null, the repository URL is cut from the PR URL by
          // extractFromPrUrl and the PR is marked not private.
          pr.setRepository(edge.getNode().getHeadRepository() != null ?
              edge.getNode().getHeadRepository().getUrl() :
              extractFromPrUrl(edge.getNode().getUrl()));
          pr.setRepositoryPrivate(edge.getNode().getHeadRepository() != null &&
              edge.getNode().getHeadRepository().isPrivate());

          commitInfo.addPullRequest(pr);
        }
      }

      if (repository.getRef() != null) {
        // Commits come from the history of the ref named by the branch argument, at most
        // commitHistoryLimit entries, in the order GitHub returns them.
        for (HistoryEdge edge : repository.getRef().getTarget().getHistory().getEdges()) {
          Commit commit = new Commit();
          commit.setHash(edge.getNode().getOid());
          commit.setCommittedDate(edge.getNode().getCommittedDate());

          commitInfo.addCommit(commit);
        }
      }
    }

    return commitInfo;
  }

  /**
   * The branch goes to ref(qualifiedName:) and the commit hash to object(expression:), so one
   * request answers both the branch-history and the associated-PR questions, with rateLimit
   * requested alongside.
   */
  private GraphQlCommitInformation getGithubGraphQlCommitInformationForCommit(final String owner, final String repository,
                                                                              final String commitHash, final String branch,
                                                                              final int commitHistoryLimit,
                                                                              final int associatedPullRequestLimit)
      throws IOException
  {

    // Both checks run before the query text is built because the limits are inlined into it rather
    // than passed as variables.
    validateGitHubGraphQlRecordLimit(commitHistoryLimit);
    validateGitHubGraphQlRecordLimit(associatedPullRequestLimit);

    Map<String, String> graphQlPayload = new HashMap<>();
    graphQlPayload.put("query", new StringBuilder()
        .append("query defaultBranchAndPRs($owner: String!, $repo: String!, $branch: String!, $sha: String) {")
        .append("  repository(name: $repo, owner: $owner) {")
        .append("    isPrivate")
        .append("    ref(qualifiedName: $branch) {")
        .append("      name")
        .append("      target {")
        .append("        ... on Commit {")
        .append("          history(first: ").append(commitHistoryLimit).append(") {")
        .append("            edges {")
        .append("              node {")
        .append("                oid")
        .append("                committedDate")
        .append("    } } } } } }")
        .append("    object(expression: $sha) {")
        .append("      ... on Commit {")
        .append("        associatedPullRequests(first: ").append(associatedPullRequestLimit).append(", ")
        .append("            orderBy: {field: UPDATED_AT, direction: DESC}) {")
        .append("          edges {")
        .append("            node {")
        .append("              headRepository {")
        .append("                url")
        .append("                isPrivate")
        .append("              }")
        .append("              baseRefName")
        .append("              baseRefOid")
        .append("              headRefName")
        .append("              headRefOid")
        .append("              closed")
        .append("              headRefName")
        .append("              headRefOid")
        .append("              createdAt")
        .append("              updatedAt")
        .append("              title")
        .append("              url")
        .append("              number")
        .append("              state")
        .append("  } } } } } }")
        .append("  rateLimit {")
        .append("    limit")
        .append("    cost")
        .append("    remaining")
        .append("    resetAt")
        .append("    nodeCount")
        .append("  }")
        .append("}").toString());
    // Serialized as JSON so that quotes in the values cannot break the variables document
    Map<String, String> variablesMap = new HashMap<>(4);
    // String.valueOf turns a null argument into the text "null" instead of failing here, so a null
    // input reaches GitHub as that literal value.
    variablesMap.put("owner", String.valueOf(owner));
    variablesMap.put("repo", String.valueOf(repository));
    variablesMap.put("sha", String.valueOf(commitHash));
    variablesMap.put("branch", String.valueOf(branch));
    // The variables map is first serialized to a JSON string and stored as a string value. The
    // whole payload is then serialized again for the request body.
    graphQlPayload.put(GRAPHQL_VARIABLES, JsonUtils.toJson(variablesMap));
    StringEntity entity = new StringEntity(JsonUtils.toJson(graphQlPayload), StandardCharsets.UTF_8);

    Result result = path().post(entity);

    // Parsing comes before the error check, so a response that carries only errors is raised
    // rather than converted.
    GraphQlCommitInformation pullRequests = parseResult(result, GraphQlCommitInformation.class);
    // Every GraphQL error, of any type, raises here.
    maybeThrowExceptionForErrors(pullRequests);
    return pullRequests;
  }

  /**
   * Converts each search edge into a GithubPullRequest. Unlike the commit mapping, this sets the
   * title and leaves the state and updated time unset.
   */
  private List<PullRequest> toPullRequests(final GraphQlPullRequests graphQlPullRequests) {
    List<PullRequest> pullRequests = new ArrayList<>();

    List<SearchEdge> edges = graphQlPullRequests.getData().getSearch().getEdges();
    for (SearchEdge edge : edges) {
      GithubPullRequest pr = new GithubPullRequest();
      pr.setTitle(edge.getNode().getTitle());
      pr.setHead(edge.getNode().getHeadRefName());
      pr.setHeadCommitHash(edge.getNode().getHeadRefOid());
      pr.setBase(edge.getNode().getBaseRefName());
      pr.setBaseCommitHash(edge.getNode().getBaseRefOid());
      pr.setNumber(edge.getNode().getNumber());

      // Read once and reused for both the repository URL and the privacy flag. A null head
      // repository gives the URL derived from the PR URL and private false.
      SearchHeadRepository headRepository = edge.getNode().getHeadRepository();
      pr.setRepository(headRepository != null ?
          headRepository.getUrl() :
          extractFromPrUrl(edge.getNode().getUrl()));
      pr.setUrl(edge.getNode().getUrl());
      pr.setCreated(edge.getNode().getCreatedAt());
      pr.setRepositoryPrivate(headRepository != null && headRepository.isPrivate());
      pullRequests.add(pr);
    }

    return pullRequests;
  }

  // Fallback for when the head repository is missing: derives the repository URL from the PR URL.
  private String extractFromPrUrl(final String url) {
    // A null or empty URL maps to an empty repository string.
    if (StringUtils.isEmpty(url)) {
      return "";
    }
    // Example: a PR URL ending in "/owner/repo/pull/42" keeps everything before "/pull/", so the
    // result ends in "/owner/repo". lastIndexOf picks the final occurrence, so an earlier "/pull/"
    // in the path is kept.
    int index = url.lastIndexOf("/pull/");
    return url.substring(0, index);
  }

  /**
   * Builds an issue search limited to pull requests. The page size is inlined as first:, and an
   * after: cursor variable is declared.
   */
  private GraphQlPullRequests getGithubGraphQlPullRequests(final String org, final OffsetDateTime fromDate,
                                                           final int pullRequestLimit)
      throws IOException
  {

    validateGitHubGraphQlRecordLimit(pullRequestLimit);

    Map<String, String> graphQlPayload = new HashMap<>();
    graphQlPayload.put("query", new StringBuilder()
        .append("query searchOpenPRs($query: String!, $cursor: String) {")
        .append("  search(query: $query, type: ISSUE, first: ").append(pullRequestLimit).append(", after: $cursor) {")
        .append("    pageInfo {")
        .append("      hasNextPage")
        .append("    }")
        .append("    issueCount")
        .append("    edges {")
        .append("      cursor")
        .append("      node {")
        .append("        ... on PullRequest {")
        .append("          headRepository {")
        .append("            nameWithOwner")
        .append("            url")
        .append("            isPrivate")
        .append("          }")
        .append("          url")
        .append("          title")
        .append("          number")
        .append("          createdAt")
        .append("          updatedAt")
        .append("          authorAssociation")
        .append("          baseRefName")
        .append("          baseRefOid")
        .append("          headRefName")
        .append("          headRefOid")
        .append("  } } } }")
        .append("  rateLimit {")
        .append("    limit")
        .append("    cost")
        .append("    remaining")
        .append("    resetAt")
        .append("    nodeCount")
        .append("} }").toString());
    // Serialized as JSON so that quotes in the organization cannot break the variables document
    Map<String, String> variablesMap = new HashMap<>(1);
    // Example: org "myorg" and fromDate T give "org:myorg is:pr is:open created:>T
    // sort:created-asc", where T is the seconds-precision ISO timestamp. Only open PRs created
    // strictly after T match, oldest first.
    variablesMap.put("query", "org:" + org + " is:pr is:open created:>" + formatDateTime(fromDate) + " sort:created-asc");
    graphQlPayload.put(GRAPHQL_VARIABLES, JsonUtils.toJson(variablesMap));
    StringEntity entity = new StringEntity(JsonUtils.toJson(graphQlPayload), StandardCharsets.UTF_8);

    Result result = path().post(entity);

    GraphQlPullRequests pullRequests = parseResult(result, GraphQlPullRequests.class);
    maybeThrowExceptionForErrors(pullRequests);
    return pullRequests;
  }

  /**
   * Returns PRs keyed by number. Numbers GitHub cannot find are left out of the map rather than
   * causing an error, while a missing repository raises NoSuchPullRequestException.
   */
  @Override
  public Map<Integer, PullRequestLifecycleInfo> getPullRequestLifecycleInfoByIds(final String org, final String repository,
                                                                                 final int... pullRequestIds)
      throws IOException, NoSuchPullRequestException
  {
    // Blank covers null, empty and whitespace-only strings.
    if (StringUtils.isBlank(org) || StringUtils.isBlank(repository)) {
      throw new IllegalArgumentException("Organization and repository cannot be null or empty.");
    }

    if (pullRequestIds == null || pullRequestIds.length == 0) {
      throw new IllegalArgumentException("Pull request IDs cannot be null or empty.");
    }

    // Here the limit applies to the number of aliased lookups, so a call can ask for at most 100
    // numbers.
    validateGitHubGraphQlRecordLimit(pullRequestIds.length);

    // The %s receives all per-PR blocks joined by newlines.
    String overallQueryTemplate =
        "query GetPullRequestsByIds($org: String!, $repo: String!) {" +
            "  repository(owner: $org, name: $repo) {" +
            "    %s" +
            "  }" +
            "}";

    // Each block is aliased by its number so that several pullRequest fields can share one query.
    // The alias becomes the entry name under repository in the response.
    String pullRequestQueryTemplate =
        "pullRequest%d: pullRequest(number: %d) {" +
            "  state" +
            "  number" +
            "  createdAt" +
            "  closedAt" +
            "  headRefName" +
            "  headRefOid" +
            "  baseRefName" +
            "  baseRefOid" +
            "}";

    // Example: ids 5 and 7 produce "pullRequest5: pullRequest(number: 5) {...}" and "pullRequest7:
    // pullRequest(number: 7) {...}" inside the repository block. Being ints, the ids are formatted
    // straight into the query text.
    String query = String.format(overallQueryTemplate, Arrays.stream(pullRequestIds)
        .mapToObj(id -> String.format(pullRequestQueryTemplate, id, id))
        .collect(Collectors.joining("\n")));

    // Only org and repo travel as variables; the PR numbers are already part of the query text.
    final Map<String, String> variablesMap = new HashMap<>(2);
    variablesMap.put("org", org);
    variablesMap.put("repo", repository);
    String variables = JsonUtils.toJson(variablesMap);

    Map<String, String> graphQlPayload = new HashMap<>();
    graphQlPayload.put("query", query);
    graphQlPayload.put(GRAPHQL_VARIABLES, variables);
    StringEntity entity = new StringEntity(JsonUtils.toJson(graphQlPayload), StandardCharsets.UTF_8);

    Result result = path().post(entity);

    GraphQlPullRequestsById response = parseResult(result, GraphQlPullRequestsById.class);
    // Must run before the filtered error check. That check ignores every NOT_FOUND error,
    // including one on the repository itself, so without this step a missing repository would
    // produce an empty map.
    checkRepositoryExists(response, org, repository);

    // In the case of this specific query, a "NOT_FOUND" error means a single PR could not be found. This should
    // not cause an error when getting multiple PR information.
    maybeThrowExceptionForErrors(response, e -> !"NOT_FOUND".equals(e.getType()));

    // A PR that was not found comes back as a null entry and the filter drops it. The remaining
    // entries are keyed by their PR number. Null data or a null repository gives an empty map.
    return response.getData() == null || response.getData().getRepository() == null ?
        Collections.emptyMap() :
        response.getData().getRepository().values().stream()
            .filter(Objects::nonNull)
            .collect(Collectors.toMap(
                PullRequestsByIdData.PullRequest::getNumber,
                Function.identity()
            ));
  }

  // This will throw a NoSuchPullRequestException if the GraphQL response indicates that the repository could not be found.
  private void checkRepositoryExists(final GraphQlPullRequestsById response, final String org, final String repository)
      throws NoSuchPullRequestException
  {
    // Only a NOT_FOUND error whose path is exactly ["repository"] counts. Errors for single PRs
    // carry a longer path such as ["repository", "pullRequest5"] and are left to the caller's
    // filtered check. A null path is treated as empty and never matches.
    if (response.getErrors() != null) {
      boolean repoNotFound = response.getErrors().stream()
          .filter(e -> "NOT_FOUND".equals(e.getType()))
          .map(e -> e.getPath() == null ? Collections.<String>emptyList() : e.getPath())
          .anyMatch(path -> path.size() == 1 && "repository".equals(path.get(0)));

      if (repoNotFound) {
        throw new NoSuchPullRequestException(org, repository);
      }
    }
  }

  @VisibleForTesting
  protected String formatDateTime(final OffsetDateTime fromDate) {
    // Drops sub-second precision and keeps the offset. A time with nanoseconds at offset +02:00
    // formats as date, "T", hh:mm:ss and "+02:00", and a UTC time ends in "Z".
    return fromDate.truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
  }

  /**
   * Only counts greater than 100 throw. For example, 100 is accepted, and 101 fails with
   * "Requesting 101 records exceeds the limit of 100 records."
   */
  private void validateGitHubGraphQlRecordLimit(final int value) {
    if (value > GITHUB_GRAPHQL_RECORD_LIMIT) {
      throw new GitHubGraphQlRecordLimitExceededException(
          String.format("Requesting %d records exceeds the limit of %d records.", value, GITHUB_GRAPHQL_RECORD_LIMIT)
      );
    }
  }

  /**
   * Joins the messages of the errors the filter keeps with "; ", so two kept errors "A" and "B"
   * give "A; B", then logs and throws. When the filter keeps none, the joined string is empty and
   * the method returns normally.
   */
  private void maybeThrowExceptionForErrors(final GraphQlResponse graphQlResponse, final Predicate<GraphQlError> filter) {
    if (graphQlResponse.getErrors() != null) {
      String errorMessage = graphQlResponse.getErrors().stream()
          .filter(filter)
          .map(GraphQlError::getMessage)
          .collect(Collectors.joining("; "));

      if (!StringUtils.isEmpty(errorMessage)) {
        log.error(errorMessage);
        throw new GitHubGraphQlResponseErrorsException(errorMessage);
      }
    }
  }

  /**
   * Treats every error as fatal; the search and commit queries use this form.
   */
  private void maybeThrowExceptionForErrors(final GraphQlResponse graphQlResponse) {
    maybeThrowExceptionForErrors(graphQlResponse, e -> true);
  }

  @Override
  protected void addExtraHeaders(final HttpRequest httpReq) {
    // Sends the configured token using the "token" authorization scheme.
    httpReq.addHeader("Authorization", "token " + token);
  }

  /**
   * Tells the base client which type to parse the viewer response into.
   */
  @Override
  protected Class<? extends User> getScmUserType() {
    return GithubGraphQlUser.class;
  }

  /**
   * Asks for the authenticated viewer's id, login, url and databaseId. Unlike the data queries, it
   * sends no variables entry.
   */
  @Override
  protected Result getScmUserResult() throws IOException {
    Map<String, String> graphQlPayload = new HashMap<>();
    graphQlPayload.put("query", new StringBuilder()
        .append("query {")
        .append("  viewer {")
        .append("    id,")
        .append("    login,")
        .append("    url,")
        .append("    databaseId")
        .append("  }")
        .append("}").toString());

    StringEntity entity = new StringEntity(JsonUtils.toJson(graphQlPayload), StandardCharsets.UTF_8);

    return path().post(entity, false);
  }

  @Override
  protected String getApiClientId() {
    // Fixed identifier reported to the base client for this API.
    return "GitHubGraphQlAPI";
  }

  @Override
  protected RateLimitCapturer getRateLimitCapturer() {
    // Takes the GraphQL capturer from the shared provider.
    return RateLimitCapturerProvider.getRateLimitCapturers().forGraphQl();
  }

}
