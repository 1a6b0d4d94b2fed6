/*
 * Turns a repository URL into scheme, host, port, context, namespace and project, and keeps the
 * URL string as the identity for equals, hashCode and toString. Three constructors start from a
 * string, or from scheme, host, port and path joined into one. They check it in toUri and then
 * split it with the provider's ProjectUrlParser. The fourth constructor takes the namespace and
 * project as given, sets no context and builds the URL from them. Subclasses supply the provider
 * name and URL examples that go into the error message. getPath and toBaseUrlWithContext add the
 * context segment only when it is not empty.
 */
package com.telralix.nexus.scm.api.dto;

import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A repository URL parsed once, when it is made, by the provider's parser. A URL that does not parse
 * is refused with {@link InvalidRepositoryUrlException} naming the provider and its URL forms.
 */
public abstract class BaseProjectUrl
    implements ProjectUrl
{
  private final String url;

  private final String scheme;

  private final String host;

  private final int port;

  private final String context;

  private final String namespace;

  private final String project;

  protected BaseProjectUrl(final String projectUrl, final ProjectUrlParser parser) {
    // toUri runs before any field is set, so a bad URL throws before the parser is called; url
    // keeps the string untrimmed, while the URI is parsed from the trimmed text.
    URI uri = toUri(projectUrl);
    this.url = projectUrl;
    this.scheme = uri.getScheme();
    this.host = uri.getHost();
    this.port = uri.getPort();
    this.context = parser.parseContext(uri);
    this.namespace = parser.parseNamespace(uri);
    this.project = parser.parseProject(uri);
  }

  protected BaseProjectUrl(final String scheme,
                           final String host,
                           final int port,
                           final String path,
                           final ProjectUrlParser parser)
  {
    this(baseUrl(scheme, host, port) + (path.startsWith("/") ? path : "/" + path), parser);
  }

  protected BaseProjectUrl(final String scheme, final String host, final String path, final ProjectUrlParser parser) {
    // A port of -1 makes baseUrl leave the port out.
    this(scheme, host, -1, path, parser);
  }

  protected BaseProjectUrl(final String scheme,
                           final String host,
                           final int port,
                           final String namespace,
                           final String project)
  {
    this.scheme = scheme;
    this.host = host;
    this.port = port;
    this.context = null;
    this.namespace = namespace;
    this.project = project;
    // Nothing is parsed or checked here, and the URL has no context segment.
    this.url = baseUrl(scheme, host, port) + "/" + namespace + "/" + project;
  }

  /**
   * @return the provider's name, for messages.
   */
  protected abstract String getScmName();

  /**
   * @return examples of the provider's repository URLs, for messages.
   */
  protected abstract String getScmUrlExamples();

  private URI toUri(final String projectUrl) {
    try {
      if (StringUtils.isBlank(projectUrl)) {
        // String.valueOf lets a null URL reach URISyntaxException, which refuses a null input, as
        // the text "null".
        throw new URISyntaxException(String.valueOf(projectUrl), "empty URL");
      }
      URI uri = new URI(projectUrl.trim());
      // An opaque URI such as "mailto:a" has no host and no path and is refused here.
      if (uri.getHost() == null || uri.getPath() == null) {
        throw new URISyntaxException(projectUrl, "no host or path");
      }
      return uri;
    }
    catch (URISyntaxException e) {
      // Every URISyntaxException, from the checks above or from the URI constructor, is turned
      // into this exception without keeping the cause.
      throw new InvalidRepositoryUrlException(String.format("Invalid %s repository URL '%s'. Expected a URL like %s",
          getScmName(), projectUrl, getScmUrlExamples()));
    }
  }

  private static String baseUrl(final String scheme, final String host, final int port) {
    return scheme + "://" + host + (port == -1 ? "" : ":" + port);
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public String getScheme() {
    return scheme;
  }

  @Override
  public String getHost() {
    return host;
  }

  @Override
  public int getPort() {
    return port;
  }

  @Override
  public String getContext() {
    return context;
  }

  @Override
  public String getNamespace() {
    return namespace;
  }

  @Override
  public String getProject() {
    return project;
  }

  @Override
  public String getPath() {
    // Context "git", namespace "team" and project "repo" give "/git/team/repo"; a null or empty
    // context gives "/team/repo".
    return (StringUtils.isEmpty(context) ? "" : "/" + context) + "/" + namespace + "/" + project;
  }

  @Override
  public String toBaseUrl() {
    return baseUrl(scheme, host, port);
  }

  @Override
  public String toBaseUrlWithContext() {
    return toBaseUrl() + (StringUtils.isEmpty(context) ? "" : "/" + context);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // The exact class is compared, so two providers' URLs with the same text are not equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return Objects.equals(url, ((BaseProjectUrl) o).url);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(url);
  }

  @Override
  public String toString() {
    return url;
  }
}
