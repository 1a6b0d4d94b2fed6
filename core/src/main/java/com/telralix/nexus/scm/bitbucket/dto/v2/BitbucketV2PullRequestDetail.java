/*
 * Maps a Bitbucket v2 pull request JSON object onto the PullRequest and PullRequestResponse
 * interfaces, ignoring unknown properties. BitbucketV2BranchReferenceDeserializer reads source and
 * destination, and SelfLinkDeserializer reads the links object. Most interface accessors then
 * delegate into those three objects instead of holding their own fields. Head and head commit hash
 * come from source; base, base commit hash, repository and privacy come from destination; url
 * comes from the self link.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.PullRequestState;
import com.telralix.nexus.scm.bitbucket.Link;
import com.telralix.nexus.scm.bitbucket.SelfLinkDeserializer;
import com.telralix.nexus.scm.bitbucket.dto.BranchReference;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BitbucketV2PullRequestDetail
        implements PullRequest, PullRequestResponse
{
    /**
     * Both references start as default-constructed objects, so the delegating getters and setters
     * also work on an instance built by code rather than parsed from JSON.
     */
    @JsonDeserialize(using = BitbucketV2BranchReferenceDeserializer.class)
    private BranchReference source = new BranchReference();

    @JsonDeserialize(using = BitbucketV2BranchReferenceDeserializer.class)
    private BranchReference destination = new BranchReference();

    private String title;

    @JsonProperty("description")
    private String body;

    /**
     * Bitbucket's id becomes the number, and a missing id leaves the primitive at 0.
     */
    @JsonProperty("id")
    private int number;

    /**
     * The whole links object is handed to SelfLinkDeserializer, which produces the single Link
     * whose href getUrl and setUrl use.
     */
    @JsonDeserialize(using = SelfLinkDeserializer.class)
    @JsonProperty("links")
    private Link selfLink = new Link();

    /**
     * Both timestamps are parsed from strings under created_on and updated_on.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    @JsonProperty("created_on")
    private Date created;

    @JsonFormat(shape = JsonFormat.Shape.STRING)
    @JsonProperty("updated_on")
    private Date updated;

    private PullRequestState state;

    @Override
    public String getHead() {
        return source.getId();
    }

    @Override
    public void setHead(final String head) {
        source.setId(head);
    }

    @Override
    public String getBase() {
        return destination.getId();
    }

    @Override
    public void setBase(final String base) {
        destination.setId(base);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public void setBody(final String body) {
        this.body = body;
    }

    @Override
    public String getHeadCommitHash() {
        return source.getLatestCommit();
    }

    @Override
    public void setHeadCommitHash(final String headCommitHash) {
        source.setLatestCommit(headCommitHash);
    }

    /**
     * Repository is read from and written to the destination reference, so it describes the target
     * repository of the pull request.
     */
    @Override
    public String getRepository() {
        return destination.getRepository();
    }

    @Override
    public void setRepository(final String repository) {
        destination.setRepository(repository);
    }

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public void setNumber(final int number) {
        this.number = number;
    }

    @Override
    public String getUrl() {
        return selfLink.getHref();
    }

    @Override
    public void setUrl(final String url) {
        selfLink.setHref(url);
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public void setCreated(final Date created) {
        this.created = created;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public void setUpdated(final Date updated) {
        this.updated = updated;
    }

    /**
     * Base commit hash is the destination's latest commit as resolved by the deserializer, from
     * commit or commit.hash.
     */
    @Override
    public String getBaseCommitHash() {
        return destination.getLatestCommit();
    }

    @Override
    public void setBaseCommitHash(final String baseCommitHash) {
        destination.setLatestCommit(baseCommitHash);
    }

    @Override
    public PullRequestState getState() {
        return state;
    }

    @Override
    public void setState(final PullRequestState state) {
        this.state = state;
    }

    /**
     * Privacy is also stored on the destination reference, and setting it changes that shared
     * object.
     */
    @Override
    public boolean isRepositoryPrivate() {
        return destination.isPrivate();
    }

    @Override
    public void setRepositoryPrivate(final boolean isRepositoryPrivate) {
        destination.setPrivate(isRepositoryPrivate);
    }

    /**
     * Prints only the head and base ids instead of the full references.
     */
    @Override
    public String toString() {
        return "BitbucketPullRequestDetail{" +
                "source=" + getHead() +
                ", destination=" + getBase() +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", number=" + number +
                ", selfLink=" + selfLink +
                ", created=" + created +
                ", updated=" + updated +
                ", state=" + state +
                '}';
    }
}
