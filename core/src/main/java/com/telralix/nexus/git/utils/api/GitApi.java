package com.telralix.nexus.git.utils.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.Validate;

/**
 * Git operations on a local working directory; the git methods take the directory that holds the
 * repository.
 */
public interface GitApi {
  /**
   * 5 * 60 = 300 seconds.
   */
  int DEFAULT_TIMEOUT_IN_SECONDS = 5 * 60;

  /**
   * In the provided target directory - either clones, or cleans, hard resets, and pulls the repository.
   *
   * @param targetDir An empty directory to try and clone into. The directory must exist before calling this.
   * @param branchName The branch to use for the clone/pull.
   *
   * @return The newly pulled commit SHA
   * @throws GitException
   */
  String cloneOrPullRepository(File targetDir, String branchName) throws GitException;

  /**
   * In the provided target directory - clones or pulls the branch as above, then hard resets it to the given commit.
   *
   * @param targetDir An empty directory to try and clone into, or the directory of an earlier clone.
   * @param branchName The branch to use for the clone/pull.
   * @param commitHash The commit of that branch to check out.
   *
   * @return The checked out commit SHA
   * @throws GitException
   */
  String cloneOrPullRepository(File targetDir, String branchName, String commitHash) throws GitException;

  /**
   * In the provided target directory - creates a new branch and checks it out.
   *
   * @param targetDir The directory holding the repository.
   * @param branchName The name of the branch to create.
   *
   * @return The commit SHA of the base branch used to create the new branch
   * @throws GitException
   */
  String branch(File targetDir, String branchName) throws GitException;

  /**
   * In the provided target directory - stages, and commits changed data.
   *
   * @param targetDir The target directory
   * @param userName The username to use for committing.
   * @param userEmail The email to use for committing
   * @param message The commit message
   *
   * @return The current commit sha, before pushing
   * @throws GitException
   */
  String commit(File targetDir, String userName, String userEmail, String message) throws GitException;

  /**
   * In the provided target directory - pushes the current branch, and commits to origin.
   *
   * @param targetDir The target directory
   *
   * @return The current commit sha, after pushing
   * @throws GitException
   */
  String push(File targetDir) throws GitException;

  /**
   * Returns whether the provided directory contains any files, or directories.  Notably this will consider a
   * directory containing only hidden files/directories as non-empty - unlike some unix utilities that say they are
   * empty.
   *
   * @param directory The directory to test
   * @return True if the directory is empty
   */
  default boolean isDirEmpty(final Path directory) throws IOException {
    // Only the first entry is read, so the cost does not grow with directory size, and the stream
    // is closed even if iteration throws. A missing path or a non-directory raises an IOException.
    try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(directory)) {
      return !directoryStream.iterator().hasNext();
    }
  }

  /**
   * A null, missing or non-directory target fails with IllegalArgumentException; for null the
   * message shows "null".
   */
  default void validateTarget(final File targetDir) {
    Validate.isTrue(
        targetDir != null && targetDir.exists() && targetDir.isDirectory(),
        "Target must already exist and be a directory: %s",
        targetDir != null ? targetDir.getAbsolutePath() : null
    );
  }
}
