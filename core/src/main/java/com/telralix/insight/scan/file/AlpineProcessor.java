/*
 * Rewrites an Alpine package listing so that it keeps only allowed packages. process reads the
 * file's lines, and AlpineFile parses each non-blank line into a name and version held in
 * insertion order without duplicates. filterSensitiveContent then removes those whose name
 * includeResourceName rejects, and toString writes the rest back as name-version lines.
 */
package com.telralix.insight.scan.file;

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

public class AlpineProcessor {

    /**
     * The lazy name stops at the first hyphen followed by a digit, so "py3-six-1.16.0-r1" gives
     * name "py3-six" and version "1.16.0-r1"; the version takes the rest of the line.
     */
    private static final Pattern NAME_VERSION_PATTERN = Pattern.compile("(?<name>\\S+?)(-)(?<version>[0-9](.*))");
    private final Logger log;
    private final FileVisitor fileVisitor;

    public AlpineProcessor(final FileVisitor fileVisitor) {
        this.fileVisitor = fileVisitor;
        this.log = fileVisitor.log;
    }

    public String process(final TFile file) {
        log.debug("Processing alpine file: {}", file.getAbsolutePath());
        final List<String> lines = FileUtils.readLines(file);

        final AlpineFile alpineFile = AlpineFile.fromContents(lines);
        filterSensitiveContent(alpineFile);
        return alpineFile.toString();
    }

    private void filterSensitiveContent(final AlpineFile alpineFile) {
        final Iterator<AlpineDependency> it = alpineFile.dependencies.iterator();
        while(it.hasNext()) {
            final AlpineDependency dependency = it.next();
            if (!fileVisitor.includeResourceName(dependency.getName())) {
                log.debug("Excluding Alpine dependency '{}'.", dependency);
                // Removing through the iterator edits the AlpineFile's set in place, and that set
                // is what toString later writes.
                it.remove();
            }
        }
    }

    public static class AlpineFile {
        private final Set<AlpineDependency> dependencies = new LinkedHashSet<>();

        public AlpineFile(final List<String> contents) {
            filterDependencies(contents);
        }

        public static AlpineFile fromContents(final List<String> contents) {
            return new AlpineFile(contents);
        }

        private void filterDependencies(final List<String> contents) {
            // Blank and unparsable lines are also removed from the caller's list, so that list
            // must support removal.
            final ListIterator<String> iterator = contents.listIterator();
            while(iterator.hasNext()) {
                final String line = iterator.next().trim();
                if (line.isEmpty()) {
                    iterator.remove();
                    continue;
                }
                final AlpineDependency dependency = AlpineDependency.fromContent(line);
                if (dependency == null) {
                    iterator.remove();
                } else {
                    dependencies.add(dependency);
                }
            }
        }

        public Set<AlpineDependency> getDependencies() {
            return dependencies;
        }

        @Override
        public String toString() {
            // Entries are joined with a newline between them and none at the end; an empty set
            // gives an empty string.
            final StringBuilder sb = new StringBuilder();
            final Iterator<AlpineDependency> iterator = dependencies.iterator();
            while(iterator.hasNext()) {
                final AlpineDependency dependency = iterator.next();
                sb.append(dependency.name).append("-").append(dependency.version);
                if(iterator.hasNext()) {
                    sb.append('\n');
                }
            }
            return sb.toString();
        }
    }

    public static class AlpineDependency {
        private final String name;
        private final String version;

        public AlpineDependency(final String name, final String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public static AlpineDependency fromContent(final String content) {
            final Matcher matcher = NAME_VERSION_PATTERN.matcher(content);
            // find rather than matches lets the match begin after leading text. For "foo bar-1" no
            // match can start in "foo" because the name cannot span whitespace, so the result is
            // name "bar" and version "1". A line with no hyphen followed by a digit yields null.
            if (matcher.find()) {
                return new AlpineDependency(matcher.group("name").trim(), matcher.group("version").trim());
            }
            return null;
        }

        @Override
        public boolean equals(final Object otherObject) {
            // Equality and the hash use both name and version, which lets the LinkedHashSet drop
            // repeated lines.
            if (otherObject == this) {
                return true;
            }
            if (!(otherObject instanceof AlpineDependency)) {
                return false;
            }
            final AlpineDependency otherAlpineDependency = (AlpineDependency) otherObject;
            return Objects.equals(name, otherAlpineDependency.name) && Objects.equals(version, otherAlpineDependency.version);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, version);
        }

        @Override
        public String toString() {
            return name + "-" + version;
        }
    }
}
