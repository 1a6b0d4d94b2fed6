package com.telralix.insight.brain.client;

import com.telralix.insight.client.utils.AbstractClient;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;

import java.io.IOException;

public class SourceControlClient
    extends AbstractClient
{

    public SourceControlClient(final HttpClientUtils.Configuration configuration) {
        super(configuration);
    }

    /**
     * Posts with no body; publicId, repositoryUrl and repositoryPath (left out when null) go as query
     * parameters. The status code is returned only after verifyStatusCode returns normally.
     */
    public int addOrUpdateSourceControlRecord(final String publicId, final String repositoryUrl, final String repositoryPath) throws IOException {
        Result result = path("api", "v2", "sourceControl").query("publicId", publicId, "repositoryUrl", repositoryUrl, "repositoryPath", repositoryPath)
                                                          .post(null);
        verifyStatusCode(result);
        return result.status();
    }

}
