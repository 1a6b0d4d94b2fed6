/*
 * Wraps the Maven Log once in a MavenLogger, an SLF4J Logger, and hands that same logger to every
 * scanner component it builds. Each getter creates a new instance on every call. The file scanner
 * is assembled from a DefaultDigester over a JavaDigester plus an Anonymizer.
 */
package com.telralix.insight.maven;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.client.ClientScanner;
import com.telralix.insight.scan.config.ScanPropertiesLoader;
import com.telralix.insight.scan.file.FileScanner;
import com.telralix.insight.scan.hash.internal.DefaultDigester;
import com.telralix.insight.scan.hash.internal.JavaDigester;
import com.telralix.insight.scan.model.io.ScanWriterFactory;
import com.telralix.insight.scan.module.model.io.ModuleIoManager;

import org.apache.maven.plugin.logging.Log;
import org.slf4j.Logger;

/**
 * Convenience helper for obtaining scanner components.
 */
final class Factory
{
  private final Logger log;

  public Factory(final Log log) {
    this.log = new MavenLogger(log);
  }

  public ModuleIoManager getModuleIoManager() {
    return new ModuleIoManager(log);
  }

  public ClientScanner getClientScanner() {
    return new ClientScanner(log);
  }

  public FileScanner getFileScanner() {
    return new FileScanner(
        new DefaultDigester(
            new JavaDigester(), log),
        new Anonymizer(),
        log);
  }

  public ScanWriterFactory getScanWriterFactory() {
    return new ScanWriterFactory(log);
  }

  public ScanPropertiesLoader getScanPropertiesLoader() {
    return new ScanPropertiesLoader(log);
  }
}
