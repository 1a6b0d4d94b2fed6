/*
 * Exercises the GitHub clients built by GitApiClientFactory against a local ScmServer. The server
 * is seeded once with three tokens, three repositories (one archived), two branches and three
 * commits of the app repository. REST clients use the /github root, while the pull request info
 * and contributor clients use /github/graphql, and tests read stored objects back with server.get
 * to check what each call sent. Coverage includes commit statuses, repository queries, token
 * scopes, issue and review comments, diffs, single and batch pull request lookups, contributor
 * paging, repository and rate-limit listing, rate-limit recording, and rejection of malformed
 * repository URLs.
 */
package com.telralix.nexus.scm;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.telralix.insight.client.utils.HttpClientUtils.Configuration;
import com.telralix.insight.client.utils.RateLimitRecorder;
import com.telralix.nexus.scm.api.BatchPullRequestInfoProvider;
import com.telralix.nexus.scm.api.ContributorInfoProvider;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GeneralSCMApiClient;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.GitApiClient.StateType;
import com.telralix.nexus.scm.api.NoSuchPullRequestException;
import com.telralix.nexus.scm.api.PullRequestInfoProvider;
import com.telralix.nexus.scm.api.model.CommentResponse;
import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.ContributorPage;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.PullRequestState;
import com.telralix.nexus.scm.api.model.RateLimitResponse;
import com.telralix.nexus.scm.api.model.SCMRepository;
import com.telralix.nexus.scm.api.model.Status;
import com.telralix.nexus.scm.api.model.ValidationResult;
import com.telralix.nexus.scm.github.dto.GithubStatus;
import com.telralix.stubs.scm.ScmServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.telralix.nexus.scm.SourceControlProvider.GITHUB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The GitHub clients, made by GitApiClientFactory, against the stand-in server.
 */
class GitHubClientsTest
{
  private static final String REPO = "https://github.com/acme/app";

  private static final GitApiClientFactory factory = new GitApiClientFactory();

  private static ScmServer server;

  @BeforeAll
  static void seed() throws IOException {
    server = ScmServer.start(0);
    server.add("/_tokens/github", "{\"token\": \"write-token\", \"scopes\": [\"repo\"], \"user\": \"alice\"}");
    // This token lacks the repo scope, so it fails the permission probe.
    server.add("/_tokens/github", "{\"token\": \"read-token\", \"scopes\": [\"read:org\"], \"user\": \"bob\"}");
    // The rateLimit of 3 lets the recording test run this token out of requests.
    server.add("/_tokens/github", "{\"token\": \"small-token\", \"scopes\": [\"repo\"], \"user\": \"carol\", \"rateLimit\": 3}");
    // archived is true only for old, since "old".equals(name) is concatenated straight into the
    // JSON, and the listing test expects that repository to be dropped.
    for (String name : new String[]{"app", "lib", "old"}) {
      server.put("/github/repos/acme/" + name, "{\"name\": \"" + name + "\", \"full_name\": \"acme/" + name + "\", "
          + "\"private\": true, \"archived\": " + "old".equals(name) + ", \"default_branch\": \"main\", "
          + "\"clone_url\": \"https://github.com/acme/" + name + ".git\", \"ssh_url\": \"git@github.com:acme/" + name + ".git\", "
          + "\"html_url\": \"https://github.com/acme/" + name + "\"}");
    }
    server.add("/github/repos/acme/app/branches", "{\"name\": \"main\", \"commit\": {\"sha\": \"c1\"}}");
    server.add("/github/repos/acme/app/branches", "{\"name\": \"fix\", \"commit\": {\"sha\": \"c2\"}}");
    // The commits use two author logins, and c1 and c3 share one of them.
    server.add("/github/repos/acme/app/commits", "{\"sha\": \"c1\", \"commit\": {\"author\": {\"name\": \"Alice A\", "
        + "\"email\": \"alice@acme.test\", \"date\": \"2026-01-01T10:00:00Z\"}}, \"author\": {\"login\": \"alice\"}}");
    server.add("/github/repos/acme/app/commits", "{\"sha\": \"c2\", \"commit\": {\"author\": {\"name\": \"Bob B\", "
        + "\"email\": \"bob@acme.test\", \"date\": \"2026-01-02T10:00:00Z\"}}, \"author\": {\"login\": \"bob\"}}");
    server.add("/github/repos/acme/app/commits", "{\"sha\": \"c3\", \"commit\": {\"author\": {\"name\": \"Alice A\", "
        + "\"email\": \"alice@acme.test\", \"date\": \"2026-01-03T10:00:00Z\"}}, \"author\": {\"login\": \"alice\"}}");
  }

  @AfterAll
  static void stop() {
    server.close();
  }

  private static Configuration config(final String path) {
    Configuration configuration = factory.createConfiguration();
    configuration.setServerUrl(server.url() + path);
    return configuration;
  }

  /**
   * The user name is null, so getUserId must come from the token's user.
   */
  private static GitApiClient client(final String token) {
    return factory.getGitApiClient(GITHUB, config("/github"), REPO, null, token);
  }

