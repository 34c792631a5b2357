// Stands in for the migration plugin's JSON support: reads a Duration from milliseconds.
package com.atlassian.migration.json;

import java.io.IOException;
import java.time.Duration;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Reads a duration from its length in milliseconds.
 */
public class DurationDeserializer extends JsonDeserializer<Duration> {
    @Override
    public Duration deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        return Duration.ofMillis(parser.getLongValue());
    }
}
