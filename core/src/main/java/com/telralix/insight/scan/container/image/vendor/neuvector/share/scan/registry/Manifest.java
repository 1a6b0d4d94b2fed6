/*
 * Pulls an image's config blob from a registry by digest, parses it as JSON and condenses it into
 * a ManifestInfo holding creation time, environment variables, labels, author, build commands and
 * empty-layer flags. The whole blob is buffered in memory before parsing, and the history entries
 * are walked in reversed order.
 */
package com.telralix.insight.scan.container.image.vendor.neuvector.share.scan.registry;

import com.google.cloud.tools.jib.api.DescriptorDigest;
import com.google.cloud.tools.jib.registry.RegistryClient;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.LayerDownloadMetrics;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry.ManifestInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Manifest {


    public static ManifestInfo imageConfigSpecV1(final RegistryClient registryClient, final DescriptorDigest configDigest) throws IOException {
        byte[] imageConfigSpecBytes = null;

        try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // Tracks the expected blob size and the bytes written while the blob streams into the
            // buffer.
            final LayerDownloadMetrics manifestDownloadMetrics = new LayerDownloadMetrics(LayerDownloadMetrics.LoggingProps.MANIFEST);
            registryClient.pullBlob(configDigest,
                                    manifestDownloadMetrics.blobSizeListener(),
                                    manifestDownloadMetrics.writtenByteCountListener()).writeTo(outputStream);
            imageConfigSpecBytes = outputStream.toByteArray();
        }

        ManifestInfo.ImageConfigSpec imageConfigSpec = null;
        // Parsing reads from the finished byte array, so a download failure throws before any JSON
        // is read.
        try (final ByteArrayInputStream inputStream = new ByteArrayInputStream(imageConfigSpecBytes)) {
            imageConfigSpec = CustomUtils.readJsonValue(inputStream, ManifestInfo.ImageConfigSpec.class);
        }

        final ManifestInfo info = new ManifestInfo();
        info.setCreated(imageConfigSpec.getCreated());
        // The container config takes precedence: if it has a non-null env list, even an empty one,
        // the config's env is ignored. Labels follow the same rule below.
        if (imageConfigSpec.getContainerConfig() != null && imageConfigSpec.getContainerConfig().getEnv() != null) {
            info.getEnvs().addAll(imageConfigSpec.getContainerConfig().getEnv());
        } else if (imageConfigSpec.getConfig() != null && imageConfigSpec.getConfig().getEnv() != null) {
            info.getEnvs().addAll(imageConfigSpec.getConfig().getEnv());
        }
        if (imageConfigSpec.getContainerConfig() != null && imageConfigSpec.getContainerConfig().getLabels() != null) {
            info.getLabels().putAll(imageConfigSpec.getContainerConfig().getLabels());
        } else if (imageConfigSpec.getConfig() != null && imageConfigSpec.getConfig().getLabels() != null) {
            info.getLabels().putAll(imageConfigSpec.getConfig().getLabels());
        }
        final List<ManifestInfo.ImageConfigSpec.ImageHistory> history = imageConfigSpec.getHistory();
        // This reverses the list returned by the spec in place rather than a copy.
        Collections.reverse(history);
        for (final ManifestInfo.ImageConfigSpec.ImageHistory historyItem : history) {
            // The author stays unset until an entry has a non-blank one, so the result is the
            // first non-blank author in reversed order.
            if (StringUtils.isBlank(info.getAuthor())) {
                info.setAuthor(historyItem.getAuthor());
            }
            info.getCmds().add(historyItem.getCreatedBy());
            // Commands and empty-layer flags are appended together, so equal indexes describe the
            // same history entry.
            info.getEmptyLayers().add(historyItem.isEmptyLayer());
        }

        return info;
    }
}
