/*
 * Holds the scan properties for a workspace scan, together with the instance and build ids. The
 * long constructor assembles the properties from three sources and then delegates to the short
 * one: the application's proprietary configuration fetched through the configuration client, the
 * per-path settings, and the mask flag. The short constructor stores the properties and reads
 * scanTargets and moduleExcludes from them once. Callers only ever receive a copy of the stored
 * properties.
 */
package com.telralix.insight.ci.client;

import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.insight.brain.client.ConfigurationClient;
import com.telralix.insight.ci.config.MaskConfig;
import com.telralix.insight.ci.config.PathConfig;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Properties;

import org.codehaus.plexus.util.StringUtils;
import org.slf4j.Logger;

/**
 * A request to scan a workspace.
 */
public final class ScanRequest
    implements Serializable
{
    private static final long serialVersionUID = -708787523931606628L;

    private final String instanceId;

    private final String buildId;

    private final Properties scanProperties;

    private final String scanTargets;

    private final String moduleExcludes;

    /**
     * configClient is queried while the constructor arguments are being built, so the proprietary
     * configuration for applicationId is fetched before the delegated constructor runs.
     */
    public ScanRequest(final Logger log, final ConfigurationClient configClient, final String instanceId, final String buildId,
                       final String applicationId, final MaskConfig maskConfig, final PathConfig... paths) throws IOException {

        this(getScanProperties(
            log,
            configClient.getProprietaryConfigForApplicationEvaluation(applicationId),
            maskConfig,
            paths),
            instanceId, buildId);
    }

    public ScanRequest(final Properties scanProperties, final String instanceId, final String buildId)
    {
        this.scanProperties = scanProperties;

        this.instanceId = instanceId;

        this.buildId = buildId;

        // scanTargets and moduleExcludes are captured here and never re-read. The Properties
        // object is kept by reference, so later changes to it show up in getScanProperties but not
        // in these two fields.
        this.scanTargets = this.scanProperties.getProperty("scanTargets");

        this.moduleExcludes = this.scanProperties.getProperty("moduleExcludes");
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getBuildId() {
      return buildId;
    }

    public String getScanTargets()
    {
        return scanTargets;
    }

    public String getModuleExcludes()
    {
        return moduleExcludes;
    }

    /**
     * The returned copy may be changed freely; Scanner.getConfiguration resolves aliases and loads
     * defaults into it without touching this request.
     */
    public Properties getScanProperties()
    {
        // clone, to not expose internal directly
        return ((Properties) scanProperties.clone());
    }

    /**
     * Each path's free-form property text is loaded into its own Properties, and that path's
     * non-blank scanTargets and moduleExcludes then override keys of the same name. Proprietary
     * packages and regexes go into a separate global set first, so merged path keys with the same
     * names overwrite them.
     */
    private static Properties getScanProperties(final Logger log, final ProprietaryConfig proprietaryConfig, final MaskConfig maskConfig,
                                                final PathConfig... paths) {
        final Properties[] pathProps = new Properties[paths.length];

        for (int i = 0; i < paths.length; i++) {
            final Properties props = new Properties();
            String text = paths[i].scanProperties;
            if (StringUtils.isNotBlank(text)) {
                try {
                    props.load(new StringReader(text));
                } catch (Exception e) {
                    log.warn("Malformed scan properties: {}", e);
                }
            }

            setProperty(props, "scanTargets", paths[i].scanTargets);
            setProperty(props, "moduleExcludes", paths[i].moduleExcludes);

            pathProps[i] = props;
        }

        final Properties globalProps = new Properties();

        setProperty(globalProps, "proprietaryPackages", StringUtils.join(proprietaryConfig.getPackages().iterator(), ","));
        // Regexes are joined with ":::" instead of ",", a separator that does not collide with
        // commas inside a regex.
        setProperty(globalProps, "proprietaryRegexes", StringUtils.join(proprietaryConfig.getRegexes().iterator(), ":::"));// this is truly nasty, but what can we do ..

        // putAll runs after the proprietary keys are set, so a path property named
        // proprietaryPackages or proprietaryRegexes replaces them.
        globalProps.putAll(merge(pathProps));

        // toggle anonymization
        if (maskConfig.anonymizePaths) {
            // The key is only added when anonymization is on; otherwise it stays absent.
            globalProps.setProperty("anonymize", "true");//TODO booleans
        }

        return globalProps;
    }

    private static Properties merge(final Properties... properties) {
        final Properties merged = new Properties();

        for (final Properties propertiesToMerge : properties) {
            for (final String key : propertiesToMerge.stringPropertyNames()) {
                setProperty(merged, key, merge(merged.getProperty(key), propertiesToMerge.getProperty(key)));
            }
        }

        return merged;
    }

    /**
     * If either side is null or blank, the other is returned unchanged; only two non-blank values
     * are joined with a comma.
     */
    private static String merge(final String lhs, final String rhs) {
        if (StringUtils.isBlank(lhs)) {
            return rhs;
        }
        if (StringUtils.isBlank(rhs)) {
            return lhs;
        }

        return lhs + ',' + rhs;
    }

    /**
     * Null or blank values are dropped, so the key stays absent or keeps its earlier value.
     */
    private static void setProperty(final Properties properties, final String key, final String value) {
        if (StringUtils.isNotBlank(value)) {
            properties.setProperty(key, value);
        }
    }
}
