/*
 * Serializable holder for masking options; the deprecated sendCIDetails flag is transient, so
 * serialization stores only anonymizePaths.
 */
package com.telralix.insight.ci.config;

import java.io.Serializable;

public final class MaskConfig
    implements Serializable
{
    private static final long serialVersionUID = 6484462549102065558L;

    @Deprecated
    public transient boolean sendCIDetails = true;

    public boolean anonymizePaths;
}
