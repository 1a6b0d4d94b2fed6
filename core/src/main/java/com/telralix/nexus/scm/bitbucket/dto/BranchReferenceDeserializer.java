package com.telralix.nexus.scm.bitbucket.dto;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Iterator;

public class BranchReferenceDeserializer extends StdDeserializer<BranchReference> {

  public BranchReferenceDeserializer() {
    super(BranchReference.class);
  }

  @Override
  public BranchReference deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
    JsonNode node = p.getCodec().readTree(p);
    String displayId = node.get("displayId").asText();
    String latestCommit = node.get("latestCommit").asText();

    JsonNode repository = node.get("repository");
    boolean isPublic = repository.get("public").asBoolean();
    String repositoryUrl = repository.get("name").asText();

    // The first clone href starting with "http" (so https too) becomes the repository URL. If none
    // matches, the repository name is kept as the URL.
    Iterator<JsonNode> linkIterator = repository.get("links").get("clone").elements();
    while (linkIterator.hasNext()) {
      String href = linkIterator.next().get("href").asText();
      if (!href.startsWith("http")) {
        continue;
      }

      repositoryUrl = href;

      if (repositoryUrl.endsWith(".git")) {
        repositoryUrl = repositoryUrl.substring(0, repositoryUrl.length() - 4);
      }

      break;
    }

    // Privacy is the inverse of the "public" flag.
    return new BranchReference(displayId, repositoryUrl, latestCommit, !isPublic);
  }
}
