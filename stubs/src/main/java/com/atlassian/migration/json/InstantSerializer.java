// Stands in for the migration plugin's JSON support: writes an Instant as epoch milliseconds.
package com.atlassian.migration.json;

import java.io.IOException;
import java.time.Instant;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes an instant as its epoch milliseconds.
 */
public class InstantSerializer extends JsonSerializer<Instant> {
    @Override
    public void serialize(Instant value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeNumber(value.toEpochMilli());
    }
}
