/*
 * Streams license updates from a CSV file, one LicenseUpdate per record, built from the first two
 * fields with surrounding whitespace trimmed. CSVFormat.DEFAULT declares no header, so the first
 * row is read as data. Every record must have at least two fields, or get(1) fails. The file is
 * opened in the constructor and stays open until close, which must run after iteration ends.
 */
package com.telralix.insight.brain.ltg.updater.io;

import com.telralix.insight.brain.ltg.updater.model.LicenseUpdate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Iterator;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * The reader class for license updates.
 * Interface Iterable<LicenseUpdate> for streaming through LicenseUpdates one at a time.
 *
 */
public class LicenseUpdateReader implements AutoCloseable, Iterable<LicenseUpdate> {

  private final CSVParser csvParser;
  private final InputStreamReader inputStreamReader;

  public LicenseUpdateReader(final Path csvFile) throws IOException {
    // InputStreamReader without a charset decodes the file with the platform default encoding.
    inputStreamReader = new InputStreamReader(new FileInputStream(csvFile.toFile()));
    csvParser = CSVParser.parse(inputStreamReader, CSVFormat.DEFAULT);
  }

  @Override
  public Iterator<LicenseUpdate> iterator() {
    Iterator<CSVRecord> csvIterator = csvParser.iterator();
    return new Iterator<LicenseUpdate>()  {

      @Override
      public boolean hasNext() {
        return csvIterator.hasNext();
      }

      @Override
      public LicenseUpdate next() {
        CSVRecord nextRecord = csvIterator.next();
        return new LicenseUpdate(nextRecord.get(0).trim(), nextRecord.get(1).trim());
      }

      @Override
      public void remove() {
        csvIterator.remove();
      }
    };
  }

  /**
   * Closes the parser first, then the reader it wraps.
   */
  @Override
  public void close() throws IOException {
    csvParser.close();
    inputStreamReader.close();
  }
}
