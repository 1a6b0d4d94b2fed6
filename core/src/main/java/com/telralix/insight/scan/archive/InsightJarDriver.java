/*
 * Wraps the TrueZIP jar driver so that a failed attempt to open a jar for reading is logged as a
 * warning. The message is built by TFileUtils.getDriverErrorMessage from the archive's model and
 * the exception. All other behaviour is inherited.
 */
package com.telralix.insight.scan.archive;

import de.schlichtherle.truezip.fs.FsModel;
import de.schlichtherle.truezip.fs.archive.zip.JarDriver;
import de.schlichtherle.truezip.fs.archive.zip.ZipDriverEntry;
import de.schlichtherle.truezip.rof.ReadOnlyFile;
import de.schlichtherle.truezip.socket.IOPoolProvider;
import de.schlichtherle.truezip.socket.InputShop;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * The jar archive driver, logging a warning when opening an archive for reading fails.
 */
public class InsightJarDriver extends JarDriver
{
  private static final Logger log = Logger.getLogger(InsightJarDriver.class.getName());

  public InsightJarDriver(final IOPoolProvider poolProvider) {
    super(poolProvider);
  }

  @Override
  protected InputShop<ZipDriverEntry> newInputShop(final FsModel model, final ReadOnlyFile rof) throws IOException {
    try {
      return super.newInputShop(model, rof);
    }
    catch (final IOException ex) {
      log.warning(TFileUtils.getDriverErrorMessage(model, ex));
      // Rethrown unchanged, so callers still see the failure; the warning only adds a log record.
      throw ex;
    }
  }
}
