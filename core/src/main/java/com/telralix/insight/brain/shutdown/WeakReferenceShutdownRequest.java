/*
 * Base for shutdown requests that hold their target through a WeakReference, so a pending request
 * does not keep it reachable; subclasses override the two-argument execute, which runs only while
 * the target is still alive.
 */
package com.telralix.insight.brain.shutdown;

import java.lang.ref.WeakReference;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class WeakReferenceShutdownRequest<T>
    extends AbstractShutdownRequest<WeakReference<T>>
{
  protected WeakReferenceShutdownRequest(final WeakReference<T> item, final int order, final String origin) {
    super(item, order, origin);
  }

  @Override
  public Future<?> execute(final ExecutorService executorService) throws Exception {
    // The reference is read once into a local, so the target cannot be collected between the null
    // check and the call.
    final T item = getItem().get();
    return item == null ? CompletableFuture.completedFuture(null) : execute(executorService, item);
  }

  public Future<?> execute(final ExecutorService executorService, final T item)
      throws Exception
  {
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public boolean isValid() {
    return getItem().get() != null;
  }

  @Override
  public String getItemToString() {
    final T item = getItem().get();
    return item == null ? null : super.getItemToString(item);
  }
}
