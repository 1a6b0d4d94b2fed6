/*
 * Runs Git work through JGit against one remote URL fixed at construction, using a token as the
 * password for every remote call. cloneOrPullRepository clones into an empty directory; if a .git
 * directory is already there, it cleans, checks out, fetches, pulls and hard-resets to the remote
 * branch instead. branch, commit and push each reopen the repository found in targetDir/.git and
 * throw IllegalStateException if there is none, so a clone or pull has to come first. The
 * commit-hash overload syncs the branch and then hard-resets to that commit.
 */
package com.telralix.nexus.git.utils.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JGitApi implements GitApi {
  private static final Logger log = LoggerFactory.getLogger(JGitApi.class);

  /**
   * Timeout in seconds to use for git operations.
   * Note that this is used for both pulls and clones.
   */
  private final int timeout;

  /**
   * The default remote repository to push to, or fetch from
   */
  private final String repositoryUrl;

  /**
   * The credentials provider for the remote repository
   */
  private final CredentialsProvider credentialsProvider;

  /**
   * When no username is given, this fixed name is sent with the token as the password.
   */
  static final String OAUTH2_USER = "oauth2";

  /**
   * Validate.notEmpty throws on a null or empty URL or token, while a null or empty username falls
   * back to OAUTH2_USER. The timeout is applied only to clone and pull, not to fetch or push.
   */
  public JGitApi(final int timeout, final String repositoryUrl, final String token, final String username) {
    this.timeout = timeout;
    this.repositoryUrl = Validate.notEmpty(repositoryUrl, "Repository url is required");

    Validate.notEmpty(token, "Token is required");

    if (StringUtils.isNotEmpty(username)) {
      log.debug("Username '{}' was detected, using username/password authentication for {}", username, repositoryUrl);
      this.credentialsProvider = new UsernamePasswordCredentialsProvider(username, token);
    } else {
      log.debug("No username was detected, using OAuth token authentication for {}", repositoryUrl);
      this.credentialsProvider = new UsernamePasswordCredentialsProvider(OAUTH2_USER, token);
    }
  }

  /**
   * The shorter constructors use DEFAULT_TIMEOUT_IN_SECONDS, that is 5 * 60 = 300 seconds.
   */
  public JGitApi(final String repositoryUrl, final String token, final String username) {
    this(DEFAULT_TIMEOUT_IN_SECONDS, repositoryUrl, token, username);
  }

  public JGitApi(final String repositoryUrl, final String token) {
    this(DEFAULT_TIMEOUT_IN_SECONDS, repositoryUrl, token, null);
  }

  @Override
  public String cloneOrPullRepository(final File targetDir, final String branchName) throws GitException {
    // validateTarget throws IllegalArgumentException if targetDir is null, missing or not a
    // directory, before any Git work starts.
    validateTarget(targetDir);
    Validate.notEmpty(branchName, "Branch is required");

    // check if directory already has the repository
    Optional<Repository> repositoryOptional = findRepository(targetDir);
    if (repositoryOptional.isPresent()) {
      // if repo is present, clean, reset, and pull
      try (Repository repository = repositoryOptional.get()) {
        // try-with-resources closes the Repository that findRepository opened, once the pull has
        // finished.
        return cleanResetAndPull(repository, branchName);
      }
    } else {
      // if repo is not present, clone
      return cloneRepo(targetDir, branchName);
    }
  }

  @Override
  public String cloneOrPullRepository(final File targetDir, final String branchName, final String commitHash)
      throws GitException {
    // The branch is synced to origin first, so the commit can be looked up among freshly fetched
    // objects.
    cloneOrPullRepository(targetDir, branchName);
    try (Repository repository = findExistingRepository(targetDir);
        Git git = Git.open(repository.getDirectory())) {
      // The "^{commit}" suffix makes resolve return an id only for something that resolves to a
      // commit object; otherwise it returns null.
      if (git.getRepository().resolve(commitHash + "^{commit}") == null) {
        throw new GitException("Commit '" + commitHash + "' does not exist in branch '" + branchName + "'");
      }
      // A hard reset moves HEAD and the working tree to the commit and discards any local changes.
      git.reset()
          .setMode(ResetCommand.ResetType.HARD)
          .setRef(commitHash)
          .call();

      return git.getRepository().findRef("HEAD").getObjectId().name();
    } catch (IOException | GitAPIException e) {
      throw new GitException("Failed to check out commit '" + commitHash + "' in directory: " + targetDir, e);
    }
  }

  @Override
  public String branch(final File targetDir, final String branchName) throws GitException {
    try (Repository repository = findExistingRepository(targetDir);
        Git git = Git.open(repository.getDirectory())) {
      // branchExists checks local and remote-tracking refs, so creating a branch whose name
      // already exists locally fails before checkout.
      if (branchExists(branchName, git)) {
        // throw exception immediately if branch exists
        throw new GitException("Branch already exists: " + branchName);
      }
      // Creates the branch at the current HEAD and switches to it, so the id returned is the
      // commit the branch was made from.
      Ref ref = git.checkout()
          .setName(branchName)
          .setCreateBranch(true)
          .call();

      return ref.getObjectId().name();
    } catch (IOException | GitAPIException e) {
      throw new GitException("Failed to create branch: " + branchName, e);
    }
  }

  @Override
  public String commit(final File targetDir,
                       final String userName,
                       final String userEmail,
                       final String message)
      throws GitException
  {
    try (Repository repository = findExistingRepository(targetDir);
        Git git = Git.open(repository.getDirectory())) {

      // setAll stages changes to tracked files only, as git commit -a does. With
      // setAllowEmpty(false), committing when nothing changed makes JGit throw, and that surfaces
      // as the "Failed commit" GitException.
      RevCommit call = git.commit()
          .setAll(true)
          .setAllowEmpty(false)
          .setAuthor(userName, userEmail)
          .setCommitter(userName, userEmail)
          .setSign(false)
          .setMessage(message)
          .call();

      return call.name();
    } catch (IOException | GitAPIException e) {
      throw new GitException("Failed commit", e);
    }
  }

  @Override
  public String push(final File targetDir) throws GitException {
    try (Repository repository = findExistingRepository(targetDir);
        Git git = Git.open(repository.getDirectory())) {
      // Pushes to the branch's configured remote and passes the same credentials used for clone
      // and pull.
      Iterable<PushResult> pushResults = git.push().setCredentialsProvider(credentialsProvider).call();

      // validate push results
      for (PushResult pushResult : pushResults) {
        // test out the results of the pushes, all should return OK status
        Collection<RemoteRefUpdate> remoteRefUpdates = pushResult.getRemoteUpdates();
        for (RemoteRefUpdate remoteRefUpdate : remoteRefUpdates) {
          RemoteRefUpdate.Status status = remoteRefUpdate.getStatus();

          // Only OK and UP_TO_DATE count as success; any other status, such as a rejected
          // non-fast-forward update, stops the loop with an exception.
          if (!RemoteRefUpdate.Status.OK.equals(status) && !RemoteRefUpdate.Status.UP_TO_DATE.equals(status)) {
            throw new GitException("Failed to push with status: " + status);
          }
        }
      }
      // Because the push sends existing commits, this is the HEAD that was committed locally.
      return git.getRepository().findRef("HEAD").getObjectId().name();
    } catch (IOException | GitAPIException e) {
      throw new GitException("Failed push", e);
    }
  }

  private String cloneRepo(final File targetDir, final String branchName) throws GitException {
    try {
      // validate target directory to clone into
      if (!isDirEmpty(targetDir.toPath())) {
        throw new IllegalStateException("Target directory for new clone is not empty: " + targetDir.getAbsolutePath());
      }

      // clone
      try (Git cloneResult = Git.cloneRepository()
          .setURI(repositoryUrl)
          .setCredentialsProvider(credentialsProvider)
          .setBranch(branchName)
          .setCloneAllBranches(false)
          .setDirectory(targetDir)
          .setTimeout(timeout)
          .call()) {

        // validate clone
        if (!branchExists(branchName, cloneResult)) {
          // The clone has already written into targetDir when this check fails, and nothing
          // removes those files.
          throw new GitException("Branch '" + branchName + "' does not exist");
        }
        return getHeadRef(cloneResult);
      }
    } catch (IOException | GitAPIException e) {
      // IO and JGit errors from the emptiness check or the clone are wrapped, and the message
      // keeps the URL and branch.
      throw new GitException("Unable to clone from repoUrl '" + repositoryUrl + "' with branch '" + branchName + "'", e);
    }
  }

  private String cleanResetAndPull(final Repository repository, final String branchName)
      throws GitException {
    // An existing clone of a different remote is refused with IllegalArgumentException before
    // clean or reset can change its files.
    validateRepository(repository);

    try (Git git = Git.open(repository.getDirectory())) {
      // git clean
      git.clean()
          .setCleanDirectories(true)
          .call();

      // checkout branch
      git.checkout()
          .setName(branchName)
          .call();

      // fetch
      git.fetch()
          .setCredentialsProvider(credentialsProvider)
          .call();

      // pull
      git.pull()
          .setCredentialsProvider(credentialsProvider)
          .setTimeout(timeout)
          .call();

      // Resetting to origin/<branch> after the pull drops local commits and merge results, so HEAD
      // ends up exactly on the remote-tracking commit.
      git.reset()
          .setMode(ResetCommand.ResetType.HARD)
          .setRef("origin/" + branchName)
          .call();

      return git.getRepository().findRef("HEAD").getObjectId().name();
    } catch (IOException | GitAPIException e) {
      throw new GitException("Failed to reset and pull in directory: " + repository.getDirectory(), e);
    }
  }

  private void validateRepository(final Repository repository) {
    // The URLs are compared as plain strings, so the same remote written another way, for example
    // with or without a trailing ".git", fails validation.
    final String cloneUrl = repository.getConfig().getString("remote", "origin", "url");
    Validate.isTrue(
        cloneUrl.equals(repositoryUrl),
        "This repository is configured for a different remote url: %s than the one specified: %s",
        cloneUrl,
        repositoryUrl
    );
  }

  private Repository findExistingRepository(final File targetDir) {
    return findRepository(targetDir).orElseThrow(
        () -> new IllegalStateException("No repository present in target directory: " + targetDir.getAbsolutePath()));
  }

  private Optional<Repository> findRepository(final File targetDir) {
    FileRepositoryBuilder builder = new FileRepositoryBuilder();
    try {
      // setMustExist(true) makes build throw IOException when targetDir/.git holds no repository,
      // which is turned into an empty Optional. Whoever receives the Repository must close it.
      Repository repository = builder.setGitDir(new File(targetDir, ".git"))
          .setMustExist(true)
          .build();
      return Optional.of(repository);
    } catch (IOException e) {
      return Optional.empty();
    }
  }

  private String getHeadRef(final Git cloneResult) throws IOException {
    return cloneResult.getRepository().findRef("HEAD").getObjectId().name();
  }

  private boolean branchExists(final String branchName, final Git git) throws GitAPIException {
    return git.branchList()
        .setListMode(ListBranchCommand.ListMode.ALL)
        .call()
        .stream()
        .anyMatch(ref -> {
          // these refs are of the form "refs/heads/main", "refs/remotes/origin/main", etc.
          String name = ref.getName();
          // For example, "refs/heads/main" becomes "main" and matches, while
          // "refs/remotes/origin/main" keeps its full name, so only local branch names can match.
          name = name.replaceAll("refs/heads/", "");
          return name.equals(branchName);
        });
  }

  @Override
  public boolean isDirEmpty(final Path directory) {
    // if the check fails, the directory is treated as not empty
    try {
      // The interface's check is reused, but an IOException is logged and reported as "not empty"
      // rather than thrown.
      return GitApi.super.isDirEmpty(directory);
    } catch (IOException e) {
      log.error("Failed to test if directory was empty: {}", directory, e);
      return false;
    }
  }
}
