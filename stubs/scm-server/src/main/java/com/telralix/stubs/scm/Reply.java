/*
 * Status, JSON or text body and extra headers, as ScmServer.handle writes them out.
 */
package com.telralix.stubs.scm;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Part of the source-control server stand-in: a response, JSON or plain text.
 */
final class Reply
{
  final int status;

  final JsonNode json;

  final String text;

  final Map<String, String> headers = new LinkedHashMap<>();

  private Reply(final int status, final JsonNode json, final String text) {
    this.status = status;
    this.json = json;
    this.text = text;
  }

  static Reply json(final int status, final JsonNode json) {
    return new Reply(status, json, null);
  }

  static Reply text(final int status, final String text) {
    return new Reply(status, null, text);
  }

  static Reply empty(final int status) {
    return new Reply(status, null, null);
  }

  static Reply error(final int status, final String message) {
    return json(status, ScmServer.JSON.createObjectNode().put("message", message));
  }
}
