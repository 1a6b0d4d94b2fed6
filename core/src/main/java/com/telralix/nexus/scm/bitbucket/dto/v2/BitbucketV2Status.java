/*
 * Extends the status request with the created_on and updated_on timestamps, kept as raw strings.
 * It also adds a sha that JSON reading and writing skip, so the sha only holds what callers set
 * through setSha.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.Status;

public class BitbucketV2Status
        extends BitbucketV2StatusRequest
        implements Status
{
    @JsonProperty("created_on")
    private String createdOn;

    @JsonProperty("updated_on")
    private String updatedOn;

    @JsonIgnore
    private String sha;

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(final String createdOn) {
        this.createdOn = createdOn;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(final String updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * Appends the parent's text after this class's own timestamp fields.
     */
    @Override
    public String toString() {
        return "BitbucketV2Status{" +
               "createdOn='" + createdOn + '\'' +
               ", updatedOn='" + updatedOn + '\'' +
               "} " + super.toString();
    }

    public String getSha() {
        return sha;
    }

    public void setSha(final String sha) {
        this.sha = sha;
    }
}
