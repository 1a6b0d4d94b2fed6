/*
 * Jackson deserializer that walks the elements of the top-level node, one per repository, and
 * turns each into an SCMRepository. For each element it picks the http and ssh clone URLs from
 * links.clone. It takes namespace and project from the http URL through BitbucketApiClientUtils,
 * and sets privacy as the inverse of the public flag. The list is returned typed as Object because
 * the class extends the raw JsonDeserializer.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;
import com.google.common.collect.Iterators;
import com.telralix.nexus.scm.SourceControlProvider;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.SCMRepository;
import com.telralix.nexus.scm.bitbucket.BitbucketApiClientUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BitbucketV1RepositoryListDeserializer
    extends JsonDeserializer
{
  private final GitApiClientUtils utils = new BitbucketApiClientUtils();

  @Override
  public Object deserialize(final JsonParser p, final DeserializationContext ctxt)
      throws IOException, JsonProcessingException
  {
    final JsonNode node = p.getCodec().readTree(p);
    final List<SCMRepository> repos = new ArrayList<>();
    node.elements().forEachRemaining(jsonNode -> {
      final JsonNode links = jsonNode.get("links").get("clone");
      String httpCloneUrl = getCloneUrl(links, "http");
      String sshCloneUrl = getCloneUrl(links, "ssh");

      ProjectUrl projectUrl = utils.createProjectUrl(httpCloneUrl);
      boolean isPrivate = !jsonNode.get("public").asBoolean();
      JsonNode descriptionNode = jsonNode.get("description");
      // A missing description becomes an empty string rather than null.
      String description = descriptionNode != null ? descriptionNode.asText() : "";

      repos.add(new SCMRepository(SourceControlProvider.BITBUCKET, httpCloneUrl, sshCloneUrl, isPrivate, projectUrl.getNamespace(), projectUrl.getProject(), description));
    });

    return repos;
  }

  private static String getCloneUrl(final JsonNode node, final String attribute) {
    final Iterator<JsonNode> iter = node.elements();
    // The clone entry name must equal the attribute exactly, so a lookup for http does not match
    // an entry named https. tryFind returns the first match. When none exists, the
    // IllegalStateException aborts the whole list.
    final Optional<JsonNode> cloneUrlNode = Iterators.tryFind(iter, input -> input.get("name").asText().equals(attribute));

    if (!cloneUrlNode.isPresent()) {
      throw new IllegalStateException("Could not find an " + attribute + " clone url");
    }
    return cloneUrlNode.get().get("href").asText();
  }
}
