/*
 * Turns files taken from a container image, keyed by path, into a flat list of package name and
 * version records. detectFeatures runs four detectors in a fixed order and joins their lists: the
 * Alpine apk database, Debian dpkg status data, an RPM package listing, and a plain "name
 * (version)" list. Each detector removes duplicates only within its own output, using a map keyed
 * "name#version", so the same package found by two detectors appears twice. Every record copies
 * the inBase flag of the file it was read from. In most cases a version that cannot be parsed
 * drops only that one entry.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.RPMPackage;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.ScanUtils;
import com.telralix.insight.scan.container.image.vendor.originator.share.utils.Version;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Features {

    private static final Logger log = LoggerFactory.getLogger(Features.class);
    /**
     * Group 1 captures the source name and group 3 the text inside an optional parenthesised part.
     * For example, "Source: openssl (1.1.1n-0)" gives "openssl" and "1.1.1n-0", while "Source:
     * zlib" leaves group 3 null.
     */
    private static final Pattern DPKG_SRC_CAPTURE_REGEXP = Pattern.compile("Source: ([^\\s]*)( \\((.*)\\))?");
    /**
     * A dpkg Status value must contain this text for the package to count as installed. Entries
     * from status.d files skip this check.
     */
    private static final String INSTALLED_STATUS = "install ok installed";
    /**
     * Both groups are greedy, so "requests (2.31.0)" yields "requests" and "2.31.0". When a line
     * has several parenthesised parts, the last one becomes the version.
     */
    private static final Pattern PIP_PACKAGES_REGEXP = Pattern.compile("(.*) \\((.*)\\)");

    /**
     * The result lists apk, dpkg, rpm and then other packages, with no removal of duplicates
     * across detectors.
     */
    public static List<FeatureVersion> detectFeatures(String nsName, Map<String, FeatureFile> data) {
        List<FeatureVersion> packages = new ArrayList<>();
        packages.addAll(detectAPK(data));
        packages.addAll(detectDPKG(data));
        packages.addAll(detectRPM(nsName, data));
        packages.addAll(detectOthers(data));
        return packages;
    }

    /**
     * Only the largest file whose path is in ScanUtils.RPM_PKG_Files is parsed, and the others are
     * ignored. Because the test is a strict ">" starting from 0, an empty file is never picked,
     * and on equal sizes the first one met in map iteration order wins.
     */
    static List<FeatureVersion> detectRPM(String namespace, Map<String, FeatureFile> files) {
        FeatureFile rpmFF = null;
        int max = 0;
        for (Map.Entry<String, FeatureFile> entry : files.entrySet()) {
            String fn = entry.getKey();
            FeatureFile ff = entry.getValue();
            if (ScanUtils.RPM_PKG_Files.contains(fn) && ff.getData().length > max) {
                rpmFF = ff;
                max = ff.getData().length;
            }
        }
        if (rpmFF == null) {
            return new ArrayList<>();
        }

        Map<String, FeatureVersion> packagesMap = new HashMap<>();

        // Try to parse as JSON first
        try {
            // Any exception thrown while unmarshalling drops the JSON attempt and sends the same
            // bytes to the line-based parser below.
            List<RPMPackage> pkgs = CustomUtils.unmarshalList(rpmFF.getData(), RPMPackage.class);
            for (RPMPackage p : pkgs) {
                // Skip packages with null version or release
                if (p.getVersion() == null || p.getRelease() == null) {
                    log.warn("Skipping package with null version or release: " + p.getName());
                    continue;
                }

                Version version;
                try {
                    // Only prefix the version with "epoch:" when the epoch is non-zero
                    if (p.getEpoch() == 0) {
                        version = Version.newVersion(p.getVersion() + "-" + p.getRelease());
                    } else {
                        version = Version.newVersion(p.getEpoch() + ":" + p.getVersion() + "-" + p.getRelease());
                    }
                } catch (Exception e) {
                    log.warn("Failed to parse package version: " + e.getMessage());
                    continue;
                }

                FeatureVersion pkg = new FeatureVersion();
                pkg.setPackage(p.getName());
                pkg.setVersion(version);
                pkg.setInBase(rpmFF.isInBase());
                // Keying on name plus version merges exact repeats but keeps several versions of
                // the same package as separate records.
                packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
            }
        } catch (Exception jsonEx) {
            // If JSON parsing fails, try legacy text format as fallback
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(rpmFF.getData())))) {
                // Each line must have exactly two space-separated tokens, name and version. Any
                // other shape is skipped without a log message, and gpg-pubkey lines are dropped.
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.trim().split(" ");
                    if (parts.length == 2 && !"gpg-pubkey".equals(parts[0])) {
                        try {
                            // An empty-epoch prefix is stripped, so "(none):5.1-2" becomes
                            // "5.1-2".
                            Version version = Version.newVersion(parts[1].replace("(none):", ""));
                            FeatureVersion pkg = new FeatureVersion();
                            pkg.setPackage(parts[0]);
                            pkg.setVersion(version);
                            pkg.setInBase(rpmFF.isInBase());
                            packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
                        } catch (Exception e) {
                            log.warn("Could not parse package version '" + parts[1] + "': " + e.getMessage());
                        }
                    }
                }
            } catch (IOException ioEx) {
                log.error("Failed to read legacy RPM format: " + ioEx.getMessage());
            }
        }

        return new ArrayList<>(packagesMap.values());
    }

    private static List<FeatureVersion> detectAPK(Map<String, FeatureFile> files) {
        // The path is normalised so that this lookup matches the form the file-map keys are stored
        // in.
        String apkPackageFile = CustomUtils.normalizePathSeparators("lib/apk/db/installed");
        FeatureFile f = files.get(apkPackageFile);
        if (f == null) {
            return new ArrayList<>();
        }

        Map<String, FeatureVersion> packagesMap = new HashMap<>();

        // One record gathers fields over several lines and is replaced only once a complete stanza
        // has been stored.
        FeatureVersion pkg = new FeatureVersion();
        try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {
            while (scanner.hasNextLine()) {
                String line = StringUtils.trim(scanner.nextLine());
                // o - origin, P - name, V- version
                if (line.length() > 3) {
                    if (line.startsWith("P:")) {
                        pkg.setPackage(StringUtils.removeStart(line, "P:"));
                    } else if (line.startsWith("V:")) {
                        try {
                            pkg.setVersion(Version.newVersion(StringUtils.removeStart(line, "V:")));
                        } catch (Exception e) {
                            log.warn("could not parse package version '{}'. skipping", line.substring(2), e);
                        }
                    } else if (line.startsWith("o:")) {
                        // Both "P:" and "o:" write the package name, so whichever comes last in a
                        // stanza becomes the recorded name.
                        pkg.setPackage(StringUtils.removeStart(line, "o:"));
                    }
                }

                // A blank line ends a stanza. A record lacking a name or version is not reset, so
                // its fields carry into the next stanza until one completes it.
                if (line.isEmpty() && StringUtils.isNotEmpty(pkg.getPackage()) && pkg.getVersion() != null && StringUtils.isNotEmpty(pkg.getVersion().toString())) {
                    pkg.setInBase(f.isInBase());
                    packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
                    pkg = new FeatureVersion();
                }
            }

            // Stores the last stanza when the file does not end with a blank line.
            if (StringUtils.isNotEmpty(pkg.getPackage()) && pkg.getVersion() != null && StringUtils.isNotEmpty(pkg.getVersion().toString())) {
                pkg.setInBase(f.isInBase());
                packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
            }
        }

        return new ArrayList<>(packagesMap.values());
    }

    /**
     * All matching files write into one map, so duplicates are removed across the status file and
     * the status.d entries. Only status-file entries are checked against the Status field.
     */
    private static List<FeatureVersion> detectDPKG(Map<String, FeatureFile> files) {
        String dpkgPackageFile = CustomUtils.normalizePathSeparators("var/lib/dpkg/status");
        String dpkgPackageDir = CustomUtils.normalizePathSeparators("var/lib/dpkg/status.d/");
        Map<String, FeatureVersion> packagesMap = new HashMap<>();
        for (Map.Entry<String, FeatureFile> entry : files.entrySet()) {
            String name = entry.getKey();
            FeatureFile file = entry.getValue();
            // optionally parse the dpkg/status file
            if (name.equals(dpkgPackageFile)) {
                // new String(byte[]) decodes with the platform default charset.
                parseDPKGFeatureFile(packagesMap, new String(file.getData()), file.isInBase(), false);
                // Or parse the dpkg/status.d files
            } else if (name.startsWith(dpkgPackageDir)) {
                parseDPKGFeatureFile(packagesMap, new String(file.getData()), file.isInBase(), true);
            }
        }

        return new ArrayList<>(packagesMap.values());
    }

    /**
     * A version in parentheses on a "Source:" line overrides any earlier one, while a "Version:"
     * line only fills an empty version. The package's own version is therefore used only when
     * Source gives none.
     */
    private static void parseDPKGFeatureFile(Map<String, FeatureVersion> packagesMap, String fileContent, boolean inBase, boolean installed) {

        DpkgPackage pkg = new DpkgPackage();
        try (Scanner scanner = new Scanner(fileContent)) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("Package: ")) {
                    pkg.setPkgName(StringUtils.trim(StringUtils.removeStart(line, "Package: ")));
                } else if (line.startsWith("Status: ")) {
                    pkg.setStatus(StringUtils.trim(StringUtils.removeStart(line, "Status: ")));
                } else if (line.startsWith("Source: ")) {
                    Matcher m = DPKG_SRC_CAPTURE_REGEXP.matcher(line);
                    if (m.find()) {
                        pkg.setSource(m.group(1).trim());
                        if (m.group(3) != null) {
                            try {
                                pkg.setVersion(Version.newVersion(m.group(3).trim()).toString());
                            } catch (Exception e) {
                                log.warn("could not parse package version '{}'. skipping", line.substring(1), e);
                            }
                        }
                    }
                } else if (line.startsWith("Version: ") && StringUtils.isEmpty(pkg.getVersion())) {
                    try {
                        pkg.setVersion(Version.newVersion(StringUtils.removeStart(line, "Version: ")).toString());
                    } catch (Exception e) {
                        log.warn("could not parse package version '{}'. skipping", line.substring(1), e);
                    }
                } else if (line.isEmpty()) {
                    addDPKGFeature(packagesMap, pkg, inBase, installed);
                    pkg = new DpkgPackage();
                }
            }
        }

        // Stores the last paragraph when no blank line follows it. An empty leftover record fails
        // the checks in addDPKGFeature and is dropped.
        addDPKGFeature(packagesMap, pkg, inBase, installed);

    }

    /**
     * Needs a version and at least one of package name or source. The record is kept only if the
     * caller marked the file as installed or its Status contains INSTALLED_STATUS.
     */
    private static void addDPKGFeature(Map<String, FeatureVersion> packagesMap, DpkgPackage pkg, boolean inBase, boolean installed) {
        // no empty string or null values...
        if ((StringUtils.isNotEmpty(pkg.getPkgName()) || StringUtils.isNotEmpty(pkg.getSource())) && StringUtils.isNotEmpty(pkg.getVersion())) {
            // For example, source "openssl" with package "libssl1.1" gives "openssl/libssl1.1".
            // With only one of the two set, that value is used alone.
            String name;
            // if we have both values we have to write <source>/<package>
            if (StringUtils.isNotEmpty(pkg.getPkgName()) && StringUtils.isNotEmpty(pkg.getSource())) {
                name = pkg.getSource() + "/" + pkg.getPkgName();
            } else if (StringUtils.isNotEmpty(pkg.getSource())) {
                name = pkg.getSource();
            } else {
                name = pkg.getPkgName();
            }

            // The version string was already normalised through Version.toString when it was
            // stored and is parsed again here without a try block.
            Version ver = Version.newVersion(pkg.getVersion());
            FeatureVersion fv = new FeatureVersion(name, ver, inBase);
            if (installed || StringUtils.contains(pkg.getStatus(), INSTALLED_STATUS)) {
                packagesMap.put(fv.getPackage() + "#" + fv.getVersion().toString(), fv);
            }
        }
    }

    private static List<FeatureVersion> detectOthers(Map<String, FeatureFile> files) {
        // This key is looked up exactly as written, without path normalisation.
        FeatureFile f = files.get("others_modules");
        if (f == null) {
            return Collections.emptyList();
        }
        Map<String, FeatureVersion> packagesMap = new HashMap<>();
        try (Scanner scanner = new Scanner(new ByteArrayInputStream(f.getData()))) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                Matcher m = PIP_PACKAGES_REGEXP.matcher(line);
                if (m.find() && m.groupCount() >= 2) {
                    FeatureVersion pkg = new FeatureVersion();

                    // Lowercasing merges names that differ only in case when their versions are
                    // equal, for example "Django (4.2)" and "django (4.2)".
                    pkg.setPackage(m.group(1).toLowerCase()); // convert to lowercase
                    try {
                        pkg.setVersion(Version.newVersion(m.group(2)));
                    } catch (IllegalArgumentException e) {
                        log.warn("could not parse package version '{}': {}. skipping", m.group(2), e.getMessage(), e);
                        continue;
                    }
                    pkg.setInBase(f.isInBase());
                    packagesMap.put(pkg.getPackage() + "#" + pkg.getVersion().toString(), pkg);
                }
            }
        }

        return new ArrayList<>(packagesMap.values());
    }

    /**
     * Holds a namespace name and an optional RHEL version string. The one-argument constructor
     * leaves rhelVer null.
     */
    public static class Namespace {
        private String name;
        private String rhelVer;

        public Namespace(String name) {
            this.name = name;
        }

        public Namespace(String name, String rhelVer) {
            this.name = name;
            this.rhelVer = rhelVer;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRhelVer() {
            return rhelVer;
        }

        public void setRhelVer(String rhelVer) {
            this.rhelVer = rhelVer;
        }
    }

    /**
     * Mutable accumulator for one dpkg paragraph. The version is kept as the string form of a
     * parsed Version, and an empty value means no version has been read yet.
     */
    public static class DpkgPackage {
        private String pkgName;
        private String status;
        private String source;
        private String version;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
