/*
 * Shared base for Bitbucket clients: maps generic commit states to Bitbucket state strings and
 * turns a key/value map into a list of title/type/value entries for code insight data. Conversion
 * drops null keys and values, finds a type name and a value converter by class through
 * lookupByClass, then caps the list at a limit. Dates become ISO-8601 UTC text for cloud-hosted
 * repositories and epoch seconds otherwise, decided from repositoryUrl each time a date is
 * converted. The constructor passes URL and token to the base class and records the username as
 * the user id.
 */
package com.telralix.nexus.scm.bitbucket;

import com.google.common.collect.ImmutableMap;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.PullRequestInfoProvider;
import com.telralix.nexus.scm.api.base.BaseGitApiClient;
import com.telralix.nexus.scm.api.model.CommentResponse;

import java.io.IOException;
import java.time.Duration;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseBitbucketApiClient
    extends BaseGitApiClient
    implements PullRequestInfoProvider
{
  public static final String SUCCESSFUL = "SUCCESSFUL";

  public static final String FAILED = "FAILED";

  public static final String INPROGRESS = "INPROGRESS";

  public static final String STOPPED = "STOPPED";

  /**
   * Fixed order and unmodifiable; getValidStates returns this same instance, and it lists STOPPED
   * even though getState never returns it.
   */
  public static final List<String> STATES = Collections.unmodifiableList(
      Arrays.asList(SUCCESSFUL, FAILED, INPROGRESS, STOPPED)
  );

  private final Logger log = LoggerFactory.getLogger(BaseBitbucketApiClient.class);

  /**
   * Type names keyed by class. Lookups also match subclasses of a listed class; unlisted
   * types find no entry.
   */
  private static final Map<Class<?>, String> javaToBitbucketType = ImmutableMap.<Class<?>, String>builder()
      .put(Integer.class, "NUMBER")
      .put(Long.class, "NUMBER")
      .put(String.class, "TEXT")
      .put(BitbucketLinkDataParameter.class, "LINK")
      .put(Date.class, "DATE")
      .put(Boolean.class, "BOOLEAN")
      .put(Duration.class, "DURATION")
      .build();

  /**
   * Only for Date values, since it casts its argument. The cloud check reads repositoryUrl when
   * the function runs. Example: a Date at 1,000,000 ms becomes 1000 seconds on a server host, or
   * the text 1970-01-01T00:16:40Z when the URL contains bitbucket.org.
   */
  private final Function<Object, Object> getApiSpecificDate = (date) ->
      BitbucketApiClientUtils.isCloudHosted(repositoryUrl)
          ? DateTimeFormatter.ISO_DATE_TIME.withZone(ZoneId.of("Z")).format(((Date) date).toInstant())
          : TimeUnit.MILLISECONDS.toSeconds(((Date) date).toInstant().toEpochMilli());

  /**
   * Value converters keyed by class, also matching subclasses. A link becomes a map of its attribute to its title,
   * plus href to its link. A duration becomes milliseconds. Any class without an entry passes
   * through unchanged.
   */
  private final Map<Class<?>, Function<Object, Object>> javaToBitbucketValue =
      ImmutableMap.<Class<?>, Function<Object, Object>>of(
          BitbucketLinkDataParameter.class,
          (link) -> ImmutableMap.of(
              ((BitbucketLinkDataParameter) link).getAttribute(), ((BitbucketLinkDataParameter) link).getTitle(),
              "href", ((BitbucketLinkDataParameter) link).getLink()
          ),
          Date.class, getApiSpecificDate,
          Duration.class, (duration) -> ((Duration)duration).toMillis());

  /**
   * The username goes through setUserId instead of the base constructor, which receives only
   * config, URL and token.
   */
  public BaseBitbucketApiClient(
      final HttpClientUtils.Configuration config,
      final String repositoryUrl,
      final String username,
      final String token)
  {
    super(config, repositoryUrl, token);
    setUserId(username);
  }

  @Override
  public List<String> getValidStates() {
    return STATES;
  }

  /**
   * Maps only SUCCESS, PENDING and FAILURE, to SUCCESSFUL, INPROGRESS and FAILED; the default
   * branch throws IllegalArgumentException for any other StateType.
   */
  @Override
  public String getState(GitApiClient.StateType type) {
    switch(type) {
      case SUCCESS: {
        return SUCCESSFUL;
      }
      case PENDING: {
        return INPROGRESS;
      }
      case FAILURE: {
        return FAILED;
      }
      default: {
        throw new IllegalArgumentException("Unmapped state: "+type);
      }
    }
  }

  /**
   * Returns null, not an empty list, when data is null; an empty map yields an empty list. Entries
   * with a null key or value are dropped before truncation, so they don't count toward the limit,
   * and the map's own iteration order decides which entries survive it.
   */
  protected List<Map<String, Object>> convertDataToBitbucketFormat(final Map<String, Object> data, final int limit) {
    if (data == null) {
      return null;
    }

    List<Map<String, Object>> convertedData = data.entrySet()
        .stream()
        .filter(entry -> (entry.getValue() != null && entry.getKey() != null))
        .map(this::convertEntryToBitbucketFormat)
        .collect(Collectors.toList());

    return truncateTo(limit, convertedData);
  }

  /**
   * Keeps the first limit entries and logs once when cutting; e.g. 5 entries with a limit of 3
   * keep the first 3. The shortened result is a subList view backed by the converted list, not a
   * copy.
   */
  private List<Map<String, Object>> truncateTo(final int limit, final List<Map<String, Object>> data) {
    if (data.size() > limit) {
      log.info("Number of Bitbucket code insight data entries truncated to: {}", limit);
      return data.subList(0, limit);
    }
    return data;
  }

  /**
   * Builds a three-key map of the entry key as title, the looked-up type name and the converted
   * value. Example: key Coverage with a Duration of 2 seconds becomes title Coverage, type
   * DURATION, value 2000.
   */
  private Map<String, Object> convertEntryToBitbucketFormat(final Map.Entry<String, Object> entry) {
    String bitbucketType = lookupByClass(javaToBitbucketType, entry.getValue().getClass(), null);

    Object bitbucketValue = lookupByClass(javaToBitbucketValue, entry.getValue().getClass(), Function.identity())
        .apply(entry.getValue());

    return ImmutableMap.of(
        "title", entry.getKey(),
        "type", bitbucketType,
        "value", bitbucketValue
    );
  }

  /**
   * Scans entries in the map's insertion order, which ImmutableMap keeps, and returns the value of
   * the first key that is the given class or a supertype of it. Example: a java.sql.Timestamp, a
   * Date subclass, resolves to the Date entry. With no match the fallback comes back: null for
   * type names, identity for value converters.
   */
  private static <T> T lookupByClass(final Map<Class<?>, T> map, final Class<?> type, final T fallback) {
    return map.entrySet().stream()
        .filter(e -> e.getKey().isAssignableFrom(type))
        .map(Map.Entry::getValue)
        .findFirst()
        .orElse(fallback);
  }

  /**
   * Always throws UnsupportedOperationException here, whatever the arguments, unless a subclass
   * overrides it.
   */
  @Override
  public CommentResponse updatePullRequestLineComment(
      final long commentId,
      final int versionId,
      final int pullRequestId,
      final String body)
      throws IOException
  {
    throw new UnsupportedOperationException("Unsupported");
  }
}
