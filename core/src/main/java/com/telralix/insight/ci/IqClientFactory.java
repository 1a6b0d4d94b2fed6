package com.telralix.insight.ci;

import com.telralix.insight.brain.client.PolicyClient;
import com.telralix.insight.brain.client.ScanClient;
import com.telralix.insight.brain.client.SourceControlClient;
import com.telralix.insight.ci.internal.ConfigurationClientExtension;
import com.telralix.insight.client.utils.HttpClientUtils;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * <p>A provider of frequently used IQ Server clients.
 * This factory caches instances so they can be reused throughout requests.
 * Instances of this class are thread-safe.</p>
 */
public class IqClientFactory
{

  private final HttpClientUtils.Configuration configuration;

  private final String applicationPublicId;

  private final Logger logger;

  /**
   * These fields are volatile because getOrCreateInstance reads them without the lock; volatile
   * ensures a thread that sees a non-null client also sees it fully constructed.
   */
  private volatile ConfigurationClientExtension configurationClient;

  private volatile ScanClient scanClient;

  private volatile PolicyClient policyClient;

  private volatile SourceControlClient sourceControlClient;

  /**
   * <p>Constructor that creates a new IqClientFactory with the given {@code configuration}.</p>
   *
   * <p>{@link #getScanClient()} will throw when using this constructor as it requires {@code applicationPublicId}.</p>
   * <p>{@link #getPolicyClient()} will throw when using this constructor as it requires {@code applicationPublicId} and {@code logger}.</p>
   *
   * @param configuration The configuration to use for clients. It must not be {@code null}
   */
  public IqClientFactory(final HttpClientUtils.Configuration configuration) {
    // Leaves the public ID and logger null, so only the configuration and source control clients
    // can be built.
    this(configuration, null, null);
  }

  /**
   * <p>Constructor that creates a new IqClientFactory with the given {@code configuration}, {@code applicationPublicId} and {@code logger}.</p>
   *
   * @param configuration The configuration to use for clients. It must not be {@code null}
   * @param applicationPublicId The IQ application's public ID or {@code null} if not available. Note that clients built with
   *                            {@code null} public application ID won't be able to be built using the factory and will throw exceptions
   * @param logger The logger the {@link PolicyClient} can use. It may be {@code null}. Note that clients built with {@code null}
   *               {@code Logger} won't be able to be built using the factory and will throw exceptions
   */
  public IqClientFactory(final HttpClientUtils.Configuration configuration, final String applicationPublicId, final Logger logger) {
    // Nothing is checked here; a null configuration only fails when a client getter is called.
    this.configuration = configuration;
    this.applicationPublicId = applicationPublicId;
    this.logger = logger;
  }

  /**
   * @return The configuration used by the clients contained here
   */
  public HttpClientUtils.Configuration getConfiguration() {
    return configuration;
  }

  /**
   * @return The cached instance of {@link ConfigurationClientExtension} (or a created instance if not found),
   *         useful when retrieving values like the IQ version which doesn't require an application public ID to be set
   *
   * @throws IllegalStateException If the inner configuration of this factory is {@code null}
   */
  public ConfigurationClientExtension getConfigurationClient() {
    checkNotNull(configuration, "configuration cannot be null");
    return getOrCreateInstance(() -> configurationClient, client -> configurationClient = client,
        () -> new ConfigurationClientExtension(configuration));
  }

  /**
   * @return The cached instance of {@link ScanClient} (or a created instance if not found)
   *
   * @throws IllegalStateException If any of this factory configuration contains {@code null} values
   */
  public ScanClient getScanClient() {
    checkNotNull(configuration, "configuration cannot be null");
    checkNotNull(applicationPublicId, "applicationPublicId cannot be null");
    return getOrCreateInstance(() -> scanClient, client -> scanClient = client,
        () -> new ScanClient(configuration, applicationPublicId));
  }

  /**
   * @return The cached instance of {@link PolicyClient} (or a created instance if not found)
   *
   * @throws IllegalStateException If any of this factory configuration contains {@code null} values
   */
  public PolicyClient getPolicyClient() {
    // These checks run on every call, even once a client is cached, and report a misconfigured
    // factory rather than a bad argument.
    checkNotNull(configuration, "configuration cannot be null");
    checkNotNull(applicationPublicId, "applicationPublicId cannot be null");
    checkNotNull(logger, "logger cannot be null");
    return getOrCreateInstance(() -> policyClient, client -> policyClient = client,
        () -> new PolicyClient(configuration, applicationPublicId, logger));
  }

  /**
   * @return The cached instance of {@link SourceControlClient} (or a created instance if not found)
   *
   * @throws IllegalStateException If the inner configuration of this factory is {@code null}
   */
  public SourceControlClient getSourceControlClient() {
    checkNotNull(configuration, "configuration cannot be null");
    return getOrCreateInstance(() -> sourceControlClient, client -> sourceControlClient = client,
        () -> new SourceControlClient(configuration));
  }

  // Double-checked lazy creation; the cached field is read and written through the given accessors
  private <T> T getOrCreateInstance(Supplier<T> currentInstance, Consumer<T> instanceSetter, Supplier<T> supplier) {
    T possibleInstance = currentInstance.get();
    if (possibleInstance == null) {
      // One lock guards all four clients, so a slow first creation of one delays the first
      // creation of the others.
      synchronized (this) {
        // Read again under the lock, since another thread may have created and stored the client
        // while this one waited; skipping this would build a second instance and overwrite the
        // first.
        possibleInstance = currentInstance.get();
        if (possibleInstance == null) {
          // If the supplier throws, nothing is stored and the next call tries again; a null result
          // is likewise never cached.
          possibleInstance = supplier.get();
          instanceSetter.accept(possibleInstance);
        }
      }
    }
    return possibleInstance;
  }

  private static void checkNotNull(Object obj, String errorMessage) {
    if (obj == null) {
      throw new IllegalStateException(errorMessage);
    }
  }
}
