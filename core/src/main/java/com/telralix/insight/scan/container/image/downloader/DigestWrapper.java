package com.telralix.insight.scan.container.image.downloader;

/**
 * Wrapper interface for digest values, to avoid direct dependency on library-specific types.
 */
public interface DigestWrapper {

    /**
     * Returns the digest as string.
     */
    @Override
    String toString();

}
