/*
 * Exercises ShutdownHandler two ways. Over HTTP through ShutdownExample, requests get 503 once
 * shutdown runs. Directly, registered requests stop a thread, an executor and a Quartz scheduler.
 * The handler runs requests by ascending order number whatever the registration order, and keeps
 * going when a request throws or returns a failed future.
 */
package com.telralix.insight.brain.shutdown;

import java.lang.ref.WeakReference;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.listeners.SchedulerListenerSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ShutdownTest
{
  @Test
  void requestsPassUntilShutdownThenGet503() throws Exception {
    final ShutdownHandler shutdownHandler = new ShutdownHandler();
    try (ShutdownExample server = ShutdownExample.start(shutdownHandler, 0)) {
      final HttpClient client = HttpClient.newHttpClient();
      final HttpRequest request = HttpRequest.newBuilder(server.uri("status")).build();

      // The 200 with the resource's body before shutdown shows the later 503 comes from the
      // shutdown and not from a broken route.
      final HttpResponse<String> before = client.send(request, HttpResponse.BodyHandlers.ofString());
      assertEquals(200, before.statusCode());
      assertEquals("up", before.body());

      shutdownHandler.shutdown();

      assertEquals(503, client.send(request, HttpResponse.BodyHandlers.ofString()).statusCode());
    }
  }

  @Test
  void requestsRunByOrderAndStopTheirItems() throws Exception {
    // Synchronized because entries are added from more than one thread.
    final List<String> stopped = Collections.synchronizedList(new ArrayList<>());
    // A single worker thread; terminated() runs once the executor has shut down and its task has
    // finished, and records executor.
    final ExecutorService executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>())
    {
      @Override
      protected void terminated() {
        stopped.add("executor");
      }
    };
    final AtomicBoolean taskFinished = new AtomicBoolean();
    // The task sleeps 100 ms, so it is still running when shutdown starts and shows whether the
    // executor waits for it.
    executor.submit(() -> {
      sleep(100);
      taskFinished.set(true);
    });
    // Sleeps 300 ms before recording thread, longer than the executor's task.
    final Thread thread = new Thread(() -> {
      sleep(300);
      stopped.add("thread");
    });
    thread.start();
    final Scheduler scheduler = newScheduler();
    scheduler.getListenerManager().addSchedulerListener(new SchedulerListenerSupport()
    {
      @Override
      public void schedulerShutdown() {
        stopped.add("scheduler");
      }
    });

    final ShutdownHandler shutdownHandler = new ShutdownHandler();
    // registered out of order: the order numbers decide
    shutdownHandler.register(new SchedulerShutdownRequest(new WeakReference<>(scheduler), 30, "scheduler"));
    shutdownHandler.register(new ExecutorServiceShutdownRequest(new WeakReference<>(executor), 20, "executor"));
    shutdownHandler.register(new ThreadShutdownRequest(new WeakReference<>(thread), 10, "thread"));
    shutdownHandler.shutdown();

    assertTrue(shutdownHandler.isTriggered());
    // thread comes first although it finishes only after about 300 ms, while the executor's task
    // ends after about 100 ms. So the handler waits for the order-10 request to finish before
    // starting order 20.
    assertEquals(List.of("thread", "executor", "scheduler"), stopped);
    assertTrue(executor.isTerminated());
    assertTrue(taskFinished.get(), "running tasks finish before the executor terminates");
    assertFalse(thread.isAlive());
    assertTrue(scheduler.isShutdown());
  }

  @Test
  void failingRequestsDoNotStopTheOthers() throws Exception {
    final ExecutorService sameOrder = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    final ExecutorService laterOrder = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    final ShutdownHandler shutdownHandler = new ShutdownHandler();
    // Two requests fail at order 1 in different ways: one throws from execute, the other returns
    // an already failed future.
    shutdownHandler.register(new AbstractShutdownRequest<String>("throws", 1, "test")
    {
      @Override
      public Future<?> execute(final ExecutorService executorService) {
        throw new IllegalStateException("cannot stop");
      }
    });
    shutdownHandler.register(new AbstractShutdownRequest<String>("fails later", 1, "test")
    {
      @Override
      public Future<?> execute(final ExecutorService executorService) {
        return CompletableFuture.failedFuture(new IllegalStateException("stop failed"));
      }
    });
    shutdownHandler.register(new ExecutorServiceShutdownRequest(new WeakReference<>(sameOrder), 1, "test"));
    shutdownHandler.register(new ExecutorServiceShutdownRequest(new WeakReference<>(laterOrder), 2, "test"));
    shutdownHandler.shutdown();

    // Both the executor sharing order 1 with the failures and the one at order 2 are stopped, so a
    // failure skips neither the rest of its own order nor later orders.
    assertTrue(sameOrder.isTerminated());
    assertTrue(laterOrder.isTerminated());
  }

  private static Scheduler newScheduler() throws Exception {
    // A named in-memory scheduler with one thread, started so that it is running when the handler
    // shuts it down.
    final Properties properties = new Properties();
    properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "shutdown-test");
    properties.setProperty("org.quartz.threadPool.threadCount", "1");
    properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
    final Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
    scheduler.start();
    return scheduler;
  }

  private static void sleep(final long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag instead of rethrowing, so the lambdas that call sleep need no
      // checked exception handling.
      Thread.currentThread().interrupt();
    }
  }
}
