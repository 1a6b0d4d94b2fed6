package com.telralix.clm.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The end-of-life status the server reports for a component. No caller reads a member of it; it is
 * carried through as the server sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentEndOfLifeStatus
{
}
