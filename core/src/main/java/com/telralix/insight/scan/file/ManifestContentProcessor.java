/*
 * Chooses how a scanned file's content is extracted, based on its file name. SupportedManifest
 * maps exact file names to an ItemContentType. setScanItemContent either dispatches a recognised
 * name to its format-specific processor, or, for other names, tries the SBOM, Terraform plan and
 * .csproj name patterns. Each path stores the produced string on the ScanItem through
 * setItemContent, which ignores blank output. Bower and Swift parsing are gated by Config flags,
 * Terraform plans by a licensed feature, and the SBOM-like paths mark the scan as having
 * third-party content.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.ItemContentType;
import com.telralix.insight.scan.model.ScanItem;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManifestContentProcessor {
  private final Config config;

  /**
   * The list of supported manifest/lock files.
   */
  public enum SupportedManifest {
    /**
     * Several names share a content type: the three Conan files map to CONAN_FILE, the three Go
     * files to GO_MODULE, and package-lock.json, npm-shrinkwrap.json, pnpm-lock.yaml and yarn.lock
     * all map to NPM_FILE.
     */
    ALPINE_MANIFEST("alpine.txt", ItemContentType.ALPINE_FILE),
    BOM_XML_MANIFEST("bom.xml", ItemContentType.SBOM),
    BOWER_MANIFEST("bower.json", ItemContentType.BOWER_FILE),
    CARGO_MANIFEST("Cargo.lock", ItemContentType.CARGO),
    CLAIRE_SCANNER_OUTPUT_MANIFEST("clair-scanner-output.json", ItemContentType.CLAIR_SCANNER),
    COCOA_PODS_MANIFEST("Podfile.lock", ItemContentType.COCOA_PODS),
    CONAN_FILE_TXT_MANIFEST("conanfile.txt", ItemContentType.CONAN_FILE),
    CONAN_INFO_TXT_MANIFEST("conaninfo.txt", ItemContentType.CONAN_FILE),
    CONAN_PY_MANIFEST("conanfile.py", ItemContentType.CONAN_FILE),
    CONDA_MANIFEST("conda.txt", ItemContentType.CONDA_FILE),
    CRAN_PACKAGES_MANIFEST("cran-installed.packages", ItemContentType.CRAN_PACKAGES_FILE),
    DEBIAN_MANIFEST("debian-packages.txt", ItemContentType.DEBIAN_FILE),
    DRUPAL_MANIFEST("drupal-components.csv", ItemContentType.DRUPAL_FILE),
    GO_LIST_MANIFEST("go.list", ItemContentType.GO_MODULE),
    GO_LOCK_MANIFEST("Gopkg.lock", ItemContentType.GO_MODULE),
    GO_MODULE_MANIFEST("go.sum", ItemContentType.GO_MODULE),
    JAVASCRIPT_PACKAGE_JSON_MANIFEST("package.json", ItemContentType.JAVASCRIPT_PACKAGE_JSON),
    NPM_PACKAGE_LOCK_MANIFEST("package-lock.json", ItemContentType.NPM_FILE),
    NPM_SHRINKWRAP_MANIFEST("npm-shrinkwrap.json", ItemContentType.NPM_FILE),
    MAVEN_POM_MANIFEST("pom.xml", ItemContentType.MAVEN_POM_FILE),
    GRADLE_BUILD_MANIFEST("build.gradle", ItemContentType.GRADLE_BUILD_FILE),
    PHP_COMPOSER_MANIFEST("composer.lock", ItemContentType.PHP_COMPOSER),
    PNPM_LOCK_MANIFEST("pnpm-lock.yaml", ItemContentType.NPM_FILE),
    PYTHON_REQUIREMENTS_MANIFEST("requirements.txt", ItemContentType.PYTHON_REQUIREMENTS),
    RUBY_GEMS_MANIFEST("Gemfile.lock", ItemContentType.RUBY_GEMS),
    YARN_LOCK_MANIFEST("yarn.lock", ItemContentType.NPM_FILE),
    NUGET_PACKAGES_CONFIG_MANIFEST("packages.config", ItemContentType.NUGET_PACKAGES_CONFIG_FILE),
    YUM_PACKAGES_MANIFEST("yum-packages.txt", ItemContentType.YUM_PACKAGE_FILE),
    SWIFT_PACKAGE_MANIFEST("Package.resolved", ItemContentType.SWIFT_PACKAGE_FILE);


    /**
     * Keyed by exact, case-sensitive file name; every filename in the constants is distinct, so no
     * entry overwrites another.
     */
    private static final Map<String, SupportedManifest> FILENAME_MAP = new HashMap<>();
    private static List<String> filenameList;
    private final String filename;
    private final ItemContentType itemContentType;

    // create the enum-to-filename map
    static {
      List<String> tempFilenameList = new ArrayList<>();
      for (SupportedManifest entry : SupportedManifest.values()) {
        FILENAME_MAP.put(entry.filename, entry);
        tempFilenameList.add(entry.filename);
      }
      // The listing keeps declaration order and cannot be modified by callers.
      filenameList = Collections.unmodifiableList(tempFilenameList);
    }

    SupportedManifest(final String filename, final ItemContentType itemContentType) {
      this.filename = filename;
      this.itemContentType = itemContentType;
    }

    /**
     * Returns null for any name not listed exactly, e.g. "Build.gradle" or "build.gradle.kts".
     */
    public static SupportedManifest fromFilename(final String filename) {
      return FILENAME_MAP.get(filename);
    }

    public static List<String> getListing() {
      return filenameList;
    }
  }

  public ManifestContentProcessor(Config config) {
    this.config = config;
  }

  protected void setScanItemContent(final ScanItem item, final TFile file, final FileVisitor fileVisitor) {
    SupportedManifest supportedManifest = SupportedManifest.fromFilename(file.getName());
    // Unrecognised names must return before the switch, since switching on a null enum throws
    // NullPointerException.
    if (null == supportedManifest) {
      // Catches names like "my-app-bom.xml" or "BOM.xml"; plain "bom.xml" is in the map and is
      // handled by the switch instead.
      if (isSbomFile(file)) {
        String content = new FileScannerResultProcessor(fileVisitor.log).process(file);
        setItemContent(item, content, ItemContentType.SBOM);
        // The third-party flag is set even when the processor output is blank and no content is
        // stored.
        fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
      } else if (isTerraformPlanFile(file)) {
        // Infrastructure-as-code content needs its licensed feature; without it the plan is left
        // without content, as in the newer copy of this class.
        Set<String> licensedFeatures = fileVisitor.getScanSession().getLicensedFeatures();
        // The feature set may be null, and a null set is treated the same as a missing feature.
        if (licensedFeatures != null && licensedFeatures.contains("infrastructure-as-code-pack")) {
          String content = new FileScannerResultProcessor(fileVisitor.log).process(file);
          setItemContent(item, content, ItemContentType.TERRAFORM_PLAN_JSON);
          fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
        }
      }

      // Process as NuGet csproj
      if (isCsProjFile(file)) {
        String content = new NugetCsProjFileProcessor(fileVisitor).process(file);
        setItemContent(item, content, ItemContentType.NUGET_CSPROJ_FILE);
      }
      return;
    }

    // process the file since we recognized a known supported manifest
    String content = "";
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
        content = new CargoProcessor(fileVisitor).process(file);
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
        content = new CondaProcessor(fileVisitor).process(file);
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
        // An empty anonymous implementation, so package-lock.json and npm-shrinkwrap.json are read
        // with the interface's default read.
        content = new NpmPackageLockProcessor(fileVisitor, new NpmManifestFileReader() {
        }).process(file);
        break;
      case PHP_COMPOSER_MANIFEST:
        content = new PhpComposerProcessor(fileVisitor).process(file);
        break;
      case PNPM_LOCK_MANIFEST:
        content = new NpmPackageLockProcessor(fileVisitor, new PnpmLockFileReader()).process(file);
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
        content = new NpmPackageLockProcessor(fileVisitor, new YarnLockFileReader()).process(file);
        break;
      case YUM_PACKAGES_MANIFEST:
        content = new YumPackageProcessor(fileVisitor).process(file);
        break;
      case NUGET_PACKAGES_CONFIG_MANIFEST:
        content = new NugetPackagesConfigProcessor(fileVisitor).process(file);
        break;
      case SWIFT_PACKAGE_MANIFEST:
        if (config.swiftManifestScanningEnabled) {
          content = new SwiftPackageResolvedProcessor(fileVisitor).process(file);
        }
        break;
      default:
        break;
    }
    // The content type comes from the enum entry, so for example a yarn.lock is stored as
    // NPM_FILE.
    setItemContent(item, content, supportedManifest.itemContentType);
  }

  private void setItemContent(final ScanItem item, final String content, final ItemContentType itemContentType) {
    // don't add anything if we had no output
    if (null == content || content.trim().isEmpty()) {
      return;
    }

    item.setContentType(itemContentType);
    item.setContent(content);
  }

  private boolean isCsProjFile(final TFile file) {
    return file.getName().endsWith(".csproj");
  }

  private boolean isSbomFile(final TFile file) {
    // The inline (?i) makes the "bom.xml" suffix case-insensitive, while the leading part must
    // start with a letter or digit and end in a hyphen before the suffix.
    return file.getName().matches("(^[a-zA-Z0-9][a-zA-Z0-9_.-]*-(?i)bom.xml(?i)$)|(^(?i)bom.xml(?i)$)");
  }

  private boolean isTerraformPlanFile(final TFile file) {
    return file.getName().endsWith(".tfplan");
  }
}
