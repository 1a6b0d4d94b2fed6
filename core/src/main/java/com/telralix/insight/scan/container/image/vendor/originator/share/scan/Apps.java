/*
 * Finds the application packages among one layer's files and collects them by layer-relative path.
 * isAppsPkgFile decides from the path, and for executables from the first bytes on disk, whether a
 * file is worth reading; extractAppPkg then uses the same path rules in kind to pick a reader and
 * stores what that reader finds in pkgs. A path that kind does not recognise is tried as a Go
 * binary, so callers should pass only files that isAppsPkgFile accepts. One instance accumulates
 * results over many calls, and a later call for the same filename that finds packages replaces the
 * earlier list.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.insight.scan.container.image.vendor.neuvector.share.scan.GoBuild;
import com.telralix.insight.scan.container.image.vendor.neuvector.share.scan.Golang;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the application packages of one layer: Java archives, Python, Ruby, npm, PHP Composer,
 * .NET and R packages, and Go executables (through their embedded build info). The packages are
 * kept by the layer-relative path of the file they were read from.
 */
public class Apps {
    private static final Logger log = LoggerFactory.getLogger(Apps.class);
    /**
     * One mapper serves the npm, Composer and .NET readers; a Jackson ObjectMapper can be shared
     * for reading once configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * These values become each AppPackage's app name and are compared with kind's result to choose
     * a reader.
     */
    static final String JAVA = "jar";
    static final String PYTHON = "python";
    static final String RUBY = "ruby";
    static final String NPM = "npm";
    static final String PHP = "php";
    static final String DOTNET = ".net";
    static final String GOLANG = "golang";
    static final String RLANG = "R";

    /**
     * Matched against the lower-cased path, so "LIB.JAR" counts as well as "lib.jar".
     */
    private static final List<String> JAVA_ARCHIVES = Arrays.asList(".jar", ".war", ".ear");
    /**
     * The four bytes that open an ELF file; isExecutable matches them only when all four were
     * read.
     */
    private static final byte[] ELF_MAGIC = {0x7f, 'E', 'L', 'F'};
    /**
     * The two bytes that open a PE executable; only these two are checked.
     */
    private static final byte[] PE_MAGIC = {'M', 'Z'};

    /**
     * Fixed per instance; goPackages consults it for each module it reports.
     */
    private final boolean goReplacements;
    /**
     * Keyed by layer-relative filename and holding only non-empty lists, since extractAppPkg skips
     * files that yield nothing.
     */
    private final Map<String, List<AppPackage>> pkgs = new HashMap<>();

    /**
     * @param goReplacements report a replaced Go dependency under its replacement module
     */
    public Apps(boolean goReplacements) {
        this.goReplacements = goReplacements;
    }

    /**
     * Returns the live map, so it keeps growing with later extractAppPkg calls.
     */
    public Map<String, List<AppPackage>> getPkgs() {
        return pkgs;
    }

    /**
     * @param filename path relative to the layer root
     * @param fullpath path on disk; its first bytes tell an executable
     */
    public static boolean isAppsPkgFile(String filename, String fullpath) {
        // The path test runs first, so the file on disk is opened only when the path matches no
        // known kind.
        return kind(filename) != null || isExecutable(fullpath);
    }

    /**
     * The DESCRIPTION file of an installed R package: ".../R/library/pkg/DESCRIPTION" or
     * ".../R/site-library/pkg/DESCRIPTION".
     */
    public static boolean isRlangPackage(String filename) {
        // Backslashes become slashes first so Windows-style paths match; startsWith covers a path
        // such as "R/library/ggplot2/DESCRIPTION" with no directory before "R", while contains
        // covers "usr/lib/R/library/ggplot2/DESCRIPTION".
        String p = slashes(filename);
        return p.endsWith("/DESCRIPTION") && (p.contains("/R/library/") || p.contains("/R/site-library/")
                || p.startsWith("R/library/") || p.startsWith("R/site-library/"));
    }

