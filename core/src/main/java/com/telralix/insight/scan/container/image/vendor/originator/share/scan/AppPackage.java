package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

/**
 * An application package found in an image: the kind of application (jar, python, npm, golang,
 * ...), the module name and version, and the file it was found in.
 */
public class AppPackage {
    private final String appName;
    private final String moduleName;
    private final String version;
    private final String fileName;

    public AppPackage(String appName, String moduleName, String version, String fileName) {
        this.appName = appName;
        this.moduleName = moduleName;
        this.version = version;
        this.fileName = fileName;
    }

    public String getAppName() {
        return appName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getVersion() {
        return version;
    }

    public String getFileName() {
        return fileName;
    }
}
