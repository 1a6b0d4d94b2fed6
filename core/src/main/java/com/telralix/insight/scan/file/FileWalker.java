package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walks a file tree depth-first and hands each node to a FileVisitor. The visitor returned by
 * enterDirectory is used for that directory's children, and a null visitor stops the descent.
 */
class FileWalker
{
  private Logger log = LoggerFactory.getLogger(FileWalker.class);

  private boolean shownSelfReferenceWarning = false;

  /**
   * Counts every doWalk call, so directories and extracted layers count as well as plain files.
   */
  private final AtomicInteger fileCount = new AtomicInteger();

  public void walk(final File file, final FileVisitor fileVisitor) throws IOException {
    if (fileVisitor == null) {
      log.debug("Returning without visit, FileVisitor is null for: {}", file.getPath());
      // stop recursing if no file visitor is provided
      return;
    }

    // Existing paths are walked first. Container and iac references are accepted even when nothing
    // exists at the path.
    if (file.exists()) {
      doWalk(file, fileVisitor, "");
    }
    else if (isContainerFile(file)) {
      // If we're asked to process a container file the passed file will not exist!
      log.debug("Scanning container file: {}", file.getPath());
      doWalk(file, fileVisitor, "");
    }
    else if(FileUtils.isIacFile(file)) {
      log.debug("Scanning iac file: {}", file.getPath());
      doWalk(file, fileVisitor, "");
    }
    else {
      // Not an existing file, container reference or iac file, this also catches supplied folders which did not exist
      log.debug("File {} does not exist or it is not a recognized target. Returning without scanning.", file.getPath());
    }
  }

  private boolean isContainerFile(File file) {
    boolean isContainerFile = AbstractContainerFileProcessor.isContainerFile(file);

    log.debug("{} is a container file: {}.", file.getPath(), isContainerFile);

    return isContainerFile;
  }

