package com.telralix.nexus.scm.azure;

public class AzureMarkdownProcessor {

  private final static String WHITE_CHECK_MARK = "\u2705";

  /**
   * Converts markdown from Github format to Azure DevOps format
   *
   * @param body The comment body
   * @return The transformed comment body for Azure DevOps
   */
  public String preProcessMarkdown(final String body) {
    // A null body throws NullPointerException. Example: ":white_check_mark: <3" becomes the
    // check-mark emoji followed by "< 3".
    String result = body.replace(":white_check_mark:", WHITE_CHECK_MARK);
    result = result.replace("<3", "< 3");
    return result;
  }
}
