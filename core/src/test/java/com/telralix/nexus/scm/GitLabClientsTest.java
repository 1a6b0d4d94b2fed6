/*
 * Exercises the GitLab implementations that GitApiClientFactory returns, against an ScmServer
 * started in-process on a free port. seed() loads token records, three projects, two branches and
 * two commits once for the whole class. Each test then builds a client whose API root is the
 * server's /gitlab/api/v4/ path, and checks both what the client returns and what the server
 * stored. All tests share one server and its state, so merge requests and notes made by one test
 * stay there for the rest; assertions look for their own iid instead of counting.
 */
package com.telralix.nexus.scm;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.telralix.insight.client.utils.HttpClientUtils.Configuration;
import com.telralix.nexus.scm.api.BatchPullRequestInfoProvider;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.GitApiClient.StateType;
import com.telralix.nexus.scm.api.NoSuchPullRequestException;
import com.telralix.nexus.scm.api.PrDiff;
import com.telralix.nexus.scm.api.PullRequestInfoProvider;
import com.telralix.nexus.scm.api.model.CommentResponse;
import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.SCMRepository;
import com.telralix.nexus.scm.api.model.ValidationResult;
import com.telralix.nexus.scm.gitlab.dto.GitlabStatus;
import com.telralix.stubs.scm.ScmServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.telralix.nexus.scm.SourceControlProvider.GITLAB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The GitLab clients, made by GitApiClientFactory, against the stand-in server.
 */
class GitLabClientsTest
{
  /**
   * The web URL every GitApiClient here is bound to; its path "group/app" is the project that
   * PROJECT addresses, so the two constants must change together.
   */
  private static final String REPO = "https://gitlab.acme.test/group/app";

  /**
   * The project resource with the namespace slash encoded as %2F, the form GitLab's API takes for
   * a path-based project id; the seed data and every server.get check hang off this prefix.
   */
  private static final String PROJECT = "/gitlab/api/v4/projects/group%2Fapp";

  private static final GitApiClientFactory factory = new GitApiClientFactory();

  private static ScmServer server;

  @BeforeAll
  static void seed() throws IOException {
    // Port 0 lets the system pick a free port, which is why every URL is built from server.url()
    // rather than a fixed address.
    server = ScmServer.start(0);
    // Two records are added under one path; they differ in scopes (api plus write_repository
    // against api alone), which is what validatesTokenScopes compares.
    server.add("/_tokens/gitlab", "{\"token\": \"full-token\", \"scopes\": [\"api\", \"write_repository\"], \"user\": \"alice\"}");
    server.add("/_tokens/gitlab", "{\"token\": \"api-token\", \"scopes\": [\"api\"], \"user\": \"bob\"}");
    // The app project is internal and carries web_url and both clone URLs;
    // answersRepositoryQueries reads the SSH URL from here, and the merge request URL asserted
    // later must start with this web_url.
    server.put(PROJECT, "{\"visibility\": \"internal\", \"default_branch\": \"main\", \"web_url\": \"" + REPO + "\", "
        + "\"http_url_to_repo\": \"" + REPO + ".git\", \"ssh_url_to_repo\": \"git@gitlab.acme.test:group/app.git\"}");
    // One private project and, next, one public one; listsPrivateAndInternalProjects expects only
    // secret and app back, so the public project is left out.
    server.put("/gitlab/api/v4/projects/group%2Fsecret", "{\"visibility\": \"private\", "
        + "\"http_url_to_repo\": \"https://gitlab.acme.test/group/secret.git\", \"ssh_url_to_repo\": \"git@gitlab.acme.test:group/secret.git\"}");
    server.put("/gitlab/api/v4/projects/group%2Fsite", "{\"visibility\": \"public\", "
        + "\"http_url_to_repo\": \"https://gitlab.acme.test/group/site.git\"}");
    // main points at c1 and fix at c2, so a merge request from fix has head commit c2, as the diff
    // test asserts.
    server.add(PROJECT + "/repository/branches", "{\"name\": \"main\", \"commit\": {\"id\": \"c1\"}}");
    server.add(PROJECT + "/repository/branches", "{\"name\": \"fix\", \"commit\": {\"id\": \"c2\"}}");
    // Commit records that the commit lookup in readsMergeRequestInformation reads; c2 is the head
    // of fix.
    server.add(PROJECT + "/repository/commits", "{\"id\": \"c1\", \"committed_date\": \"2026-01-01T10:00:00Z\"}");
    server.add(PROJECT + "/repository/commits", "{\"id\": \"c2\", \"committed_date\": \"2026-01-02T10:00:00Z\"}");
  }

  @AfterAll
  static void stop() {
    server.close();
  }

  /**
   * A fresh Configuration per call, pointed at the server's GitLab API root; the trailing slash
   * matches the form getApiUrl returns in findsTheApiUrlByAskingTheServer.
   */
  private static Configuration config() {
    Configuration configuration = factory.createConfiguration();
    configuration.setServerUrl(server.url() + "/gitlab/api/v4/");
    return configuration;
  }

