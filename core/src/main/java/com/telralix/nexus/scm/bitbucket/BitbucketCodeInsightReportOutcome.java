package com.telralix.nexus.scm.bitbucket;

@SuppressWarnings("DeprecatedIsStillUsed")
public enum BitbucketCodeInsightReportOutcome {
    /**
     * Each constant carries separate v1 and v2 spellings. PASS and the deprecated PASSED hold the
     * same pair, as do FAIL and FAILED, so either alias produces identical requests.
     */
    PASS("PASS", "PASSED"),
    FAIL("FAIL", "FAILED"),

    @Deprecated PASSED("PASS", "PASSED"),
    @Deprecated FAILED("FAIL", "FAILED");
    
    private final String v1ApiName;

    private final String v2ApiName;
    
    BitbucketCodeInsightReportOutcome(final String v1ApiName, final String v2ApiName) {
        this.v1ApiName = v1ApiName;
        this.v2ApiName = v2ApiName;
    }

    /**
     * Returns the value to be used for v1 API requests.
     */
    public String getV1ApiName() {
        return v1ApiName;
    }

    /**
     * Returns the value to be used for v2 API requests.
     */
    public String getV2ApiName() {
        return v2ApiName;
    }
}
