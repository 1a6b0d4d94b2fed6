/*
 * Fetches one page of commit authors from the default branch of a GitHub repository through the
 * GraphQL API. The overloads build a query and a JSON variables string, wrap both in a payload map
 * serialized as the POST body, send it through the inherited client, and parse the reply into a
 * GithubGraphQlContributorsResponse. That response is checked for GraphQL errors before it is
 * turned into a ContributorPage. Callers page through history by passing each returned cursor back
 * in, and a blank cursor asks for the first page. The protected overrides supply the client id,
 * auth header, user type and rate-limit capturer that the base client uses.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.nexus.scm.api.ContributorInfoProvider;
import com.telralix.nexus.scm.api.RateLimitCapturer;
import com.telralix.nexus.scm.api.RateLimitCapturerProvider;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.api.common.JsonUtils;
import com.telralix.nexus.scm.api.model.ContributorPage;
import com.telralix.nexus.scm.api.model.User;
import com.telralix.nexus.scm.github.graphql.dto.GitHubGraphQlRecordLimitExceededException;
import com.telralix.nexus.scm.github.graphql.dto.GitHubGraphQlResponseErrorsException;
import com.telralix.nexus.scm.github.graphql.dto.GithubGraphQlUser;
import com.telralix.nexus.scm.github.graphql.dto.GraphQlResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpRequest;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitHubContributorInfoProvider
    extends BaseGitAbstractClient
    implements ContributorInfoProvider
{
  private static final Logger log = LoggerFactory.getLogger(GitHubContributorInfoProvider.class);

  /**
   * Largest page size accepted; it is both the default for the three-argument overload and the
   * ceiling checked before any request is sent.
   */
  private static final int GITHUB_GRAPHQL_HISTORY_LIMIT = 100;

  public GitHubContributorInfoProvider(
      final HttpClientUtils.Configuration config,
      final String token)
  {
    super(config, token);
  }

  @Override
  public ContributorPage getContributorsFromGitLogs(
      final String owner,
      final String repository,
      final String cursor) throws IOException
  {
    return getContributorsFromGitLogs(owner, repository, GITHUB_GRAPHQL_HISTORY_LIMIT, cursor);
  }

  @Override
  public ContributorPage getContributorsFromGitLogs(
      final String owner,
      final String repository,
      final int historyLimit,
      final String cursor) throws IOException
  {
    // Runs before the request is built, so an oversized limit fails without a network call; any
    // value of 100 or less passes and is sent as given.
    validateGitHubGraphQlHistoryLimit(historyLimit);

    // Requests the default branch's commit history: each commit author's git name and email, the
    // linked GitHub account if any, the page info that toContributorPage reads, and a rateLimit
    // block reporting the query's cost.
    final String query =
        "query ($owner: String!, $repo: String!, $cursor: String, $historyLimit: Int!) {" +
            "  repository(owner: $owner, name: $repo) {" +
            "    defaultBranchRef {" +
            "      target {" +
            "        ... on Commit {" +
            "          history(first: $historyLimit, after: $cursor) {" +
            "            nodes {" +
            "              author {" +
            "                name" +
            "                email" +
            "                user {" +
            "                  name" +
            "                  login" +
            "                  email" +
            "                }" +
            "              }" +
            "            }" +
            "            pageInfo {" +
            "              endCursor" +
            "              hasNextPage" +
            "            }" +
            "          }" +
            "        }" +
            "      }" +
            "    }" +
            "  }" +
            "  rateLimit {" +
            "    limit" +
            "    cost" +
            "    remaining" +
            "    resetAt" +
            "    nodeCount" +
            "  }" +
            "}";
    // The cursor key is added only when the cursor is non-blank, so null, empty or whitespace
    // gives the first page; for owner "o", repo "r", limit 100 and no cursor the text is {
    // "repo": "r",  "owner": "o",  "historyLimit": 100}.
    final String variables =
        "{" +
        "  \"repo\": \"" + repository + "\"," +
        "  \"owner\": \"" + owner + "\"," +
        "  \"historyLimit\": " + historyLimit +
            (StringUtils.isNotBlank(cursor) ? ", \"cursor\": \"" + cursor + "\"" : "") +
        "}";

    Map<String, String> payload = new HashMap<>();
    payload.put("query", query);
    payload.put("variables", variables);

    final StringEntity entity;
    entity = new StringEntity(JsonUtils.toJson(payload), StandardCharsets.UTF_8);

    final Result result = path().post(entity);
    final GithubGraphQlContributorsResponse contributors = parseResult(result, GithubGraphQlContributorsResponse.class);
    // Checked before conversion, so a reply carrying GraphQL errors throws instead of being read
    // as an empty page.
    maybeThrowExceptionForErrors(contributors);

    return contributors
        .toContributorPage();
  }

  private void validateGitHubGraphQlHistoryLimit(int value) {
    // A limit of 150 throws with "Requesting 150 records exceeds the limit of 100 records.";
    // exactly 100 passes.
    if (value > GITHUB_GRAPHQL_HISTORY_LIMIT) {
      throw new GitHubGraphQlRecordLimitExceededException(
          String.format("Requesting %d records exceeds the limit of %d records.", value,
              GITHUB_GRAPHQL_HISTORY_LIMIT));
    }
  }

  @Override
  protected String getApiClientId() {
    return "GitHubContributorInfoProvider";
  }

  @Override
  protected void addExtraHeaders(final HttpRequest request) {
    // GitHub token scheme: the header value is the word token, a space, then the stored
    // credential.
    request.addHeader("Authorization", "token " + this.token);
  }

  @Override
  protected Class<? extends User> getScmUserType() {
    return GithubGraphQlUser.class;
  }

  @Override
  protected RateLimitCapturer getRateLimitCapturer() {
    // Picks the GraphQL-specific capturer from the shared provider, matching the endpoint this
    // client posts to.
    return RateLimitCapturerProvider.getRateLimitCapturers().forGraphQl();
  }

  private void maybeThrowExceptionForErrors(final GraphQlResponse graphQlResponse) {
    // Only a null errors list passes; a present but empty list still throws, with an empty
    // message. Messages are joined with "; ", logged at error level and then thrown.
    if (graphQlResponse.getErrors() != null) {
      String messages = graphQlResponse.getErrors().stream().map(e -> e.getMessage()).collect(Collectors.joining("; "));
      log.error(messages);
      throw new GitHubGraphQlResponseErrorsException(messages);
    }
  }
}