  private static GitApiClient client(final String token) {
    // The token picks which seeded token record the server matches, and so which user and scopes
    // the client sees.
    return factory.getGitApiClient(GITLAB, config(), REPO, null, token);
  }

  @Test
  void createsCommitStatus() throws IOException {
    GitApiClient client = client("full-token");
    GitlabStatus status = (GitlabStatus) client.createStatus("c2", client.createStatusRequest(
        client.getState(StateType.FAILURE), "https://ci.example/1", "2 policy violations", "security/policy"));

    // getState(FAILURE) must come out as GitLab's "failed" state.
    assertEquals("failed", status.getState());
    // The status context passed as the last argument is stored under the key "name".
    assertTrue(server.get(PROJECT + "/statuses/c2/" + status.getId()).contains("\"name\":\"security/policy\""));

    // A target URL with "?" and "&" checks that the query string reaches the stored record as the
    // exact text.
    GitlabStatus linked = (GitlabStatus) client.createStatus("c2", client.createStatusRequest(
        client.getState(StateType.SUCCESS), "https://ci.example/build?id=1&job=2", "no violations", "security/policy"));
    assertTrue(server.get(PROJECT + "/statuses/c2/" + linked.getId())
        .contains("\"target_url\":\"https://ci.example/build?id=1&job=2\""));
  }

  @Test
  void answersRepositoryQueries() throws IOException {
    GitApiClient client = client("full-token");

    // Internal visibility counts as private, not only "private".
    assertTrue(client.isRepositoryPrivate());
    assertTrue(client.isBranchOnServer("fix"));
    // A branch that was never seeded gives false rather than an exception.
    assertFalse(client.isBranchOnServer("gone"));
    assertEquals("git@gitlab.acme.test:group/app.git", client.getSshUrl());
    // The user id is the user of the matched token record, not anything taken from the repository.
    assertEquals("alice", client.getUserId());
  }

  @Test
  void validatesTokenScopes() throws IOException {
    assertTrue(client("full-token").validateTokenPermissions().isValid());

    ValidationResult apiOnly = client("api-token").validateTokenPermissions();
    assertFalse(apiOnly.isValid());
    // The failure message quotes the scopes the token does hold; the message itself is the
    // assertion's failure text.
    assertTrue(apiOnly.getMessage().contains("(current scopes: 'api')"), apiOnly.getMessage());

    // A token with no seeded record is reported invalid rather than throwing.
    assertFalse(client("unknown-token").validateTokenPermissions().isValid());
  }

  @Test
  void keepsTheEditsOfARenamedFileInTheDiff() throws IOException {
    GitApiClient client = client("full-token");
    int iid = ((PullRequest) client.createPullRequest("fix", "main", "Rename", "")).getNumber();
    // put replaces the merge request resource with a changes list holding one renamed file that
    // also has a diff.
    server.put(PROJECT + "/merge_requests/" + iid, "{\"changes\": [{\"old_path\": \"a.txt\", \"new_path\": \"b.txt\", "
        + "\"renamed_file\": true, \"diff\": \"@@ -1 +1 @@\\n-1.0\\n+2.0\\n\"}]}");

    // A rename with content keeps both the rename header and the ---/+++ lines with its hunk;
    // "similarity index 100%" is written even though a line changed.
    assertEquals("diff --git a/a.txt b/b.txt\nsimilarity index 100%\nrename from a.txt\nrename to b.txt\n"
        + "--- a/a.txt\n+++ b/b.txt\n@@ -1 +1 @@\n-1.0\n+2.0\n", client.getDiff(iid).getText());
  }

  @Test
  void createsMergeRequestCommentsAndDiff() throws IOException {
    GitApiClient client = client("full-token");
    PullRequestResponse mergeRequest = client.createPullRequest("fix", "main", "Fix the version", "Raises lib to 2.0");
    // The merge request URL is the project's web URL followed by /-/merge_requests/.
    assertTrue(mergeRequest.getUrl().startsWith(REPO + "/-/merge_requests/"));
    int iid = ((PullRequest) mergeRequest).getNumber();

    CommentResponse comment = client.createPullRequestComment(iid, "2 violations");
    // The edited note on the server must hold the new text afterwards.
    client.updatePullRequestComment(comment.getId(), iid, null, "1 violation");
    assertTrue(server.get(PROJECT + "/merge_requests/" + iid + "/notes/" + comment.getId()).contains("1 violation"));

    // Two changes: pom.xml edited with equal modes 100644, and a rename with no diff field at all.
    server.put(PROJECT + "/merge_requests/" + iid, "{\"changes\": [{\"old_path\": \"pom.xml\", \"new_path\": \"pom.xml\", "
        + "\"a_mode\": \"100644\", \"b_mode\": \"100644\", \"diff\": \"@@ -1 +1 @@\\n-1.0\\n+2.0\\n\"}, "
        + "{\"old_path\": \"a.txt\", \"new_path\": \"b.txt\", \"renamed_file\": true}]}");
    PrDiff diff = client.getDiff(iid);
    // Modes give an "index" line with zeroed hashes and the mode; the rename without a diff gets
    // only its header lines, no ---/+++ lines, unlike the renamed file in the previous test.
    assertEquals("diff --git a/pom.xml b/pom.xml\nindex 00000000..00000000 100644\n--- a/pom.xml\n+++ b/pom.xml\n"
        + "@@ -1 +1 @@\n-1.0\n+2.0\n"
        + "diff --git a/a.txt b/b.txt\nsimilarity index 100%\nrename from a.txt\nrename to b.txt\n", diff.getText());
    // The head commit is c2, the commit seeded for branch fix.
    assertEquals("c2", diff.getHeadCommitHash());

    DiffPosition position = new DiffPosition("pom.xml", 3, 0, 1, "2.0", 1);
    // The base, head and start hashes come from the fetched diff, so the line note is anchored to
    // that version of the merge request.
    position.setBaseCommitHash(diff.getBaseCommitHash());
    position.setHeadCommitHash(diff.getHeadCommitHash());
    position.setStartCommitHash(diff.getStartCommitHash());
    CommentResponse line = client.createPullRequestLineComment(iid, "lib 2.0 is fine", "c2", position);
    // The stored note must carry new_line 1.
    assertTrue(server.get(PROJECT + "/merge_requests/" + iid + "/notes/" + line.getId()).contains("\"new_line\":1"));
    client.updatePullRequestLineComment(line.getId(), iid, "edited");
    client.deletePullRequestLineComment(line.getId(), iid, null);
    // After the delete the server has no note at that path and get returns null.
    assertEquals(null, server.get(PROJECT + "/merge_requests/" + iid + "/notes/" + line.getId()));
  }

