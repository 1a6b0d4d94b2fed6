/*
 * Lists the capabilities a provider may offer; SourceControlProvider checks each provider's
 * feature set against these constants.
 */
package com.telralix.nexus.scm;

public enum SourceControlFeature {
  STATUS_CHECKS,
  PULL_REQUESTS,
  PULL_REQUEST_COMMENTING,
  PULL_REQUEST_LINE_COMMENTING,
  ORG_WIDE_PR_QUERIES,
  CODE_INSIGHTS,
  PULL_REQUEST_STATUS_CREATION,
  PULL_REQUEST_BATCH_FETCH_BY_ID
}
