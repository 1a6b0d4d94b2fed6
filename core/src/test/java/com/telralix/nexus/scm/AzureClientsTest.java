/*
 * Exercises the Azure DevOps clients built by GitApiClientFactory against a local ScmServer. The
 * server is seeded once before all tests with two tokens, one repository, two branch refs and two
 * commits. Each test builds a client aimed at the server's /azure root and checks how statuses,
 * pull requests, thread comments, diffs, pull request info, token scopes and repository listing
 * land on the seeded paths, reading results back with server.get. Tests share the server and
 * create pull requests on it, so assertions look for their own id instead of assuming an empty
 * list. The last test routes the cloud hosts to a second server through the host-redirect system
 * property and clears it afterwards.
 */
package com.telralix.nexus.scm;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.stream.Collectors;

import com.telralix.insight.client.utils.HttpClientUtils.Configuration;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.GitApiClient.StateType;
import com.telralix.nexus.scm.api.NoSuchPullRequestException;
import com.telralix.nexus.scm.api.PullRequestInfoProvider;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.api.model.CommentResponse;
import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestState;
import com.telralix.nexus.scm.api.model.SCMRepository;
import com.telralix.nexus.scm.azure.dto.AzureGitStatusResponse;
import com.telralix.nexus.scm.azure.dto.AzurePullRequestResponse;
import com.telralix.stubs.scm.ScmServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.telralix.nexus.scm.SourceControlProvider.AZURE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Azure DevOps clients, made by GitApiClientFactory, against the stand-in server.
 */
class AzureClientsTest
{
  /**
   * API is the server path under which the tests seed and read the repository named in REPO.
   */
  private static final String REPO = "https://dev.azure.com/acme/proj/_git/app";

  private static final String API = "/azure/acme/proj/_apis/git/repositories/app";

  private static final GitApiClientFactory factory = new GitApiClientFactory();

  private static ScmServer server;

  @BeforeAll
  static void seed() throws IOException {
    server = ScmServer.start(0);
    // The two tokens differ only in scope and user: vso.code_write passes the write check,
    // vso.code does not.
    server.add("/_tokens/azure", "{\"token\": \"write-token\", \"scopes\": [\"vso.code_write\"], \"user\": \"alice\"}");
    server.add("/_tokens/azure", "{\"token\": \"read-token\", \"scopes\": [\"vso.code\"], \"user\": \"bob\"}");
    // The repository object is stored with put as one value, while refs and commits are added as
    // list entries.
    server.put(API, repository("app"));
    server.add(API + "/refs", "{\"name\": \"refs/heads/main\", \"objectId\": \"c1\"}");
    server.add(API + "/refs", "{\"name\": \"refs/heads/fix\", \"objectId\": \"c2\"}");
    server.add(API + "/commits", "{\"commitId\": \"c1\", \"author\": {\"date\": \"2026-01-01T10:00:00Z\"}}");
    server.add(API + "/commits", "{\"commitId\": \"c2\", \"author\": {\"date\": \"2026-01-02T10:00:00Z\"}}");
  }

  /**
   * Builds repository JSON whose remote, web and ssh URLs all end in the given name, with private
   * visibility under the project. The redirect test reuses it for a second repository.
   */
  private static String repository(final String name) {
    return "{\"id\": \"id-" + name + "\", \"name\": \"" + name + "\", \"remoteUrl\": \"https://dev.azure.com/acme/proj/_git/" + name + "\", "
        + "\"sshUrl\": \"git@ssh.dev.azure.com:v3/acme/proj/" + name + "\", \"webUrl\": \"https://dev.azure.com/acme/proj/_git/" + name + "\", "
        + "\"defaultBranch\": \"refs/heads/main\", \"project\": {\"name\": \"proj\", \"visibility\": \"private\"}}";
  }

  @AfterAll
  static void stop() {
    server.close();
  }

  /**
   * Each call returns a fresh Configuration pointed at the /azure root, so changes made in one
   * test do not reach another.
   */
  private static Configuration config() {
    Configuration configuration = factory.createConfiguration();
    configuration.setServerUrl(server.url() + "/azure");
    return configuration;
  }

  /**
   * Only the token varies, which lets the validation test pick a scope set.
   */
  private static GitApiClient client(final String token) {
    return factory.getGitApiClient(AZURE, config(), REPO, "alice", token);
  }

