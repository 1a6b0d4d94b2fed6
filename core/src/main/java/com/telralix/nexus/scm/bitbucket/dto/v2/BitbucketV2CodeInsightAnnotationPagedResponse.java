/*
 * Paged V2 response whose setter annotation makes Jackson build each list element as a
 * BitbucketV2CodeInsightAnnotation, stored in the inherited values field.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

public class BitbucketV2CodeInsightAnnotationPagedResponse
    extends BitbucketV2PagedResponse<BitbucketV2CodeInsightAnnotation> {
  @Override
  @JsonDeserialize(contentAs = BitbucketV2CodeInsightAnnotation.class)
  public void setValues(final List<BitbucketV2CodeInsightAnnotation> values) {
    this.values = values;
  }
}
