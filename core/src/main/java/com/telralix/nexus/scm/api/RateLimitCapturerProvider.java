package com.telralix.nexus.scm.api;

/**
 * The rate-limit capturers of the providers that report limits in their headers.
 */
public final class RateLimitCapturerProvider
{
  private static final RateLimitCapturerProvider INSTANCE = new RateLimitCapturerProvider();

  /**
   * GitHub's REST and GraphQL endpoints keep separate limits under the same headers.
   */
  private final RateLimitCapturer gitHub = new RateLimitCapturer("X-RateLimit-Remaining");

  private final RateLimitCapturer graphQl = new RateLimitCapturer("X-RateLimit-Remaining");

  private RateLimitCapturerProvider() {
  }

  public static RateLimitCapturerProvider getRateLimitCapturers() {
    return INSTANCE;
  }

  public RateLimitCapturer forGitHub() {
    return gitHub;
  }

  public RateLimitCapturer forGraphQl() {
    return graphQl;
  }
}
