/*
 * Exercises the Bitbucket clients built by GitApiClientFactory against one shared local ScmServer,
 * in two nested groups. Server uses a self-hosted repository URL with the /bitbucket/rest root,
 * and Cloud uses a bitbucket.org URL with the /bitbucket-cloud/2.0 root. Each group seeds its
 * repository lazily in its client helper, checking first whether the repository path already
 * exists, so only the first test to run does the seeding. Tests cover build statuses, repository
 * queries, token scopes, pull requests, versioned and line comments, diffs, pull request info,
 * Code Insights reports and annotations, and repository listing. The cloud listing test routes the
 * public API host to a second server through the host-redirect system property.
 */
package com.telralix.nexus.scm;

import java.io.IOException;
import java.net.URI;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.telralix.insight.client.utils.HttpClientUtils.Configuration;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.GitApiClient.StateType;
import com.telralix.nexus.scm.api.NoSuchPullRequestException;
import com.telralix.nexus.scm.api.PullRequestInfoProvider;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.api.model.CodeInsightAnnotation;
import com.telralix.nexus.scm.api.model.CommentResponse;
import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.PullRequestState;
import com.telralix.nexus.scm.api.model.SCMRepository;
import com.telralix.nexus.scm.bitbucket.BitbucketApiClient;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightAnnotationRequestBuilder;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightAnnotationType;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightReportOutcome;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightReportType;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightSeverity;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1CodeInsightReport;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2CodeInsightReport;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2Status;
import com.telralix.stubs.scm.ScmServer;
import org.apache.http.client.HttpResponseException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import static com.telralix.nexus.scm.SourceControlProvider.BITBUCKET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Bitbucket clients, made by GitApiClientFactory, against the stand-in server: Bitbucket
 * Server (v1) for a self-hosted repository URL, Bitbucket Cloud (v2) for a bitbucket.org one.
 */
class BitbucketClientsTest
{
  private static final GitApiClientFactory factory = new GitApiClientFactory();

  private static ScmServer server;

  @BeforeAll
  static void start() throws IOException {
    server = ScmServer.start(0);
  }

  @AfterAll
  static void stop() {
    server.close();
  }

  /**
   * Takes the API root as a path because the two nested groups use different roots on the same
   * server.
   */
  private static Configuration config(final String path) {
    Configuration configuration = factory.createConfiguration();
    configuration.setServerUrl(server.url() + path);
    return configuration;
  }

  @Nested
  class Server
  {
    private static final String REPO = "https://bitbucket.acme.test/scm/PROJ/app.git";

    private static final String API = "/bitbucket/rest/api/1.0/projects/PROJ/repos/app";

    /**
     * JUnit does not fix test order, so every test calls this helper first and the null check
     * keeps the seeding to a single run. The fix-2 branch has its own latest commit c3, which the
     * info test uses as its head.
     */
    private GitApiClient client(final String token) throws IOException {
      if (server.get(API) == null) {
        server.add("/_tokens/bitbucket", "{\"token\": \"write-token\", \"scopes\": [\"REPO_WRITE\"]}");
        server.add("/_tokens/bitbucket", "{\"token\": \"read-token\", \"scopes\": [\"REPO_READ\"]}");
        // public is false, so the client reports the repository as private. The ssh clone link is
        // what getSshUrl returns.
        server.put(API, "{\"name\": \"app\", \"slug\": \"app\", \"public\": false, \"links\": {\"clone\": ["
            + "{\"name\": \"http\", \"href\": \"" + REPO + "\"}, {\"name\": \"ssh\", \"href\": \"ssh://git@bitbucket.acme.test/proj/app.git\"}]}}");
        server.add(API + "/branches", "{\"id\": \"refs/heads/main\", \"displayId\": \"main\", \"latestCommit\": \"c1\"}");
        server.add(API + "/branches", "{\"id\": \"refs/heads/fix\", \"displayId\": \"fix\", \"latestCommit\": \"c2\"}");
        server.add(API + "/branches", "{\"id\": \"refs/heads/fix-2\", \"displayId\": \"fix-2\", \"latestCommit\": \"c3\"}");
        server.put(API + "/branches/default", "{\"id\": \"refs/heads/main\", \"displayId\": \"main\"}");
        server.add(API + "/commits", "{\"id\": \"c1\", \"committerTimestamp\": 1767261600000}");
        server.add(API + "/commits", "{\"id\": \"c2\", \"committerTimestamp\": 1767348000000}");
      }
      // The user name passed here is what getUserId returns.
      return factory.getGitApiClient(BITBUCKET, config("/bitbucket/rest"), REPO, "alice", token);
    }

