/*
 * Signals that the BOM-Xray CLI process ended with a non-zero exit code.
 */
package com.telralix.clm.ci.bamboo.callflow;

public class BomxrayExecutionException
    extends Exception
{
  public BomxrayExecutionException(final String message) {
    super(message);
  }
}
