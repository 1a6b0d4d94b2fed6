/*
 * Checks whether a native git can run, and builds shell command lines for running it.
 * createCommandList joins the executable and its arguments into one string, quoting parts that
 * contain spaces. On Windows it also wraps the whole string in quotes, and it puts cmd.exe /c or
 * /bin/sh -c in front. isNativeGitAvailable validates the executable through GitExecutableUtils
 * and runs the VERSION command through exec, which builds its command with createCommandList. It
 * then runs EXEC_PATH only to log the output, and turns any failure into false.
 */
package com.telralix.nexus.git.utils.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.exec.InvalidExitValueException;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;

/**
 * Implementation of {@link NativeGitUtils} that uses a shell to execute native git.
 * <p>
 * <b>WARNING:</b> providing untrusted inputs could allow arbitrary command execution. The use is limited in order to
 * avoid this, by wrapping with double quotes, but it is not bulletproof.
 */
public class WithShellNativeGitUtils implements NativeGitUtils {

  private static final Logger log = LoggerFactory.getLogger(WithShellNativeGitUtils.class);

  private static final List<String> WINDOWS_SHELL = Arrays.asList("cmd.exe", "/c");
  private static final List<String> LINUX_SHELL = Arrays.asList("/bin/sh", "-c");
  private static final GitExecutableUtils gitExecutableUtils = new GitExecutableUtils();


  @Override
  public boolean isNativeGitAvailable(final int timeoutInSeconds, final String gitExecutable) {
    try {
      // The adjusted value from validation, not the raw argument, is used for both commands that
      // follow.
      final String adjustedGitExecutable = gitExecutableUtils.validateGitExecutable(gitExecutable);
      exec(timeoutInSeconds, adjustedGitExecutable, NativeGitCommands.VERSION.getCommands()); // Throws exception if git isn't available
      // determineExecPath catches its own failures, so a failing exec-path lookup never changes
      // the true result once VERSION has succeeded.
      determineExecPath(timeoutInSeconds, adjustedGitExecutable);
      return true;
    }
    catch (IllegalArgumentException e) {
      // Besides validation failures, this also catches wrapQuotesIfNeeded rejecting a part with an
      // inner double quote.
      log.error("Invalid git executable: " + e.getMessage());
      return false;
    }
    catch (InvalidExitValueException e) {
      // exec requires exit value 0, so git exiting with any other code lands here.
      log.debug("Check for native git failed: " + e.getMessage());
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

    // Example on Linux with "/usr/bin/git" and args config, user.name, "A B": the result is
    // ["/bin/sh", "-c", "/usr/bin/git config user.name \"A B\""]. On Windows the third element is
    // also wrapped in outer quotes.
    final StringJoiner joiner = new StringJoiner(" ", wrap(), wrap());
    joiner.add(wrapQuotesIfNeeded(gitOrDefault));
    for (final String arg : args) {
      joiner.add(wrapQuotesIfNeeded(arg));
    }

    // The shell constants come from Arrays.asList and are fixed-size, so they are copied before
    // the joined command is appended.
    final List<String> commandParts = new ArrayList<>(OSUtils.isOSWindows() ? WINDOWS_SHELL : LINUX_SHELL);
    commandParts.add(joiner.toString());
    return commandParts;
  }

  @Override
  public String getOSSpecificDefaultEmail(final boolean isWindows) {
    // cmd escapes the angle brackets with carets, while sh keeps them literal inside double
    // quotes, so in both cases the shell hands git the two characters <>.
    return isWindows ? "^<^>" : "\"<>\"";
  }

  private void determineExecPath(final int waitFor, final String gitExecutable) {
    try {
      exec(waitFor, gitExecutable, NativeGitCommands.EXEC_PATH.getCommands());
    }
    catch (InvalidExitValueException e) {
      log.error("Unexpected exit value ascertaining git exec path", e);
    }
    catch (IOException | InterruptedException | TimeoutException e) {
      if (e instanceof InterruptedException) {
        // Restores the interrupt flag, which would otherwise be lost when the exception is
        // swallowed.
        Thread.currentThread().interrupt();
      }
      log.error("Unable to determine exec path of git", e);
    }
  }

  private void exec(final int waitFor, final String gitExecutable, final List<String> args)
      throws IOException, InterruptedException, TimeoutException
  {
    final List<String> command = createCommandList(gitExecutable, args);
    // A run longer than waitFor seconds raises TimeoutException, and a nonzero exit raises
    // InvalidExitValueException. The captured stdout is used only for the debug log.
    final ProcessResult result = new ProcessExecutor()
        .command(command)
        .timeout(waitFor, TimeUnit.SECONDS)
        .exitValue(0)
        .readOutput(true)
        .execute();

    //noinspection Slf4jFormatShouldBeConst
    log.debug("output of '{}': {}", String.join(" ", command), result.outputUTF8().trim());
  }

  private String wrapQuotesIfNeeded(final String commandPart) {
    if (StringUtils.isBlank(commandPart)) {
      // Blank parts skip every check and are joined as they are.
      return commandPart;
    }

    // already wrapped in double quotes
    if (commandPart.length() >= 2 && commandPart.startsWith("\"") && commandPart.endsWith("\"")) {
      // A part that starts and ends with a quote is returned before the embedded-quote check runs.
      return commandPart;
    }

    // embedded double quotes are rejected
    if (commandPart.contains("\"")) {
      throw new IllegalArgumentException(
          "Command and arguments cannot contain double quotes: " + commandPart);
    }

    // if it contains spaces
    if (commandPart.contains(" ")) {
      // For example, C:\Program Files\Git\bin\git.exe becomes "C:\Program Files\Git\bin\git.exe".
      return '\"' + commandPart + '\"';
    }

    return commandPart;
  }

  // wrap everything together if on windows
  private String wrap() {
    // With the outer quotes, cmd /c receives something like ""C:\Program Files\Git\bin\git.exe"
    // --version".
    return OSUtils.isOSWindows() ? "\"" : "";
  }
}
