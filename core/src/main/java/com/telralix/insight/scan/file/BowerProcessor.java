/*
 * Reads a bower JSON file, possibly an archive entry, and returns a pretty-printed JSON string
 * holding only the dependencies that survive filtering. The deserializer turns the "dependencies"
 * object into BowerDependency values with one leading '=' stripped and remembered in hasEqual. The
 * filter then drops range-versioned entries and names the FileVisitor rejects. The serializer
 * rebuilds the object and puts the '=' back. The logger is shared with the FileVisitor.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Processes bower files.
 */
public class BowerProcessor {

    /**
     * Any dependency whose version, after a leading '=' is stripped, begins with >, <, ~ or ^ is
     * dropped entirely.
     */
    private static final Pattern EXCLUDE_VERSION_PREFIX_PATTERN = Pattern.compile("^(>|<|~|\\^)");
    /**
     * Only one leading '=' is stripped, so "=~1.2" becomes "~1.2" and is then dropped by the range
     * check, while "=1.2.3" is kept and written back as "=1.2.3".
     */
    private static final String EQUAL_OPERATOR = "=";
    private final Logger log;
    private final FileVisitor fileVisitor;
    private final BowerDependenciesDeserializer deserializer = new BowerDependenciesDeserializer();
    private final BowerDependenciesSerializer serializer = new BowerDependenciesSerializer();
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public BowerProcessor(final FileVisitor fileVisitor) {
        this.fileVisitor = fileVisitor;
        // Dereferencing fileVisitor here makes a null visitor fail at construction rather than
        // later.
        this.log = fileVisitor.log;
    }

    public String process(final TFile file) {
        log.debug("Processing bower file: {}", file.getAbsolutePath());
        // TFileInputStream lets the path point inside an archive, and the file is decoded as UTF-8
        // whatever the platform default.
        try (Reader reader = new InputStreamReader(new TFileInputStream(file), StandardCharsets.UTF_8)) {

            final JsonParser parser = new JsonParser();
            // Malformed JSON makes Gson throw an unchecked exception, which is not caught by the
            // IOException handler below and propagates to the caller.
            final BowerDependencies bowerDependencies = deserializer.deserialize(parser.parse(reader));
            // A file without dependencies yields "" and not an empty JSON object.
            if (bowerDependencies.dependencies == null || bowerDependencies.dependencies.size() <= 0) {
                return "";
            }
            // Filtering runs after the emptiness check, so a file whose dependencies are all
            // removed yields {"dependencies": {}} and not "".
            filterByVersionAndSensitiveContent(bowerDependencies);
            final JsonElement serializeDependencies = serializer.serialize(bowerDependencies);
            return gson.toJson(serializeDependencies);
        } catch (IOException e) {
            // Wrapping keeps process free of checked exceptions for callers.
            throw new RuntimeException(e);
        }
    }

    private void filterByVersionAndSensitiveContent(final BowerDependencies dependencies) {
        final Iterator<BowerDependency> it = dependencies.dependencies.iterator();
        while (it.hasNext()) {
            final BowerDependency dependency = it.next();
            // The anchored pattern only tests the first character of the stripped version, so
            // "^1.0" and "~2" are removed but "1.x" and "*" are kept.
            final Matcher matcher = EXCLUDE_VERSION_PREFIX_PATTERN.matcher(dependency.version);

            // The version check runs first, so range-versioned entries are removed without the
            // debug log that name exclusions get.
            if (matcher.find()) {
                // Removing through the iterator avoids a ConcurrentModificationException on the
                // LinkedHashSet.
                it.remove();
            } else if (!fileVisitor.includeResourceName(dependency.name)) {
                log.debug("Not including bower component '{}'.", dependency.name);
                it.remove();
            }
        }
    }

    public static final class BowerDependencies {
        /**
         * BowerDependency has no equals, so this set only keeps JSON key order and does not merge
         * entries.
         */
        public Set<BowerDependency> dependencies = new LinkedHashSet<>();
    }

    public static final class BowerDependency {
        public final String name;
        public final String version;
        /**
         * Records that the original version began with '=', so the serializer can restore it.
         */
        public final boolean hasEqual;

        public BowerDependency(final String name, final String version, final boolean hasEqual) {
            this.name = name;
            this.version = version;
            this.hasEqual = hasEqual;
        }

        @Override
        public String toString() {
            return name + ":" + version;
        }
    }

    public static class BowerDependenciesDeserializer {
        public BowerDependencies deserialize(final JsonElement json) {
            final BowerDependencies bowerDependencies = new BowerDependencies();

            // A missing "dependencies" key gives an empty result. A non-object value, or a
            // non-primitive version, makes Gson throw.
            final JsonElement dependencies = json.getAsJsonObject().get("dependencies");
            if (dependencies != null) {
                final JsonObject jsonObject = dependencies.getAsJsonObject();

                // JsonObject keeps insertion order, so dependencies are emitted in the order they
                // appear in the file.
                for (final String key : jsonObject.keySet()) {
                    // A numeric version such as 2 is read as the string "2".
                    final String version = jsonObject.get(key).getAsString();
                    bowerDependencies.dependencies.add(new BowerDependency(key,
                                                                           version.startsWith(EQUAL_OPERATOR) ? version.substring(EQUAL_OPERATOR.length()) : version,
                                                                           version.startsWith(EQUAL_OPERATOR)));
                }
            }

            return bowerDependencies;
        }
    }

    public static class BowerDependenciesSerializer {
        public JsonElement serialize(final BowerDependencies src) {
            // Output always has the shape {"dependencies": {name: version}}.
            final JsonObject jsonObject = new JsonObject();

            for (final BowerDependency dependency : src.dependencies) {
                final String version = dependency.hasEqual ? EQUAL_OPERATOR + dependency.version : dependency.version;
                jsonObject.addProperty(dependency.name, version);
            }

            final JsonObject result = new JsonObject();
            result.add("dependencies", jsonObject);

            return result;
        }
    }
}
