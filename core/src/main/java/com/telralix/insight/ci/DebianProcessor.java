/*
 * Reads a Debian package list through FileLines and turns each "name version" line into a
 * DebianDependency. It drops entries whose name the owning FileVisitor does not include and
 * returns the rest as text. Parsing splits a distro-specific tail such as "-1ubuntu1.2" off the
 * version into a suffix, and rendering appends it back, so each kept line comes out as name, tab,
 * original version. DebianDependencies owns the list, and the filter edits that same list in place
 * before toString renders it.
 */
package com.telralix.insight.ci;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.slf4j.Logger;

public class DebianProcessor {

    /**
     * Supplies both the inclusion rule for package names and the logger.
     */
    private final FileVisitor scanner;
    private final Logger logger;
    
    public DebianProcessor(FileVisitor scanner) {
        this.scanner = scanner;
        // The logger is taken from the visitor, so this processor writes to the same logger as the
        // scan that created it.
        this.logger = scanner.logger;
    }

    /**
     * Parse, filter, then render: the filter must run before toString, because toString reads the
     * same list the filter shrinks.
     */
    public String process(TFile file) {
        logger.debug("Processing Debian file: {}", file.getAbsolutePath());
        DebianDependencies debianDependencies = DebianDependencies.parse(FileLines.readLines(file));
        filterDependencies(debianDependencies);
        return debianDependencies.toString();
    }

    private void filterDependencies(DebianDependencies debianDependencies) {
        // A ListIterator lets entries be removed during the walk; removing from the list inside a
        // for-each loop would throw ConcurrentModificationException.
        ListIterator<DebianDependency> iterator = debianDependencies.getDependencies().listIterator();
        while (iterator.hasNext()) {
            DebianDependency dependency = iterator.next();
            if (!scanner.isDependencyIncluded(dependency.getName())) {
                logger.debug("Excluding Debian dependency '{}'.", dependency);
                iterator.remove();
            }
        }
    }

    public static class DebianDependencies {

        /**
         * A plain list, so file order is kept and duplicate lines stay as separate entries.
         */
        private final List<DebianDependency> dependencies = new ArrayList<>();

        private DebianDependencies(List<String> lines) {
            parseLines(lines);
        }

        public static DebianDependencies parse(List<String> lines) {
            // Null lines give null rather than an empty holder.
            if (lines == null) {
                return null;
            }
            return new DebianDependencies(lines);
        }

        private void parseLines(List<String> lines) {
            for (String line: lines) {
                // Each line is trimmed first, so indentation does not produce an empty first
                // token; lines that do not parse are dropped without any message.
                DebianDependency dependency = DebianDependency.parse(line.trim());

                if (dependency != null) {
                    dependencies.add(dependency);
                }
            }
        }

        /**
         * Returns the live list, not a copy; filterDependencies depends on this to remove entries.
         */
        public List<DebianDependency> getDependencies() {
            return dependencies;
        }

        /**
         * Every entry line ends in "\n", the last one too; with no entries the result is "".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (DebianDependency dependency: dependencies) {
                sb.append(dependency.toString()).append("\n");
            }

            return sb.toString();
        }
    }

    public static class DebianDependency {
    	
		/**
		 * Declaration order matters: parse and getDistro test the UBUNTU marker before the DEBIAN
		 * one, and the first match wins.
		 */
		private enum DebianDistro {
    		UBUNTU("ubuntu", "ubuntu"), DEBIAN("deb", "debian");
    		
    		private final String marker;
    		private final String distroName;
    		
    		DebianDistro(String marker, String distroName) {
    			this.marker = marker;
    			this.distroName = distroName;
    		}
    	}
    	
        private final String name;
        private final String version;
        private final String suffix; // Ubuntu uses this suffix, for example: 2.20.1-1ubuntu1.2

        private DebianDependency(String name, String version, String suffix) {
            this.name = name;
            this.version = version;
            this.suffix = suffix;
        }

        /**
         * Expects exactly "name version" separated by whitespace; an empty line or any other token
         * count gives null. If the version contains a distro marker, it is split at the last '~'
         * before the marker, else the last '+', else the last '-', else at the marker itself.
         * Example: "2.20.1-1ubuntu1.2" becomes version "2.20.1" and suffix "-1ubuntu1.2".
         */
        public static DebianDependency parse(String line) {
            String name;
            String version;
            String suffix = null;

            if (line == null || line.isEmpty()) {
                return null;
            }

            String[] parts = line.split("\\s+");

            if (parts.length != 2) {
                return null;
            }

            name = parts[0].trim();

            if (name.isEmpty()) {
                return null;
            }

            version = parts[1].trim();

            if (version.isEmpty()) {
                return null;
            }

            // Only the first distro whose marker occurs anywhere in the version is used, and the
            // break stops a second split. Example: "1.2.3-4+deb10u1" has no "ubuntu", and its
            // "deb" is at index 8. There is no '~' before that, and the last '+' is at 7, so the
            // version becomes "1.2.3-4" and the suffix "+deb10u1".
            for (DebianDistro distro : DebianDistro.values()) {
                if (version.contains(distro.marker)) {
                	int markerIndex = version.lastIndexOf(distro.marker);
                	int suffixIndex;
                	// lastIndexOf with markerIndex searches backward from the marker, so a
                	// separator after the marker is never chosen; '~' beats '+' and '+' beats '-',
                	// even when a lower-ranked one sits nearer the marker.
                	if (version.lastIndexOf("~", markerIndex) >= 0) {
                		suffixIndex = version.lastIndexOf("~", markerIndex);
                	} else if (version.lastIndexOf("+", markerIndex) >= 0) {
	                	suffixIndex = version.lastIndexOf("+", markerIndex);
	                } else if (version.lastIndexOf("-", markerIndex) >= 0) {
                		suffixIndex = version.lastIndexOf("-", markerIndex);
                	} else {
                		// Distro name first
                		suffixIndex = markerIndex;
                	}
                    suffix = version.substring(suffixIndex);
                    version = version.substring(0, suffixIndex);
                    break;
                }
            }
            // With no marker in the version, the suffix stays null.
            return new DebianDependency(name, version, suffix);
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
        
        /**
         * Looks for markers in the suffix, not the version, in enum order; a null suffix or one
         * with no marker reports "debian". Example: suffix "-1ubuntu1.2" gives "ubuntu".
         */
        public String getDistro() {
        	if (suffix != null) {
	            for (DebianDistro distro : DebianDistro.values()) {
	                if (suffix.contains(distro.marker)) {
	                	return distro.distroName;
	                }
	            }
        	}
        	// Debian is default
        	return DebianDistro.DEBIAN.distroName;
        }

        /**
         * All three fields count, so version "1.0" with suffix "-1ubuntu1" is not equal to version
         * "1.0" with no suffix.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof DebianDependency)) {
                return false;
            }

            DebianDependency that = (DebianDependency)obj;
            return Objects.equals(this.name, that.name)
                    && Objects.equals(this.version, that.version)
                    && Objects.equals(this.suffix, that.suffix);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, version, suffix);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // The suffix is appended right after the version with no separator, which restores the
            // version text as read. Example: "git", "2.20.1", "-1ubuntu1.2" renders as
            // "git\t2.20.1-1ubuntu1.2".
            sb.append(name).append("\t").append(version);
            if (suffix != null) {
                sb.append(suffix);
            }
            return sb.toString();
        }
    }
}
