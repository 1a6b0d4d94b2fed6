/*
 * Builds an ImageInfo (image id, digest, history commands, environment, labels, creation time,
 * layer list with sizes, and a runs-as-root flag) in one of two ways. getLocalImageInfo reads
 * manifest.json and the config blob from a saved image tarball. getImageInfo asks a
 * ContainerImageDownloader for the manifest and its digest. processImageInfo then calls
 * buildV2ImageInfo, which fetches the config through Manifest and has copyV2Layers pair history
 * steps with layer digests. Both paths normalize commands with ScanUtils and derive the root flag
 * from them.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.DockerTarUtils;
import com.telralix.insight.scan.container.image.downloader.ContainerImageDownloader;
import com.telralix.insight.scan.container.image.downloader.DigestWrapper;
import com.telralix.insight.scan.container.image.downloader.ImageManifestInfo;
import com.telralix.insight.scan.container.image.downloader.LayerDescriptorWrapper;
import com.telralix.insight.scan.container.image.downloader.ManifestWrapper;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry.Manifest;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry.ManifestInfo;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Registry
{

	private static final Logger log = LoggerFactory.getLogger(Registry.class);

	/**
	 * Extract image metadata from a locally available docker tar archive.
	 *
	 * @param imageTar path to the image tarball (e.g. {@code docker save} output)
	 * @return populated {@link ImageInfo}
	 * @throws ContainerImageScanException if the manifest cannot be found or parsed
	 */
	public static ImageInfo getLocalImageInfo(Path imageTar) throws ContainerImageScanException
	{
		try {
			// A tarball without a top-level manifest.json is reported as a missing image, not as a
			// file-system error.
			byte[] manifestBytes = DockerTarUtils.readTarEntry(imageTar, "manifest.json");
			if (manifestBytes == null) {
				throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND);
			}

			// Unknown keys are ignored, so fields this code does not model in manifest.json or the
			// config do not fail the parse.
			ObjectMapper mapper = new ObjectMapper()
					.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			List<DockerTarUtils.SavedImageManifestEntry> entries =
			    mapper.readValue(manifestBytes, new TypeReference<List<DockerTarUtils.SavedImageManifestEntry>>(){});
			if (entries == null || entries.isEmpty()) {
				throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND);
			}

			// An archive can hold several images. The first one with repo tags wins, and an
			// archive with only untagged entries falls back to its first entry.
			DockerTarUtils.SavedImageManifestEntry savedImageManifestEntry = entries.stream()
					.filter(e -> e.repoTags != null && !e.repoTags.isEmpty())
					.findFirst()
					.orElse(entries.get(0));

			byte[] cfgBytes = DockerTarUtils.readTarEntry(imageTar, savedImageManifestEntry.config);
			if (cfgBytes == null) {
				throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND);
			}
			JsonNode node = mapper.readTree(cfgBytes);

			ImageInfo info = new ImageInfo();

			// Image ID = SHA256 of config blob, without 'sha256:' prefix
			String imageId = Paths.get(savedImageManifestEntry.config).getFileName().toString();
			// Example: config "blobs/sha256/ab12" gives id "ab12", and "ab12.json" gives "ab12"
			// once the five-character suffix is cut.
			if (imageId.endsWith(".json")) {
				imageId = imageId.substring(0, imageId.length() - 5);
			}
			info.setId(imageId);
			// Here the digest is the SHA-256 of the config bytes, whereas the registry path stores
			// the manifest digest.
			info.setDigest("sha256:" + DockerTarUtils.sha256Hex(cfgBytes));

			// Build cmds from history, newest first as the registry path has them
			List<String> cmds = new ArrayList<>();
			JsonNode history = node.path("history");
			if (history.isArray()) {
				// Walking from the last history entry puts the newest step first, so index i of
				// cmds lines up with index i of the layers built below.
				for (int i = history.size() - 1; i >= 0; i--) {
					cmds.add(history.get(i).path("created_by").asText(""));
				}
			}
			cmds.replaceAll(ScanUtils::normalizeImageCmd);

			// Build envs from config.Env
			List<String> envs = new ArrayList<>();
			Map<String, String> labels = new HashMap<>();
			JsonNode configNode = node.path("config");
			JsonNode envArr = configNode.path("Env");
			if (envArr.isArray()) {
				for (JsonNode env : envArr) {
					envs.add(env.asText());
				}
			}
			JsonNode labelsNode = configNode.path("Labels");
			if (labelsNode.isObject()) {
				Iterator<Map.Entry<String, JsonNode>> it = labelsNode.fields();
				while (it.hasNext()) {
					Map.Entry<String, JsonNode> field = it.next();
					labels.put(field.getKey(), field.getValue().asText());
				}
			}

			// A missing created field gives null and leaves the creation time unset. An
			// unparseable timestamp is also ignored instead of failing the scan.
			String createdStr = node.path("created").asText(null);
			if (createdStr != null) {
				try {
					info.setCreated(Instant.parse(createdStr));
				} catch (DateTimeParseException ignored) {
				}
			}

			// Build layers: non-empty history entries map to layers in reverse order,
			// consistent with the ordering used by the registry path.
			List<String> layerFiles = savedImageManifestEntry.layers != null
					? savedImageManifestEntry.layers
					: Collections.emptyList();
			// History entries, newest first like the cmds, take layer files from the end of the list
			// backwards; empty ones get "". Example: history [A, B(empty), C] with layers [l0, l1]
			// gives [l1, "", l0] for C, B, A. Once the files run out, the remaining entries also get
			// "".
			int j = layerFiles.size() - 1;
			List<String> layers = new ArrayList<>();
			Map<String, Long> sizes = new HashMap<>();

			if (history.isArray()) {
				for (int i = history.size() - 1; i >= 0; i--) {
					boolean empty = history.get(i).path("empty_layer").asBoolean(false);
					if (!empty && j >= 0) {
						String rel = layerFiles.get(j);
						layers.add(rel);
						sizes.put(rel, 0L); // local archive: size not readily available
						j--;
					} else {
						layers.add("");
					}
				}
			} else {
				// No history field; use all layers in reverse
				for (int k = layerFiles.size() - 1; k >= 0; k--) {
					String rel = layerFiles.get(k);
					layers.add(rel);
					sizes.put(rel, 0L);
				}
			}

			info.setCmds(cmds);
			info.setEnvs(envs);
			info.setLabels(labels);
			info.setLayers(layers);
			info.setSizes(sizes);
			info.setRunAsRoot(ScanUtils.parseImageCmds(cmds));
			return info;
		} catch (IOException e) {
			// Jackson parse errors are IOExceptions too, so a malformed manifest or config also
			// surfaces as a file-system error.
			throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, e);
		}
	}

	/**
	 * Entry point for registry images: the downloader supplies the manifest chosen for this image
	 * and its digest, and processImageInfo does the rest.
	 */
	public static ImageInfo getImageInfo(
	        ContainerImageDownloader containerImageDownloader) throws ContainerImageScanException
	{
		ImageManifestInfo manifestInfo = containerImageDownloader.getImageInfo();
		return processImageInfo(containerImageDownloader, manifestInfo.getManifest(), manifestInfo.getDigest());

	}

	static ImageInfo processImageInfo(ContainerImageDownloader containerImageDownloader, ManifestWrapper subManifest,
	                                  DigestWrapper manifestDigest) throws ContainerImageScanException
	{
		ImageInfo imageInfo = buildV2ImageInfo(containerImageDownloader, manifestDigest, subManifest);
		// Turns an id such as "sha256:ab12" into "ab12", matching the local path. Ids that do not
		// start with "sha" or have no colon are kept as they are.
		if (Strings.CS.startsWith(imageInfo.getId(), "sha")) {
			int i = imageInfo.getId().indexOf(':');
			if (i>0) {
				imageInfo.setId(imageInfo.getId().substring(i+1));
			}
		}
		if (CollectionUtils.isEmpty(imageInfo.getLayers())) {
			log.warn("No layers found for imageInfo digest: {}, id: {}", imageInfo.getDigest(), imageInfo.getId());
		}

		if (StringUtils.isBlank(imageInfo.getId())) {
			log.error("Get metadata fail for imageInfo digest: {}, id: {}", imageInfo.getDigest(), imageInfo.getId());
			// An empty id maps to image-not-found, while an id made only of whitespace maps to a
			// registry API error.
			if (imageInfo.getId().isEmpty()) {
				throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND);
			} else {
				throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_REGISTRY_API);
			}

		}
		// Config commands are normalized only here, after building, so the root check sees the
		// cleaned form.
		imageInfo.getCmds().replaceAll(ScanUtils::normalizeImageCmd);
		imageInfo.setRunAsRoot(ScanUtils.parseImageCmds(imageInfo.getCmds()));
		return imageInfo;
	}

	/**
	 * Build image information from a v2.2 or OCI sub manifest and its image config
	 *
	 * @return image information
	 */
	static ImageInfo buildV2ImageInfo(ContainerImageDownloader containerImageDownloader,
			DigestWrapper manifestDigest, ManifestWrapper subManifest) throws ContainerImageScanException
	{
		// These checks throw NullPointerException, not ContainerImageScanException, when the
		// config descriptor or its digest is absent.
		Objects.requireNonNull(subManifest.getContainerConfiguration(), "Configuration in sub manifest missing");
		Objects.requireNonNull(subManifest.getContainerConfiguration().getDigest(), "Digest in sub manifest missing");
		ImageInfo imageInfo = new ImageInfo();
		// The config digest serves both as the id and as the key used to fetch the config blob
		// below.
		imageInfo.setId(subManifest.getContainerConfiguration().getDigest());
		// Other manifest kinds return an ImageInfo that holds only the id; digest, commands and
		// layers are not set.
		if (subManifest.isV22Manifest() || subManifest.isOciManifest()) {
			try {
				ManifestInfo manifestInfo = Manifest.imageConfigSpecV1(containerImageDownloader,
					imageInfo.getId());
				imageInfo.setDigest(manifestDigest.toString());
				imageInfo.setCmds(manifestInfo.getCmds());
				imageInfo.setEnvs(manifestInfo.getEnvs());
				imageInfo.setLabels(manifestInfo.getLabels());
				imageInfo.setCreated(manifestInfo.getCreated());
				copyV2Layers(imageInfo, subManifest, manifestInfo);
			} catch (IOException e) {
				log.error("Error getting image config spec", e);
				throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_REGISTRY_API, e);
			}
		} 
		return imageInfo;
	}

	/**
	 * Layer descriptors are walked from the end while commands are walked from index 0. Each
	 * command whose empty-layer flag is false takes the next descriptor from the end, and empty
	 * steps get "". Example: three commands with flags [false, true, false] and layers [L0, L1]
	 * give [L1, "", L0]. The flag list must have at least as many entries as there are commands.
	 */
	static void copyV2Layers(ImageInfo imageInfo, ManifestWrapper subManifest, ManifestInfo manifestInfo)
	{
		if (manifestInfo != null && !manifestInfo.getCmds().isEmpty()) {
			int j = subManifest.getLayers().size() - 1;
			for (int i = 0; i < manifestInfo.getCmds().size(); i++) {
				if (!manifestInfo.getEmptyLayers().get(i) && j >= 0) {
					LayerDescriptorWrapper layer = subManifest.getLayers().get(j);
					// A descriptor without a digest is consumed but adds nothing, so the layer
					// list then has fewer entries than there are commands.
					if (layer.getDigest() != null) {
						imageInfo.getLayers().add(layer.getDigest());
						// Sizes are keyed by digest, so a digest that repeats across layers keeps
						// a single entry.
						imageInfo.getSizes().put(layer.getDigest(),
								layer.getSize());
					}
					j--;
				} else {
					imageInfo.getLayers().add("");
				}
			}
		} else {
			// Without config commands every digest is added, newest first, with no ""
			// placeholders.
			int j = subManifest.getLayers().size() - 1;
			while (j >= 0) {
				LayerDescriptorWrapper layer = subManifest.getLayers().get(j);
				if (layer.getDigest() != null) {
					imageInfo.getLayers().add(layer.getDigest());
					imageInfo.getSizes().put(layer.getDigest(),
							layer.getSize());
				}
				j--;
			}
		}
	}
}
