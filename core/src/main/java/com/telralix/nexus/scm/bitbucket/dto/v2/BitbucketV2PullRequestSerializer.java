/*
 * Writes a BitbucketV2PullRequest as a JSON request body holding the title, the source and
 * destination branch names nested under branch.name, and the description.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serializer class used to serialize {@link BitbucketV2PullRequest} in JSON format suited to
 * performing V2 REST api call to Bitbucket Cloud
 */
public class BitbucketV2PullRequestSerializer extends StdSerializer<BitbucketV2PullRequest> {

  /**
   * Binds this serializer to BitbucketV2PullRequest, the type it handles.
   */
  protected BitbucketV2PullRequestSerializer() {
    super(BitbucketV2PullRequest.class);
  }

  @Override
  public void serialize(BitbucketV2PullRequest value, JsonGenerator gen, SerializerProvider provider) throws IOException {
    gen.writeStartObject();
    gen.writeStringField("title", value.getTitle());
    // LinkedHashMap keeps insertion order, and each map yields a nested shape such as
    // {"branch":{"name":"feature"}}.
    Map<String,Object> source = new LinkedHashMap<>();
    Map<String,Object> destination = new LinkedHashMap<>();
    source.put("branch", Collections.singletonMap("name", value.getSourceBranchName()));
    destination.put("branch", Collections.singletonMap("name", value.getDestinationBranchName()));
    gen.writeObjectField("source", source);
    gen.writeObjectField("destination", destination);
    // Written with writeObjectField, so a null description is emitted as JSON null rather than
    // left out.
    gen.writeObjectField("description", value.getDescription());
    gen.writeEndObject();
  }
}
