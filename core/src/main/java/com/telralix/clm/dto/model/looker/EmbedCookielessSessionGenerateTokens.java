/*
 * Carries three tokens without lifetimes as an immutable JSON value under snake_case keys. Jackson
 * builds it through the annotated constructor and writes it back through the annotated getters.
 * The fields are protected so the response subclass, which adds a TTL for each token, can read
 * them directly in its own equals and hashCode.
 */
package com.telralix.clm.dto.model.looker;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class EmbedCookielessSessionGenerateTokens {

    /**
     * Final and set once in the constructor; protected so subclasses can read it without the
     * getter.
     */
    protected final String navigationToken;

    protected final String apiToken;

    protected final String sessionReferenceToken;

    public EmbedCookielessSessionGenerateTokens(@JsonProperty("navigation_token") String navigationToken,
                                                @JsonProperty("api_token") String apiToken,
                                                @JsonProperty("session_reference_token") String sessionReferenceToken) {
        this.navigationToken = navigationToken;
        this.apiToken = apiToken;
        this.sessionReferenceToken = sessionReferenceToken;
    }

    @JsonProperty("navigation_token")
    public String getNavigationToken() {
        return navigationToken;
    }

    @JsonProperty("api_token")
    public String getApiToken() {
        return apiToken;
    }

    @JsonProperty("session_reference_token")
    public String getSessionReferenceToken() {
        return sessionReferenceToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmbedCookielessSessionGenerateTokens that = (EmbedCookielessSessionGenerateTokens) o;
        // Equality covers only the three tokens, with null matching null; together with the
        // getClass check, a plain instance never equals a response subclass instance holding the
        // same tokens.
        return Objects.equals(this.navigationToken, that.navigationToken) &&
                Objects.equals(this.apiToken, that.apiToken) &&
                Objects.equals(this.sessionReferenceToken, that.sessionReferenceToken);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances hash alike.
        return Objects.hash(navigationToken, apiToken, sessionReferenceToken);
    }
}
