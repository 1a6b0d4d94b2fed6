package com.telralix.insight.scan.file;

import com.telralix.data.commons.ai.utils.AiModelUtils;
import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.model.ItemContentType;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.SupportedManifest;

import de.schlichtherle.truezip.file.TFile;

import java.util.Locale;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;

public class ManifestContentProcessor {
  /**
   * Directory names that exclude npm, pnpm and yarn lock files found anywhere beneath them; see
   * notInModulesDir.
   */
  private static final String NODE_MODULES_FILENAME = "node_modules";
  private static final String BOWER_COMPONENTS_FILENAME = "bower_components";
  private final Logger log;
  private final Config config;
  /**
   * Handed to every FileScanner created in scanModules, so module scans use the same anonymizer
   * and digester as this processor.
   */
  public final Anonymizer anonymizer;
  public final Digester digester;

  public ManifestContentProcessor(Config config, Anonymizer anonymizer, Digester digester, Logger log) {
    this.config = config;
    this.anonymizer = anonymizer;
    this.digester = digester;
    this.log = log;
  }

  /**
   * Sets contentType and content field of provided scanItem.
   */
  protected void setScanItemContent(ScanItem item, TFile file, FileVisitor fileVisitor) {
    // Null when the name matches no known manifest; such files take the early-return branch below
    // and never reach module scanning.
    SupportedManifest supportedManifest = SupportedManifest.fromFilename(file.getName());

    if (null == supportedManifest) {
      if (SupportedManifest.isSbomFile(file.getName()) && ThirdPartyUtils.isSbomContent(file)) {
        parseAndValidateCycloneDx(item, file, fileVisitor);
      } else if (SupportedManifest.isSpdxFile(file.getName())) {
        parseAndValidateSpdx(item, file, fileVisitor);
      } else if (isTerraformPlanFile(file)) {
        // A null feature set counts as unlicensed; without the feature the item is left untouched
        // and the scan is not flagged.
        Set<String> licensedFeatures = fileVisitor.getScanSession().getLicensedFeatures();
        if (licensedFeatures != null && licensedFeatures.contains("infrastructure-as-code-pack")) {
          String content = new FileScannerResultProcessor(fileVisitor.log).process(file);
          setItemContent(item, content, ItemContentType.TERRAFORM_PLAN_JSON);
          // The SHA-1 is taken over the processed content string, not the raw file bytes.
          item.setSha1(DigestUtils.sha1Hex(content));
          fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
        }
      } else if (AbstractContainerFileProcessor.isContainerFile(file)) {
        log.debug("Container file {} is being processed.", file.getPath());
        String content;
        ItemContentType itemContentType;
        // Paths starting with "container:" follow the configured mode, where SONATYPE picks the
        // Sonatype scanner and any other mode picks NeuVector; every other container file always
        // uses Sonatype.
        if (isNeuVectorContainerFile(file)) {
          switch (config.containerScannerMode) {
            case SONATYPE:
              content = fileVisitor.processContainerWithSonatypeScannerFile(file);
              itemContentType = ItemContentType.CONTAINER_URI_SONATYPE;
              break;
            default:
              content = fileVisitor.processContainerWithNeuVectorScannerFile(file);
              itemContentType = ItemContentType.CONTAINER_URI;
              break;
          }
        } else {
          content = fileVisitor.processContainerWithSonatypeScannerFile(file);
          itemContentType = ItemContentType.CONTAINER_URI_SONATYPE;
        }
        // Null content leaves the item and scan flag unchanged. Blank but non-null content is
        // still hashed and flags the scan, although setItemContent will not store it.
        if (content != null) {
          log.debug("Content received for processed container file: {}.", file.getPath());
          setItemContent(item, content, itemContentType);
          String sha1 = DigestUtils.sha1Hex(content);
          item.setSha1(sha1);
          fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
        } else {
          log.debug("Container file processing returned no content.");
        }
      } else if (isAiIndexFileWithContent(file)) {
        parseAndValidateAiIndexFile(item, file, fileVisitor);
      }

      // Runs after the else-if chain, not as part of it, so for a file an earlier branch also
      // matched, non-blank content from here replaces the earlier content type and content.
      if (isCsProjFile(file)) {
        String content = new NugetCsProjFileProcessor(fileVisitor).process(file);
        setItemContent(item, content, ItemContentType.NUGET_CSPROJ_FILE);
      }

      // Unmatched files never produce a ModuleScanRequest, so returning here skips scanModules.
      return;
    }

    // The empty default covers cases that produce nothing, such as bower with scanning disabled or
    // a skipped lock file; setItemContent then leaves the item unset.
    String content = "";
    ItemContentType itemContentType = supportedManifest.getItemContentType();

    // Set only by the cargo, npm/shrinkwrap, pnpm and yarn cases; it stays null for all other
    // manifests.
    ModuleScanRequest moduleScanRequest = null;

    switch (supportedManifest) {
      case ALPINE_MANIFEST:
        content = new AlpineProcessor(fileVisitor).process(file);
        break;
      case BOM_XML_MANIFEST:
        content = new FileScannerResultProcessor(fileVisitor.log).process(file);
        fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
        break;
      case BOWER_MANIFEST:
        if (config.bowerScanningEnabled) {
          content = new BowerProcessor(fileVisitor).process(file);
        }
        break;
      case CARGO_MANIFEST:
        ManifestProcessResult manifestResultCargo = new CargoProcessor(fileVisitor).process(file);
        content = manifestResultCargo.content;
        moduleScanRequest = manifestResultCargo.moduleScanRequest;
        break;
      case CLAIRE_SCANNER_OUTPUT_MANIFEST:
        content = new ClairScannerResultProcessor(fileVisitor).process(file);
        fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
        break;
      case COCOA_PODS_MANIFEST:
        content = new CocoaPodsProcessor(fileVisitor).process(file);
        break;
      case CONAN_FILE_TXT_MANIFEST:
      case CONAN_INFO_TXT_MANIFEST:
        content = new ConanFileProcessor(fileVisitor, new ConanFileTxtReader()).process(file);
        break;
      case CONAN_PY_MANIFEST:
        content = new ConanFileProcessor(fileVisitor, new ConanFilePyReader()).process(file);
        break;
      case CONDA_MANIFEST:
        Pair<Boolean, String> condaResult = new CondaProcessor(fileVisitor).process(file);
        // A true left value switches the type to CONDA_EXPLICIT_FILE; otherwise the manifest's own
        // type is kept.
        itemContentType = condaResult.getLeft() ? ItemContentType.CONDA_EXPLICIT_FILE : SupportedManifest.CONDA_MANIFEST.getItemContentType();
        content = condaResult.getRight();
        break;
      case CRAN_PACKAGES_MANIFEST:
        content = new CranPackageProcessor(fileVisitor).process(file);
        break;
      case DEBIAN_MANIFEST:
        content = new DebianProcessor(fileVisitor).process(file);
        break;
      case DRUPAL_MANIFEST:
        content = new DrupalProcessor(fileVisitor).process(file);
        break;
      case GO_LIST_MANIFEST:
      case GO_MODULE_MANIFEST:
        content = new GoModuleProcessor(fileVisitor, new GoModuleFileReader()).process(file);
        break;
      case GO_LOCK_MANIFEST:
        content = new GoModuleProcessor(fileVisitor, new GoLockFileReader()).process(file);
        break;
      case JAVASCRIPT_PACKAGE_JSON_MANIFEST:
        content = new JavascriptPackageJsonProcessor().process(file);
        break;
      case NPM_PACKAGE_LOCK_MANIFEST:
      case NPM_SHRINKWRAP_MANIFEST:
        // Skipped when the file lies under node_modules or bower_components at any depth, or is a
        // package-lock.json with a sibling shrinkwrap file. In those cases content stays empty and
        // no module graph is built.
        if (notADuplicateManifest(file) && notInModulesDir(NODE_MODULES_FILENAME, file)
          && notInModulesDir(BOWER_COMPONENTS_FILENAME, file)) {
          ManifestProcessResult manifestResult = new NpmPackageLockProcessor(fileVisitor,
            new NpmManifestFileReader() {
            }).process(file);
          content = manifestResult.content;
          moduleScanRequest = manifestResult.moduleScanRequest;
        }
        break;
      case PHP_COMPOSER_MANIFEST:
        content = new PhpComposerProcessor(fileVisitor).process(file);
        break;
      case PNPM_LOCK_MANIFEST:
        if (notInModulesDir(NODE_MODULES_FILENAME, file) && notInModulesDir(BOWER_COMPONENTS_FILENAME, file)) {
          ManifestProcessResult manifestResult = new NpmPackageLockProcessor(fileVisitor, new PnpmLockFileReader()).process(file);
          content = manifestResult.content;
          moduleScanRequest = manifestResult.moduleScanRequest;
        }
        break;
      case MAVEN_POM_MANIFEST:
        content = new MavenPomProcessor(fileVisitor).process(file);
        break;
      case GRADLE_BUILD_MANIFEST:
        content = new GradleBuildProcessor(fileVisitor).process(file);
        break;
      case PYTHON_REQUIREMENTS_MANIFEST:
        content = new PythonRequirementsProcessor(fileVisitor).process(file);
        break;
      case RUBY_GEMS_MANIFEST:
        content = new RubyGemsProcessor(fileVisitor).process(file);
        break;
      case YARN_LOCK_MANIFEST:
        if (notInModulesDir(NODE_MODULES_FILENAME, file) && notInModulesDir(BOWER_COMPONENTS_FILENAME, file)) {
          // The factory inspects the file to choose the yarn reader, and the shared npm processor
          // does the rest.
          ManifestProcessResult manifestResult = new NpmPackageLockProcessor(fileVisitor, YarnReaderFactory.getInstance(file)).process(file);
          content = manifestResult.content;
          moduleScanRequest = manifestResult.moduleScanRequest;
        }
        break;
      case YUM_PACKAGES_MANIFEST:
        content = new YumPackageProcessor(fileVisitor).process(file);
        break;
      case NUGET_PACKAGES_CONFIG_MANIFEST:
        content = new NugetPackagesConfigProcessor(fileVisitor).process(file);
        break;
      case SWIFT_PACKAGE_MANIFEST:
        content = new SwiftPackageResolvedProcessor(fileVisitor).process(file);
        break;
      case POETRY_LOCK_MANIFEST:
        content = new PoetryLockProcessor(fileVisitor).process(file);
        break;
      case PYTHON_PIPFILE_LOCK_MANIFEST:
        content = new PipfileLockProcessor(fileVisitor).process(file);
        break;
      case PUB_MANIFEST:
        content = new PubSpecProcessor(fileVisitor).process(file);
        break;
      case PUB_LOCK_MANIFEST:
        content = new PubSpecLockProcessor(fileVisitor).process(file);
        break;
    }

    // Content is stored before the module scan, and scanModules does nothing when no request was
    // produced.
    setItemContent(item, content, itemContentType);
    scanModules(moduleScanRequest);
  }

