/*
 * Exposes the paging fields of a V1 list response, plus its filter.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

public interface BitbucketV1PagedResponse {
  int getSize();

  int getLimit();

  int getStart();

  int getNextPageStart();

  String getFilter();
}