  @Test
  void createsCommitStatus() throws IOException {
    GitApiClient client = client("write-token");
    Status status = client.createStatus("c2", client.createStatusRequest(client.getState(StateType.FAILURE),
        "https://ci.example/1", "2 policy violations", "security/policy"));

    // The status id is used to read the stored status back from statuses/{sha}/{id}. Its creator
    // is the token's user.
    long id = ((GithubStatus) status).getId();
    String stored = server.get("/github/repos/acme/app/statuses/c2/" + id);
    assertTrue(stored.contains("\"state\":\"failure\"") && stored.contains("\"context\":\"security/policy\""), stored);
    assertEquals("alice", ((GithubStatus) status).getCreator().getUsername());
  }

  @Test
  void answersRepositoryQueries() throws IOException {
    GitApiClient client = client("write-token");

    assertTrue(client.isRepositoryPrivate());
    assertTrue(client.isBranchOnServer("fix"));
    assertFalse(client.isBranchOnServer("gone"));
    assertEquals("git@github.com:acme/app.git", client.getSshUrl());
    // The client reports DEFAULT_BRANCH_NOT_DEFINED even though the repository JSON sets
    // default_branch.
    assertEquals(GitApiClient.DEFAULT_BRANCH_NOT_DEFINED, client.getDefaultBranch());
    assertEquals("alice", client.getUserId());
    // Built from commit author logins: three commits by two logins give a set of two names.
    assertEquals(java.util.Set.of("alice", "bob"), client.getRepositoryContributorsUsernames());
    assertTrue(client.validateTokenPermissions().isValid());
  }

  @Test
  void readOnlyTokenFailsThePermissionProbe() throws IOException {
    ValidationResult result = client("read-token").validateTokenPermissions();

    assertFalse(result.isValid());
    // The message names the missing repo scope.
    assertTrue(result.getMessage().contains("'repo'"));
  }

  @Test
  void createsPullRequestAndComments() throws IOException {
    GitApiClient client = client("write-token");
    PullRequestResponse pullRequest = client.createPullRequest("fix", "main", "Fix the version", "Raises lib to 2.0");
    // The pull request number is parsed from the last URL segment.
    int number = Integer.parseInt(pullRequest.getUrl().substring(pullRequest.getUrl().lastIndexOf('/') + 1));
    assertTrue(pullRequest.getUrl().endsWith("/acme/app/pull/" + number));

    CommentResponse comment = client.createPullRequestComment(number, "2 violations");
    // null goes in the second slot and the pull request number in the third, where the Azure test
    // passes the pull request id and a version.
    client.updatePullRequestComment(comment.getId(), null, number, "1 violation");
    // Plain comments are kept under issues/comments and line comments under pulls/comments.
    assertTrue(server.get("/github/repos/acme/app/issues/comments/" + comment.getId()).contains("1 violation"));
    client.deletePullRequestComment(comment.getId(), null, number);
    assertEquals(null, server.get("/github/repos/acme/app/issues/comments/" + comment.getId()));

    CommentResponse line = client.createPullRequestLineComment(number, "lib 1.0 is vulnerable", "c2",
        new DiffPosition("pom.xml", 4, 0, 12, "<version>1.0</version>", 1));
    String stored = server.get("/github/repos/acme/app/pulls/comments/" + line.getId());
    // The stored comment has position 4, the second DiffPosition argument, and the path without a
    // leading slash.
    assertTrue(stored.contains("\"position\":4") && stored.contains("\"path\":\"pom.xml\""), stored);
    client.updatePullRequestLineComment(line.getId(), number, "fixed");
    client.deletePullRequestLineComment(line.getId(), null, number);
    assertEquals(null, server.get("/github/repos/acme/app/pulls/comments/" + line.getId()));

    server.put("/github/repos/acme/app/pulls/" + number, "{\"diff\": \"diff --git a/pom.xml b/pom.xml\\n\"}");
    assertEquals("diff --git a/pom.xml b/pom.xml\n", client.getDiff(number).getText());
  }

  @Test
  void readsPullRequestInformation() throws IOException, NoSuchPullRequestException {
    client("write-token").createPullRequest("fix", "main", "Pull request to read", "");
    // The info client gets a null user and a null repository URL and works from the organisation
    // and repository names passed per call.
    PullRequestInfoProvider info = factory.getPullRequestInfoClient(GITHUB, config("/github/graphql"), null, "write-token", null);

    List<PullRequest> since = info.getPullRequestsSince("acme", OffsetDateTime.now().minusHours(1), 10);
    assertFalse(since.isEmpty());
    PullRequest pullRequest = since.get(0);
    assertEquals("fix", pullRequest.getHead());
    assertEquals("c2", pullRequest.getHeadCommitHash());
    assertTrue(pullRequest.isRepositoryPrivate());

    CommitInformation commit = info.getCommitInformationForCommit("acme", "app", "c2", "main", 2, 5);
    assertTrue(commit.isRepositoryPrivate());
    // With 2 as the fifth argument, two commits come back, c3 before c2.
    assertEquals(List.of("c3", "c2"), commit.getCommits().stream().map(c -> c.getHash()).collect(Collectors.toList()));
    assertTrue(commit.getPullRequests().stream().anyMatch(p -> p.getNumber() == pullRequest.getNumber()));

    Map<Integer, PullRequestLifecycleInfo> byIds =
        ((BatchPullRequestInfoProvider) info).getPullRequestLifecycleInfoByIds("acme", "app", pullRequest.getNumber(), 999);
    assertEquals(PullRequestState.OPEN, byIds.get(pullRequest.getNumber()).getState());
    assertEquals("c2", byIds.get(pullRequest.getNumber()).getHeadCommitHash());
    assertFalse(byIds.containsKey(999));
    assertThrows(NoSuchPullRequestException.class, () -> info.getPullRequestLifecycleInfoById("acme", "app", 999));
    assertThrows(NoSuchPullRequestException.class,
        () -> ((BatchPullRequestInfoProvider) info).getPullRequestLifecycleInfoByIds("acme", "gone", 1));
  }

