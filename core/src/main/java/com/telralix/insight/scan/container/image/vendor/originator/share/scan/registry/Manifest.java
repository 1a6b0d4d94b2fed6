/*
 * Turns an image config spec, fetched by its config digest through the downloader, into a
 * ManifestInfo holding the creation time, environment variables, labels, author, build commands
 * and per-step empty-layer flags. Environment variables and labels come from the container config
 * when it has them, and otherwise from the config.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry;

import com.telralix.insight.scan.container.image.downloader.ContainerImageDownloader;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class Manifest {

    public static ManifestInfo imageConfigSpecV1(ContainerImageDownloader containerImageDownloader, String configDigest) throws IOException {
        var spec = containerImageDownloader.downloadImageConfigSpec(configDigest);

        var imageInfo = new ManifestInfo();

        imageInfo.setCreated(spec.getCreated());

        if (spec.getContainerConfig() != null && spec.getContainerConfig().getEnv() != null) {
            imageInfo.getEnvs().addAll(spec.getContainerConfig().getEnv());
        } else if (spec.getConfig() != null && spec.getConfig().getEnv() != null) {
            imageInfo.getEnvs().addAll(spec.getConfig().getEnv());
        }

        if (spec.getContainerConfig() != null && spec.getContainerConfig().getLabels() != null) {
            imageInfo.getLabels().putAll(spec.getContainerConfig().getLabels());
        } else if (spec.getConfig() != null && spec.getConfig().getLabels() != null) {
            imageInfo.getLabels().putAll(spec.getConfig().getLabels());
        }

        if (CollectionUtils.isNotEmpty(spec.getHistory())) {
            List<ManifestInfo.ImageConfigSpec.ImageHistory> hist = spec.getHistory();
            // The spec's own history list is reversed in place, so this loop and any later reader
            // of spec.getHistory() see the entries last-to-first; the author kept is the first
            // non-blank one met in that order.
            Collections.reverse(hist);

            for (var h : hist) {
                if (StringUtils.isBlank(imageInfo.getAuthor()) && StringUtils.isNotBlank(h.getAuthor())) {
                    imageInfo.setAuthor(h.getAuthor());
                }

                if (StringUtils.isNotBlank(h.getCreatedBy())) {
                    // Blank createdBy values are skipped here while every entry adds an
                    // empty-layer flag below, so cmds can be shorter than emptyLayers and their
                    // indexes need not line up: with history [A, blank, B], reversed to [B, blank,
                    // A], cmds is [B, A] and emptyLayers has three flags.
                    imageInfo.getCmds().add(h.getCreatedBy());
                }

                imageInfo.getEmptyLayers().add(h.isEmptyLayer());
            }
        }

        return imageInfo;
    }

}