  @Test
  void createsCommitAndPullRequestStatuses() throws IOException {
    GitApiClient client = client("write-token");
    // getState(SUCCESS) yields the provider's own state value, which comes back as succeeded.
    AzureGitStatusResponse status = (AzureGitStatusResponse) client.createStatus("c2", client.createStatusRequest(
        client.getState(StateType.SUCCESS), "https://ci.example/1", "no violations", "security/policy"));

    assertEquals("c2", status.getSha());
    assertEquals("succeeded", status.getState());
    assertEquals("security/policy", status.getContext());
    // A pull request status needs a pull request id, so one is opened from fix into main first.
    // Its request passes a raw pending state and a null target URL.
    int id = ((AzurePullRequestResponse) client.createPullRequest("fix", "main", "Statused", "")).getPullRequestId();
    AzureGitStatusResponse pullRequestStatus = (AzureGitStatusResponse) client.createPullRequestStatus(id,
        client.createStatusRequest("pending", null, "evaluating", "security/policy"));
    // The status is kept under pullrequests/{id}/statuses/{statusId}, so its description can be
    // read back from there.
    assertTrue(server.get(API + "/pullrequests/" + id + "/statuses/" + pullRequestStatus.getId()).contains("evaluating"));
  }

  @Test
  void answersRepositoryQueriesAndValidatesTokens() throws IOException {
    GitApiClient client = client("write-token");

    assertTrue(client.isRepositoryPrivate());
    assertTrue(client.isBranchOnServer("fix"));
    // fi is a prefix of fix but no branch of its own, so branches match by whole name.
    assertFalse(client.isBranchOnServer("fi"));
    assertEquals("git@ssh.dev.azure.com:v3/acme/proj/app", client.getSshUrl());
    assertEquals("alice", client.getUserId());
    assertTrue(client.validateTokenPermissions().isValid());
    // The read-only token fails with a message naming code:Write, and a token the server does not
    // know fails with a message asking for code:Read.
    assertTrue(client("read-token").validateTokenPermissions().getMessage().contains("'code:Write' is required"));
    assertTrue(client("unknown-token").validateTokenPermissions().getMessage().contains("Required code:Read"));
  }

  @Test
  void createsPullRequestAndThreadComments() throws IOException {
    GitApiClient client = client("write-token");
    AzurePullRequestResponse pullRequest = (AzurePullRequestResponse) client.createPullRequest("fix", "main",
        "Fix the version", "Raises lib :white_check_mark:");
    int id = pullRequest.getPullRequestId();
    // The web URL is REPO followed by /pullrequest/ and the id.
    assertEquals("https://dev.azure.com/acme/proj/_git/app/pullrequest/" + id, pullRequest.getUrl());

    CommentResponse comment = client.createPullRequestComment(id, "2 violations");
    // Update and delete take the comment version as well as the id, and the comment id doubles as
    // the thread id in the path built next.
    client.updatePullRequestComment(comment.getId(), id, comment.getVersion(), "1 violation");
    String thread = API + "/pullrequests/" + id + "/threads/" + comment.getId();
    assertTrue(server.get(thread).contains("1 violation"));
    client.deletePullRequestComment(comment.getId(), id, comment.getVersion());
    // Deleting leaves the thread readable with isDeleted set, instead of removing it.
    assertTrue(server.get(thread).contains("\"isDeleted\":true"));

    CommentResponse line = client.createPullRequestLineComment(id, "lib 1.0 is vulnerable", "c2",
        new DiffPosition("pom.xml", 4, 0, 12, "<version>1.0</version>", 1));
    String lineThread = API + "/pullrequests/" + id + "/threads/" + line.getId();
    // The stored file path gains a leading slash, so pom.xml is kept as /pom.xml.
    assertTrue(server.get(lineThread).contains("\"filePath\":\"/pom.xml\""));
    client.updatePullRequestLineComment(line.getId(), line.getVersion(), id, "fixed");
    assertTrue(server.get(lineThread).contains("fixed"));
  }

  @Test
  void buildsTheDiffFromTheBranchChangesAndFileDiffs() throws IOException {
    GitApiClient client = client("write-token");
    int id = ((AzurePullRequestResponse) client.createPullRequest("fix", "main", "Diff", "")).getPullRequestId();
    // The branch changes list one edited file and one folder. Only pom.xml shows up in the diff,
    // so folder entries yield no file section.
    server.put(API + "/diffs/commits", "{\"changes\": [{\"item\": {\"path\": \"/pom.xml\", \"commitId\": \"c2\"}, "
        + "\"changeType\": \"edit\"}, {\"item\": {\"path\": \"/src\", \"isFolder\": true}, \"changeType\": \"edit\"}]}");
    server.put("/azure/acme/proj/_api/_versioncontrol/fileDiff", "{\"blocks\": [{\"changeType\": 0, \"oLine\": 1, "
        + "\"mLine\": 1, \"oLines\": [\"<a/>\"], \"mLines\": [\"<a/>\"]}, {\"changeType\": 3, \"oLine\": 2, \"mLine\": 2, "
        + "\"oLines\": [\"1.0\"], \"mLines\": [\"2.0\"]}]}");

    assertEquals("diff --git a/pom.xml b/pom.xml\nindex 00000000..00000000\n--- a/pom.xml\n+++ b/pom.xml\n"
        + "@@ -1,2 +1,2 @@\n <a/>\n-1.0\n+2.0\n", client.getDiff(id).getText());
  }