  @Test
  void readsCommitInformationOfAPullRequestFromADeletedFork() throws IOException {
    // The pull request's head has a ref and sha but no repository object. The expected repository
    // URL is that of lib itself, reported as not private.
    server.add("/github/repos/acme/lib/pulls", "{\"number\": 1, \"state\": \"open\", "
        + "\"html_url\": \"https://github.com/acme/lib/pull/1\", \"created_at\": \"2020-01-01T10:00:00Z\", "
        + "\"updated_at\": \"2020-01-01T10:00:00Z\", \"head\": {\"ref\": \"fix\", \"sha\": \"l1\"}, "
        + "\"base\": {\"ref\": \"main\", \"sha\": \"l0\"}}");
    PullRequestInfoProvider info = factory.getPullRequestInfoClient(GITHUB, config("/github/graphql"), null, "write-token", null);

    CommitInformation commit = info.getCommitInformationForCommit("acme", "lib", "l1", "main", 1, 5);
    assertEquals("https://github.com/acme/lib", commit.getPullRequests().get(0).getRepository());
    assertFalse(commit.getPullRequests().get(0).isRepositoryPrivate());
  }

  @Test
  void pagesContributorsFromTheGitLog() throws IOException {
    ContributorInfoProvider contributors = factory.getContributorInfoClient(GITHUB, config("/github/graphql"), "write-token");

    // Three commits in pages of two: the first page, with a null cursor, yields two contributors
    // and has a next page. Its cursor then fetches the last page, which ends the log.
    ContributorPage first = contributors.getContributorsFromGitLogs("acme", "app", 2, null);
    assertTrue(first.hasNextPage());
    ContributorPage last = contributors.getContributorsFromGitLogs("acme", "app", 2, first.getCursor());
    assertFalse(last.hasNextPage());

    assertEquals(2, first.getContributors().size());
    assertEquals("alice", last.getContributors().iterator().next().getLogin());
  }

  @Test
  void listsRepositoriesAndRateLimits() throws IOException {
    GeneralSCMApiClient general = factory.getGeneralSCMApiClient(GITHUB, config("/github"), null, "write-token");

    List<SCMRepository> repositories = general.listAllRepositories();
    // Only app and lib come back, in that order; the archived old repository is dropped.
    assertEquals(List.of("app", "lib"), repositories.stream().map(SCMRepository::getProject).collect(Collectors.toList()));
    assertEquals("acme", repositories.get(0).getNamespace());

    RateLimitResponse core = general.listAllRateLimits().getRateLimitResponses().get(0);
    // The core limit stays at 5000, while remaining drops below it because this test's listing
    // call already used requests.
    assertEquals(5000, core.getLimit());
    assertTrue(core.getRemaining() < 5000);
  }

  @Test
  void recordsRateLimitHeadersAndExhaustion() throws IOException {
    // Resetting first clears earlier data, so only this test's calls are recorded.
    RateLimitRecorder.fetchAndResetDailyRateLimitData();
    GitApiClient client = client("small-token");

    assertTrue(client.isRepositoryPrivate());
    assertEquals("git@github.com:acme/app.git", client.getSshUrl());
    // The limit of 3 runs out within these calls, so the second getSshUrl fails with an
    // IOException.
    assertThrows(IOException.class, () -> client.getSshUrl());

    // Recorded under GitHubAPI: plus the token's user, with remaining reaching 0 and one
    // exhaustion counted.
    RateLimitRecorder.RateLimitData data = RateLimitRecorder.fetchAndResetDailyRateLimitData().get("GitHubAPI:carol");
    assertNotNull(data);
    assertEquals(0, data.minRemaining);
    assertEquals(1, data.timesExceeded);
  }

  @Test
  void refusesInvalidRepositoryUrl() {
    // A URL with an owner but no repository, and text that is not a URL, are both rejected when
    // the client is built.
    assertThrows(InvalidRepositoryUrlException.class,
        () -> factory.getGitApiClient(GITHUB, config("/github"), "https://github.com/acme", null, "write-token"));
    assertThrows(InvalidRepositoryUrlException.class,
        () -> factory.getGitApiClient(GITHUB, config("/github"), "not a url", null, "write-token"));
  }
}
