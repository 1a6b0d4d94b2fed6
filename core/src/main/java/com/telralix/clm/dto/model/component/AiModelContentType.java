package com.telralix.clm.dto.model.component;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A kind of content found in an AI model component. No caller reads a member of it; it is carried
 * through as the server sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AiModelContentType
{
}
