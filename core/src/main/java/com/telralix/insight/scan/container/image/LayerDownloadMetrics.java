package com.telralix.insight.scan.container.image;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts the bytes of one blob pull: the size the registry announces and the bytes written so far.
 * The written count is logged when the blob is complete.
 */
public class LayerDownloadMetrics {
    private static final Logger log = LoggerFactory.getLogger(LayerDownloadMetrics.class);

    /**
     * What is being pulled, named in the log lines.
     */
    public enum LoggingProps {
        IMAGE("image layer"),
        MANIFEST("image config");

        private final String label;

        LoggingProps(final String label) {
            this.label = label;
        }
    }

    private final LoggingProps loggingProps;
    private final AtomicLong blobSize = new AtomicLong(-1);
    private final AtomicLong written = new AtomicLong();

    public LayerDownloadMetrics(final LoggingProps loggingProps) {
        this.loggingProps = loggingProps;
    }

    public static LayerDownloadMetrics getLayerDownloadMetricsInstance(final LoggingProps loggingProps) {
        return new LayerDownloadMetrics(loggingProps);
    }

    public Consumer<Long> blobSizeListener() {
        return size -> {
            blobSize.set(size);
            log.debug("Pulling {} of {} bytes", loggingProps.label, size);
        };
    }

    public Consumer<Long> writtenByteCountListener() {
        return count -> {
            long total = written.addAndGet(count);
            if (total == blobSize.get()) {
                log.debug("Pulled {}: {} bytes", loggingProps.label, total);
            }
        };
    }
}
