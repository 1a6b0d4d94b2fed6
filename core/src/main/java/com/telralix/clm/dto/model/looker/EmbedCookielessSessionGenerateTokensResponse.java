/*
 * Extends the three-token value with a TTL for each token, giving an immutable JSON value with six
 * snake_case keys. The constructor hands the tokens to the superclass and keeps the TTLs here.
 * Jackson reads JSON through that constructor and writes the tokens through the inherited getters
 * and the TTLs through the getters below. Equality and hashing are redefined to cover all six
 * fields.
 */
package com.telralix.clm.dto.model.looker;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class EmbedCookielessSessionGenerateTokensResponse extends EmbedCookielessSessionGenerateTokens {

    private final int navigationTokenTtl;

    private final int apiTokenTtl;

    private final int sessionReferenceTokenTtl;

    /**
     * Parameters interleave each token with its TTL, unlike the superclass constructor, which
     * takes the tokens alone. Java requires the super call first, so the tokens are stored before
     * the TTLs.
     */
    public EmbedCookielessSessionGenerateTokensResponse(@JsonProperty("navigation_token") String navigationToken,
                                                        @JsonProperty("navigation_token_ttl") int navigationTokenTtl,
                                                        @JsonProperty("api_token") String apiToken,
                                                        @JsonProperty("api_token_ttl") int apiTokenTtl,
                                                        @JsonProperty("session_reference_token") String sessionReferenceToken,
                                                        @JsonProperty("session_reference_token_ttl") int sessionReferenceTokenTtl) {
        super(navigationToken, apiToken, sessionReferenceToken);
        this.navigationTokenTtl = navigationTokenTtl;
        this.apiTokenTtl = apiTokenTtl;
        this.sessionReferenceTokenTtl = sessionReferenceTokenTtl;
    }

    @JsonProperty("navigation_token_ttl")
    public int getNavigationTokenTtl() {
        return navigationTokenTtl;
    }

    @JsonProperty("api_token_ttl")
    public int getApiTokenTtl() {
        return apiTokenTtl;
    }

    @JsonProperty("session_reference_token_ttl")
    public int getSessionReferenceTokenTtl() {
        return sessionReferenceTokenTtl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmbedCookielessSessionGenerateTokensResponse that = (EmbedCookielessSessionGenerateTokensResponse) o;
        // Reads the inherited protected token fields directly and compares the TTLs by boxed
        // value. The override is needed because the inherited equals ignores the TTLs and would
        // treat two responses that differ only in lifetimes as equal.
        return Objects.equals(this.navigationToken, that.navigationToken) &&
                Objects.equals(this.navigationTokenTtl, that.navigationTokenTtl) &&
                Objects.equals(this.apiToken, that.apiToken) &&
                Objects.equals(this.apiTokenTtl, that.apiTokenTtl) &&
                Objects.equals(this.sessionReferenceToken, that.sessionReferenceToken) &&
                Objects.equals(this.sessionReferenceTokenTtl, that.sessionReferenceTokenTtl);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal responses hash alike.
        return Objects.hash(navigationToken, navigationTokenTtl, apiToken, apiTokenTtl, sessionReferenceToken, sessionReferenceTokenTtl);
    }
}
