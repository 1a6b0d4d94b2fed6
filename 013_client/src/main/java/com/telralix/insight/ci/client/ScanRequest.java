/*
 * Builds a serializable description of a scan: the evaluation instance id, the build id and a
 * Properties set of scanner settings. The first constructor fetches proprietary package and regex
 * settings, then builds the properties. Each path config's properties text is loaded, and its own
 * targets and excludes are laid over it. All path configs are then merged, with values for the
 * same key joined by commas. Proprietary and anonymize entries are added last. The second
 * constructor takes ready-made properties and reads scanTargets and moduleExcludes straight out of
 * them.
 */
package com.telralix.insight.ci.client;

import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.insight.brain.client.ConfigurationClient;
import com.telralix.insight.ci.config.MaskConfig;
import com.telralix.insight.ci.config.PathConfig;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Properties;

import org.apache.http.client.HttpResponseException;
import org.codehaus.plexus.util.StringUtils;
import org.slf4j.Logger;

public final class ScanRequest
    implements Serializable
{
  private static final long serialVersionUID = -708787523931606628L;

  /** Policy evaluation-level scope information */
  private final String instanceId;
  private final String buildId;

  /** Scanner-level information */
  private final Properties scanProperties;
  private final String scanTargets;
  private final String moduleExcludes;

  public ScanRequest(final Logger log,
                     final ConfigurationClient configurationClient,
                     final String iid,
                     final String bid,
                     final MaskConfig maskConfig,
                     final PathConfig... pathConfigs) {
    // The proprietary config is fetched before the properties are built. A failed fetch yields an
    // empty config, not an exception, so construction still goes ahead.
    this(buildScanProperties(log, loadProprietaryConfig(log, configurationClient), maskConfig, pathConfigs), iid, bid);
  }

  public ScanRequest(final Properties scanProperties, final String iid, final String bid) {
    this.scanProperties = scanProperties;
    this.instanceId = iid;
    this.buildId = bid;
    this.scanTargets = scanProperties.getProperty("scanTargets");
    this.moduleExcludes = scanProperties.getProperty("moduleExcludes");
  }

  private static ProprietaryConfig loadProprietaryConfig(final Logger log,
                                                         final ConfigurationClient configurationClient) {
    ProprietaryConfig proprietaryConfig = null;

    try {
      proprietaryConfig = configurationClient.getProprietaryConfiguration();
    }
    catch (Exception e) {
      String errString = "Could not retrieve configuration for proprietary components " +
          "from IQ Server, policy evaluation might be inaccurate";

      // A 404 response is logged without the stack trace; every other failure logs the exception
      // too.
      if (e instanceof HttpResponseException && ((HttpResponseException)e).getStatusCode() == 404) {
        log.warn(errString);
      }
      else {
        log.warn(errString, e);
      }
    }

    // This covers both a failed call and a call that returned null, so buildScanProperties always
    // gets an object to read.
    if (proprietaryConfig == null) {
      proprietaryConfig = new ProprietaryConfig();
    }

    return proprietaryConfig;
  }

  public String getInstanceId() {
    return instanceId;
  }

  public String getBuildId() {
    return buildId;
  }

  public String getScanTargets() {
    return scanTargets;
  }

  public String getModuleExcludes() {
    return moduleExcludes;
  }

  public Properties getScanProperties() {
    // This returns a copy, so changes a caller makes do not reach the properties this request
    // holds.
    return (Properties) scanProperties.clone();
  }

  private static Properties buildScanProperties(final Logger log,
                                                final ProprietaryConfig proprietaryConfig,
                                                final MaskConfig maskConfig,
                                                final PathConfig... pathConfigs) {
    final Properties[] datas = new Properties[pathConfigs.length];

    for (int i = 0; i < pathConfigs.length; i++) {
      Properties data = new Properties();


      final String propertiesFileData = pathConfigs[i].scanProperties;
      if (StringUtils.isNotBlank(propertiesFileData)) {
        try {
          data.load(new StringReader(propertiesFileData));
        }
        catch (Exception e) {
          // The error is only logged, and the explicit targets and excludes below are still
          // applied to this config.
          log.warn("Malformed scan properties: {}", e);
        }
      }

      // For the same key, an explicit path-config field replaces whatever the properties text set.
      setIfNotBlank(data, "scanTargets", pathConfigs[i].scanTargets);
      setIfNotBlank(data, "moduleExcludes", pathConfigs[i].moduleExcludes);

      datas[i] = data;
    }

    // Put some project/user-agnostic properties in directly
    Properties data = new Properties();

    // An empty list joins to a blank string, so no key is added. Regexes are separated by ":::",
    // not by commas.
    setIfNotBlank(data, "proprietaryPackages", StringUtils.join(proprietaryConfig.getPackages().iterator(), ","));
    setIfNotBlank(data, "proprietaryRegexes", StringUtils.join(proprietaryConfig.getRegexes().iterator(), ":::"));

    // If a path config defines proprietaryPackages or proprietaryRegexes, its merged value
    // replaces the one set above.
    data.putAll(mergeProperties(datas));

    if (maskConfig.anonymizePaths) {
      data.setProperty("anonymize", "true");
    }

    return data;
  }

  private static Properties mergeProperties(final Properties... datas) {
    Properties mergedData = new Properties();

    for (Properties data : datas) {
      for (String propName : data.stringPropertyNames()) {
        // For example, configs with scanTargets "a" and "b" merge to "a,b"; a blank value leaves
        // the existing one unchanged.
        final String value = joinValues(mergedData.getProperty(propName), data.getProperty(propName));
        setIfNotBlank(mergedData, propName, value);
      }
    }

    return mergedData;
  }

  private static String joinValues(final String first, final String second) {
    if (StringUtils.isBlank(first)) {
      return second;
    }
    if (StringUtils.isBlank(second)) {
      return first;
    }
    // For example, "x" and "y" give "x,y"; if either is blank, the other is returned as it stands.
    return first + ',' + second;
  }

  private static void setIfNotBlank(final Properties properties, final String propName, final String propValue) {
    if (StringUtils.isNotBlank(propValue)) {
      properties.setProperty(propName, propValue);
    }
  }
}
