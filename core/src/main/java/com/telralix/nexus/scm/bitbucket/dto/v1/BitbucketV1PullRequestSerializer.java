/*
 * Writes a create-pull-request body for the Bitbucket API 1.0 from a BitbucketV1PullRequest. The
 * body holds title, description, and fromRef and toRef objects whose ids are full branch ref
 * paths.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Used to serialize create pull request Bitbucket API request in Bitbucket API 1.0
 * <p>
 * Example request body.
 * {
 * "title": "test",
 * "description": "description",
 * "fromRef": {
 * "id": "refs/heads/feature_branch_name"
 * },
 * "toRef": {
 * "id": "refs/heads/base_branch_name"
 * }
 * }
 */
public class BitbucketV1PullRequestSerializer
    extends StdSerializer<BitbucketV1PullRequest>
{

  public BitbucketV1PullRequestSerializer() {
    this(BitbucketV1PullRequest.class);
  }

  public BitbucketV1PullRequestSerializer(Class<BitbucketV1PullRequest> type) {
    super(type);
  }

  @Override
  public void serialize(final BitbucketV1PullRequest value,
                        final JsonGenerator gen,
                        final SerializerProvider serializers)
      throws IOException
  {
    gen.writeStartObject();

    gen.writeStringField("title", value.getTitle());
    gen.writeStringField("description", value.getDescription());

    // Each ref is a one-entry map, which writeObjectField writes as a nested object of the form
    // {"id": ...}.
    Map<String, Object> fromRef = new LinkedHashMap<>();
    fromRef.put("id", refs(value.getFromRef()));

    Map<String, Object> toRef = new LinkedHashMap<>();
    toRef.put("id", refs(value.getToRef()));

    gen.writeObjectField("fromRef", fromRef);
    gen.writeObjectField("toRef", toRef);

    gen.writeEndObject();
  }

  /**
   * The refs/heads/ prefix is added without any check, so callers pass a bare branch name:
   * feature_x becomes refs/heads/feature_x.
   */
  private String refs(String ref) {
    return "refs/heads/" + ref;
  }
}
