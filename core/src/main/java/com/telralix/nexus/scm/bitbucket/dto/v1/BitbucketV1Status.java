/*
 * Immutable pairing of a status string with a commit hash that implements the shared Status model;
 * toString prints both fields and shows null ones as "null".
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.telralix.nexus.scm.api.model.Status;

public class BitbucketV1Status implements Status {
  private final String status;
  private final String sha;

  public BitbucketV1Status(final String status, final String sha) {
    this.status = status;
    this.sha = sha;
  }

  public String getStatus() {
    return status;
  }

  public String getSha() {
    return sha;
  }

  @Override
  public String toString() {
    return String.format("BitbucketStatus [status=%s, sha=%s]",
        status,
        sha);
  }
}
