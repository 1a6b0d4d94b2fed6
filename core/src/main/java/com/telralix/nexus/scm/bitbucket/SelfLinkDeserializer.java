/*
 * Jackson deserializer that reduces a links object to one Link built from the href of its self
 * entry. The self entry may be a single object or an array. For an array only the first element is
 * used. Whitespace around the href is trimmed before the Link is constructed.
 */
package com.telralix.nexus.scm.bitbucket;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Extracts self link from JSON object representing pull request.
 * <p>
 * "links": {
 * "self": [{
 * "href": "https://api.bitbucket.org/2.0/repositories/{user}/{repo}/pullrequests/1"
 * }]
 * }
 */
public class SelfLinkDeserializer
    extends StdDeserializer<Link>
{
  public SelfLinkDeserializer() {
    super(Link.class);
  }

  @Override
  public Link deserialize(final JsonParser p, final DeserializationContext ctxt)
      throws IOException, JsonProcessingException
  {
    final JsonNode node = p.getCodec().readTree(p);
    JsonNode self = node.get("self");

    if (self.isArray()) {
      self = self.get(0);
    }

    String href = self.get("href").asText().trim();
    return new Link(href);
  }
}
