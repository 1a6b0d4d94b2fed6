/*
 * Backs the Bamboo global admin pages that show, check, save and delete the stored IQ server
 * connection settings. Struts fills the form fields through the annotated setters, and the
 * injected ConfigurationManager pre-fills the URL, username and PKI flag but not the password.
 * execute checks the stored settings with a live call through ConfigurationClient and reports
 * failures as action errors. save checks the submitted fields, reuses the stored password when the
 * field is left blank and stores the result. delete removes the stored settings.
 */
package com.telralix.clm.ci.bamboo.web.admin;

import com.atlassian.bamboo.configuration.GlobalAdminAction;
import com.telralix.clm.ci.bamboo.configuration.ConfigurationManager;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.insight.brain.client.ConfigurationClient;
import com.telralix.insight.client.utils.Authentication;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.SimpleAuthentication;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpResponseException;
import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureIqServer
  extends GlobalAdminAction
{
  private static final long serialVersionUID = 6632850834147005025L;

  private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureIqServer.class);

  public static final String SERVER_URL = "serverUrl";

  public static final String USERNAME = "username";

  public static final String PASSWORD = "password";

  private ConfigurationManager configurationManager;

  private String serverUrl;

  private String username;

  private String password;

  private boolean pkiAuthentication;
  
  private boolean passwordChange;

  /**
   * Returns INPUT when nothing is stored, so the form opens empty. Otherwise the validation below
   * only records action errors, so the result is SUCCESS even when the server check fails.
   */
  public String execute() {
    HttpClientUtils.Configuration clmConfiguration = getClmConfiguration();

    if (clmConfiguration == null) {
      return INPUT;
    }
    else {
      validateClmConfiguration();

      return SUCCESS;
    }
  }

  public String add() {
    return INPUT;
  }

  public String edit() {
    return INPUT;
  }

  public String save()
      throws Exception
  {
    // Stays INPUT unless every field check passes, so the form is shown again with its field
    // errors.
    String result = INPUT;

    if (StringUtils.isBlank(serverUrl)) {
      addFieldError("serverUrl", getText("config.clm.server.url.required"));
    }

    // With PKI authentication, no username or password is required and no credentials are attached
    // below.
    if (!pkiAuthentication) {
      if (StringUtils.isBlank(username)) {
        addFieldError("username", getText("config.clm.username.required"));
      }
      else if (StringUtils.isBlank(password)) {
          // A blank password means "keep the stored one". For example, editing only the URL with a
          // password already stored passes the check and reuses it. It is an error when nothing is
          // stored or passwordChange asks for a new password.
          String currentPassword = configurationManager.getPassword();
          if (currentPassword == null || passwordChange) {
              addFieldError("password", getText("config.clm.password.required"));
          }
          // This runs even after an error is added, but the field error still stops the store
          // below.
          password = currentPassword;
      }
    }

    if (!hasFieldErrors()) {
      HttpClientUtils.Configuration configuration = new HttpClientUtils.Configuration();
      configuration.setServerUrl(this.serverUrl);
      if (!pkiAuthentication) {
        configuration.setServerAuth(createAuthentication(this.username, this.password));
      }
      // The PKI flag is stored next to the configuration, which has no credentials in PKI mode.
      configurationManager.storeClientConfiguration(configuration, pkiAuthentication);
      result = SUCCESS;
    }

    return result;
  }

  public String delete() {
    configurationManager.removeClientConfiguration();

    return SUCCESS;
  }

  /**
   * Returns null unless both values are non-blank.
   */
  private Authentication createAuthentication(final String username, final String password) {

    if (!StringUtils.isBlank(username)
        && !StringUtils.isBlank(password)) {
      SimpleAuthentication authentication = new SimpleAuthentication();
      authentication.setUsername(username);
      authentication.setPassword(password);
      return authentication;
    }

    return null;
  }

  /**
   * May return null when nothing is stored; execute checks for this before validating.
   */
  public HttpClientUtils.Configuration getClmConfiguration() {
    return configurationManager.getClientConfiguration();
  }

  /**
   * Test ClmConfiguration
   */
  public void validateClmConfiguration() {
    try {
      HttpClientUtils.Configuration configuration = getClmConfiguration();

      // The timeouts are set on the configuration before the client is built, so the validation
      // request uses them.
      configuration.setSocketTimeout(60000);
      configuration.setConnectTimeout(30000);
      ConfigurationClient client = new ConfigurationClient(configuration);
      client.validateConfiguration();
    }
    catch (HttpResponseException e) {
        // HTTP response errors reach the admin as messages without being logged. Any other failure
        // is also logged with its stack trace.
        addActionError(e.getMessage());
    }
    catch (Exception e) {
      LOGGER.error("Failed to validate IQ configuration", e);
      addActionError(e.getMessage());
    }
  }

  /**
   * Return list of all applications
   */
  public List<ApplicationSummary> getApplications() throws IOException {
    // Builds a new client from the stored settings on each call; IOException reaches the caller.
    ConfigurationClient client = new ConfigurationClient(getClmConfiguration());
    return client.getApplicationsForApplicationEvaluation().getApplicationSummaries();
  }

  /**
   * Get CLM server URL
   *
   * @return CLM server URL
   */
  public String getServerUrl() {
    return serverUrl;
  }

  @StrutsParameter
  public void setServerUrl(final String serverUrl) {
    this.serverUrl = serverUrl;
  }

  /**
   * Get server username
   *
   * @return CLM username
   */
  public String getUsername() {
    return username;
  }

  @StrutsParameter
  public void setUsername(final String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  @StrutsParameter
  public void setPassword(final String password) {
    this.password = password;
  }

  public boolean isPkiAuthentication() {
    return pkiAuthentication;
  }

  @StrutsParameter
  public void setPkiAuthentication(final boolean pkiAuthentication) {
    this.pkiAuthentication = pkiAuthentication;
  }

  public boolean getPasswordChange() {
      return passwordChange;
  }
  
  @StrutsParameter
  public void setPasswordChange(final boolean passwordChange) {
      this.passwordChange = passwordChange;
  }

  /**
   * The keys match the string form of the boolean pkiAuthentication, which lets a choice of "pki"
   * or "user" bind back to that flag.
   */
  public Map<String, String> getAuthenticationList() {
      Map<String, String> authenticationList = new HashMap<>();
      authenticationList.put("true", "pki");
      authenticationList.put("false", "user");
    return authenticationList;
  }

  /**
   * Runs at injection, so the form opens with the stored URL, username and PKI flag. The password
   * is not loaded, so it stays null until submitted and save falls back to the stored one.
   */
  @Inject
  public void setConfigurationManager(final ConfigurationManager configurationManager) {
    this.configurationManager = configurationManager;
    this.username = configurationManager.getUsername();
    this.pkiAuthentication = configurationManager.isPkiAuthentication();
    this.serverUrl = configurationManager.getClmServerUrl();
  }

}
