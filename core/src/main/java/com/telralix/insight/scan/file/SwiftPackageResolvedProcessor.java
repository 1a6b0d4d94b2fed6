/*
 * Turns a package.resolved JSON file into CycloneDX XML. Gson maps the file onto the nested static
 * classes, whose shape is object.pins[] with a repositoryURL and a state.version per pin. Pins
 * lacking either value, or whose URL the FileVisitor excludes, are dropped, and each remaining pin
 * becomes a library component named after its URL. The XML comes from SbomUtils, so the result is
 * null when the file has no object entry or no pin survives.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.ItemContentType;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.cyclonedx.model.Component;
import org.slf4j.Logger;

public class SwiftPackageResolvedProcessor {
  private final Logger log;
  private final Gson gson = new Gson();

  private FileVisitor fileVisitor;

  public SwiftPackageResolvedProcessor(FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(final TFile file) {
    log.debug("Processing swift package.resolved file: {}", file.getAbsolutePath());
    // Any read, parse or XML error is rethrown unchecked from the catch below, and the reader is
    // closed either way.
    try (Reader reader = new InputStreamReader(new TFileInputStream(file), StandardCharsets.UTF_8)) {
      final SwiftPackagesObject result = gson.fromJson(reader, SwiftPackagesObject.class);
      if (result == null || result.swiftResolvedPackages == null) {
        return null;
      }

      return SbomUtils.createSbomXmlString(new ArrayList<>(createBomComponents(result)));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private Set<Component> createBomComponents(final SwiftPackagesObject result) {
    // Insertion order follows the pins array, so components appear in the file's order.
    final Set<Component> components = new LinkedHashSet<>();
    final List<SwiftPackage> swiftPackages = result.swiftResolvedPackages.swiftPackages;
    if (swiftPackages != null && !swiftPackages.isEmpty()) {
      for (SwiftPackage swiftPackage : swiftPackages) {
        if (isValidPackage(swiftPackage) && isNotSensitiveContent(swiftPackage)) {
          final Component component = createBasicComponent(swiftPackage);
          components.add(component);
        }
      }
    }
    return components;
  }

  private Component createBasicComponent(final SwiftPackage swiftPackage) {
    final Component component = SbomUtils.createLibraryComponent(
        swiftPackage.repositoryURL.replaceAll("^(.+?)://|(\\.git)|(.+?(?=@))|@", ""), swiftPackage.state.version);
    component.setPurl(String.format("pkg:%s/%s@%s", ItemContentType.SWIFT_PACKAGE_FILE.format, component.getName(), component.getVersion()));
    return component;
  }

  private boolean isValidPackage(final SwiftPackage swiftPackage) {
    if (swiftPackage == null || swiftPackage.state == null) {
      return false;
    }
    // Blank means null, empty or whitespace only, for either the version or the URL.
    return !StringUtils.isAnyBlank(swiftPackage.state.version, swiftPackage.repositoryURL);
  }

  private boolean isNotSensitiveContent(SwiftPackage swiftPackage) {
    return fileVisitor.includeResourceName(swiftPackage.repositoryURL);
  }

  public static final class SwiftPackagesObject {
    @SerializedName("object")
    public SwiftResolvedPackages swiftResolvedPackages;
  }

  public static final class SwiftResolvedPackages {
    @SerializedName("pins")
    public List<SwiftPackage> swiftPackages;
  }

  public static final class SwiftPackage {
    @SerializedName("repositoryURL")
    public String repositoryURL;

    @SerializedName("state")
    public SwiftPackageState state;
  }

  public static final class SwiftPackageState {
    @SerializedName("version")
    public String version;
  }
}