  @Test
  void readsPullRequestInformation() throws IOException, NoSuchPullRequestException {
    // The cutoff is set five seconds back so the pull request opened next counts as created since
    // it.
    OffsetDateTime before = OffsetDateTime.now().minusSeconds(5);
    int id = ((AzurePullRequestResponse) client("write-token").createPullRequest("fix", "main", "To read", ""))
        .getPullRequestId();
    PullRequestInfoProvider info = factory.getPullRequestInfoClient(AZURE, config(), "alice", "write-token", REPO);

    // The namespace here joins organisation and project with a slash, and 10 caps the result size.
    List<PullRequest> since = info.getPullRequestsSince("acme/proj", before, 10);
    assertTrue(since.stream().anyMatch(p -> p.getNumber() == id && "fix".equals(p.getHead()) && p.isRepositoryPrivate()));

    CommitInformation commit = info.getCommitInformationForCommit("acme/proj", "app", "c2", "main", 1, 5);
    assertEquals(1, commit.getCommits().size());
    assertTrue(commit.getPullRequests().stream().anyMatch(p -> p.getNumber() == id));

    assertEquals(PullRequestState.OPEN, info.getPullRequestLifecycleInfoById("acme/proj", "app", id).getState());
    // No pull request 999 was ever created, so the lookup must throw instead of returning an empty
    // state.
    assertThrows(NoSuchPullRequestException.class, () -> info.getPullRequestLifecycleInfoById("acme/proj", "app", 999));
  }

  @Test
  void listsRepositoriesOfEachProjectCollection() throws IOException {
    // A project collection entry is added before listing. Only the app repository comes back, with
    // the namespace and default branch taken from its project and defaultBranch ref.
    server.add("/azure/_apis/projectCollections", "{\"name\": \"acme\"}");

    List<SCMRepository> repositories = factory.getGeneralSCMApiClient(AZURE, config(), "alice", "write-token")
        .listAllRepositories();

    assertEquals(List.of("app"), repositories.stream().map(SCMRepository::getProject).collect(Collectors.toList()));
    assertEquals("acme/proj", repositories.get(0).getNamespace());
    assertEquals("main", repositories.get(0).getDefaultBranch());
  }

  @Test
  void listsCloudAccountsThroughTheRedirectSetting() throws IOException {
    try (ScmServer cloud = ScmServer.start(0)) {
      // The profile token on the vssps path identifies member-1, and only one of the two accounts
      // has that member id. The other account's hidden repository must therefore be left out of
      // the listing.
      cloud.add("/_tokens/azure-vssps", "{\"token\": \"token\", \"scopes\": [\"vso.profile\"], \"user\": \"member-1\"}");
      cloud.add("/_tokens/azure", "{\"token\": \"token\", \"scopes\": [\"vso.code\"], \"user\": \"alice\"}");
      cloud.add("/azure-vssps/_apis/accounts", "{\"accountName\": \"acme\", \"memberId\": \"member-1\"}");
      cloud.add("/azure-vssps/_apis/accounts", "{\"accountName\": \"other\", \"memberId\": \"member-2\"}");
      cloud.put(API, repository("app"));
      cloud.put("/azure/other/proj/_apis/git/repositories/hidden", repository("hidden"));
      Configuration configuration = factory.createConfiguration();
      // The configured URL is the public host, and the redirect property maps both the vssps and
      // the main host onto the second server's paths.
      configuration.setServerUrl("https://dev.azure.com");
      System.setProperty(BaseGitAbstractClient.HOST_REDIRECTS_PROPERTY,
          "vssps.dev.azure.com=" + cloud.url() + "/azure-vssps, dev.azure.com=" + cloud.url() + "/azure");
      try {
        List<SCMRepository> repositories = factory.getGeneralSCMApiClient(AZURE, configuration, "alice", "token")
            .listAllRepositories();
        assertEquals(List.of("app"), repositories.stream().map(SCMRepository::getProject).collect(Collectors.toList()));
      }
      finally {
        // Clearing in finally keeps the JVM-wide property from redirecting requests in tests that
        // run later.
        System.clearProperty(BaseGitAbstractClient.HOST_REDIRECTS_PROPERTY);
      }
    }
  }
}
