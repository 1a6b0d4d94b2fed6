/*
 * Routes requests through one fixed proxy unless the target host name matches an exclusion
 * pattern, in which case it connects directly. The constructor compiles the exclusions once into a
 * single case-insensitive alternation regex. `determineProxy` then tests each target against it.
 */
package com.telralix.insight.client.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;

public class ProxyExcludeHostsRoutePlanner
    extends DefaultProxyRoutePlanner
{
  private Pattern excludeHosts;

  public ProxyExcludeHostsRoutePlanner(HttpHost proxy, Collection<String> proxyExcludeHosts) {
    super(proxy);
    Args.notNull(proxyExcludeHosts, "proxyExcludeHosts");
    this.excludeHosts = generateRegex(proxyExcludeHosts);
  }

  private Pattern generateRegex(Collection<String> proxyExcludeHosts) {
    ArrayList<String> regexList = wildcardToRegex(proxyExcludeHosts);
    String regex = joinIntoSingleRegex(regexList);
    return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
  }

  private String joinIntoSingleRegex(ArrayList<String> regexes) {
    // `Arrays.toString` gives "[a, b]". Replacing ", " with "|" and removing the brackets yields
    // "a|b". An empty collection gives "", which only matches an empty host name.
    return Arrays.toString(regexes.toArray()).replace(", ", "|").replaceAll("[\\[\\]]", "");
  }

  private ArrayList<String> wildcardToRegex(Collection<String> proxyExcludeHosts) {
    ArrayList<String> regexes = new ArrayList<>(proxyExcludeHosts.size());
    for (String wildcardHost : proxyExcludeHosts) { // NOSONAR
      // Each pattern is quoted literally, and every * closes the quote, adds .* and reopens it.
      // For example, "*.local" becomes \Q\E.*\Q.local\E, which matches "db.local". Because
      // `matches()` needs the whole name, it does not match "db.local.net".
      regexes.add(("\\Q" + wildcardHost + "\\E").replace("*", "\\E.*\\Q"));
    }
    return regexes;
  }

  @Override
  protected HttpHost determineProxy(HttpHost target, HttpRequest request, HttpContext context) throws HttpException {
    // A null proxy tells the client to connect to the target directly.
    return excludeHosts.matcher(target.getHostName()).matches() ? null
        : super.determineProxy(target, request, context);
  }
}
