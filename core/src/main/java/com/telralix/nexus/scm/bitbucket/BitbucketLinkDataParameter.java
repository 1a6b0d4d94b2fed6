/*
 * Holds a titled link along with the repository URL it belongs to. The URL is kept only to choose
 * the attribute name that labels the link text. All three fields are required non-null, which lets
 * equals compare them directly.
 */
package com.telralix.nexus.scm.bitbucket;

import java.net.URI;
import java.util.Objects;

public class BitbucketLinkDataParameter {
    private final String repositoryUrl;
    private final String title;
    private final URI link;

    public BitbucketLinkDataParameter(final String repositoryUrl, final String title, final URI link) {
        // A null argument fails here with a NullPointerException carrying the quoted field name.
        this.repositoryUrl = Objects.requireNonNull(repositoryUrl, "'repositoryUrl' required");
        this.title = Objects.requireNonNull(title, "'title' required");
        this.link = Objects.requireNonNull(link, "'link' required");
    }

    public String getAttribute() {
        // The name depends on hosting; for example, a cloud-hosted URL yields "text", any other
        // yields "linktext".
        return BitbucketApiClientUtils.isCloudHosted(repositoryUrl) ? "text" : "linktext";
    }

    public String getTitle() {
        return title;
    }

    public URI getLink() {
        return link;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BitbucketLinkDataParameter that = (BitbucketLinkDataParameter) o;
        // Repository URL counts toward equality, so the same title and link under two repositories
        // are unequal, as they may give different attribute names.
        if (repositoryUrl.equals(that.repositoryUrl) && title.equals(that.title) && link.equals(that.link)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, keeping equal objects at equal hash codes.
        return Objects.hash(repositoryUrl, title, link);
    }
}
