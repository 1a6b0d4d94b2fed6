/*
 * Keeps one process-wide set of three caches, all stored in a "hashes" folder under the plugin
 * state location. The artifact-to-outer-hash map lives in memory in outerHashCache. It is loaded
 * from outer-hashes.ser on first use and written back by a delayed background job. Scanned
 * components and package lists go through disk caches in the same folder and are read or written
 * on each call. Load and store failures become warnings plus null results or no-ops, so callers
 * carry on as after a cache miss. A purge job runs once, a minute after construction.
 */
package com.telralix.insight.ide.eclipse.internal.scan;

import com.telralix.clm.dto.model.ide.ScannedComponent;
import com.telralix.insight.ide.eclipse.Activator;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.statushandlers.StatusManager;

public class CacheManager
{
  /**
   * Created lazily by getInstance while holding the class lock.
   */
  private static CacheManager instance;

  private final File directory;

  private final File file;

  private final OuterHashCache outerHashCache;

  private final EntryHashCache entryHashCache;

  private final PackageIndexCache packageIndexCache;

  /**
   * Reused for every save and scheduled only through saveCache; it writes only when the in-memory
   * map is dirty.
   */
  private final Job saveJob;

  private CacheManager() {
    this.directory = new File(Activator.getDefault().getStateLocation().toFile(), "hashes");
    this.file = new File(directory, "outer-hashes.ser");

    this.outerHashCache = new OuterHashCache();
    try {
      // A missing file just means nothing is loaded, and a load failure is only reported, so
      // construction always continues.
      if (this.file.exists()) {
        this.outerHashCache.load(this.file);
      }
    }
    catch (Exception e) {
      StatusManager.getManager().handle(warning("Could not load component hash cache from " + this.file, e));
    }

    this.entryHashCache = new EntryHashCache(this.directory);
    this.packageIndexCache = new PackageIndexCache(this.directory);

    this.saveJob = new Job("Saving component hash cache") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        monitor.beginTask("", 100);

        try {
          if (outerHashCache.isDirty()) {
            outerHashCache.save(file);
          }
        }
        catch (Exception e) {
          // Deleting the file after a failed save means the next start finds no file and skips
          // loading it.
          file.delete();
          return warning("Could not save component hash cache to " + file, e);
        }
        finally {
          monitor.done();
        }

        return Status.OK_STATUS;
      }
    };
    // System jobs are not shown to the user as progress items.
    this.saveJob.setSystem(true);

    Job purgeJob = new Job("Purging component hash caches") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask("", 100);

        try {
          // Outer hashes are purged first and saved through the delayed job if anything changed;
          // the disk caches then delete their own old files. There is no catch here, so an
          // exception from one purge skips the ones after it.
          outerHashCache.purgeStaleEntries();
          if (outerHashCache.isDirty()) {
            saveCache();
          }

          entryHashCache.purgeStaleEntries();

          packageIndexCache.purgeStaleEntries();
        }
        finally {
          monitor.done();
        }

        return Status.OK_STATUS;
      }
    };
    purgeJob.setSystem(true);
    // Scheduled once, 60,000 ms after the first getInstance call, and never rescheduled here.
    purgeJob.schedule(60 * 1000L);
  }

  private static IStatus warning(final String message, final Throwable cause) {
    return new Status(IStatus.WARNING, "com.telralix.clm.ide.eclipse", message, cause);
  }

  /**
   * Synchronized so concurrent lookup threads all get the same instance.
   */
  public static synchronized CacheManager getInstance() {
    if (instance == null) {
      instance = new CacheManager();
    }

    return instance;
  }

  /**
   * InsightLookupCallable.work treats a null result as a miss and computes the hash itself.
   */
  public String get(File artifact) {
    return outerHashCache.get(artifact);
  }

  /**
   * Updates the map in memory and schedules the save job 30,000 ms out instead of writing at once.
   */
  public void put(File artifact, String hash) {
    outerHashCache.put(artifact, hash);
    saveCache();
  }

  private void saveCache() {
    saveJob.schedule(30 * 1000L);
  }

  /**
   * Null covers both a miss and a read failure; either way the caller rescans the archive.
   */
  public ScannedComponent get(String hash) {
    try {
      return entryHashCache.get(hash);
    }
    catch (Exception e) {
      StatusManager.getManager().handle(warning("Could not load component entry hash cache for " + hash, e));
      return null;
    }
  }

  public void put(String hash, ScannedComponent component) {
    try {
      entryHashCache.put(hash, component);
    }
    catch (Exception e) {
      StatusManager.getManager().handle(warning("Could not save component entry hash cache for " + hash, e));
    }
  }

  /**
   * Null covers both a miss and a read failure; either way the caller re-indexes the archive.
   */
  public String[] getPackages(String hash) {
    try {
      return packageIndexCache.get(hash);
    }
    catch (Exception e) {
      StatusManager.getManager().handle(warning("Could not load component package index cache for " + hash, e));
      return null;
    }
  }

  public void put(String hash, String[] packages) {
    try {
      packageIndexCache.put(hash, packages);
    }
    catch (Exception e) {
      StatusManager.getManager().handle(warning("Could not save component package index cache for " + hash, e));
    }
  }

}