    @Test
    void createsBuildStatus() throws IOException {
      GitApiClient client = client("write-token");
      client.createStatus("c2", client.createStatusRequest(client.getState(StateType.SUCCESS), "https://ci.example/1",
          "no violations", "security-policy"));

      // The status is kept under build-status/1.0/commits/{sha}/{key}, where the key is the
      // context passed to createStatusRequest.
      String stored = server.get("/bitbucket/rest/build-status/1.0/commits/c2/security-policy");
      assertTrue(stored.contains("\"state\":\"SUCCESSFUL\"") && stored.contains("\"url\":\"https://ci.example/1\""), stored);
    }

    @Test
    void answersRepositoryQueries() throws IOException {
      GitApiClient client = client("write-token");

      assertTrue(client.isRepositoryPrivate());
      assertTrue(client.isBranchOnServer("fix"));
      assertFalse(client.isBranchOnServer("fi"));
      assertEquals("ssh://git@bitbucket.acme.test/proj/app.git", client.getSshUrl());
      // The default branch comes from the branches/default entry.
      assertEquals("main", client.getDefaultBranch());
      assertEquals("alice", client.getUserId());
      assertTrue(client.validateTokenPermissions().isValid());
      // REPO_READ alone fails the write-permission check.
      assertFalse(client("read-token").validateTokenPermissions().isValid());
    }

    @Test
    void createsPullRequestAndVersionedComments() throws IOException {
      GitApiClient client = client("write-token");
      PullRequestResponse pullRequest = client.createPullRequest("fix", "main", "Fix the version", "Raises lib");
      // The self-hosted create call returns a PullRequest, so the cast gives access to its number.
      int id = ((PullRequest) pullRequest).getNumber();
      // The web URL is built from the configured server without the /rest segment, not from REPO's
      // host.
      assertEquals(server.url() + "/bitbucket/projects/PROJ/repos/app/pull-requests/" + id, pullRequest.getUrl());

      CommentResponse comment = client.createPullRequestComment(id, "2 violations");
      // The new comment has version 0. Updating it with 0 yields version 1, so reusing the stale 0
      // next gets HTTP 409, and the delete must pass the updated version.
      CommentResponse updated = client.updatePullRequestComment(comment.getId(), id, comment.getVersion(), "1 violation");
      assertEquals(1, updated.getVersion());
      HttpResponseException stale = assertThrows(HttpResponseException.class,
          () -> client.updatePullRequestComment(comment.getId(), id, comment.getVersion(), "again"));
      assertEquals(409, stale.getStatusCode());
      client.deletePullRequestComment(comment.getId(), id, updated.getVersion());
      // A deleted comment is removed from the server entirely.
      assertNull(server.get(API + "/pull-requests/" + id + "/comments/" + comment.getId()));

      CommentResponse line = client.createPullRequestLineComment(id, "lib 1.0 is vulnerable", "c2",
          new DiffPosition("pom.xml", 4, 0, 12, "<version>1.0</version>", 1));
      assertTrue(server.get(API + "/pull-requests/" + id + "/comments/" + line.getId()).contains("\"line\":12"));
      // With 0 in the fourth slot and 11 in the third, the call returns a response whose id is 0.
      assertEquals(0, client.createPullRequestLineComment(id, "old line", "c2",
          new DiffPosition("pom.xml", 5, 11, 0, "", 1)).getId());

      // The diff text is read from the diff field stored at the pull request path.
      server.put(API + "/pull-requests/" + id, "{\"diff\": \"diff --git a/pom.xml b/pom.xml\\n\"}");
      assertEquals("diff --git a/pom.xml b/pom.xml\n", client.getDiff(id).getText());
    }

