package com.telralix.insight.brain.shutdown;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * One item to stop when the {@link ShutdownHandler} runs. Requests run by ascending order; the origin tells who
 * registered the request.
 */
public abstract class AbstractShutdownRequest<T>
{
  private final T item;

  private final int order;

  private final String origin;

  protected AbstractShutdownRequest(final T item, final int order, final String origin) {
    this.item = item;
    this.order = order;
    this.origin = origin;
  }

  public T getItem() {
    return item;
  }

  public int getOrder() {
    return order;
  }

  public String getOrigin() {
    return origin;
  }

  /**
   * Starts stopping the item. The handler waits on the returned future before it runs the next order.
   */
  public abstract Future<?> execute(ExecutorService executorService) throws Exception;

  /**
   * An invalid request has nothing left to stop and is skipped.
   */
  public boolean isValid() {
    return item != null;
  }

  public String getItemToString() {
    return getItemToString(item);
  }

  protected String getItemToString(final Object value) {
    return value == null ? null : value.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(value));
  }
}
