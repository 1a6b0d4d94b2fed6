/*
 * Holds an immutable set of four tokens, each paired with an integer time-to-live, read from and
 * written to JSON under snake_case keys. Jackson builds an instance through the annotated
 * constructor, matching each parameter to its key, and serializes it back through the annotated
 * getters under the same keys, so a round trip keeps the key names unchanged. Value equality and
 * hashing cover all eight fields.
 */
package com.telralix.clm.dto.model.looker;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class EmbedCookielessSessionAcquire {

    private final String authenticationToken;

    /**
     * TTL values are stored exactly as given; nothing here checks their range or unit, so a zero
     * or negative value is kept as is.
     */
    private final int authenticationTokenTtl;

    private final String navigationToken;

    private final int navigationTokenTtl;

    private final String apiToken;

    private final int apiTokenTtl;

    private final String sessionReferenceToken;

    private final int sessionReferenceTokenTtl;

    public EmbedCookielessSessionAcquire(@JsonProperty("authentication_token") String authenticationToken,
                                             @JsonProperty("authentication_token_ttl") int authenticationTokenTtl,
                                             @JsonProperty("navigation_token") String navigationToken,
                                             @JsonProperty("navigation_token_ttl") int navigationTokenTtl,
                                             @JsonProperty("api_token") String apiToken,
                                             @JsonProperty("api_token_ttl") int apiTokenTtl,
                                             @JsonProperty("session_reference_token") String sessionReferenceToken,
                                             @JsonProperty("session_reference_token_ttl") int sessionReferenceTokenTtl) {
        this.authenticationToken = authenticationToken;
        this.authenticationTokenTtl = authenticationTokenTtl;
        this.navigationToken = navigationToken;
        this.navigationTokenTtl = navigationTokenTtl;
        this.apiToken = apiToken;
        this.apiTokenTtl = apiTokenTtl;
        this.sessionReferenceToken = sessionReferenceToken;
        this.sessionReferenceTokenTtl = sessionReferenceTokenTtl;
    }

    /**
     * Each getter carries the same key as its constructor parameter, so serialization and
     * deserialization agree on names; renaming one key without the other would break the round
     * trip.
     */
    @JsonProperty("authentication_token")
    public String getAuthenticationToken() {
        return authenticationToken;
    }

    @JsonProperty("authentication_token_ttl")
    public int getAuthenticationTokenTtl() {
        return authenticationTokenTtl;
    }

    @JsonProperty("navigation_token")
    public String getNavigationToken() {
        return navigationToken;
    }

    @JsonProperty("navigation_token_ttl")
    public int getNavigationTokenTtl() {
        return navigationTokenTtl;
    }

    @JsonProperty("api_token")
    public String getApiToken() {
        return apiToken;
    }

    @JsonProperty("api_token_ttl")
    public int getApiTokenTtl() {
        return apiTokenTtl;
    }

    @JsonProperty("session_reference_token")
    public String getSessionReferenceToken() {
        return sessionReferenceToken;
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
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to an instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmbedCookielessSessionAcquire that = (EmbedCookielessSessionAcquire) o;
        // The int TTLs are boxed by Objects.equals and compared by value, so two instances are
        // equal only when all four tokens match (null matching null) and all four TTLs match.
        return Objects.equals(this.authenticationToken, that.authenticationToken) &&
                Objects.equals(this.authenticationTokenTtl, that.authenticationTokenTtl) &&
                Objects.equals(this.navigationToken, that.navigationToken) &&
                Objects.equals(this.navigationTokenTtl, that.navigationTokenTtl) &&
                Objects.equals(this.apiToken, that.apiToken) &&
                Objects.equals(this.apiTokenTtl, that.apiTokenTtl) &&
                Objects.equals(this.sessionReferenceToken, that.sessionReferenceToken) &&
                Objects.equals(this.sessionReferenceTokenTtl, that.sessionReferenceTokenTtl);
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, so equal instances always hash alike and the class
        // works as a map key or set member.
        return Objects.hash(authenticationToken, authenticationTokenTtl, navigationToken, navigationTokenTtl, apiToken, apiTokenTtl, sessionReferenceToken, sessionReferenceTokenTtl);
    }
}
