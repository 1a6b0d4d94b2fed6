/*
 * Adapts Jib's DescriptorDigest to DigestWrapper so that callers see the digest only as text,
 * through toString.
 */
package com.telralix.insight.scan.container.image.downloader.jib;

import com.google.cloud.tools.jib.api.DescriptorDigest;
import com.telralix.insight.scan.container.image.downloader.DigestWrapper;

/**
 * Jib implementation of DigestWrapper.
 */
public class JibDigestWrapper implements DigestWrapper {

    private final DescriptorDigest digest;

    public JibDigestWrapper(DescriptorDigest digest) {
        this.digest = digest;
    }

    @Override
    public String toString() {
        return digest.toString();
    }

}
