/*
 * Loads and stores Module descriptors as XML files, building a new XStream from XStreamFactory for
 * each read or write. Both directions turn XStream failures into IOException, so callers handle a
 * single checked exception type.
 */
package com.telralix.insight.scan.module.model.io;

import com.telralix.insight.scan.module.model.Module;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Module manager.
 */
@Named
public class ModuleIoManager
{
  private final Logger log;

  /**
   * Constructor.
   */
  @Inject
  public ModuleIoManager() {
    // Injection path; it uses the class's own SLF4J logger, while the other constructor lets a
    // caller supply one.
    this(LoggerFactory.getLogger(ModuleIoManager.class));
  }

  /**
   * Constructor.
   */
  public ModuleIoManager(final Logger log) {
    this.log = log;
  }

  public Module readModule(final File srcFile) throws IOException {
    log.debug("Reading module descriptor from {}", srcFile);
    try (InputStream is = Files.newInputStream(srcFile.toPath())) {
      XStream xstream = XStreamFactory.newInstance();
      Object root = xstream.fromXML(is);
      // A well-formed file whose root is another permitted model type, such as a bare Artifact, is
      // rejected here instead of failing at the cast.
      if (!(root instanceof Module)) {
        throw new IOException("Unsupported file format in " + srcFile);
      }
      return (Module) root;
    }
    catch (XStreamException e) {
      throw new IOException("Unsupported file format in " + srcFile, e);
    }
  }

  public void writeModule(final File dstFile, final Module module) throws IOException {
    log.debug("Writing module descriptor to {}", dstFile);
    // The mkdirs result is ignored; if the directory cannot be made, opening the output stream
    // below throws instead.
    dstFile.getAbsoluteFile().getParentFile().mkdirs();
    try (Writer writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(dstFile.toPath()),
        StandardCharsets.UTF_8))) {
      XStream xstream = XStreamFactory.newInstance();
      xstream.toXML(module, writer);
    }
    catch (XStreamException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
