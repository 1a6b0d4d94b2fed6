package com.telralix.insight.brain.shutdown;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.telralix.insight.brain.shutdown.ShutdownHandler.CheckedRunnable;

/**
 * A future whose work runs, once, in the thread that first calls get. It needs no executor: the wait for the item
 * happens where the result is asked for.
 */
public class CompleteOnGetFuture<V>
    extends FutureTask<V>
{
  public CompleteOnGetFuture(final CheckedRunnable work) {
    super(() -> {
      work.run();
      return null;
    });
  }

  @Override
  public V get() throws InterruptedException, ExecutionException {
    run();
    return super.get();
  }

  @Override
  public V get(final long timeout, final TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException
  {
    run();
    return super.get(timeout, unit);
  }
}
