package com.telralix.insight.brain.shutdown;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stops the registered items when the application shuts down. Once {@link #shutdown()} has been called the handler
 * stays triggered, and {@link ShutdownContainerRequestFilter} refuses every request. Requests run by ascending order:
 * all requests of one order are started, then waited for, before the next order starts. A failing request is logged
 * and does not stop the others.
 */
@Named
@Singleton
public class ShutdownHandler
{
  private static final Logger log = LoggerFactory.getLogger(ShutdownHandler.class);

  private final List<AbstractShutdownRequest<?>> requests = new ArrayList<>();

  private volatile boolean triggered;

  public boolean isTriggered() {
    return triggered;
  }

  public synchronized void register(final AbstractShutdownRequest<?> request) {
    requests.add(request);
  }

  /**
   * Triggers the shutdown and runs the registered requests, each once.
   */
  public void shutdown() {
    triggered = true;
    final Map<Integer, List<AbstractShutdownRequest<?>>> byOrder = new TreeMap<>();
    synchronized (this) {
      requests.forEach(request -> byOrder.computeIfAbsent(request.getOrder(), order -> new ArrayList<>()).add(request));
      requests.clear();
    }
    final ExecutorService executorService = Executors.newCachedThreadPool();
    try {
      byOrder.values().forEach(group -> runGroup(executorService, group));
    }
    finally {
      executorService.shutdown();
    }
  }

  private static void runGroup(final ExecutorService executorService, final List<AbstractShutdownRequest<?>> group) {
    final List<Future<?>> futures = new ArrayList<>();
    for (AbstractShutdownRequest<?> request : group) {
      if (!request.isValid()) {
        continue;
      }
      try {
        log.debug("Shutting down {} (order {}, from {})", request.getItemToString(), request.getOrder(),
            request.getOrigin());
        futures.add(request.execute(executorService));
      }
      catch (Exception e) {
        log.warn("Shutdown of {} from {} failed", request.getItemToString(), request.getOrigin(), e);
      }
    }
    for (Future<?> future : futures) {
      try {
        future.get();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
      catch (Exception e) {
        log.warn("Shutdown request failed", e);
      }
    }
  }

  /**
   * Runs the given code, rethrowing a checked exception unchecked.
   */
  public static void tryCheckedRunnable(final CheckedRunnable runnable) {
    try {
      runnable.run();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Code that may throw a checked exception.
   */
  @FunctionalInterface
  public interface CheckedRunnable
  {
    void run() throws Exception;
  }
}
