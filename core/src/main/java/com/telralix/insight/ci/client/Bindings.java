/*
 * Static factory methods that build the scanning components, passing the caller's logger through.
 * Nothing is cached, so each call returns a new instance, and Scanner gets a separate FileScanner
 * every time it asks for one.
 */
package com.telralix.insight.ci.client;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.client.ClientScanner;
import com.telralix.insight.scan.file.FileScanner;
import com.telralix.insight.scan.hash.internal.DefaultDigester;
import com.telralix.insight.scan.hash.internal.JavaDigester;
import com.telralix.insight.scan.model.io.ScanWriterFactory;
import com.telralix.insight.scan.module.model.io.ModuleIoManager;

import org.slf4j.Logger;

/**
 * Creates the scanning components used by the CI client.
 */
final class Bindings
{

  static ScanWriterFactory scanWriterFactory(final Logger log) {
    return new ScanWriterFactory(log);
  }

  static ClientScanner clientScanner(final Logger log)
  {
    return new ClientScanner(log);
  }

  static FileScanner fileScanner(final Logger log)
  {
    // The file scanner combines a digester wrapping a JavaDigester, which shares the same logger,
    // with an Anonymizer.
    return new FileScanner(new DefaultDigester(new JavaDigester(), log), new Anonymizer(), log);
  }

  static ModuleIoManager moduleIoManager(final Logger log)
  {
    return new ModuleIoManager(log);
  }
}
