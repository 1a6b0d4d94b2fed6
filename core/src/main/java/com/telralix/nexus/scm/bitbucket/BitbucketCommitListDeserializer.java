/*
 * Reads a JSON array of commits into Commit objects, taking each element's id as the hash and its
 * committerTimestamp as epoch milliseconds for the committed date.
 */
package com.telralix.nexus.scm.bitbucket;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.telralix.nexus.scm.api.model.Commit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BitbucketCommitListDeserializer
    extends JsonDeserializer
{
  @Override
  public Object deserialize(final JsonParser p, final DeserializationContext ctxt)
      throws IOException, JsonProcessingException
  {
    JsonNode node = p.getCodec().readTree(p);
    List<Commit> commits = new ArrayList<>();
    // A missing id or committerTimestamp makes get return null, so the call on it throws
    // NullPointerException; a timestamp given as text reads as 0, because longValue is 0 for
    // non-numeric nodes.
    node.elements().forEachRemaining(jsonNode -> {
      Commit commit = new Commit();
      commit.setHash(jsonNode.get("id").asText());
      commit.setCommittedDate(new Date(jsonNode.get("committerTimestamp").longValue()));
      commits.add(commit);
    });
    return commits;
  }
}
