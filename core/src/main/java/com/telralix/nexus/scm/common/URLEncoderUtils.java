/*
 * Static helpers for URL text. They normalise a whole URL into percent-encoded ASCII, encode or
 * decode single values in UTF-8 with spaces kept as %20, and strip a known path suffix to leave
 * the context.
 */
package com.telralix.nexus.scm.common;

import com.google.common.base.CharMatcher;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

public class URLEncoderUtils
{
  public static final String PLUS = "+";

  public static final String ENCODED_SPACE = "%20";

  public static String encodeURL(final String url) {
    try {
      // Decoding first keeps an already encoded URL from being encoded twice; the multi-argument
      // URI constructor then quotes illegal characters, and toASCIIString escapes non-ASCII ones.
      URL urlToEncode = new URL(tryDecode(url));
      return new URI(urlToEncode.getProtocol(), urlToEncode.getUserInfo(), urlToEncode.getHost(),
          urlToEncode.getPort(), urlToEncode.getPath(), urlToEncode.getQuery(), urlToEncode.getRef())
          .toASCIIString();
    } catch (MalformedURLException | URISyntaxException e) {
      throw new IllegalArgumentException(String.format("Unable to encode URL: %s", url), e);
    }
  }

  public static String tryEncode(final String value) {
    try {
      // URLEncoder turns spaces into "+", which is swapped for %20, while a literal plus is
      // already encoded as %2B; on any failure the input comes back unchanged.
      return URLEncoder.encode(value, StandardCharsets.UTF_8.toString()).replace(PLUS,
          ENCODED_SPACE);
    } catch (Exception e) {
      return value;
    }
  }

  public static String tryDecode(final String value) {
    try {
      // %20 becomes "+" before decoding, which URLDecoder reads as a space; on failure the input
      // is returned as is.
      return URLDecoder.decode(value.replace(ENCODED_SPACE, PLUS),
          StandardCharsets.UTF_8.toString());
    } catch (Exception e) {
      return value;
    }
  }

  public static String extractContextFromUrl(final String urlString,
      final String nonContextPath)
  {
    if (urlString != null) {
      URI url = URI.create(urlString);

      if (StringUtils.isNotEmpty(url.getPath())) {
        String context = url.getPath().replace(nonContextPath, "");
        return CharMatcher.anyOf("/")
            .trimFrom(context);
      }
    }

    return null;
  }
}