    @Test
    void readsPullRequestInformation() throws IOException, NoSuchPullRequestException {
      OffsetDateTime before = OffsetDateTime.now().minusSeconds(5);
      // Opened from fix-2, so its head commit is c3 and not c2.
      int id = ((PullRequest) client("write-token").createPullRequest("fix-2", "main", "To read", "")).getNumber();
      PullRequestInfoProvider info = factory.getPullRequestInfoClient(BITBUCKET, config("/bitbucket/rest"), "alice",
          "write-token", REPO);

      assertTrue(info.getPullRequestsSince("PROJ", before, 10).stream().anyMatch(p -> p.getNumber() == id));
      // Two commits come back, and exactly one pull request, this one, is linked to c3. The
      // repository is reported private.
      CommitInformation commit = info.getCommitInformationForCommit("PROJ", "app", "c3", "main", 10, 5);
      assertEquals(2, commit.getCommits().size());
      assertEquals(List.of(id), commit.getPullRequests().stream().map(PullRequest::getNumber).collect(Collectors.toList()));
      assertTrue(commit.isRepositoryPrivate());

      PullRequestLifecycleInfo lifecycle = info.getPullRequestLifecycleInfoById("PROJ", "app", id);
      assertEquals(PullRequestState.OPEN, lifecycle.getState());
      assertEquals("c3", lifecycle.getHeadCommitHash());
      assertThrows(NoSuchPullRequestException.class, () -> info.getPullRequestLifecycleInfoById("PROJ", "app", 999));
    }

    @Test
    void keepsCodeInsightReportsAndAnnotations() throws IOException {
      // The unchecked cast names the v1 report type because the self-hosted client is expected to
      // be the v1 one.
      BitbucketApiClient<BitbucketV1CodeInsightReport, CodeInsightAnnotation> client =
          (BitbucketApiClient<BitbucketV1CodeInsightReport, CodeInsightAnnotation>) client("write-token");
      client.createCodeInsightReport("c2", "2 violations", BitbucketCodeInsightReportOutcome.FAIL,
          BitbucketCodeInsightReportType.SECURITY, "Policy", "IQ", URI.create("https://iq.example/report"), null,
          "iq-report", Map.of("Critical", 2));
      BitbucketV1CodeInsightReport report = client.getCodeInsightReport("c2", "iq-report");
      assertEquals("FAIL", report.getResult());
      // The single metric Critical mapped to 2 is stored as one entry with title Critical, type
      // NUMBER and value 2.
      assertEquals(List.of(Map.of("title", "Critical", "type", "NUMBER", "value", 2)), report.getData());

      client.createCodeInsightAnnotations("c2", "iq-report", new BitbucketCodeInsightAnnotationRequestBuilder(REPO)
          .withAnnotation("lib 1.0", "details", BitbucketCodeInsightSeverity.HIGH,
              BitbucketCodeInsightAnnotationType.VULNERABILITY, URI.create("https://iq.example/c"), "pom.xml", 12)
          .build());
      CodeInsightAnnotation annotation = client.getCodeInsightAnnotations("c2", "iq-report").get(0);
      assertEquals("lib 1.0", annotation.getSummary());
      assertEquals(12, annotation.getLine());

      client.deleteCodeInsightReport("c2", "iq-report");
      // Once the report is deleted, fetching it fails with an HTTP error response.
      assertThrows(HttpResponseException.class, () -> client.getCodeInsightReport("c2", "iq-report"));
    }

    @Test
    void keepsADotGitInsideTheRepositoryName() {
      // Needs no configuration, only URL parsing. Only the final .git is stripped, so
      // infra.gitops.git becomes infra.gitops.
      assertEquals("infra.gitops", factory.getGitApiClientUtils(BITBUCKET, null)
          .createProjectUrl("https://bitbucket.acme.test/scm/PROJ/infra.gitops.git").getProject());
    }

