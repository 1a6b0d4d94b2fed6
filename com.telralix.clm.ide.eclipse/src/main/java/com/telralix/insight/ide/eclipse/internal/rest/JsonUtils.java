package com.telralix.insight.ide.eclipse.internal.rest;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * JSON of the server's DTOs: null fields are left out when writing, and fields the DTOs do not know
 * are skipped when reading, so a newer server's answers still read.
 */
public final class JsonUtils
{
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .setSerializationInclusion( JsonInclude.Include.NON_NULL )
        .disable( SerializationFeature.FAIL_ON_EMPTY_BEANS )
        .disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );

    private JsonUtils()
    {
    }

    public static String toJson( final Object value )
    {
        try
        {
            return MAPPER.writeValueAsString( value );
        }
        catch ( JsonProcessingException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    public static <T> T fromJson( final String json, final Class<T> type )
        throws IOException
    {
        return MAPPER.readValue( json, type );
    }
}
