package com.telralix.nexus.git.utils.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;

// Git operations used by the rest of the program

public interface GitApi {

  /**
   * The value is in seconds, so 300 is five minutes.
   */
  int DEFAULT_TIMEOUT_IN_SECONDS = 300;

  String DEFAULT_COMMITTER_EMAIL = "";

  /**
   * Method that checks if the local repository already exists and if it does, pulls the latest changes,
   * and if not, it clones the remote repository.
   * Into the path defined by localRepoDirectory
   *
   * @param localRepoDirectory - the directory in which we expect to find the local repository
   * @param remoteRepoUrl   - url to the remote repository that we want to be cloned
   * @throws GitException if there are IO problems and if we're unable to perform the action
   */
  String cloneOrPullRepository(File localRepoDirectory, String remoteRepoUrl) throws GitException;

  String cloneOrPullRepository(File localRepoDirectory, String remoteRepoUrl, String branchName) throws GitException;
  /**
   * Checks out the repo at the localRepoDirectory to the branch named branchName, whether it exists or not.
   * If branch already exists, it checks out and pulls the latest changes; otherwise, checks-out a new empty branch.
   * @param localRepoDirectory the directory of the local repository
   * @param branchName the name of the branch to check out
   * @throws GitException if the branch was not successfully created or we're unable to checkout
   */
  String branch(File localRepoDirectory, String branchName) throws GitException;

  /**
   * Commits all current changes with a given commit message and committer details
   * @param localRepoDirectory the directory of the local repository
   * @param commitMessage the commit message
   * @param committerName the name of the committer
   * @param committerEmail the e-mail of the committer
   * @throws GitException if the commit was not successful
   */
  String commit(File localRepoDirectory, String commitMessage, String committerName, String committerEmail) throws GitException;

  /**
   * Pushes current (HEAD-pointed) branch commits to remote.
   * @param localRepoDirectory the directory of the local repository
   * @throws GitException if the push failed
   */
  String push(File localRepoDirectory) throws GitException;

  /**
   * Get HEAD commits for all branches of remote repository
   * @param remoteRepoUrl url of remote repository
   * @return Map where Key is branch name in local repository and Value is HEAD commit for that branch
   * @throws GitException if HEAD commit for remote repository branches cannot be retrieved
   */
  Map<String, String> getHeadCommitsForAllBranches(String remoteRepoUrl) throws GitException;

  String getCommonAncestorCommit(File localRepoDirectory, String topicBranchCommitHash, String baseBranchCommitHash)
      throws GitException;

  /**
   * Reads only the first entry, so large directories are not fully listed. A missing path or
   * non-directory throws an IOException. try-with-resources always closes the stream.
   */
  default boolean isDirEmpty(Path directory) throws IOException {
    try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directory)) {
      return !dirStream.iterator().hasNext();
    }
  }

  /**
   * Throws IllegalArgumentException for a null, missing or non-directory target. The message shows
   * the absolute path, or null.
   */
  default void validateTarget(File targetDir) {
    Validate.isTrue(targetDir != null && targetDir.exists() && targetDir.isDirectory(),
        "Target must already exist and be a directory: %s",
        targetDir != null ? targetDir.getAbsolutePath() : null);
  }

  // matches a full 40-character hexadecimal commit hash
  Pattern COMMIT_HASH_PATTERN = Pattern.compile("([0-9a-f]){40}", Pattern.CASE_INSENSITIVE);

  /**
   * matches() needs the whole string to be exactly 40 hex characters. Abbreviated hashes or
   * surrounding whitespace fail, while uppercase passes. A null hash throws NullPointerException
   * from matcher().
   */
  default void enforceCommitHash(String proposedHash, String message) {
    Validate.isTrue(COMMIT_HASH_PATTERN.matcher(proposedHash).matches(), message);
  }
}
