package com.telralix.nexus.scm.api.model;

/**
 * A code insight report attached to a commit (Bitbucket). The provider's DTO carries the fields.
 */
public interface CodeInsightReport
{
}
