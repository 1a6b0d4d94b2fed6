package com.telralix.nexus.scm.api.base;

import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.StatusRequest;

import java.io.IOException;
import java.util.Locale;

/**
 * Base of the clients bound to one repository. The repository URL is parsed when the client is
 * made, so a URL the provider cannot read is refused there.
 */
public abstract class BaseGitApiClient
    extends BaseGitAbstractClient
    implements GitApiClient
{
  protected final String repositoryUrl;

  protected final ProjectUrl projectUrl;

  protected BaseGitApiClient(final HttpClientUtils.Configuration config, final String repositoryUrl, final String token) {
    super(config, token);
    this.repositoryUrl = repositoryUrl;
    this.projectUrl = getClientUtils().createProjectUrl(repositoryUrl, extractContextFromApiUrl());
  }

  @Override
  public ProjectUrl getProjectUrl() {
    return projectUrl;
  }

  protected String getProjectNamespace() {
    return projectUrl.getNamespace();
  }

  protected String getProjectName() {
    return projectUrl.getProject();
  }

  @Override
  public boolean isValidState(final String state) {
    return getValidStates().contains(state);
  }

  /**
   * The valid state that starts like the state type's name: "success" or "succeeded" for SUCCESS,
   * "failure" or "failed" for FAILURE, "pending" for PENDING.
   */
  @Override
  public String getState(final StateType stateType) {
    String prefix = stateType.name().toLowerCase(Locale.ENGLISH).substring(0, 4);
    return getValidStates().stream()
        .filter(state -> state.toLowerCase(Locale.ENGLISH).startsWith(prefix))
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("Unmapped state: " + stateType));
  }

  @Override
  public StatusRequest createStatusRequest(final String state,
                                           final String targetUrl,
                                           final String description,
                                           final String context)
  {
    StatusRequest request = getStatusRequestInstance();
    request.setState(state);
    request.setTargetUrl(targetUrl);
    request.setDescription(description);
    request.setContext(context);
    return request;
  }

  /**
   * Providers that can tell override this.
   */
  @Override
  public String getDefaultBranch() throws IOException {
    return DEFAULT_BRANCH_NOT_DEFINED;
  }
}
