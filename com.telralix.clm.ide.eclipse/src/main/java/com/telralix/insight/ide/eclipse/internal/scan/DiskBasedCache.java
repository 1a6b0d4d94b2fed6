/*
 * Stores one serialized, gzip-compressed object per key, as <hash>.<extension> in a directory.
 * Each file's modification time serves as a last-access stamp. get touches the file before reading
 * it, so purgeStaleEntries, which deletes matching files untouched for more than five days, keeps
 * entries still in use. Subclasses fix the value type and the extension.
 */
package com.telralix.insight.ide.eclipse.internal.scan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

abstract class DiskBasedCache<V>
{
  private final File directory;

  private final String extension;

  /**
   * Both arguments are required; the directory itself may be absent, because put creates it.
   */
  protected DiskBasedCache(final File directory, final String extension) {
    if (directory == null) {
      throw new IllegalArgumentException("cache directory missing");
    }

    if (extension == null || extension.isEmpty()) {
      throw new IllegalArgumentException("cache file extensions missing");
    }

    this.directory = directory;
    this.extension = extension;
  }

  /**
   * The hash is used directly as the file name, so keys must be usable as file names.
   */
  private File getEntry(final String hash) {
    return new File(this.directory, hash + '.' + this.extension);
  }

  @SuppressWarnings("unchecked")
  public V get(final String hash) throws IOException {
    File entry = getEntry(hash);
    if (entry.exists()) {
      // The access stamp is refreshed before reading, even if the read then fails.
      entry.setLastModified(System.currentTimeMillis());

      try (final ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(entry)))) {
        return (V) ois.readObject();
      }
      catch (ClassCastException e) {
        throw new IOException(e);
      }
      catch (ClassNotFoundException e) {
        throw new IOException(e);
      }
    }

    return null;
  }

  public void put(final String hash, final V value) throws IOException {
    File entry = getEntry(hash);
    // Creates the shared folder on the first write.
    entry.getParentFile().mkdirs();

    try (final ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(entry)))) {
      oos.writeObject(value);
    }
  }

  public void purgeStaleEntries() {
    // Only names of 20 to 40 hex digits plus this extension are candidates. With "ser", a
    // 40-hex-digit name ending ".ser" matches but outer-hashes.ser in the same folder does not, so
    // it is never purged here.
    final Pattern pattern = Pattern.compile("[0-9a-fA-F]{20,40}\\." + this.extension);

    File[] files = this.directory.listFiles(new FilenameFilter() {
      public boolean accept(final File dir, final String name) {
        return pattern.matcher(name).matches();
      }
    });

    // listFiles returns null when the directory does not exist yet, and then there is nothing to
    // purge.
    if (files != null) {
      // 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms.
      final long maxAge = 5 * 24 * 60 * 60 * 1000L; // 5 days
      final long now = System.currentTimeMillis();
      for (File file : files) {
        if ((now - file.lastModified()) > maxAge) {
          file.delete();
        }
      }
    }
  }

}
