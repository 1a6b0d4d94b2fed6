/*
 * Lists the kinds of content a scan item can carry, each with a lowercase format key; keys repeat,
 * e.g. "pypi" for three constants and "maven" for both MAVEN_POM_FILE and GRADLE_BUILD_FILE.
 */
package com.telralix.insight.scan.model;

public enum ItemContentType {
  PYTHON_REQUIREMENTS("pypi"),
  POETRY_LOCK("pypi"),
  PYTHON_PIPFILE_LOCK("pypi"),
  GO_MODULE("golang"),
  CLAIR_SCANNER("clair"),
  JAVASCRIPT_PACKAGE_JSON("npm"),
  SBOM("sbom"),
  SPDX("spdx"),
  CONAN_FILE("conan"),
  PHP_COMPOSER("composer"),
  RUBY_GEMS("gem"),
  COCOA_PODS("cocoapods"),
  CONDA_FILE("conda"),
  CONDA_EXPLICIT_FILE("conda"),
  CRAN_PACKAGES_FILE("cran"),
  CARGO("cargo"),
  BOWER_FILE("bower"),
  ALPINE_FILE("alpine"),
  DEBIAN_FILE("deb"),
  DRUPAL_FILE("drupal"),
  YUM_PACKAGE_FILE("rpm"),
  NPM_FILE("npm"),
  NPM_FILE_SBOM("npm_sbom"),
  NUGET_CSPROJ_FILE("nuget"),
  NUGET_PACKAGES_CONFIG_FILE("nuget"),
  MAVEN_POM_FILE("maven"),
  GRADLE_BUILD_FILE("maven"),
  TERRAFORM_PLAN_JSON("terraform"),
  SWIFT_PACKAGE_FILE("swift"),
  IAC_FILE("iac"),
  CONTAINER_URI("container"),
  AI_INDEX_FILE("ai_index"),
  PUB_FILE("pub"),
  PUB_LOCK_FILE("pub_lock"),
  CONTAINER_URI_SONATYPE("container_sonatype");

  /**
   * Read directly as a public final field; a lookup by this value can match several constants, so
   * it cannot stand in for the constant itself.
   */
  public final String format;

  private ItemContentType(String format) {
    this.format = format;
  }
}
