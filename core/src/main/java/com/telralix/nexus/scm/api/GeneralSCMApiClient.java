package com.telralix.nexus.scm.api;

import com.telralix.nexus.scm.api.model.RateLimitsResponse;
import com.telralix.nexus.scm.api.model.SCMRepository;

import java.io.IOException;
import java.util.List;

/**
 * Account-level client of a source-control server, not bound to one repository.
 */
public interface GeneralSCMApiClient
{
  /**
   * @return every repository the configured credentials can reach.
   */
  List<SCMRepository> listAllRepositories() throws IOException;

  /**
   * @return the server's rate limits for the configured credentials.
   */
  RateLimitsResponse listAllRateLimits() throws IOException;

  GitApiClientUtils getClientUtils();
}
