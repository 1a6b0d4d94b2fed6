/*
 * Reduces a Cargo package list to the packages that should be reported. CargoManifest scans the
 * lines for [[package]] headers and reads only the name and version lines that immediately follow.
 * filterSensitiveContent removes packages whose name includeResourceName rejects, and toString
 * writes the survivors back with just those two fields. Other sections and keys in the input do
 * not appear in the output.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;

public class CargoProcessor {

    private final FileVisitor fileVisitor;
    private final Logger log;

    public CargoProcessor(final FileVisitor fileVisitor) {
        this.fileVisitor = fileVisitor;
        this.log = fileVisitor.log;
    }

    public String process(final TFile cargoFile) {
        log.debug("Processing Cargo file: {}", cargoFile.getAbsolutePath());
        final CargoManifest cargoManifest = CargoManifest.fromContents(FileUtils.readLines(cargoFile));
        filterSensitiveContent(cargoManifest);
        return cargoManifest.toString();
    }

    private void filterSensitiveContent(final CargoManifest cargoManifest) {
        final ListIterator<CargoPackage> iterator = cargoManifest.getPackages().listIterator();
        while(iterator.hasNext()) {
            final CargoPackage cargoPackage = iterator.next();
            if (!fileVisitor.includeResourceName(cargoPackage.getName())) {
                log.debug("Excluding Cargo Package '{}'.", cargoPackage);
                // Removal goes through the iterator, so the manifest's own list shrinks before it
                // is serialized.
                iterator.remove();
            }
        }
    }

    public static class CargoManifest {
        private static final String HEADER = "[[package]]";
        private static final String SEPARATOR = "=";
        private final List<CargoPackage> packages = new ArrayList<>();

        private CargoManifest(final List<String> contents) {
            filterPackages(contents);
        }

        public static CargoManifest fromContents(final List<String> contents) {
            return new CargoManifest(contents);
        }

        private void filterPackages(final List<String> contents) {
            final ListIterator<String> iterator = contents.listIterator();
            while(iterator.hasNext()) {
                final String line = iterator.next().trim();
                if (line.equals(HEADER)) {
                    final Map<String, String> coords = readCoords(iterator);
                    // A package is kept only when both lines parsed to a non-empty value; repeated
                    // packages stay, since the list does not deduplicate.
                    if (coords.containsKey("name") && coords.containsKey("version")) {
                        packages.add(new CargoPackage(coords.get("name"), coords.get("version")));
                    }
                }
            }
        }

        private Map<String, String> readCoords(final ListIterator<String> iterator) {
            final String nameLine = readLine("name", iterator);
            final String versionLine = readLine("version", iterator);
            return parseCoords(nameLine, versionLine);
        }

        /**
         * The next line is consumed whether or not it starts with the key. A header followed by
         * some other line yields an empty string for that slot, and scanning resumes after the
         * lines taken.
         */
        private String readLine(final String coord, final ListIterator<String> iterator) {
            if (iterator.hasNext()) {
                final String line = iterator.next().trim();
                if (line.startsWith(coord)) {
                    return line;
                }
            }
            return "";
        }

        private Map<String, String> parseCoords(final String... lines) {
            final Map<String, String> coords = new HashMap<>();
            for (final String line: lines) {
                // Splitting name = "serde" on = gives key name and, once the quotes are stripped
                // and the value trimmed, value serde. A line with a second = or the empty string
                // from readLine does not give exactly two tokens and is skipped.
                final String[] tokens = line.split(SEPARATOR);
                if (tokens.length != 2) {
                    continue;
                }
                final String key = tokens[0].trim();
                final String val = tokens[1].replaceAll("\"", "").trim();
                if (!val.isEmpty()) {
                    coords.put(key, val);
                }
            }
            return coords;
        }

        public List<CargoPackage> getPackages() {
            return packages;
        }

        @Override
        public String toString() {
            // Each package becomes a header line, then name and version lines of the form key =
            // "value", then a blank line, so the output ends with a blank line; with no packages
            // it is empty.
            final StringBuilder sb = new StringBuilder();
            for (final CargoPackage cargoPackage : packages) {
                sb.append(HEADER).append("\n");
                sb.append(populate("name", cargoPackage.getName()));
                sb.append(populate("version", cargoPackage.getVersion()));
                sb.append("\n");
            }
            return sb.toString();
        }

        private String populate(final String label, final String value) {
            return String.format("%s %s \"%s\"\n", label, SEPARATOR, value);
        }
    }

    public static class CargoPackage {
        private final String name;
        private final String version;

        public CargoPackage(final String name, final String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public boolean equals(final Object otherObject) {
            if (otherObject == this) {
                return true;
            }
            if (!(otherObject instanceof CargoPackage)) {
                return false;
            }
            final CargoPackage otherCargoPackage = (CargoPackage) otherObject;
            return Objects.equals(name, otherCargoPackage.name) && Objects.equals(version, otherCargoPackage.version);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, version);
        }

        @Override
        public String toString() {
            // This name=version form is what the exclusion log message shows.
            return name + "=" + version;
        }
    }
}
