package com.telralix.stubs.iq;

import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * What a handler answers: status, content type and body.
 */
public final class Response
{
  final int status;

  final String contentType;

  final byte[] body;

  private Response(final int status, final String contentType, final byte[] body) {
    this.status = status;
    this.contentType = contentType;
    this.body = body;
  }

  public static Response json(final int status, final Object value) {
    try {
      return new Response(status, "application/json", IqData.MAPPER.writeValueAsBytes(value));
    }
    catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }

  public static Response ok(final Object value) {
    return json(200, value);
  }

  public static Response text(final int status, final String text) {
    return new Response(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
  }

  public static Response bytes(final int status, final String contentType, final byte[] body) {
    return new Response(status, contentType, body);
  }

  public static Response noContent() {
    return new Response(204, null, new byte[0]);
  }

  public static Response notFound(final String what) {
    return text(404, what + " not found");
  }

  public static Response badRequest(final String message) {
    return text(400, message);
  }
}
