package com.telralix.nexus.iq;

import java.util.List;

public interface FormatSpecific {

    /**
     * A list of formats that this updater supports.
     */
    List<String> getSupportedFormats();

    /**
     * Returns true if the given format is supported by this updater.
     */
	default boolean isSupportedFormat(final String format) {
        // Exact, case-sensitive match against the listed formats.
        return getSupportedFormats().contains(format);
    }

}
