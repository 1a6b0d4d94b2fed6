package com.telralix.insight.brain.shutdown;

import java.io.IOException;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import ru.vyarus.dropwizard.guice.module.installer.order.Order;

/**
 * Used to interrupt all REST requests when the {@link ShutdownHandler} has been triggered
 * <p>
 * The installer order is {@code Integer.MAX_VALUE - PRIORITY}.
 */
@Named
@Provider
@Priority(ShutdownContainerRequestFilter.PRIORITY)
@Order(2147483314)
public class ShutdownContainerRequestFilter
    implements ContainerRequestFilter
{
  static final int PRIORITY = 333;

  private final ShutdownHandler shutdownHandler;

  @Inject
  public ShutdownContainerRequestFilter(final ShutdownHandler shutdownHandler) {
    this.shutdownHandler = shutdownHandler;
  }

  /**
   * Filter the containers request and interrupt it if the application is in the process of shutting down.
   *
   * @param requestContext The container request
   */
  @Override
  public void filter(final ContainerRequestContext requestContext) throws IOException {
    // Once triggered, every request is aborted with 503 before it reaches a resource. Nothing in
    // this class resets the state.
    if (shutdownHandler.isTriggered()) {
      requestContext.abortWith(Response.status(Response.Status.SERVICE_UNAVAILABLE).build());
    }
  }
}
