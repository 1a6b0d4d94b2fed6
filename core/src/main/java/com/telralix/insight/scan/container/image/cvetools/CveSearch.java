/*
 * Scans one container image and turns its contents into a flat list of modules. Layers come in one
 * of two ways: the image is downloaded from its registry, or a locally stored image is saved to a
 * tar by the container runtime and unpacked. The package files and application packages of the
 * layers are then merged, so that the first layer in image order holding a path wins. The merged
 * set goes through namespace and feature detection, and the results become ScanResult modules. The
 * constructor creates the temporary image directory that every later step reads from and writes
 * to.
 */
package com.telralix.insight.scan.container.image.cvetools;

import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.DockerTarUtils;
import com.telralix.insight.scan.container.image.detectors.AppFeatureVersion;
import com.telralix.insight.scan.container.image.detectors.FeatureFile;
import com.telralix.insight.scan.container.image.detectors.FeatureVersion;
import com.telralix.insight.scan.container.image.detectors.Features;
import com.telralix.insight.scan.container.image.detectors.NamespaceDetector;
import com.telralix.insight.scan.container.image.downloader.ContainerImageDownloader;
import com.telralix.insight.scan.container.image.downloader.jib.JibContainerImageDownloader;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.AppPackage;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.ImageInfo;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.Registry;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.ScanUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CveSearch {
    /**
     * Package files under this prefix that end in .json are merged only when their layer also
     * holds an RPM package file, and only one such file is kept for the whole image.
     */
    static final String CONTENT_MANIFEST = CustomUtils.normalizePathSeparators("root/buildinfo/content_manifests");

    /**
     * Either the downloader passed in or a Jib downloader built from the registry credentials.
     * Both scan modes read the registry, full name and tag from it, but only the remote mode
     * downloads through it.
     */
    private final ContainerImageDownloader contentDownloader;
    /**
     * Per-instance temporary directory. Layers are unpacked here under their sanitized layer ids,
     * and a local image's tar is saved here as well.
     */
    private final Path imageDirectory;
    /**
     * Combined with isRemoteScanRequest in scanImage to choose between the remote and the local
     * path.
     */
    private boolean isInvokedByIntegrations;
    private boolean isRemoteScanRequest;
    private final String imageReferenceName;
    private final String runtime;
    private static final Logger log = LoggerFactory.getLogger(CveSearch.class);


    /**
     * Constructor
     *
     * @param registry
     * @param imageReferenceName
     * @param registryUsername         Nullable
     * @param registryPassword         Nullable
     * @param storageDirectory         directory in which the temporary image directory is created
     * @param containerImageDownloader Nullable, a Jib downloader is created when null
     * @throws ContainerImageScanException
     */
    public CveSearch(String registry, String imageReferenceName, String registryUsername, String registryPassword,
                     Path storageDirectory,
                     ContainerImageDownloader containerImageDownloader,
                     boolean isRemoteScanRequest,
                     String runtime,
                     boolean isInvokedByIntegrations) throws ContainerImageScanException {
        this.isRemoteScanRequest = isRemoteScanRequest;
        this.isInvokedByIntegrations = isInvokedByIntegrations;
        // A null downloader means the image is fetched from the registry with the given
        // credentials. A non-null one is used as is, and the credential arguments are ignored.
        this.contentDownloader = containerImageDownloader != null
                ? containerImageDownloader
                : new JibContainerImageDownloader(registry, imageReferenceName, registryUsername, registryPassword, isInvokedByIntegrations);

        // Create a temporal directory for the image.
        this.imageDirectory = CustomUtils.createTempDirectory(storageDirectory, "container-image-");
        log.debug("Created temporal directory for the image: {}", this.imageDirectory);
        this.imageReferenceName = imageReferenceName;
        this.runtime = runtime;
        log.info("Runtime for the image: {}", runtime);


    }


    /**
     * Scan an image.
     * <ul>
     *     <li>Download the remote image or export the local image and unpack its layers</li>
     *     <li>Merge the package files and application packages of all layers</li>
     *     <li>Detect the namespace and features of the merged files</li>
     *     <li>Build one module list for all the layers</li>
     * </ul>
     *
     * @return return scan result
     * @throws ContainerImageScanException if fail to scan the image
     */
    public ScanResult scanImage() throws ContainerImageScanException {
        // The error code starts as none, so a normal return reports success. Failures reach the
        // caller only as a thrown ContainerImageScanException.
        ScanResult result = new ScanResult();
        result.setProvider(ScanResult.ScanProvider.Sonatype);
        result.setError(ScanResult.ScanErrorCode.SCAN_ERR_NONE);
        result.setRegistry(contentDownloader.getRegistry());
        result.setRepository(contentDownloader.getImageFullName());
        String tag = contentDownloader.getTag();
        log.debug("Image Reference:{}", imageReferenceName);
        if (tag != null) {
            result.setTag(tag);
        }
        result.setLayers(new ArrayList<>());
        result.setScanTypesRequested(new ScanResult.ScanTypeMap(true, false));

        // Local symbol table for the image layer-id -> layer-details
        Map<String, LayerFiles> layerFiles;

        // The local path is taken only when the scan is invoked by integrations and no remote scan
        // was requested (true, false). Every other combination downloads from the registry.
        boolean isRemoteImageScan = !isInvokedByIntegrations || isRemoteScanRequest;
        ImageInfo info;
        Map<String, LayerRecord> layerRecords;
        if (isRemoteImageScan) {
            log.info("Commencing a remote image scan for: {}", imageReferenceName);
            info = Registry.getImageInfo(contentDownloader);
            String fullName = contentDownloader.getImageFullName();
            layerRecords = Image.downloadRemoteImage(contentDownloader, fullName, imageDirectory, info.getLayers(), info.getSizes());
        } else {
            // The container runtime must be installed and the image needs to exist locally.
            if (!DockerTarUtils.localImageExists(runtime, imageReferenceName)) {
                // The check comes before any tar is written, so a missing local image leaves the
                // image directory empty.
                throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND);
            }
            log.info("Commencing a local image scan for: {}", imageReferenceName);
            // Save Docker to .tar for local images before extraction
            Path imageTarPath = tarDockerImage(runtime);
            info = Registry.getLocalImageInfo(imageTarPath);
            layerRecords = Image.downloadLocalImage(imageTarPath, imageDirectory, info.getLayers());
        }

        // The image size is summed over the layer records. For example, two layers of 10 and 25
        // give 35.
        layerFiles = new HashMap<>();
        List<String> layers = info.getLayers();
        for (Map.Entry<String, LayerRecord> entry : layerRecords.entrySet()) {
            String id = entry.getKey();
            LayerRecord lr = entry.getValue();
            layerFiles.put(id, lr.getModules());
            result.setSize(result.getSize() + lr.getModules().getSize());
        }
        result.setImageID(info.getId());
        result.setDigest(info.getDigest());
        result.setCmds(info.getCmds());
        result.setEnvs(info.getEnvs());

        log.debug("scan remote image: layers={}, id={}, digest={}, size={}", info.getLayers().size(),
                info.getId(), info.getDigest(), result.getSize());

        // No layers is only logged. The scan goes on with empty merged maps and yields a result
        // with no modules.
        if (layers.isEmpty()) {
            log.warn("No layers found for image: {}", imageReferenceName);
        }

        Map<String, String> fileMap = new HashMap<>();
        log.debug("build image map");

        // The layer walk runs from the last layer to the first, and empty layer ids are skipped.
        // If any layer fails, the walk stops, so fileMap holds only the layers already visited,
        // and apps whose files sit in the unvisited layers are dropped later.
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).isEmpty()) continue;
            Path layerPath = imageDirectory.resolve(CustomUtils.sanitizePathname(layers.get(i)));
            try {
                Tools.collectImageFileMap(layerPath.toString(), fileMap);
            } catch (Exception e) {
                log.error("virtual image map: layer={}", layerPath, e);
                break;
            }
        }

        boolean gotFirstCpe = false;
        Map<String, FeatureFile> mergedFiles = new HashMap<>();
        Map<String, List<AppFeatureVersion>> mergedApps = new HashMap<>();

        // Layers go in image order, and a filename already merged from an earlier layer is
        // skipped. The first layer that holds a path therefore supplies its content.
        for (String layer : info.getLayers()) {
            LayerFiles lf = layerFiles.get(layer);
            if (lf == null) continue;

            // This flag is worked out per layer. It only gates the content manifest JSON files of
            // that same layer.
            boolean hasRpmPackages = false;
            for (String filename : lf.getPkgs().keySet()) {
                if (ScanUtils.RPM_PKG_Files.contains(filename)) {
                    hasRpmPackages = true;
                    break;
                }
            }
            for (Map.Entry<String, byte[]> entry : lf.getPkgs().entrySet()) {
                String filename = entry.getKey();
                byte[] data = entry.getValue();
                if (mergedFiles.containsKey(filename))
                    continue;
                if (filename.startsWith(CONTENT_MANIFEST) && filename.endsWith(".json")) {
                    // gotFirstCpe is image-wide, so at most one manifest JSON is merged in total.
                    // It comes from the first layer, in order, that has both a manifest and an RPM
                    // package file.
                    if (hasRpmPackages && !gotFirstCpe) {
                        mergedFiles.put(filename, new FeatureFile(data, false));
                        gotFirstCpe = true;
                    }
                } else {
                    mergedFiles.put(filename, new FeatureFile(data, false));
                }
            }

            for (Map.Entry<String, List<AppPackage>> entry : lf.getApps().entrySet()) {
                String filename = entry.getKey();
                List<AppPackage> apps = entry.getValue();
                // The app key is normalized to a leading separator and cut at the first colon
                // after position 0, so that it matches the fileMap keys. With a "/" separator,
                // "usr/lib/a.jar:inner.jar" becomes "/usr/lib/a.jar".
                String fpath = filename.startsWith(File.separator) ? filename : File.separator + filename;
                int pos = fpath.indexOf(":");
                if (pos > 0)
                    fpath = fpath.substring(0, pos);
                String ref = fileMap.get(fpath);
                // Apps whose file is missing from fileMap are dropped. That includes files from
                // layers the walk above never reached.
                if (ref == null) continue;

                // Deduplication uses the original filename, not the trimmed fpath. Two entries for
                // different inner paths of the same archive are therefore both kept.
                if (mergedApps.containsKey(filename))
                    continue;

                List<AppFeatureVersion> afvs = new ArrayList<>();
                for (AppPackage a : apps)
                    afvs.add(new AppFeatureVersion(a, new ArrayList<>(), false));
                // An app entry with no packages adds nothing to mergedApps.
                if (afvs.size() > 0)
                    mergedApps.put(filename, afvs);
            }
        }

        List<AppFeatureVersion> appFVs = new ArrayList<>();
        for (List<AppFeatureVersion> afvs : mergedApps.values())
            appFVs.addAll(afvs);
        // With no image namespace passed, getFeatures uses the namespace detected from the merged
        // package files. appFVs must stay mutable because getFeatures appends to it.
        ScanResultInternal scanResultInternal = doScan(new LayerScanFiles(mergedFiles, appFVs), null);

        // If no namespace or no name is found, an empty string becomes the source of every feature
        // module.
        if (scanResultInternal.getNamespace() != null && scanResultInternal.getNamespace().getName() != null)
            result.setModules(feature2Module(scanResultInternal.getNamespace().getName(), scanResultInternal.features, scanResultInternal.apps));
        else
            result.setModules(feature2Module("", scanResultInternal.features, scanResultInternal.apps)); // send empty string instead of null

        if (info.getCreated() != null) {
            // The creation instant is formatted in the system default zone with its offset, so the
            // text depends on the host's zone setting.
            result.setCreated((DateTimeFormatter.ISO_OFFSET_DATE_TIME).format(info.getCreated().atZone(ZoneId.systemDefault())));
        }

        return result;
    }

    /**
     * Wraps the result of getFeatures in a new ScanResultInternal holding the same feature list,
     * namespace and app list.
     */
    ScanResultInternal doScan(LayerScanFiles lsfs, Features.Namespace imageNs) throws ContainerImageScanException {
        ScanResultInternal featuresResult = getFeatures(lsfs, imageNs);
        ScanResultInternal scanResult = new ScanResultInternal(featuresResult.getFeatures(), featuresResult.getNamespace(), featuresResult.getApps());
        scanResult.namespace = featuresResult.getNamespace();
        scanResult.features = featuresResult.getFeatures();
        scanResult.apps = featuresResult.getApps();
        return scanResult;
    }

    ScanResultInternal getFeatures(LayerScanFiles lsfs, Features.Namespace imageNs) {
        Features.Namespace namespace;
        Features.Namespace layerNs;
        // Detection always runs, even when imageNs is given. The given namespace then overrides
        // the detected one.
        layerNs = NamespaceDetector.detectNamespace(lsfs.getPkgs());
        if (imageNs != null)
            namespace = imageNs;
        else namespace = layerNs;

        // the given image namespace takes precedence over the detected one
        String nsName = null;
        if (namespace != null)
            nsName = namespace.getName();

        List<FeatureVersion> features = Features.detectFeatures(nsName, lsfs.getPkgs());
        // Some packages are also reported as apps. nginx is added in every case. openssl and
        // busybox are handled only while no namespace is known. Because busybox sets a namespace,
        // any openssl feature listed after busybox is no longer turned into an app.
        for (FeatureVersion ft : features) {
            if ("nginx".equals(ft.getPackage())) {
                AppPackage nginx = new AppPackage("nginx",
                        "nginx",
                        ft.getVersion().toString(),
                        "nginx");
                AppFeatureVersion app = new AppFeatureVersion(nginx, new ArrayList<>(), ft.isInBase());
                // Apps are appended to the list held by lsfs, so the caller's list grows as well.
                // The returned result shares that same list.
                lsfs.getApps().add(app);
            } else if ("openssl".equals(ft.getPackage()) && namespace == null) {
                String ver = ft.getVersion().toString();
                AppPackage ssl = new AppPackage("openssl", "openssl", ver, "openssl");
                AppFeatureVersion app = new AppFeatureVersion(ssl, new ArrayList<>(), ft.isInBase());
                lsfs.getApps().add(app);
                // The feature itself stays in the list but under a new name. feature2Module then
                // reports it as "opensslxx", next to the openssl app.
                ft.setPackage("opensslxx");
            } else if ("busybox".equals(ft.getPackage()) && namespace == null) {
                namespace = new Features.Namespace("busybox:" + ft.getVersion().toString());
                log.debug("BusyBox: {}", namespace);
                String ver = ft.getVersion().toString();
                AppPackage bbox = new AppPackage("busybox", "busybox", ver, "busybox");
                AppFeatureVersion app = new AppFeatureVersion(bbox, new ArrayList<>(), ft.isInBase());
                lsfs.getApps().add(app);
            }
        }

        log.debug("apps: {}, features: {}, namespace: {}", lsfs.getApps().size(), features.size(), namespace);
        return new ScanResultInternal(features, namespace, lsfs.getApps());
    }

    // Version format: "1.2.3.2021120812"
    // Return: "1.2"
    String removeSubVersion(String name) {
        // Everything from the second dot on is cut off. "1.2" and "1" come back unchanged, and so
        // does ".1.2", because a dot at index 0 fails the firstDot > 0 test.
        int firstDot = name.indexOf('.');
        if (firstDot > 0) {
            int secondDot = name.indexOf('.', firstDot + 1);
            if (secondDot > 0)
                name = name.substring(0, secondDot);
        }
        return name;
    }

    List<ScanResult.ScanModule> feature2Module(String namespace,
                                               List<FeatureVersion> features,
                                               List<AppFeatureVersion> apps) {

        // OS features come first, each with the namespace as its source. App modules follow, each
        // with its app name as source and its file name set.
        List<ScanResult.ScanModule> modules = new ArrayList<>(features.size() + apps.size());
        for (FeatureVersion f : features) {
            ScanResult.ScanModule m = new ScanResult.ScanModule();
            m.setName(f.getPackage());
            m.setVersion(f.getVersion().toString());
            m.setSource(namespace);
            // Only the name and status of each vulnerability are copied into the module.
            for (AppFeatureVersion.ModuleVul mv : f.getModuleVuls()) {
                ScanResult.ScanModuleVul cve = new ScanResult.ScanModuleVul();
                cve.setName(mv.getName());
                cve.setStatus(mv.getStatus());
                m.getVuls().add(cve);
            }
            modules.add(m);
        }

        for (AppFeatureVersion app : apps) {
            ScanResult.ScanModule m = new ScanResult.ScanModule();
            m.setName(app.getAppPackage().getModuleName());
            m.setFile(app.getAppPackage().getFileName());
            m.setVersion(app.getAppPackage().getVersion());
            m.setSource(app.getAppPackage().getAppName());
            for (AppFeatureVersion.ModuleVul mv : app.getModuleVuls()) {
                ScanResult.ScanModuleVul cve = new ScanResult.ScanModuleVul();
                cve.setName(mv.getName());
                cve.setStatus(mv.getStatus());
                m.getVuls().add(cve);
            }
            modules.add(m);
        }

        return modules;
    }

    /**
     * A mutable holder pairing the merged package files, keyed by path, with the application
     * feature list that getFeatures appends to.
     */
    static class LayerScanFiles {
        private Map<String, FeatureFile> pkgs;
        private List<AppFeatureVersion> apps;

        public LayerScanFiles(Map<String, FeatureFile> pkgs,
                              List<AppFeatureVersion> apps) {
            this.pkgs = pkgs;
            this.apps = apps;
        }

        public Map<String, FeatureFile> getPkgs() {
            return pkgs;
        }

        public void setPkgs(Map<String, FeatureFile> pkgs) {
            this.pkgs = pkgs;
        }

        public List<AppFeatureVersion> getApps() {
            return apps;
        }

        public void setApps(List<AppFeatureVersion> apps) {
            this.apps = apps;
        }
    }

    /**
     * Carries the detected features, the chosen namespace and the app list from getFeatures to
     * scanImage. The namespace may be null.
     */
    static class ScanResultInternal {
        private List<FeatureVersion> features;
        private Features.Namespace namespace;
        private List<AppFeatureVersion> apps;

        public ScanResultInternal(List<FeatureVersion> features, Features.Namespace namespace, List<AppFeatureVersion> apps) {
            this.features = features;
            this.namespace = namespace;
            this.apps = apps;
        }

        public List<FeatureVersion> getFeatures() {
            return features;
        }

        public Features.Namespace getNamespace() {
            return namespace;
        }

        public List<AppFeatureVersion> getApps() {
            return apps;
        }
    }

    /**
     * Exposes the temporary directory created by the constructor, which holds the unpacked layers
     * and any saved local tar.
     */
    public Path getImageDirectory() {
        return imageDirectory;
    }

    private Path tarDockerImage(String runtime) throws ContainerImageScanException {
        // Slashes and colons are replaced so that the reference gives one file name. For example,
        // "library/nginx:1.25" becomes "library_nginx_1.25.tar".
        String tarFileName = imageReferenceName.replace('/', '_').replace(':', '_') + ".tar";
        Path outTar = imageDirectory.resolve(tarFileName);
        try {
            DockerTarUtils.saveLocalImageTar(imageReferenceName, outTar, runtime);
            log.info("Saved local Docker image TAR at {}", outTar);
            return outTar;
        } catch (IOException e) {
            log.error("Failed to save local Docker image TAR to {}", outTar, e);
            // Any I/O failure while saving the tar is reported as a container API error, with the
            // cause attached.
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_CONTAINER_API, e);
        }
    }
}
