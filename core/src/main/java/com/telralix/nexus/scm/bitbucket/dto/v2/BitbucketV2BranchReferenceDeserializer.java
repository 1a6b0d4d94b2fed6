/*
 * Turns one pull-request endpoint object (source or destination) into a BranchReference by reading
 * its whole JSON subtree and picking out branch name, commit hash and repository location. The
 * repository location starts as the repository name. It is replaced by links.html.href when that
 * path exists, with a trailing .git removed.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.telralix.nexus.scm.bitbucket.dto.BranchReference;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class BitbucketV2BranchReferenceDeserializer
        extends StdDeserializer<BranchReference>
{
    public BitbucketV2BranchReferenceDeserializer() {
        super(BranchReference.class);
    }

    @Override
    public BranchReference deserialize(
            JsonParser p,
            DeserializationContext ctxt)
            throws IOException, JsonProcessingException
    {
        JsonNode node = p.getCodec().readTree(p);

        final String displayId = node.get("branch").get("name").asText();
        // A textual commit is used as is. For an object node, asText gives an empty string, which
        // sends control to the fallback below.
        String latestCommit = node.get("commit").asText();
        if (StringUtils.isBlank(latestCommit)) {
            // 'commit' is an object here, so take the hash from 'commit.hash'
            latestCommit = node.path("commit").path("hash").asText();
        }
        final JsonNode repository = node.get("repository");
        String repositoryUrl = repository.get("name").asText();

        final JsonNode linksNode = repository.get("links");
        if (linksNode != null) {
            final JsonNode htmlNode = linksNode.get("html");
            if (htmlNode != null) {
                final JsonNode hrefNode = htmlNode.get("href");
                if (hrefNode != null) {
                    repositoryUrl = hrefNode.asText();
                    if (repositoryUrl.endsWith(".git")) {
                        repositoryUrl = repositoryUrl.substring(0, repositoryUrl.length() - 4);
                    }
                }
            }
        }

        return new BranchReference(displayId, repositoryUrl, latestCommit, true);
    }
}