    /**
     * Reads the packages of one file and keeps them under its name. A file that holds none adds
     * nothing.
     */
    public void extractAppPkg(String filename, String fullpath, Path baseDir) throws IOException {
        // kind is null for a file accepted only as an executable; the final else sends every such
        // file to goPackages.
        String kind = kind(filename);
        List<AppPackage> found;
        if (JAVA.equals(kind)) {
            found = javaPackages(filename, fullpath);
        } else if (PYTHON.equals(kind) || RLANG.equals(kind)) {
            // Python and R share one header reader that differs only in the name key, e.g. "Name:
            // requests" in a METADATA file versus "Package: ggplot2" in a DESCRIPTION file.
            found = headerPackage(kind, filename, fullpath, PYTHON.equals(kind) ? "Name: " : "Package: ");
        } else if (RUBY.equals(kind)) {
            found = rubyPackage(filename);
        } else if (NPM.equals(kind)) {
            found = npmPackage(filename, fullpath);
        } else if (PHP.equals(kind)) {
            found = composerPackages(filename, fullpath);
        } else if (DOTNET.equals(kind)) {
            found = dotnetPackages(filename, fullpath);
        } else {
            found = goPackages(filename, fullpath);
        }
        // An empty result adds no entry; a non-empty one overwrites any earlier list stored under
        // the same filename.
        if (!found.isEmpty()) {
            pkgs.put(filename, found);
        }
    }

    private static String kind(String filename) {
        String p = slashes(filename);
        String lower = p.toLowerCase();
        // The order of these checks decides the kind when a path fits several, e.g. a ".jar" under
        // node_modules is still JAVA.
        if (JAVA_ARCHIVES.stream().anyMatch(lower::endsWith)) {
            return JAVA;
        }
        // Case-sensitive; e.g.
        // "usr/lib/python3.11/site-packages/requests-2.31.0.dist-info/METADATA" gives PYTHON.
        if ((p.contains("site-packages/") || p.contains("dist-packages/"))
                && (p.endsWith(".dist-info/METADATA") || p.endsWith(".egg-info/PKG-INFO"))) {
            return PYTHON;
        }
        if (p.contains("specifications/") && p.endsWith(".gemspec")) {
            return RUBY;
        }
        // Only a package.json inside node_modules matches, so an application's own top-level
        // package.json is not read.
        if (p.contains("node_modules/") && p.endsWith("/package.json")) {
            return NPM;
        }
        // equals covers a composer.lock at the layer root, where no slash precedes the name.
        if (p.equals("composer.lock") || p.endsWith("/composer.lock")) {
            return PHP;
        }
        if (p.endsWith(".deps.json")) {
            return DOTNET;
        }
        if (isRlangPackage(p)) {
            return RLANG;
        }
        return null;
    }

    private static boolean isExecutable(String fullpath) {
        // A null path counts as not executable instead of throwing.
        if (fullpath == null) {
            return false;
        }
        byte[] head = new byte[4];
        try (InputStream in = Files.newInputStream(Paths.get(fullpath))) {
            // readNBytes may return fewer than four bytes for a short file; a two-byte file "MZ"
            // still passes the PE test because that test needs only n >= 2.
            int n = in.readNBytes(head, 0, head.length);
            return n == 4 && Arrays.equals(head, ELF_MAGIC)
                    || n >= 2 && head[0] == PE_MAGIC[0] && head[1] == PE_MAGIC[1];
        } catch (IOException e) {
            return false;
        }
    }

    private static String slashes(String path) {
        return path.replace('\\', '/');
    }

