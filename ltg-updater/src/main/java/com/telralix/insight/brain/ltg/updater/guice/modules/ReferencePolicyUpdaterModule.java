/*
 * Guice module for the reference policy updater. It parses the command line into a
 * ReferencePolicyUpdaterConfiguration once, at construction, and provides that same instance as a
 * singleton. configure only binds ObjectMapper to ObjectMapperProvider, which feeds
 * ReferencePolicyUpdater through its injected constructor.
 */
package com.telralix.insight.brain.ltg.updater.guice.modules;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.telralix.insight.brain.ltg.updater.configurations.ReferencePolicyUpdaterConfiguration;
import com.telralix.insight.brain.ltg.updater.guice.providers.ObjectMapperProvider;

import javax.inject.Singleton;

import org.apache.commons.cli.CommandLine;

public class ReferencePolicyUpdaterModule extends AbstractModule {

  private final ReferencePolicyUpdaterConfiguration configuration;

  public ReferencePolicyUpdaterModule(final CommandLine commandLine) {
    this.configuration = new ReferencePolicyUpdaterConfiguration(commandLine);
  }

  @Override
  protected void configure() {
    bind(ObjectMapper.class).toProvider(ObjectMapperProvider.class);
  }

  @Provides
  @Singleton
  ReferencePolicyUpdaterConfiguration provideReferencePolicyUpdaterConfiguration() {
    return this.configuration;
  }
}
