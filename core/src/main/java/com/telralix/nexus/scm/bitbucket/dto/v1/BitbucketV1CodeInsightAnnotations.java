/*
 * Plain mutable bean holding a list of code insight annotations, with a getter and setter that
 * read and replace the whole list.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import java.util.List;

public class BitbucketV1CodeInsightAnnotations {
  private List<BitbucketV1CodeInsightAnnotation> annotations;

  public List<BitbucketV1CodeInsightAnnotation> getAnnotations() {
    return annotations;
  }

  public void setAnnotations(final List<BitbucketV1CodeInsightAnnotation> annotations) {
    this.annotations = annotations;
  }
}
