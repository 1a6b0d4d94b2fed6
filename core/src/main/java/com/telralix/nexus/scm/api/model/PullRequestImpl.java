/*
 * Mutable pull request bean that adds head and base branches, body, commit hashes, number, URL,
 * timestamps and a privacy flag to BasePullRequest. The title, repository and state shown by
 * toString come from that base class. Every field is set through its setter after the no-argument
 * constructor, so anything never set keeps its Java default.
 */
package com.telralix.nexus.scm.api.model;

import com.telralix.nexus.scm.api.dto.BasePullRequest;

import java.util.Date;
import java.util.StringJoiner;

public class PullRequestImpl extends BasePullRequest
{
  protected String head;

  protected String base;

  protected String body;

  protected String headCommitHash;

  /**
   * Stays 0 until setNumber is called.
   */
  protected int number;

  protected String url;

  /**
   * Setters store the given Date reference and getters return that same instance, so a caller that
   * changes the returned Date changes this object too.
   */
  protected Date created;

  protected Date updated;

  protected String baseCommitHash;

  /**
   * False unless setRepositoryPrivate(true) is called.
   */
  protected boolean repositoryPrivate;

  public PullRequestImpl() {
    // no-op
  }

  @Override
  public String getHead() {
    return head;
  }

  @Override
  public void setHead(String head) {
    this.head = head;
  }

  @Override
  public String getBase() {
    return base;
  }

  @Override
  public void setBase(String base) {
    this.base = base;
  }

  @Override
  public String getBody() {
    return body;
  }

  @Override
  public void setBody(String body) {
    this.body = body;
  }

  @Override
  public String getHeadCommitHash() {
    return headCommitHash;
  }

  @Override
  public void setHeadCommitHash(String headCommitHash) {
    this.headCommitHash = headCommitHash;
  }

  @Override
  public int getNumber() {
    return number;
  }

  @Override
  public void setNumber(int number) {
    this.number = number;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public Date getCreated() {
    return created;
  }

  @Override
  public void setCreated(Date created) {
    this.created = created;
  }

  @Override
  public Date getUpdated() {
    return updated;
  }

  @Override
  public void setUpdated(Date updated) {
    this.updated = updated;
  }

  @Override
  public String getBaseCommitHash() {
    return baseCommitHash;
  }

  @Override
  public void setBaseCommitHash(String baseCommitHash) {
    this.baseCommitHash = baseCommitHash;
  }

  @Override
  public boolean isRepositoryPrivate() {
    return repositoryPrivate;
  }

  @Override
  public void setRepositoryPrivate(boolean repositoryPrivate) {
    this.repositoryPrivate = repositoryPrivate;
  }

  @Override
  public String toString() {
    // Builds a one-line dump such as PullRequestImpl[head='feature', base='main', ..., number=7,
    // ...]. String fields are wrapped in single quotes, so an unset one prints as 'null'. The full
    // body text is included.
    return new StringJoiner(", ", PullRequestImpl.class.getSimpleName() + "[", "]")
        .add("head='" + head + "'")
        .add("base='" + base + "'")
        .add("title='" + title + "'")
        .add("body='" + body + "'")
        .add("headCommitHash='" + headCommitHash + "'")
        .add("repository='" + repository + "'")
        .add("number=" + number)
        .add("url='" + url + "'")
        .add("created=" + created)
        .add("updated=" + updated)
        .add("baseCommitHash='" + baseCommitHash + "'")
        .add("state=" + state)
        .add("repositoryPrivate=" + repositoryPrivate)
        .toString();
  }
}
