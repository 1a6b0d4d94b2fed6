/*
 * Wraps the TrueZIP plain tar driver's creation of its reading shop so that any IOException is
 * logged as a warning and then rethrown.
 */
package com.telralix.insight.scan.archive;

import de.schlichtherle.truezip.fs.FsModel;
import de.schlichtherle.truezip.fs.archive.tar.TarDriver;
import de.schlichtherle.truezip.fs.archive.tar.TarInputShop;
import de.schlichtherle.truezip.socket.IOPoolProvider;
import de.schlichtherle.truezip.socket.InputSocket;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Package-private, so only code in this package can create this driver.
 */
class InsightTarDriver
    extends TarDriver
{
  private static final Logger log = Logger.getLogger(InsightTarDriver.class.getName());

  public InsightTarDriver(final IOPoolProvider poolProvider) {
    super(poolProvider);
  }

  /**
   * Unlike the compressed variants, this hooks newInputShop, which receives an input socket rather
   * than an already opened stream.
   */
  @Override
  public TarInputShop newInputShop(final FsModel model, final InputSocket<?> input) throws IOException {
    try {
      return super.newInputShop(model, input);
    }
    catch (final IOException ex) {
      log.warning(TFileUtils.getDriverErrorMessage(model, ex));
      throw ex;
    }
  }
}