  private void parseAndValidateSpdx(ScanItem item, TFile file, FileVisitor fileVisitor) {
    String content = new FileScannerResultProcessor(fileVisitor.log).process(file);
    String extension = FilenameUtils.getExtension(file.getPath());
    // The upper-cased extension must name an SbomFormat constant; for example, an extension of
    // json is looked up as JSON. valueOf throws IllegalArgumentException otherwise, and the catch
    // clauses below do not handle it.
    SbomFormat sbomFormat = SbomFormat.valueOf(extension.toUpperCase(Locale.ROOT));
    ScanSession scanSession = fileVisitor.getScanSession();
    try {
      // Parsing still runs when validation is skipped, so unparseable content can still fail.
      if (scanSessionIncludesSkipSbomImportValidationFeature(scanSession)) {
        ThirdPartyUtils.parseSpdxWithNoValidation(content, sbomFormat);
      } else {
        ThirdPartyUtils.parseAndValidateSpdx(content, sbomFormat);
      }
      setItemContent(item, content, ItemContentType.SPDX);
      scanSession.getScan().setHasThirdPartyScanContent(true);
    } catch (SbomProcessingException e) {
      throw new RuntimeException(e);
    } catch (UnsupportedSbomException e) {
      log.warn("{}; file ignored for evaluation", e.getMessage());
    }
  }

