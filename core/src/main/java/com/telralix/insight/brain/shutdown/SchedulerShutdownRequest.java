/*
 * Shuts down a weakly held Quartz scheduler on the given executor, so execute returns at once with
 * a future for the shutdown.
 */
package com.telralix.insight.brain.shutdown;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.quartz.Scheduler;

public class SchedulerShutdownRequest
    extends WeakReferenceShutdownRequest<Scheduler>
{
  public SchedulerShutdownRequest(final WeakReference<Scheduler> item,
                                  final int order,
                                  final String origin)
  {
    super(item, order, origin);
  }

  @Override
  public Future<?> execute(final ExecutorService executorService, final Scheduler item) {
    // shutdown(true) waits for running jobs to finish, so the blocking happens on the executor
    // thread; its checked exception goes through ShutdownHandler.tryCheckedRunnable.
    return executorService.submit(() -> {
      ShutdownHandler.tryCheckedRunnable(() -> item.shutdown(true));
    });
  }
}