    @Test
    void listsRepositories() throws IOException {
      // Called only for its seeding side effect.
      client("write-token");
      List<SCMRepository> repositories = factory.getGeneralSCMApiClient(BITBUCKET, config("/bitbucket/rest"), "alice",
          "write-token").listAllRepositories();

      assertEquals(1, repositories.size());
      assertEquals("PROJ", repositories.get(0).getNamespace());
      // The listing reports the UNKNOWN_DEFAULT_BRANCH value even though branches/default names
      // main.
      assertEquals("UNKNOWN_DEFAULT_BRANCH", repositories.get(0).getDefaultBranch());
    }
  }

  @Nested
  class Cloud
  {
    private static final String REPO = "https://bitbucket.org/acme/app";

    private static final String API = "/bitbucket-cloud/2.0/repositories/acme/app";

    /**
     * Seeds the cloud repository and two branches once, then builds a client on the 2.0 root with
     * an app-password token.
     */
    private GitApiClient client() throws IOException {
      if (server.get(API) == null) {
        server.put(API, repository("app"));
        server.add(API + "/refs/branches", "{\"name\": \"main\", \"target\": {\"hash\": \"c1\"}}");
        server.add(API + "/refs/branches", "{\"name\": \"fix\", \"target\": {\"hash\": \"c2\"}}");
      }
      return factory.getGitApiClient(BITBUCKET, config("/bitbucket-cloud/2.0"), REPO, "alice", "app-password");
    }

    /**
     * Private cloud repository JSON with main as mainbranch and https and ssh clone links. The
     * redirect test reuses it for twelve repositories.
     */
    private String repository(final String name) {
      return "{\"name\": \"" + name + "\", \"is_private\": true, \"description\": \"the " + name + "\", "
          + "\"mainbranch\": {\"type\": \"branch\", \"name\": \"main\"}, \"links\": {\"html\": {\"href\": "
          + "\"https://bitbucket.org/acme/" + name + "\"}, \"clone\": [{\"name\": \"https\", \"href\": "
          + "\"https://bitbucket.org/acme/" + name + ".git\"}, {\"name\": \"ssh\", \"href\": \"git@bitbucket.org:acme/" + name + ".git\"}]}}";
    }

    @Test
    void createsBuildStatus() throws IOException {
      GitApiClient client = client();
      BitbucketV2Status status = (BitbucketV2Status) client.createStatus("c2", client.createStatusRequest(
          client.getState(StateType.PENDING), "https://ci.example/1", "evaluating", "security-policy"));

      // On the cloud client the PENDING state maps to INPROGRESS, and the response carries a
      // creation time.
      assertEquals("INPROGRESS", status.getState());
      assertEquals("c2", status.getSha());
      assertNotNull(status.getCreatedOn());
    }

    @Test
    void answersRepositoryQueriesAndCreatesPullRequest() throws IOException, NoSuchPullRequestException {
      GitApiClient client = client();
      assertTrue(client.isRepositoryPrivate());
      assertTrue(client.isBranchOnServer("fix"));
      assertFalse(client.isBranchOnServer("gone"));
      assertEquals("git@bitbucket.org:acme/app.git", client.getSshUrl());
      assertTrue(client.validateTokenPermissions().isValid());

      PullRequestResponse pullRequest = client.createPullRequest("fix", "main", "Fix the version", "Raises lib");
      assertTrue(pullRequest.getUrl().startsWith(REPO + "/pull-requests/"));
      // The pull request id is parsed from the last path segment of its URL.
      int id = Integer.parseInt(pullRequest.getUrl().substring(pullRequest.getUrl().lastIndexOf('/') + 1));
      CommentResponse comment = client.createPullRequestComment(id, "2 violations");
      // null is passed for the version because cloud comment updates are not versioned as on the
      // self-hosted server.
      client.updatePullRequestComment(comment.getId(), id, null, "1 violation");
      assertTrue(server.get(API + "/pullrequests/" + id + "/comments/" + comment.getId()).contains("1 violation"));

      // The cast succeeds only because the cloud client itself also implements
      // PullRequestInfoProvider.
      PullRequestInfoProvider info = (PullRequestInfoProvider) client;
      PullRequestLifecycleInfo lifecycle = info.getPullRequestLifecycleInfoById("acme", "app", id);
      assertEquals("c2", lifecycle.getHeadCommitHash());
      assertEquals("main", lifecycle.getBaseBranchName());
      assertThrows(NoSuchPullRequestException.class, () -> info.getPullRequestLifecycleInfoById("acme", "app", 999));
    }

