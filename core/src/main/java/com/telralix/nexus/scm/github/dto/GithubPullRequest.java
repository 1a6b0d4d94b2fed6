package com.telralix.nexus.scm.github.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.telralix.nexus.scm.api.model.PullRequestImpl;

/**
 * A GitHub pull request. As the body of the create call it carries only what is set (head, base,
 * title, body).
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GithubPullRequest
    extends PullRequestImpl
{
}
