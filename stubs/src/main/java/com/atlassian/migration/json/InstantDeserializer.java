// Stands in for the migration plugin's JSON support: reads an Instant from epoch milliseconds.
package com.atlassian.migration.json;

import java.io.IOException;
import java.time.Instant;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Reads an instant from its epoch milliseconds.
 */
public class InstantDeserializer extends JsonDeserializer<Instant> {
    @Override
    public Instant deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        return Instant.ofEpochMilli(parser.getLongValue());
    }
}
