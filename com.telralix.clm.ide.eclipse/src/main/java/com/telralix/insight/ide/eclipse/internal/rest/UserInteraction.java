/*
 * Kinds of user interaction counted for telemetry, each paired with a lowercase key string
 * returned by getName.
 */
package com.telralix.insight.ide.eclipse.internal.rest;

public enum UserInteraction {

    RECOMMENDED_LINK_CLICKED("recommended_link_clicks"),
    VERSION_HISTORY_CLICKED("version_history_clicks"),
    NAVIGATION_PERFORMED("navigation_clicks"),
    MIGRATION_PERFORMED("migration_clicks");

    private final String name;

    UserInteraction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
