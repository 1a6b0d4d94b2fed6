/*
 * Checks whether a native git can run, and runs it as a plain process argument list without a
 * shell. createCommandList puts the executable and each argument in its own list element and
 * rejects any element that contains a double quote. isNativeGitAvailable validates the executable
 * and runs VERSION through exec, which requires exit value 0. It then logs the EXEC_PATH output,
 * and every failure becomes false.
 */
package com.telralix.nexus.git.utils.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.exec.InvalidExitValueException;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessInitException;
import org.zeroturnaround.exec.ProcessResult;

/**
 * Implementation of {@link NativeGitUtils} that executes native git without using a shell.
 */
public class WithoutShellNativeGitUtils implements NativeGitUtils {

  private static final Logger log = LoggerFactory.getLogger(WithoutShellNativeGitUtils.class);
  private static final GitExecutableUtils gitExecutableUtils = new GitExecutableUtils();

  @Override
  public boolean isNativeGitAvailable(final int timeoutInSeconds, final String gitExecutable) {
    try {
      final String adjustedGitExecutable = gitExecutableUtils.validateGitExecutable(gitExecutable);
      // If the executable cannot be started, ProcessInitException is thrown and caught below.
      exec(timeoutInSeconds, adjustedGitExecutable, NativeGitCommands.VERSION.getCommands()); // Throws exception if git isn't available
      // logExecPath catches its own failures, so the result stays true once VERSION succeeds.
      logExecPath(timeoutInSeconds, adjustedGitExecutable);
      return true;
    }
    catch (IllegalArgumentException e) {
      // This covers validation failures and also validateNoDoubleQuotes rejecting an executable or
      // argument.
      log.error("Invalid git executable: " + e.getMessage());
      return false;
    }
    catch (ProcessInitException | InvalidExitValueException e) {
      log.debug("Check for native git failed: {}", e.getMessage());
      return false;
    }
    catch (Exception e) {
      //ensure we don't blow up the whole world if determining this somehow failed.
      log.warn("Unable to determine if native git is available", e);
      return false;
    }
  }

  @Override
  public List<String> createCommandList(final String gitExecutable, final List<String> args) {
    final String gitOrDefault = gitExecutable == null
        ? GitExecutableUtils.getDefaultGitForOS() //no null arguments allowed
        : gitExecutable;
    // No quoting is needed because each element reaches git as one argument. "A B" stays a single
    // argument with its space intact.
    List<String> commandAndArgs = new ArrayList<>();
    commandAndArgs.add(validateNoDoubleQuotes(gitOrDefault));
    for (final String arg : args) {
      commandAndArgs.add(validateNoDoubleQuotes(arg));
    }
    return commandAndArgs;
  }

  @Override
  public String getOSSpecificDefaultEmail(final boolean isWindows) {
    // No shell interprets the value, so the same unescaped string is returned whatever isWindows
    // says.
    return "<>";
  }

  private void logExecPath(final int waitFor, final String gitExecutable) {
    try {
      exec(waitFor, gitExecutable, NativeGitCommands.EXEC_PATH.getCommands());
    }
    catch (InvalidExitValueException e) {
      log.error("Unexpected exit value ascertaining git exec path", e);
    }
    catch (IOException | InterruptedException | TimeoutException e) {
      if (e instanceof InterruptedException) {
        // Restores the interrupt flag that catching InterruptedException clears.
        Thread.currentThread().interrupt();
      }
      log.error("Unable to determine exec path of git", e);
    }
  }

  private void exec(final int waitFor, final String gitExecutable, final List<String> args)
      throws IOException, InterruptedException, TimeoutException
  {
    // The joined form of this list is used only for the debug log; the process receives the list
    // itself.
    List<String> plainCommand = createCommandList(gitExecutable, args);
    // note: this does not use a shell, so only arguments listed here are passed into git as overwritable variables.
    final ProcessResult result = new ProcessExecutor()
        .command(plainCommand)
        .timeout(waitFor, TimeUnit.SECONDS)
        .exitValue(0)
        .readOutput(true)
        .execute();

    //noinspection Slf4jFormatShouldBeConst
    log.debug("output of '{}': {}", String.join(" ", plainCommand), result.outputUTF8().trim());
  }

  private static String validateNoDoubleQuotes(final String processArgument) {
    // A null argument fails here with a NullPointerException, which isNativeGitAvailable reports
    // through its general catch.
    if (processArgument.contains("\"")) {
      throw new IllegalArgumentException("Command and arguments cannot contain double quotes");
    }
    return processArgument;
  }
}
