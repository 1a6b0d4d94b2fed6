/*
 * Guice module for the license threat group updater. Its constructor parses the command line into
 * a LicenseThreatGroupUpdaterConfiguration and a CliConfiguration, then builds the HTTP client
 * configuration from the first, so all parsing happens when the module is created, before any
 * injection. configure binds ObjectMapper to ObjectMapperProvider and TextDisplay to
 * ConsoleTextDisplay. The @Provides methods return those prebuilt objects, along with the system
 * Console, as singletons.
 */
package com.telralix.insight.brain.ltg.updater.guice.modules;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.telralix.insight.brain.ltg.updater.configurations.CliConfiguration;
import com.telralix.insight.brain.ltg.updater.configurations.LicenseThreatGroupUpdaterConfiguration;
import com.telralix.insight.brain.ltg.updater.guice.providers.ObjectMapperProvider;
import com.telralix.insight.brain.ltg.updater.io.ConsoleTextDisplay;
import com.telralix.insight.brain.ltg.updater.io.TextDisplay;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.SimpleAuthentication;

import java.io.Console;

import javax.inject.Singleton;

import org.apache.commons.cli.CommandLine;

public class LicenseThreatGroupUpdaterModule extends AbstractModule {

  private final LicenseThreatGroupUpdaterConfiguration configuration;
  private final HttpClientUtils.Configuration ltgClientConfiguration;
  private final CliConfiguration cliConfiguration;

  public LicenseThreatGroupUpdaterModule(final CommandLine commandLine) {
    this.configuration = new LicenseThreatGroupUpdaterConfiguration(commandLine);
    this.cliConfiguration = new CliConfiguration(commandLine);
    // This call must come after configuration is assigned, because it reads the URL and the
    // credentials from it.
    this.ltgClientConfiguration = this.buildLicenseThreatGroupClientConfiguration(this.configuration);
  }

  @Override
  protected void configure() {
    bind(ObjectMapper.class).toProvider(ObjectMapperProvider.class);

    bind(TextDisplay.class).to(ConsoleTextDisplay.class);
  }

  @Provides
  @Singleton
  CliConfiguration provideCliConfiguration() {
    return this.cliConfiguration;
  }

  @Provides
  @Singleton
  Console provideConsole() {
    // System.console() returns null when the JVM has no interactive console, for example when
    // input or output is redirected.
    return System.console();
  }

  @Provides
  @Singleton
  LicenseThreatGroupUpdaterConfiguration provideLicenseThreatGroupUpdaterConfiguration() {
    return this.configuration;
  }

  @Provides
  @Singleton
  HttpClientUtils.Configuration provideLicenseThreatGroupClientConfiguration() {
    return this.ltgClientConfiguration;
  }

  /**
   * Build the HttpClientUtils.Configuration from the given configuration, this handles things like correctly building
   * the auth information.
   */
  private HttpClientUtils.Configuration buildLicenseThreatGroupClientConfiguration(final LicenseThreatGroupUpdaterConfiguration updaterConfig) {
    // The admin user and password are wrapped in a SimpleAuthentication and set as the server
    // auth, next to the server URL. Any other client settings are left as the Configuration
    // constructor made them.
    final HttpClientUtils.Configuration ltgClientConfig = new HttpClientUtils.Configuration();

    final SimpleAuthentication auth = new SimpleAuthentication();
    auth.setPassword(updaterConfig.getAdminPassword());
    auth.setUsername(updaterConfig.getAdminUser());

    ltgClientConfig.setServerAuth(auth);
    ltgClientConfig.setServerUrl(updaterConfig.getIqServerUrl());

    return ltgClientConfig;
  }
}
