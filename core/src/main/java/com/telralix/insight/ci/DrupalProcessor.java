/*
 * Reads a Drupal module list through FileLines and extracts each line's description, parenthesised
 * name and version. It removes modules whose name the owning FileVisitor does not include and
 * renders the rest one per line. Entries live in an insertion-ordered set keyed on name and
 * version, so repeats collapse to the first one seen.
 */
package com.telralix.insight.ci;

import de.schlichtherle.truezip.file.TFile;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class DrupalProcessor {

	/**
	 * Because find is used rather than matches, text after the first whitespace following the
	 * version is ignored. The greedy description makes the last "(name)," on the line the one that
	 * counts. Example: "Views (views),7.x-3.20" gives description "Views", name "views" and
	 * version "7.x-3.20".
	 */
	private static final Pattern pattern = Pattern.compile("(?<description>.*)\\((?<name>((\\S+)))\\),(?<version>(\\S+))");
	private final Logger logger;
    private final FileVisitor scanner;
    
    public DrupalProcessor(FileVisitor scanner) {
        this.scanner = scanner;
        this.logger = scanner.logger;
    }
    
    /**
     * Parse, filter, then render; the filter edits the set that toString later reads.
     */
    public String process(TFile file) {
        logger.debug("Processing drupal file: {}", file.getAbsolutePath());
        DrupalDependencies drupalDependencies = DrupalDependencies.parse(FileLines.readLines(file));
        filterDependencies(drupalDependencies);
        return drupalDependencies.toString();
    }
    
    /**
     * Removal goes through the iterator; removing from the set inside the loop would throw
     * ConcurrentModificationException.
     */
    private void filterDependencies(DrupalDependencies drupalDependencies) {
        Set<DrupalDependency> dependencies = drupalDependencies.getDependencies();
        Iterator<DrupalDependency> iterator = dependencies.iterator();
        while (iterator.hasNext()) {
            DrupalDependency dependency = iterator.next();

            if (!scanner.isDependencyIncluded(dependency.getName())){
                logger.debug("Excluding drupal dependency '{}'.", dependency);
                iterator.remove();
            }
        }
    }
    
    public static class DrupalDependencies {
        /**
         * LinkedHashSet keeps first-seen order; a later line with the same name and version but a
         * different description is dropped.
         */
        private final Set<DrupalDependency> dependencies = new LinkedHashSet<>();

        public DrupalDependencies(List<String> lines) {
            parseLines(lines);
        }

        private void parseLines(List<String> lines) {
            ListIterator<String> iterator = lines.listIterator();
            while(iterator.hasNext()) {
                String line = iterator.next();
                // Lines are trimmed before matching, and lines the pattern misses are skipped.
                DrupalDependency dependency = DrupalDependency.parse(line.trim());
                if(dependency != null) {
                    dependencies.add(dependency);
                }
            }
        }

        public static DrupalDependencies parse(List<String> lines) {
            return new DrupalDependencies(lines);
        }

        /**
         * Returns the live set so filterDependencies can remove from it.
         */
        public Set<DrupalDependency> getDependencies() {
            return dependencies;
        }

        /**
         * Entries are joined with '\n' with no trailing newline, unlike the Debian output; an
         * empty set gives "".
         */
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<DrupalDependency> iterator = dependencies.iterator();
            while(iterator.hasNext()) {
                stringBuilder.append(iterator.next().toString());
                if(iterator.hasNext()) {
                    stringBuilder.append('\n');
                }
            }
            return stringBuilder.toString();
        }
    }

    public static class DrupalDependency {

        private final String description;
        private final String name;
        private final String version;

        private DrupalDependency(String description, String name, String version) {
            this.description = description;
            this.name = name;
            this.version = version;
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public static DrupalDependency parse(String data) {
            Matcher matcher = pattern.matcher(data);
            if (matcher.find()) {
                return new DrupalDependency(
                        matcher.group("description").trim(),
                        matcher.group("name").trim(),
                        matcher.group("version").trim());
            }
            return null;
        }

        /**
         * The description is left out of equals and hashCode, which is what makes the set treat
         * same name and version as one entry.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof DrupalDependency)) {
                return false;
            }

            DrupalDependency that = (DrupalDependency) obj;
            return Objects.equals(this.name, that.name)
                    && Objects.equals(this.version, that.version);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, version);
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            // An empty description, as on a line that starts with "(", is left out together with
            // its trailing space.
            if (!description.isEmpty()) {
                stringBuilder.append(description).append(" ");
            }

            stringBuilder.append("(").append(name).append("),").append(version);
            return stringBuilder.toString();
        }
    }
}
