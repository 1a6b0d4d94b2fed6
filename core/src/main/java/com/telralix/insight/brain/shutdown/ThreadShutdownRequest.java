package com.telralix.insight.brain.shutdown;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Use when you just need to wait for the thread to terminate
 */
public class ThreadShutdownRequest
    extends WeakReferenceShutdownRequest<Thread>
{
  public ThreadShutdownRequest(final WeakReference<Thread> item, final int order, final String origin) {
    super(item, order, origin);
  }

  @Override
  public Future<?> execute(final ExecutorService executorService, final Thread item) {
    // join() has no timeout and uses no executor. The wait is tied to the returned future.
    return new CompleteOnGetFuture<>(item::join);
  }
}
