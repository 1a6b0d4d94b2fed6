/*
 * Static helpers for the embedded browser: header maps become "Name: value" strings, server URLs
 * get a timestamp parameter, classpath HTML is read as UTF-8 text, and Authorization credentials
 * in text are masked.
 */
package com.telralix.insight.ide.eclipse.internal.ui.browse;

import com.telralix.insight.ide.eclipse.internal.rest.UrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserUtils {

  /**
   * Each entry becomes "key: value", e.g. {Accept=json} gives ["Accept: json"]; order follows the
   * map's iteration order.
   */
  public static String[] toArray(final Map<String, String> headers) {
    List<String> list = new ArrayList<String>();
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      list.add(entry.getKey() + ": " + entry.getValue());
    }
    return list.toArray(new String[list.size()]);
  }

  public static String buildUrl(String serverUrl, String path) {
    UrlBuilder url = new UrlBuilder(serverUrl);
    url.appendPath(path);
    // The current time in milliseconds makes the URL differ on each call.
    url.appendQueryParam("ts", Long.toString(System.currentTimeMillis()));
    return url.build();
  }

  /**
   * A missing resource or any read error surfaces as IllegalStateException, and the stream is
   * closed either way.
   */
  public static String loadHtml(final Class<?> clazz, final String resource) {
    try (InputStream stream = clazz.getResourceAsStream(resource)) {
      if (stream == null) {
        throw new IllegalStateException("Missing HTML resource " + resource);
      }

      ByteArrayOutputStream baos = new ByteArrayOutputStream(8 * 1024);
      byte[] buffer = new byte[8 * 1024];
      // Copies in 8 KiB chunks until read returns -1 at end of stream.
      while (true) {
        int n = stream.read(buffer);
        if (n < 0) {
          break;
        }
        baos.write(buffer, 0, n);
      }

      return baos.toString("UTF-8");
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  // keeps the header name and auth scheme, masks the credential that follows
  private static final Pattern authRegExp =
      Pattern.compile("([\"']?(Proxy-)?Authorization[\"']?\\s*:\\s*[\"']?[^\\s]+)\\s[^\\s\"',\\}]+",
          Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

  public static String maskAuthHeader(final String input) {
    if (input == null) {
      return null;
    }
    Matcher m = authRegExp.matcher(input);
    // "Authorization: Bearer abc1" keeps "Authorization: Bearer" and becomes "Authorization:
    // Bearer ****"; a value with no scheme, such as "Authorization: abc1", has no second token and
    // stays unchanged.
    return m.replaceAll("$1 ****");
  }
}
