package com.telralix.insight.brain.model.sourcecontrol;

/**
 * Helpers for the repository URL of a source-control record.
 */
public final class SourceControl
{
    private SourceControl()
    {
    }

    /**
     * One form for the URLs of one repository: trailing slashes and a trailing ".git" are dropped, so
     * "https://host/org/repo.git/" and "https://host/org/repo" are the same.
     */
    public static String normalizeRepositoryUrl(final String url)
    {
        String normalized = url;
        while (normalized.endsWith("/"))
        {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        if (normalized.endsWith(".git"))
        {
            normalized = normalized.substring(0, normalized.length() - ".git".length());
        }
        return normalized;
    }
}
