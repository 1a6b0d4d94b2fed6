package com.telralix.stubs.iq;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * One area of the policy server's API (organizations, licences, ...). Each area registers its
 * routes; {@link IqServer#APIS} lists the areas the stand-in serves. An area keeps no state of
 * its own: one instance serves every server started in the same JVM, so handlers read and write
 * the {@link IqData} they are registered with.
 */
public interface Api
{
  void register(Router router, IqData data);
}
