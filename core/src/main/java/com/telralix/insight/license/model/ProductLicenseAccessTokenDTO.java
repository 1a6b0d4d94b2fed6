/*
 * Carries one access token in a public field, set through the constructor or directly.
 */
package com.telralix.insight.license.model;

public class ProductLicenseAccessTokenDTO {

  public String accessToken;

  public ProductLicenseAccessTokenDTO() {
  }

  public ProductLicenseAccessTokenDTO(final String accessToken) {
    this.accessToken = accessToken;
  }
}
