package com.telralix.insight.scan.container.image;

import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;

/**
 * Failure of an image scan, carrying the scan error code that tells what went wrong.
 */
public class ContainerImageScanException extends Exception {

    private final ScanResult.ScanErrorCode errorCode;

    public ContainerImageScanException(final ScanResult.ScanErrorCode errorCode) {
        this(errorCode, null);
    }

    public ContainerImageScanException(final ScanResult.ScanErrorCode errorCode, final Throwable cause) {
        super(errorCode + (cause != null ? ": " + cause.getMessage() : ""), cause);
        this.errorCode = errorCode;
    }

    public ScanResult.ScanErrorCode getErrorCode() {
        return errorCode;
    }
}
