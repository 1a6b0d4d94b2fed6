/*
 * Shuts down a weakly held ExecutorService: shutdown is requested at once, so new tasks are
 * refused, and the returned future wraps the wait for termination.
 */
package com.telralix.insight.brain.shutdown;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceShutdownRequest
    extends WeakReferenceShutdownRequest<ExecutorService>
{
  public ExecutorServiceShutdownRequest(final WeakReference<ExecutorService> item,
                                        final int order,
                                        final String origin)
  {
    super(item, order, origin);
  }

  @Override
  public Future<?> execute(final ExecutorService executorService, final ExecutorService item) {
    item.shutdown();
    // The wait goes to CompleteOnGetFuture rather than to the executor; Long.MAX_VALUE days makes
    // the timeout effectively unbounded.
    return new CompleteOnGetFuture<>(() -> item.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS));
  }
}
