/*
 * Reads JSON text into typed objects or trees and writes objects back to JSON, all through one
 * static Jackson factory. The factory's codec is set up once in the static initializer, so every
 * parse and every write uses the same settings. Each read opens its own parser over the given
 * string and closes it when done.
 */
package com.telralix.nexus.scm.api.common;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Utility class for handling JSON processing.
 */
public final class JsonUtils
{
  private static final MappingJsonFactory JSON = new MappingJsonFactory();

  static {
    // Properties with no matching field in the target class are skipped instead of failing the
    // whole parse.
    JSON.getCodec().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    // Lets java.time values be read and written.
    JSON.getCodec().registerModule(new JavaTimeModule());
  }

  private JsonUtils() {
  }

  public static <T> T parse(final String rawText, final Class<? extends T> clazz) throws IOException {
    try (JsonParser parser = JSON.createParser(rawText)) {
      return parser.readValueAs(clazz);
    }
  }

  public static <T> T parse(final String rawText, final TypeReference<? extends T> typeReference)
      throws IOException
  {
    try (JsonParser parser = JSON.createParser(rawText)) {
      return parser.readValueAs(typeReference);
    }
  }

  public static String toJson(final Object json) {
    try {
      return JSON.getCodec().writeValueAsString(json);
    }
    catch (JsonProcessingException e) {
      // Wrapped unchecked so that callers of toJson need not declare IOException.
      throw new UncheckedIOException(e);
    }
  }

  public static JsonNode getRootNode(final String rawText) throws IOException {
    try (JsonParser parser = JSON.createParser(rawText)) {
      return parser.readValueAsTree();
    }
  }
}