  private boolean scanSessionIncludesSkipSbomImportValidationFeature(ScanSession scanSession) {
    Set<String> licensedFeatures = scanSession.getLicensedFeatures();
    // Logs at info on every call, so once per SBOM file processed while the feature is licensed.
    if (licensedFeatures != null && licensedFeatures.contains("skip-sbom-import-validation")) {
      log.info("SBOM validation was skipped due to system property skipSbomImportValidation being enabled.");
      return true;
    }
    return false;
  }

  private void parseAndValidateAiIndexFile(ScanItem item, TFile file, FileVisitor fileVisitor) {
    // The content is stored as read, with a SHA-1 of the processed string. Unlike the SBOM paths,
    // the scan is not flagged as third-party.
    String content = new FileScannerResultProcessor(fileVisitor.log).process(file);
    setItemContent(item, content, ItemContentType.AI_INDEX_FILE);
    item.setSha1(DigestUtils.sha1Hex(content));
  }

  private void parseAndValidateCycloneDx(ScanItem item, TFile file, FileVisitor fileVisitor) {
    String content = new FileScannerResultProcessor(fileVisitor.log).process(file);
    String extension = FilenameUtils.getExtension(file.getPath());
    SbomFormat sbomFormat = SbomFormat.valueOf(extension.toUpperCase(Locale.ROOT));
    ScanSession scanSession = fileVisitor.getScanSession();
    try {
      if (scanSessionIncludesSkipSbomImportValidationFeature(scanSession)) {
        ThirdPartyUtils.parseCycloneDxWithNoValidation(content, sbomFormat);
      } else {
        ThirdPartyUtils.parseAndValidateCycloneDx(content, sbomFormat);
      }
      setItemContent(item, content, ItemContentType.SBOM);
      scanSession.getScan().setHasThirdPartyScanContent(true);
    } catch (SbomProcessingException e) {
      throw new RuntimeException(e);
    } catch (UnsupportedSbomException e) {
      log.warn("{}; file ignored for evaluation", e.getMessage());
    }
  }