    @Test
    void followsPullRequestPagesUntilTheLimit() throws IOException {
      GitApiClient client = client();
      OffsetDateTime before = OffsetDateTime.now().minusSeconds(5);
      // Twelve new pull requests exceed the limit of 11. The exact count of 11 shows that the
      // result is cut at the limit instead of returning every page.
      for (int i = 0; i < 12; i++) {
        client.createPullRequest("fix", "main", "Pull request " + i, "");
      }

      List<PullRequest> since = ((PullRequestInfoProvider) client).getPullRequestsSince("acme", before, 11);
      assertEquals(11, since.size());
    }

    @Test
    void keepsCodeInsightReportsAndPagedAnnotations() throws IOException {
      BitbucketApiClient<BitbucketV2CodeInsightReport, CodeInsightAnnotation> client =
          (BitbucketApiClient<BitbucketV2CodeInsightReport, CodeInsightAnnotation>) client();
      client.createCodeInsightReport("c2", "2 violations", BitbucketCodeInsightReportOutcome.FAIL,
          BitbucketCodeInsightReportType.SECURITY, "Policy", "IQ", URI.create("https://iq.example/report"), null,
          "iq-report", Map.of("Critical", 2));
      // For the same FAIL outcome the cloud report reads FAILED, where the self-hosted one reads
      // FAIL.
      assertEquals("FAILED", client.getCodeInsightReport("c2", "iq-report").getResult());

      BitbucketCodeInsightAnnotationRequestBuilder annotations = new BitbucketCodeInsightAnnotationRequestBuilder(REPO);
      for (int line = 1; line <= 12; line++) {
        annotations.withAnnotation("finding " + line, "details", BitbucketCodeInsightSeverity.LOW,
            BitbucketCodeInsightAnnotationType.BUG, URI.create("https://iq.example/c"), "pom.xml", line);
      }
      client.createCodeInsightAnnotations("c2", "iq-report", annotations.build());
      assertEquals(12, client.getCodeInsightAnnotations("c2", "iq-report").size());

      client.deleteCodeInsightReport("c2", "iq-report");
      assertThrows(HttpResponseException.class, () -> client.getCodeInsightReport("c2", "iq-report"));
    }

    @Test
    void listsRepositoriesOfTheCloudHostThroughTheRedirectSetting() throws IOException {
      // A second server holds a token entry and twelve repositories. The configured URL is the
      // public API host, which the redirect property maps onto that server's /bitbucket-cloud
      // path.
      try (ScmServer cloud = ScmServer.start(0)) {
        cloud.add("/_tokens/bitbucket-cloud", "{\"token\": \"bbc-w\", \"user\": \"dana\", \"scopes\": [\"repository\"]}");
        for (int i = 0; i < 12; i++) {
          cloud.put("/bitbucket-cloud/2.0/repositories/acme/repo" + i, repository("repo" + i));
        }
        Configuration configuration = factory.createConfiguration();
        configuration.setServerUrl("https://api.bitbucket.org/2.0");
        System.setProperty(BaseGitAbstractClient.HOST_REDIRECTS_PROPERTY, "api.bitbucket.org=" + cloud.url() + "/bitbucket-cloud");
        try {
          List<SCMRepository> repositories = factory.getGeneralSCMApiClient(BITBUCKET, configuration, "dana", "bbc-w")
              .listAllRepositories();
          // All twelve repositories come back, each carrying the default branch from its
          // mainbranch entry.
          assertEquals(12, repositories.size());
          assertTrue(repositories.stream().anyMatch(r -> "repo11".equals(r.getProject()) && "main".equals(r.getDefaultBranch())));
        }
        finally {
          System.clearProperty(BaseGitAbstractClient.HOST_REDIRECTS_PROPERTY);
        }
      }
    }
  }
}