    private List<AppPackage> javaPackages(String filename, String fullpath) throws IOException {
        List<AppPackage> found = new ArrayList<>();
        // A file that is not a valid zip makes ZipFile throw an IOException, which propagates out
        // of extractAppPkg.
        try (ZipFile zip = new ZipFile(fullpath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Every embedded pom.properties counts, so an archive bundling other Maven
                // artifacts yields one package per artifact, all under the same filename.
                if (name.startsWith("META-INF/maven/") && name.endsWith("/pom.properties")) {
                    Properties props = new Properties();
                    try (InputStream in = zip.getInputStream(entry)) {
                        props.load(in);
                    }
                    String group = props.getProperty("groupId");
                    String artifact = props.getProperty("artifactId");
                    String version = props.getProperty("version");
                    // All three must be non-blank; e.g. groupId "org.slf4j", artifactId
                    // "slf4j-api" and version "2.0.9" give the name "org.slf4j:slf4j-api" with
                    // version "2.0.9".
                    if (StringUtils.isNoneBlank(group, artifact, version)) {
                        found.add(new AppPackage(JAVA, group + ":" + artifact, version, filename));
                    }
                }
            }
            ZipEntry manifestEntry = zip.getEntry("META-INF/MANIFEST.MF");
            // The manifest is read only when no pom.properties produced a package.
            if (found.isEmpty() && manifestEntry != null) {
                Attributes attrs;
                try (InputStream in = zip.getInputStream(manifestEntry)) {
                    attrs = new Manifest(in).getMainAttributes();
                }
                // Implementation-Title wins and Bundle-SymbolicName is used only when the title is
                // missing or blank; the version line below follows the same rule.
                String title = StringUtils.firstNonBlank(attrs.getValue("Implementation-Title"), attrs.getValue("Bundle-SymbolicName"));
                String version = StringUtils.firstNonBlank(attrs.getValue("Implementation-Version"), attrs.getValue("Bundle-Version"));
                if (StringUtils.isNoneBlank(title, version)) {
                    found.add(new AppPackage(JAVA, title, version, filename));
                }
            }
        }
        return found;
    }

    /**
     * Python METADATA / PKG-INFO and R DESCRIPTION files: "name-key: x" and "Version: y" header
     * lines.
     */
    private List<AppPackage> headerPackage(String kind, String filename, String fullpath, String nameKey) throws IOException {
        String name = null;
        String version = null;
        // The whole file is read as UTF-8; bytes that are not valid UTF-8 make readAllLines throw
        // an IOException.
        for (String line : Files.readAllLines(Paths.get(fullpath), StandardCharsets.UTF_8)) {
            // For Python the first empty line ends the header block, so "Name: " text in the
            // description body below it is never read; R files are read to the end.
            if (line.isEmpty() && PYTHON.equals(kind)) {
                break;
            }
            // The first line for each key wins; later lines with the same key are ignored.
            if (name == null && line.startsWith(nameKey)) {
                name = line.substring(nameKey.length()).trim();
            } else if (version == null && line.startsWith("Version: ")) {
                version = line.substring("Version: ".length()).trim();
            }
        }
        return single(kind, name, version, filename);
    }

    /**
     * specifications/name-version.gemspec: the version starts after the last '-' that precedes a
     * digit.
     */
    private List<AppPackage> rubyPackage(String filename) {
        // Only the file name is parsed; the gemspec itself is never opened.
        String base = Paths.get(filename).getFileName().toString();
        base = base.substring(0, base.length() - ".gemspec".length());
        // Scanning backwards splits at the last '-' before a digit, e.g. "aws-sdk-core-3.191.0"
        // gives name "aws-sdk-core" and version "3.191.0"; i > 0 keeps the name non-empty, and a
        // base such as "rake" with no such dash yields nothing.
        for (int i = base.length() - 2; i > 0; i--) {
            if (base.charAt(i) == '-' && Character.isDigit(base.charAt(i + 1))) {
                return single(RUBY, base.substring(0, i), base.substring(i + 1), filename);
            }
        }
        return new ArrayList<>();
    }

    private List<AppPackage> npmPackage(String filename, String fullpath) throws IOException {
        JsonNode node = MAPPER.readTree(Paths.get(fullpath).toFile());
        // path returns a missing node for an absent key, and asText(null) then gives null, so a
        // package.json without name or version adds nothing.
        return single(NPM, node.path("name").asText(null), node.path("version").asText(null), filename);
    }

