/*
 * Extends the TrueZIP XZ tar driver so that an IOException raised while building the tar input
 * shop is first logged as a warning. The same exception is then rethrown, leaving the outcome for
 * callers unchanged.
 */
package com.telralix.insight.scan.archive;

import de.schlichtherle.truezip.fs.FsModel;
import de.schlichtherle.truezip.fs.archive.tar.TarInputShop;
import de.schlichtherle.truezip.fs.archive.tar.TarXZDriver;
import de.schlichtherle.truezip.socket.IOPoolProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

public class InsightTarXZDriver extends TarXZDriver {
  private static final Logger log = Logger.getLogger(InsightTarXZDriver.class.getName());

  public InsightTarXZDriver(final IOPoolProvider poolProvider) {
    super(poolProvider);
  }

  @Override
  protected TarInputShop newTarInputShop(final FsModel model, final InputStream in) throws IOException {
    try {
      return super.newTarInputShop(model, in);
    }
    catch (final IOException ex) {
      // The warning is built by TFileUtils.getDriverErrorMessage from the model and the exception.
      log.warning(TFileUtils.getDriverErrorMessage(model, ex));
      throw ex;
    }
  }
}
