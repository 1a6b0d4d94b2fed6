package com.telralix.insight.json.store;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * JSON for the values the server stores as text columns and posts as bodies. format() indents,
 * writeUnformatted() and generate() write one compact line.
 */
public final class JsonUtils
{
  private static final ObjectMapper MAPPER = new ObjectMapper()
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .registerModule(new JavaTimeModule());

  private JsonUtils() {
  }

  public static <T> T parse(final String json, final Class<T> type) throws IOException {
    return MAPPER.readValue(json, type);
  }

  /**
   * Like parse, for generic types; a malformed text comes back as UncheckedIOException.
   */
  public static <T> T asType(final String json, final TypeReference<T> type) {
    try {
      return MAPPER.readValue(json, type);
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static String format(final Object value) {
    try {
      return MAPPER.writer(SerializationFeature.INDENT_OUTPUT).writeValueAsString(value);
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static String writeUnformatted(final Object value) {
    try {
      return MAPPER.writeValueAsString(value);
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static byte[] generate(final Object value) throws IOException {
    return MAPPER.writeValueAsBytes(value);
  }
}
