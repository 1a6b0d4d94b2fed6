/*
 * Reads a .csproj project file and returns its library references as an SBOM XML string. The
 * file's lines are joined and unmarshalled with the XStream instance from NugetFactory. For each
 * item group, package references, assembly references and COM references are checked in that order
 * and turned into components, which SbomUtils writes out. Each reference must pass its own
 * validity check and then the FileVisitor's name filter to be included.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.file.nuget.model.COMReference;
import com.telralix.insight.scan.file.nuget.model.ItemGroup;
import com.telralix.insight.scan.file.nuget.model.NugetFactory;
import com.telralix.insight.scan.file.nuget.model.PackageReference;
import com.telralix.insight.scan.file.nuget.model.Project;
import com.telralix.insight.scan.file.nuget.model.Reference;
import com.telralix.insight.scan.model.ItemContentType;

import de.schlichtherle.truezip.file.TFile;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.cyclonedx.model.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NugetCsProjFileProcessor
{
  private final Logger log = LoggerFactory.getLogger(NugetCsProjFileProcessor.class);

  private final FileVisitor fileVisitor;

  public NugetCsProjFileProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
  }

  public String process(final TFile csProjFile) {
    log.debug("Processing .csproj file: {}", csProjFile.getAbsolutePath());
    // The lines are joined with no separator, so line breaks are gone before the XML is parsed.
    List<String> fileContents = FileUtils.readLines(csProjFile);

    // An empty file yields null, as does any root that does not unmarshal to a Project.
    if (fileContents.isEmpty()) {
      return null;
    }

    XStream xStream = NugetFactory.newCsProjInstance();
    Object unmarshalled = xStream.fromXML(String.join("", fileContents));

    if (unmarshalled instanceof Project) {
      Project project = (Project) unmarshalled;
      List<Component> components = new ArrayList<>();

      List<ItemGroup> itemGroups = project.getItemGroups();

      if (itemGroups != null) {
        // Component order follows item-group order, and within each group package references come
        // before plain and COM references.
        for (ItemGroup itemGroup : itemGroups) {
          processPackageReferences(components, itemGroup);
          processReferences(components, itemGroup);
          processComReferences(components, itemGroup);
        }
      }
      try {
        return SbomUtils.createSbomXmlString(components);
      }
      catch (final ParserConfigurationException | TransformerException e) {
        throw new RuntimeException(e);
      }

    }
    else {
      return null;
    }
  }

  private void processReferences(final List<Component> components, final ItemGroup itemGroup) {
    List<Reference> references = itemGroup.getReferences();
    if (references != null) {
      for (Reference ref : references) {
        String name = ref.getName();
        String version = ref.getVersion();

        addComponentsIfValid(components, name, version, isValidReference(name, version));
      }
    }
  }

  private void processComReferences(final List<Component> components, final ItemGroup itemGroup) {
    List<COMReference> comReferences = itemGroup.getComReferences();
    if (comReferences != null) {
      for (COMReference ref : comReferences) {
        String include = ref.getInclude();
        String version = ref.getVersion();

        addComponentsIfValid(components, include, version, isValidReference(include, version));
      }
    }
  }

  private void processPackageReferences(final List<Component> components, final ItemGroup itemGroup) {
    List<PackageReference> packageReferences = itemGroup.getPackageReferences();
    if (packageReferences != null) {
      for (PackageReference ref : packageReferences) {
        String include = ref.getInclude();
        String version = ref.getVersion();

        addComponentsIfValid(components, include, version, isValidPackageReference(ref));
      }
    }
  }

  /**
   * The validity check runs first, and through short-circuit evaluation the visitor's name filter
   * is consulted only for references that pass it. Rejected or filtered references are only logged
   * at debug level.
   */
  private void addComponentsIfValid(
      final List<Component> components,
      final String include,
      final String version,
      final Supplier<Boolean> checkValidReference)
  {
    if (checkValidReference.get() && isNotSensitiveContent(include)) {
      components.add(getComponent(include, version));
    }
    else {
      log.debug("Excluding nuget dependency {}:{}", include, version);
    }
  }

  /**
   * Validates Reference has non-null and non-empty name and version
   *
   * @param name
   * @param version
   * @return boolean
   */
  private Supplier<Boolean> isValidReference(final String name, final String version) {
    // isNoneBlank is false if either value is null, empty or whitespace only.
    return () -> StringUtils.isNoneBlank(name, version);
  }

  /**
   * Validates PackageReference has other than ('None' for IncludeAssets or 'All' for ExcludeAssets) and non-empty Include
   * and Version, as well excluding floating versions.
   *
   * @param packageReference
   * @return boolean
   */
  private Supplier<Boolean> isValidPackageReference(PackageReference packageReference) {
    // Rules run in order, and the first failing one rejects the reference; for example, Include
    // "Foo.Bar" with Version "1.*" passes the blank check but fails the floating check.
    return () -> {
      // Remove any Package references with missing Include or Version
      if (StringUtils.isAnyBlank(packageReference.getInclude(), packageReference.getVersion())) {
        return false;
      }

      // Remove any Floating Version package references
      if (isFloatingVersion(packageReference.getVersion())) {
        return false;
      }

      // Remove any Package references with IncludeAssets set to 'None' or ExcludeAssets set to 'All'
      if ("none".equals(packageReference.getIncludeAssets()) || "all".equals(packageReference.getExcludeAssets())) {
        return false;
      }

      // Allow any that passed the checks above
      return true;
    };
  }

  private boolean isNotSensitiveContent(final String componentName) {
    return fileVisitor.includeResourceName(componentName);
  }

  private boolean isFloatingVersion(final String version) {
    // Any asterisk anywhere counts as floating, e.g. "1.*" or "*". The blank check runs first, so
    // version is never null here.
    return version.contains("*");
  }

  private Component getComponent(final String name, final String version) {
    Component component = SbomUtils.createLibraryComponent(name, version);
    component.setPurl(String.format("pkg:%s/%s@%s", ItemContentType.NUGET_CSPROJ_FILE.format, component.getName(), component.getVersion()));
    return component;
  }
}