  /**
   * Walks from the file itself up through every parent. For a/node_modules/x/package-lock.json it
   * checks package-lock.json, then x, then node_modules, and returns false there.
   */
  private boolean notInModulesDir(String modulesDir, TFile file) {
    while (file != null) {
      if (modulesDir.equals(file.getName())) {
        return false;
      }
      file = file.getParentFile();
    }
    return true;
  }

  /**
   * This is false only for a package-lock.json with a shrinkwrap file beside it; a shrinkwrap file
   * always passes. The sibling is looked up through TFile, so archive entries are found too.
   */
  private boolean notADuplicateManifest(TFile file) {
    boolean isPackageLock = SupportedManifest.NPM_PACKAGE_LOCK_MANIFEST.getFilename().equals(file.getName());
    // A file with no parent has no sibling to check, so it is never treated as a duplicate.
    boolean npmShrinkwrapExists = file.getParentFile() != null
      && new TFile(file.getParentFile(), SupportedManifest.NPM_SHRINKWRAP_MANIFEST.getFilename()).exists();
    // package-lock.json is skipped when an npm-shrinkwrap.json sits next to it
    return !npmShrinkwrapExists || !isPackageLock;
  }

  private void scanModules(ModuleScanRequest moduleScanRequest) {
    // Each non-null request gets its own FileScanner instance.
    if (moduleScanRequest != null) {
      FileScanner fileScanner = new FileScanner(digester, anonymizer);
      fileScanner.scan(moduleScanRequest);
    }
  }

  private void setItemContent(ScanItem item, String content, ItemContentType itemContentType) {
    // Trimming makes whitespace-only text count as empty, and the item keeps whatever content type
    // and content it already had.
    if (content == null || content.trim().isEmpty()) {
      // null or empty content, do not send
      log.debug("No content for {} file.", itemContentType.name());
      return;
    }

    item.setContentType(itemContentType);
    item.setContent(content);
  }

  private boolean isCsProjFile(TFile file) {
    return file.getName().endsWith(".csproj");
  }

  private boolean isTerraformPlanFile(TFile file) {
    return file.getName().endsWith(".tfplan");
  }

  private boolean isNeuVectorContainerFile(TFile file) {
    // Tests the full path prefix, not the file name, because the marker is a scheme-like prefix on
    // the path.
    return file.getPath().startsWith("container:");
  }

  private boolean isAiIndexFileWithContent(TFile file) {
    // The decision of which file names need their contents read is left entirely to AiModelUtils.
    return AiModelUtils.requiresFileContents(file.getName());
  }
}
