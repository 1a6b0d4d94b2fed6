package com.telralix.clm.dto.model.policy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What a condition fact was triggered by. No caller reads a member of it; it is carried through as
 * the server sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggerReference
{
}
