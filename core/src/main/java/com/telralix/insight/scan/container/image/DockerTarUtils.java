/*
 * Works with locally stored container images through the container runtime's command line and
 * Apache Commons Compress. localImageExists and saveLocalImageTar run the runtime as a child
 * process to test whether an image is present and to write it out as a saved-image tar.
 * readTarEntry and copyEntryFromTar pull single entries out of such a tar by exact name, and each
 * call reopens the file and scans it from the start. extractLocalLayers copies each listed layer
 * tar out of the saved image and unpacks it through extractPlainTarAll into its own directory.
 * SavedImageManifestEntry maps the manifest whose Layers paths have that form.
 */
package com.telralix.insight.scan.container.image;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.insight.scan.container.image.cvetools.Image;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DockerTarUtils {
    private static final Logger log = LoggerFactory.getLogger(DockerTarUtils.class);

    /**
     * Checks if a container image exists locally.
     * @param runtime The container runtime to use (e.g., "docker", "podman").
     * @param imageRef The full image reference (e.g., "ubuntu:22.04", "ubuntu:22.04-1.2").
     * @return true if the image exists, false otherwise.
     */
    public static boolean localImageExists(String runtime, String imageRef) {
        log.info("Checking if local image {} exists.", imageRef);
        // A null or blank reference returns false at once, without starting any process.
        if (imageRef == null || imageRef.trim().isEmpty()) return false;
        String ref = imageRef.trim();
        // Try <runtime> image inspect first
        int exit = runAndReturnExit(runtime, "image", "inspect", ref);
        if (exit == 0) {
            log.info("Local image {} exists.", imageRef);
            return true;
        }

        // Fall back to <runtime> inspect
        exit = runAndReturnExit(runtime, "inspect", ref);
        log.info(exit == 0 ? "Local image {} exists." : "Local image {} does not exist.", imageRef);
        return exit == 0;
    }

    /**
     * Returns the exit code of cmd, or -1 when the process cannot start, when the wait is
     * interrupted, or when it is still running after 10 seconds, in which case it is killed.
     */
    private static int runAndReturnExit(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd)
                    .redirectErrorStream(true)
                    .start();
            // Reading the merged output on a separate thread keeps the child from blocking on a
            // full pipe while waitFor is pending; as a daemon the thread cannot keep the JVM
            // alive.
            Thread drainer = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    while (r.readLine() != null) { /* drain */ }
                } catch (IOException ignored) {
                    // output is discarded
                }
            });
            drainer.setDaemon(true);
            drainer.start();
            if (!p.waitFor(10, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return -1;
            }
            return p.exitValue();
        } catch (Exception e) {
            return -1;
        }
    }

    public static void saveLocalImageTar(String imageRef, Path outTar, String runtime) throws IOException {
        // Podman is asked for docker-archive so its tar has the same layout as docker save, e.g.
        // runtime "podman" with "alpine:3" runs podman image save --format=docker-archive
        // alpine:3; any other runtime gets no format flag.
        String format = "podman".equals(runtime) ? "--format=docker-archive" : "";

        Path parent = outTar.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);

        List<String> cmd = new ArrayList<>();
        cmd.add(runtime);
        cmd.add("image");
        cmd.add("save");
        if(!format.isEmpty()) {
            cmd.add(format);
        }
        cmd.add(imageRef);

        // The archive streams from the child's stdout straight into outTar and its stderr goes to
        // this JVM's stderr; waitFor has no timeout, so this blocks until the save ends.
        Process p = new ProcessBuilder(cmd)
                .redirectOutput(outTar.toFile())
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        try {
            int exit = p.waitFor();
            if (exit != 0) throw new IOException(runtime + " image save exited with code " + p.exitValue());
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while saving image", ie);
        }
    }

    /**
     * Returns, fully in memory, the bytes of the first non-directory entry whose name equals
     * entryName exactly, or null when the tar has no such entry.
     */
    public static byte[] readTarEntry(Path tar, String entryName) throws IOException {
        try (InputStream fin = Files.newInputStream(tar);
             TarArchiveInputStream tin = new TarArchiveInputStream(fin)) {
            TarArchiveEntry e;
            while ((e = tin.getNextEntry()) != null) {
                if (!e.isDirectory() && entryName.equals(e.getName())) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(32 * 1024);
                    copyFully(tin, bos);
                    return bos.toByteArray();
                }
            }
        }
        return null;
    }

    /**
     * Copies until read returns -1 and closes neither stream; on a tar stream that point is the
     * end of the current entry, which is how the single-entry copies in this class stop.
     */
    public static void copyFully(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
    }

    /**
     * Returns SHA-256 as 64 lowercase hex characters, two per byte, e.g. 0x0a gives "0a" and 0xff
     * gives "ff".
     */
    public static String sha256Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] dig = md.digest(data);
            StringBuilder sb = new StringBuilder(dig.length * 2);
            for (byte b : dig) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unpacks every entry of tarFile under dst and returns the sum of the sizes declared in the
     * entry headers.
     */
    public static long extractPlainTarAll(String dst, File tarFile) throws IOException {
        long untarSize = 0L;
        try (InputStream fileInputStream = Files.newInputStream(tarFile.toPath());
             BufferedInputStream buffered = new BufferedInputStream(fileInputStream)) {
            InputStream input;
            try {
                // The factory detects a compression format from the leading bytes, which needs the
                // mark support of the BufferedInputStream; when no format is recognised the stream
                // is read as a plain tar.
                CompressorInputStream cis = new CompressorStreamFactory().createCompressorInputStream(buffered);
                input = cis;
            } catch (CompressorException notCompressed) {
                input = buffered;
            }
            try (TarArchiveInputStream tarInputStream = new TarArchiveInputStream(input, true)) {
                TarArchiveEntry e;
                while ((e = tarInputStream.getNextEntry()) != null) {
                    // Colons become underscores and any dot-led component gets a prefix, e.g.
                    // "usr/lib/.wh.libx:1" gives ["usr","lib","_.wh.libx_1"], which Paths.get
                    // joins under dst.
                    String[] names = sanitizeEntryName(CustomUtils.sanitizePathname(e.getName()));
                    Path targetPath = Paths.get(dst, names);
                    untarSize += e.getSize();
                    if (e.isDirectory()) {
                        if (!Files.exists(targetPath)) Files.createDirectories(targetPath);
                        // Permissions are set only where the file system supports POSIX
                        // attributes: rwxr-xr-x for directories and read-only r--r--r-- for files.
                        if (Files.getFileAttributeView(targetPath, PosixFileAttributeView.class) != null) {
                            Files.setPosixFilePermissions(targetPath, PosixFilePermissions.fromString("rwxr-xr-x"));
                        }
                    } else {
                        ensureBaseDir(targetPath);
                        // REPLACE_EXISTING lets a later entry with the same path overwrite an
                        // earlier one; the copy stops at the end of the current entry.
                        Files.copy(tarInputStream, targetPath, StandardCopyOption.REPLACE_EXISTING);
                        if (Files.getFileAttributeView(targetPath, PosixFileAttributeView.class) != null) {
                            Files.setPosixFilePermissions(targetPath, PosixFilePermissions.fromString("r--r--r--"));
                        }
                    }
                }
            }
        }

        return untarSize;
    }

    /**
     * Extract local docker image layers, each into its own directory under imgPath.
     * The layer's relative path inside the saved image tar is used as the result key.
     * @param imageTar image path of "docker save" file
     * @param layerRelPaths layer entry paths inside the saved image tar
     * @param imgPath temporary directory path for saving unpacked layers
     * @return return Image.DownloadLayerResult map
     */
    public static Map<String, Image.DownloadLayerResult> extractLocalLayers(Path imageTar, List<String> layerRelPaths, Path imgPath) throws ContainerImageScanException {
        Map<String, Image.DownloadLayerResult> results = new HashMap<>();
        // Drops duplicate paths but keeps first-seen order, so each layer is extracted once.
        LinkedHashSet<String> unique = new LinkedHashSet<>(layerRelPaths);
        Path basePath = imgPath.toAbsolutePath().normalize();
        for (String rel : unique) {
            Path layerDir = imgPath.resolve(CustomUtils.sanitizePathname(rel));
            Path normalizedLayerDir = layerDir.toAbsolutePath().normalize();
            // Rejects any path that, after colon rewriting and normalisation, lies outside imgPath
            // or is imgPath itself, e.g. "../x/layer.tar" or "."; "abc/layer.tar" gives the
            // directory imgPath/abc/layer.tar, with the copied tar at
            // imgPath/abc/layer.tar/layer.tar.
            if (!normalizedLayerDir.startsWith(basePath) || normalizedLayerDir.equals(basePath)) {
                throw new ContainerImageScanException(
                        ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, new IOException("Invalid local image layer path: " + rel));
            }
            File innerTar = layerDir.resolve("layer.tar").toFile();

            try {
                Files.createDirectories(layerDir);
                // Copy the inner path from the local saved tar, create layer.tar
                copyEntryFromTar(imageTar, rel, innerTar.toPath());
                long unzipLayerSize = extractPlainTarAll(layerDir.toString(), innerTar);
                // Records the layer path, its directory, the unpacked size and the copied tar's
                // length, which is read here before the finally block deletes the file.
                results.put(rel, new Image.DownloadLayerResult(rel, layerDir, unzipLayerSize, innerTar.length(),null));
            } catch (Exception e) {
                // Any failure while copying or unpacking ends the whole call with a file-system
                // error naming the layer path; layers already extracted stay on disk.
                throw new ContainerImageScanException(
                        ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, new IOException("Open local image layer fail: " + rel, e));
            } finally {
                // The copied layer tar is removed whether or not extraction succeeded, so only the
                // unpacked files remain.
                if (innerTar.exists()) FileUtils.deleteQuietly(innerTar);
            }
        }
        return results;
    }

    /** Copy one inner path from the outer Docker tar into outFile. */
    private static void copyEntryFromTar(Path tar, String entryName, Path outFile) throws IOException {
        // The output file is opened before the scan, so it exists, empty, even when the entry is
        // missing and FileNotFoundException is thrown; only the first matching entry is copied.
        try (InputStream fin = Files.newInputStream(tar);
             TarArchiveInputStream tin = new TarArchiveInputStream(fin);
             OutputStream fout = Files.newOutputStream(outFile)) {
            TarArchiveEntry e;
            boolean found = false;
            while ((e = tin.getNextEntry()) != null) {
                if (!e.isDirectory() && entryName.equals(e.getName())) {
                    copyFully(tin, fout);
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new FileNotFoundException("Entry not found in tar: " + entryName);
            }
        }
    }

    /** Create the parent directories of path if they are missing. */
    private static void ensureBaseDir(Path path) throws IOException {
        Path parent = path.getParent();
        if (parent != null && !Files.exists(parent)) {
            Files.createDirectories(parent);
        }
    }

    /** Names longer than one character starting with "." are prefixed with "_": .wh..wh.aufs -> _.wh..wh.aufs */
    static String[] sanitizeEntryName(String entry) {
        // Example: ".." becomes "_.." and ".wh.x" becomes "_.wh.x", while a lone "." is kept
        // because its length is 1, so no component keeps the name of a parent directory.
        String[] names = entry.split("/");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 1 && names[i].charAt(0) == '.') {
                names[i] = "_" + names[i];
            }
        }
        return names;
    }

    /** From manifest.json: "Layers": ["b29fb...083/layer.tar", "e227...c902/layer.tar"] */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SavedImageManifestEntry {
        /**
         * Jackson binds these public fields from the capitalised manifest keys, and any key not
         * listed here is ignored.
         */
        @JsonProperty("Config")
        public String config;
        @JsonProperty("RepoTags")
        public List<String> repoTags;
        @JsonProperty("Layers")
        public List<String> layers;
    }
}
