package com.telralix.clm.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Marks a component derived from an AI model. No caller reads a member of it; it is carried through
 * as the server sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DerivedFromAiModel
{
}
