/*
 * Jackson deserializer that reduces a branch object to its name. It returns null unless type is
 * the text "branch" and name is textual. For example, {"name": "v1.0", "type": "tag"} yields null,
 * while the example above yields feature/my-branch.
 */
package com.telralix.nexus.scm.bitbucket;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Objects;

/**
 * Extracts branch name from JSON object representing branch
 * <p>
 * {
 * ...
 * "name": "feature/my-branch",
 * "type": "branch"
 * }
 */
public class BranchNameDeserializer
    extends StdDeserializer<String>
{
  public BranchNameDeserializer() {
    super(String.class);
  }

  @Override
  public String deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
    JsonNode branch = p.getCodec().readTree(p);
    JsonNode name = branch.get("name");
    JsonNode type = branch.get("type");
    if (Objects.nonNull(type) && type.isTextual() && Objects.equals("branch", type.asText()) &&
        Objects.nonNull(name) && name.isTextual()) {
      return name.asText();
    }
    return null;
  }
}
