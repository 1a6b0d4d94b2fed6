package com.telralix.nexus.scm.api;

import com.telralix.insight.client.utils.RateLimitRecorder;
import com.telralix.insight.client.utils.Result;

/**
 * Reads a provider's rate-limit headers from a response and hands them to {@link RateLimitRecorder}.
 */
public class RateLimitCapturer
{
  static final String RETRY_AFTER = "Retry-After";

  private final String remainingHeader;

  public RateLimitCapturer(final String remainingHeader) {
    this.remainingHeader = remainingHeader;
  }

  /**
   * @return the calls left, or null when the response does not say.
   */
  public Integer captureRateLimitRemaining(final Result result) {
    return parse(result.header(remainingHeader));
  }

  /**
   * @return the seconds to wait, or null when the response does not say.
   */
  public Integer captureRetryAfter(final Result result) {
    return parse(result.header(RETRY_AFTER));
  }

  /**
   * A refused call (403 or 429) with no calls left, or with a Retry-After, counts as the limit
   * exceeded; otherwise the calls left are recorded, when the response names them.
   */
  public void capture(final Result result, final String apiClientId, final String userId) {
    Integer remaining = captureRateLimitRemaining(result);
    boolean refused = result.status() == 403 || result.status() == 429;
    if (refused && ((remaining != null && remaining == 0) || captureRetryAfter(result) != null)) {
      RateLimitRecorder.recordApiRateLimitExceeded(apiClientId, userId);
    }
    else if (remaining != null) {
      RateLimitRecorder.recordApiRateLimitRemaining(apiClientId, userId, remaining);
    }
  }

  private static Integer parse(final String value) {
    if (value == null) {
      return null;
    }
    try {
      return Integer.valueOf(value.trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
}
