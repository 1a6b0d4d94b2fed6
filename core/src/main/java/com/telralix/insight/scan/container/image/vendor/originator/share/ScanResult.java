/*
 * A plain data holder for one image scan: where the image came from, its identity and config, the
 * scan kinds asked for, an error code, and the modules found, each with its own vulnerabilities.
 * Fields are set and read through plain accessors with no checks; reference fields stay null and
 * size stays 0 until a setter runs. ScanModule creates and owns its vulnerability list, while the
 * top-level list setters keep whatever list the caller passes in.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one image scan: where the image came from, its config, and the modules (OS and
 * application packages) found in its layers.
 */
public class ScanResult {

    /**
     * Why a scan failed, or SCAN_ERR_NONE.
     */
    public enum ScanErrorCode {
        /**
         * The value for a scan with no error; note that the error field itself starts null, not
         * SCAN_ERR_NONE, until setError is called.
         */
        SCAN_ERR_NONE,
        SCAN_ERR_NETWORK,
        SCAN_ERR_NOT_SUPPORT,
        SCAN_ERR_SIZE_OVER_LIMIT,
        SCAN_ERR_PACKAGE,
        SCAN_ERR_DATABASE,
        SCAN_ERR_TIMEOUT,
        SCAN_ERR_IN_PROGRESS,
        SCAN_ERR_REGISTRY_API,
        SCAN_ERR_FILE_SYSTEM,
        SCAN_ERR_CONTAINER_API,
        SCAN_ERR_XRAY_API,
        SCAN_ERR_CONTAINER_EXIT,
        SCAN_ERR_AUTHENTICATION,
        SCAN_ERR_CERTIFICATE,
        SCAN_ERR_CANCELED,
        SCAN_ERR_DRIVER_API_NOT_SUPPORT,
        SCAN_ERR_IMAGE_NOT_FOUND,
        SCAN_ERR_AWS_DOWNLOAD_ERR,
        SCAN_ERR_ARGUMENT
    }

    /**
     * Who produced the result.
     */
    public enum ScanProvider {
        Sonatype
    }

    /**
     * The kinds of scan that were asked for.
     */
    public static class ScanTypeMap {
        /**
         * Both flags are final and set only by the constructor, so a ScanTypeMap cannot change
         * once made.
         */
        private final boolean vulnerabilities;
        private final boolean secrets;

        public ScanTypeMap(boolean vulnerabilities, boolean secrets) {
            this.vulnerabilities = vulnerabilities;
            this.secrets = secrets;
        }

        public boolean isVulnerabilities() {
            return vulnerabilities;
        }

        public boolean isSecrets() {
            return secrets;
        }
    }

    /**
     * One package found in the image. The source is the OS namespace for OS packages and the
     * application kind for application packages; file is where an application package was found.
     */
    public static class ScanModule {
        private String name;
        private String version;
        private String source;
        private String file;
        /**
         * Created with the module and never replaced; as there is no setter, callers add
         * vulnerabilities to the list that getVuls returns.
         */
        private final List<ScanModuleVul> vuls = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        /**
         * Returns the module's own list, not a copy, so changes through it change the module.
         */
        public List<ScanModuleVul> getVuls() {
            return vuls;
        }
    }

    /**
     * One vulnerability of a module.
     */
    public static class ScanModuleVul {
        private String name;
        /**
         * Free text; no set of allowed values is enforced here.
         */
        private String status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    private ScanProvider provider;
    /**
     * Null until setError is called; callers must not assume SCAN_ERR_NONE.
     */
    private ScanErrorCode error;
    private String registry;
    private String repository;
    private String tag;
    private String imageID;
    private String digest;
    /**
     * Kept as a string, unlike the Instant in ImageInfo, so any conversion or format is up to
     * whoever fills it.
     */
    private String created;
    /**
     * No unit is fixed here; it reads 0 when never set.
     */
    private long size;
    /**
     * This list, cmds, envs and modules start null, unlike ScanModule's vulnerability list, so
     * readers must handle null.
     */
    private List<String> layers;
    private List<String> cmds;
    private List<String> envs;
    private ScanTypeMap scanTypesRequested;
    private List<ScanModule> modules;

    public ScanProvider getProvider() {
        return provider;
    }

    public void setProvider(ScanProvider provider) {
        this.provider = provider;
    }

    public ScanErrorCode getError() {
        return error;
    }

    public void setError(ScanErrorCode error) {
        this.error = error;
    }

    public String getRegistry() {
        return registry;
    }

    public void setRegistry(String registry) {
        this.registry = registry;
    }

    public String getRepository() {
        return repository;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public List<String> getLayers() {
        return layers;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show through this
     * result.
     */
    public void setLayers(List<String> layers) {
        this.layers = layers;
    }

    public List<String> getCmds() {
        return cmds;
    }

    public void setCmds(List<String> cmds) {
        this.cmds = cmds;
    }

    public List<String> getEnvs() {
        return envs;
    }

    public void setEnvs(List<String> envs) {
        this.envs = envs;
    }

    public ScanTypeMap getScanTypesRequested() {
        return scanTypesRequested;
    }

    public void setScanTypesRequested(ScanTypeMap scanTypesRequested) {
        this.scanTypesRequested = scanTypesRequested;
    }

    public List<ScanModule> getModules() {
        return modules;
    }

    /**
     * Stores the given list by reference; a null argument leaves modules null.
     */
    public void setModules(List<ScanModule> modules) {
        this.modules = modules;
    }
}
