/*
 * Serializable holder for a finished Scan model, set once through the constructor. It is a
 * separate class from the nested Scanner.ScanResult.
 */
package com.telralix.insight.ci.client;

import com.telralix.insight.scan.model.Scan;

import java.io.Serializable;

/**
 * The result of a workspace scan.
 */
public final class ScanResult
    implements Serializable
{
    private static final long serialVersionUID = -9180342984117922804L;

    public final Scan scan;

    public ScanResult(final Scan scan)
    {
        this.scan = scan;
    }
}
