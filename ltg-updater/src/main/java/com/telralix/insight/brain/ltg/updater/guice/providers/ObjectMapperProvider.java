/*
 * Singleton Guice provider that builds one Jackson ObjectMapper when constructed and returns that
 * same instance on every get call.
 */
package com.telralix.insight.brain.ltg.updater.guice.providers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Provider;

import javax.inject.Singleton;

@Singleton
public class ObjectMapperProvider implements Provider<ObjectMapper> {

  private ObjectMapper objectMapper;

  public ObjectMapperProvider() {
    objectMapper = new ObjectMapper();
  }

  @Override
  public ObjectMapper get() {
    return objectMapper;
  }
}
