package com.telralix.insight.ide.eclipse.internal.scan;

import java.io.File;

/**
 * Persisting key-value store for the packages enlisted by outer hashes.
 */
class PackageIndexCache extends DiskBasedCache<String[]> {
    
    /**
     * Entries are stored under the name "packages" inside the given directory.
     */
    public PackageIndexCache(File dir) {
        super(dir, "packages");
    }

}
