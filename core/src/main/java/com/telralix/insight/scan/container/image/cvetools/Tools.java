package com.telralix.insight.scan.container.image.cvetools;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tools {

    /**
     * Whiteout markers as the layer extraction leaves them: names starting with "." get a "_"
     * prefix, so ".wh.name" is found as "_.wh.name" and ".wh..wh..opq" as "_.wh..wh..opq".
     */
    static final String WHITEOUT_PREFIX = "_.wh.";
    static final String OPAQUE_WHITEOUT = "_.wh..wh..opq";

    /**
     * Adds one extracted layer to the map of the image's files, "/relative/path" to the layer
     * directory that holds it. Layers are added from the lowest up: a whiteout in this layer
     * removes the named file or directory of the layers below, an opaque whiteout removes all
     * that lies below its directory, and then the layer's own files are added.
     */
    public static void collectImageFileMap(String layerPath, Map<String, String> fileMap) throws IOException {
        Path root = Paths.get(layerPath);
        List<String> removed = new ArrayList<>();
        List<String> added = new ArrayList<>();
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                String rel = root.relativize(file).toString();
                String name = file.getFileName().toString();
                String dir = rel.substring(0, rel.length() - name.length());
                if (name.equals(OPAQUE_WHITEOUT)) {
                    removed.add(File.separator + dir);
                } else if (name.startsWith(WHITEOUT_PREFIX)) {
                    String target = name.substring(WHITEOUT_PREFIX.length());
                    // The removed file was stored under its extracted name.
                    if (target.length() > 1 && target.charAt(0) == '.') {
                        target = "_" + target;
                    }
                    removed.add(File.separator + dir + target);
                } else {
                    added.add(File.separator + rel);
                }
                return FileVisitResult.CONTINUE;
            }
        });

        for (String path : removed) {
            String under = path.endsWith(File.separator) ? path : path + File.separator;
            fileMap.keySet().removeIf(key -> key.equals(path) || key.startsWith(under));
        }
        for (String path : added) {
            fileMap.put(path, layerPath);
        }
    }
}
