/*
 * Turns container image layers, taken from a local image tar or downloaded from a registry, into
 * per-layer records of the package databases and metadata files found in them. Both entry points
 * reverse the layer list and get one extracted directory per layer: DockerTarUtils handles a local
 * tar, and a parallel download-and-extract pool handles remote layers. Each directory is then
 * walked by selectiveFilesFromPath, with shouldSelect choosing the files. processLayerFiles passes
 * each chosen file to processIndividualFile, which reduces RPM, dpkg and apk databases to package
 * data, feeds application package files into a per-layer Apps collector, and keeps other files as
 * raw bytes. putLayerRecords then wraps each layer's LayerFiles in a LayerRecord.
 */
package com.telralix.insight.scan.container.image.cvetools;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.telralix.insight.scan.container.image.ContainerImageScanException;
import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.DockerTarUtils;
import com.telralix.insight.scan.container.image.downloader.ContainerImageDownloader;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.AppPackage;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.Apps;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.ScanUtils;
import com.telralix.insight.scan.container.image.vendor.originator.share.utils.Extract;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiPredicate;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image {

  private static final Logger log = LoggerFactory.getLogger(Image.class);

  /**
   * Prefix matched against paths relative to a layer root in shouldSelect, so any file whose
   * relative path starts with it is kept.
   */
  private static final String DOCKERFILE =
      CustomUtils.normalizePathSeparators("root/buildinfo/Dockerfile-");

  /**
   * Extracts the layers from a local image tar and collects their selected files.
   */
  public static Map<String, LayerRecord> downloadLocalImage(
      Path imageTarPath, Path imageDirectory, List<String> layers)
      throws ContainerImageScanException {

    // Walks the list from the end, dropping null, empty and repeated digests; for example [a, b,
    // "", a] becomes [a, b], and that order is the order of the returned records.
    var downloads = buildDownloadsReverseDedupSkipNullEmpty(layers);

    // LinkedHashMap keeps the records in the order of downloads rather than hash order.
    var cacheLayers = new LinkedHashMap<String, LayerRecord>();
    // The extraction result is keyed by digest; the loop below looks each requested digest up in
    // it.
    Map<String, DownloadLayerResult> layerInfo =
        DockerTarUtils.extractLocalLayers(imageTarPath, downloads, imageDirectory);

    var lfs = new LinkedHashMap<String, LayerFiles>();
    for (String layer : downloads) {
      log.debug("local layer: {}", layer);
      // A digest requested from the list but absent from the tar is only logged, so the result can
      // hold fewer layers than were asked for.
      if (!layerInfo.containsKey(layer)) {
        log.warn("Layer {} not found in local image tar", layer);
        continue;
      }

      String layerPath = layerInfo.get(layer).getLayerPath().toString();
      long size = layerInfo.get(layer).getSize();

      ProcessedLayerFiles processedFiles = processLayerFiles(layerPath, imageDirectory);
      lfs.put(layer, new LayerFiles(size, processedFiles.getFiles(), processedFiles.getApps()));
    }

    putLayerRecords(lfs, cacheLayers);

    return cacheLayers;
  }

  /**
   * download cache layers
   */
  public static Map<String, LayerRecord> downloadRemoteImage(
      ContainerImageDownloader contentDownloader,
      String name,
      Path imgPath,
      List<String> layers,
      Map<String, Long> sizes)
      throws ContainerImageScanException {
    log.debug("name: {}", name);

    // Reverses and drops empty digests but keeps duplicates; downloadLayers collapses repeats, and
    // since the maps are keyed by digest, a repeated digest yields one record.
    List<String> downloads = Image.buildDownloadsReverseSkipEmpty(layers);
    log.debug("downloads: {}", downloads);

    // Plain HashMap, so unlike the local path the returned records carry no layer order.
    var cacheLayers = new HashMap<String, LayerRecord>();

    Map<String, LayerFiles> layerModules =
        Image.getImageLayerIterate(contentDownloader, downloads, sizes, imgPath);

    // The total is the sum of LayerFiles sizes, which here are the uncompressed sizes reported by
    // extraction, not the registry sizes.
    long totalDownloaded = putLayerRecords(layerModules, cacheLayers);
    log.debug("total_downloaded: {}", totalDownloaded);

    return cacheLayers;
  }

  /**
   * Downloads and extracts the image layers, then collects the selected files of each layer.
   */
  static Map<String, LayerFiles> getImageLayerIterate(
      ContainerImageDownloader contentDownloader,
      List<String> layers,
      Map<String, Long> sizes,
      Path imgPath)
      throws ContainerImageScanException {
    var lfs = new HashMap<String, LayerFiles>();

    Map<String, DownloadLayerResult> layerInfo =
        downloadLayers(contentDownloader, layers, sizes, imgPath);

    for (String layer : layers) {
      log.debug("layer: {}", layer);

      long size = 0L;
      // Layers with no download result are skipped, leaving them out of the returned map rather
      // than recording an empty entry.
      if (layerInfo.containsKey(layer)) {
        String layerPath = layerInfo.get(layer).getLayerPath().toString();
        size = layerInfo.get(layer).getSize();
        ProcessedLayerFiles processedFiles = processLayerFiles(layerPath, imgPath);
        lfs.put(layer, new LayerFiles(size, processedFiles.getFiles(), processedFiles.getApps()));
      }
    }

    return lfs;
  }

  /**
   * Downloads and extracts every distinct non-empty layer in parallel and returns one result per
   * digest; if any layer fails or exceeds its timeout, the whole call fails with
   * SCAN_ERR_FILE_SYSTEM, even when other layers finished.
   */
  static Map<String, Image.DownloadLayerResult> downloadLayers(
      ContainerImageDownloader contentDownloader,
      List<String> layers,
      Map<String, Long> sizes,
      Path imgPath)
      throws ContainerImageScanException {

    // When no size map is given, every layer gets size 0; when a map is given, a layer missing
    // from it also gets 0.
    boolean bHasSizeInfo = (sizes != null && !sizes.isEmpty());

    // Concurrent map because every download task writes its result from a pool thread.
    var results = new ConcurrentHashMap<String, Image.DownloadLayerResult>();
    var layerMap = new HashMap<String, Long>();

    for (String layer : layers) {
      // Checking layerMap first keeps the first occurrence and makes each digest download once.
      if (!layerMap.containsKey(layer) && !layer.isEmpty()) {
        layerMap.put(layer, bHasSizeInfo ? sizes.getOrDefault(layer, 0L) : 0L);
      }
    }

    // Sort the layers by size, largest first
    List<Image.LayerSize> layerBySizes = sortLayersBySize(layerMap);

    // Create a thread pool
    ScheduledExecutorService executor =
        Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());

    // Use CompletableFuture to manage concurrency and error handling
    List<CompletableFuture<Void>> futures = new ArrayList<>();

    try {

      // Tasks are submitted largest first so the biggest downloads start earliest on a pool sized
      // to the processor count.
      for (Image.LayerSize layerSize : layerBySizes) {

        String layerDigest = layerSize.layer;
        long layerSizeNumber = layerSize.getSize();

        futures.add(
            CompletableFuture.runAsync(
                    () -> {

                      // The digest is sanitized before use as a directory name under imgPath,
                      // giving each layer its own extraction directory.
                      Path layerPath = imgPath.resolve(CustomUtils.sanitizePathname(layerDigest));
                      File tarFile = null;
                      try {

                        if (bHasSizeInfo && layerSizeNumber == 0) {
                          Files.createDirectories(layerPath);

                          results.put(
                              layerDigest,
                              new Image.DownloadLayerResult(
                                  layerDigest, layerPath, 0, 0, null));
                        }

                        // The blob is written inside the layer directory and unpacked there by
                        // Extract.extractAllArchive, which returns the uncompressed size stored as
                        // the result's size; layerSizeNumber becomes tarSize.
                        tarFile =
                            downloadRemoteLayer(
                                contentDownloader, layerDigest, layerPath);

                        long uncompressedSize =
                            Extract.extractAllArchive(
                                layerPath.toString(), tarFile, -1); // extract-all
                        results.put(
                            layerDigest,
                            new Image.DownloadLayerResult(
                                layerDigest,
                                layerPath,
                                uncompressedSize,
                                layerSizeNumber,
                                null));
                      } catch (Exception e1) {
                        // Any failure, checked or not, is wrapped so the combined join below
                        // rethrows it.
                        throw new CompletionException("Open image layer fail:" + layerDigest, e1);
                      } finally {
                        // The downloaded archive is removed whether or not extraction succeeded;
                        // only the extracted tree stays on disk.
                        if (tarFile != null && tarFile.exists()) {
                          tarFile.delete();
                        }
                      }
                    },
                    executor)
                .applyToEither(timeoutAfter(10, TimeUnit.MINUTES, executor), Function.identity()));
      }

      // Wait for all futures to complete or throw an exception if any fails
      CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();

    } catch (Exception e) {
      log.error("Could not download layers", e);
      throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, e);
    } finally {
      // shutdownNow also drops the timeout tasks still scheduled for layers that already finished.
      executor.shutdownNow(); // Ensure we clean up executor resources
    }

    return results;
  }

  // Future that completes exceptionally with a TimeoutException after the given period
  static CompletableFuture<Void> timeoutAfter(
      long timeout, TimeUnit unit, ScheduledExecutorService executor) {
    CompletableFuture<Void> result = new CompletableFuture<>();
    // Scheduled on the same executor as the downloads; if the task runs before the paired download
    // finishes, applyToEither completes exceptionally.
    executor.schedule(
        () -> result.completeExceptionally(new TimeoutException("10 minutes timeout")),
        timeout,
        unit);
    return result;
  }

  static File downloadRemoteLayer(
      ContainerImageDownloader contentDownloader, String digest, Path layerPath)
      throws IOException, DigestException {
    // The directory must exist before the downloader writes the blob into it.
    Files.createDirectories(layerPath);

    File result = contentDownloader.downloadLayerBlob(digest, layerPath);
    log.info("Downloaded layer blob: {}", digest);

    return result;
  }

  /**
   * Reduces an apk installed database to its P:, V: and o: lines, keeping blank lines so package
   * records stay separated; for example "P:musl", "V:1.2", "A:x86_64", "" yields "P:musl",
   * "V:1.2", "". A missing file gives an empty array, a read error gives null, and
   * processLayerFiles skips null.
   */
  static byte[] getApkPackages(String fullpath) {

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    Path path = Paths.get(fullpath);
    if (!Files.exists(path)) {
      log.error("File does not exist: {}", fullpath);
      return buffer.toByteArray();
    }

    try (BufferedReader reader = new BufferedReader(new FileReader(path.toFile()))) {
      String line;
      while ((line = reader.readLine()) != null) {
        line = line.trim();

        if (line.startsWith("P:") || line.startsWith("V:") || line.startsWith("o:") ||
            line.isEmpty()) {
          // getBytes uses the platform default charset, and each line ends with the platform
          // separator.
          buffer.write(line.getBytes());
          buffer.write(System.lineSeparator().getBytes());
        }
      }

    } catch (IOException e) {
      log.error("Error reading apk packages file", e);
      return null;
    }

    return buffer.toByteArray();
  }

  private static List<String> buildDownloadsReverseDedupSkipNullEmpty(List<String> layers) {
    Set<String> seen = new HashSet<>();
    List<String> downloads = new ArrayList<>();

    for (int i = layers.size() - 1; i >= 0; i--) {
      String layer = layers.get(i);

      if (layer != null && !layer.isEmpty() && seen.add(layer)) {
        downloads.add(layer);
      }
    }

    return downloads;
  }

  private static List<String> buildDownloadsReverseSkipEmpty(List<String> layers) {

    List<String> downloads = new ArrayList<>();

    for (int i = layers.size() - 1; i >= 0; i--) {
      String layer = layers.get(i);

      if (!layer.isEmpty()) {
        downloads.add(layer);
      }
    }

    return downloads;
  }

  /**
   * Walks one extracted layer, keeps the files shouldSelect accepts, and converts each one through
   * processIndividualFile; results are keyed by path relative to the layer root.
   */
  static ProcessedLayerFiles processLayerFiles(String layerPath, Path baseDir)
      throws ContainerImageScanException {

    Map<String, String> pathMap;
    try {
      // shouldSelect takes the full path first and the relative path second
      pathMap = selectiveFilesFromPath(layerPath, (path, fullpath1) -> shouldSelect(fullpath1, path));
    } catch (Exception e) {
      throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_PACKAGE, e);
    }

    var layerFiles = new HashMap<String, byte[]>();
    // One Apps collector per layer gathers every application package found, returned alongside the
    // file map.
    var layerApps = new Apps(true);

    for (var entry : pathMap.entrySet()) {
      String filename = entry.getKey();
      String fullpath = entry.getValue();

      byte[] data = null;
      try {
        data = processIndividualFile(filename, fullpath, baseDir, layerApps);
      } catch (Exception e) {
        log.warn("Failed to process file {} from {}", filename, fullpath, e);
        continue;
      }

      // Null means the file was either absorbed into layerApps or could not be read as an apk
      // database; neither is stored as a file.
      if (data != null) {
        layerFiles.put(filename, data);
      }
    }

    return new ProcessedLayerFiles(layerFiles, layerApps.getPkgs());
  }

  static class ProcessedLayerFiles {
    private final Map<String, byte[]> files;
    private final Map<String, List<AppPackage>> apps;

    public ProcessedLayerFiles(Map<String, byte[]> files, Map<String, List<AppPackage>> apps) {
      this.files = files;
      this.apps = apps;
    }

    public Map<String, byte[]> getFiles() {
      return files;
    }

    public Map<String, List<AppPackage>> getApps() {
      return apps;
    }
  }

  /**
   * Copies every layer into dest in source iteration order and returns the sum of their sizes; an
   * empty source gives 0.
   */
  private static long putLayerRecords(Map<String, LayerFiles> source, Map<String, LayerRecord> dest) {
    long total = 0;
    for (var e : source.entrySet()) {
      var lf = e.getValue();
      dest.put(e.getKey(), new LayerRecord(lf));
      total += lf.getSize();
    }
    return total;
  }

  /**
   * Jackson ignores unknown properties when reading this type.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class LayerSize {
    private final String layer;
    private final long size;

    public LayerSize(String layer, long size) {
      this.layer = layer;
      this.size = size;
    }

    public String getLayer() {
      return layer;
    }

    public long getSize() {
      return size;
    }
  }

  /**
   * Orders layers by size, largest first; for example {a:5, b:20, c:0} gives [b, a, c], and ties
   * keep the map's iteration order.
   */
  static List<LayerSize> sortLayersBySize(Map<String, Long> layerMap) {

    if (layerMap.isEmpty()) {
      return Collections.emptyList();
    }

    // Convert the map to a list of Layer objects
    List<Image.LayerSize> layers = new ArrayList<>();
    for (Map.Entry<String, Long> entry : layerMap.entrySet()) {
      layers.add(new Image.LayerSize(entry.getKey(), entry.getValue()));
    }

    // Sort the layers by size in descending order
    layers.sort(Comparator.comparingLong(Image.LayerSize::getSize).reversed());

    return layers;
  }

  /**
   * Returns relative path to absolute path for each regular file the predicate accepts, testing
   * (relative, absolute) in that order.
   */
  static Map<String, String> selectiveFilesFromPath(
      String rootPath, BiPredicate<String, String> selected) throws IOException {
    Map<String, String> data = new HashMap<>();
    Path root = Paths.get(rootPath);

    Files.walkFileTree(
        root,
        new SimpleFileVisitor<Path>() {
          @Override
          public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
            // Without FOLLOW_LINKS, symbolic links reach here with their own attributes, are not
            // regular files and are skipped.
            if (attrs.isRegularFile()) {
              String relativePath = root.relativize(file).toString();
              if (selected.test(relativePath, file.toString())) {
                data.put(relativePath, file.toString());
              }
            }
            return FileVisitResult.CONTINUE;
          }

          @Override
          public FileVisitResult visitFileFailed(Path file, IOException exc) {
            // Unreadable entries are logged and the walk continues, so one bad file does not abort
            // the layer.
            log.error("Error visiting file: {}", file, exc);
            return FileVisitResult.CONTINUE;
          }
        });

    return data;
  }

  static byte[] processIndividualFile(
      String filename, String fullpath, Path baseDir, Apps layerApps)
      throws Exception {
    // Check order matters: RPM files, dpkg status, the apk database, then application package
    // files; anything else matched by shouldSelect is returned byte for byte.
    if (ScanUtils.RPM_PKG_Files.contains(filename)) {
      return ScanUtils.getRpmPackages(fullpath, "", baseDir);
    } else if (filename.equals(ScanUtils.DPKG_STATUS) || filename.startsWith(ScanUtils.DPKG_STATUS_DIR)) {
      return ScanUtils.getDpkgStatus(fullpath, "");
    } else if (filename.equals(CustomUtils.normalizePathSeparators("lib/apk/db/installed"))) {
      return getApkPackages(fullpath);
    } else if (Apps.isAppsPkgFile(filename, fullpath)) {

      // Results land in the shared layerApps collector instead of the returned bytes.
      layerApps.extractAppPkg(filename, fullpath, baseDir);

      return null;
    }

    // Default: read the entire file
    return Files.readAllBytes(Paths.get(fullpath));
  }

  /**
   * Despite the names, filename receives the absolute path and path the relative one, matching the
   * (relative, absolute) argument order Apps.isAppsPkgFile uses in processIndividualFile.
   */
  private static boolean shouldSelect(String filename, String path) {

    return ScanUtils.OSPKG_FILES.contains(path)
        || Apps.isAppsPkgFile(path, filename)
        || path.startsWith(ScanUtils.DPKG_STATUS_DIR)
        || (path.startsWith(CveSearch.CONTENT_MANIFEST) && path.endsWith(".json"))
        || path.startsWith(DOCKERFILE)
        || Apps.isRlangPackage(path);
  }

  /**
   * Outcome of one layer extraction: size is the uncompressed size from extraction, tarSize the
   * size from the caller's size map or 0, and downloadLayers passes null for err.
   */
  public static class DownloadLayerResult {
    private final String layer;
    private final Path layerPath;
    private final long size;
    private final long tarSize;
    private final Exception err;

    public DownloadLayerResult(
        String layer, Path layerPath, long size, long tarSize, Exception err) {
      this.layer = layer;
      this.layerPath = layerPath;
      this.size = size;
      this.tarSize = tarSize;
      this.err = err;
    }

    public String getLayer() {
      return layer;
    }

    public Path getLayerPath() {
      return layerPath;
    }

    public long getSize() {
      return size;
    }

    public long getTarSize() {
      return tarSize;
    }

    public Exception getErr() {
      return err;
    }
  }
}