  private void doWalk(final File file, final FileVisitor fileVisitor, final String filePath) throws IOException {
    fileCount.incrementAndGet();

    // check if it's a docker file inside a docker image

    File actualFile = file;

    boolean isOciDockerLayerFile = false;

    File extractedLayerTar = null;

    // Layer extraction applies only below a recognised image (the visitor is a DockerImageVisitor)
    // and only to paths under the blobs/sha256 marker.
    if (fileVisitor instanceof DockerImageVisitor && file.getPath().contains(BLOBS_SHA256_MARKER)) {
      DockerImageVisitor dockerImageVisitor = (DockerImageVisitor) fileVisitor;
      // Drops the first segment of the relative path, e.g. "img/blobs/sha256/ab" becomes
      // "blobs/sha256/ab" when the separator is '/'. With no separator, indexOf gives -1 and the
      // whole path is kept. An image that is the walked target itself has its layers at the root,
      // so the whole path is tried as well.
      String baseFilePath = filePath.substring(filePath.indexOf(File.separator) + 1);

      if (dockerImageVisitor.dockerLayers.contains(baseFilePath) || dockerImageVisitor.dockerLayers.contains(filePath)) {
        isOciDockerLayerFile = true;
        // The layer is copied as layer.tar into a fresh temp directory. That directory is then
        // walked in place of the blob, so layer.tar is its only child.
        Path tempDirectory = Files.createTempDirectory(null);
        File layerTar = tempDirectory.resolve("layer.tar").toFile();
        if (isGzipCompressed(file)) {
          log.debug("Docker image tar file is gzip compressed: {}", layerTar.getAbsolutePath());
          try (
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new TFileInputStream(file));
            GZIPInputStream gzipInputStream = new GZIPInputStream(bufferedInputStream))
          {
            Files.copy(gzipInputStream, layerTar.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
        else {
          log.debug("Docker image tar file is a layer directory: {}", layerTar.getAbsolutePath());
          new TFile(file).cp(layerTar);
        }
        actualFile = new TFile(tempDirectory.toFile());
        extractedLayerTar = layerTar;
      }
    }

    // An extracted layer is always walked as a directory, whatever the blob itself is.
    if (actualFile.isDirectory() || isOciDockerLayerFile) {
      FileVisitor childFileVisitor = fileVisitor.enterDirectory(actualFile, filePath);
      try {
        if (childFileVisitor != null) {
          List<File> children = getChildren(actualFile);

          if (!children.isEmpty()) {
            // Child paths are always joined with '/'. Children of the root get bare names with no
            // leading slash.
            String basepath = filePath.length() > 0 ? filePath + '/' : "";

            if (DockerUtils.isDockerImage(children)) {
              children = DockerUtils.sortChildren(children);
              childFileVisitor = new DockerImageVisitor(childFileVisitor, children);
            }

            for (final File childFile : children) {
              doWalk(childFile, childFileVisitor, basepath + childPath(actualFile, childFile));
            }
          }
        }
      }
      finally {
        // Runs even when enterDirectory returned null or a child walk threw, so every
        // enterDirectory call is matched by a leaveDirectory call.
        try {
          fileVisitor.leaveDirectory(actualFile, filePath);
        }
        finally {
          if (extractedLayerTar != null) {
            deleteExtractedLayer(extractedLayerTar);
          }
        }
      }
    }
    else {
      fileVisitor.visitFile(file, filePath);
    }
  }

  /**
   * The child's path below the directory: its name, or more segments for the layer directories
   * that DockerUtils.sortChildren lists (e.g. "blobs/sha256").
   */
  private static String childPath(final File dir, final File child) {
    final String prefix = dir.getPath() + File.separator;
    return child.getPath().startsWith(prefix)
        ? child.getPath().substring(prefix.length()).replace(File.separatorChar, '/')
        : child.getName();
  }

  private static void deleteExtractedLayer(final File layerTar) {
    File dir = layerTar.getParentFile();
    if (layerTar.delete()) {
      dir.delete();
    }
    else {
      dir.deleteOnExit();
      layerTar.deleteOnExit();
    }
  }

  private List<File> getChildren(final File file) {
    File[] childrenCandidates = file.listFiles();
    if (childrenCandidates != null && childrenCandidates.length > 0) {
      List<File> children = new ArrayList<>();
      for (final File candidate : childrenCandidates) {
        // A child whose absolute path equals its parent's would recurse without end, so it is
        // dropped.
        if (candidate.getAbsolutePath().equals(file.getAbsolutePath())) {
          if (!shownSelfReferenceWarning) {
            // only show self-reference warnings once per run - they are expected for the entirety of the run
            log.warn(
                "Located self-reference while scanning {}.  Typically caused by archives containing folders named C: " +
                    "or " +
                    "similar, some paths may be ignored.",
                candidate.getAbsolutePath()
            );
            // The flag is per walker instance, so the warning is logged at most once per walker.
            shownSelfReferenceWarning = true;
          }
        }
        // skip macOS Archive Utility bogus folder
        else if ("__MACOSX".equals(candidate.getName())) {
          log.debug("Skipping bogus folder __MACOSX included by macOS Archive Utility in the archive file.");
        }
        else {
          children.add(candidate);
        }
      }
      return children;
    }
    // listFiles returns null for non-directories and on I/O errors; both give an empty list.
    return Collections.emptyList();
  }

  private static final String BLOBS_SHA256_MARKER = File.separator + "blobs" + File.separator + "sha256";

  private boolean isGzipCompressed (File file) throws IOException {
    try (TFileInputStream inputStream = new TFileInputStream(file)) {
      byte[] header = new byte[2];
      int bytesRead = inputStream.read(header);
      if (bytesRead < 2) {
        return false;
      }
      // The gzip header starts with the bytes 0x1F 0x8B. A file shorter than two bytes is treated
      // as not gzip.
      return (header[0] == (byte) 0x1F) && (header[1] == (byte) 0x8B);
    }
  }

  /**
   * Includes directories and extracted layers, not only leaf files.
   */
  int getFileCount() {
    return fileCount.get();
  }
}
