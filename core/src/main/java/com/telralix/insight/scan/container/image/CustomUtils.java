/*
 * Static helpers for the scan code: JSON reading and writing through one preconfigured Jackson
 * mapper, temporary directories that are deleted when the JVM exits, and small string rewrites
 * that turn image names and slash-separated paths into usable local file names. The only shared
 * state is the mapper, which is configured once when the class loads.
 */
package com.telralix.insight.scan.container.image;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomUtils {
    private static final Logger log = LoggerFactory.getLogger(CustomUtils.class);

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // Registers java.time support so date and time fields deserialize, and turns off failure
        // on unknown properties so JSON with extra fields still maps onto the target class.
        OBJECT_MAPPER.registerModule(new JavaTimeModule());
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static <T> T readJsonValue(InputStream src, Class<T> valueType) throws IOException {
        return OBJECT_MAPPER.readValue(src, valueType);
    }

    public static <T> T readJsonValue(String src, Class<T> valueType) throws IOException {
        return OBJECT_MAPPER.readValue(src, valueType);
    }

    public static String writeValueAsString(Object object) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(object);
    }

    public static Path createTempDirectory(Path storageDirectory, String prefix) throws ContainerImageScanException {
        try {
            // With a null storage directory the platform's default temp location is used;
            // otherwise the new directory is created inside storageDirectory, and an IOException
            // such as a missing parent becomes a file-system scan error.
            Path tempDir = storageDirectory != null ?
                    Files.createTempDirectory(storageDirectory, prefix) :
                    Files.createTempDirectory(prefix);

            // Remove the temp directory tree on JVM exit, deepest entries first
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (tempDir.toFile().exists()) {
                    try (Stream<Path> paths = Files.walk(tempDir)) {
                        // Sorting the walked paths in reverse order puts children ahead of their
                        // parents, so each directory is already empty when File.delete reaches it.
                        paths.sorted(Comparator.reverseOrder()).map(Path::toFile).filter(File::exists).forEach(File::delete);
                    } catch (IOException e) {
                        log.error("Failed to delete temp directory: {}", tempDir, e);
                    }
                }
            }));
            return tempDir;
        } catch (IOException e) {
            throw new ContainerImageScanException(ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, e);
        }
    }

    public static String sanitizePathname(String pathname) {
        // Turns colons into underscores, e.g. "sha256:ab12" becomes "sha256_ab12", so digests and
        // tagged references can serve as file names.
        return StringUtils.replace(pathname, ":", "_");
    }

    public static String normalizePathSeparators(String path) {
        return StringUtils.replace(path, "/", FileSystems.getDefault().getSeparator());
    }

    public static <T> T unmarshal(byte[] data, Class<T> clazz) throws Exception {
        return OBJECT_MAPPER.readValue(data, clazz);
    }

    public static <T> List<T> unmarshalList(byte[] data, Class<T> clazz) throws Exception {
        // Builds a List-of-clazz type so each element binds to clazz rather than to a generic map.
        return OBJECT_MAPPER.readValue(data, OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }
}
