package com.telralix.clm.dto.model.rhc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A licence found by a repository health check. RepoHealthCheckComponentDetails discards the ones
 * it is given, and no caller reads a member of it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RepoHealthCheckLicense
{
}