    private List<AppPackage> composerPackages(String filename, String fullpath) throws IOException {
        JsonNode node = MAPPER.readTree(Paths.get(fullpath).toFile());
        List<AppPackage> found = new ArrayList<>();
        // Runtime and dev dependencies are reported alike, with nothing to tell them apart.
        for (String section : Arrays.asList("packages", "packages-dev")) {
            for (JsonNode p : node.path(section)) {
                // A leading "v" is dropped, e.g. "v2.3.1" becomes "2.3.1"; a missing version stays
                // null and single then skips the entry.
                String version = StringUtils.removeStart(p.path("version").asText(null), "v");
                found.addAll(single(PHP, p.path("name").asText(null), version, filename));
            }
        }
        return found;
    }

    /**
     * *.deps.json: the "libraries" of type "package", named "Name/Version".
     */
    private List<AppPackage> dotnetPackages(String filename, String fullpath) throws IOException {
        JsonNode node = MAPPER.readTree(Paths.get(fullpath).toFile());
        List<AppPackage> found = new ArrayList<>();
        // If "libraries" is absent, path yields a missing node that has no fields, so the loop
        // finds nothing.
        Iterator<Map.Entry<String, JsonNode>> it = node.path("libraries").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> lib = it.next();
            // Keys split at the first '/', e.g. "Newtonsoft.Json/13.0.3" gives name
            // "Newtonsoft.Json" and version "13.0.3"; a key without '/' or starting with it is
            // skipped, as are entries whose type is not "package".
            int slash = lib.getKey().indexOf('/');
            if (slash > 0 && "package".equals(lib.getValue().path("type").asText())) {
                found.add(new AppPackage(DOTNET, lib.getKey().substring(0, slash), lib.getKey().substring(slash + 1), filename));
            }
        }
        return found;
    }

    /**
     * An ELF or PE executable with Go build info: the Go standard library at the toolchain version,
     * the main module and every dependency. Other executables hold no packages.
     */
    private List<AppPackage> goPackages(String filename, String fullpath) throws IOException {
        List<AppPackage> found = new ArrayList<>();
        Golang.RawBuildInfo raw;
        try {
            // Any failure to read build info is treated as "not a Go executable" and returns an
            // empty list rather than an error.
            raw = Golang.readRawBuildInfo(Paths.get(fullpath), false);
        } catch (IOException | RuntimeException e) {
            log.debug("not a Go executable: {}", filename);
            return found;
        }
        // The toolchain version loses its "go" prefix, e.g. "go1.21.5" gives stdlib "1.21.5"; this
        // entry is added even when the module data below is empty.
        found.add(new AppPackage(GOLANG, "stdlib", StringUtils.removeStart(raw.getVersion(), "go"), filename));
        if (raw.getModule().isEmpty()) {
            return found;
        }
        GoBuild.BuildInfo info;
        try {
            // Unlike the read above, a failure to parse module data that was found goes to the
            // caller as an IOException.
            info = GoBuild.parseBuildInfo(raw.getModule());
        } catch (Exception e) {
            throw new IOException("invalid Go build info in " + filename, e);
        }
        List<GoBuild.Module> modules = new ArrayList<>();
        if (info.main != null) {
            modules.add(info.main);
        }
        modules.addAll(info.deps);
        for (GoBuild.Module m : modules) {
            // With goReplacements on, a replaced module is reported by its replacement's path and
            // version; otherwise the original requirement is kept.
            GoBuild.Module reported = goReplacements && m.replace != null ? m.replace : m;
            found.add(new AppPackage(GOLANG, reported.path, reported.version, filename));
        }
        return found;
    }

    private static List<AppPackage> single(String kind, String name, String version, String filename) {
        List<AppPackage> found = new ArrayList<>();
        // Both values must be non-blank; a null, empty or whitespace-only name or version yields
        // an empty list.
        if (StringUtils.isNoneBlank(name, version)) {
            found.add(new AppPackage(kind, name, version, filename));
        }
        return found;
    }
}
