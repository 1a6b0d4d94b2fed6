package com.telralix.insight.scan.model.io;

import com.telralix.insight.scan.model.ArtifactId;
import com.telralix.insight.scan.model.Dependency;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ProjectScanItem;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.ScanMetadata;
import com.telralix.insight.scan.model.ScanSummary;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

/**
 * Streams a scan as gzip-compressed XML: a {@code scan} element with a {@code version} attribute
 * holding the items as they are scanned ({@code item}, {@code archive} with its entries,
 * {@code project}), then {@code summary}, {@code configuration} and {@code metadata}.
 */
public class ScanWriter
    implements Closeable
{
  private final Writer out;

  private final PrettyPrintWriter writer;

  private final XStream xstream = new XStream();

  private boolean open;

  ScanWriter(final File scanFile) throws IOException {
    this.out = new OutputStreamWriter(
        new GZIPOutputStream(new BufferedOutputStream(Files.newOutputStream(scanFile.toPath()))), StandardCharsets.UTF_8);
    this.writer = new PrettyPrintWriter(out);
    xstream.alias("item", ScanItem.class);
    xstream.alias("archive", DirectoryScanItem.class);
    xstream.alias("project", ProjectScanItem.class);
    xstream.alias("id", ArtifactId.class);
    xstream.alias("dependency", Dependency.class);
    xstream.alias("summary", ScanSummary.class);
    xstream.alias("configuration", ScanConfiguration.class);
    xstream.alias("metadata", ScanMetadata.class);
    xstream.registerConverter(new ConfigurationConverter());
  }

  /**
   * Writes the configuration as {@code property} elements with name and value attributes, in name
   * order.
   */
  private static class ConfigurationConverter
      implements Converter
  {
    @Override
    public boolean canConvert(final Class type) {
      return type == ScanConfiguration.class;
    }

    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
      final Properties properties = ((ScanConfiguration) source).getProperties();
      for (final String name : new TreeSet<>(properties.stringPropertyNames())) {
        writer.startNode("property");
        writer.addAttribute("name", name);
        writer.addAttribute("value", properties.getProperty(name));
        writer.endNode();
      }
    }

    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
      throw new UnsupportedOperationException("scan files are only written");
    }
  }

  public void openScan(final Scan scan) throws IOException {
    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    writer.startNode("scan");
    writer.addAttribute("version", scan.getVersion());
    open = true;
  }

  /**
   * Writes an item with everything it contains; items are written as soon as they are complete.
   */
  public synchronized void writeItem(final ScanItem item) {
    xstream.marshal(item, writer);
  }

  public void writeSummary(final ScanSummary summary) {
    xstream.marshal(summary, writer);
  }

  public void writeConfiguration(final ScanConfiguration configuration) {
    xstream.marshal(configuration, writer);
  }

  public void writeMetadata(final ScanMetadata metadata) {
    xstream.marshal(metadata, writer);
  }

  public void closeScan() {
    writer.endNode();
    open = false;
  }

  /**
   * A scan left open by a failure is closed, so the file stays well-formed.
   */
  @Override
  public void close() throws IOException {
    if (open) {
      closeScan();
    }
    writer.flush();
    out.close();
  }
}
