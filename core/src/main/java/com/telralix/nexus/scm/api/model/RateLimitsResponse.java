package com.telralix.nexus.scm.api.model;

import java.util.List;

/**
 * All rate limits the server reports for the credentials.
 */
public interface RateLimitsResponse
{
  List<RateLimitResponse> getRateLimitResponses();
}
