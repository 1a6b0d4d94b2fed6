package com.telralix.insight.brain.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An entity which might exist as physical storage.
 */
public interface ReportEntity {
    /**
     * Check if the entity already exists.
     *
     * @return {@code true} when already exists
     */
    boolean exists();

    /**
     * Get an output stream associated with the entity.
     *
     * @return output stream
     * @throws IOException in case of an I/O related issue
     */
    OutputStream getOutputStream() throws IOException;

    /**
     * Get an input stream associated with the entity.
     *
     * @return input stream
     * @throws IOException in case of an I/O related issue
     */
    InputStream getInputStream() throws IOException;
}