  @Test
  void readsMergeRequestInformation() throws IOException, NoSuchPullRequestException {
    // Five seconds back absorbs clock drift, so the merge request made on the next line falls
    // inside "since".
    OffsetDateTime before = OffsetDateTime.now().minusSeconds(5);
    int iid = ((PullRequest) client("full-token").createPullRequest("fix", "main", "To read", "")).getNumber();
    // The argument order differs from getGitApiClient: the token comes before the repository URL
    // here.
    PullRequestInfoProvider info = factory.getPullRequestInfoClient(GITLAB, config(), null, "full-token", REPO);

    List<PullRequest> since = info.getPullRequestsSince("group", before, 10);
    assertTrue(since.stream().anyMatch(p -> p.getNumber() == iid));
    // A time one minute ahead matches no merge request and gives an empty list, not an error.
    assertTrue(info.getPullRequestsSince("group", OffsetDateTime.now().plusMinutes(1), 10).isEmpty());

    CommitInformation commit = info.getCommitInformationForCommit("group", "app", "c2", "main", 1, 5);
    // Exactly one commit, c2, comes back for this lookup.
    assertEquals(List.of("c2"), commit.getCommits().stream().map(c -> c.getHash()).collect(Collectors.toList()));
    assertTrue(commit.getPullRequests().stream().anyMatch(p -> p.getNumber() == iid));

    // The cast relies on the GitLab info client also being a BatchPullRequestInfoProvider.
    Map<Integer, PullRequestLifecycleInfo> byIds =
        ((BatchPullRequestInfoProvider) info).getPullRequestLifecycleInfoByIds("group", "app", iid, 999);
    // Of the two ids asked for, only the existing iid appears; 999 is dropped without an
    // exception.
    assertEquals(List.of(iid), List.copyOf(byIds.keySet()));
    assertEquals("fix", byIds.get(iid).getBranchName());

    // A repository that was never seeded on the server.
    PullRequestInfoProvider missing = factory.getPullRequestInfoClient(GITLAB, config(), null, "full-token",
        "https://gitlab.acme.test/group/gone");
    // When the project itself is missing, the batch lookup throws NoSuchPullRequestException
    // instead of returning an empty map.
    assertThrows(NoSuchPullRequestException.class,
        () -> ((BatchPullRequestInfoProvider) missing).getPullRequestLifecycleInfoByIds("group", "gone", 1));
  }

  @Test
  void listsPrivateAndInternalProjects() throws IOException {
    List<SCMRepository> repositories = factory.getGeneralSCMApiClient(GITLAB, config(), null, "full-token")
        .listAllRepositories();

    // Both the set and the order are asserted: secret, then app; the public project is absent.
    assertEquals(List.of("secret", "app"), repositories.stream().map(SCMRepository::getProject).collect(Collectors.toList()));
    // Internal app is reported private like secret.
    assertTrue(repositories.stream().allMatch(SCMRepository::isPrivate));
  }

  @Test
  void findsTheApiUrlByAskingTheServer() {
    // A repository URL under the server's /gitlab path, with no API URL given.
    String repository = server.url() + "/gitlab/group/app";

    // getApiUrl finds the API root by querying the server and returns it with the trailing slash.
    assertEquals(server.url() + "/gitlab/api/v4/",
        factory.getGitApiClientUtils(GITLAB).getApiUrl(repository, "full-token"));
    // A path the server does not answer for gives InvalidRepositoryUrlException.
    assertThrows(InvalidRepositoryUrlException.class,
        () -> factory.getGitApiClientUtils(GITLAB).getApiUrl(server.url() + "/nowhere/app", "full-token"));
  }
}
