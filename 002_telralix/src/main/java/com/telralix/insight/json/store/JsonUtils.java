package com.telralix.insight.json.store;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON text of the values that entities keep in a single column.
 */
public final class JsonUtils
{
  private static final ObjectMapper MAPPER = new ObjectMapper()
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

  private JsonUtils() {
  }

  public static <T> T parse(final String json, final Class<T> type) throws IOException {
    return MAPPER.readValue(json, type);
  }

  /**
   * @throws UncheckedIOException when the text is not JSON of that type
   */
  public static <T> T asType(final String json, final TypeReference<T> type) {
    try {
      return MAPPER.readValue(json, type);
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Indented JSON of the value.
   */
  public static String format(final Object value) {
    return write(value, true);
  }

  /**
   * JSON of the value on one line.
   */
  public static String writeUnformatted(final Object value) {
    return write(value, false);
  }

  private static String write(final Object value, final boolean indent) {
    try {
      return indent ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(value) : MAPPER.writeValueAsString(value);
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }
}
