/*
 * Counts rate limit observations per API client and user in two shared maps keyed by
 * "client:user". Each record call updates both maps. The hourly map is printed as a table and
 * cleared once more than an hour has passed since the last table; that check runs only inside
 * record calls. The daily map is drained by `fetchAndResetDailyRateLimitData`. Each map is guarded
 * by synchronizing on the map itself. A separate flag reports whether anything was recorded since
 * it was last read.
 */
package com.telralix.insight.client.utils;

import com.google.common.annotations.VisibleForTesting;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records data about rate limiting of SCM API calls.
 */
public class RateLimitRecorder
{
  private static final Logger log = LoggerFactory.getLogger(RateLimitRecorder.class);

  @VisibleForTesting
  static final String DEFAULT_USER_ID = "<resolving user>";

  @VisibleForTesting
  static final SortedMap<String, RateLimitData> hourlyDataMap = new TreeMap<>();

  @VisibleForTesting
  static final Map<String, RateLimitData> dailyDataMap = new HashMap<>();

  /**
   * Read and written only inside the `hourlyDataMap` lock. It starts at class load, so the first
   * table appears no sooner than an hour after the class is first used.
   */
  @VisibleForTesting
  static LocalDateTime lastHourlyLogged = LocalDateTime.now();

  private static final AtomicBoolean wasRecordedSinceLastCall = new AtomicBoolean(false);

  static {
    log.info("API rate limit monitoring started.  Rate limit information will be published hourly.");
  }

  private RateLimitRecorder() {
    // empty
  }

  /**
   * Return map of client+userId to the RateLimitData recorded since the last call.  As part of this process, the
   * underlying map is cleared.
   */
  public static Map<String, RateLimitData> fetchAndResetDailyRateLimitData() {
    Map<String, RateLimitData> result;
    synchronized (dailyDataMap) {
      // Copying and clearing under one lock starts a fresh period. The returned entries are the
      // same objects that were removed, so later records create new ones.
      result = new HashMap<>(dailyDataMap);
      dailyDataMap.clear();
    }
    return result;
  }

  /**
   * Record that the rate limit was exceeded.
   */
  public static void recordApiRateLimitExceeded(String apiClientId,
                                                String userId)
  {
    log.warn("{} rate limit exceeded for user '{}'.  Consider adding more SCM API user tokens to your source "
        + "control configurations to spread the workload.", apiClientId, userId);
    String rateLimitKey = getKey(apiClientId, userId);
    synchronized (hourlyDataMap) {
      // The hourly and daily maps hold separate `RateLimitData` objects for the same key, so
      // clearing one never resets the other's counts.
      RateLimitData hourlyData = hourlyDataMap.computeIfAbsent(rateLimitKey, k -> new RateLimitData(apiClientId, userId));
      hourlyData.timesExceeded += 1;
      // This must run inside the lock, because it iterates over and clears `hourlyDataMap`. Since
      // it runs after the update, the triggering record appears in the table.
      logHourlyStatsIfNeeded();
    }
    synchronized (dailyDataMap) {
      RateLimitData dailyData = dailyDataMap.computeIfAbsent(rateLimitKey, k -> new RateLimitData(apiClientId, userId));
      dailyData.timesExceeded += 1;
    }
    wasRecordedSinceLastCall.set(true);
  }

  /**
   * Record that the rate limit was not exceeded, and how many calls remain.
   */
  public static void recordApiRateLimitRemaining(String apiClientId,
                                                 String userId,
                                                 int rateLimitRemaining)
  {
    String rateLimitKey = getKey(apiClientId, userId);
    synchronized (hourlyDataMap) {
      RateLimitData hourlyData = hourlyDataMap.computeIfAbsent(rateLimitKey,
          k -> new RateLimitData(apiClientId, userId));
      updateRateLimitRemainingData(hourlyData, rateLimitRemaining);
      logHourlyStatsIfNeeded();
    }
    synchronized (dailyDataMap) {
      RateLimitData dailyData = dailyDataMap.computeIfAbsent(rateLimitKey,
          k -> new RateLimitData(apiClientId, userId));
      updateRateLimitRemainingData(dailyData, rateLimitRemaining);
    }
    wasRecordedSinceLastCall.set(true);
  }

  static RateLimitData getHourlyData(String apiClientId, String userId) {
    return hourlyDataMap.get(getKey(apiClientId, userId));
  }

  static RateLimitData getDailyData(String apiClientId, String userId) {
    return dailyDataMap.get(getKey(apiClientId, userId));
  }

  private static void updateRateLimitRemainingData(RateLimitData rateLimitData, int rateLimitRemaining) {
    // `minRemaining` stays null until the first remaining report, then keeps the lowest value
    // seen. For example, 4000, 3500 and 3900 leave 3500. `count` counts only these reports, not
    // exceeded events.
    rateLimitData.minRemaining = rateLimitData.minRemaining == null ? rateLimitRemaining :
        Math.min(rateLimitData.minRemaining, rateLimitRemaining);
    rateLimitData.count += 1;
  }

  /***
   * Customized String representation of the stats to publish in an easy-to-read table.
   */
  private static void logHourlyStatsIfNeeded() {
    LocalDateTime anHourAgo = LocalDateTime.now().minusHours(1);
    // Needs strictly more than one hour. An idle hour produces no table until the next record call
    // arrives.
    if (anHourAgo.isAfter(lastHourlyLogged)) {
      StringBuilder sb = new StringBuilder(System.lineSeparator())
          .append("Hourly SCM API rate limit metrics:").append(System.lineSeparator())
          .append("   calls | remaining | exceeded | API:user").append(System.lineSeparator())
          .append("  -------|-----------|----------|---------------------------------------");
      hourlyDataMap.forEach((k, v) -> sb.append(formatDataLine(v.count,
          v.minRemaining == null ? 0 : v.minRemaining, v.timesExceeded, k)));
      log.info(sb.toString());
      hourlyDataMap.clear();
      lastHourlyLogged = LocalDateTime.now();
    }
  }

  @VisibleForTesting
  static String formatDataLine(int calls, int remaining, int exceeded, String key) {
    // Starts each row on a new line and right-aligns the three numbers in six-character fields so
    // they sit under the header columns.
    return String.format("%n  %6d |    %6d |   %6d | %s", calls, remaining, exceeded, key);
  }

  @VisibleForTesting
  public static boolean wasRateLimitRecordedSinceLastCall() {
    // `getAndSet` reads and resets in one atomic step, so only one caller sees true for a given
    // burst of records.
    return wasRecordedSinceLastCall.getAndSet(false);
  }

  @VisibleForTesting
  static void clear() {
    // Resets only the two maps; `lastHourlyLogged` and the recorded flag keep their values.
    hourlyDataMap.clear();
    dailyDataMap.clear();
  }

  @VisibleForTesting
  static String getKey(String apiClientId, String userId) {
    // bundle apiClientId and userId to make something unique to include in a Map key
    return String.format("%s:%s", apiClientId, StringUtils.isBlank(userId) ? DEFAULT_USER_ID : userId);
  }

  /**
   * Public mutable counters; the recorder changes them only while holding the lock of the map that
   * contains them.
   */
  public static class RateLimitData {
    public String clientId;
    public String userId;
    public int count;
    public int timesExceeded;
    public Integer minRemaining;

    RateLimitData(String clientId, String userId) {
      this.clientId = clientId;
      this.userId = userId;
    }
  }
}
