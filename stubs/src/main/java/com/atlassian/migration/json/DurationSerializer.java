// Stands in for the migration plugin's JSON support: writes a Duration as milliseconds.
package com.atlassian.migration.json;

import java.io.IOException;
import java.time.Duration;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes a duration as its length in milliseconds.
 */
public class DurationSerializer extends JsonSerializer<Duration> {
    @Override
    public void serialize(Duration value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeNumber(value.toMillis());
    }
}
